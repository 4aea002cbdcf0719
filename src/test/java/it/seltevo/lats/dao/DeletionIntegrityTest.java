/*
 * Checks what the deletion listeners in TestDb do on one shared database. Deleting a user takes
 * its incall commands, its extension and its answering-group membership, while an identical second
 * user keeps all of these. Deleting anything still referenced is refused with a DeletionException,
 * and that object and its links stay as they were. Covered are a routing set in a CPS rule, a CPS
 * routing used by a group, a line in a routing set, a flow instance answering a line, and an audio
 * message an IVR plays.
 */
package it.seltevo.lats.dao;

import static org.junit.Assert.*;

import it.seltevo.lats.RoutingSet;
import it.seltevo.lats.Samples;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.icms.ICMSCVScalar;
import it.seltevo.lats.icms.impl.ICMSInstanceImplementation;
import it.seltevo.lats.icms.v1.StandardIncomingCallFlow;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.AnsweringGroup;
import it.seltevo.lats.models.AudioMessage;
import it.seltevo.lats.models.CPSRouting;
import it.seltevo.lats.models.CPSRoutingRule;
import it.seltevo.lats.models.IncallCommand;
import it.seltevo.lats.models.LetocronoCommand;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.muscariello.smm.DeletionException;

/** Job 9: what a deletion takes along, and what it is refused for (leaving everything in place). */
public class DeletionIntegrityTest {
	private static TestDb db;
	private static AccessGroup group;

	@BeforeClass
	public static void setUp() throws Exception {
		db = new TestDb();
		group = Samples.group(db, "g");
	}

	/**
	 * Unlike Runnable, this lets a lambda throw checked exceptions.
	 */
	private interface Deletion {
		void run() throws Exception;
	}

	/**
	 * Passes only if the deletion throws DeletionException with a message that contains why; a
	 * normal return fails, and any other exception propagates and fails the test.
	 */
	private static void refused(String why, Deletion d) throws Exception {
		try {
			d.run();
			fail("deleted");
		} catch (DeletionException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(why));
		}
	}

	@Test
	public void userTakesItsCommandsExtensionsAndMemberships() throws Exception {
		TelephonyUser u = Samples.user(db, group, "301", TelephonyUser.USERTYPE_INTERCOM);
		TelephonyUser other = Samples.user(db, group, "302", TelephonyUser.USERTYPE_INTERCOM);
		LetocronoCommand lc = new LetocronoCommand();
		lc.setDescription("cancello");
		lc.setElementId(1);
		lc.setActionType(1);
		db.letocronoCommands.save(lc);
		// Both users get the same command on dial code 1 and an extension equal to their username,
		// so the second user can show what survives the first user's deletion.
		for (TelephonyUser x : new TelephonyUser[] { u, other }) {
			IncallCommand ic = new IncallCommand();
			ic.setUser(x.getId());
			ic.setCommand(lc.getId());
			ic.setDialcode("1");
			db.incallCommands.save(ic);
			db.dialplan.saveDialplanableElement(null, x.getUsername(), x);
		}
		AnsweringGroup ag = new AnsweringGroup();
		ag.setGroupName("tutti");
		ag.setMyUsers(Arrays.asList(u, other));
		db.answeringGroups.saveComplete(ag);

		// The group still has users, so it cannot be deleted.
		refused("Utenza Telefonica", () -> db.groups.deleteByPk(group.getId()));
		assertNotNull(db.groups.getElement(group.getId()));

		db.users.deleteElement(u);
		assertNull(db.users.getElement(u.getId()));
		assertTrue(db.incallCommands.getIncallCommandsByTelephonyUser(u).isEmpty());
		assertNull(db.dialplan.getElementAtExtesion("301"));
		// The answering group keeps its other member: 2 members before, 1 after.
		assertEquals(1, db.answeringGroups.getCompleteElement(ag.getId()).getMyUsers().size());
		// the other user keeps all of it
		assertEquals(1, db.incallCommands.getIncallCommandsByTelephonyUser(other).size());
		assertEquals("302", ((TelephonyUser) db.dialplan.getElementAtExtesion("302")).getUsername());
	}

	@Test
	public void refusedWhileInUse() throws Exception {
		// a routing set used by a CPS rule; the routing used by a group
		TelephonyLine l = Samples.line(db, "L", null);
		// The set routes to line L and is saved before the rule so that it has an id; the rule
		// sends prefix "0" to it.
		RoutingSet rs = new RoutingSet();
		rs.addRoute(l.getId());
		CPSRoutingRule rule = new CPSRoutingRule();
		db.routingSets.saveRoutingSet(rs);
		rule.setPrefix("0");
		rule.setRoutingSet(rs);
		CPSRouting cps = new CPSRouting();
		cps.setName("cps");
		cps.addRule(rule);
		db.cps.saveFull(cps);
		// the first deletion of the process, before any rule was loaded
		refused("regole CPS", () -> db.routingSets.deleteRoutingSetById(rs.getId()));
		AccessGroup routed = new AccessGroup();
		routed.setGroupName("routed");
		routed.setOutcallsen(true);
		routed.setCantransfer(false);
		routed.setLetocronoen(false);
		routed.setCallothers(false);
		routed.setRoutingMethod(cps);
		db.groups.saveAccessGroup(Arrays.asList(routed), false);
		// The CPS routing is now the routing method of a group.
		refused("gruppi di accesso", () -> db.cps.deleteElement(cps));
		// Line L is still in the rule's routing set.
		refused("Gruppo Priorit", () -> db.lines.deleteElement(l));
		// After three refused deletions, the rule still prints prefix 0 routed to line L.
		assertEquals("0 -> (L)", db.cps.getCPSRoutingById(cps.getId()).getCpsrules().get(0).toString());

		// a flow instance answering a line
		ICMSInstanceImplementation in = new ICMSInstanceImplementation();
		in.setName("ingresso");
		in.setICMS(db.icms.registryLookup(StandardIncomingCallFlow.ICMS_IDENTIFIER));
		in.setConfigurationParam(new ICMSCVScalar(StandardIncomingCallFlow.PARAM_DEST_TYPE, StandardIncomingCallFlow.MODE_EXTENSION));
		in.setConfigurationParam(new ICMSCVScalar(StandardIncomingCallFlow.PARAM_EXTENSION, "201"));
		db.icms.saveICMSInstance(in);
		Samples.line(db, "M", in.getId());
		refused("Linea", () -> db.icms.deleteICMSInstance(in));
		// The refused deletion leaves the instance's saved parameters intact.
		assertEquals("201", db.icms.loadICMSInstance(in.getId()).getConfigurationParam(StandardIncomingCallFlow.PARAM_EXTENSION).getScalarValue());

		// an audio message a flow instance plays
		TelephonyUser u = Samples.user(db, routed, "401", TelephonyUser.USERTYPE_PHONE);
		db.dialplan.saveDialplanableElement(null, "401", u);
		AudioMessage am = Samples.audio(db, "benvenuto");
		// The IVR plays am, and its default destination is the first value object in the dialplan,
		// whichever extension that is.
		ICMSInstanceImplementation menu = Samples.ivr(db, "menu", am, db.dialplan.getAllValueObjects().get(0));
		db.icms.saveICMSInstance(menu);
		refused("menu", () -> db.audioMessages.deleteElement(am));
		assertEquals("benvenuto", db.audioMessages.getElement(am.getId()).getName());

		// an IVR with an extension, answering a line: the refused deletion keeps the extension
		db.dialplan.saveDialplanableElement(null, "7300", menu);
		Samples.line(db, "N", menu.getId());
		refused("Linea", () -> db.icms.deleteICMSInstance(menu));
		assertNotNull(db.dialplan.getElementAtExtesion("7300"));
	}
}
