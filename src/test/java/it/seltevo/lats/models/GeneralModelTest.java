/*
 * Checks that GeneralModel joins string arrays with ";" or a given separator and splits them back,
 * including on null and empty input.
 */
package it.seltevo.lats.models;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class GeneralModelTest {

	@Test
	public void serializesAndDeserializesStringLists() {
		assertEquals("a;b;c", GeneralModel.stringArrayFieldSerialize(new String[] { "a", "b", "c" }));
		assertEquals("a,b", GeneralModel.stringArrayFieldSerialize(Arrays.asList("a", "b").toArray(), ","));
		assertEquals("", GeneralModel.stringArrayFieldSerialize((String[]) null));
		// A trailing separator yields no empty last element.
		assertEquals(Arrays.asList("a", "b"), GeneralModel.stringArrayFieldDeserializeAsList("a;b;"));
		// The separator is a regular expression, so the pipe must be escaped.
		assertEquals(Arrays.asList("x", "y"), GeneralModel.stringArrayFieldDeserializeAsList("x|y", "\\|"));
		// An empty string gives one empty element. null gives a null array but an empty list.
		assertArrayEquals(new String[] { "" }, GeneralModel.stringArrayFieldDeserialize(""));
		assertNull(GeneralModel.stringArrayFieldDeserialize(null));
		assertTrue(GeneralModel.stringArrayFieldDeserializeAsList(null).isEmpty());
	}
}
