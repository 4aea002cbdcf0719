/*
 * Tests AnsweringGroupDao with a TestDb of its own. Three users of one access group are saved. An
 * answering group is saved with two members, then saved again with a different pair. The test
 * checks the stored members, the users still available, and that a complete delete removes the
 * group and its member rows while keeping the users.
 */
package it.seltevo.lats.dao;

import static org.junit.Assert.*;

import it.seltevo.lats.TestDb;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.AnsweringGroup;
import it.seltevo.lats.models.TelephonyUser;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** Job 5: answering groups saved with their members, available users, complete deletion. */
public class AnsweringGroupDaoTest {

	/**
	 * Collected into a TreeSet, so the comparisons ignore the order in which users come back.
	 */
	private static Set<String> usernames(List<TelephonyUser> users) {
		Set<String> out = new TreeSet<>();
		for (TelephonyUser u : users)
			out.add(u.getUsername());
		return out;
	}

	@Test
	public void groupWithMembers() throws Exception {
		TestDb t = new TestDb();
		AccessGroup g = AccessGroupDaoTest.group("g", false, "");
		t.groups.save(g);
		TelephonyUser a = TelephonyUserDaoTest.user("201", g.getId(), TelephonyUser.USERTYPE_PHONE);
		TelephonyUser b = TelephonyUserDaoTest.user("202", g.getId(), TelephonyUser.USERTYPE_PHONE);
		TelephonyUser c = TelephonyUserDaoTest.user("203", g.getId(), TelephonyUser.USERTYPE_PHONE);
		t.users.save(Arrays.asList(a, b, c));

		AnsweringGroup ag = new AnsweringGroup();
		ag.setGroupName("centralino");
		ag.setMyUsers(Arrays.asList(a, b));
		t.answeringGroups.saveComplete(ag);
		ag.setMyUsers(Arrays.asList(a, c)); // saving again replaces the members
		t.answeringGroups.saveComplete(ag);

		AnsweringGroup back = t.answeringGroups.getCompleteElement(ag.getId());
		assertEquals("centralino", back.getGroupName());
		assertEquals(new TreeSet<>(Arrays.asList("201", "203")), usernames(back.getMyUsers()));
		List<AnsweringGroup> all = t.answeringGroups.getCompleteElements();
		assertEquals(1, all.size());
		assertEquals(2, all.get(0).getMyUsers().size());
		// Given the group, 202 is the only user of the access group that is not a member.
		assertEquals(new TreeSet<>(Arrays.asList("202")), usernames(t.answeringGroups.getAvailableUsersByGroup(back)));

		t.answeringGroups.deleteComplete(back);
		assertNull(t.answeringGroups.getElement(ag.getId()));
		assertTrue(t.answeringGroupComponents.getGroupComponents(ag.getId()).isEmpty());
		// deleteComplete leaves the users themselves: all three remain.
		assertEquals(3, t.users.getAllElements().size());
	}
}
