/*
 * Checks StandardIncomingCallFlow for all three target kinds: a user, an answering group and a
 * dialplan extension. Each check saves an instance with flow and places calls through it with
 * call. call asserts the Dial string, the outcome returned and the newest record's destination,
 * source and line. The database, line and users are built once in setUp and shared by every step.
 */
package it.seltevo.lats.icms.v1;

import static org.junit.Assert.*;

import it.seltevo.lats.AgiCall;
import it.seltevo.lats.CallInfo;
import it.seltevo.lats.Samples;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.cdr.model.CDR;
import it.seltevo.lats.icms.ICMS;
import it.seltevo.lats.icms.ICMSCVScalar;
import it.seltevo.lats.icms.impl.ICMSInstanceImplementation;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.AnsweringGroup;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 13: StandardIncomingCallFlow on a call from a line, to a user, an answering group and an extension. */
public class StandardIncomingCallFlowTest {
	/**
	 * These are set up once for the class, so records pile up and call reads only the newest one.
	 */
	private static TestDb db;
	private static TelephonyLine line;
	private static TelephonyUser alice, bob;

	@BeforeClass
	public static void setUp() throws Exception {
		db = new TestDb();
		AccessGroup g = Samples.group(db, "uffici");
		alice = Samples.user(db, g, "alice", TelephonyUser.USERTYPE_PHONE);
		bob = Samples.user(db, g, "bob", TelephonyUser.USERTYPE_PHONE);
		line = Samples.line(db, "linea1", null);
	}

	/** A saved flow instance sending calls to a target (mode, its parameter and value); returns its id. */
	private static int flow(String name, Integer mode, String param, Object value) throws Exception {
		ICMSInstanceImplementation i = new ICMSInstanceImplementation();
		i.setName(name);
		i.setICMS(db.icms.registryLookup(StandardIncomingCallFlow.ICMS_IDENTIFIER));
		// Two scalars configure the flow: the target type and the target itself.
		i.setConfigurationParam(new ICMSCVScalar(StandardIncomingCallFlow.PARAM_DEST_TYPE, mode));
		i.setConfigurationParam(new ICMSCVScalar(param, value));
		db.icms.saveICMSInstance(i);
		return i.getId();
	}

	/** Calls flow id from the line, the stand-in answering dial with status; checks the Dial, the outcome and the record. */
	private static void call(int id, String dial, String status, int outcome) throws Exception {
		CallInfo ci = new CallInfo();
		ci.setCalltype(1);
		ci.setSourceLine(line);
		ci.setCallerid("0612345");
		AgiCall c = AgiCall.place(AgiCall.flow(db, id, ci), pbx -> pbx.dial(dial, status));
		// The Dial must carry the dial string followed by ",30,t".
		assertTrue(c.commands.toString(), c.commands.contains("EXEC \"DIAL\" \"" + dial + ",30,t\""));
		assertEquals(outcome, c.result);
		CDR r = db.cdr.getLastNRecords(1).get(0);
		// In this flow the record's destination is the raw dial string.
		assertEquals(Arrays.asList(dial, "0612345", "linea1"), Arrays.asList(r.getDestination(), r.getSource(), r.getTelephonyLine()));
	}

	@Test
	public void callsReachUserGroupAndExtension() throws Exception {
		// The same instance is called twice. ANSWER maps to OUTCOME_ANSWERED and BUSY maps to
		// OUTCOME_BUSY.
		int toAlice = flow("utente", StandardIncomingCallFlow.MODE_USER, StandardIncomingCallFlow.PARAM_USER, alice);
		call(toAlice, "SIP/alice", "ANSWER", ICMS.OUTCOME_ANSWERED);
		call(toAlice, "SIP/alice", "BUSY", ICMS.OUTCOME_BUSY);

		AnsweringGroup ag = new AnsweringGroup();
		ag.setGroupName("centralino");
		// Both members are expected in one Dial as "SIP/alice&SIP/bob". NOANSWER maps to
		// OUTCOME_UNANSWERED.
		ag.setMyUsers(Arrays.asList(alice, bob));
		db.answeringGroups.saveComplete(ag);
		call(flow("gruppo", StandardIncomingCallFlow.MODE_GROUP, StandardIncomingCallFlow.PARAM_GROUP, ag), "SIP/alice&SIP/bob", "NOANSWER",
				ICMS.OUTCOME_UNANSWERED);

		// Extension 300 points at bob, so the extension mode must dial SIP/bob.
		db.dialplan.saveDialplanableElement(null, "300", bob);
		call(flow("interno", StandardIncomingCallFlow.MODE_EXTENSION, StandardIncomingCallFlow.PARAM_EXTENSION, "300"), "SIP/bob", "ANSWER",
				ICMS.OUTCOME_ANSWERED);
	}
}
