package it.seltevo.lats.icms;

import java.util.List;

/**
 * Declaration of one configuration property of an ICMS (or of the configuration system).
 * Type codes: 0 string, 1 integer, 2 float, 3 boolean, 4 object (of objectType), 5 enum.
 * Cardinality: 0 scalar, 1 list. Minimum and maximum cardinality stay 0 when unset, and the
 * checks treat a bound below 1 as no bound.
 */
public class ICMSProperty {

	private String propertyName;
	private Integer propertyType;
	private Integer propertyCardinality;
	private boolean mandatory;
	private Class<?> objectType;
	private List<String> enumerations;
	private int minimumCardinality;
	private int maximumCardinality;

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public Integer getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(Integer propertyType) {
		this.propertyType = propertyType;
	}

	public Integer getPropertyCardinality() {
		return propertyCardinality;
	}

	public void setPropertyCardinality(Integer propertyCardinality) {
		this.propertyCardinality = propertyCardinality;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public Class<?> getObjectType() {
		return objectType;
	}

	public void setObjectType(Class<?> objectType) {
		this.objectType = objectType;
	}

	public void setEnumerations(List<String> enumerations) {
		this.enumerations = enumerations;
	}

	public int getMinimumCardinality() {
		return minimumCardinality;
	}

	public void setMinimumCardinality(int minimumCardinality) {
		this.minimumCardinality = minimumCardinality;
	}

	public int getMaximumCardinality() {
		return maximumCardinality;
	}

	public void setMaximumCardinality(int maximumCardinality) {
		this.maximumCardinality = maximumCardinality;
	}
}
