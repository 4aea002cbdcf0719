/*
 * Prints log messages to standard output, resolving them through the catalog handler when one was
 * given.
 */
package it.seltevo.lats;

import it.seltevo.utils.catalog.CatalogHandler;

import java.util.Arrays;

public class StdoutLoggingInterface implements SimpleLoggingInterface {

	private CatalogHandler cm;
	
	public StdoutLoggingInterface(CatalogHandler cm) 
	{
		this.cm = cm;
	}

	public StdoutLoggingInterface() 
	{
		this(null);
	}

	@Override
	public void log(String message, String... params) 
	{
		if (cm != null)
			System.out.println(cm.resolveCatalog(message, params));
		else
			System.out.println(message + " " + Arrays.toString(params));
	}

	@Override
	public void log(String message) 
	{
		// The bare null becomes the params array itself, which the no-catalog branch prints as
		// "null".
		this.log(message, null);
	}
	

}
