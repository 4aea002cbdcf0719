/*
 * Stores the rules of LCR routings. Each rule holds a prefix, the owning routing's lcrid and a
 * routing set id. Rules are read per routing, ordered by prefix descending, and can have their
 * routing set attached through LineRoutingSetElementDao. When the registry supplies the related
 * DAOs, this DAO subscribes to their deletions. A routing set still used by any rule then cannot
 * be deleted, and the error names the routings that use it.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.RoutingSet;
import it.seltevo.lats.models.LCRRouting;
import it.seltevo.lats.models.LCRRoutingRule;

import java.util.HashMap;
import java.util.List;

public class LCRRoutingRuleDao extends GenericDao<LCRRoutingRule,Integer> 
{
	private LineRoutingSetElementDao rsdao=null;
	/**
	 * When the registry is enabled, the shared instance is taken and this DAO is added as its
	 * deletion listener, which is how RoutingSet deletions reach customDeletionEventHandling. The
	 * instance built on this connection in the other branch is not subscribed.
	 */
	public LineRoutingSetElementDao getLineRoutingSetElementDao()
	{
		if(rsdao==null)
		{
			if(GenericDao.isRegistryEnabled())
			{
				rsdao=GenericDao.genericDaoForClass(LineRoutingSetElementDao.class);
				rsdao.addDeletionListener(this);
			}else
				try {
					rsdao=new LineRoutingSetElementDao(this.getDBConnection());
				} catch (SMMException e) {
					e.printStackTrace();
				}
		}
		return rsdao;
	}
	
	private LCRRoutingDao lcrdao=null;
	/**
	 * This is the same lazy pattern for the routings' DAO, used here only to read routing names
	 * for the deletion message.
	 */
	public LCRRoutingDao getLCRDao()
	{
		if(lcrdao==null)
		{
			if(GenericDao.isRegistryEnabled())
			{
				lcrdao=GenericDao.genericDaoForClass(LCRRoutingDao.class);
				lcrdao.addDeletionListener(this);
			}else
				try {
					lcrdao=new LCRRoutingDao(this.getDBConnection());
				} catch (SMMException e) {
					e.printStackTrace();
				}
		}
		return lcrdao;
	}
	
	public LCRRoutingRuleDao(SMMDBConn connection) throws SMMException {
		super(LCRRoutingRule.class,connection);
	}
	
	public List<LCRRoutingRule> getRoutingRuleByRuleId(Integer id,boolean fullObject) throws SMMException
	{
		// With ordinary string ordering, descending order puts a longer prefix such as "391"
		// before its own start "39".
		List<LCRRoutingRule> reval = getElements("where "+getFieldByFieldName("lcrid").getColumnName()+" = "+escapeData(Integer.class,id)+" ORDER BY "+getFieldByFieldName("prefix").getColumnName()+" DESC");
		if(fullObject && reval!=null)
		{
			for(LCRRoutingRule rule:reval)
			{
				rule.setRoutingSet(getLineRoutingSetElementDao().getRoutingSetById(rule.getRoutingsetId()));
			}
			return reval;
		}
		return reval;
	}
	
	public int deleteRoutingRulesByRuleId(Integer id) throws SMMException,DeletionException
	{
		List<LCRRoutingRule> lrrt=getRoutingRuleByRuleId(id,false);
		for(LCRRoutingRule rule:lrrt)
		{
		}
		// Removes every rule of the routing with one conditional delete and returns the count the
		// base class reports.
		return deleteOnCondition(getFieldByFieldName("lcrid").getColumnName()+" = "+escapeData(Integer.class,id));
	}
	
	public void saveFull(LCRRoutingRule lcrr) throws SMMException,SMMValidationException,DeletionException
	{
		// Only a routing set with no id yet is saved first; one that already has an id is not
		// saved here.
		if(lcrr.getRoutingSet()!=null && lcrr.getRoutingSet().getId()==null)
		{
			getLineRoutingSetElementDao().saveRoutingSet(lcrr.getRoutingSet());	
		}
		save(lcrr);
	}
	
	/**
	 * Throws a DeletionException with code 1 on both the pretend and the real pass whenever some
	 * rule references the routing set. For example, three rules in routings 4, 4 and 7 report "3
	 * regole" but list two names, because lcrids are collected as distinct map keys. A failed rule
	 * query gives code 2.
	 */
	@SuppressWarnings("unused")
	public void customDeletionEventHandling(Object deletingObject,GenericDao<?,?> generatorDao,boolean pretend, boolean alreadyHandled) throws DeletionException
	{
		if(!alreadyHandled)
		{
			if(deletingObject instanceof RoutingSet)
			{
				RoutingSet rs=(RoutingSet)deletingObject;
				try
				{
					List<LCRRoutingRule> gotRR=getElements("where "+getFieldByFieldName("routingsetId").getColumnName()+" = "+escapeData(Integer.class,rs.getId()));
					if(!gotRR.isEmpty())
					{
						HashMap<Integer,Integer> iimap=new HashMap<Integer,Integer>();
						for(LCRRoutingRule lr:gotRR)
							iimap.put(lr.getLcrid(), lr.getLcrid());
						
						String divided="";
						int i=0;
						try
						{
							for(Integer id:iimap.keySet())
							{
								if(i!=0)
									divided+=", ";
								LCRRouting r=getLCRDao().getElement(id);
								divided+="'"+r.getName()+"'";
								i++;
							}
						}catch(Exception ex)
						{}
						throw(new DeletionException("Impossibile eliminare il RoutingSet "+rs.toString()+" ci sono "+gotRR.size()+" regole LCR che lo utilizzano: "+divided, 1,rs));	
					}
				}catch(SMMException e)
				{
					throw(new DeletionException("error retrieving routingrules by routingset id: "+rs.getId()+" - "+e.getMessage(), 2,rs));	
				}
			}else
				System.out.println("Unhandled deletion event in LCRRoutingRuleDao ... subject not a RoutingSet");
		}else
			System.out.println("Already Handled deletion eventi in LCRRoutingRuleDao");
	}
}
