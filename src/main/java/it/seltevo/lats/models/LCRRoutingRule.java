/*
 * One prefix-to-routing-set rule of an LCRRouting, linked to it by lcrid. The routing set is held
 * either as an attached RoutingSet object or as a bare id, and the id accessors prefer the object
 * when it is present.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.ExternalReference;
import com.muscariello.smm.annotations.ExternalReferenceType;
import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

import it.seltevo.lats.RoutingSet;

import java.io.Serializable;

@Model(map="lcrr",name="Regola LCR")
public class LCRRoutingRule implements Comparable, Serializable
{
	private static final long serialVersionUID = 6833087493949792776L;

	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	@ExternalReference(externalObject=LCRRouting.class,type=ExternalReferenceType.CASCADE_DELETION)
	private Integer lcrid;
	
	@Field
	private String prefix;
	
	@Field(map="rsetid")
	private Integer routingsetId;
	
	private RoutingSet routingSet;
	
	
	public String toString()
	{
		return prefix+" -> "+((routingSet!=null)?routingSet.toString():"");
	}


	public RoutingSet getRoutingSet() {
		return routingSet;
	}

	public void setRoutingSet(RoutingSet routingSet) {
		this.routingSet = routingSet;
	}

	public Integer getId() 
	{
		return id;
	}
	
	public void setId(Integer id) 
	{
		this.id = id;
	}
	
	public Integer getLcrid()
	{
		return lcrid;
	}
	
	public void setLcrid(Integer lcrid) 
	{
		this.lcrid = lcrid;
	}
	
	public String getPrefix()
	{
		return prefix;
	}
	
	public void setPrefix(String prefix) 
	{
		this.prefix = prefix;
	}
	
	public Integer getRoutingsetId() 
	{
		if(routingSet != null)
			return routingSet.getId();
		else
			return routingsetId;
	}
	
	/**
	 * When a RoutingSet is attached, the id is written into that object rather than into
	 * routingsetId, so the change shows in every holder of the same RoutingSet.
	 */
	public void setRoutingsetId(Integer id) 
	{
		if(routingSet != null)
			routingSet.setId(id);
		else
			this.routingsetId = id;
	}

	
	/**
	 * Compares the other prefix with this one, which gives descending order: "391" sorts before
	 * "39", and digits sort before "*". A non-rule compares as 0, and a null prefix on either side
	 * throws.
	 */
	public int compareTo(Object o)
	{
	     if(o instanceof LCRRoutingRule)
	     {
	          LCRRoutingRule extcp = (LCRRoutingRule) o;
	          return extcp.getPrefix().compareTo(prefix);
	     }
	     return 0;
	}
	
	public boolean equals(Object obj)
	{
	     if(obj instanceof LCRRoutingRule && id!=null)
	     {
	          LCRRoutingRule x = (LCRRoutingRule) obj;
	          return getId().equals(x.getId());
	     }
	     return false;
	}
}
