package it.seltevo.lats.callhdlr;

import static org.junit.Assert.*;

import it.seltevo.lats.AgiCall;
import it.seltevo.lats.Samples;
import it.seltevo.lats.StdoutLoggingInterface;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.LetocronoCommand;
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

/** Job 18: a Letocrono command on a call, against the Letocrono stand-in. */
public class LetocronoCmdHdlrTest {
	private static LetocronoServer leto;
	private static LetocronoCommandClient client;
	private static TestDb db;
	private static TelephonyUser user;

	@BeforeClass
	public static void setUp() throws Exception {
		// Port 0 lets the server take any free port, which getPort reports afterwards.
		leto = new LetocronoServer(0, Arrays.asList("7;1;Luce;Giardino;;0;0", "8;2;Temperatura;Casa;gradi;21;1", "9;1;Cancello;Ingresso;;0;0"));
		leto.start();
		client = new LetocronoCommandClient(InetAddress.getLoopbackAddress(), leto.getPort());
		db = new TestDb(leto.getPort());
		AccessGroup g = Samples.group(db, "g");
		// The user's group has Letocrono enabled with password 1234, which the tests key or
		// mistype.
		g.setLetocronoen(true);
		g.setLetopass("1234");
		db.groups.save(g);
		user = Samples.user(db, g, "201", TelephonyUser.USERTYPE_PHONE);
	}

	@AfterClass
	public static void tearDown() {
		// Stopped once, after every test in the class has run.
		leto.stop();
	}

	/** Runs a saved command (element, action) for the saved user, who keys password; returns the handler's result. */
	private static AgiCall run(int element, int action, String password) throws Exception {
		// Each call saves a new command row, so every test runs with a command that has its own
		// id.
		LetocronoCommand c = new LetocronoCommand();
		c.setDescription("cmd " + element + "/" + action);
		c.setElementId(element);
		c.setActionType(action);
		db.letocronoCommands.save(c);
		// The handler gets the command and the user as read back from the file, not the objects
		// held in memory; the scripted PBX answers the handler's READ by pressing password.
		return AgiCall.place((request, chan) -> LetocronoCmdHdlr.executeLetocronoCommand(db.letocronoCommands.getObject(c.getId()), client,
				db.users.getFullElement(user.getId()), chan, new StdoutLoggingInterface()), pbx -> pbx.press(password));
	}

	private static List<String> played(AgiCall c) {
		// Drops GET and SET VARIABLE, so indexes in the tests count ANSWER as 0 and the password
		// READ as 1.
		return c.commands.stream().filter(s -> !s.matches("(GET|SET) VARIABLE.*")).collect(Collectors.toList());
	}

	@Test
	public void activateMakesElementActive() throws Exception {
		AgiCall c = run(7, 1, "1234");
		assertEquals(Arrays.asList("ANSWER", "EXEC \"READ\" \"INPVARIAB,custom/disa_password,4,,1,15\"",
				"EXEC \"BACKGROUND\" \"custom/leto_cmdactive\""), played(c));
		assertEquals(true, c.result);
		// Once the password is accepted, action 1 on element 7 leaves it with status 1 on the
		// server.
		assertEquals(Integer.valueOf(1), client.getElementStatus(7).getStatus());
	}

	@Test
	public void valueIsSaid() throws Exception {
		AgiCall c = run(8, 5, "1234");
		List<String> p = played(c);
		assertEquals("EXEC \"BACKGROUND\" \"custom/leto_valueis\"", p.get(2));
		// Only the start is fixed: the number spoken is the element's value from the server, 21,
		// and the unit "gradi" follows it.
		assertTrue(p.get(3), p.get(3).startsWith("SAY NUMBER \"21"));
		assertEquals("SAY ALPHA \"gradi\" \"\"", p.get(4));
		assertEquals(true, c.result);
	}

	@Test
	public void wrongPasswordChangesNothing() throws Exception {
		// A wrong password plays the invalid-password prompt, the handler returns false, and
		// element 9 keeps status 0.
		AgiCall c = run(9, 1, "0000");
		assertEquals("EXEC \"BACKGROUND\" \"custom/disa_invalidpwd\"", played(c).get(2));
		assertEquals(false, c.result);
		assertEquals(Integer.valueOf(0), client.getElementStatus(9).getStatus());
	}
}
