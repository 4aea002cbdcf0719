package it.seltevo.lats.icms;

import java.util.List;

/** 
 *	ConfigValue
 * 
 *  contiene il dato di configurazione parzialmente interpretato
 * contiene:
 * -- il nome del attributo di configurazione
 * -- il valore non fortemente tipato
 * -- una lista di tipi attributo di configurazione 
 */
public interface ICMSConfigValue 
{
	/**
	 * A value is read either as a scalar or as a list, depending on the property's cardinality.
	 */
	public Object getScalarValue();
	public void setScalarValue( Object value );	
	public List<Object> getArrayValue();
	public void setArrayValue( List<Object> value );	
	public String getParameterName();
	public void setParamenterName( String name );
	
}
