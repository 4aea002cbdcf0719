/*
 * Stores call records built from CallInfo and reads them back grouped into transfer trees. save
 * maps a call into a CDR, deriving the source and line text from the call type. getCalls builds a
 * where clause from optional filters, and getLastNRecords pages through the records newest first
 * by id. Both pass their rows through daughterCallsOrdering, which attaches each
 * transferred-branch record to its parent by unique id and returns only the root calls.
 */
package it.seltevo.lats.cdr.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.CallInfo;
import it.seltevo.lats.cdr.model.CDR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CDRDao extends GenericDao<CDR, Long> {

	public CDRDao(SMMDBConn connection) throws SMMException {
		super(CDR.class, connection);
	}
	
	public void save(CallInfo cinfo) throws SMMException, SMMValidationException {
		CDR x=new CDR();
		x.setCalltype(cinfo.getCalltype());
		x.setDestination(cinfo.getDestination());
		String sourceString=null;
		String linevector=null;

		// Call types 4 and 2 record the source user as "name (username)" with "-" as the line.
		// Type 1 records the caller id and the source line. Type 3 records a fixed label and the
		// destination line. Any other type records "UNK" for both.
		if(cinfo.getCalltype()==4 || cinfo.getCalltype()==2){
			sourceString = cinfo.getSourceUser().getName()+" ("+cinfo.getSourceUser().getUsername()+")";			
			linevector="-";
		}
		
		else if(cinfo.getCalltype()==1){
			sourceString=cinfo.getCallerid();
			linevector=cinfo.getSourceLine().getName();
		}
		
		else if(cinfo.getCalltype()==3){
			sourceString="LetoCrono";
			linevector=cinfo.getDestinationLine().getName();
		}
		else{
			sourceString="UNK";
			linevector="UNK";			
		}
		x.setSource(sourceString);
		x.setTelephonyLine(linevector);
		x.setStartTimestamp(cinfo.getStartTimestamp());
		x.setBillsec(cinfo.getBillsec());
		x.setDuration(cinfo.getDuration());
		x.setSourceHost(cinfo.getSourceHost());
		x.setAdditionalInfo(cinfo.getAdditionalInfo());
		x.setOutcome(cinfo.getOutcome());
		x.setConversationData(cinfo.getData());
		x.setComposedNumber(cinfo.getCalledexten());
		x.setUsedCallerid(cinfo.getCallerid());
		x.setTransferedBranch(cinfo.isTransferBranch());
		x.setUniqueId(cinfo.getUniqueid());
		// A root call stores an empty refer id, so daughterCallsOrdering finds no parent for it.
		x.setReferUniqueId(cinfo.getParent()!=null?cinfo.getParent().getUniqueid():"");
		save(x);
	}
	
	public List<CDR> getCalls(Integer calltype,Long startPeriod,Long endPeriod,Integer exitus) throws SMMException {
		String query="where ";
		int appliedConditions=0;
		// A null or negative value disables a filter. Transferred-branch rows pass the calltype
		// and outcome filters whatever their own values, so they stay available to be attached to
		// a matching root.
		if(calltype!=null && calltype>=0){
			appliedConditions++;
			String tbcn=this.getFieldByFieldName("transferedBranch").getColumnName();
			// Example with calltype 1: "( (calltypeColumn = 1 and branchColumn = 0) or
			// branchColumn = 1)".
			query+="( ("+this.getFieldByFieldName("calltype").getColumnName()+" = " + this.escapeData(Integer.class,calltype)+" and "+tbcn+" = 0) or "+tbcn+" = 1)";
		}
		if(startPeriod!=null && startPeriod>=0){
			// appliedConditions counts the clauses already written, so " and " goes only between
			// clauses.
			if(appliedConditions>0)
				query+=" and ";
			query+=this.getFieldByFieldName("startTimestamp").getColumnName()+" >= "+ this.escapeData(Long.class, startPeriod);
			appliedConditions++;
		}
		if(endPeriod!=null && endPeriod>=0){
			if(appliedConditions>0)
				query+=" and ";
			query+=this.getFieldByFieldName("startTimestamp").getColumnName()+" <= "+ this.escapeData(Long.class, endPeriod);
			appliedConditions++;
		}
		if(exitus!=null && exitus>=0){
			if(appliedConditions>0)
				query+=" and ";
			String tbcn=this.getFieldByFieldName("transferedBranch").getColumnName();
			query+="( ("+this.getFieldByFieldName("outcome").getColumnName()+" = " + this.escapeData(Integer.class,exitus)+" and "+tbcn+" = 0) or "+tbcn+" = 1)";
			appliedConditions++;
		}
		// With no filter applied, the bare "where " is dropped and every record is loaded.
		if(appliedConditions==0)
			query="";
		return daughterCallsOrdering(this.getElements(query));
	}
	
	public List<CDR> getLastNRecords(int recordlimit) throws SMMException {
		return getLastNRecords(0,recordlimit);
	}
	
	public List<CDR> getLastNRecords(int offset,int recordlimit) throws SMMException {
		// MySQL-style "limit offset,count": offset 20 and limit 10 return the 21st to 30th newest
		// rows. A branch whose parent falls outside the page is dropped.
		return daughterCallsOrdering(this.getElements("order by "+this.getFieldByFieldName("id").getColumnName()+" DESC limit "+offset+","+recordlimit,false));
	}
	
	/**
	 * Two passes are needed so that a branch listed before its parent can still find it. Roots
	 * keep their input order, and branches whose parent is not in the list are discarded.
	 */
	private List<CDR> daughterCallsOrdering(List<CDR> lcdr) {
		List<CDR> rootCalls=new ArrayList<CDR>();
		HashMap<String, CDR> allCalls=new HashMap<String, CDR>();
		for(CDR cdr :lcdr){
			if(!cdr.getTransferedBranch())
				rootCalls.add(cdr);
			// With duplicate unique ids, the later record replaces the earlier one as the parent
			// target.
			allCalls.put(cdr.getUniqueId(), cdr);
		}
		for(CDR cdr :lcdr){
			if(cdr.getTransferedBranch()){
				CDR parent = allCalls.get(cdr.getReferUniqueId());
				if(parent!=null){
					if(parent.getDaughterCalls()==null)
						parent.setDaughterCalls(new ArrayList<CDR>());
					parent.getDaughterCalls().add(cdr);
				}
			}
		}
		return rootCalls;
	}
	
}
