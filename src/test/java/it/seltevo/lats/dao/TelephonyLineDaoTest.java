/*
 * Saves telephony lines in the three registration modes (register out, register in with a dynamic
 * host, no registration) and checks which are refused, which warnings come back, and what trunk
 * name each line gets. Every save goes through saveTelephonyLine with a one-element list, and the
 * warnings it raises are gathered in a shared list that is cleared before each save. The last test
 * links a line to a saved standard incoming flow, then reads the full object back to check the
 * inbound rule, the access mode, dialplan rewriting and the channel string.
 */
package it.seltevo.lats.dao;

import static org.junit.Assert.*;

import com.muscariello.smm.SMMValidationException;
import com.muscariello.smm.warn.SMMWarning;

import it.seltevo.lats.TelephonySystemProperties;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.icms.ICMSCVScalar;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.impl.ICMSInstanceImplementation;
import it.seltevo.lats.icms.v1.StandardIncomingCallFlow;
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

/** Job 4: telephony lines in each registration mode, full objects, dialplan rewriting. */
public class TelephonyLineDaoTest {
	private static TestDb t;
	/**
	 * Filled by the DAO's warning writer, which setUp registers, and cleared by save, so each call
	 * sees only its own warnings.
	 */
	private static final List<SMMWarning> warnings = new ArrayList<>();

	@BeforeClass
	public static void setUp() throws Exception {
		t = new TestDb();
		t.lines.setWarningOutputWriter(warnings::add);
	}

	/**
	 * Builds a line that passes validation; only register-in lines get the host "dynamic", and
	 * every other mode gets a provider host name.
	 */
	static TelephonyLine line(String name, Integer registration) {
		TelephonyLine l = new TelephonyLine();
		l.setName(name);
		l.setRegistration(registration);
		l.setUsername(name + "-user");
		l.setPassword("secret");
		l.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
		l.setMediumAccessMode(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT);
		l.setExternalAccessMedium(0);
		l.setUseOutboundProxy(false);
		l.setCalleridMode(TelephonyLine.CALLERIDMODE_TRANSPARENT);
		l.setRegistrarHost(registration.equals(TelephonyLine.REGISTER_IN_DYNAMIC_HOST) ? "dynamic" : "sip.provider.test");
		l.setAllowedHostsArray(Arrays.asList("192.168.1.1"));
		l.setCodecsArray(Arrays.asList("alaw"));
		l.setDtmfmode("rfc2833");
		l.setGenerateContact(false);
		l.setWatchToHeader(false);
		l.setConcurrentCalls(2);
		return l;
	}

	private static List<String> save(TelephonyLine l) throws Exception {
		warnings.clear();
		t.lines.saveTelephonyLine(Collections.singletonList(l), false);
		List<String> out = new ArrayList<>();
		for (SMMWarning w : warnings)
			out.add(w.getMessage());
		return out;
	}

	/**
	 * Expects a validation error and checks the row count did not change, so a refused line leaves
	 * no partial row.
	 */
	private static void refused(TelephonyLine l) throws Exception {
		int before = t.lines.getAllElements().size();
		try {
			save(l);
			fail(l.getName());
		} catch (SMMValidationException e) {
			assertEquals(before, t.lines.getAllElements().size());
		}
	}

	@Test
	public void registerOutAndNoRegister() throws Exception {
		TelephonyLine out = line("out", TelephonyLine.REGISTER_OUT_REGISTRAR);
		List<String> w = save(out);
		assertEquals(w.toString(), 1, w.size());
		// A register-out line with no inbound route raises exactly one warning, about the incoming
		// routing rule.
		assertTrue(w.get(0).contains("regola di instradamento in ingresso"));
		String trunk = t.lines.getElement(out.getId()).getTrunkname();
		// Register-out lines get a generated name: "trunk-" followed by eight lowercase hex
		// digits.
		assertTrue(trunk, trunk.matches("trunk-[0-9a-f]{8}"));
		out.setName("out renamed");
		save(out); // an update keeps its trunkname
		assertEquals(trunk, t.lines.getByTrunkname(trunk).getTrunkname());
		// The lookup by trunk name and technology returns the renamed line.
		assertEquals("out renamed", t.lines.getByTrunknameAndTech(trunk, TelephonySystemProperties.TECHNOLOGY_VOIP_SIP).getName());

		TelephonyLine nopass = line("outnopass", TelephonyLine.REGISTER_OUT_REGISTRAR);
		// A blank password is refused for a register-out line.
		nopass.setPassword(" ");
		refused(nopass);
		TelephonyLine nocodec = line("nocodec", TelephonyLine.NO_REGISTER);
		// A codec list holding only a blank entry is refused.
		nocodec.setCodecsArray(Arrays.asList(" "));
		refused(nocodec);

		TelephonyLine none = line("none", TelephonyLine.NO_REGISTER);
		// With no registration, a null password is accepted; the fixed caller ID and generated
		// contact raise three warnings, of which the first two are checked.
		none.setPassword(null);
		none.setCalleridMode(TelephonyLine.CALLERIDMODE_FIXED);
		none.setGenerateContact(true);
		w = save(none);
		assertEquals(w.toString(), 3, w.size());
		assertTrue(w.get(0).contains("'Utilizza la prima delle numerazioni RTG"));
		assertTrue(w.get(1).contains("Identificativo chiamante fissato"));
		// No-register lines also get a generated trunk name.
		assertTrue(t.lines.getElement(none.getId()).getTrunkname().startsWith("trunk-"));
	}

	@Test
	public void registerIn() throws Exception {
		TelephonyLine in = line("in", TelephonyLine.REGISTER_IN_DYNAMIC_HOST);
		in.setAllowedHostsArray(Arrays.asList("203.0.113.9"));
		List<String> w = save(in);
		// The first warning for a register-in line names its allowed host.
		assertTrue(w.get(0), w.get(0).contains("203.0.113.9"));
		// A register-in line uses its username as the trunk name, so it can be found again by
		// username.
		assertEquals("in-user", t.lines.getElement(in.getId()).getTrunkname());
		assertEquals(in.getId(), t.lines.getRegisterInLinesByUsername("in-user").get(0).getId());
		assertEquals(1, new HashSet<>(Arrays.asList(in, t.lines.getElement(in.getId()))).size()); // one line loaded twice
		save(in); // the same line again: its own username is not a clash

		refused(line("in", TelephonyLine.REGISTER_IN_DYNAMIC_HOST)); // username of another register-in line
		TelephonyLine registrar = line("in2", TelephonyLine.REGISTER_IN_DYNAMIC_HOST);
		// A register-in line whose registrar host is anything other than "dynamic" is refused.
		registrar.setRegistrarHost("sip.provider.test");
		refused(registrar);
		AccessGroup g = AccessGroupDaoTest.group("g", false, "");
		t.groups.save(g);
		t.users.save(TelephonyUserDaoTest.user("in3-user", g.getId(), TelephonyUser.USERTYPE_PHONE));
		refused(line("in3", TelephonyLine.REGISTER_IN_DYNAMIC_HOST)); // username of a user

		TelephonyLine nohosts = line("in4", TelephonyLine.REGISTER_IN_DYNAMIC_HOST);
		nohosts.setAllowedHostsArray(Arrays.asList(""));
		// An empty allowed-host entry is only a warning for a register-in line, not a refusal.
		assertTrue(save(nohosts).get(0).contains("negli Host Consentiti non è"));
	}

	@Test
	public void fullObjectAndDialplan() throws Exception {
		ICMSInstance flow = new ICMSInstanceImplementation();
		flow.setName("ingresso");
		flow.setICMS(t.icms.registryLookup(StandardIncomingCallFlow.ICMS_IDENTIFIER));
		// Sets the flow to send calls to an extension, then sets that extension to 100.
		flow.setConfigurationParam(new ICMSCVScalar(StandardIncomingCallFlow.PARAM_DEST_TYPE, StandardIncomingCallFlow.MODE_EXTENSION));
		flow.setConfigurationParam(new ICMSCVScalar(StandardIncomingCallFlow.PARAM_EXTENSION, "100"));
		t.icms.saveICMSInstance(flow);

		TelephonyLine l = line("full", TelephonyLine.NO_REGISTER);
		l.setInboundRouteId(flow.getId());
		l.setMatchop(TelephonyLine.MATCHOP_REGEX);
		// With the regex match op, a number matching 0.* has ^0 replaced by 0039: 02123 becomes
		// 00392123, and 3331234 does not match and stays as it is.
		l.setMatchExpr("0.*");
		l.setSubstExpr("^0");
		l.setReplExpr("0039");
		// A no-register line with an inbound route and a dialplan saves without any warning.
		assertTrue(save(l).isEmpty());

		TelephonyLine back = t.lines.getFullObject(l.getId());
		assertEquals("ingresso", back.getInboundRule().getName());
		assertEquals(Integer.valueOf(StandardIncomingCallFlow.ICMS_IDENTIFIER), back.getInboundRule().getIcms());
		assertEquals(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT, back.getAccessMode().getMediumAccessMode());
		assertEquals("00392123", back.doDialplan("02123"));
		assertEquals("3331234", back.doDialplan("3331234"));
		// The channel is "SIP/", then the trunk name, then the number after dialplan rewriting.
		assertEquals("SIP/" + back.getTrunkname() + "/00392123", back.getAsteriskChannel("02123"));
	}
}
