package it.seltevo.lats.cdr.dao;

import static org.junit.Assert.*;

import it.seltevo.lats.CallInfo;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.cdr.model.CDR;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: a call of each type saved from its CallInfo, read back filtered, with a transfer branch under its parent. */
public class CDRDaoTest {
	private static TestDb db;

	@BeforeClass
	public static void setUp() throws Exception {
		db = new TestDb();
	}

	private static CallInfo call(int type, String uid, long start, int outcome) throws Exception {
		CallInfo c = new CallInfo();
		c.setCalltype(type);
		c.setUniqueid(uid);
		c.setStartTimestamp(start);
		c.setOutcome(outcome);
		c.setDestination("dest" + uid);
		c.setCallerid("0612345");
		TelephonyUser u = new TelephonyUser();
		u.setName("Mario");
		u.setUsername("201");
		c.setSourceUser(u);
		TelephonyLine l = new TelephonyLine();
		l.setName("linea" + uid);
		c.setSourceLine(l);
		c.setDestinationLine(l);
		return c;
	}

	/** Each root as "uid source line [branch uids]". */
	private static List<String> show(List<CDR> roots) {
		List<String> out = new ArrayList<>();
		for (CDR r : roots) {
			List<String> b = new ArrayList<>();
			if (r.getDaughterCalls() != null)
				for (CDR d : r.getDaughterCalls())
					b.add(d.getUniqueId() + " " + d.getSource());
			out.add(r.getUniqueId() + " " + r.getSource() + " " + r.getTelephonyLine() + (b.isEmpty() ? "" : " " + b));
		}
		return out;
	}

	@Test
	public void callsComeBackFilteredWithBranches() throws Exception {
		CallInfo c2 = call(2, "2", 2000, CallInfo.OUTCOME_BUSY);
		db.cdr.save(call(1, "1", 1000, CallInfo.OUTCOME_ANSWERED));
		db.cdr.save(c2);
		db.cdr.save(call(3, "3", 3000, CallInfo.OUTCOME_ANSWERED));
		db.cdr.save(call(4, "4", 4000, CallInfo.OUTCOME_UNANSWERED));
		CallInfo branch = call(2, "2.1", 2100, CallInfo.OUTCOME_ANSWERED);
		branch.setTransferBranch(true);
		branch.setParent(c2);
		db.cdr.save(branch);

		assertEquals(List.of("1 0612345 linea1", "2 Mario (201) - [2.1 Mario (201)]", "3 LetoCrono linea3", "4 Mario (201) -"),
				show(db.cdr.getCalls(null, null, null, null)));
		assertEquals(List.of("2 Mario (201) - [2.1 Mario (201)]"), show(db.cdr.getCalls(2, null, null, null)));
		assertEquals(List.of("1 0612345 linea1", "3 LetoCrono linea3"), show(db.cdr.getCalls(-1, null, null, CallInfo.OUTCOME_ANSWERED)));
		assertEquals(List.of("2 Mario (201) - [2.1 Mario (201)]", "3 LetoCrono linea3"), show(db.cdr.getCalls(null, 1500L, 3500L, null)));
		assertEquals(List.of("4 Mario (201) -", "3 LetoCrono linea3"), show(db.cdr.getLastNRecords(3)));
		List<CDR> last = db.cdr.getLastNRecords(0, 5);
		assertEquals(List.of("4 Mario (201) -", "3 LetoCrono linea3", "2 Mario (201) - [2.1 Mario (201)]", "1 0612345 linea1"), show(last));
		CDR b = last.get(2).getDaughterCalls().get(0);
		assertEquals("2", b.getReferUniqueId());
		assertEquals(Integer.valueOf(CallInfo.OUTCOME_ANSWERED), b.getOutcome());
		assertEquals("", last.get(0).getReferUniqueId());
		// exported as JSON: escaped text, null for a missing value
		CDR first = last.get(3);
		first.setAdditionalInfo("a\\b\nc");
		String json = first.exportJSON();
		assertTrue(json, json.contains("\"additionalInfo\": \"a\\\\b\\u000ac\"") && json.contains("\"sourceHost\": null,"));
	}
}
