/*
 * Base for call-handling modules: it holds a module's name, description, type id, flags and
 * configuration properties, and registers itself with its manager on construction.
 * checkConfiguration validates an instance's values against the declared properties, checking
 * presence, scalar-versus-array shape, array size and value type, and then hands over to the
 * subclass's customConfigurationChecks. Static and protected helpers map dial status strings and
 * the ICMS outcome codes onto CallInfo outcomes and back. Warnings reach the WarningOutputWriter
 * only when one is set and output is enabled.
 */
package it.seltevo.lats.icms;

import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;
import com.muscariello.smm.warn.SMMWarning;
import com.muscariello.smm.warn.WarningOutputWriter;

import it.seltevo.lats.CallInfo;
import it.seltevo.lats.SimpleLoggingInterface;

import java.util.ArrayList;
import java.util.List;

import org.asteriskjava.fastagi.AgiChannel;

public abstract class GenericICMS implements ICMS {
	public static int ICMS_OBJECT_IDENTIFIER     = 1222;
	public static int ICMS_DIALPLANABLE_IDENTIFIER = 1223; 
	
	private String name;
	private String description;
	private Integer typeIdentifier;
	private List<ICMSProperty> properties;
	private ICMSManager myManager;
	private boolean isDialplanable;
	private boolean isIncomingable;
	private WarningOutputWriter wow;
	private boolean wowEnable;
	
	@Override
	public ICMSProperty getProperty(String propertyName) {
		// Linear search by exact name, returning the first match or null.
		for (ICMSProperty prp : properties) {
			if (prp.getPropertyName().equals(propertyName))
				return prp;
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public GenericICMS(ICMSManager manager, Integer identifier, String name,
                       String description, boolean isDialplanable, boolean isIncomingable) {
		this.typeIdentifier = identifier;
		this.name = name;
		this.description = description;
		this.myManager = manager;
		this.wowEnable = false;
		
		// The list exists before registerICMS runs, so getProperty and getProperties work as soon
		// as the manager holds this object. Warning output starts disabled.
		this.properties = new ArrayList<ICMSProperty>();
		myManager.registerICMS(this);
		this.isDialplanable = isDialplanable;
		this.isIncomingable = isIncomingable;
	}	
	
	public GenericICMS(ICMSManager manager, Integer identifier, String name,
			           String description) {
		// Defaults to a module that is not dialplanable but is usable as an incoming method.
		this(manager, identifier, name, description, false, true);
	}
	
	protected ICMSManager getMyManager() {
		return myManager;
	}
	
	@Override
	public void checkConfiguration(ICMSInstance instance) throws SMMValidationException {
		// Properties are checked in order, and the first failure throws. Code 0 means a missing
		// mandatory value, 9 a scalar/array mismatch, 10 and 11 too few or too many array items;
		// element validation can raise further errors. The subclass check runs only after every
		// property passes.
		for (ICMSProperty prop : getProperties()) {
			String propname = prop.getPropertyName();
			ICMSConfigValue conf = instance.getConfigurationParam(propname);
			if (prop.isMandatory() && conf == null) 
				throw new SMMValidationException(propname, 0, "");
			// cardinality 0 expects a scalar value, cardinality 1 an array value
			else if ((prop.getPropertyCardinality() == 0 && conf instanceof ICMSCVScalar)
					 ||
					 (prop.getPropertyCardinality() == 1  && conf instanceof ICMSCVArray)
					 ||
					 (!prop.isMandatory() && conf == null)){
			}
			else throw new SMMValidationException(propname, 9, "");
			
			if (conf != null) {
				if (prop.getPropertyCardinality() == 1) {
					List<Object> propval = conf.getArrayValue();
					
					if (prop.isMandatory() && propval == null)
						throw new SMMValidationException(propname, 0, "");
					// An optional array property with no array value has nothing more to check.
					if (propval == null)
						continue;
					// A bound below 1 means no limit. For example, with minimum 2 and maximum 3,
					// an array of 4 items fails with code 11 and an array of 1 item with code 10.
					if (prop.getMinimumCardinality() >= 1 && propval.size() < prop.getMinimumCardinality())
						throw new SMMValidationException(propname, 10, "");
					if (prop.getMaximumCardinality() >= 1 && propval.size() > prop.getMaximumCardinality())
						throw new SMMValidationException(propname, 11, "");
					
					// Each array element is validated on its own against the property type.
					for (Object x : propval) {
						validateConfigurationProperty(prop, x);
					}
				}
				else {
					// A scalar value may be null; validateConfigurationProperty rejects that only
					// for a mandatory property.
					Object propval = conf.getScalarValue();
					validateConfigurationProperty(prop, propval);
				}
			}
		}
		
		this.customConfigurationChecks(instance);
				
		return ;
	}
	
	/**
	 * Returns true when the value fits the property type or is an allowed null. Every other
	 * outcome is an exception with code 0 or 7, so the method never returns false.
	 */
	protected boolean validateConfigurationProperty(ICMSProperty prp, Object value) throws SMMValidationException {
		if (prp.isMandatory() && value == null) throw new SMMValidationException(prp.getPropertyName(), 0);
		else if (value == null) return true;
		
		// property types: 0 and 5 accept anything, 1 integer, 3 boolean, 4 object, 2 float
		if (prp      .getPropertyType()   == 0 
			||
			prp      .getPropertyType ()  == 5 
				)
			return true;
		else if (prp .getPropertyType ()  == 1) {
			if (value instanceof Integer) return true;
			else throw new SMMValidationException(prp.getPropertyName(), 7,"'"+(value != null?value.toString():"") +"' non è un valido numero intero");
		}
		else if (prp .getPropertyType ()  == 3) {
			if (value instanceof Boolean) return true;
			else throw new SMMValidationException(prp.getPropertyName(), 7, "'"+(value != null?value.toString():"") +"' non è un valido booleano");
		}
		else if (prp.getPropertyType() == 4) {
			// Type 4 uses isInstance against the property's configured class, so subclasses of
			// that class also pass.
			Class<?> myClass = prp.getObjectType();
			System.out.println(myClass.getCanonicalName() +" "+value.getClass().getCanonicalName());
			if (myClass.isInstance(value)) return true;
			else throw new SMMValidationException(prp.getPropertyName(), 7, "'"+(value != null?value.toString():"") +"' non è un valido oggetto di tipo "+myClass.getSimpleName());
		}
		else if (prp.getPropertyType() == 2) {
			if (value instanceof Float) return true;
			else throw new SMMValidationException(prp.getPropertyName(), 7, "'"+(value != null?value.toString():"") +"' non è un valido numero in virgola mobile");
		}
		else {
			// A type code outside 0 to 5 rejects every non-null value.
			throw new SMMValidationException(prp.getPropertyName(), 7, "'"+(value != null?value.toString():"") +"' è di tipo sconosciuto");
		}
	}
	
	public abstract void customConfigurationChecks(ICMSInstance instance) throws SMMValidationException;
	@Override
	public abstract int execute(ICMSInstance instance, AgiChannel chan, CallInfo myCall, SimpleLoggingInterface logger) throws SMMException;
	
	@Override
	public Integer getICMSTypeIdentifier() {
		return this.typeIdentifier;
	}
	
	/**
	 * The type id is fixed by the constructor, and this setter leaves it unchanged.
	 */
	@Override
	public void setICMSTypeIdentifier(Integer x) {
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public List<ICMSProperty> getProperties() {
		return this.properties;
	}
	
	/**
	 * Subclasses declare their configuration properties here, and checkConfiguration then
	 * validates against this list.
	 */
	protected void addProperty(ICMSProperty property) {
		this.properties.add(property);
	}
	
	protected void prepareCallClosure(String exitus, CallInfo myCall, AgiChannel chan) {
		// Maps a dial status to a CallInfo outcome, matching case-insensitively, and always sets
		// billsec. Billsec is the CDR value for answered calls, 0 for other outcomes, and -1 if
		// reading or parsing the value fails. A null status counts as unknown.
		int billsec = 0;
		
		if (exitus != null) {
			if ("ANSWERED".equalsIgnoreCase(exitus) 
					|| "ANSWER".equalsIgnoreCase(exitus)) {
				myCall.setOutcome(CallInfo.OUTCOME_ANSWERED);
			
				try {
					String v = chan.getVariable("ANSWEREDTIME");
					String s = chan.getVariable("CDR(billsec)");
					
					// A missing or blank billsec leaves 0 instead of raising an error.
					if (!(s == null || s.trim().isEmpty()))
						billsec = Integer.parseInt(s);
				}
				catch (Exception ex) {
					billsec = -1;
				}
			}
			else if ("BUSY".equalsIgnoreCase(exitus)) {
				myCall.setOutcome(CallInfo.OUTCOME_BUSY);
			}
			else if ("NOANSWER".equalsIgnoreCase(exitus) 
					|| "NO ANSWER".equalsIgnoreCase(exitus)) {
				myCall.setOutcome(CallInfo.OUTCOME_UNANSWERED);
			}
			else if ("CANCEL".equalsIgnoreCase(exitus)) {
				myCall.setOutcome(CallInfo.OUTCOME_CANCELED);
			}
			else if ("CHANUNAVAIL".equalsIgnoreCase(exitus)) {
				myCall.setOutcome(CallInfo.OUTCOME_ERROR);
			}
			else {
				myCall.setOutcome(CallInfo.OUTCOME_UNKNOWN);
			}
		}
		else {
			myCall.setOutcome(CallInfo.OUTCOME_UNKNOWN);
		}
		
		myCall.setBillsec(billsec);
	}
	
	protected Integer translateICMSOutcomeToCallInfoOutcome(int outcome) {
		switch (outcome) {
			case OUTCOME_ANSWERED: return CallInfo.OUTCOME_ANSWERED;
			case OUTCOME_BUSY: return CallInfo.OUTCOME_BUSY;
			case OUTCOME_ERROR: return CallInfo.OUTCOME_ERROR;
			case OUTCOME_NOROUTE: return CallInfo.OUTCOME_NOROUTE;
			case OUTCOME_UNANSWERED: return CallInfo.OUTCOME_UNANSWERED;
			// OUTCOME_UNAVAILABLE collapses into CallInfo's no-route outcome, and unlisted codes
			// become CallInfo's unknown outcome.
			case OUTCOME_UNAVAILABLE: return CallInfo.OUTCOME_NOROUTE;
			default:return CallInfo.OUTCOME_UNKNOWN;
		}
	}

	@Override
	public boolean isDialplanable() {
		return this.isDialplanable;
	}
	
	@Override
	public boolean isIncomingMethod() {
		return this.isIncomingable;
	}
	
	public static int translateOutcomeToICMS(String outcome) {
		// Unrecognised strings, including CANCEL, fall through to OUTCOME_NOROUTE. outcome must be
		// non-null because it is dereferenced directly.
		if (outcome.equalsIgnoreCase("ANSWER") || outcome.equalsIgnoreCase("ANSWERED"))
			return OUTCOME_ANSWERED;
		if (outcome.equalsIgnoreCase("NO ANSWER") || outcome.equalsIgnoreCase("NOANSWER"))
			return OUTCOME_UNANSWERED;
		if (outcome.equalsIgnoreCase("CONGESTION") || outcome.equalsIgnoreCase("CHANUNAVAIL"))
			return OUTCOME_UNAVAILABLE;
		if (outcome.equalsIgnoreCase("BUSY"))
			return OUTCOME_BUSY;
		
		return OUTCOME_NOROUTE;
	}
	
	public static String reverseOutcomeTranslationFromICMS(int outcome) {
		// This is not an exact inverse of translateOutcomeToICMS, because three codes map to
		// CHANUNAVAIL. For example, CONGESTION becomes 5 and then CHANUNAVAIL.
		switch(outcome) {
			case OUTCOME_ERROR: return "CHANUNAVAIL";
			case OUTCOME_ANSWERED: return "ANSWERED";
			case OUTCOME_UNANSWERED: return "NOANSWER";
			case OUTCOME_BUSY: return "BUSY";
			case OUTCOME_NOROUTE: return "CHANUNAVAIL";
			case OUTCOME_UNAVAILABLE: return "CHANUNAVAIL";
			default:return "UNKNOWN";
		}
	}

	@Override
	public void setWarningOutputWriter(WarningOutputWriter ow) {
		System.out.println("--> ow "+(ow != null ?"not null":"null"));
		this.wow = ow;
	}
	
	@Override
	public WarningOutputWriter getWarningOutputWriter() {
		return this.wow;
	}
	
	@Override
	public boolean getWarnOutEnable() {
		return wowEnable;
	}

	@Override
	public void setWarnOutEnabled(boolean enable) {
		System.out.println("--> ebab "+(enable ? "true" : "false"));
		wowEnable = enable;
	}

	public void putWarning(SMMWarning warning) {
		System.out.println("---> pw "+(wow != null ? "wow" : "nullwow") +" wowEnable "+String.valueOf(wowEnable));
		// Warnings are dropped silently unless output is enabled and a writer is set; the two
		// setters above configure both.
		if (wowEnable && wow != null) {
			System.out.println("--> gng");
			wow.putWarning(warning);
		}
	}
	
	/**
	 * Wraps the text and object in an SMMWarning. If constructing it throws, the warning is lost.
	 */
	public void putWarning(String warning, Object referredObject) {
		System.out.println("---> pw");
		if (wowEnable && wow != null) {
			System.out.println("--> gng");
			try {
				putWarning(new SMMWarning(warning, referredObject));
			} catch (SMMException e) {
			}
		}
	}
}
