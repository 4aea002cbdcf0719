/*
 * An object a dialplan can reference by type id and element id, with a description for display.
 */
package it.seltevo.lats;

public interface DialplanableElement {

	public int getTypeIdentifier();
	public int getElementIdentifier();
	public String getDialplanDescription();
		
}
