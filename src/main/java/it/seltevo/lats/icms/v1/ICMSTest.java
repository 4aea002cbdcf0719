/*
 * Defines a test call-handling module with identifier 1 that declares six mandatory configuration
 * properties and, when run on a call, dials the configured telephony user through the Asterisk
 * Dial application. The constructor registers the properties with the base class, and execute
 * reads back only the user property.
 */
package it.seltevo.lats.icms.v1;

import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.CallInfo;
import it.seltevo.lats.SimpleLoggingInterface;
import it.seltevo.lats.icms.GenericICMS;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.ICMSManager;
import it.seltevo.lats.icms.ICMSProperty;
import it.seltevo.lats.models.TelephonyUser;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;

public class ICMSTest extends GenericICMS {
	
	/**
	 * Passed to the base constructor as this module's identifier; the other modules here use 2 and
	 * 5.
	 */
	public static final int ICMS_IDENTIFIER=  1;
	
	public ICMSTest(ICMSManager manager) {
		super(manager, Integer.valueOf(ICMS_IDENTIFIER), "icms.el.icmstest", "icms.el.icmstest.descr");
		ICMSProperty icmsprop;
		
		icmsprop= new ICMSProperty();
		icmsprop.setMandatory(true);
		icmsprop.setPropertyName("icms.el.icmstest.params.user");
		icmsprop.setPropertyType(4);
		icmsprop.setObjectType(TelephonyUser.class);
		icmsprop.setPropertyCardinality(0);
		addProperty(icmsprop);
		
		
		icmsprop= new ICMSProperty();
		icmsprop.setMandatory(true);
		icmsprop.setPropertyName("icms.el.icmstest.params.nicestring");
		icmsprop.setPropertyType(0);
		icmsprop.setPropertyCardinality(0);
		addProperty(icmsprop);
		
		icmsprop= new ICMSProperty();
		icmsprop.setMandatory(true);
		icmsprop.setPropertyName("icms.el.icmstest.params.niceboolean");
		icmsprop.setPropertyType(3);
		icmsprop.setPropertyCardinality(0);
		addProperty(icmsprop);
		
		icmsprop= new ICMSProperty();
		icmsprop.setMandatory(true);
		icmsprop.setPropertyName("icms.el.icmstest.params.niceinteger");
		icmsprop.setPropertyType(1);
		icmsprop.setPropertyCardinality(0);
		addProperty(icmsprop);
		
		icmsprop= new ICMSProperty();
		icmsprop.setMandatory(true);
		icmsprop.setPropertyName("icms.el.icmstest.params.nicefloat");
		icmsprop.setPropertyType(2);
		icmsprop.setPropertyCardinality(0);
		addProperty(icmsprop);
		
		// The only multi-valued property here: cardinality 1, with minimum and maximum cardinality
		// of 7 and 10 elements.
		icmsprop= new ICMSProperty();
		icmsprop.setMandatory(true);
		icmsprop.setPropertyName("icms.el.icmstest.params.intarray");
		icmsprop.setPropertyType(1);
		icmsprop.setPropertyCardinality(1);
		icmsprop.setMinimumCardinality(7);
		icmsprop.setMaximumCardinality(10);
		addProperty(icmsprop);
		
		
	}

	@Override
	public void customConfigurationChecks(ICMSInstance instance)
			throws SMMValidationException {
		
	}

	@Override
	public int execute(ICMSInstance instance, AgiChannel agichan,
			CallInfo callinfo, SimpleLoggingInterface li) throws SMMException {
		
		// Casts the scalar value of the user property; a value of another type raises a
		// ClassCastException, which is not caught here.
		TelephonyUser tu=(TelephonyUser)instance.getConfigurationParam("icms.el.icmstest.params.user").getScalarValue();
		try {
		// Dial gets three arguments: the user's dial string, 30 and the option string tR. The
		// result code of exec is not examined, so any exec that does not throw yields
		// OUTCOME_ANSWERED, and only an AgiException maps to OUTCOME_ERROR.
		agichan.exec("Dial", new String[]{ tu.getAsteriskDialstring(), "30", "tR"});
		return OUTCOME_ANSWERED;
		}catch (AgiException ae){
			return OUTCOME_ERROR;
		}
	}

}
