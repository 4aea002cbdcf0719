/*
 * Prefix-based routing method. It keeps a list of rules sorted in descending prefix order. route()
 * takes the first rule whose prefix starts the destination, strips that prefix off and attaches
 * the rule's routing set. Each rule points back to this object through cpsid, which setId and
 * addRule write into the rules. addRule merges a rule whose prefix is already present instead of
 * adding a second one.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

import it.seltevo.lats.RoutingIndications;
import it.seltevo.lats.RoutingMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model for a CPS Routing
 * Implements a Method for Determining Instructions for Telephony Routing
 * 
 *
 */
@Model(map = "cps", name = "Instradamento CPS")
public class CPSRouting implements RoutingMethod, Serializable {
	
	private static final long serialVersionUID = 7441115966664774693L;
	
	public static final int CPSROUTING_METHOD_IDENTIFIER = 1;
	public static final String CPSROUTING_METHOD_NAME = "routingmethod.cps";

	@Field(attributes = FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	private List<CPSRoutingRule> cpsrules;
	
	@Field
	private String name;
	
	@Override
	public String toString() {
		return name+" ("+getMethodName()+")";
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
		// Pushes the new id into every rule already held, so their cpsid keeps matching this
		// object.
		if (cpsrules!=null) {
			for (CPSRoutingRule rr : cpsrules) {
				rr.setCpsid(id);
			}	
		};
	}

	public List<CPSRoutingRule> getCpsrules() {
		return cpsrules;
	}

	public void setCpsrules(List<CPSRoutingRule> cpsrules) {
		this.cpsrules = cpsrules;
		// Sorts the caller's list in place, putting longer prefixes that share a start first (see
		// CPSRoutingRule.compareTo).
		if (cpsrules != null) Collections.sort(cpsrules);
	}
	
	public void addRule(CPSRoutingRule cpsrr) {
		if (cpsrr != null) {
			CPSRoutingRule alfound = null;
			if (cpsrules != null) {
				for (CPSRoutingRule cps : cpsrules) {
					// Prefixes are compared with equals, so the incoming rule must have a non-null
					// prefix.
					if (cpsrr.getPrefix().equals(cps.getPrefix())) alfound = cps;
				}
			} else cpsrules = new ArrayList<>();
			if (alfound == null) {
				// A new rule takes this object's current id, which is null if none has been set. A
				// later setId fills it in.
				cpsrr.setCpsid(getId());
				cpsrules.add(cpsrr);
				Collections.sort(cpsrules);
			} else {
				// An existing rule keeps its own id and place in the list; only its routing set
				// and routing set id are overwritten.
				alfound.setRoutingSet(cpsrr.getRoutingSet());
				alfound.setRoutingsetId(cpsrr.getRoutingsetId());
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public RoutingIndications route(String destination) {
		//check is input is correct
		if ((cpsrules == null) || (destination == null)) return null;
		
		for (CPSRoutingRule rule : cpsrules) {
			// The descending order makes the first match the longest matching prefix. With rules
			// "00" and "0039", destination "00391234" matches "0039" first and is routed as
			// "1234". A null rules list or null destination gives null, just as when no rule
			// matches.
			if (destination.startsWith(rule.getPrefix())) {
				RoutingIndications indications = new RoutingIndications();
				indications.setDestination(destination.substring(rule.getPrefix().length()));
				indications.setRoutingset(rule.getRoutingSet());
				return indications;
			}
		}
		return null;
	}

	@Override
	public Integer getRoutingMethodIdentifier() {
		return getId();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CPSRouting) {
			if (id != null) {
				CPSRouting x = (CPSRouting)obj;
				return (getId().equals(x.getId()));
			}
		}
		return false;
	}

	@Override
	public String getMethodName() {
		return CPSROUTING_METHOD_NAME;
	}
}
