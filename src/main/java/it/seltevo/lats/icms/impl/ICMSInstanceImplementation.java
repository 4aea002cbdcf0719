/*
 * Holds one ICMS instance: its id, its name, its type and its configuration values in a map keyed
 * by parameter name, so each name occurs once. The same object serves as a dialplan element and as
 * an ICMS object. The id feeds getElementIdentifier and getICMSIdentifier, and the name serves as
 * toString and as both descriptions.
 */
package it.seltevo.lats.icms.impl;

import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.icms.GenericICMS;
import it.seltevo.lats.icms.ICMS;
import it.seltevo.lats.icms.ICMSConfigValue;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.ICMSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *	Implementazione di default per istanza di Incoming Method.
 * Implementa {@link DialplanableElement } del quale consente letture per l'esportazione di una istanza.
 * 
 * 	In {@link #getTypeIdentifier()} si usa un id definito
 * come :  {@link GenericICMS#ICMS_DIALPLANABLE_IDENTIFIER}  rappresentativo del tipo di elemento.
 * 
 *  
 */
public class ICMSInstanceImplementation implements ICMSInstance,DialplanableElement, ICMSObject 
{

	private Integer id;
	private String name;
	private ICMS icms;
	
	
	@Override
	public String toString()
	{
		return name;
	}
	
	
	/**
	 * Keyed by getParameterName of each value. A value whose name is null is kept under the null
	 * key, as HashMap allows.
	 */
	protected HashMap<String,ICMSConfigValue> configuration; 
	public ICMSInstanceImplementation()
	{
		configuration = new HashMap<String,ICMSConfigValue>();
	}
	
	public List<ICMSConfigValue>  getConfiguration() 
	{
		// Returns a fresh list, so changing it does not touch the map. Its order follows the
		// HashMap and is not stable.
		List<ICMSConfigValue> myList = new ArrayList<ICMSConfigValue>();
		myList.addAll( configuration.values() );
		return myList;
	}

	public void setConfiguration( List<ICMSConfigValue> x ) 
	{
		// Merges into the existing map without clearing it. Parameters absent from x are kept, and
		// an entry with a name already present replaces the earlier value.
		for( ICMSConfigValue p : x )
		{configuration.put( p.getParameterName() , p );
		}
		
	}

	public ICMSConfigValue getConfigurationParam( String paramName ) 
	{
		return configuration.get( paramName );
	}

	public void setConfigurationParam( ICMSConfigValue param ) 
	{
		removeConfigurationParam( param.getParameterName() );
		configuration.put( param.getParameterName(), param );

	}


	public void removeConfigurationParam( String paramName ) 
	{
		configuration.remove( paramName );
		
	}


	public Integer getId() 
	{
		return id;
	}


	public void setId( Integer x ) 
	{ id = x;		
	}


	public void setName( String name ) 
	{
		this.name = name;
	}


	public String getName() 
	{
		return name;
	}


	public ICMS getICMS() 
	{
		return icms;
	}


	public void setICMS( ICMS x ) 
	{	
		this.icms = x;
	}

	public int getTypeIdentifier() 
	{
		return GenericICMS.ICMS_DIALPLANABLE_IDENTIFIER;
	}

	public int getElementIdentifier() 
	{
		// Unboxes the id, so calling this before setId throws NullPointerException.
		return this.id;
	}

	public String getDialplanDescription() 
	{
		 return name;
	}


	public String getICMSIdentifier() 
	{
		if( id != null )
		  return id.toString();
		return null;
		
	}


	public String getICMSDescription() 
	{
		return name;
	}


}
