/*
 * Writes a catalog folder in which "main" exists in "it" and in default, and "extra" exists only
 * in default. It then checks how resolveCatalog fills placeholders and falls back.
 */
package it.seltevo.utils.catalog.impl;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FSCatalogHandlerTest {

	/** A catalog folder with "main" localized in "it" and "extra" only as default. */
	public static File catalogFolder() throws Exception {
		File dir = Files.createTempDirectory("catalog").toFile();
		dir.deleteOnExit();
		// {1} appears twice, {c2} takes a catalog key, and {3} never gets an argument.
		write(new File(dir, "main.it.catalog"), "greet=Ciao {1}, {1}! {c2} {3}\n");
		write(new File(dir, "main.default.catalog"), "greet=Hello {1}\n");
		write(new File(dir, "extra.default.catalog"), "word.cost=costa $5 {1}\n");
		return dir;
	}

	static void write(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes("ISO-8859-1"));
		f.deleteOnExit();
	}

	@Test
	public void fillsPlainAndCatalogPlaceholdersFromLocalizedThenDefault() throws Exception {
		File dir = catalogFolder();
		FSCatalogHandler it = new FSCatalogHandler(dir.getPath(), new String[] { "main", "extra" }, "it");
		// Both {1} become "Anna". {c2} is replaced by the text of the key given as the second
		// argument, and that text's own {1} is left as is. {3} has no argument and stays.
		assertEquals("Ciao Anna, Anna! costa $5 {1} {3}", it.resolveCatalog("greet", "Anna", "word.cost"));
		// With no arguments every placeholder stays.
		assertEquals("Ciao {1}, {1}! {c2} {3}", it.resolveCatalog("greet"));
		// An unknown key resolves to the key itself.
		assertEquals("missing.key", it.resolveCatalog("missing.key", "x"));
		FSCatalogHandler en = new FSCatalogHandler(dir.getPath(), new String[] { "main" }, "en");
		// There is no "en" file, so the default catalog applies, and "$" in the argument is
		// inserted literally.
		assertEquals("Hello a$b", en.resolveCatalog("greet", "a$b"));
	}
}
