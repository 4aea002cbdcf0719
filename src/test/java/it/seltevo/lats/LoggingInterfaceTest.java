/*
 * Checks that StdoutLoggingInterface and FileLoggingInterface turn a key into text through a
 * file-system catalog. It captures System.out for one and reads a temporary file for the other.
 */
package it.seltevo.lats;

import static org.junit.Assert.*;

import it.seltevo.utils.catalog.impl.FSCatalogHandler;
import it.seltevo.utils.catalog.impl.FSCatalogHandlerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class LoggingInterfaceTest {

	@Test
	public void stdoutAndFileLoggingResolveThroughTheCatalog() throws Exception {
		FSCatalogHandler cat = new FSCatalogHandler(FSCatalogHandlerTest.catalogFolder().getPath(),
				new String[] { "main" }, "it");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so later tests print
		// normally.
		System.setOut(new PrintStream(buf, true));
		try {
			new StdoutLoggingInterface(cat).log("greet", "Bo", "x", "y");
			new StdoutLoggingInterface().log("plain", "a", "b");
		} finally {
			System.setOut(out);
		}
		// A catalog key is formatted with its arguments. Without a catalog, the key prints
		// followed by its argument list. Carriage returns are stripped so the check holds on any
		// line separator.
		assertEquals("Ciao Bo, Bo! x y\nplain [a, b]\n", buf.toString().replace("\r", ""));

		File f = File.createTempFile("log", ".txt");
		f.deleteOnExit();
		FileLoggingInterface flog = new FileLoggingInterface(cat, f);
		flog.log("greet", "Bo", "x", "y");
		flog.log("other");
		// The file logger adds no newline, and the key other, given without arguments, is written
		// as the text other.
		assertEquals("Ciao Bo, Bo! x yother", new String(Files.readAllBytes(f.toPath())));
	}
}
