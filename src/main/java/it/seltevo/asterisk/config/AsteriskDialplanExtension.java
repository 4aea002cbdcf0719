/*
 * Parses one dialplan line of the form "exten = extension,priority,action" into its extension,
 * priority and action. A literal "n" priority is stored as -1. getName and getValue rebuild the
 * same text for toString, so a parsed line renders back in its normalized "exten = " form.
 * compareTo gives the priority order that the context applies when it sorts its entries.
 */
package it.seltevo.asterisk.config;

import com.muscariello.smm.SMMException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsteriskDialplanExtension extends AsteriskExtension implements Comparable {
	
	private String extension;
	
	private int prio;
	
	private String action;
	
	
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getPrio() {
		return prio;
	}

	public void setPrio(int prio) {
		this.prio = prio;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public AsteriskDialplanExtension(String monostring) throws SMMException {
		this.init(monostring);
	}
	
	public AsteriskDialplanExtension(String name, String value) throws SMMException {
		this.init(name + " = " + value);
	}
	
	public AsteriskDialplanExtension(String ext, int priority, String action) {
		this.extension = ext;
		this.prio = priority;
		this.action = action;
	}
	
	/**
	 * init only parses the text, so the commented flag of the generic entry is copied over
	 * separately.
	 */
	public AsteriskDialplanExtension(AsteriskExtension ae) throws SMMException {
		this.init(ae.getName() + " = " + ae.getValue());
		this.commented = ae.isCommented();
	}
	
	private void init(String monostring) throws SMMException {
		 // The whole string must match. The action is everything after the second comma and may
		 // contain more commas, e.g. "exten = 100,1,Dial(SIP/a,20)" (or "exten => ...") gives
		 // extension "100", priority 1, action "Dial(SIP/a,20)".
		 Pattern p = Pattern.compile("^exten\\s*=>?\\s*([A-Za-z0-9_\\.\\-!#\\*]+),([0-9]+|n),(.*)");
		 Matcher m = p.matcher(monostring);
		 if (m.matches()) {
			 this.extension = m.group(1);
			 if (m.group(2).equals("n")) {
				 // -1 stands for "n"; getValue prints any priority that is not positive as "n"
				 // again.
				 this.prio = -1;
			 } else {
				 this.prio = Integer.parseInt(m.group(2));
			 }
			 this.action = m.group(3);
		 } else {
			 throw new SMMException(103, "Invalid extension format '" + monostring + "'");
		 }
	}
	
	@Override
	public boolean isDialplanExtension() {
		return true;
	}
	@Override
	public String getValue() {
		return this.extension + "," + (this.prio > 0 ? this.prio : "n")+ "," + this.action;
	}
	@Override
	public String getName() {
		return "exten";
	}
	
	@Override
	public String toString() {
		return getName() + " = " + getValue();
	}
	 
	@Override
	public int compareTo(Object o) {
		if (o instanceof AsteriskDialplanExtension) {
			AsteriskDialplanExtension ade = (AsteriskDialplanExtension) o;
			if (this.prio == ade.prio)
				return 0;
			if (this.prio > 0 && ade.prio > 0)
				return this.prio - ade.prio;
			else if (this.prio <= 0)
				return 1;
			else
				return -1;
		}
		return 0;
	}

}
