/*
 * Loads the "it" language catalog for one resource from a local folder and prints the resolved
 * text of one key with three arguments.
 */
package test;

import it.seltevo.utils.catalog.CatalogHandler;
import it.seltevo.utils.catalog.impl.FSCatalogHandler;

public class CatalogTester {

	public static void main(String[] args) {
		CatalogHandler cghandler = new FSCatalogHandler("/home/devuser",new String[]{"main"},"it");
		System.out.println("Resolved catalog: "+cghandler.resolveCatalog("test.catalog","prova","test","terzocatalog.pino"));

	}

}
