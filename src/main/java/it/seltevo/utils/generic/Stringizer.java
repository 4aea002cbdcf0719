/*
 * Joins a list's elements as single-quoted toString values without separators; null and empty
 * lists give fixed marker texts.
 */
package it.seltevo.utils.generic;

import java.util.List;

public class Stringizer {
	public static String putToString(List<?> lst){
		if(lst==null)
			return "null list";
		if(lst.size()==0)
			return "emptyList";
		StringBuilder s = new StringBuilder();
		for(Object el: lst){
			s.append("'");
			s.append(el.toString());
			s.append("'");
		}
		return s.toString();
	}
}
