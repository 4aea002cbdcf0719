/*
 * Checks CPS and LCR routings against a single test database holding two lines, A and B, saved
 * once before any test. Each routing is built from rules that pair a prefix with a RoutingSet of
 * lines, saved whole, then routed both on the object read back and through RoutingMethodRegistry
 * lookups by method identifier and id. The helpers set and lines build sets from lines and print a
 * routing result as its destination followed by the line names in order. The LCR test also
 * collects DAO warnings to check when the LCR DAO reports a routing without a star rule.
 */
package it.seltevo.lats.dao;

import static org.junit.Assert.*;

import it.seltevo.lats.RoutingIndications;
import it.seltevo.lats.RoutingMethodRegistry;
import it.seltevo.lats.RoutingSet;
import it.seltevo.lats.Samples;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.models.CPSRouting;
import it.seltevo.lats.models.CPSRoutingRule;
import it.seltevo.lats.models.LCRRouting;
import it.seltevo.lats.models.LCRRoutingRule;
import it.seltevo.lats.models.LineRoutingSetElement;
import it.seltevo.lats.models.TelephonyLine;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: CPS and LCR routings with rules and line routing sets; RoutingMethodRegistry; the LCR warning. */
public class RoutingTest {
	private static TestDb db;
	/**
	 * Created once in setUp and shared by every test, so routing sets built in any test may refer
	 * to them by id.
	 */
	private static TelephonyLine a, b;

	@BeforeClass
	public static void setUp() throws Exception {
		db = new TestDb();
		a = Samples.line(db, "A", null);
		b = Samples.line(db, "B", null);
	}

	/**
	 * Adds lines by id in the order given, which becomes the order in which routes are tried;
	 * set(b, a) tries B first.
	 */
	private static RoutingSet set(TelephonyLine... lines) {
		RoutingSet rs = new RoutingSet();
		for (TelephonyLine l : lines)
			rs.addRoute(l.getId());
		return rs;
	}

	/**
	 * Reads each route's line object, so it needs sets whose routes carry their TelephonyLine; for
	 * destination 0612 over B then A it gives "0612 [B, A]".
	 */
	private static String lines(RoutingIndications ri) {
		List<String> out = new ArrayList<>();
		for (LineRoutingSetElement e : ri.getRoutingset().getRoutes())
			out.add(e.getLineObj().getName());
		return ri.getDestination() + " " + out;
	}

	/**
	 * Saves an LCR routing with one rule per prefix; the "*" rule routes only to B and every other
	 * prefix routes to A then B.
	 */
	private static LCRRouting lcr(String name, String... prefixes) throws Exception {
		LCRRouting r = new LCRRouting();
		r.setName(name);
		for (String p : prefixes) {
			LCRRoutingRule rule = new LCRRoutingRule();
			rule.setPrefix(p);
			rule.setRoutingSet(p.equals("*") ? set(b) : set(a, b));
			r.addRule(rule);
		}
		db.lcr.saveFull(r);
		return r;
	}

	@Test
	public void cpsStripsTheLongestPrefix() throws Exception {
		CPSRouting cps = new CPSRouting();
		cps.setName("cps");
		for (String p : new String[] { "00", "0039", "1" }) {
			CPSRoutingRule r = new CPSRoutingRule();
			r.setPrefix(p);
			r.setRoutingSet(p.equals("0039") ? set(b, a) : set(a));
			cps.addRule(r);
		}
		db.cps.saveFull(cps);
		CPSRouting back = db.cps.getCPSRoutingById(cps.getId());
		assertEquals("cps", back.getName());
		assertEquals(3, back.getCpsrules().size());
		// Prefixes 00 and 0039 both match 00390612, and the result shows the longer one, 0039,
		// stripped to leave 0612 on its own set B, A.
		assertEquals("0612 [B, A]", lines(back.route("00390612")));
		assertEquals("4420 [A]", lines(back.route("004420")));
		// 333 matches none of 00, 0039 or 1, so routing yields null rather than an empty result.
		assertNull(back.route("333"));
		// saved again without a rule: the stored rules follow
		assertEquals("2 [A]", lines(back.route("12")));
		// After this rule is removed and the routing saved, only two rules remain, and the
		// registry no longer routes 12, so the removed one was the rule on prefix 1.
		back.getCpsrules().remove(0);
		db.cps.saveFull(back);
		assertEquals(2, db.cps.getCPSRoutingById(cps.getId()).getCpsrules().size());
		assertNull(RoutingMethodRegistry.getRoutingIndications(CPSRouting.CPSROUTING_METHOD_IDENTIFIER, cps.getId(), "12"));
		// With rule 1 gone, 001 matches only 00, which is stripped to leave 1 on set A.
		assertEquals("1 [A]", lines(RoutingMethodRegistry.getRoutingIndications(CPSRouting.CPSROUTING_METHOD_IDENTIFIER, cps.getId(), "001")));
	}

	@Test
	public void replacingARuleLeavesItsOldSharedSetAlone() throws Exception {
		// Both sets are saved first so they have ids that the loop can check stay the same.
		RoutingSet shared = set(a), other = set(b);
		db.routingSets.saveRoutingSet(shared);
		db.routingSets.saveRoutingSet(other);
		Integer sharedId = shared.getId();
		CPSRouting cps = new CPSRouting();
		LCRRouting lcr = new LCRRouting();
		// rules 1 and 2 share a set, then rule 1 is replaced by one on another set
		String[] prefixes = { "1", "2", "1" };
		RoutingSet[] sets = { shared, shared, other };
		for (int k = 0; k < 3; k++) {
			CPSRoutingRule c = new CPSRoutingRule();
			c.setPrefix(prefixes[k]);
			c.setRoutingSet(sets[k]);
			cps.addRule(c);
			// Checked after every addRule on both routing types, so neither adding nor replacing a
			// rule changes the shared set's id.
			assertEquals(sharedId, shared.getId());
			LCRRoutingRule l = new LCRRoutingRule();
			l.setPrefix(prefixes[k]);
			l.setRoutingSet(sets[k]);
			lcr.addRule(l);
			assertEquals(sharedId, shared.getId());
		}
		// The replacing rule for prefix 1 ends up second in the list and points at other, with two
		// rules left.
		assertEquals(other.getId(), cps.getCpsrules().get(1).getRoutingsetId());
		CPSRoutingRule empty = new CPSRoutingRule();
		empty.setPrefix("0");
		empty.setRoutingSet(new RoutingSet());
		// A rule whose set has no routes prints its prefix followed by an empty pair of brackets.
		assertEquals("0 -> ()", empty.toString());
	}

	@Test
	public void editedRoutingSetKeepsItsRoutes() throws Exception {
		RoutingSet rs = set(a, b);
		db.routingSets.saveRoutingSet(rs);
		RoutingSet back = db.routingSets.getRoutingSetById(rs.getId());
		// Adds A again to a set read back from the database, so a line may appear twice in one
		// set.
		back.addRoute(a.getId());
		db.routingSets.saveRoutingSet(back);
		// The reloaded set holds all three routes in order, so saving the edited set keeps its
		// original two routes and appends the new one.
		assertEquals("(A --> B --> A)", db.routingSets.getRoutingSetById(rs.getId()).toString());
	}

	@Test
	public void lcrFallsBackToStarAndWarnsWithoutIt() throws Exception {
		List<String> warnings = new ArrayList<>();
		// Every DAO warning is kept as its message so the test can count them.
		db.lcr.setWarningOutputWriter(w -> warnings.add(w.getMessage()));
		// A routing that has a star rule raises no warning.
		LCRRouting r = lcr("lcr", "39", "3906", "*");
		assertTrue(warnings.isEmpty());
		LCRRouting back = (LCRRouting) RoutingMethodRegistry.getRoutingMethod(LCRRouting.LCRROUTING_METHOD_IDENTIFIER, r.getId());
		assertEquals(3, back.getLcrroutes().size());
		// LCR picks the longest matching prefix, 3906 over 39, but unlike CPS leaves the
		// destination whole: 3906123 stays 3906123 on A then B.
		assertEquals("3906123 [A, B]", lines(back.route("3906123")));
		// 0612 matches neither 39 nor 3906, so it falls back to the "*" rule, which routes only to
		// B.
		assertEquals("0612 [B]", lines(back.route("0612")));
		// A routing saved with no "*" rule adds exactly one warning.
		lcr("nostar", "39");
		assertEquals(1, warnings.size());
		// The second stored LCR routing, without a star, gives null for a number that no prefix
		// matches.
		assertNull(db.lcr.getAllLCRRouting().get(1).route("0612"));
		assertEquals(Integer.valueOf(LCRRouting.LCRROUTING_METHOD_IDENTIFIER), RoutingMethodRegistry.getRMSByRoutingMethodClass(LCRRouting.class));
		// Both LCR routings saved by this test are listed under the LCR identifier.
		assertEquals(2, RoutingMethodRegistry.getRoutingMethodsByType(LCRRouting.LCRROUTING_METHOD_IDENTIFIER).size());
	}
}
