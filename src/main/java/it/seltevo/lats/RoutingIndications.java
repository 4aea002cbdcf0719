/*
 * Carries the result of routing: whether targets are tried serially or in parallel, the routing
 * set, a destination and a wrapup value, defaulting to serial mode and wrapup 0.
 */
package it.seltevo.lats;

public class RoutingIndications {
	
	/**
	 * Values for mode; setMode stores any Integer without checking it against these.
	 */
	public static final int MODE_SERIAL = 0;
	public static final int MODE_PARALLEL = 1;
	
	private Integer mode = MODE_SERIAL;
	private RoutingSet routingset;
	private String destination;

	private Integer wrapup = 0;
	
	public Integer getWrapup() {
		return wrapup;
	}

	public void setWrapup(Integer wrapup) {
		this.wrapup = wrapup;
	}

	public Integer getMode() {
		return mode;
	}
	
	public void setMode(Integer mode) {
		this.mode = mode;
	}
	
	public RoutingSet getRoutingset() {
		return routingset;
	}

	public void setRoutingset(RoutingSet routingset) {
		this.routingset = routingset;
	}

	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	
}
