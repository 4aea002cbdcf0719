/*
 * Routes one incoming Asterisk AGI call according to a configured instance: it declares its
 * configuration parameters, validates them when an instance is saved, and at call time picks one
 * of three paths. `execute` first rewrites the caller ID to the bare digits found in it. If DISA
 * is on and those digits are in the enabled list, the caller gets a password-guarded menu that
 * repeatedly dials internal extensions. Otherwise, if the weekly schedule is on and the current
 * time falls inside today's rule, the call goes to voicemail. In every other case the final
 * destination is dialled, with voicemail as a fallback on busy or no answer when those options are
 * enabled.
 */
package it.seltevo.lats.icms.v1;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.AsteriskCallableElement;
import it.seltevo.lats.AsteriskChannelParser;
import it.seltevo.lats.CallInfo;
import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.SimpleLoggingInterface;
import it.seltevo.lats.callhdlr.GeneralChanUtils;
import it.seltevo.lats.callhdlr.LetocronoCmdHdlr;
import it.seltevo.lats.callhdlr.UserReachHandler;
import it.seltevo.lats.dao.InternalDialplanDao;
import it.seltevo.lats.icms.GenericICMS;
import it.seltevo.lats.icms.ICMS;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.ICMSManager;
import it.seltevo.lats.icms.ICMSProperty;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.AnsweringGroup;
import it.seltevo.lats.models.AudioMessage;
import it.seltevo.lats.models.DialplanableElementVO;
import it.seltevo.lats.models.LetocronoCommand;
import it.seltevo.lats.models.TelephonyUser;
import it.seltevo.letocrono.LetocronoCommandClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;

public class TraditionalLetocronoICM extends GenericICMS {

	/**
	 * Used both as the module name and as the base of the description key passed to the superclass
	 * (NAME + ".descr").
	 */
	public static final String NAME = "icms.el.tlcicm";

	public static final Integer IDENTIFIER = 3;

	/**
	 * Each day key holds zero or more periods in the form 'HH:mm-HH:mm', separated by ';', as the
	 * validation messages state; a day left blank never triggers scheduled voicemail.
	 */
	public static final String PARAM_MONDAY = "icms.el.tlcicm.params.monday";
	public static final String PARAM_TUESDAY = "icms.el.tlcicm.params.tuesday";
	public static final String PARAM_WEDNESDAY = "icms.el.tlcicm.params.wednesday";
	public static final String PARAM_THURSDAY = "icms.el.tlcicm.params.thursday";
	public static final String PARAM_FRIDAY = "icms.el.tlcicm.params.friday";
	public static final String PARAM_SATURDAY = "icms.el.tlcicm.params.saturday";
	public static final String PARAM_SUNDAY = "icms.el.tlcicm.params.sunday";

	/**
	 * Boolean switches: scheduled voicemail by weekday, voicemail fallback after no answer or
	 * busy, and a no-answer timeout value.
	 */
	public static final String ENABLE_ON_PERIOD = "icms.el.tlcicm.params.enableperiodvm";
	public static final String ENABLE_ON_NOANSWER = "icms.el.tlcicm.params.enableonnoanswer";
	public static final String ENABLE_ON_BUSY = "icms.el.tlcicm.params.enableonbusy";
	public static final String NOANSWER_TIMEOUT = "icms.el.tlcicm.params.noanswertimeout";

	/**
	 * DISA settings: the on/off flag, the access group whose password and permissions the DISA
	 * caller takes on, and the list of caller numbers allowed to enter DISA.
	 */
	public static final String ENABLE_DISA = "icms.el.tlcicm.params.enabledisa";
	public static final String DISA_ACTSLIKE = "icms.el.tlcicm.params.disaactslike";
	public static final String DISA_ENABLED_CIDS = "icms.el.tlcicm.params.disaenabledusers";

	/**
	 * The element dialled when neither DISA nor scheduled voicemail takes the call, and an
	 * optional prompt that replaces the built-in voicemail prompts.
	 */
	public static final String FINAL_DESTINATION = "icms.el.tlcicm.params.finaldest";
	public static final String AUDIO_MESSAGE = "icms.el.tlcicm.params.audiomessage";

	/**
	 * Client passed to LetocronoCmdHdlr when a DISA caller selects a LetocronoCommand extension.
	 */
	private LetocronoCommandClient lccli = null;

	/**
	 * Maps the DIALEDPEERNAME channel variable to a TelephonyUser, so the member of an answering
	 * group who actually picked up can be recorded.
	 */
	private AsteriskChannelParser astparse;

	/**
	 * Registers the configuration schema that GenericICMS exposes. Each ICMSProperty carries a
	 * parameter key, a cardinality, a numeric type code and a mandatory flag; object-valued ones
	 * also carry the class their value must have. The order of the addProperty calls is the order
	 * of registration.
	 */
	public TraditionalLetocronoICM(ICMSManager manager, LetocronoCommandClient lcclient, AsteriskChannelParser astparse) {
		super(manager, IDENTIFIER, NAME, NAME + ".descr");
		this.lccli = lcclient;

		ICMSProperty finaldest = new ICMSProperty();
		finaldest.setPropertyName(FINAL_DESTINATION);
		finaldest.setPropertyCardinality(0);
		finaldest.setPropertyType(4);
		finaldest.setObjectType(DialplanableElementVO.class);
		finaldest.setMandatory(true);
		addProperty(finaldest);

		ICMSProperty enableonbusy = new ICMSProperty();
		enableonbusy.setPropertyName(ENABLE_ON_BUSY);
		enableonbusy.setPropertyCardinality(0);
		enableonbusy.setPropertyType(3);
		enableonbusy.setMandatory(true);
		addProperty(enableonbusy);

		ICMSProperty audiomessage = new ICMSProperty();
		audiomessage.setPropertyName(AUDIO_MESSAGE);
		audiomessage.setPropertyCardinality(0);
		audiomessage.setPropertyType(4);
		audiomessage.setObjectType(AudioMessage.class);
		audiomessage.setMandatory(false);
		addProperty(audiomessage);

		ICMSProperty enableonna = new ICMSProperty();
		enableonna.setPropertyName(ENABLE_ON_NOANSWER);
		enableonna.setPropertyCardinality(0);
		enableonna.setPropertyType(3);
		enableonna.setMandatory(true);
		addProperty(enableonna);

		ICMSProperty noanswertimeout = new ICMSProperty();
		noanswertimeout.setPropertyName(NOANSWER_TIMEOUT);
		noanswertimeout.setPropertyCardinality(0);
		noanswertimeout.setPropertyType(1);
		noanswertimeout.setMandatory(true);
		addProperty(noanswertimeout);

		ICMSProperty enabdisa = new ICMSProperty();
		enabdisa.setPropertyName(ENABLE_DISA);
		enabdisa.setPropertyCardinality(0);
		enabdisa.setPropertyType(3);
		enabdisa.setMandatory(true);
		addProperty(enabdisa);

		ICMSProperty disactslike = new ICMSProperty();
		disactslike.setPropertyName(DISA_ACTSLIKE);
		disactslike.setPropertyCardinality(0);
		disactslike.setPropertyType(4);
		disactslike.setObjectType(AccessGroup.class);
		disactslike.setMandatory(false);
		addProperty(disactslike);

		// This is the only property registered with cardinality 1; both the checks and execute
		// read it with getArrayValue, while every other parameter is read with getScalarValue.
		ICMSProperty disacids = new ICMSProperty();
		disacids.setPropertyName(DISA_ENABLED_CIDS);
		disacids.setPropertyCardinality(1);
		disacids.setPropertyType(0);
		disacids.setMandatory(false);
		disacids.setMaximumCardinality(10);
		disacids.setMaximumCardinality(0);
		addProperty(disacids);

		ICMSProperty enabperiod = new ICMSProperty();
		enabperiod.setPropertyName(ENABLE_ON_PERIOD);
		enabperiod.setPropertyCardinality(0);
		enabperiod.setPropertyType(3);
		enabperiod.setMandatory(true);
		addProperty(enabperiod);

		ICMSProperty mondayrule = new ICMSProperty();
		mondayrule.setPropertyName(PARAM_MONDAY);
		mondayrule.setPropertyCardinality(0);
		mondayrule.setPropertyType(0);
		mondayrule.setMandatory(false);
		addProperty(mondayrule);

		ICMSProperty tuesdayrule = new ICMSProperty();
		tuesdayrule.setPropertyName(PARAM_TUESDAY);
		tuesdayrule.setPropertyCardinality(0);
		tuesdayrule.setPropertyType(0);
		tuesdayrule.setMandatory(false);
		addProperty(tuesdayrule);

		ICMSProperty wedrule = new ICMSProperty();
		wedrule.setPropertyName(PARAM_WEDNESDAY);
		wedrule.setPropertyCardinality(0);
		wedrule.setPropertyType(0);
		wedrule.setMandatory(false);
		addProperty(wedrule);

		ICMSProperty thurule = new ICMSProperty();
		thurule.setPropertyName(PARAM_THURSDAY);
		thurule.setPropertyCardinality(0);
		thurule.setPropertyType(0);
		thurule.setMandatory(false);
		addProperty(thurule);

		ICMSProperty frirule = new ICMSProperty();
		frirule.setPropertyName(PARAM_FRIDAY);
		frirule.setPropertyCardinality(0);
		frirule.setPropertyType(0);
		frirule.setMandatory(false);
		addProperty(frirule);

		ICMSProperty satrule = new ICMSProperty();
		satrule.setPropertyName(PARAM_SATURDAY);
		satrule.setPropertyCardinality(0);
		satrule.setPropertyType(0);
		satrule.setMandatory(false);
		addProperty(satrule);

		ICMSProperty sunday = new ICMSProperty();
		sunday.setPropertyName(PARAM_SUNDAY);
		sunday.setPropertyCardinality(0);
		sunday.setPropertyType(0);
		sunday.setMandatory(false);
		addProperty(sunday);

		this.astparse = astparse;
	}

	@Override
	public void customConfigurationChecks(ICMSInstance instance) throws SMMValidationException {
		String[] ob = null;

		Boolean enableDisa = (Boolean) instance.getConfigurationParam(ENABLE_DISA).getScalarValue();

		// A null DISA flag is treated like false, so no DISA check runs.
		if (enableDisa != null) {
			if (enableDisa) {

				AccessGroup ag = (AccessGroup) (instance.getConfigurationParam(DISA_ACTSLIKE) != null ? instance.getConfigurationParam(DISA_ACTSLIKE).getScalarValue() : null);
				if (ag == null) {
					throw new SMMValidationException(DISA_ACTSLIKE, 7,
							"Quando la DISA è abilitata va specificato un gruppo di accesso.");
				}
				System.out.println("AG is : " + ag.getGroupName());

				List<Object> disaenabled = null;

				// Any failure while reading the number list is treated as an empty list, and the
				// check below then rejects the instance.
				try {
					disaenabled = instance.getConfigurationParam(DISA_ENABLED_CIDS).getArrayValue();
				} catch (Exception e) {
					disaenabled = null;
				}
				// At least one entry must be non-blank after trimming. For example, ["", " ",
				// "0612345"] passes, while ["", " "] or an empty list throws.
				boolean validfound = false;
				if (null != disaenabled && disaenabled.size() > 0) {
					for (Object so : disaenabled) {
						String sj = (String) so;
						if (sj != null && !sj.trim().isEmpty())
							validfound = true;
					}
				}
				if (!validfound) {
					throw new SMMValidationException(DISA_ENABLED_CIDS, 7,
							"Se si abilita la disa è necessario specificare almeno un valido numero telefonico.");
				}
			}
		}

		Boolean timeseg = (Boolean) instance.getConfigurationParam(ENABLE_ON_PERIOD).getScalarValue();

		// Collects the localized names of days that have no rule, for a single warning at the end.
		List<String> twarn = new ArrayList<String>();

		if (timeseg != null) {
			if (timeseg) {

				//
				// check all days for right syntax
				//
				// MONDAY
				try {
					// The parsed list is thrown away. Building it only makes TimeRule reject a
					// badly formed period here rather than during a call.
					List<TimeRule> monday = new ArrayList<TimeRule>();
					String origstring = (String) (instance.getConfigurationParam(PARAM_MONDAY) != null ? instance.getConfigurationParam(PARAM_MONDAY).getScalarValue() : null);
					if (origstring != null && !origstring.trim().isEmpty()) {
						// String.split drops trailing empty pieces, so "08:00-12:00;14:00-18:00;"
						// yields two periods. A doubled ';' in the middle, however, passes an
						// empty piece to TimeRule.
						ob = (origstring).split(";");
						try {
							if (null != ob) {
								for (String s : ob)
									monday.add(new TimeRule(s));
							}
						} catch (SMMException ex) {
							throw new SMMValidationException(PARAM_MONDAY, 7,
									"Ciacsun periodo va espresso nella forma 'HH:mm-HH:mm'; possono essere espressi più periodi separati da ';': ");
						}
					} else
						twarn.add("Lunedì");
				} catch (Exception ex) {
					throw new SMMValidationException(PARAM_MONDAY, 7,
							"Ciacsun periodo va espresso nella forma 'HH:mm-HH:mm'; possono essere espressi più periodi separati da ';'.");
				}

				// TUESDAY
				try {
					List<TimeRule> tuesday = new ArrayList<TimeRule>();
					ob = null;
					String origstring = (String) (instance.getConfigurationParam(PARAM_TUESDAY) != null ? instance.getConfigurationParam(PARAM_TUESDAY).getScalarValue() : null);
					if (origstring != null && !origstring.trim().isEmpty()) {
						try {
							ob = (origstring).split(";");
						} catch (Exception e) {
							ob = null;
						}
						if (null != ob) {
							for (String s : ob)
								tuesday.add(new TimeRule(s));
						}
					} else
						twarn.add("Martedì");
				} catch (SMMException ex) {
					throw new SMMValidationException(PARAM_TUESDAY, 7,
							"Ciacsun periodo va espresso nella forma 'HH:mm-HH:mm'; possono essere espressi più periodi separati da ';': "
									+ ex.getMessage());
				}

				// WEDNESDAY
				try {
					List<TimeRule> wednesday = new ArrayList<TimeRule>();
					ob = null;
					String origstring = (String) (instance.getConfigurationParam(PARAM_WEDNESDAY) != null ? instance.getConfigurationParam(PARAM_WEDNESDAY).getScalarValue() : null);
					if (origstring != null && !origstring.trim().isEmpty()) {
						try {
							ob = (origstring).split(";");
						} catch (Exception e) {
							ob = null;
						}
						if (null != ob) {
							for (String s : ob)
								wednesday.add(new TimeRule(s));
						}
					} else
						twarn.add("Mercoledì");
				} catch (SMMException ex) {
					throw new SMMValidationException(PARAM_WEDNESDAY, 7,
							"Ciacsun periodo va espresso nella forma 'HH:mm-HH:mm'; possono essere espressi più periodi separati da ';': "
									+ ex.getMessage());
				}

				// THURSDAY
				try {
					List<TimeRule> thursday = new ArrayList<TimeRule>();
					ob = null;
					String origstring = (String) (instance.getConfigurationParam(PARAM_THURSDAY) != null ? instance.getConfigurationParam(PARAM_THURSDAY).getScalarValue() : null);
					if (origstring != null && !origstring.trim().isEmpty()) {
						try {
							ob = (origstring).split(";");
						} catch (Exception e) {
							ob = null;
						}
						if (null != ob) {
							for (String s : ob)
								thursday.add(new TimeRule(s));
						}
					} else
						twarn.add("Giovedì");
				} catch (SMMException ex) {
					throw new SMMValidationException(PARAM_THURSDAY, 7,
							"Ciacsun periodo va espresso nella forma 'HH:mm-HH:mm'; possono essere espressi più periodi separati da ';': "
									+ ex.getMessage());
				}

				// FRIDAY
				try {
					List<TimeRule> friday = new ArrayList<TimeRule>();
					ob = null;
					String origstring = (String) (instance.getConfigurationParam(PARAM_FRIDAY) != null ? instance.getConfigurationParam(PARAM_FRIDAY).getScalarValue() : null);
					if (origstring != null && !origstring.trim().isEmpty()) {
						try {
							ob = (origstring).split(";");
						} catch (Exception e) {
							ob = null;
						}
						if (null != ob) {
							for (String s : ob)
								friday.add(new TimeRule(s));
						}
					} else
						twarn.add("Venerdì");
				} catch (SMMException ex) {
					throw new SMMValidationException(PARAM_FRIDAY, 7,
							"Ciacsun periodo va espresso nella forma 'HH:mm-HH:mm'; possono essere espressi più periodi separati da ';': "
									+ ex.getMessage());
				}

				// SATURDAY
				try {
					List<TimeRule> saturday = new ArrayList<TimeRule>();
					ob = null;
					String origstring = (String) (instance.getConfigurationParam(PARAM_SATURDAY) != null ? instance.getConfigurationParam(PARAM_SATURDAY).getScalarValue() : null);
					if (origstring != null && !origstring.trim().isEmpty()) {
						try {
							ob = (origstring).split(";");
						} catch (Exception e) {
							ob = null;
						}
						if (null != ob) {
							for (String s : ob)
								saturday.add(new TimeRule(s));
						}
					} else
						twarn.add("Sabato");
				} catch (SMMException ex) {
					throw new SMMValidationException(PARAM_SATURDAY, 7,
							"Ciacsun periodo va espresso nella forma 'HH:mm-HH:mm'; possono essere espressi più periodi separati da ';': "
									+ ex.getMessage());
				}

				// SUNDAY
				try {
					List<TimeRule> sunday = new ArrayList<TimeRule>();
					ob = null;
					String origstring = (String) (instance.getConfigurationParam(PARAM_SUNDAY) != null ? instance.getConfigurationParam(PARAM_SUNDAY).getScalarValue() : null);
					if (origstring != null && !origstring.trim().isEmpty()) {
						try {
							ob = (origstring).split(";");
						} catch (Exception e) {
							ob = null;
						}
						if (null != ob) {
							for (String s : ob)
								sunday.add(new TimeRule(s));
						}
					} else
						twarn.add("Domenica");
				} catch (SMMException ex) {
					throw new SMMValidationException(PARAM_SUNDAY, 7,
							"Ciacsun periodo va espresso nella forma 'HH:mm-HH:mm'; possono essere espressi più periodi separati da ';': "
									+ ex.getMessage());
				}

				// we emit a warning for the days without any rule
				if (null != twarn && twarn.size() > 0) {
					String divided = "";
					for (String s : twarn) {
						divided += "\n";
						divided += s;
					}
					putWarning(
							"Non è stata specificata nessuna fascia oraria per la segreteria nei giorni:" + divided + ".\nIn questi giorni la segreteria a tempo non verrà mai innescata.",
							instance);
				}

			}

		}
	}

	@Override
	public int execute(ICMSInstance instance, AgiChannel chan, CallInfo callinfo, SimpleLoggingInterface li) throws SMMException {
		boolean dostdcall = false;

		Boolean enableDISA = (Boolean) instance.getConfigurationParam(ENABLE_DISA).getScalarValue();

		Boolean enableTimeVM = (Boolean) instance.getConfigurationParam(ENABLE_ON_PERIOD).getScalarValue();

		Boolean optionOnBusy = (Boolean) instance.getConfigurationParam(ENABLE_ON_BUSY).getScalarValue();

		Boolean optionOnNoAnswer = (Boolean) instance.getConfigurationParam(ENABLE_ON_NOANSWER).getScalarValue();

		// The configured prompt is optional; when it is null, gotoSegreteria plays its default
		// sound instead.
		AudioMessage segAudio = (AudioMessage) ((instance.getConfigurationParam(AUDIO_MESSAGE) != null) ?
				instance.getConfigurationParam(AUDIO_MESSAGE).getScalarValue() : null);

		// here we override callerids if needed
		String useclids = null, ucaller = null;
		try {
			// Takes the last run of three or more digits that is enclosed by a quote, whitespace
			// or angle brackets. For example, "Office" <0612345> gives 0612345, because the
			// leading .* is greedy. The digits then replace both the caller name and the caller
			// number.
			useclids = chan.getVariable("CALLERID(all)");
			Pattern p = Pattern.compile(".*(\"|\\s|<)([0-9]{3,})(\"|\\s|>).*");
			Matcher m = p.matcher(useclids);
			if (m.matches()) {
				ucaller = m.group(2);
				if (li != null)
					li.log("Overriding callerids");
				chan.setVariable("CALLERID(name)", ucaller);
				chan.setVariable("CALLERID(num)", ucaller);
			}

		} catch (AgiException e1) {
			e1.printStackTrace();
		}

		// here we recognize and activate disa
		boolean isdisa = false;
		String disauser = null;

		if (enableDISA) {

			List<Object> disaenabled = null;

			try {
				disaenabled = instance.getConfigurationParam(DISA_ENABLED_CIDS).getArrayValue();
			} catch (Exception e) {
				disaenabled = null;
			}

			if (null != disaenabled && disaenabled.size() > 0) {
				try {
					if (ucaller != null) {
						// Compares each listed entry with the extracted digits, ignoring case, and
						// stops at the first match. The matching entry is kept as disauser for
						// naming the synthetic caller.
						for (int i = 0; i < disaenabled.size() && !isdisa; i++) {
							String cid = disaenabled.get(i).toString();
							isdisa = (cid.equalsIgnoreCase(ucaller));
							if (li != null)
								li.log("checking '" + cid + "' versus '" + ucaller + "' is " + isdisa);
							if (isdisa)
								disauser = cid;
						}
						if (!isdisa) {
							if (li != null)
								li.log("no responding cid found for DISA");
						}
					} else {
						if (li != null)
							li.log("missing valid callerid in request '" + useclids + "'");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// here we actually do something
		if (isdisa) {
			callinfo.setDestination("DISA Menu");
			AccessGroup ag = null;
			// An in-memory TelephonyUser that carries the DISA access group. It is passed as the
			// calling party to the user and group reach handlers and to Letocrono commands.
			TelephonyUser fakeuser = new TelephonyUser();
			fakeuser.setName("External Line DISA En. User " + disauser);
			try {
				ag = (AccessGroup) instance.getConfigurationParam(DISA_ACTSLIKE).getScalarValue();
				fakeuser.setAccessGroupObj(ag);
			} catch (Exception e) {
				ag = null;
			}
			if (ag == null) {
				if (li != null)
					li.log("No Access Group Defined for DISA Behaviour");
			} else {
				try {
					chan.answer();
					boolean authorized = false;
					GeneralChanUtils.playSound("custom/benvenuti_leto", chan);
					// A password is only asked for when the group defines one. The expected input
					// length is the password's length, and the comparison ignores case.
					if (ag.getLetopass() != null && !ag.getLetopass().trim().isEmpty()) {
						String password = GeneralChanUtils.requireUserInput(new Integer(ag.getLetopass().length()), new Integer(1), new Integer(20),
								"custom/disa_password", chan);
						// check pwd
						authorized = (password != null && !password.trim().isEmpty() && password.equalsIgnoreCase(ag.getLetopass()));
					} else {
						// if no password defined on access group we give direct
						// permission
						authorized = true;
					}
					if (authorized) {
						// Resolves the digits typed by the caller into dialplan elements. Its
						// maximum extension length bounds each menu input.
						InternalDialplanDao idao = GenericDao.genericDaoForClass(InternalDialplanDao.class);
						boolean stillgo = true;
						String dappend = null;
						// Menu loop: each pass prompts for an extension and acts on it. An empty
						// or missing input ends the loop without playing the invalid-selection
						// sound.
						while (stillgo) {
							dappend = null;
							// here selection occurs
							String ipt = GeneralChanUtils.requireUserInput(idao.getMaxExtensionLength(), new Integer(1), new Integer(20), "custom/disa-select",
									chan);
							boolean iserror = false;
							if (ipt != null && !ipt.isEmpty()) {
								DialplanableElement destde = idao.getElementAtExtesion(ipt);
								String calledexten = ipt;
								if (null == destde)
									iserror = true;
								else {
									// here the actual execution
									if (destde instanceof AsteriskCallableElement) {

										li.log("destination is : " + destde.getDialplanDescription() + " of type "
												+ destde.getClass().getName());

										AsteriskCallableElement ace = (AsteriskCallableElement) destde;
										String destchan = ace.getAsteriskDialstring();
										String exitus = null;

										li.log("lats.agi.info.callingobject", destchan, calledexten);

										if (ace instanceof TelephonyUser) {

											// dial to user
											TelephonyUser dtu = (TelephonyUser) ace;
											dappend = dtu.getName();
											callinfo.setDestination("DISA");
											exitus = UserReachHandler.reachUser(dtu, chan, fakeuser, li);
											callinfo.setDestinationUser(dtu);

										} else if (ace instanceof AnsweringGroup) {

											AnsweringGroup as = (AnsweringGroup) ace;
											dappend = as.getGroupName();
											callinfo.setDestination("DISA");
											try {
												exitus = UserReachHandler.reachGroup(as, chan, fakeuser, li);
												if (null != exitus
														&& (exitus.trim().equalsIgnoreCase("ANSWERED") || exitus.trim().equalsIgnoreCase("ANSWER"))) {
													try {
														String dchan = chan.getVariable("CDR(dstchannel)");
														System.out.println("dchan is: " + dchan);
														String dchan2 = chan.getVariable("DIALEDPEERNAME");
														System.out.println("dchan2 is: " + dchan2);
														TelephonyUser tu2 = astparse.identifyUser(dchan2);
														if (null != tu2)
															callinfo.setDestinationUser(tu2);
													} catch (Exception ex) {
														ex.printStackTrace();
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else {
											li.log("lats.agi.err.uncallableobject", String.valueOf(destde.getTypeIdentifier()), calledexten);
											iserror = true;

										}

										// The menu ends only when exitus is null or equals
										// "ANSWER", ignoring case. Any other result, such as BUSY,
										// NOANSWER or "ANSWERED", prompts the caller again.
										if (exitus == null || exitus.equalsIgnoreCase("ANSWER"))
											stillgo = false;
										else
											stillgo = true;

									} else if (destde instanceof LetocronoCommand) {
										LetocronoCommand lcc = (LetocronoCommand) destde;
										dappend = lcc.getDescription();
										callinfo.setDestination("DISA");
										LetocronoCmdHdlr.executeLetocronoCommand(lcc, lccli, fakeuser, chan, li, false);
										stillgo = true;

									} else if (destde instanceof ICMSInstance) {

										ICMSInstance myInstance = (ICMSInstance) destde;
										ICMS myICMS = myInstance.getICMS();
										if (myICMS.isDialplanable()) {
											li.log("executing .. '" + myInstance.getName() + "' in dialplanable version");
											dappend = myInstance.getName();
											myICMS.execute(myInstance, chan, callinfo, li);
										} else {
											li.log("could not execute instance: '" + myInstance.getName() + "' this is not an dialplanable  method ICMS");
											chan.exec("Hangup", new String[] { "17" });
										}
									}

									else
										iserror = true;
								}

							} else {
								iserror = true;
								stillgo = false;
							}
							// The invalid-selection sound is played only when the loop goes on, so
							// ending with empty input stays silent.
							if (iserror && stillgo)
								GeneralChanUtils.playSound("custom/invalid-select", chan);
							// Records the readable name of the selection when one was found, or
							// the raw typed digits otherwise. For example, selecting 201, which is
							// a user named Sales, appends "Sales".
							if (null != dappend) {
								callAppend(callinfo, dappend);
							} else if (null != ipt)
								callAppend(callinfo, ipt);

						}

						// Reached only once the loop exits, which happens on empty input or on a
						// null or "ANSWER" result.
						prepareCallClosure("ANSWERED", callinfo, chan);

						return OUTCOME_ANSWERED;
					}

					else {
						GeneralChanUtils.playSound("custom/disa_invalidpwd", chan);
						if (null != li)
							li.log("Unauthorized Access for user " + fakeuser.getName());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			return OUTCOME_ANSWERED;
		}

		// Scheduled voicemail: today's rule is chosen from the weekday of the JVM's default
		// calendar, and the current time is checked against each of its periods.
		if (enableTimeVM) {
			// check if we are ok inside the set rules...
			GregorianCalendar calendar = new GregorianCalendar();
			int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
			li.log("segretieria programmata");

			String paramname = null;

			if (dayofweek == Calendar.MONDAY) {
				li.log("oggi e' lunedi'");
				paramname = PARAM_MONDAY;
			}

			else if (dayofweek == Calendar.TUESDAY) {
				li.log("oggi e' martedi''");
				paramname = PARAM_TUESDAY;
			}

			else if (dayofweek == Calendar.WEDNESDAY) {
				li.log("oggi e' mercoledi'");
				paramname = PARAM_WEDNESDAY;
			}

			else if (dayofweek == Calendar.THURSDAY) {
				li.log("oggi e' giovedi'");
				paramname = PARAM_THURSDAY;
			}

			else if (dayofweek == Calendar.FRIDAY) {
				li.log("oggi e' venerdi'");
				paramname = PARAM_FRIDAY;
			}

			else if (dayofweek == Calendar.SATURDAY) {
				li.log("oggi e' sabato");
				paramname = PARAM_SATURDAY;
			}

			else {
				li.log("oggi e' domenica");
				paramname = PARAM_SUNDAY;
			}

			// now we get the ruleset
			List<TimeRule> ruletocountercheck = new ArrayList<TimeRule>();
			String[] ob = null;

			// A missing parameter or a null rule throws here, and the exception is swallowed. That
			// leaves the list empty, which sends the call to the final destination.
			try {
				ob = ((String) instance.getConfigurationParam(paramname).getScalarValue()).split(";");
				li.log("regola temporale stabilita: " + ((String) instance.getConfigurationParam(paramname).getScalarValue()));
				li.log("sono le ore: " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
			} catch (Exception e) {
			}

			if (null != ob) {
				// A period that fails to parse throws SMMException out of execute, because this
				// loop has no catch.
				for (String s : ob)
					ruletocountercheck.add(new TimeRule(s));
			}

			// check the ruleset now...

			if (ruletocountercheck.size() > 0) {
				// The first period that contains the current time wins. When none does, dostdcall
				// stays true and the normal call proceeds.
				boolean matches = false;
				for (int i = 0; i < ruletocountercheck.size() && !matches; i++) {
					TimeRule tr = ruletocountercheck.get(i);
					if (tr != null)
						matches = tr.checkTime(calendar);
				}
				dostdcall = !(matches);

				// A match sends the caller to voicemail, closes the call as "ANSWER" and hangs up.
				// Errors in these steps are swallowed, and OUTCOME_ANSWERED is returned either
				// way.
				if (matches) {
					try {
						callinfo.setDestination("SEGRETERIA TELEFONICA");
						li.log("l'orario corrisponde vado alla segreteria");
						gotoSegreteria(chan, "custom/leave_message", segAudio);
						prepareCallClosure("ANSWER", callinfo, chan);
						chan.hangup();
					} catch (Exception e) {
					}
					return OUTCOME_ANSWERED;
				}

				else
					dostdcall = true;

			} else
				dostdcall = true;

		} else
			dostdcall = true;

		if (dostdcall) {
			// do the call and, if configured, fall back to the
			// segreteria telefonica
			DialplanableElementVO destde = (DialplanableElementVO) instance.getConfigurationParam(FINAL_DESTINATION).getScalarValue();
			if (null == destde) {
				li.log("destde null");
				try {
					chan.hangup();
				} catch (AgiException e) {
				}
				return OUTCOME_ERROR;
			}

			li.log("destination is : " + destde.getDialplanElement().getDialplanDescription() + " of type " + destde.getDialplanElement().getClass().getName());

			if (destde.getDialplanElement() instanceof AsteriskCallableElement) {
				AsteriskCallableElement ace = (AsteriskCallableElement) destde.getDialplanElement();
				String destchan = ace.getAsteriskDialstring();
				String exitus = null;

				li.log("lats.agi.info.callingobject", destchan, destde.getExtension());

				if (ace instanceof TelephonyUser) {

					// dial to user
					TelephonyUser dtu = (TelephonyUser) ace;

					// The real source line from CallInfo is passed as the caller, unlike the DISA
					// path, which passes the synthetic user.
					try {
						callinfo.setDestination(dtu.getName());
						exitus = UserReachHandler.reachUser(dtu, chan, callinfo.getSourceLine(), li);
						callinfo.setDestinationUser(dtu);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (ace instanceof AnsweringGroup) {

					AnsweringGroup ag = (AnsweringGroup) ace;
					callinfo.setDestination(ag.getGroupName());
					// Shown in brackets after the group name. It stays " - " when the call was not
					// answered, becomes "N/A" when the answering peer is not a known user, and
					// "N/E" when reading the channel fails. A result is, for example, "Sales
					// (N/A)".
					String reachedUser = " - ";
					try {
						exitus = UserReachHandler.reachGroup(ag, chan, callinfo.getSourceLine(), li);
						if (null != exitus && (exitus.trim().equalsIgnoreCase("ANSWERED") || exitus.trim().equalsIgnoreCase("ANSWER"))) {
							try {
								String dchan = chan.getVariable("CDR(dstchannel)");
								System.out.println("dchan is: " + dchan);
								String dchan2 = chan.getVariable("DIALEDPEERNAME");
								System.out.println("dchan2 is: " + dchan2);
								TelephonyUser tu2 = astparse.identifyUser(dchan2);
								if (null != tu2) {
									reachedUser = tu2.getName() + " [" + tu2.getUsername() + "]";
									callinfo.setDestinationUser(tu2);
								} else
									reachedUser = "N/A";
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
					li.log("lats.agi.err.uncallableobject", String.valueOf(destde.getDialplanElement().getTypeIdentifier()), destde.getExtension());
				}

				// A null exitus means no dial happened, either for an unsupported callable type or
				// after a swallowed exception, so no voicemail fallback or hangup is done.
				if (exitus != null) {
					// call was already attempted
					try {
						// The dial results are compared exactly, including case. BUSY leads to
						// voicemail only when the busy option is on. No-answer, congestion and
						// channel-unavailable results lead to voicemail only when the no-answer
						// option is on.
						if (exitus.equals("BUSY") && optionOnBusy) {
							// segreteria
							callinfo.setDestination("SEGRETERIA TELEFONICA");
							li.log("segreteria su occupato");
							gotoSegreteria(chan, "custom/interno_occupato", segAudio);
						} else if ((exitus.equals("NOANSWER") || exitus.equals("NO ANSWER") || exitus.equals("CONGESTION") || exitus.equals("CHANUNAVAIL"))
								&& optionOnNoAnswer) {
							// segreteria
							callinfo.setDestination("SEGRETERIA TELEFONICA");
							li.log("segreteria su non risponde");
							gotoSegreteria(chan, "custom/interno_unavail", segAudio);
						}

						// Hangs up after any attempted dial, whether or not voicemail was played.
						// Any exception in the fallback is swallowed.
						chan.hangup();
					} catch (Exception e) {
					}
				}

				prepareCallClosure(exitus, callinfo, chan);

				// The dial string is mapped to an OUTCOME_* code; when nothing was dialled, the
				// result is OUTCOME_NOROUTE.
				if (null != exitus)
					return translateOutcomeToICMS(exitus);
				else
					return OUTCOME_NOROUTE;

			} else if (destde.getDialplanElement() instanceof ICMSInstance) {
				ICMSInstance myInstance = (ICMSInstance) destde.getDialplanElement();
				try {
					ICMS myICMS = myInstance.getICMS();
					if (myICMS.isDialplanable()) {
						li.log("executing .. '" + myInstance.getName() + "' in dialplanable version");
						int outc = myICMS.execute(myInstance, chan, callinfo, li);
						prepareCallClosure(reverseOutcomeTranslationFromICMS(outc), callinfo, chan);
						return outc;
					} else {
						li.log("could not execute instance: '" + myInstance.getName() + "' this is not an dialplanable  method ICMS");
						prepareCallClosure("CHANUNAVAIL", callinfo, chan);
					}
				} catch (Exception ex) {

					li.log("error executing icms '" + myInstance.getName() + "'");
					prepareCallClosure("CHANUNAVAIL", callinfo, chan);

				}
				// Reached when the nested module is not dialplanable or throws; both cases close
				// the call as "CHANUNAVAIL".
				return OUTCOME_ERROR;

			} else {
				// do nothing this cannot be called!
				prepareCallClosure("CHANUNAVAIL", callinfo, chan);
				if (null != li) {
					li.log("lats.agi.err.uncallableobject", String.valueOf(destde.getDialplanElement().getTypeIdentifier()), destde.getExtension());
					li.log("oggetto incallabile " + String.valueOf(destde.getDialplanElement().getTypeIdentifier()) + " " + destde.getExtension());
				}

				return OUTCOME_NOROUTE;
			}

		}

		return OUTCOME_NOROUTE;
	}

	/**
	 * Answers the channel, plays the configured prompt or, if there is none, the given default
	 * sound, then runs Asterisk's VoiceMail application with mailbox "sgenerale" and option "s".
	 * Exceptions go to the caller.
	 */
	private void gotoSegreteria(AgiChannel chan, String defaultSound, AudioMessage segAudio) throws Exception {
		chan.answer();
		// segreteria
		if (segAudio != null) {
			GeneralChanUtils.playSound(segAudio, chan);
		} else {
			GeneralChanUtils.playSound(defaultSound, chan);
		}
		// follow with voicemail
		chan.exec("VoiceMail", new String[] { "sgenerale", "s" });

	}

	@SuppressWarnings("unused")
	private List<TimeRule> checkSyntaxAndDivide(String x) throws SMMException {
		List<TimeRule> rules = new ArrayList<TimeRule>();
		if (x != null && !x.trim().isEmpty()) {
			String[] divided = x.split(";");
			if (null != divided)
				for (String s : divided)
					rules.add(new TimeRule(s));
		}
		rules.add(new TimeRule(null));
		return rules;
	}

	/**
	 * Adds an element to the comma-separated data of the call. Blank data is replaced rather than
	 * joined: "" plus "201" gives "201", and "Sales" plus "201" gives "Sales,201".
	 */
	protected void callAppend(CallInfo myCall, String elementx) {
		String gdata = myCall.getData();
		if (gdata == null || gdata.trim().equals(""))
			myCall.setData(elementx);
		else
			myCall.setData(gdata + "," + elementx);
	}
}
