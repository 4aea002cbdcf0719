package it.seltevo.lats.icms;

import java.util.List;

/** 
 *	ICMS Instance
 * 
 * L'instanza di un ICMS interpretato 
 * contiene : 
 * 
 * -- id;
 * -- name
 * -- classe di appartenenza = ICMS
 * -- lista di valori  di configurazione    
 */
public interface ICMSInstance 
{

	public Integer getId();	
	public void setId( Integer x );	
	
	public ICMS getICMS();
	public void setICMS( ICMS x );
	
	public void setName( String name );
	public String getName();
	
	public List<ICMSConfigValue> getConfiguration();	
	public void setConfiguration( List<ICMSConfigValue> x );	
	
	/**
	 * In the default implementation, parameters are keyed by name, and setting one whose name is
	 * already present replaces the old value.
	 */
	public ICMSConfigValue getConfigurationParam( String paramName );
	public void setConfigurationParam( ICMSConfigValue param	 );
	public void removeConfigurationParam( String paramName );
	
	
	
}
