/*
 * Routes an incoming call to one target chosen by a mode parameter: a telephony user, an answering
 * group, or the callable element bound to an extension in the internal dialplan. Only the mode is
 * mandatory. customConfigurationChecks reads the parameter that matches the mode, so a mistyped
 * value fails at configuration time. execute resolves the same parameter, dials it through
 * UserReachHandler and translates the dial status into a module outcome.
 */
package it.seltevo.lats.icms.v1;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.AsteriskCallableElement;
import it.seltevo.lats.CallInfo;
import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.SimpleLoggingInterface;
import it.seltevo.lats.callhdlr.UserReachHandler;
import it.seltevo.lats.dao.InternalDialplanDao;
import it.seltevo.lats.icms.GenericICMS;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.ICMSManager;
import it.seltevo.lats.icms.ICMSProperty;
import it.seltevo.lats.models.AnsweringGroup;
import it.seltevo.lats.models.TelephonyUser;

import org.asteriskjava.fastagi.AgiChannel;

public class StandardIncomingCallFlow extends GenericICMS {

	public static final int ICMS_IDENTIFIER = 2;
	public static final String NAMECTG = "icms.el.stdicf";

	public static final String PARAM_DEST_TYPE = "icms.el.stdicf.params.destype";
	public static final String PARAM_USER = "icms.el.stdicf.params.user";
	public static final String PARAM_GROUP = "icms.el.stdicf.params.group";
	public static final String PARAM_EXTENSION = "icms.el.stdicf.params.exten";

	/**
	 * Values of the destination-type parameter. The checks treat any other value like the
	 * extension mode, but execute returns OUTCOME_NOROUTE for it.
	 */
	public static final Integer MODE_USER = 1;
	public static final Integer MODE_GROUP = 2;
	public static final Integer MODE_EXTENSION = 3;

	public StandardIncomingCallFlow(ICMSManager mng) {
		super(mng, Integer.valueOf(ICMS_IDENTIFIER), NAMECTG, "icms.el.stdicf.descr");
		ICMSProperty icmsprop = null;

		icmsprop = new ICMSProperty();
		icmsprop.setMandatory(true);
		icmsprop.setPropertyName(PARAM_DEST_TYPE);
		icmsprop.setPropertyType(1);
		icmsprop.setPropertyCardinality(0);
		addProperty(icmsprop);

		icmsprop = new ICMSProperty();
		icmsprop.setMandatory(false);
		icmsprop.setPropertyName(PARAM_USER);
		icmsprop.setPropertyType(4);
		icmsprop.setObjectType(TelephonyUser.class);
		icmsprop.setPropertyCardinality(0);
		addProperty(icmsprop);

		icmsprop = new ICMSProperty();
		icmsprop.setMandatory(false);
		icmsprop.setPropertyName(PARAM_GROUP);
		icmsprop.setPropertyType(4);
		icmsprop.setObjectType(AnsweringGroup.class);
		icmsprop.setPropertyCardinality(0);
		addProperty(icmsprop);

		icmsprop = new ICMSProperty();
		icmsprop.setMandatory(false);
		icmsprop.setPropertyName(PARAM_EXTENSION);
		icmsprop.setPropertyType(0);
		icmsprop.setPropertyCardinality(0);
		addProperty(icmsprop);
	}

	@Override
	public void customConfigurationChecks(ICMSInstance instance) throws SMMValidationException {
		// Any failure, including a missing mode that makes equals throw a NullPointerException, is
		// rethrown as a validation error on the destination-type parameter with the original
		// message.
		try {
			Integer myMode = (Integer) instance.getConfigurationParam(PARAM_DEST_TYPE).getScalarValue();
			// the casts fail if the parameter for the selected mode has the wrong type
			if (myMode.equals(MODE_USER)) {
				TelephonyUser scalarValue = (TelephonyUser) instance.getConfigurationParam(PARAM_USER).getScalarValue();
			} else if (myMode.equals(MODE_GROUP)) {
				AnsweringGroup scalarValue = (AnsweringGroup) instance.getConfigurationParam(PARAM_GROUP).getScalarValue();
			} else {
				String exten = (String) instance.getConfigurationParam(PARAM_EXTENSION).getScalarValue();
			}
		} catch (Exception ex) {
			throw new SMMValidationException(PARAM_DEST_TYPE, 7, ex.getMessage());
		}
	}

	@Override
	public int execute(ICMSInstance instance, AgiChannel chan, CallInfo callinfo, SimpleLoggingInterface li)
			throws SMMException {
		try {
			Integer myMode = (Integer) instance.getConfigurationParam(PARAM_DEST_TYPE).getScalarValue();
			AsteriskCallableElement cel = null;
			// The extension is looked up through InternalDialplanDao; if no element is bound
			// there, or the bound element is not callable, cel stays null.
			if (myMode.equals(MODE_EXTENSION)) {
				String exten = (String) instance.getConfigurationParam(PARAM_EXTENSION).getScalarValue();
				InternalDialplanDao dao = GenericDao
						.genericDaoForClass(InternalDialplanDao.class);
				DialplanableElement dpe = dao.getElementAtExtesion(exten);
				if (dpe instanceof AsteriskCallableElement)
					cel = (AsteriskCallableElement) dpe;
			}
			if (myMode.equals(MODE_USER)) {
				cel = (TelephonyUser) instance.getConfigurationParam(PARAM_USER).getScalarValue();
			} else if (myMode.equals(MODE_GROUP)) {
				cel = (AnsweringGroup) instance.getConfigurationParam(PARAM_GROUP).getScalarValue();
			}
			// A null target ends with OUTCOME_NOROUTE without dialing. This happens with an
			// unusable extension, a null user or group value, or an unknown mode.
			if (cel == null)
				return OUTCOME_NOROUTE;
			// The destination is recorded as the dial string, and the source line is passed as the
			// caller whatever the call type.
			callinfo.setDestination(cel.getAsteriskDialstring());
			String outcome = UserReachHandler.reachCallableElement(cel, chan, callinfo.getSourceLine(), li);
			return translateOutcomeToICMS(outcome);
		} catch (Exception ex) {
			throw new SMMException(ex.getClass().toString() + " - " + ex.getMessage());
		}
	}

}
