/*
 * Tests AccessGroupDao on one TestDb shared by its three tests. A group saved through
 * saveAccessGroup with a CPS routing must come back with the route type, the route id and the
 * resolved routing object. A password that is not numeric, or a null required flag, must be
 * refused without writing anything. A group with no routing method gets exactly one warning and
 * can still be found by its Asterisk context.
 */
package it.seltevo.lats.dao;

import static org.junit.Assert.*;

import com.muscariello.smm.SMMValidationException;
import com.muscariello.smm.warn.SMMWarning;

import it.seltevo.lats.TestDb;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.CPSRouting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: access groups with their routing method, validation and warning, lookup by context. */
public class AccessGroupDaoTest {
	private static TestDb t;

	@BeforeClass
	public static void setUp() throws Exception {
		t = new TestDb();
	}

	/**
	 * Outcalls, transfer and calling others are all enabled. The helper is package-private so that
	 * AnsweringGroupDaoTest can reuse it.
	 */
	static AccessGroup group(String name, boolean letocronoen, String letopass) {
		AccessGroup g = new AccessGroup();
		g.setGroupName(name);
		g.setOutcallsen(true);
		g.setCantransfer(true);
		g.setLetocronoen(letocronoen);
		g.setCallothers(true);
		g.setLetopass(letopass);
		return g;
	}

	@Test
	public void routingMethodComesBack() throws Exception {
		CPSRouting cps = new CPSRouting();
		cps.setName("cps-a");
		cps.setCpsrules(new ArrayList<>());
		t.cps.saveFull(cps);
		AccessGroup g = group("routed", true, "1234");
		g.setRoutingMethod(cps);
		t.groups.saveAccessGroup(Collections.singletonList(g), false);

		// getFullElement resolves the stored route type and id back into the CPSRouting object.
		AccessGroup back = t.groups.getFullElement(g.getId());
		assertEquals(Integer.valueOf(CPSRouting.CPSROUTING_METHOD_IDENTIFIER), back.getOutboundRouteType());
		assertEquals(cps.getId(), back.getOutboundRouteId());
		assertEquals("cps-a", ((CPSRouting) back.getRoutingMethod()).getName());
		assertEquals("1234", back.getLetopass());
		// The same resolution must happen in the bulk getFullElements, checked here on this test's
		// group only.
		for (AccessGroup a : t.groups.getFullElements())
			if (a.getId().equals(g.getId()))
				assertEquals(cps.getId(), a.getRoutingMethod().getRoutingMethodIdentifier());
	}

	@Test
	public void nonNumericPasswordRefused() throws Exception {
		// The count is taken first because the database is shared with other tests; an equal count
		// afterwards shows the refused save wrote nothing.
		int before = t.groups.getAllElements().size();
		try {
			t.groups.saveAccessGroup(Collections.singletonList(group("badpass", true, "12a")), false);
			fail();
		} catch (SMMValidationException e) {
			assertEquals(before, t.groups.getAllElements().size());
		}
		AccessGroup unset = group("unset", false, null);
		unset.setLetocronoen(null); // required: refused before the group's own checks
		try {
			t.groups.save(unset);
			fail();
		} catch (SMMValidationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("letocronoen"));
		}
		AccessGroup nopass = group("nopass", true, null); // letopass is nullable: no password to check
		t.groups.saveAccessGroup(Collections.singletonList(nopass), false);
		assertTrue(t.groups.getElement(nopass.getId()).getLetocronoen());
	}

	@Test
	public void noRoutingMethodWarnsAndContextFindsIt() throws Exception {
		List<SMMWarning> warnings = new ArrayList<>();
		// Warnings are collected into the list; the writer is set back to null afterwards so saves
		// in other tests on the shared DAO do not add to it.
		t.groups.setWarningOutputWriter(warnings::add);
		AccessGroup g = group("unrouted", false, null);
		t.groups.saveAccessGroup(Collections.singletonList(g), false);
		t.groups.setWarningOutputWriter(null);
		assertEquals(1, warnings.size());
		assertTrue(warnings.get(0).getMessage().contains("'unrouted'"));

		AccessGroup back = t.groups.getAccessGroupByAsteriskContext(g.getAsteriskContext());
		assertEquals("unrouted", back.getGroupName());
		assertNull(t.groups.getFullElement(g.getId()).getRoutingMethod());
		// The context lookup must match exactly: a known context with "-x" appended finds nothing.
		assertNull(t.groups.getAccessGroupByAsteriskContext("accessgroup-" + g.getId() + "-x"));
	}
}
