/*
 * Contract for looking up a text by key and filling in arguments.
 */
package it.seltevo.utils.catalog;

public interface CatalogHandler {
	public String resolveCatalog(String resource, String ... args);
}
