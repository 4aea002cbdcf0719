/*
 * Holds the line routing elements of one set id, re-sorted by their natural ordering after every
 * change. Adding an element stamps it with the set id. If the added element has no priority, it
 * takes the priority of the last element in sorted order.
 */
package it.seltevo.lats;

import it.seltevo.lats.models.LineRoutingSetElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutingSet {

	private Integer id;
	private List<LineRoutingSetElement> routes;

	
	@Override
	public String toString() {
		// Renders elements joined by arrows, for example "(A --> B)"; a null or empty list gives
		// "()".
		String stringa = "(";
		int i=0;
		if (routes != null)
		for (LineRoutingSetElement els : routes) 
		{
			if (i!=0)
				stringa += " --> ";
			stringa+= els.toString();
			i++;
		}
		stringa += ")";
		return stringa;
	}
	
	public Integer getId() {
		return id;
	}

	/**
	 * Only routes already present are stamped here; routes added later get the id from addRoute.
	 */
	public void setId(Integer id) {
		this.id = id;
		if (routes != null)
		for (LineRoutingSetElement rr: routes) 
		{
			rr.setSetid(id);
		}
		else return;
		
	}

	public List<LineRoutingSetElement> getRoutes() {
		return routes;
	}

	public void setRoutes(List<LineRoutingSetElement> routes) {
		this.routes = routes;
		// Sorts the caller's list in place and keeps that same list; the routes' set ids are not
		// updated to this set's id.
		Collections.sort(this.routes);
		
	}
	
	/**
	 * Takes the priority of the last element after sorting, or 1 for a null or empty list.
	 */
	protected Integer getMaxPrio()
	{
		if (routes != null)
		{
			if (routes.size() > 0)
				return routes.get(routes.size()-1).getPrio();
			else
				return 1;
		}
		else
			return 1;
	}
	
	public void addRoute(Integer lineid)
	{
		LineRoutingSetElement lrs = new LineRoutingSetElement();
		lrs.setLine(lineid);
		addRoute(lrs);
	}
	
	public void addRoute(LineRoutingSetElement x)
	{
		if ( x!=null)
		{
			if (routes == null)
				routes = new ArrayList<LineRoutingSetElement>();
			x.setSetid(getId());
			// Example: in an empty set a route without a priority gets 1; the next such route
			// copies the last element's priority, so both share a value.
			if (x.getPrio()==null)
				x.setPrio(getMaxPrio());
			routes.add(x);
			Collections.sort(routes);
		}
		
		
	}
	
	
	
	
}
