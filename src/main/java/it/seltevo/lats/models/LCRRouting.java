/*
 * Routes a destination number by prefix. It holds a list of LCRRoutingRule entries kept sorted
 * with longer prefixes first, and route() returns the routing set of the first rule whose prefix
 * starts the destination, falling back to a rule with prefix "*". setId() and addRule() copy this
 * routing's id into each rule's lcrid, so rules added before the id is known get it once setId()
 * is called.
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
import java.util.Iterator;
import java.util.List;

@Model(map="lcr",name="Instradamento LCR")
public class LCRRouting implements RoutingMethod, Serializable
{
	private static final long serialVersionUID = -4094999691569555126L;
	public static final int LCRROUTING_METHOD_IDENTIFIER = 2;
	public static final String DEFAULT_ROUTE_PREFIX = "*";
    public static final String LCRROUTING_METHOD_NAME = "routingmethod.lcr";
    
	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	private List<LCRRoutingRule> lcrroutes;
	
	@Field
	private String name;
	
	public String toString()
	{
		return name + " ("+getMethodName()+")";
	}
	
	public Integer getId() 
	{
		return id;
	}
	
	public void setId(Integer id) 
	{
		this.id = id;
		if(lcrroutes != null)
			for(LCRRoutingRule rr : lcrroutes)
				rr.setLcrid(id);
			
		
	}
	
	public List<LCRRoutingRule> getLcrroutes() 
	{
		return lcrroutes;
	}
	
	public void setLcrroutes(List<LCRRoutingRule> lcrroutes) 
	{
		this.lcrroutes = lcrroutes;
		// Sorts the caller's list in place. The order is what makes route() pick the longest
		// matching prefix.
		if(lcrroutes != null)
			Collections.sort(lcrroutes);
	}
	
	/**
	 * Ignores null. The new rule's prefix must be non-null, because equals() is called on it. If
	 * the prefix already exists, only that rule's routing set and routing set id are replaced, and
	 * the list neither grows nor is re-sorted; if duplicates are already present, the last one
	 * found is the one updated.
	 */
	public void addRule(LCRRoutingRule lcrr)
	{
		if(lcrr != null)
		{
			LCRRoutingRule alfound = null;
			if(lcrroutes != null)
				for(LCRRoutingRule lr : lcrroutes)
					if(lcrr.getPrefix().equals(lr.getPrefix()))
						alfound = lr;
					else;
			else
			{
				lcrroutes = new ArrayList<LCRRoutingRule>();
			}
			
			if(alfound == null)
			{
				lcrr.setLcrid(getId());
				lcrroutes.add(lcrr);
				// Re-sorting after each insert keeps the descending prefix order that route()
				// depends on.
				Collections.sort(lcrroutes);
			}
			else
			{
				alfound.setRoutingSet(lcrr.getRoutingSet());
				alfound.setRoutingsetId(lcrr.getRoutingsetId());
			}
		}
	}
	
	public String getName() 
	{
		return name;
	}
	
	public void setName(String name) 
	{
		this.name = name;
	}
	
	@Override
	public RoutingIndications route(String destination)
	{
        // Returns null when no rules are loaded, when destination is null, or when nothing matches
        // and there is no "*" rule.
        if(lcrroutes!=null && destination!=null)
		{
            // Searching for instradation
            LCRRoutingRule rule, defrule=null;
            Iterator<LCRRoutingRule> iterator = lcrroutes.iterator();
                        
            // Example: rules "391", "39" and "*" sort in that order. "3912345" matches "391" first
            // and returns there, and "4012" matches none and falls back to "*".
            while(iterator.hasNext()) 
			{
	            rule = iterator.next();

	            // Save the default elements, we will check this only if all elements fail
	            if(rule.getPrefix().equals(LCRRouting.DEFAULT_ROUTE_PREFIX))
	            	defrule = rule;
	            
	            // Prefix Matching! returning this routing rule
	            if(destination.startsWith(rule.getPrefix())) 
	            {
	            	// Creating results
	            	RoutingIndications indications = new RoutingIndications();
	            	indications.setDestination(destination);
	            
	            	// Getting Indications for routingset
	                indications.setRoutingset(rule.getRoutingSet());

	                // And return to the method
	                return indications;
	            }
	        }
            
	        // No matching prefix found, falling back to the default one if any
        	if(defrule != null)
        	{
                RoutingIndications indication = new RoutingIndications();
                indication.setDestination(destination);
                indication.setRoutingset(defrule.getRoutingSet());
                return indication;
        	}
        	else
        		return null;
    	}
		else
        	return null;
	}

	public Integer getRoutingMethodIdentifier() 
	{
		return getId();
	}
	
	/**
	 * Two routings are equal only when this id is set and matches the other's id, so a routing
	 * without an id equals nothing, not even itself.
	 */
	public boolean equals(Object obj)
    {
         if(obj instanceof LCRRouting && id!=null)
         {
              LCRRouting x = (LCRRouting) obj;
              return getId().equals(x.getId());
         }
         return false;
    }

	public String getMethodName() 
	{
		return LCRRouting.LCRROUTING_METHOD_NAME;
	}
}
