package it.seltevo.asterisk.config;

import com.muscariello.smm.SMMException;

/**
 * Single "name = value" entry of a context, keeping its raw text.
 */
public class AsteriskExtension {

	/**
	 * Single value to associate to the extension
	 */
	protected String value;
	
	/**
	 * Single key extension
	 */
	protected String name;
	
	/**
	 * True if is is a Commented Expression
	 */
	protected boolean commented;
	
	/**
	 * 
	 * @param val
	 * @param name
	 */
	public AsteriskExtension(String val, String name) {
		// Argument order is value first, then name.
		this.value = val;
		this.name = name;
		this.commented = false;
	}
	
	/**
	 * Derived classes can create objects of this type without
	 * generic initializations
	 */
	protected AsteriskExtension() {}
	
	/**
	 * Creates an AsteriskExtension object starting from
	 *  a monostring definition like 
	 *  <b>varkey = val</b>
	 * 
	 * @param monostring
	 * @throws SMMException
	 */
	public AsteriskExtension(String monostring) throws SMMException {
		// The limit of 2 splits only at the first "=" (or "=>"), so "a = b=c" gives name "a" and
		// value "b=c". Input with no "=" yields one element and throws.
		String split[] = monostring.split("=>?", 2);
		if (split != null && split.length == 2) {
			this.value = split[1].trim();
			this.name = split[0].trim();
		} else {
			throw new SMMException(600, "Invalid Extension format: " + (monostring != null ? monostring : "null"));
		}
	}
	
	
	/**
	 * Returns true if the current object represents a dialplan extension,
	 * false otherwise
	 * @return
	 */
	public boolean isDialplanExtension() {
		// Exact, case-sensitive match on the trimmed name.
		return "exten".equals(this.name);
	}
	
	public AsteriskDialplanExtension toDialplanExtension() throws SMMException {
		return new AsteriskDialplanExtension(this);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return this.getName() + " = " + this.getValue(); 
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}
}
