/*
 * Reads and writes LCR routing methods together with their rules, which are handled by a lazily
 * obtained LCRRoutingRuleDao. The constructor registers the instance with RoutingMethodRegistry as
 * a routing-method source. Reads with full=true attach each routing's rules. saveFull replaces an
 * existing routing's rules by deleting all stored rules and then inserting the in-memory list
 * again.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.RoutingMethod;
import it.seltevo.lats.RoutingMethodRegistry;
import it.seltevo.lats.RoutingMethodSource;
import it.seltevo.lats.models.LCRRouting;
import it.seltevo.lats.models.LCRRoutingRule;

import java.util.ArrayList;
import java.util.List;

public class LCRRoutingDao extends GenericDao<LCRRouting,Integer> implements RoutingMethodSource
{
	private LCRRoutingRuleDao rsdao=null;
	/**
	 * The DAO is created on first use: from the GenericDao registry when that is enabled,
	 * otherwise on this DAO's own connection. If construction fails, the error is printed, null is
	 * returned, and the next call tries again.
	 */
	private LCRRoutingRuleDao getLCRRoutingRuleDao()
	{
		if(rsdao==null)
		{
			if(GenericDao.isRegistryEnabled())
				rsdao=GenericDao.genericDaoForClass(LCRRoutingRuleDao.class);
			else
				try {
					rsdao=new LCRRoutingRuleDao(this.getDBConnection());
				} catch (SMMException e) {
					e.printStackTrace();
				}
		}
		return rsdao;
	}
	
	public LCRRoutingDao(SMMDBConn connection) throws SMMException {
		super(LCRRouting.class,connection);
		
		RoutingMethodRegistry.registerRoutingMethodSource(this);
	}
	
	public List<LCRRouting> getAllLCRRouting(boolean full) throws SMMException
	{
		// The condition "where 1" is true for every row, so all routings are loaded.
		return getFullElements("where 1",full);
	}
	
	public List<LCRRouting> getAllLCRRouting() throws SMMException
	{
		return getAllLCRRouting(true);
	}
	
	/**
	 * The query string is a WHERE or ORDER suffix. With full=true each routing costs one more
	 * query for its rules, and each rule costs another query for its routing set.
	 */
	public List<LCRRouting> getFullElements(String query,boolean full)
			throws SMMException {
		List<LCRRouting> reval=getElements(query);
		if(reval!=null && full)
		{
			for(LCRRouting arou:reval)
			{
				arou.setLcrroutes(getLCRRoutingRuleDao().getRoutingRuleByRuleId(arou.getId(),true));
			}
			return reval;
		}
		
		return reval;
	}
	
	public List<LCRRouting> getFullElements(String query) throws SMMException {
		return getFullElements(query,true);
	}
	
	public LCRRouting getLCRRoutingById(Integer id,boolean full) throws SMMException
	{
		// Returns the first matching routing, or null when no row has this id.
		List<LCRRouting> cps=getFullElements("where "+getFieldByFieldName("id").getColumnName()+" = "+escapeData(Integer.class,id),full);
		if(cps!=null && cps.size()>0)
			return cps.get(0);
		return null;
	}
	
	public LCRRouting getLCRRoutingById(Integer id) throws SMMException
	{
		return getLCRRoutingById(id, true);
	}
	
	/**
	 * For an existing routing, the row is updated and all its stored rules are deleted. Each
	 * in-memory rule then gets a null id and the routing's lcrid, so the loop below inserts it
	 * again. A new routing is only saved. Missing a "*" prefix rule produces a warning rather than
	 * an error, so the save still finishes.
	 */
	public void saveFull(LCRRouting lcrr) throws SMMException,SMMValidationException,DeletionException
	{
		if(lcrr!=null && lcrr.getId()!=null)
		{
			save(lcrr);
			getLCRRoutingRuleDao().deleteRoutingRulesByRuleId(lcrr.getId());
			for(LCRRoutingRule anlcr:lcrr.getLcrroutes())
			{
				anlcr.setId(null);
				anlcr.setLcrid(lcrr.getId());
			}
		}else
		{
			save(lcrr);
		}
		boolean containsDefaultPrefix=false;
		for(LCRRoutingRule anlcr:lcrr.getLcrroutes())
		{
			getLCRRoutingRuleDao().saveFull(anlcr);
			if(anlcr.getPrefix().equals("*"))
				containsDefaultPrefix=true;
		}
		if(!containsDefaultPrefix)
			putWarning("La regola di instradamento '"+lcrr.getMethodName()+"' non contiene rotte con il prefisso generico '*', "+
						" quindi alcune destinazioni potrebbero essere non raggiungibili con questa regola.",lcrr);
	}

	
	/**
	 * Returns null both when no routing has this id and when loading throws.
	 */
	public RoutingMethod getRoutingMethodById(Integer rmid) {
		try{
			return getLCRRoutingById(rmid);
		}catch(Exception ex)
		{
			return null;
		}
	}

	
	public Class<?> getRoutingHandledRoutingMethod() {
		return LCRRouting.class;
	}

	
	public Integer getRoutingMethodTypeIdentifier() {
		return LCRRouting.LCRROUTING_METHOD_IDENTIFIER;
	}

	
	/**
	 * Returns every routing with its rules, or null if loading fails.
	 */
	public List<RoutingMethod> getAvailableMethods() {
		try
		{
			List<LCRRouting> rm=getAllLCRRouting();
			List<RoutingMethod> rmm=new ArrayList<RoutingMethod>();
			for(LCRRouting lcr:rm)
				rmm.add(lcr);
			return rmm;
		}catch(Exception ex)
		{
			return null;
		}
	}

	
	public String getMethodName() {
		return "routingmethod.lcr";
	}

}
