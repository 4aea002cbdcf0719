/*
 * Checks how the users DAO validates telephony users, warns about hosts and looks users up, all in
 * one test database with the group "uffici" saved once in setUp. A refused save must leave no user
 * with that username, and a register-in line holding a username blocks a user from taking the same
 * one. Full lookups are expected to fill in the access group object, the access mode and the codec
 * list.
 */
package it.seltevo.lats.dao;

import static org.junit.Assert.*;

import com.muscariello.smm.SMMValidationException;
import com.muscariello.smm.warn.SMMWarning;

import it.seltevo.lats.TelephonySystemProperties;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: telephony users: validation, internet-host warning, lookups, full elements. */
public class TelephonyUserDaoTest {
	private static TestDb t;
	private static AccessGroup g;

	@BeforeClass
	public static void setUp() throws Exception {
		t = new TestDb();
		g = AccessGroupDaoTest.group("uffici", false, "");
		t.groups.save(g);
	}

	/**
	 * Builds a user that passes validation, with a private /24 host range and two codecs; user and
	 * line helpers in other tests reuse it.
	 */
	static TelephonyUser user(String username, int groupId, int type) {
		TelephonyUser u = new TelephonyUser();
		u.setName("Utente " + username);
		u.setUsername(username);
		u.setPassword("pw");
		u.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
		u.setUserType(type);
		u.setAccessGroup(groupId);
		u.setAllowedHostsArray(Arrays.asList("192.168.1.0/24"));
		u.setMediumAccessMode(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT);
		u.setExternalAccessMedium(0);
		u.setCodecsArray(Arrays.asList("alaw", "ulaw"));
		return u;
	}

	/**
	 * After the validation error, lookup by username must find nothing, so a refused save stores
	 * no row.
	 */
	private static void refused(TelephonyUser u, String field) throws Exception {
		try {
			t.users.save(u);
			fail(field);
		} catch (SMMValidationException e) {
			assertNull(t.users.getByUsername(u.getUsername()));
		}
	}

	@Test
	public void refusedUsers() throws Exception {
		TelephonyUser u = user("nohost", g.getId(), TelephonyUser.USERTYPE_PHONE);
		// An allowed-hosts list holding one empty entry is refused, and a null list is refused as
		// well.
		u.setAllowedHostsArray(Arrays.asList(""));
		refused(u, "allowedHosts");
		u.setAllowedHosts(null);
		refused(u, "allowedHosts");
		u = user("nocodec", g.getId(), TelephonyUser.USERTYPE_PHONE);
		u.setCodecsArray(Collections.emptyList());
		refused(u, "codecs");

		TelephonyLine l = TelephonyLineDaoTest.line("provider", TelephonyLine.REGISTER_IN_DYNAMIC_HOST);
		l.setUsername("taken");
		// Saves a register-in line whose username, taken, is then refused for a user.
		t.lines.saveTelephonyLine(Collections.singletonList(l), false);
		refused(user("taken", g.getId(), TelephonyUser.USERTYPE_PHONE), "username");
	}

	@Test
	public void internetHostWarns() throws Exception {
		List<SMMWarning> warnings = new ArrayList<>();
		t.users.setWarningOutputWriter(warnings::add);
		TelephonyUser u = user("remote", g.getId(), TelephonyUser.USERTYPE_PHONE);
		u.setAllowedHostsArray(Arrays.asList("10.0.0.0/8", "203.0.113.7"));
		t.users.save(u);
		// Clears the writer so later saves on the shared DAO add nothing to this list.
		t.users.setWarningOutputWriter(null);
		assertEquals(1, warnings.size());
		assertTrue(warnings.get(0).getMessage(), warnings.get(0).getMessage().contains("203.0.113.7"));
		assertFalse(warnings.get(0).getMessage().contains("10.0.0.0"));
		assertEquals(u.getId(), t.users.getByUsername("remote").getId());
		// One set element means the saved user and the user read back are equal, so they hash the
		// same.
		assertEquals(1, new HashSet<>(Arrays.asList(u, t.users.getByUsername("remote"))).size()); // one user loaded twice
	}

	@Test
	public void fullUsersOfAGroup() throws Exception {
		AccessGroup other = AccessGroupDaoTest.group("altro", false, "");
		t.groups.save(other);
		TelephonyUser a = user("a100", g.getId(), TelephonyUser.USERTYPE_PHONE);
		TelephonyUser b = user("b100", other.getId(), TelephonyUser.USERTYPE_FAX);
		t.users.save(Arrays.asList(a, b));

		// Only b100 is in the other group, so exactly one full user comes back.
		List<TelephonyUser> full = t.users.getFullUsersByGroupId(other.getId());
		assertEquals(1, full.size());
		assertEquals("altro", full.get(0).getAccessGroupObj().getGroupName());
		assertEquals(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT, full.get(0).getAccessMode().getMediumAccessMode());
		assertEquals(Arrays.asList("alaw", "ulaw"), full.get(0).getCodecsArray());
		TelephonyUser found = t.users.getFullByUsernameAndTech("a100", TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
		assertEquals("uffici", found.getAccessGroupObj().getGroupName());
		// The same username under the IAX2 technology finds nothing.
		assertNull(t.users.getByUsernameAndTech("a100", TelephonySystemProperties.TECHNOLOGY_VOIP_IAX2));
	}
}
