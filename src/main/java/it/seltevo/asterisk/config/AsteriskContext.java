package it.seltevo.asterisk.config;

import com.muscariello.smm.SMMException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asterisk configuration context, holding its common and dialplan extensions.
 * 
 * @see AsteriskExtension
 * @see AsteriskDialplanExtension
 */
public class AsteriskContext {
	
	private String filename;
	
	private String contextname;
	
	private List<AsteriskExtension> astext;
	
	private List<AsteriskDialplanExtension> astdpext;
	
	public AsteriskContext(String fileName, String contextName) {
		this.filename = fileName;
		this.contextname = contextName;
		this.astext = new ArrayList<AsteriskExtension>();
		this.astdpext = new ArrayList<AsteriskDialplanExtension>();
	}

	/**
	 * Adds a new extension to the Context. If <b>ext</b> is a {@link AsteriskDialplanExtension}
	 * than the value will be inserted in the list of dialplan extensions, if it is
	 * an inherintance of the {@link AsteriskExtension} class instead, it will be added
	 * to a list of <i>common</i> extensions
	 * 
	 * @param ext Extension to insert
	 * @throws SMMException In case of invalid format
	 */
	public void add(AsteriskExtension ext) throws SMMException {
		// Names equal to "exten" go to the dialplan list, but only if their value parses; a
		// malformed "exten" value throws here rather than falling back to the common list.
		if (ext.isDialplanExtension()) {
			// toDialplanExtension is typed AsteriskDialplanExtension, so this calls the overload
			// below and does not recurse.
			add(ext.toDialplanExtension());
		} else
			this.astext.add(ext);
	}
	
	/**
	 * Adds a new dialplan extension. After the addition also sorts the list
	 * of priorities
	 * 
	 * @param dpext The Extension to insert
	 * @throws SMMException
	 */
	public void add(AsteriskDialplanExtension dpext) throws SMMException {
		this.astdpext.add(dpext);
		// The list is re-sorted on every add: extensions stay in the order they first appeared,
		// each ordered by priority. The sort is stable, so equal priorities, including all "n"
		// entries, keep their insertion order.
		final List<String> order = new ArrayList<String>();
		for (AsteriskDialplanExtension e : this.astdpext)
			if (!order.contains(e.getExtension()))
				order.add(e.getExtension());
		Collections.sort(this.astdpext, (a, b) -> a.getExtension().equals(b.getExtension()) ? a.compareTo(b)
				: order.indexOf(a.getExtension()) - order.indexOf(b.getExtension()));
	}
	
	/**
	 * Adds a new extenion from a given string
	 * 
	 * @param line
	 * @throws SMMException
	 */
	public void add(String line) throws SMMException {
		AsteriskExtension extension = new AsteriskExtension(line);
		this.add(extension);
	}
	
	/**
	 * Returns a string array - each string is a line of the string
	 * representation of the current context
	 * 
	 * @return
	 */
	public String[] toStringArray() {
		// split drops trailing empty strings, so the final "\n" adds no empty element.
		return this.toString().split("\n");
	}
	
	/**
	 * Returns a string representation of the current context
	 */
	@Override
	public String toString() {
		// Output is "[name]" followed by one line per extension, with common extensions before
		// dialplan ones.
		String result = "[" + this.contextname +"]" + "\n";
		List<AsteriskExtension> extensions = this.getAllExtensions();
		for (int i = 0; i < extensions.size(); i++) 
			result += extensions.get(i).toString() + "\n";
		return result;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getContextname() {
		return contextname;
	}

	public void setContextname(String contextname) {
		this.contextname = contextname;
	}

	public List<AsteriskExtension> getAstext() {
		return astext;
	}

	/**
	 * A list set here is used as given; it is sorted only when the next dialplan extension is
	 * added.
	 */
	public void setAstext(List<AsteriskExtension> astext) {
		this.astext = astext;
	}

	public List<AsteriskDialplanExtension> getAstdpext() {
		return astdpext;
	}

	public void setAstdpext(List<AsteriskDialplanExtension> astdpext) {
		this.astdpext = astdpext;
	}
	
	/**
	 * Returns a new list (common first, then dialplan), so adding to or removing from it does not
	 * change this context.
	 */
	public List<AsteriskExtension> getAllExtensions() {
		List<AsteriskExtension> all = new ArrayList<AsteriskExtension>();
		all.addAll(this.astext);
		all.addAll(this.astdpext);
		return all;
	}
	

}
