/*
 * Starts a Letocrono server on port 0, reads back its real port and points the test database at
 * it. It prepares an access group with a DISA password, user 202 and a Letocrono command saved as
 * extension 400. Each test saves a fresh flow instance through instance, which sets defaults first
 * and test-specific parameters after them. call then places a call with a caller id and scripted
 * keys. The checks cover the EXEC applications, the result and the newest record's destination,
 * outcome and conversation data. The server is stopped after the class.
 */
package it.seltevo.lats.icms.v1;

import static org.junit.Assert.*;
import static it.seltevo.lats.icms.v1.TraditionalLetocronoICM.*;

import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.AgiCall;
import it.seltevo.lats.CallInfo;
import it.seltevo.lats.Samples;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.cdr.model.CDR;
import it.seltevo.lats.icms.ICMSCVArray;
import it.seltevo.lats.icms.ICMSCVScalar;
import it.seltevo.lats.icms.impl.ICMSInstanceImplementation;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.LetocronoCommand;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;
import it.seltevo.letocrono.LetocronoCommandClient;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.letocrono.LetocronoServer;

/** Job 15: TraditionalLetocronoICM on a call from a line. */
public class TraditionalLetocronoICMTest {
	/**
	 * Monday through Sunday, indexed 0 to 6 by the time-window test.
	 */
	private static final String[] DAYS = { PARAM_MONDAY, PARAM_TUESDAY, PARAM_WEDNESDAY, PARAM_THURSDAY, PARAM_FRIDAY,
			PARAM_SATURDAY, PARAM_SUNDAY };
	private static LetocronoServer leto;
	private static TestDb db;
	private static AccessGroup group;
	private static TelephonyLine line;

	@BeforeClass
	public static void setUp() throws Exception {
		// The server starts with element 7, which the DISA test expects to be active after its
		// call.
		leto = new LetocronoServer(0, Arrays.asList("7;1;Luce;Giardino;;0;0"));
		leto.start();
		// The database is given the server's port, so the flow under test reaches this server.
		db = new TestDb(leto.getPort());
		group = new AccessGroup();
		group.setGroupName("g");
		group.setOutcallsen(true);
		group.setCantransfer(true);
		group.setCallothers(true);
		group.setLetocronoen(true);
		// 1234 is the password the DISA test keys in first.
		group.setLetopass("1234");
		db.groups.save(group);
		db.dialplan.saveDialplanableElement(null, "202", Samples.user(db, group, "202", TelephonyUser.USERTYPE_PHONE));
		LetocronoCommand lcc = new LetocronoCommand();
		lcc.setDescription("Luce giardino");
		lcc.setElementId(7);
		// This command targets element 7 and is reachable as extension 400.
		lcc.setActionType(1);
		db.letocronoCommands.save(lcc);
		db.dialplan.saveDialplanableElement(null, "400", lcc);
		line = Samples.line(db, "linea1", null);
	}

	@AfterClass
	public static void tearDown() {
		leto.stop();
	}

	/** An instance to 202 (voicemail on busy), DISA and time windows off unless params set them. */
	private static int instance(Object... params) throws Exception {
		ICMSInstanceImplementation i = new ICMSInstanceImplementation();
		// nanoTime gives each instance in the shared database a distinct name.
		i.setName("tl" + System.nanoTime());
		i.setICMS(db.icms.registryLookup(IDENTIFIER));
		// The defaults are final destination 202, voicemail on busy, no voicemail on no answer, a
		// 20 second no-answer timeout, DISA off and time windows off.
		Object[] all = { FINAL_DESTINATION, db.dialplan.getAllValueObjects().stream().filter(v -> v.getExtension().equals("202")).findFirst().get(),
				ENABLE_ON_BUSY, true, ENABLE_ON_NOANSWER, false, NOANSWER_TIMEOUT, 20, ENABLE_DISA, false, ENABLE_ON_PERIOD, false };
		// The defaults go in first and params go in after them, so a key in params is set after
		// its default.
		for (Object[] p : new Object[][] { all, params })
			for (int k = 0; k < p.length; k += 2)
				i.setConfigurationParam(p[k + 1] instanceof List ? new ICMSCVArray((String) p[k], (List<Object>) p[k + 1])
						: new ICMSCVScalar((String) p[k], p[k + 1]));
		db.icms.saveICMSInstance(i);
		return i.getId();
	}

	private static AgiCall call(int id, String callerid, String dial, String status, String... keys) throws Exception {
		CallInfo ci = new CallInfo();
		ci.setCalltype(1);
		ci.setSourceLine(line);
		ci.setCallerid(callerid);
		return AgiCall.place(AgiCall.flow(db, id, ci), pbx -> {
			// The caller id also goes into the AGI environment. A separate caller name is set so
			// the busy test can see the name replaced by the number.
			pbx.env.put("agi_callerid", callerid);
			pbx.env.put("agi_calleridname", "Chiamante");
			pbx.dial(dial, status);
			// The billed seconds reported by the PBX are set to 42, and the time-window test reads
			// them back from the record.
			pbx.variables.put("CDR(billsec)", "42");
			for (String k : keys)
				pbx.press(k);
		});
	}

	private static List<String> apps(AgiCall c) {
		return c.commands.stream().filter(s -> s.startsWith("EXEC")).collect(Collectors.toList());
	}

	private static List<Object> lastCall() throws Exception {
		CDR r = db.cdr.getLastNRecords(1).get(0);
		return Arrays.asList(r.getDestination(), r.getOutcome(), r.getConversationData());
	}

	@Test
	public void busyDestinationGoesToVoicemailAndCallerIdIsOverridden() throws Exception {
		AgiCall c = call(instance(), "0699999", "SIP/202", "BUSY");
		// The flow is expected to set the caller name to the caller's number.
		assertTrue(c.commands.contains("SET VARIABLE \"CALLERID(name)\" \"0699999\""));
		assertEquals(Arrays.asList("EXEC \"DIAL\" \"SIP/202,30,t\"", "EXEC \"BACKGROUND\" \"custom/interno_occupato\"",
				"EXEC \"VoiceMail\" \"sgenerale,s\""), apps(c));
		assertEquals(3, c.result);
		// The voicemail destination keeps outcome 3, the same value as the result, and has no
		// conversation data.
		assertEquals(Arrays.asList("SEGRETERIA TELEFONICA", 3, null), lastCall());
	}

	@Test
	public void timeWindowHoldingNowSendsToVoicemail() throws Exception {
		// There are 16 slots: 2 for ENABLE_ON_PERIOD plus a key and a value for each of the 7
		// days.
		Object[] p = new Object[16];
		p[0] = ENABLE_ON_PERIOD;
		p[1] = true;
		for (int d = 0; d < 7; d++) {
			p[2 + 2 * d] = DAYS[d];
			// Every day gets this window, so the call time falls inside it whatever the weekday.
			p[3 + 2 * d] = "00:00-23:59";
		}
		AgiCall c = call(instance(p), "0699999", "SIP/202", "ANSWER");
		// Inside the window no Dial is made. The caller hears the leave-message prompt and reaches
		// voicemail.
		assertEquals(Arrays.asList("EXEC \"BACKGROUND\" \"custom/leave_message\"", "EXEC \"VoiceMail\" \"sgenerale,s\""), apps(c));
		assertEquals(1, c.result);
		assertEquals(Arrays.asList("SEGRETERIA TELEFONICA", 1, null), lastCall());
		assertEquals(Integer.valueOf(42), db.cdr.getLastNRecords(1).get(0).getBillsec());
	}

	private static int disa() throws Exception {
		// DISA acts like the access group and is open only to caller id 0612345.
		return instance(ENABLE_DISA, true, DISA_ACTSLIKE, group, DISA_ENABLED_CIDS, Arrays.<Object>asList("0612345"));
	}

	@Test
	public void disaWithPasswordRunsLetocronoCommandAndDialsExtension() throws Exception {
		// The keys are password 1234, then extension 400 to run the Letocrono command, then 202 to
		// dial.
		AgiCall c = call(disa(), "0612345", "SIP/202", "ANSWER", "1234", "400", "202");
		List<String> a = apps(c);
		// The second EXEC is the password Read, with 4 digits, 1 attempt and a 20 second timeout.
		assertEquals("EXEC \"READ\" \"INPVARIAB,custom/disa_password,4,,1,20\"", a.get(1));
		assertTrue(a.contains("EXEC \"BACKGROUND\" \"custom/leto_cmdactive\""));
		// The final Dial carries the options Tt, where the other dials in these tests carry only
		// t.
		assertEquals("EXEC \"DIAL\" \"SIP/202,30,Tt\"", a.get(a.size() - 1));
		// The server is queried directly to confirm that element 7 became active.
		assertEquals(Integer.valueOf(1), new LetocronoCommandClient(InetAddress.getLoopbackAddress(), leto.getPort()).getElementStatus(7).getStatus());
		assertEquals(1, c.result);
		// The conversation data joins the command's description and the dialled user with a comma.
		assertEquals(Arrays.asList("DISA", 1, "Luce giardino,User 202"), lastCall());
	}

	@Test
	public void disaWithoutAccessGroupIsRefused() throws Exception {
		try {
			// DISA_ACTSLIKE is left out, so saving must throw a validation error that names the
			// access group.
			instance(ENABLE_DISA, true, DISA_ENABLED_CIDS, Arrays.<Object>asList("0612345"));
			fail("saved");
		} catch (SMMValidationException e) {
			assertTrue(e.getMessage().contains("gruppo di accesso"));
		}
	}

	@Test
	public void disaWithWrongPasswordIsRefused() throws Exception {
		// Wrong password 0000, so the 202 key is never used.
		AgiCall c = call(disa(), "0612345", "SIP/202", "ANSWER", "0000", "202");
		List<String> a = apps(c);
		assertEquals("EXEC \"BACKGROUND\" \"custom/disa_invalidpwd\"", a.get(a.size() - 1));
		// After the invalid-password prompt no Dial of any kind may appear.
		assertFalse(a.stream().anyMatch(s -> s.contains("DIAL")));
		assertEquals(1, c.result);
		assertEquals("DISA Menu", lastCall().get(0));
	}
}
