/*
 * Holds one configuration value as a single untyped object, with the parameter name it is stored
 * under. Only the name-and-value constructor or setParamenterName sets that name.
 */
package it.seltevo.lats.icms;

import java.util.List;

/** 
 *	ICMSConfigValue implementazione di rappoesentazione di
 *  configurazione scalare;
 */
public class ICMSCVScalar implements ICMSConfigValue 
{

	private Object value;
	private String paramName;
	
	public ICMSCVScalar( Object myValue ) 
	{	value = myValue;
		paramName = null;
	}

	public ICMSCVScalar() 
	{	value    = null;
		paramName = null;	
	}
	
	public ICMSCVScalar( String name, Object myValue )
	{
		value = myValue;
		paramName = name;
	}
	
	public Object getScalarValue()
	{
		return value;
	}

	/**
	 * Returns null, because a scalar value has no list form.
	 */
	public List<Object> getArrayValue()
	{
		return null;
	}


	public String getParameterName()
	{
		return paramName;
	}


	public void setScalarValue( Object x )
	{
		value = x;
	}


	public void setArrayValue( List<Object> x )
	{
		
	}


	public void setParamenterName( String name )
	{
		paramName = name;
	}


}
