/*
 * Holds an array-valued configuration parameter with an optional name. The scalar getter always
 * returns null and the scalar setter does nothing, so GenericICMS.checkConfiguration relies on its
 * instanceof test to accept this type only for array properties.
 */
package it.seltevo.lats.icms;

import java.util.List;

public class ICMSCVArray implements ICMSConfigValue {
	private List<Object> value;
	private String paramName;
	
	public ICMSCVArray(List<Object> myValue) {
		this.value = myValue;
		this.paramName = null;
	}
	
	public ICMSCVArray() {
		this.value = null;
		this.paramName = null;
	}
	
	public ICMSCVArray(String name, List<Object> myValue) {
		this.value = myValue;
		this.paramName = name;
	}

	@Override
	public Object getScalarValue() {
		return null;
	}

	@Override
	public List<Object> getArrayValue() {
		return this.value;
	}
	
	@Override
	public String getParameterName() {
		return this.paramName;
	}

	@Override
	public void setScalarValue(Object x) {
	}

	@Override
	public void setArrayValue(List<Object> x) {
		this.value = x;
	}
	
	@Override
	public void setParamenterName(String name) {
		this.paramName = name;
	}

}
