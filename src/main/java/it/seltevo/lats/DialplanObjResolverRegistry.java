/*
 * Keeps a process-wide, static lookup of dialplan object resolvers, indexed both by numeric type
 * id and by the class each one handles. With the two maps a caller can turn a (type, identifier)
 * pair into an element, and turn an element back into that pair. Resolvers are added through
 * register, which rejects a repeated type id. Deletion listeners are collected separately and are
 * only attached to resolvers when activateDeletionListeners runs, so resolvers and listeners
 * should both be in place before that call.
 */
package it.seltevo.lats;

import com.muscariello.smm.DeletionEventProducer;
import com.muscariello.smm.DeletionListener;
import com.muscariello.smm.SMMException;

import it.seltevo.utils.generic.LabeledValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialplanObjResolverRegistry {

	
	private static HashMap<Integer, DialplanObjectsResolver> registry = new HashMap<Integer, DialplanObjectsResolver>();
	private static HashMap<Class<?>, DialplanObjectsResolver> reverseRegistry = new HashMap<Class<?>, DialplanObjectsResolver>();
	
	private static List<DeletionListener> listeners = new ArrayList<DeletionListener>();
	
	public static void register(DialplanObjectsResolver resolver) throws SMMException
	{
		// Only the type id is checked for duplicates; a second resolver for an already handled
		// class silently replaces the first in reverseRegistry while both stay in registry.
		if (registry.containsKey(resolver.getTypeIdentifier()))
			throw new SMMException(600, "Dialplan Objects Resolver- Type Id: '" + resolver.getTypeIdentifier() + "' alreadyRegistered" );
		else
		{
			registry.put(resolver.getTypeIdentifier(), resolver);
			reverseRegistry.put(resolver.getHandledType(), resolver);
		}
				
	}
	
	public static void addDialplanableElementDeletionListener(DeletionListener x)
	{
		listeners.add(x);
	}
	
	/**
	 * Listeners added or resolvers registered after this call are not wired together until it runs
	 * again; resolvers that do not produce deletion events are skipped.
	 */
	public static void activateDeletionListeners()
	{
		for( Integer key : registry.keySet())
		{
			DialplanObjectsResolver resolver = registry.get(key);
			if (resolver instanceof DeletionEventProducer)
			{
				for (DeletionListener x : listeners) 
				{
					((DeletionEventProducer)resolver).addDeletionListener(x);
				}
			}
		}
	}
	
	
	
	/**
	 * Returns null for an unknown type; otherwise returns whatever the resolver gives for the
	 * identifier, which may itself be null.
	 */
	public static DialplanableElement resolve(Integer type, Integer identifier)
	{
		if (registry.containsKey(type))
		{
			System.out.println("registry: " + type + " found");
			DialplanObjectsResolver myResolver = registry.get(type);
			System.out.println("myResolver is: " + myResolver.getTypeDescription());
			return myResolver.getObjectByIdentifier(identifier);
		}
		else
		{
			System.out.println("no elementi in regsitry for: " + type);
			return null;
		}
	}
	
	/**
	 * The lookup uses the element's exact runtime class, so an instance of a subclass of a handled
	 * type yields null; the result is {type id, element id}, the inverse of resolve.
	 */
	public static Integer[] reverseResolve(DialplanableElement de)
	{
		if (reverseRegistry.containsKey(de.getClass()))
		{
			DialplanObjectsResolver myResolver = reverseRegistry.get(de.getClass());
			return new Integer[]{myResolver.getTypeIdentifier(), de.getElementIdentifier()};
		}
		else
			return null;
	}
	
	/**
	 * Null marks an unknown type, as distinct from a known type with an empty list.
	 */
	public static List<DialplanableElement> getAllByType(Integer type)
	{
		if (registry.containsKey(type))
		{
			DialplanObjectsResolver myResolver = registry.get(type);
			return myResolver.getAllDialplanableElements();
		}
		else
			return null;
	}
	
	/**
	 * Entries follow HashMap iteration order, not registration order.
	 */
	public static List<LabeledValue<Integer>> getAllTypes()
	{
		List<LabeledValue<Integer>> lval = new ArrayList<LabeledValue<Integer>>();
		for (DialplanObjectsResolver x:registry.values())
		{
			lval.add(new LabeledValue<Integer>(x.getTypeDescription(), x.getTypeIdentifier()));
		}
		return lval;
	}
	
}
