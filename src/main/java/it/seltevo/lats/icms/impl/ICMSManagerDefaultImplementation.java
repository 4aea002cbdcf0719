/*
 * Keeps the registry of ICMS types by type id and loads, saves and deletes their instances through
 * two DAOs. The archive table holds each instance's id, name and type, and the configuration table
 * holds its parameter values. Loaded values are turned back into typed objects by
 * singleElementEscape, according to each property's type code. The same object acts as resolver
 * for ICMS instances in both ICMSObjectResolverRegistry and DialplanObjResolverRegistry. It also
 * acts as a deletion listener that refuses to delete an external object a stored configuration
 * still references, which needs buildPropertyTypeMap to have run after the types were registered.
 */
package it.seltevo.lats.icms.impl;

import com.muscariello.smm.DeletionEventProducer;
import com.muscariello.smm.DeletionException;
import com.muscariello.smm.DeletionListener;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;
import com.muscariello.smm.warn.WarningOutputWriter;

import it.seltevo.lats.DialplanObjResolverRegistry;
import it.seltevo.lats.DialplanObjectsResolver;
import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.dao.ICMSInstancesArchiveDao;
import it.seltevo.lats.dao.ICMSInstancesConfigurationDao;
import it.seltevo.lats.icms.GenericICMS;
import it.seltevo.lats.icms.ICMS;
import it.seltevo.lats.icms.ICMSConfigValue;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.ICMSManager;
import it.seltevo.lats.icms.ICMSObject;
import it.seltevo.lats.icms.ICMSObjectResolver;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.icms.ICMSProperty;
import it.seltevo.lats.models.ICMSInstancesArchive;
import it.seltevo.lats.models.ICMSInstancesConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Implementazione di sistema predefinito del ICMS Manager.
 * 
 *
 */

public class ICMSManagerDefaultImplementation implements ICMSManager, ICMSObjectResolver<ICMSInstance>, DialplanObjectsResolver, DeletionListener,DeletionEventProducer
	{
	 /**
	  * Registered ICMS types keyed by type identifier. Registering the same id again replaces the
	  * earlier entry.
	  */
	 private HashMap<Integer,ICMS> registry; 
	 private ICMSInstancesConfigurationDao iconfdao;
	 private ICMSInstancesArchiveDao archdao;
	 private List<DeletionListener> dlisteners;
	 /**
	  * Maps an object class to the type-4 properties that reference it. Stays null until
	  * buildPropertyTypeMap runs, and deletionEvent refuses to proceed while it is null.
	  */
	 private HashMap<Class<?>,List<ICMSProperty>> propertyMap;
	 private WarningOutputWriter wow;
	 private boolean wowEnable;
 
	/**
	 * Registers this manager as a resolver in both registries and as a deletion listener in
	 * ICMSObjectResolverRegistry. Because it is also a DeletionEventProducer registered there,
	 * once activateDeletionListeners runs it listens to its own deletions too. Warning output
	 * starts disabled.
	 */
	public ICMSManagerDefaultImplementation( ICMSInstancesConfigurationDao iconfdao, ICMSInstancesArchiveDao archdao ) throws SMMException
	{registry = new HashMap<Integer,ICMS>();
	 this.iconfdao = iconfdao;
	 this.archdao = archdao;
	 DialplanObjResolverRegistry.register( this );
	 ICMSObjectResolverRegistry.register( this );
	 dlisteners = new ArrayList<DeletionListener>();
	 ICMSObjectResolverRegistry.addICMSObjectDeletionListener( this ); 
	 wowEnable  = false;
	}
	/**
	 *  Registra una Nuova IMCS al  sistema.
	 * 
	 */
	public void registerICMS( ICMS x ) 
	{	if( registry.containsKey( x.getICMSTypeIdentifier() ) )
		{ registry.remove( x.getICMSTypeIdentifier() );
		}	  
	  registry.put( x.getICMSTypeIdentifier() , x );
	  // A type is given the warning writer only here. setWarningOutputWriter and setWarnOutEnable
	  // must therefore be called before registering a type for it to receive the writer.
	  if( wowEnable && wow != null )
		{
		  x.setWarnOutEnabled( true );
		  x.setWarningOutputWriter( wow );	  
		}
	}

	/** 
	 *  Ricerca l'implementazione di un ICMS registrata dato il suo ICMS TypeID
	 */
	public ICMS registryLookup( Integer typeid )
	{	if( registry.containsKey( typeid ) )
		{return registry.get( typeid );
		}
		return null;
	}

	public ICMSInstance loadICMSInstance( Integer id ) throws SMMException 
	{
		// Returns null when no archive row has this id, and throws SMMException when the row's
		// type was never registered. Each property of the type is read from the configuration
		// table, and a property with no stored value is left out of the instance rather than set
		// to null.
		ICMSInstancesArchive ia = archdao.getElement( id );
		ICMSInstance instance = null;
		if( ia!= null )
			{ instance = new ICMSInstanceImplementation();
			  instance.setId( id );
			  instance.setName( ia.getName() );
			  ICMS myIcms =  registryLookup(  ia.getIcms()  );
			  if( myIcms == null )
				  throw new SMMException( "Invalid ICMS type for instance '" + ia.getName() + "'" );
			  instance.setICMS( myIcms );
			  for ( ICMSProperty prop  : myIcms.getProperties()  )
			    {	ICMSConfigValue cfg = null; 
			    	// cardinalita' 0: proprieta' scalare, altrimenti lista
			    	if( prop.getPropertyCardinality().intValue() == 0 )
						{cfg = iconfdao.getScalarProperty( prop.getPropertyName(), id );
						 if( cfg != null )
							 { cfg.setScalarValue( singleElementEscape(  prop,  cfg.getScalarValue() ) );
								}
							}
						else
							{cfg = iconfdao.getArrayProperty( prop.getPropertyName(), id );
							 if( cfg != null )
								 {List<Object> nulist = new ArrayList<Object>();
							   // Converts each list element on its own, so the texts "3" and "7"
							   // under a type-1 property become the Integers 3 and 7.
							   for( Object obs : cfg.getArrayValue() )
								   {nulist.add( singleElementEscape( prop, obs ) );
								   }
								    cfg.setArrayValue( nulist );
								  } 
							}
						 if( cfg != null )
						   {instance.setConfigurationParam( cfg );
						   }
					}
			} 
	return instance;
	}
	
	public void buildPropertyTypeMap()
		{
		// Rebuilds the map from scratch over every registered type, so it must be called again
		// after registerICMS to cover new types. Properties of different types that point at the
		// same class share that class's one list.
		propertyMap = new HashMap<Class<?>,List<ICMSProperty>>();
		for( ICMS ic : registry.values() ) 
			{
			for( ICMSProperty prop: ic.getProperties() )
			{// tipo 4: proprieta' che referenzia un oggetto esterno
			 if( prop.getPropertyType().intValue() == 4 )
			    {	if( propertyMap.containsKey( prop.getObjectType() ) )
			    		 { List<ICMSProperty> pros = propertyMap.get( prop.getObjectType() );
			    		   if( pros != null )
			    		   { pros.add( prop );
			    		   }
			    		 }
			    		else
			    		   { List<ICMSProperty> pros  =  new ArrayList<ICMSProperty>();
			    		   	 pros.add( prop );
			    		   	 propertyMap.put( prop.getObjectType(), pros );	
			    		   }
			    		 }
			    	}
			    }
			}
	
	/**
	 *	ottiene la lista delle instanze di icms che usano un napo in determinato
	 *  proprieta ed uno specifico valore.
	 */
	protected List<ICMSInstancesArchive> getICMSInstancesWithParticularPropertyTypeAndValue( ICMSProperty icmsprop, ICMSObject obj ) throws SMMException
	{	List<ICMSInstancesArchive> instances = new ArrayList<ICMSInstancesArchive>();
		// Searches configuration rows whose key is the property name and whose value is the
		// object's identifier as text. Only the instance owning the first matching row is added,
		// so the result holds at most one element.
		List<ICMSInstancesConfiguration> config =  iconfdao.getConfigByKeyAndValue( icmsprop.getPropertyName(), String.valueOf( obj.getICMSIdentifier() ) );
		if( config != null && config.size() >  0 )
			{ ICMSInstancesArchive instance = archdao.getElement( config.get( 0 ).getInstanceid()  );
				instances.add( instance );	  
			}
		return instances;	
	}

	
		/**
		 * Provvede senza successivici conferme di behaviour, al ricostruimento tipo di di configurazione di base dell'oggetto
		 * quando questo risulti circostanziato con un particolare tipo di oggetto.
		 */
    protected Object singleElementEscape( ICMSProperty prp, Object scalarValue )
    {// tipi 0 e 5: valori stringa
     // Type 1 parses to Integer, 2 to Float and 3 to Boolean. Type 4 resolves the stored id
     // through the resolver registered for the property's object class, and any other code yields
     // null. Parsing goes through toString: "42" under type 1 gives 42, while non-numeric text
     // throws NumberFormatException out of loadICMSInstance. Boolean yields false for anything but
     // "true" in any letter case.
     if(   prp.getPropertyType().intValue() == 0  || prp.getPropertyType().intValue() == 5 )
    	 {return scalarValue.toString();
    	 }
     else if(  prp.getPropertyType().intValue() == 1 )
       {	return new Integer( scalarValue.toString() );
       }
      else if(  prp.getPropertyType().intValue() == 3 ) 
       {return  new Boolean( scalarValue.toString() );
       }
      else if(  prp.getPropertyType().intValue() == 4 ) 
       {return ICMSObjectResolverRegistry.getObject( prp.getObjectType(), scalarValue );	
       }
      else if(  prp.getPropertyType().intValue() == 2 ) 
      	{ return new Float( scalarValue.toString() );	
      	} 
			/**************************************************************
			 * ATTENZIONE QUI IN POI, VANNO GLI ALTRI TIPI DI PROPRIETA
			 **************************************************************/
    return null;
	}

	
	
	public void saveICMSInstance( ICMSInstance x ) throws SMMException, SMMValidationException, DeletionException 
	{	ICMSInstancesArchive arch = new ICMSInstancesArchive();
			// A null id marks a new instance. The flag is taken first because the id is
			// overwritten from the archive row right after saving.
			boolean  isInsert = x.getId() == null;
			arch.setId( x.getId() );
			arch.setName( x.getName() );
			arch.setIcms( x.getICMS().getICMSTypeIdentifier() );
			// possibilita' di riverifiica sullo specifico del feature.
			x.getICMS().checkConfiguration( x );
			// Runs after the type's checkConfiguration, so a configuration that check rejects
			// leaves both tables unchanged.
			archdao.save( arch );
			x.setId(  arch.getId()  );
			// If the configuration cannot be stored, a newly inserted archive row is deleted and
			// the id reset to null. An update keeps its new archive name and type. The original
			// SMMException is rethrown unless that cleanup itself fails.
			try
				{iconfdao.saveInstanceConfiguration( x, isInsert );
				}
			catch( SMMException ex )
				{try
					{ if( isInsert )
						{x.setId( null );
						 archdao.deleteElement( arch );
						}
					}
				catch( Exception ex2  )
					{ throw new SMMException( "Impossibile elimiare l'istanza incompleta '" + x.getName() + "' a seguito di un errore nel salvataggio della configurazione:\n"+ ex2.getMessage() );
					} 
				 throw ex;	
				}
		}

		
	/**
	 * Listeners run twice. The first pass, with pretend true, lets any of them veto by throwing
	 * before anything changes; the second pass is the real one. The archive row goes after the
	 * first pass (a line answered by the instance refuses it), the configuration rows last.
	 */
	public void deleteICMSInstance( ICMSInstance x ) throws SMMException, SMMValidationException, DeletionException 
		{	spanDeletionEvent( x, x.getId(), true );
			archdao.deleteByPk( x.getId() );
			spanDeletionEvent( x, x.getId(), false );
			iconfdao.deleteInstanceConfiguration( x );
	}

	/**
	 * Loads the full instance, configuration included, before deleting it. Listeners therefore
	 * receive the same object a caller would get from loadICMSInstance.
	 */
	public void  deleteICMSInstanceById( Integer x ) throws SMMException, SMMValidationException, DeletionException
		{deleteICMSInstance( loadICMSInstance( x  ) );
		}

	public List<ICMS> getAll() 
	{	return getAll( true, true );
	}

	public List<ICMS> getAll( boolean dialplanable, boolean incomingable )
	{	List<ICMS> ii = new ArrayList<ICMS>();
	  for ( ICMS x : registry.values() )
		{if(   (x.isDialplanable()	 && dialplanable)
			   || (x.isIncomingMethod() && incomingable  )
			  )
			{ ii.add(  x );
			}	
		}
	  return ii;
	}

	public List getAllObjects( ) 
	{
	  // Lists only dialplanable instances, and any failure yields null instead of an exception.
	  try
		{return listAllInstances( true, false );
		}
	  catch( Exception e )
	    {	return null;
	    }
	}
		
	public List<ICMSInstance> listAllInstances( boolean dialplanable, boolean incomingable ) throws SMMException
		{
			// Builds light instances carrying only id, name and type, without configuration. Rows
			// whose type is not registered are skipped silently, since each row's exception is
			// caught. An instance is kept when its type matches either requested flag.
			List<ICMSInstancesArchive> iac = archdao.getAllElements();
			List<ICMSInstance> instances = new ArrayList<ICMSInstance>();
			   for(  ICMSInstancesArchive ia : iac )
			   	  {try
			   		  {
			   		  	ICMSInstanceImplementation instance = new ICMSInstanceImplementation();
				   		  instance.setId( ia.getId() );
				   		  instance.setName( ia.getName() );
				   		  ICMS myIcms =  registryLookup( ia.getIcms() );
				   		  if( myIcms == null )
				  		  	 throw new SMMException( "Invalid ICMS type for instance '" + ia.getName() + "'" );
				   		  instance.setICMS( myIcms );
				   		  if  (  (dialplanable  && myIcms.isDialplanable()) ||   (incomingable  && myIcms.isIncomingMethod())  )
						    	{instances.add( instance );
						    	}		   
			   		  }
			   	   catch( Exception e )
			   	   		{
			   	   		}
			    }
		return instances;			
}

		
	public ICMSInstance getObject( Object identifier ) 
	{
		// Accepts an Integer or anything whose text parses as one, so "17" loads instance 17. Any
		// failure is printed and returns null, including a non-numeric identifier or a missing
		// row. An instance whose type is not dialplanable also returns null.
		Integer myid = null;
		System.out.println( "Getting object by id: " + identifier );
		try
			{if( identifier instanceof Integer )
				 { myid = (Integer) identifier;	
				 }
				else
				{ myid = new Integer( identifier.toString() );	
				}
			if( myid == null )
				{return null;
				}
			ICMSInstance icmsi = loadICMSInstance(  myid ) ;
			if( icmsi.getICMS().isDialplanable() )
				{System.out.println( "FOUND: " + icmsi.getName() );
					return icmsi;
				}
			else
				{System.out.println( "NOT DIALPLANABLE: " + icmsi.getName() );
				}
		}
	 catch( Exception ex )
			{System.out.println( "There was an error loading icms dialplanable: " + ex.getMessage() );
			 System.err.println( "---------------------------" );
			 ex.printStackTrace();
		   System.err.println( "---------------------------" );
			return null;	
			}
	return null;
	}

	public Integer getObjectTypeIdentifier() 
	{
		// This is the identifier under which this resolver is found in ICMSObjectResolverRegistry.
		// It differs from the dialplan identifier returned by getTypeIdentifier.
		return new Integer(  GenericICMS.ICMS_OBJECT_IDENTIFIER );
	}

	public Class getObjectType()
	{
		return ICMSInstance.class;
	}

	public List<ICMS> getIcomingable()
	{
		return getAll( false, true );		
	}

	public List<ICMS> getDialplanable()
		{	return getAll( true, false );		
		}

	public DialplanableElement getObjectByIdentifier( Object identifier ) 
	{
		// The cast holds because loadICMSInstance builds ICMSInstanceImplementation, which
		// implements DialplanableElement. A null from getObject passes through unchanged.
		return (DialplanableElement) getObject(  identifier );
	}

	public List<DialplanableElement> getAllDialplanableElements() 
	{ 	List<DialplanableElement> de = new ArrayList<DialplanableElement>();
		// If the archive cannot be listed, the error is printed and the empty list is returned,
		// since listAllInstances fails before adding anything.
		try
			{
				for(  ICMSInstance ii : listAllInstances( true, false ) )
					{de.add( (DialplanableElement) ii  );
					}
				return de;
			}
		catch ( SMMException e )
			{
				e.printStackTrace();
			}
	return de;
	}

	public Integer getTypeIdentifier() 
	{	return GenericICMS.ICMS_DIALPLANABLE_IDENTIFIER;	
	}


	public Class<?> getHandledType()
	{return ICMSInstance.class;
	}

	public String getTypeDescription()
	{ return "dialplanable.functions";
	}

	public void addDeletionListener( DeletionListener listener )
	{
		dlisteners.add( listener );
	}

	public boolean isValueAdmittable(Object value, Object identifier) throws SMMValidationException {
		return true;
	}
	
	/**
	 * Calls the listeners added through addDeletionListener in order, passing the instance id as
	 * referral and no DAO. The first DeletionException stops the loop and reaches the caller.
	 */
	private void spanDeletionEvent(  Object delelem, Object referral, boolean pretend ) throws DeletionException
	{	if( dlisteners != null )
		{for( DeletionListener dlist : dlisteners )
			{dlist.deletionEvent( delelem, referral, null , pretend );
			}
		 return;
		}
	}

	public void deletionEvent( Object deletingObject,  Object identifier, GenericDao<?,?> gdao, boolean pretend ) throws DeletionException
			{
				// Vetoes deleting an ICMSObject that a stored configuration references through a
				// type-4 property mapped to the object's exact runtime class. The pretend and the
				// real pass run the same check. A referencing instance named Night gives code 1
				// with Night in the message, while a missing property map or a lookup failure
				// gives code 2. Objects that are not ICMSObject are only logged.
				System.out.println( "What subject is: " + (deletingObject != null  ? deletingObject.getClass().getCanonicalName()  : "no class") );
				if( deletingObject instanceof ICMSObject )
				 {ICMSObject de = (ICMSObject) deletingObject;
					try
							{	if( propertyMap == null )
								{throw new DeletionException( "Could not proceed on DeltionEventCheckings ....  missing property map" , 2, de );
								}
								List<ICMSProperty> gotProperties	= propertyMap.containsKey( de.getClass()  ) ? propertyMap.get( de.getClass() ) : null;
								if( gotProperties != null && gotProperties.size() > 0  )
								  {for( ICMSProperty aprop : gotProperties )
								  	{List<ICMSInstancesArchive> archs = getICMSInstancesWithParticularPropertyTypeAndValue( aprop , de );
								  	 if(  archs != null && archs.size() > 0 )
								  	 	{ StringBuilder x = new StringBuilder();
								  	 		int i = 0;
								  	 		for( ICMSInstancesArchive ar : archs )
								  	 			{if( i != 0 )
								  	 				{
								  	 				  x.append( ", " );	
								  	 				}
								  	 			 x.append( ar.getName() );
								  	 			 i++;
								  	 			}
								  	 		throw new DeletionException( "Impossibile eliminare l'elemento '" 
								  	 				+ de.getICMSDescription() 
								  	 				+ "' in uso nelle seguenti configurazioni di Gestione Chiamata Entrante e Funzioni Speciali: " +  "" + x.toString()  ,1, de );
								  	 	}
								  	}
								  }
							}
						catch ( SMMException e )
							{throw new DeletionException( "error retrieving dialplanable elements vobjs  by diaplanable element " + de.getICMSDescription(), 2, de  );
							}
					 }
					else
					{	System.out.println( "Unhandled deletion event in ICMSManager ... subject not a ICMS Object");
					}  
		}

	public void setWarningOutputWriter( WarningOutputWriter ow )
	{	wow = ow;
	}

	public WarningOutputWriter getWarningOutputWriter()
	{	return wow;
	}

	public boolean getWarnOutEnabled()
	{	return wowEnable;
	}

	/**
	 * Takes effect only for types registered afterwards, because registerICMS is the only reader.
	 */
	public void setWarnOutEnable( boolean enable )
	{	wowEnable = enable;	
	}


}
