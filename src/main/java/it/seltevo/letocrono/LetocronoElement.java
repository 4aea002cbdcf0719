/*
 * Plain holder for one element's reported state. Each field is boxed, so it stays null until its
 * setter is called.
 */
package it.seltevo.letocrono;

/**
 * Status of one element as the Letocrono server reports it (see LetocronoCommandClient).
 * A status of 0 means inactive.
 */
public class LetocronoElement {

	private Integer elementId;
	private Integer elementType;
	private String elementName;
	private String group;
	private String label;
	/**
	 * A Float, unlike the integer status, so a fractional reading such as 21.5 is kept as
	 * reported.
	 */
	private Float currentValue;
	/**
	 * Boxed, so a null status is distinct from 0, and unboxing a null here would throw
	 * NullPointerException.
	 */
	private Integer status;

	public Integer getElementId() {
		return elementId;
	}

	public void setElementId(Integer elementId) {
		this.elementId = elementId;
	}

	public void setElementType(Integer elementType) {
		this.elementType = elementType;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Float getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(Float currentValue) {
		this.currentValue = currentValue;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
