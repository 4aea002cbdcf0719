/*
 * Contract for a source that maps identifiers of one dialplan object type to elements, and reports
 * the type's id, handled class and description to the registry.
 */
package it.seltevo.lats;

import java.util.List;

public interface DialplanObjectsResolver {

	public DialplanableElement getObjectByIdentifier(Object identifier);
	public List<DialplanableElement> getAllDialplanableElements();
	public Integer getTypeIdentifier();
	public Class<?> getHandledType();
	public String getTypeDescription();

}
