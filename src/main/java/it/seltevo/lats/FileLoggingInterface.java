/*
 * Appends log messages to a file, resolving them through the catalog handler when one is set, and
 * flushes after each message.
 */
package it.seltevo.lats;

import it.seltevo.utils.catalog.CatalogHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLoggingInterface implements SimpleLoggingInterface {

	private File myFile;
	private CatalogHandler cm;
	private FileWriter fw;
	
	public FileLoggingInterface(CatalogHandler cm, File x) {
		myFile = x;
		this.cm = cm;
		// If the file cannot be opened, fw stays null and every later log call does nothing.
		try {
			fw = new FileWriter(myFile);
		} catch (IOException e) {
			/* se non può scrivere... per ora fingo */
		}
	}
	
	@Override
	public void log(String message, String... params) {
		if (fw  != null)
		{
			String strtoprint = message;
			if (cm != null)
				strtoprint = cm.resolveCatalog(message, params);
			try {
				// No line separator is added, so consecutive messages run together unless the text
				// carries its own.
				fw.write(strtoprint);
				fw.flush();
			} catch (IOException e) {
				/* se non scrive, fingo... */
			}
		}
		
	}

	@Override
	public void log(String message) {
		// The bare null becomes the params array itself, not a one-element array holding null.
		this.log(message, null);
	}

}
