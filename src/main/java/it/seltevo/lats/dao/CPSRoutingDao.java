/*
 * Loads and saves CPS routing records together with their lists of rules, and offers those records
 * to the routing-method registry. The constructor registers each new instance with
 * RoutingMethodRegistry as a routing method source. Reads go through getFullElements, which runs
 * the given condition and, when full is true, attaches to each record its rules, fetched through a
 * lazily obtained CPSRoutingRuleDao. saveFull saves the record and then writes its rules through
 * the same rule DAO. When the record already has an id, its stored rules are deleted first and the
 * rules in memory are re-inserted under that id.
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
import it.seltevo.lats.models.CPSRouting;
import it.seltevo.lats.models.CPSRoutingRule;

import java.util.ArrayList;
import java.util.List;

public class CPSRoutingDao extends GenericDao<CPSRouting, Integer> implements RoutingMethodSource{

	private CPSRoutingRuleDao rsdao;
	
	public CPSRoutingDao(SMMDBConn connection) throws SMMException {
		super(CPSRouting.class, connection);
		RoutingMethodRegistry.registerRoutingMethodSource(this);
	}
	
	
	/**
	 * Gets the rule DAO once and caches it in rsdao. It uses the shared registry instance when the
	 * registry is enabled, and otherwise builds one on this DAO's connection. If building fails,
	 * the error is printed and null is returned, and the next call tries again.
	 */
	private CPSRoutingRuleDao getCPSRoutingRuleDao(){
		if(rsdao == null){
			if(GenericDao.isRegistryEnabled()){
				rsdao = GenericDao.genericDaoForClass(CPSRoutingRuleDao.class);
			}else{
				try {
					rsdao = new CPSRoutingRuleDao(getDBConnection());
				} catch (SMMException e) {
					e.printStackTrace();
				}
			}
		}
		return rsdao;
	}
	
	public List<CPSRouting> getAllCPSRouting(boolean full) throws SMMException{
		// The condition "where 1" matches every row, so the result holds all records.
		return getFullElements("where 1",full);
	}
	
	public List<CPSRouting> getAllCPSRouting() throws SMMException{
		return getAllCPSRouting(true);
	}
	
	public List<CPSRouting> getFullElements(String query, boolean full) throws SMMException {
		List<CPSRouting> reval = getElements(query);
		// Rules are attached only when full is true. A null list from getElements is returned
		// unchanged.
		if(reval != null && full){
			for (CPSRouting arou : reval) {
				arou.setCpsrules(getCPSRoutingRuleDao().getRoutingRuleByRuleId(arou.getId(), true));
			}
			return reval;
		}
		return reval;
	}
	
	public List<CPSRouting> getFullElements(String query) throws SMMException {
		return getFullElements(query,true);
	}
	
	public CPSRouting getCPSRoutingById(Integer id,boolean full) throws SMMException{
		// The condition uses the mapped column of the id field. The first match is returned, or
		// null when no row matches.
		List<CPSRouting> cps = getFullElements("where "+getFieldByFieldName("id").getColumnName()+" = "+escapeData(Integer.class, id),full);
		if(cps != null && cps.size() > 0)return cps.get(0);
		else return null;
	}
	
	public CPSRouting getCPSRoutingById(Integer id) throws SMMException{
		return getCPSRoutingById(id,true);
	}
	
	public void saveFull(CPSRouting cpsr) throws SMMException,SMMValidationException, DeletionException {
		// For a record with an id, the old rules are deleted by that id before the current ones
		// are saved. Clearing each rule's id makes the later save insert a new row, and setting
		// cpsid ties the rule to this record.
		if(cpsr != null && cpsr.getId() != null){
			this.save(cpsr);
			getCPSRoutingRuleDao().deleteRoutingRulesByRuleId(cpsr.getId());
			for (CPSRoutingRule cpr : cpsr.getCpsrules()) {
				cpr.setId(null);
				cpr.setCpsid(cpsr.getId());	
			}
		}else{
			this.save(cpsr);
		}
		// Each rule goes through the rule DAO's saveFull, which first saves an attached routing
		// set that has no id yet.
		for (CPSRoutingRule cpr : cpsr.getCpsrules()) {
			getCPSRoutingRuleDao().saveFull(cpr);	
		}

	}

	@Override
	public RoutingMethod getRoutingMethodById(Integer rmid) {
		// Any failure, including SMMException, returns null, so a caller cannot tell a missing id
		// from a read error.
		try {
			return getCPSRoutingById(rmid);
		} catch (Exception ex) {
			return null;
		}
	}


	@Override
	public Class<?> getRoutingHandledRoutingMethod() {
		return CPSRouting.class;
	}


	@Override
	public Integer getRoutingMethodTypeIdentifier() {
		return CPSRouting.CPSROUTING_METHOD_IDENTIFIER;
	}


	@Override
	public List<RoutingMethod> getAvailableMethods() {
		// Loads all records with their rules and copies them into a RoutingMethod list. A failure
		// returns null rather than an empty list.
		try{
			List<CPSRouting> rm = getAllCPSRouting();
			List<RoutingMethod> rmm = new ArrayList<RoutingMethod>();
			for(CPSRouting cps:rm){
				rmm.add(cps);
			}
			return rmm;
		}catch (Exception ex){
			return null;
		}
	}


	@Override
	public String getMethodName() {
		// The fixed key is returned as the method name, whatever the records are called.
		return "routingmethod.cps";
	}
	
}
