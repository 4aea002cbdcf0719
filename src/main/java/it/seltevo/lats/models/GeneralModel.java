package it.seltevo.lats.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * general support methods for models
 * 
 *
 */
public class GeneralModel {
	
	public static final String DEFAULT_SEPARATOR = ";";
	
	/**
	 * deserialize a String list
	 * @param obj
	 * @param useSeparator
	 * @return String[]
	 */
	public static String[] stringArrayFieldDeserialize(final String obj, final String useSeparator) {
		// The separator is a regular expression, so "|" or "." would need escaping. Trailing empty
		// entries are dropped, so "a;b;" gives [a, b], while "" gives one empty entry. Null input
		// returns null.
		String[] retval = null;
		if (obj != null) {
			retval = obj.split(useSeparator);
		}
		return retval;
	}
	
	/**
	 * deserialize a String list. Default Separator is semicolon ("<tt>;</tt>")
	 * @param obj the object to deserialize
	 * @return String[]
	 */
	public static String[] stringArrayFieldDeserialize(final String obj) {
		return stringArrayFieldDeserialize(obj, DEFAULT_SEPARATOR);
	}
	/**
	 * serialize a String list into a field compatible String
	 * @param arr the String[] to serialize
	 * @param useSeparator the separator to use
	 * @return the serialized list
	 */
	public static String stringArrayFieldSerialize(final String[] arr, final String useSeparator) {
		// A null or empty array gives "". Deserializing "" yields one empty entry, so an empty
		// list does not round-trip exactly. Null elements are written as "null".
		String retval = "";
		if ((arr != null) && (arr.length>0)) {
			for (int i=0; i<arr.length; i++) {
				if (i!=0) retval += useSeparator; 
				retval += arr[i];
			}
			return retval;
		}
		return retval;
	}

	/**
	 * serialize a String list into a field compatible String
	 * @param arr the Object[] of Strings to serialize
	 * @param useSeparator the separator to use
	 * @return the serialized list
	 */
	public static String stringArrayFieldSerialize(final Object[] arr, final String useSeparator) {
		String retval = "";
		if ((arr != null) && (arr.length>0)) {
			for (int i=0; i<arr.length; i++) {
				if (i!=0) retval += useSeparator; 
				// Any element that is not a String throws ClassCastException.
				retval += (String)arr[i];
			}
			return retval;
		}
		return retval;
	}

	/**
	 * serialize a String list into a field compatible String. The used separator is semicolon ("<tt>;</tt>")
	 * @param arr the String[] to serialize
	 * @return the serialized list
	 */
	public static String stringArrayFieldSerialize(final String[] arr) {
		return stringArrayFieldSerialize(arr, DEFAULT_SEPARATOR);
	}

	public static String stringArrayFieldSerialize(final Object[] arr) {
		return stringArrayFieldSerialize(arr, DEFAULT_SEPARATOR);
	}
	
	public static List<String> stringArrayFieldDeserializeAsList(final String obj) {
		String[] res = stringArrayFieldDeserialize(obj, DEFAULT_SEPARATOR);
		if (res != null) {
			// This list is fixed-size and backed by the array, so add and remove throw. Only null
			// input returns a growable list.
			return Arrays.asList(res);
		}
		return new ArrayList<>();
	}

	public static List<String> stringArrayFieldDeserializeAsList(final String obj, final String sep) {
		String[] res = stringArrayFieldDeserialize(obj, sep);
		if (res != null) {
			// This list is fixed-size, as in the single-argument version.
			return Arrays.asList(res);
		}
		return new ArrayList<>();
	}
}
