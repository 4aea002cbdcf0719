package test;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;

import it.seltevo.asterisk.dao.AsteriskConfigurationDao;
import it.seltevo.asterisk.dao.SIPUserDao;
import it.seltevo.asterisk.models.SIPUser;
import it.seltevo.lats.AsteriskConfigurationHelper;
import it.seltevo.lats.TelephonySystemProperties;
import it.seltevo.lats.dao.AccessGroupDao;
import it.seltevo.lats.dao.TelephonyLineDao;
import it.seltevo.lats.dao.TelephonyUserDao;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.util.Arrays;
import java.util.Properties;

/**
 * The library in short: on a new SQLite file (argument, default example.sqlite) it builds the
 * tables, saves an access group, a SIP user in it and a SIP line, and prints their Asterisk
 * configuration.
 */
public class Example {

	public static void main(String[] args) {
		try {
			SMMDBConn conn = new SMMDBConn("jdbc:sqlite:" + (args.length > 0 ? args[0] : "example.sqlite"), 2);
			GenericDao.enableRegistry(true);
			AccessGroupDao groups = new AccessGroupDao(conn);
			TelephonyUserDao users = new TelephonyUserDao(conn);
			TelephonyLineDao lines = new TelephonyLineDao(conn);
			SIPUserDao peers = new SIPUserDao(conn);
			AsteriskConfigurationDao astconf = new AsteriskConfigurationDao(conn);
			for (GenericDao<?, ?> d : new GenericDao<?, ?>[] { groups, users, lines, peers, astconf })
				d.createTable();

			AccessGroup g = new AccessGroup();
			g.setGroupName("Ufficio");
			g.setOutcallsen(true); g.setCantransfer(true); g.setCallothers(true); g.setLetocronoen(false);
			groups.save(g);

			TelephonyUser u = new TelephonyUser();
			u.setName("Mario Rossi"); u.setUsername("201"); u.setPassword("segreta201");
			u.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
			u.setUserType(TelephonyUser.USERTYPE_PHONE);
			u.setAccessGroup(g.getId());
			u.setMediumAccessMode(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT); u.setExternalAccessMedium(0);
			u.setAllowedHostsArray(Arrays.asList("192.168.1.0/255.255.255.0"));
			u.setCodecsArray(Arrays.asList("alaw", "ulaw"));
			users.save(u);

			TelephonyLine l = new TelephonyLine();
			l.setName("Linea VoIP");
			l.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
			l.setMediumAccessMode(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT); l.setExternalAccessMedium(0);
			l.setRegistration(TelephonyLine.REGISTER_OUT_REGISTRAR);
			l.setRegistrarHost("voip.example.org"); l.setUsername("0612345678"); l.setPassword("segretalinea");
			l.setCalleridMode(TelephonyLine.CALLERIDMODE_TRANSPARENT); l.setCodecs("alaw"); l.setDtmfmode("rfc2833");
			l.setUseOutboundProxy(false); l.setGenerateContact(false); l.setWatchToHeader(false); l.setConcurrentCalls(2);
			lines.saveTelephonyLine(Arrays.asList(l), false);

			Properties p = new Properties();
			p.setProperty("lats.trustednet", "192.168.0.0/16"); p.setProperty("lats.dtmfmode", "rfc2833");
			p.setProperty("system.language", "it"); p.setProperty("lats.linecontext", "incoming");
			p.setProperty("lats.userextsfile", "extensions_users.conf"); p.setProperty("lats.siplinecfgfile", "sip_lines.conf");
			// The three nulls (general configuration, settings, ssmtp) serve only the voicemail configuration.
			AsteriskConfigurationHelper helper = new AsteriskConfigurationHelper(astconf, groups, peers, lines, users,
					null, null, null, p);
			helper.generateSIPUserFromTelephonyUser(u);
			helper.generateAccessGroupConfiguration(g);
			helper.generateLineConfFromTelephonyLine(l);

			SIPUser s = peers.getByUsername(u.getUsername());
			System.out.println("\n; SIP peer (sippeers)\n[" + s.getName() + "]\ntype = " + s.getType() + "\nhost = " + s.getHost()
					+ "\nsecret = " + s.getSecret() + "\ncontext = " + s.getContext() + "\ndeny = " + s.getDeny() + "\npermit = "
					+ s.getPermit() + "\ndisallow = " + s.getDisallow() + "\nallow = " + s.getAllow() + "\ndtmfmode = "
					+ s.getDtmfmode() + "\n");
			System.out.println("; extensions_users.conf\n" + astconf.getContext(g.getAsteriskContext(), "extensions_users.conf"));
			System.out.println("; sip_lines.conf\n" + astconf.getContext(l.getTrunkname(), "sip_lines.conf"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
