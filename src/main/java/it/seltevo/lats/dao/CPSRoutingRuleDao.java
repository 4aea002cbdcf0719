/*
 * Stores CPS routing rules, each tied by cpsid to a CPS routing record and by routingsetId to a
 * routing set. Reads by record id return rules with the highest prefix first, and can attach each
 * rule's routing set through LineRoutingSetElementDao. Both helper DAOs are obtained lazily and
 * cached. When they come from the registry, this DAO adds itself as their deletion listener, so
 * customDeletionEventHandling runs when they delete objects. That handler blocks the deletion of a
 * routing set that rules still use, and names the records that use it.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.RoutingSet;
import it.seltevo.lats.models.CPSRouting;
import it.seltevo.lats.models.CPSRoutingRule;

import java.util.HashMap;
import java.util.List;

public class CPSRoutingRuleDao extends GenericDao<CPSRoutingRule, Integer>{
	
	private LineRoutingSetElementDao rsdao;
	private CPSRoutingDao cpsdao;
	
	public CPSRoutingRuleDao(SMMDBConn connection) throws SMMException {
		super(CPSRoutingRule.class, connection);
	}
	
	/**
	 * Only the registry path adds this DAO as a deletion listener; a directly built instance does
	 * not notify it. If building fails, the error is printed and null is returned.
	 */
	public LineRoutingSetElementDao getLineRoutingSetElementDao(){
		if(rsdao == null){
			if(GenericDao.isRegistryEnabled()){
				rsdao = GenericDao.genericDaoForClass(LineRoutingSetElementDao.class);
				rsdao.addDeletionListener(this);
			}else{
				try {
					rsdao = new LineRoutingSetElementDao(getDBConnection());
				} catch (SMMException e) {
					e.printStackTrace();
				}
			}
		}
		return rsdao;
	}
	
	/**
	 * Building CPSRoutingDao directly also registers it with RoutingMethodRegistry through its
	 * constructor. As with the other helper, only the registry path adds the deletion listener.
	 */
	public CPSRoutingDao getCPSDao(){
		if(cpsdao == null){
			if(GenericDao.isRegistryEnabled()){
				cpsdao = GenericDao.genericDaoForClass(CPSRoutingDao.class);
				cpsdao.addDeletionListener(this);
			}else{
				try {
					cpsdao = new CPSRoutingDao(getDBConnection());
				} catch (SMMException e) {
					e.printStackTrace();
				}
			}
		}
		return cpsdao;
	}

	public List<CPSRoutingRule> getRoutingRuleByRuleId(Integer id,boolean fullObject) throws SMMException{
		// Selects the rules of one CPS record by cpsid, sorted on the prefix column in descending
		// order.
		List<CPSRoutingRule> reval = getElements("where "+getFieldByFieldName("cpsid").getColumnName()+" = "+escapeData(Integer.class, id)+ " ORDER BY "+getFieldByFieldName("prefix").getColumnName()+" DESC");
		// Each rule costs a separate routing-set lookup, and only when fullObject is true.
		if(fullObject && reval != null){
			for (CPSRoutingRule rule : reval) {
				rule.setRoutingSet(getLineRoutingSetElementDao().getRoutingSetById(rule.getRoutingsetId()));
			}
			return reval;
		}

		return reval;
	}
	
	public int deleteRoutingRulesByRuleId(Integer id) throws SMMException,DeletionException{
		List<CPSRoutingRule> reval = getRoutingRuleByRuleId(id,false);
		for (CPSRoutingRule rule : reval) {
		}
		// Deletes every rule with this cpsid in one condition and returns the count reported by
		// deleteOnCondition.
		return this.deleteOnCondition(getFieldByFieldName("cpsid").getColumnName()+" = "+escapeData(Integer.class, id));
	}
	
	public void saveFull(CPSRoutingRule cpsr) throws SMMException,SMMValidationException, DeletionException {
		// A routing set with no id is saved before the rule. One that already has an id is not
		// saved again.
		if(cpsr.getRoutingSet()!= null && cpsr.getRoutingSet().getId() == null){
			getLineRoutingSetElementDao().saveRoutingSet(cpsr.getRoutingSet());
		}
		this.save(cpsr);
		
	}
	

	@Override
	public void customDeletionEventHandling(Object deletingObject,
			GenericDao<?, ?> generatorDao,
			boolean pretend, boolean alreadyHandled)
			throws DeletionException {
		// Only events not already handled are checked; all others just print a message.
		if(!alreadyHandled){
			if(deletingObject instanceof RoutingSet){
				RoutingSet rs = (RoutingSet)deletingObject;
				try {
					// Finds every rule that points at the routing set being deleted.
					List<CPSRoutingRule> gotRR = this.getElements("where "+getFieldByFieldName("routingsetId").getColumnName()+" = "+escapeData(Integer.class, rs.getId()));
					if(!gotRR.isEmpty()){
						// The map keeps each cpsid once, so each record is named once. For
						// example, three rules under records 4, 4 and 7 give keys 4 and 7, while
						// the message still counts 3 rules.
						HashMap<Integer,Integer> iimap = new HashMap<Integer,Integer>();
						for(CPSRoutingRule lr:gotRR){
							iimap.put(lr.getCpsid(),lr.getCpsid());
						}
						String divided = "";
						int i = 0;
						// Errors while looking up names are ignored; the message then holds the
						// names gathered so far.
						try{
							for(Integer id:iimap.keySet()){
								if(i!=0) divided+=", ";
								CPSRouting r= getCPSDao().getElement(id);
								divided += "'"+r.getName()+"'";
								i++;
							}
						}catch(Exception e){}
						// Throwing with code 1 stops the deletion of a routing set that rules
						// still use.
						throw new DeletionException("Impossibile eliminare il RoutingSet "+rs.toString()+" ci sono "+gotRR.size()+" regole CPS che lo utilizzano: "+divided, 1,rs);
					}
				} catch (SMMException e1) {
					// A read failure becomes a DeletionException with code 2, so the deletion is
					// blocked in that case as well.
					throw new DeletionException("error retrieving routingrules by routingset id: "+rs.getId()+" - "+e1.getMessage(), 2,rs);
				}
			} else{
				System.out.println("Unhandled deletion event in CPSRoutingDao ... subject not a RoutingSet");
			}
		}else{
			System.out.println("Already Handled deletion eventi in CPSRoutingDao");
		}
	}
}
