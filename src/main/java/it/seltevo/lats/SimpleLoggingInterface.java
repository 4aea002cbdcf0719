/*
 * Logging contract that accepts a message with optional parameters, or a message alone.
 */
package it.seltevo.lats;

public interface SimpleLoggingInterface {

	public void log(String message, String ...params);
	public void log(String message);
	
}
