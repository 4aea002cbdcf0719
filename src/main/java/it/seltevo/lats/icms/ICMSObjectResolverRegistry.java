package it.seltevo.lats.icms;

import com.muscariello.smm.DeletionEventProducer;
import com.muscariello.smm.DeletionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *	Lista di classi strument 
 *
 */
public class ICMSObjectResolverRegistry 
{
	/**
	 * Both maps are created together on the first register call; until then every lookup returns
	 * null.
	 */
	private static HashMap<Integer,ICMSObjectResolver<?>> registry;
	private static HashMap<Class<?>,ICMSObjectResolver<?>> classRegistry;
	/**
	 * Listeners collected here reach resolvers only through activateDeletionListeners.
	 */
	private static List<DeletionListener> listeners;
	static 
		{listeners   = new ArrayList<DeletionListener>();
		}

	public static void register( ICMSObjectResolver<?> x  )
	{if( registry  == null )
		{ registry = new HashMap<Integer,ICMSObjectResolver<?>>();
		  classRegistry = new HashMap<Class<?>,ICMSObjectResolver<?>>();
		}
	  // A resolver with the same type id or the same class replaces the earlier one.
	  registry.put( x.getObjectTypeIdentifier(), x );
	  classRegistry.put( x.getObjectType(), x );
		
	}
  
	public static void addICMSObjectDeletionListener( DeletionListener listener )
	{
		listeners.add( listener );
		
	}
	
	/**
	 * Hands every collected listener to each registered resolver that produces deletion events.
	 * Run it after all register calls: resolvers registered later get no listeners, and before any
	 * registration the map is still null.
	 */
	public static void activateDeletionListeners()
	{
		for( Integer key : registry.keySet() )
		{
			ICMSObjectResolver<?> resolver = registry.get( key );
			if( resolver instanceof DeletionEventProducer )
			{
				for( DeletionListener x : listeners )
				{
					((DeletionEventProducer) resolver).addDeletionListener( x );			
				}	
			}
		}
	}
	
	/**
	 * Carica il risolvitore di l'instanza di un elemento
	 * tramite l'identificatore del suo tipo
	 */
	public static ICMSObjectResolver<?> resolveByObjectType( Integer objType )
	{ if( registry != null  )
		{ if( registry.containsKey( objType ) )
			 {	return registry.get( objType );
			 }
		}
		
		return null;
		
	}
	
	/**
	 * Carica il risolvitore di l'instanza di un elemento
	 * tramite dato tipo di istanza
	 */
	public static ICMSObjectResolver<?> resolveByObjectClass( Class<?> x )
	{if( classRegistry != null  )
	 {if( classRegistry.containsKey( x ) )
		{	return classRegistry.get( x );
		}
	 }
		return null;
	}

	/**
	 * Carica tutti gli istanzaregistrate di un dato tipo;
	 * torna null se il tipo non ha risolvitore registrato.
	 */
	
	public static List<?> getObjects( Integer type )
	{
		ICMSObjectResolver<?> resolver = resolveByObjectType( type );
		if( resolver  != null  )
			{	return resolver.getAllObjects();
			}
		
		return null;
		
	}

	/**
	 * Carica tutti gli istanzaregistrate di una data classe;
	 * torna null se la classe non ha risolvitore registrato.
	 */
	public static List<?> getObjects( Class<?> c )
	{
		ICMSObjectResolver<?> resolver = resolveByObjectClass( c );
		if( resolver  != null  )
			{	return resolver.getAllObjects();
			}
		
		return null;		
	}

	/**
	 * Carica il l'istanza di un oggetto
	 * dato l'identificatore del tipo di oggetto e l'identifiatore
	 */
	public static Object getObject( Integer type, Object identifier )
	{
		ICMSObjectResolver<?> resolver = resolveByObjectType( type );
		if( resolver  != null  )
			{	return resolver.getObject( identifier );
			}
		
		return null;
		
	}
	
	
	/**
	 * Carica il l'istanza di un oggetto
	 * data una classe di oggeto e l'identifiatore
	 */
	public static Object getObject( Class<?> c, Object identifier )
	{
		ICMSObjectResolver<?> resolver = resolveByObjectClass( c );
		if( resolver  != null  )
			{	return resolver.getObject( identifier );
			}
		
		return null;
		
	}
	
}
