/*
 * One prefix-to-routing-set rule of a CPS routing, linked to its parent through cpsid. The routing
 * set is referenced either by the stored routingsetId or by an attached RoutingSet object. While
 * that object is attached, the id getter and setter work through it instead of the stored field.
 * Rules sort by prefix in descending string order.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.ExternalReference;
import com.muscariello.smm.annotations.ExternalReferenceType;
import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

import it.seltevo.lats.RoutingSet;

import java.io.Serializable;

/**
 * Model for a CPS routing rule
 *
 *
 */
@Model(map = "cpsrr", name = "Regola CPS")
public class CPSRoutingRule implements Comparable, Serializable {
	
	private static final long serialVersionUID = 4432907304833175800L;

	@Field(attributes = FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	@ExternalReference(externalObject = CPSRouting.class, type = ExternalReferenceType.CASCADE_DELETION)
	private Integer cpsid;
	
	@Field
	private String prefix;
	
	@Field(map = "rsetid")
	private Integer routingsetId;
	
	private RoutingSet routingSet; 
	
	@Override
	public String toString() {
		return prefix+" -> "+((routingSet != null) ? routingSet.toString() : "");
	}
	
	public RoutingSet getRoutingSet() {
		return routingSet;
	}

	public void setRoutingSet(RoutingSet routingSet) {
		this.routingSet = routingSet;
	}

	public Integer getCpsid() {
		return cpsid;
	}

	public void setCpsid(Integer cpsid) {
		this.cpsid = cpsid;
	}

	public Integer getRoutingsetId() {
		// The attached set's id wins. routingsetId is read only when no set is attached, so the
		// two values can differ.
		if (routingSet != null)
			return routingSet.getId();
		return routingsetId;
	}

	public void setRoutingsetId(Integer id) {
		// With a set attached, this changes that object's id and leaves routingsetId as it was.
		if (routingSet != null) {
			routingSet.setId(id);
		} else {
			routingsetId = id;
		}
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public int compareTo(Object o) {
		if (o instanceof CPSRoutingRule) {
			CPSRoutingRule extcp = (CPSRoutingRule)o;
			// The comparison is reversed, so "0039" sorts before "003" and longer prefixes sharing
			// a start come first. Non-rule objects compare as equal. Both prefixes must be
			// non-null.
			return (extcp.getPrefix().compareTo(prefix));
		};
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CPSRoutingRule) {
			if (id != null) {
				CPSRoutingRule x = (CPSRoutingRule)obj;
				return (getId().equals(x.getId()));
			}
		}
		return false;
	}
	
}
