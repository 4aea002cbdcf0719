/*
 * Builds IVR flow instances over two user extensions that are saved once for the class. It places
 * calls whose scripted key presses drive the menus and checks three things: the EXEC applications
 * in order, the call result and the newest call record. ivr assembles and saves a menu, call plays
 * one call through it, apps drops every line that is not an EXEC, and lastCall reads the newest
 * record. Every test shares db, line and welcome, so each test saves its IVR under a name of its
 * own.
 */
package it.seltevo.lats.icms.v1;

import static org.junit.Assert.*;

import it.seltevo.lats.AgiCall;
import it.seltevo.lats.CallInfo;
import it.seltevo.lats.Samples;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.cdr.model.CDR;
import it.seltevo.lats.icms.ICMSCVArray;
import it.seltevo.lats.icms.ICMSCVScalar;
import it.seltevo.lats.icms.impl.ICMSInstanceImplementation;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.AudioMessage;
import it.seltevo.lats.models.DialplanableElementVO;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 14: IVRICMS on a call from a line. */
public class IVRICMSTest {
	/**
	 * These are set up once for the class, so call records pile up across tests. lastCall sees
	 * only the call the running test placed last.
	 */
	private static TestDb db;
	private static TelephonyLine line;
	private static AudioMessage welcome;

	@BeforeClass
	public static void setUp() throws Exception {
		db = new TestDb();
		AccessGroup g = Samples.group(db, "g");
		// Extensions 201 and 202 point at users with the same names, and ext finds them by
		// extension.
		db.dialplan.saveDialplanableElement(null, "201", Samples.user(db, g, "201", TelephonyUser.USERTYPE_PHONE));
		db.dialplan.saveDialplanableElement(null, "202", Samples.user(db, g, "202", TelephonyUser.USERTYPE_PHONE));
		line = Samples.line(db, "linea1", null);
		welcome = Samples.audio(db, "benvenuto");
	}

	/**
	 * Scans every dialplan element for a matching extension. It returns null when there is none.
	 */
	private static DialplanableElementVO ext(String extension) throws Exception {
		for (DialplanableElementVO vo : db.dialplan.getAllValueObjects())
			if (vo.getExtension().equals(extension))
				return vo;
		return null;
	}

	/** An IVR with selections (digits, extension, digits, extension...) and 201 as default; returns its id. */
	private static int ivr(String name, String... sel) throws Exception {
		// Extension 201 is the default destination of every menu built here.
		ICMSInstanceImplementation i = Samples.ivr(db, name, welcome, ext("201"));
		List<Object> keys = new ArrayList<>(), dests = new ArrayList<>();
		// sel alternates digits and extension, so keys and dests grow in step. Entry n of one
		// array belongs to entry n of the other.
		for (int k = 0; k < sel.length; k += 2) {
			keys.add(sel[k]);
			dests.add(ext(sel[k + 1]));
		}
		i.setConfigurationParam(new ICMSCVArray(IVRICMS.PARAM_SELECTIONS, keys));
		i.setConfigurationParam(new ICMSCVArray(IVRICMS.PARAM_DESTIONATIONS, dests));
		db.icms.saveICMSInstance(i);
		return i.getId();
	}

	private static AgiCall call(int id, String dial, String status, String... keys) throws Exception {
		CallInfo ci = new CallInfo();
		ci.setCalltype(1);
		ci.setSourceLine(line);
		ci.setCallerid("0612345");
		// dial sets the status the PBX reports for that dial string. The keys are queued in order,
		// and the flow uses one for each read.
		return AgiCall.place(AgiCall.flow(db, id, ci), pbx -> {
			pbx.dial(dial, status);
			for (String k : keys)
				pbx.press(k);
		});
	}

	private static List<String> apps(AgiCall c) {
		// Only EXEC lines are kept, so the assertions ignore variable gets and sets.
		return c.commands.stream().filter(s -> s.startsWith("EXEC")).collect(Collectors.toList());
	}

	private static CDR lastCall() throws Exception {
		return db.cdr.getLastNRecords(1).get(0);
	}

	@Test
	public void selectionRoutesToItsDestination() throws Exception {
		int id = ivr("menu", "1", "201", "2", "202");
		AgiCall c = call(id, "SIP/202", "ANSWER", "2");
		// The welcome prompt's file name is built from the audio message's id.
		String f = "custom/msg-" + welcome.getId();
		// The READ options follow Asterisk's Read order of variable, prompt, max digits, options,
		// attempts and timeout. Here that means 1 digit, 1 attempt and 5 seconds. Key "2" then
		// leads to the Dial of 202.
		assertEquals(Arrays.asList("EXEC \"BACKGROUND\" \"" + f + "\"", "EXEC \"READ\" \"INPVARIAB," + f + ",1,,1,5\"",
				"EXEC \"DIAL\" \"SIP/202,30,t\""), apps(c));
		assertEquals(1, c.result);
		CDR r = lastCall();
		assertEquals(Arrays.asList("User 202", 1, "0612345", "linea1"), Arrays.asList(r.getDestination(), r.getOutcome(), r.getSource(), r.getTelephonyLine()));
	}

	@Test
	public void wrongSelectionsEndAtTheDefaultDestination() throws Exception {
		// This menu has only selection 1. Both keys 9 and 8 are wrong, and the caller ends at
		// default 201, whose dial returns BUSY.
		int id = ivr("menu2", "1", "202");
		AgiCall c = call(id, "SIP/201", "BUSY", "9", "8");
		List<String> a = apps(c);
		// The invalid-selection prompt is expected exactly once, although two wrong keys are
		// pressed.
		assertEquals(1, a.stream().filter(s -> s.contains("custom/invalid-select")).count());
		assertEquals("EXEC \"DIAL\" \"SIP/201,30,t\"", a.get(a.size() - 1));
		// BUSY gives result 3, and the record's outcome below is also 3.
		assertEquals(3, c.result);
		assertEquals(Arrays.asList("User 201", 3), Arrays.asList(lastCall().getDestination(), lastCall().getOutcome()));
	}

	@Test
	public void destinationFlowInstanceRuns() throws Exception {
		int inner = ivr("inner", "1", "202");
		// The inner menu is saved as extension 300 so that selection 5 of the outer menu can
		// target it.
		db.dialplan.saveDialplanableElement(null, "300", (ICMSInstanceImplementation) db.icms.loadICMSInstance(inner));
		int outer = ivr("outer", "5", "300");
		// Key 5 answers the outer menu and key 1 answers the inner one, which leads to 202.
		AgiCall c = call(outer, "SIP/202", "ANSWER", "5", "1");
		List<String> a = apps(c);
		// There is one READ per menu, so there are two in all.
		assertEquals(2, a.stream().filter(s -> s.startsWith("EXEC \"READ\"")).count());
		assertEquals("EXEC \"DIAL\" \"SIP/202,30,t\"", a.get(a.size() - 1));
		// The expected result is 0 here, although the record's outcome for the answered dial is 1.
		assertEquals(0, c.result);
		assertEquals(Arrays.asList("User 202", 1), Arrays.asList(lastCall().getDestination(), lastCall().getOutcome()));
	}
}
