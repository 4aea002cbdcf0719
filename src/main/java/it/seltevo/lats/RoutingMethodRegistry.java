/*
 * Keeps a static map from routing-method type id to the source supplying methods of that type, and
 * resolves in two steps: the type id picks the source, then the method id picks the method from
 * it. Registering a source with an existing type id replaces the earlier one instead of failing.
 * Deletion listeners are attached only to sources that are present and implement
 * DeletionEventProducer at the moment registerForDeletionOnImplementingRoutingMethodSources runs.
 */
package it.seltevo.lats;

import com.muscariello.smm.DeletionEventProducer;
import com.muscariello.smm.DeletionListener;

import it.seltevo.utils.generic.LabeledValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoutingMethodRegistry 
{
	
	private final static HashMap<Integer, RoutingMethodSource> registry = new HashMap<Integer,  RoutingMethodSource>();
	
	
	public static void registerRoutingMethodSource(RoutingMethodSource rms)
	{
		// A null source is ignored without error.
		if (rms!= null)
		{
			Integer typeid = rms.getRoutingMethodTypeIdentifier();
			if (registry.containsKey(typeid))
				registry.remove(typeid);
			
			registry.put(typeid, rms);
		}
	}
	
	/**
	 * Returns null when the type is unknown or the source has no method with that id; otherwise
	 * returns the method's routing for the destination.
	 */
	public static RoutingIndications getRoutingIndications(Integer rmType, Integer rmId, String destination)
	{
		RoutingMethod rm = getRoutingMethod(rmType, rmId);
		if (rm!= null)
			return rm.route(destination);
		else
			return null;
	}
	
	
	public static void registerForDeletionOnImplementingRoutingMethodSources(DeletionListener x)
	{
		for (Integer rm : registry.keySet()) 
		{
			Object rms = registry.get(rm);
			if (rms instanceof DeletionEventProducer)
			{
				System.out.println("Adding " + x.getClass().getCanonicalName() + " as deletion listener on " + rms.getClass().toString());
				DeletionEventProducer dep = (DeletionEventProducer) rms;
				dep.addDeletionListener(x);
			}
			else
				System.out.println("Not Adding " + x.getClass().getCanonicalName() + " as deletion listener on " + rms.getClass().toString() + " is not a dep");
				
		}
	}
	
	public static RoutingMethod getRoutingMethod(Integer rmType, Integer rmId)
	{
		RoutingMethodSource rms = registry.get(rmType);
		if (rms != null)
		{
			return rms.getRoutingMethodById(rmId);
		}
		else
		{
			return null;
		}
	}


	/**
	 * Null marks an unknown type, as distinct from an empty list of methods.
	 */
	public static List<RoutingMethod> getRoutingMethodsByType(Integer rmType)
	{
		RoutingMethodSource rms = registry.get(rmType);
		if (rms != null)
			return rms.getAvailableMethods();
		else
			return null;
	}

	/**
	 * Labels follow HashMap iteration order, not registration order.
	 */
	public static List<LabeledValue<Integer>> getRoutingMethodSourcesLabeled()
	{
		List<LabeledValue<Integer>> x = new ArrayList<LabeledValue<Integer>>();
		for (Integer s:registry.keySet())
		{
			RoutingMethodSource rms = registry.get(s);
			x.add(new LabeledValue<Integer>(rms.getMethodName(), rms.getRoutingMethodTypeIdentifier()));
		}
		
		return x;
	}

	/**
	 * Linear scan using exact class equality, so a subclass does not match; if several sources
	 * handle the same class, the first in map order wins, and null means none does.
	 */
	public static Integer getRMSByRoutingMethodClass(Class<?> x)
	{
		for (RoutingMethodSource s: registry.values())
		{	
			if (s.getRoutingHandledRoutingMethod().equals(x))
				return s.getRoutingMethodTypeIdentifier();
		}
		
		return null;
	}
	
	
}
