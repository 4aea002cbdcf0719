/*
 * Exercises UserReachHandler.reachUser and GeneralChanUtils on scripted AGI calls. The "chiuso"
 * group may not call other groups but may transfer; "aperto" may call others but may not transfer.
 * a1 and a2 belong to the first group; b and the intercom belong to the second. The intercom also
 * gets an incall command, which adds callee-side features when it calls. The users are set up
 * once, and each reach reads both users back from the file before dialling.
 */
package it.seltevo.lats.callhdlr;

import static org.junit.Assert.*;

import it.seltevo.lats.AgiCall;
import it.seltevo.lats.Samples;
import it.seltevo.lats.StdoutLoggingInterface;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.IncallCommand;
import it.seltevo.lats.models.LetocronoCommand;
import it.seltevo.lats.models.TelephonyUser;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 17: UserReachHandler's permission, transfer and intercom rules, and GeneralChanUtils as the flows use it. */
public class UserReachHandlerTest {
	private static TestDb db;
	private static TelephonyUser a1, a2, b, intercom;

	/**
	 * The flags are set after Samples.group returns, so the group is saved a second time to store
	 * them.
	 */
	private static AccessGroup group(String name, boolean callothers, boolean cantransfer) throws Exception {
		AccessGroup g = Samples.group(db, name);
		g.setCallothers(callothers);
		g.setCantransfer(cantransfer);
		db.groups.save(g);
		return g;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		db = new TestDb();
		AccessGroup closed = group("chiuso", false, true), open = group("aperto", true, false);
		a1 = Samples.user(db, closed, "a1", TelephonyUser.USERTYPE_PHONE);
		a2 = Samples.user(db, closed, "a2", TelephonyUser.USERTYPE_PHONE);
		b = Samples.user(db, open, "b", TelephonyUser.USERTYPE_PHONE);
		intercom = Samples.user(db, open, "cit", TelephonyUser.USERTYPE_INTERCOM);
		// This Letocrono command and the incall command on dial code 1 are what give the intercom
		// its features in the last assertion.
		LetocronoCommand lc = new LetocronoCommand();
		lc.setDescription("apri");
		lc.setElementId(7);
		lc.setActionType(1);
		db.letocronoCommands.save(lc);
		IncallCommand ic = new IncallCommand();
		ic.setUser(intercom.getId());
		ic.setCommand(lc.getId());
		ic.setDialcode("1");
		db.incallCommands.save(ic);
	}

	/** from calls to, both read back from the file; returns the commands other than the final status, then the dial outcome. */
	private static List<Object> reach(TelephonyUser from, TelephonyUser to) throws Exception {
		// The scripted PBX answers a DIAL to SIP/<callee username> with ANSWER.
		AgiCall c = AgiCall.place((req, ch) -> UserReachHandler.reachUser(db.users.getFullElement(to.getId()), ch,
				db.users.getFullElement(from.getId()), new StdoutLoggingInterface()), pbx -> pbx.dial("SIP/" + to.getUsername(), "ANSWER"));
		// The result is appended last, so a refused call comes back as just [null].
		List<Object> out = c.commands.stream().filter(s -> !s.contains("AJ_AGISTATUS")).collect(Collectors.toList());
		out.add(c.result);
		return out;
	}

	@Test
	public void permissionsTransferOptionsAndIntercomFeatures() throws Exception {
		// a group that cannot call others: refused outside it, allowed inside it; T / t follow caller and callee group
		assertEquals(Arrays.asList((Object) null), reach(a1, b));
		// a1 to a2: both are in "chiuso", which can transfer, so both T and t are set. b to a1:
		// only the callee's group can transfer, so only t is set.
		assertEquals(Arrays.asList("EXEC \"DIAL\" \"SIP/a2,30,Tt\"", "GET VARIABLE \"DIALSTATUS\"", "ANSWER"), reach(a1, a2));
		assertEquals(Arrays.asList("EXEC \"DIAL\" \"SIP/a1,30,t\"", "GET VARIABLE \"DIALSTATUS\"", "ANSWER"), reach(b, a1));
		// an intercom with incall commands calling: the callee-side features, passed on to the dialled leg
		assertEquals(Arrays.asList("SET VARIABLE \"__INTERCOM\" \"" + intercom.getId() + "\"",
				"SET VARIABLE \"__DYNAMIC_FEATURES\" \"icallcallee#icallcalleeone#icallcalleetwo#icallcalleethree\"",
				"EXEC \"DIAL\" \"SIP/b,30,\"", "GET VARIABLE \"DIALSTATUS\"", "ANSWER"), reach(intercom, b));
	}

	@Test
	public void inputPlaybackAndDialHelpers() throws Exception {
		// The two reads share one scripted press: the first gets 1234, the second gets null
		// because nothing is left to press, and the dial outcome is BUSY.
		AgiCall c = AgiCall.place((req, ch) -> {
			GeneralChanUtils.playSound("custom/benvenuti_leto", ch);
			String first = GeneralChanUtils.requireUserInput(4, 1, 20, "custom/disa-select", ch);
			String second = GeneralChanUtils.requireUserInput(4, 1, 20, "custom/disa-select", ch);
			return first + " " + second + " " + GeneralChanUtils.executeDial("SIP/a1", 30, "t", ch);
		}, pbx -> pbx.dial("SIP/a1", "BUSY").press("1234"));
		assertEquals("1234 null BUSY", c.result);
		String read = "EXEC \"READ\" \"INPVARIAB,custom/disa-select,4,,1,20\"";
		// Only EXEC commands are compared, which shows that a second READ is still sent when no
		// input arrives.
		assertEquals(Arrays.asList("EXEC \"BACKGROUND\" \"custom/benvenuti_leto\"", read, read, "EXEC \"DIAL\" \"SIP/a1,30,t\""), c.commands.stream().filter(s -> s.startsWith("EXEC")).collect(Collectors.toList()));
	}
}
