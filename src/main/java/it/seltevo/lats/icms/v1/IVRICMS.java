/*
 * Implements an IVR step (identifier 5): it plays a welcome message, prompts the caller for a
 * digit selection up to a configured number of attempts, and routes the call to the destination
 * paired with the matched selection or to a default destination. Selections and destinations are
 * parallel lists; customConfigurationChecks requires them to have equal sizes and requires
 * numeric-only selections, and execute relies on this when it uses a selection's index to pick its
 * destination. godial does the routing for users, answering groups, nested module instances and
 * other elements, recording the destination on the CallInfo and closing the call through the base
 * class.
 */
package it.seltevo.lats.icms.v1;

import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.AsteriskCallableElement;
import it.seltevo.lats.AsteriskChannelParser;
import it.seltevo.lats.CallInfo;
import it.seltevo.lats.SimpleLoggingInterface;
import it.seltevo.lats.callhdlr.GeneralChanUtils;
import it.seltevo.lats.callhdlr.UserReachHandler;
import it.seltevo.lats.icms.GenericICMS;
import it.seltevo.lats.icms.ICMS;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.ICMSManager;
import it.seltevo.lats.icms.ICMSProperty;
import it.seltevo.lats.models.AnsweringGroup;
import it.seltevo.lats.models.AudioMessage;
import it.seltevo.lats.models.DialplanableElementVO;
import it.seltevo.lats.models.TelephonyUser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;

public class IVRICMS extends GenericICMS {

	public static final Integer ICMS_IDENTIFIER = 5;
	public static final String ICMS_NAME = "icms.el.ivr";

	public static final String PARAM_WELCOMEAUDIO = "icms.el.ivr.params.welcomemess";
	public static final String PARAM_SELECTIONAUDIO = "icms.el.ivr.params.selectionmess";
	/**
	 * Selection strings and the destinations at the same indexes form pairs; execute reads both as
	 * lists.
	 */
	public static final String PARAM_SELECTIONS = "icms.el.ivrparams.selections";
	public static final String PARAM_DESTIONATIONS = "icms.el.ivrparams.destinations";
	public static final String PARAM_WAITTIME = "icms.el.ivrparams.waittime";
	public static final String PARAM_MAXERRORS = "icms.el.ivrparams.maxerr";
	public static final String PARAM_DEFAULTDEST = "icms.el.ivrparams.defdest";

	/**
	 * Used only in godial, to map the peer dialed by an answering group back to a telephony user
	 * for the call record.
	 */
	private AsteriskChannelParser astparse;

	public IVRICMS(ICMSManager manager, AsteriskChannelParser astparse) {
		super(manager, ICMS_IDENTIFIER, ICMS_NAME, "icms.el.ivr.descr", true, false);
		this.astparse = astparse;
		ICMSProperty welcomeaudio;

		welcomeaudio = new ICMSProperty();
		welcomeaudio.setPropertyName(PARAM_WELCOMEAUDIO);
		welcomeaudio.setPropertyCardinality(0);
		welcomeaudio.setPropertyType(4);
		welcomeaudio.setObjectType(AudioMessage.class);
		welcomeaudio.setMandatory(true);
		addProperty(welcomeaudio);

		ICMSProperty selectionaudio;

		selectionaudio = new ICMSProperty();
		selectionaudio.setPropertyName(PARAM_SELECTIONAUDIO);
		selectionaudio.setPropertyCardinality(0);
		selectionaudio.setPropertyType(4);
		selectionaudio.setObjectType(AudioMessage.class);
		selectionaudio.setMandatory(true);
		addProperty(selectionaudio);

		ICMSProperty selections;

		selections = new ICMSProperty();
		selections.setPropertyName(PARAM_SELECTIONS);
		selections.setPropertyCardinality(1);
		selections.setPropertyType(0);
		selections.setMandatory(true);
		selections.setMinimumCardinality(1);
		addProperty(selections);

		ICMSProperty destinations;

		destinations = new ICMSProperty();
		destinations.setPropertyName(PARAM_DESTIONATIONS);
		destinations.setPropertyCardinality(1);
		destinations.setPropertyType(4);
		destinations.setObjectType(DialplanableElementVO.class);
		destinations.setMandatory(true);
		destinations.setMinimumCardinality(1);
		addProperty(destinations);

		ICMSProperty waittime;

		waittime = new ICMSProperty();
		waittime.setPropertyName(PARAM_WAITTIME);
		waittime.setPropertyCardinality(0);
		waittime.setPropertyType(1);
		waittime.setMandatory(true);
		addProperty(waittime);

		ICMSProperty maxerrors;

		maxerrors = new ICMSProperty();
		maxerrors.setPropertyName(PARAM_MAXERRORS);
		maxerrors.setPropertyCardinality(0);
		maxerrors.setPropertyType(1);
		maxerrors.setMandatory(true);
		addProperty(maxerrors);

		ICMSProperty defdest;

		defdest = new ICMSProperty();
		defdest.setPropertyName(PARAM_DEFAULTDEST);
		defdest.setPropertyCardinality(0);
		defdest.setPropertyType(4);
		defdest.setObjectType(DialplanableElementVO.class);
		defdest.setMandatory(true);
		addProperty(defdest);

	}

	@Override
	public void customConfigurationChecks(ICMSInstance instance) throws SMMValidationException {
		List<Object> selections = instance.getConfigurationParam(PARAM_SELECTIONS).getArrayValue();
		List<Object> destinations = instance.getConfigurationParam(PARAM_DESTIONATIONS).getArrayValue();

		// Execute pairs selection i with destination i, so the two lists must have equal lengths
		// for every selection to have a target.
		if (selections.size() != destinations.size()) {
			throw new SMMValidationException(PARAM_SELECTIONS, 7,
					"La dimensione delle destinazioni deve conicidere con il numero di selezioni");
		}
		// Digits only, at least one: for example '12' passes, while '1a' or an empty string fails,
		// and the error reports a 1-based position.
		Pattern numericPattern = Pattern.compile("^[0-9]+$");
		Matcher m = null;
		String ik;
		for (int i = 0; i < selections.size(); i++) {
			ik = (String) selections.get(i);
			m = numericPattern.matcher(ik);
			if (!m.matches()) {
				throw new SMMValidationException(PARAM_SELECTIONS, 7,
						"La selezione '" + ik + "' all'indice '" + (i + 1) + "' non \u00e8 una valida stringa numerica");
			}
		}

		Integer maxtries = (Integer) instance.getConfigurationParam(PARAM_MAXERRORS).getScalarValue();
		// Zero or less is rejected because execute prompts exactly maxtries times; with 0 the
		// caller would never be asked and the default destination would be dialed at once.
		if (maxtries.intValue() <= 0) {
			throw new SMMValidationException(PARAM_MAXERRORS, 7,
					"Il massimo numero di tentativi deve essere maggiore o uguale a 1");

		}
	}

	@Override
	public int execute(ICMSInstance instance, AgiChannel chan, CallInfo callinfo, SimpleLoggingInterface li)
			throws SMMException {

		List<Object> selectionsOj = instance.getConfigurationParam(PARAM_SELECTIONS).getArrayValue();
		List<Object> destinationsOj = instance.getConfigurationParam(PARAM_DESTIONATIONS).getArrayValue();
		Integer waittime = (Integer) instance.getConfigurationParam(PARAM_WAITTIME).getScalarValue();
		Integer maxtries = (Integer) instance.getConfigurationParam(PARAM_MAXERRORS).getScalarValue();
		DialplanableElementVO defdest = (DialplanableElementVO) instance.getConfigurationParam(PARAM_DEFAULTDEST)
				.getScalarValue();
		AudioMessage welcome = (AudioMessage) instance.getConfigurationParam(PARAM_WELCOMEAUDIO).getScalarValue();
		AudioMessage selaudio = (AudioMessage) instance.getConfigurationParam(PARAM_SELECTIONAUDIO).getScalarValue();
		// The longest selection sets how many digits requireUserInput may collect; with selections
		// '1', '2' and '10' the limit is 2.
		int calculatedMaxStrlen = 0;
		for (Object o : selectionsOj) {
			int stlen = ((String) o).length();
			if (stlen > calculatedMaxStrlen)
				calculatedMaxStrlen = stlen;
		}

		// A non-positive wait time falls back to 15, which is passed to requireUserInput as its
		// wait value.
		if (waittime <= 0)
			waittime = new Integer(15);
		try {
			GeneralChanUtils.playSound(welcome, chan);
			// k stays -1 until a selection matches; contexec ends the attempt loop on the first
			// match.
			int k = -1;
			boolean contexec = true;
			for (int i = 0; i < maxtries && contexec; i++) {
				String uinput = GeneralChanUtils.requireUserInput(new Integer(calculatedMaxStrlen), Integer.valueOf(1),
						waittime, selaudio, chan);
				// Scans every selection without breaking, so when two selections are equal the
				// later index wins.
				for (int j = 0; j < selectionsOj.size(); j++) {
					String ve = (String) selectionsOj.get(j);
					if (ve != null)
						if (ve.equals(uinput)) {
							k = j;
						}

				}
				li.log("selection is: " + uinput);
				if (k >= 0) {
					contexec = false;
					li.log("selection exists and has index: " + k);
				} else {
					li.log("selection does not exist");
					// The invalid-selection sound is skipped after the last attempt, since routing
					// follows straight away.
					if (i != (maxtries - 1)) {
						GeneralChanUtils.playSound("custom/invalid-select", chan);
					}
				}
			}
			// If no attempt matched, the call goes to the default destination; a null default
			// makes godial hang up and return OUTCOME_ERROR.
			if (k < 0) {
				li.log("dialing default destionation " + defdest.getICMSDescription());
				return godial(defdest, chan, callinfo, li);
			} else {
				li.log("dialing default destionation " + ((DialplanableElementVO) destinationsOj.get(k)).getICMSDescription());
				return godial((DialplanableElementVO) destinationsOj.get(k), chan, callinfo, li);
			}

		} catch (AgiException e) {
			e.printStackTrace();
			return OUTCOME_ERROR;
		}

	}

	/**
	 * Routes the call to one destination and returns a module outcome. Callable elements go
	 * through UserReachHandler, and their dial status is translated with translateOutcomeToICMS; a
	 * nested module instance is run in place. Every branch passes a status to prepareCallClosure
	 * before returning, except the null destination, which only hangs up.
	 */
	private int godial(DialplanableElementVO destde, AgiChannel chan, CallInfo callinfo, SimpleLoggingInterface li) {
		if (destde == null) {
			li.log("destde null");
			try {
				// A failed hangup is ignored; the result is OUTCOME_ERROR either way.
				chan.hangup();
			} catch (AgiException e) {
			}
			return OUTCOME_ERROR;
		}
		li.log("destination is : " + destde.getDialplanElement().getDialplanDescription() + " of type "
				+ destde.getDialplanElement().getClass().getName());
		// For call type 1 the source line is passed to UserReachHandler as the caller; any other
		// type passes the source user.
		Object source = (callinfo.getCalltype().intValue() == 1) ? callinfo.getSourceLine()
				: callinfo.getSourceUser();
		if (destde.getDialplanElement() instanceof AsteriskCallableElement) {
			AsteriskCallableElement ace = (AsteriskCallableElement) destde.getDialplanElement();
			String destchan = ace.getAsteriskDialstring();
			String exitus = null;
			li.log("lats.agi.info.callingobject", destchan, destde.getExtension());
			if (ace instanceof TelephonyUser) {
				TelephonyUser dtu = (TelephonyUser) ace;
				try {
					// The destination name is set before dialing, so it is recorded even if
					// reachUser throws; the destination user is set only after reachUser returns.
					callinfo.setDestination(dtu.getName());
					exitus = UserReachHandler.reachUser(dtu, chan, source, li);
					callinfo.setDestinationUser(dtu);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (ace instanceof AnsweringGroup) {
				AnsweringGroup ag = (AnsweringGroup) ace;
				callinfo.setDestination(ag.getGroupName());
				// Stays ' - ' unless the group call is answered. It then becomes the user's name
				// and username, 'N/A' when the peer cannot be matched, or 'N/E' when reading
				// channel variables or matching throws.
				String reachedUser = " - ";
				try {
					exitus = UserReachHandler.reachGroup(ag, chan, source, li);
					// sempre valorizzare questi campi!!
					if (exitus != null && (exitus.trim().equalsIgnoreCase("ANSWERED") || exitus.trim().equalsIgnoreCase("ANSWER"))) {
						try {
							String dchan = chan.getVariable("CDR(dstchannel)");
							System.out.println("dchan is: " + dchan);
							String dchan2 = chan.getVariable("DIALEDPEERNAME");
							System.out.println("dchan2 is: " + dchan2);
							// The DIALEDPEERNAME channel variable is matched to a TelephonyUser
							// through astparse.
							TelephonyUser tu2 = astparse.identifyUser(dchan2);
							if (tu2 != null) {
								reachedUser = tu2.getName() + " [" + tu2.getUsername() + "]";
								callinfo.setDestinationUser(tu2);
							} else {
								reachedUser = "N/A";
							}
						} catch (Exception ex) {
							reachedUser = "N/E";
							ex.printStackTrace();
						}

					}
					callinfo.setDestination(ag.getGroupName() + " (" + reachedUser + ")");

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// An element that is callable but is neither a user nor a group is only logged;
				// exitus stays null, so the method returns OUTCOME_NOROUTE.
				li.log("lats.agi.err.uncallableobject", String.valueOf(destde.getDialplanElement().getTypeIdentifier()),
						destde.getExtension());
			}
			// Runs for every callable branch, including with a null exitus when reaching threw or
			// the type was unsupported.
			prepareCallClosure(exitus, callinfo, chan);
			if (exitus != null) {
				return translateOutcomeToICMS(exitus);
			} else {
				return OUTCOME_NOROUTE;
			}

		} else if (destde.getDialplanElement() instanceof ICMSInstance) {
			ICMSInstance myInstance = (ICMSInstance) destde.getDialplanElement();
			try {
				ICMS myICMS = myInstance.getICMS();
				int retval = -1;
				// A nested instance is run only when its module reports itself dialplanable, and
				// its outcome is turned back into a dial status for call closure. An exception
				// anywhere in this branch closes the call as CHANUNAVAIL.
				if (myICMS.isDialplanable()) {
					li.log("executing .. '"+myInstance.getName()+"' in dialplanable version");
					retval = myICMS.execute(myInstance, chan, callinfo, li);
					String refbackCallStatus = reverseOutcomeTranslationFromICMS(retval);
					prepareCallClosure(refbackCallStatus, callinfo, chan);
				} else {
					li.log("could not execute instance: '"+myInstance.getName()+"' this is not an dialplanable  method ICMS");
					prepareCallClosure("CHANUNAVAIL",  callinfo, chan);				
				}
			} catch (Exception ex) {
				li.log("error executing icms '"+myInstance.getName()+"'");
				prepareCallClosure("CHANUNAVAIL",  callinfo, chan);				

			}
			// The nested outcome is not returned; this branch yields OUTCOME_ERROR in every case.
			return OUTCOME_ERROR;
		} else {
			// Elements that are neither callable nor module instances close as CHANUNAVAIL and
			// return OUTCOME_NOROUTE; logging is skipped when li is null.
			prepareCallClosure("CHANUNAVAIL",  callinfo, chan);
			if (li != null) {				
				li.log("lats.agi.err.uncallableobject", String.valueOf(destde.getDialplanElement().getTypeIdentifier()), destde.getExtension());
				li.log("oggetto incallabile "+String.valueOf(destde.getDialplanElement().getTypeIdentifier())+" "+destde.getExtension());
			}
			return OUTCOME_NOROUTE;
		}
	}
}
