/*
 * Writes each supported type to one temporary file and reads it back with the matching reader.
 * Each write replaces the previous content.
 */
package it.seltevo.lats.utils;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class OneRowFileEditorTest {

	@Test
	public void writesAndReadsEachType() throws Exception {
		File f = File.createTempFile("onerow", ".txt");
		f.deleteOnExit();
		OneRowFileEditor.write(f, 42);
		assertEquals(Integer.valueOf(42), OneRowFileEditor.readInt(f));
		// 1L << 40 is 1099511627776, which is beyond the int range, so it exercises the long path.
		OneRowFileEditor.write(f, 1L << 40);
		assertEquals(Long.valueOf(1L << 40), OneRowFileEditor.readLong(f));
		OneRowFileEditor.write(f, true);
		assertTrue(OneRowFileEditor.readBoolean(f));
		OneRowFileEditor.write(f, 1.5f);
		assertEquals(1.5f, OneRowFileEditor.readFloat(f), 0f);
		OneRowFileEditor.write(f, 2.25);
		assertEquals(2.25, OneRowFileEditor.readDouble(f), 0);
		OneRowFileEditor.writeFile(f.getPath(), "short");
		assertEquals("short", OneRowFileEditor.readFile(f.getPath()));
		// Content made only of spaces reads back as "", and readBoolean then gives false.
		OneRowFileEditor.writeFile(f, "  ");
		assertEquals("", OneRowFileEditor.readFile(f));
		assertFalse(OneRowFileEditor.readBoolean(f));
		OneRowFileEditor.deleteFile(f);
		// After deletion readFile returns null instead of throwing.
		assertNull(OneRowFileEditor.readFile(f));
	}
}
