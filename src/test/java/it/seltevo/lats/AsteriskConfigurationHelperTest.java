/*
 * Drives AsteriskConfigurationHelper against a test database and a temporary ssmtp file, with its
 * settings supplied as Properties. It checks SIP peer rows, an access group's dialplan context,
 * the SIP line context for each registration mode, and the ssmtp file for each SMTP auth mode.
 * setUp builds one helper, configuration system and access group that all tests share, so later
 * tests see earlier saves. The group's id is part of the expected context names.
 */
package it.seltevo.lats;

import static org.junit.Assert.*;

import it.seltevo.asterisk.models.SIPUser;
import it.seltevo.lats.dao.GeneralConfigurationDao;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class AsteriskConfigurationHelperTest {
	static TestDb db;
	static AsteriskConfigurationHelper helper;
	static ConfigurationSystem cfg;
	static File ssmtpFile;
	static AccessGroup group;

	@BeforeClass
	public static void setUp() throws Exception {
		db = new TestDb();
		Properties p = new Properties();
		// Fallback permit for users with no allowed hosts, as user 202 shows.
		p.setProperty("lats.trustednet", "192.168.0.0/16");
		// Used when a user's DTMF mode is blank and when a line sets none. User 202 and every line
		// context expect rfc2833.
		p.setProperty("lats.dtmfmode", "rfc2833");
		p.setProperty("system.language", "it");
		p.setProperty("lats.userextsfile", "extensions_users.conf");
		p.setProperty("lats.siplinecfgfile", "sip_lines.conf");
		p.setProperty("lats.linecontext", "incoming");
		cfg = new ConfigurationSystem(db.configuration);
		ssmtpFile = File.createTempFile("ssmtp", ".conf");
		ssmtpFile.deleteOnExit();
		helper = new AsteriskConfigurationHelper(db.asteriskConfig, db.groups, db.sipUsers, db.lines, db.users,
				new GeneralConfigurationDao(db.conn), cfg, new SSMTPConfigurator(ssmtpFile.getPath()), p);
		group = new AccessGroup();
		group.setGroupName("uffici");
		group.setOutcallsen(true);
		group.setCantransfer(true);
		group.setLetocronoen(false);
		group.setCallothers(true);
		// Once saved, the group supplies through getId the number used in accessgroup-<id>.
		db.groups.save(group);
	}

	static TelephonyUser user(String name, String hosts, String dtmf) {
		TelephonyUser u = new TelephonyUser();
		u.setName("Utente " + name);
		u.setUsername(name);
		u.setPassword("pw" + name);
		u.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
		u.setAccessGroup(group.getId());
		u.setAllowedHosts(hosts);
		u.setCodecs("alaw;ulaw");
		u.setDtmfmode(dtmf);
		return u;
	}

	@Test
	public void sipUserBecomesSipPeerRow() throws Exception {
		helper.generateSIPUserFromTelephonyUser(user("201", "10.0.0.5", "info"));
		// Null hosts and a blank DTMF mode fall back to the trusted network and the default DTMF
		// mode from the properties.
		helper.generateSIPUserFromTelephonyUser(user("202", null, " "));
		SIPUser a = db.sipUsers.getByUsername("201"), b = db.sipUsers.getByUsername("202");
		// One string checks six fields. The permit comes from the hosts, the context is named
		// after the access group, and the secret is the password. The codecs text is copied into
		// allow with its semicolon kept, and the language comes from system.language.
		assertEquals("10.0.0.5|info|accessgroup-" + group.getId() + "|pw201|alaw;ulaw|it", a.getPermit() + "|"
				+ a.getDtmfmode() + "|" + a.getContext() + "|" + a.getSecret() + "|" + a.getAllow() + "|" + a.getLanguage());
		assertEquals("192.168.0.0/16|rfc2833", b.getPermit() + "|" + b.getDtmfmode());
		TelephonyUser iax = user("203", "10.0.0.6", null);
		iax.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_IAX2);
		// Only SIP technology is accepted: an IAX2 user must raise SMMException and leave no row
		// behind.
		try {
			helper.generateSIPUserFromTelephonyUser(iax);
			fail();
		} catch (com.muscariello.smm.SMMException expected) {
		}
		assertNull(db.sipUsers.getByUsername("203"));
	}

	@Test
	public void accessGroupContextHasAgiLines() throws Exception {
		helper.generateAccessGroupConfiguration(group);
		// The context is looked up by the name the group reports after generation, in the user
		// extensions file named in the properties.
		String ctx = db.asteriskConfig.getContext(group.getAsteriskContext(), "extensions_users.conf").toString();
		// Expected layout: NoOp at priority 1, then AGI at 2, with the outgoing argument only for
		// the _aX. pattern. It ends with a catch-all Hangup at 3 and an h extension.
		assertTrue(ctx, ctx.startsWith("[accessgroup-" + group.getId() + "]\nexten = _X.,1,NoOp(OutgoingCall)\n"));
		assertTrue(ctx, ctx.contains("exten = _X.,2,AGI(agi://localhost)\n"));
		assertTrue(ctx, ctx.contains("exten = _aX.,2,AGI(agi://localhost,outgoing)\n"));
		assertTrue(ctx, ctx.endsWith("exten = _.,3,Hangup()\nexten = h,1,NoOp(Out of Call)\n"));
	}

	/**
	 * Generates a SIP line and returns its printed context from the line config file in the
	 * properties. The trunk name is "trunk" followed by the registration value.
	 */
	static String lineContext(int registration, String user, String pass, String hosts, Integer cidMode) throws Exception {
		TelephonyLine l = new TelephonyLine();
		l.setTrunkname("trunk" + registration);
		l.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
		l.setRegistration(registration);
		l.setRegistrarHost("voip.example");
		l.setUsername(user);
		l.setPassword(pass);
		l.setCodecs("alaw;g729");
		l.setCalleridMode(cidMode);
		l.setDefaultCallerid("0612345");
		l.setAllowedHosts(hosts);
		helper.generateLineConfFromTelephonyLine(l);
		return db.asteriskConfig.getContext(l.getTrunkname(), "sip_lines.conf").toString();
	}

	@Test
	public void sipLineContextPerRegistrationMode() throws Exception {
		String head = "hassip = yes\nhasiax = no\nregisteriax = no\n";
		// Outbound registration with fixed caller id. The host is the registrar, the credentials
		// appear, and fromuser is the default caller id. After disallow = all, each codec gets its
		// own allow, and after a blanket deny, each allowed host gets its own permit.
		assertEquals("[trunk1]\n" + head
				+ "type = friend\nregistersip = yes\nhost = voip.example\ninsecure = port,invite\ncontext = incoming\n"
				+ "username = u1\nsecret = s1\ndisallow = all\nallow = alaw\nallow = g729\nfromuser = 0612345\n"
				+ "fromdomain = voip.example\ndeny = 0.0.0.0/0\npermit = 1.2.3.4\npermit = 10.0.0.0/8\ndtmfmode = rfc2833\n",
				lineContext(TelephonyLine.REGISTER_OUT_REGISTRAR, "u1", "s1", "1.2.3.4;10.0.0.0/8",
						TelephonyLine.CALLERIDMODE_FIXED));
		assertEquals("[trunk2]\n" + head + "registersip = no\nhost = dynamic\ncontext = incoming\n"
				+ "disallow = all\nallow = alaw\nallow = g729\ndeny = 0.0.0.0/0\npermit = 0.0.0.0/0\ndtmfmode = rfc2833\n",
				lineContext(TelephonyLine.REGISTER_IN_DYNAMIC_HOST, "u2", "", "", TelephonyLine.CALLERIDMODE_TRANSPARENT));
		assertEquals("[trunk0]\n" + head + "registersip = no\nhost = voip.example\ninsecure = port,invite\ncontext = incoming\n"
				+ "disallow = all\nallow = alaw\nallow = g729\nfromdomain = voip.example\ndeny = 0.0.0.0/0\n"
				+ "permit = 0.0.0.0/0\ndtmfmode = rfc2833\n",
				lineContext(TelephonyLine.NO_REGISTER, null, "s0", null, TelephonyLine.CALLERIDMODE_TRANSPARENT));
	}

	static String voicemail(String mode, String host) throws Exception {
		cfg.setValue("smtp.host", host);
		cfg.setValue("smtp.account", "pbx@example.org");
		cfg.setValue("smtp.password", "secret");
		cfg.setValue("voicemail.email.dest", "vm@example.org");
		cfg.setValue("smtp.authmode", mode);
		helper.generateVoicemailConfiguration();
		return new String(Files.readAllBytes(ssmtpFile.toPath()));
	}

	@Test
	public void voicemailContextAndSsmtpFilePerAuthMode() throws Exception {
		String head = "root=pbx@example.org\nmailhub=";
		// Without auth, the host is written exactly as given and no credentials appear.
		assertEquals(head + "mail.example:25\nhostname=mailhost.example\nFromLineOverride=Yes\n",
				voicemail("smtp.am.noauth", "mail.example:25"));
		// With TLS, port 587 is appended to a host given without a port, and TLS, STARTTLS and the
		// credentials are switched on.
		assertEquals(head + "mail.example:587\nhostname=mailhost.example\nUseTLS=Yes\nUseSTARTTLS=Yes\n"
				+ "AuthUser=pbx@example.org\nAuthPass=secret\nFromLineOverride=Yes\n", voicemail("smtp.am.tls", "mail.example"));
		// Plain auth writes the credentials but no TLS lines, and adds no port to the host.
		assertEquals(head + "mail.example\nhostname=mailhost.example\nAuthUser=pbx@example.org\nAuthPass=secret\n"
				+ "FromLineOverride=Yes\n", voicemail("smtp.am.plain", "mail.example"));
		// The voicemail context reflects the last generation and carries the destination address.
		assertEquals("[default]\nsgenerale = sgenerale,Utente Letocrono Appliance,vm@example.org\n",
				db.asteriskConfig.getContext("default", "vmailsettings.conf").toString());
	}
}
