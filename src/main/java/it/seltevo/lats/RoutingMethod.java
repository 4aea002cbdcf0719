/*
 * A routing strategy that turns a destination string into routing indications, identified by an id
 * and a name.
 */
package it.seltevo.lats;

public interface RoutingMethod {

	public RoutingIndications route(String object);
	public Integer getRoutingMethodIdentifier();
	public String getMethodName();
	
}
