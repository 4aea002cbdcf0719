/*
 * Runs the library end to end in a fixed order: tables first, then the flow framework and deletion
 * listeners, then the records, then the Asterisk configuration derived from them, and last a live
 * call through a FastAGI server on loopback. The order matters because later steps use ids that
 * earlier saves produced; the user, for example, takes the group's id. Any exception along the way
 * lands in the single catch at the bottom, which prints the stack trace and ends main.
 */
package test;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.asterisk.dao.AsteriskConfigurationDao;
import it.seltevo.asterisk.dao.SIPUserDao;
import it.seltevo.asterisk.models.SIPUser;
import it.seltevo.lats.AsteriskConfigurationHelper;
import it.seltevo.lats.CallInfo;
import it.seltevo.lats.DialplanObjResolverRegistry;
import it.seltevo.lats.RoutingMethodRegistry;
import it.seltevo.lats.StdoutLoggingInterface;
import it.seltevo.lats.TelephonySystemProperties;
import it.seltevo.lats.dao.AccessGroupDao;
import it.seltevo.lats.dao.ICMSInstancesArchiveDao;
import it.seltevo.lats.dao.ICMSInstancesConfigurationDao;
import it.seltevo.lats.dao.TelephonyLineDao;
import it.seltevo.lats.dao.TelephonyUserDao;
import it.seltevo.lats.icms.ICMSCVScalar;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.icms.impl.ICMSInstanceImplementation;
import it.seltevo.lats.icms.impl.ICMSManagerDefaultImplementation;
import it.seltevo.lats.icms.v1.StandardIncomingCallFlow;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.asteriskjava.fastagi.AgiScript;
import org.asteriskjava.fastagi.AgiServerThread;
import org.asteriskjava.fastagi.DefaultAgiServer;

import stubs.asterisk.AsteriskStandIn;

/**
 * The library in short: on a new SQLite file (argument, default example.sqlite) it builds the
 * tables, saves an access group, a SIP user in it and a SIP line, and prints their Asterisk
 * configuration. Then a flow instance sends an incoming call on the line to the user: asterisk-java's
 * FastAGI server runs it, the Asterisk stand-in places the call, and the AGI commands and the outcome
 * are printed.
 */
public class Example {

	public static void main(String[] args) {
		try {
			// When a first argument is given, it replaces example.sqlite as the SQLite file.
			SMMDBConn conn = new SMMDBConn("jdbc:sqlite:" + (args.length > 0 ? args[0] : "example.sqlite"), 2);
			// Turned on before any DAO is created and before the deletion listeners below are
			// activated.
			GenericDao.enableRegistry(true);
			AccessGroupDao groups = new AccessGroupDao(conn);
			TelephonyUserDao users = new TelephonyUserDao(conn);
			TelephonyLineDao lines = new TelephonyLineDao(conn);
			SIPUserDao peers = new SIPUserDao(conn);
			AsteriskConfigurationDao astconf = new AsteriskConfigurationDao(conn);
			ICMSInstancesArchiveDao archive = new ICMSInstancesArchiveDao(conn);
			ICMSInstancesConfigurationDao flowconf = new ICMSInstancesConfigurationDao(conn);
			// Creates every table the example writes to before any save. The array lists each DAO
			// once, so a DAO added above must also be added here.
			for (GenericDao<?, ?> d : new GenericDao<?, ?>[] { groups, users, lines, peers, astconf, archive, flowconf })
				d.createTable();
			// The manager is given two DAOs because instance names live in the archive table and
			// configuration values live in separate rows keyed by the instance id.
			ICMSManagerDefaultImplementation icms = new ICMSManagerDefaultImplementation(flowconf, archive);
			// The new flow is not stored in a variable; registryLookup below finds it in the
			// manager by StandardIncomingCallFlow.ICMS_IDENTIFIER.
			new StandardIncomingCallFlow(icms);
			// Called after the flow is created and before any instance is saved or loaded.
			icms.buildPropertyTypeMap();
			ICMSObjectResolverRegistry.activateDeletionListeners();
			DialplanObjResolverRegistry.activateDeletionListeners();
			RoutingMethodRegistry.registerForDeletionOnImplementingRoutingMethodSources(groups);

			AccessGroup g = new AccessGroup();
			g.setGroupName("Ufficio");
			g.setOutcallsen(true);
			g.setCantransfer(true);
			g.setCallothers(true);
			g.setLetocronoen(false);
			// Saving assigns the group its id, which the user below takes as its access group.
			groups.save(g);

			TelephonyUser u = new TelephonyUser();
			u.setName("Mario Rossi");
			u.setUsername("201");
			u.setPassword("segreta201");
			u.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
			u.setUserType(TelephonyUser.USERTYPE_PHONE);
			u.setAccessGroup(g.getId());
			u.setMediumAccessMode(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT);
			u.setExternalAccessMedium(0);
			// The mask here is dotted; the prefix form /24 describes the same network.
			u.setAllowedHostsArray(Arrays.asList("192.168.1.0/255.255.255.0"));
			u.setCodecsArray(Arrays.asList("alaw", "ulaw"));
			users.save(u);

			TelephonyLine l = new TelephonyLine();
			l.setName("Linea VoIP");
			l.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
			l.setMediumAccessMode(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT);
			l.setExternalAccessMedium(0);
			l.setRegistration(TelephonyLine.REGISTER_OUT_REGISTRAR);
			l.setRegistrarHost("voip.example.org");
			l.setUsername("0612345678");
			l.setPassword("segretalinea");
			l.setCalleridMode(TelephonyLine.CALLERIDMODE_TRANSPARENT);
			l.setCodecs("alaw");
			l.setDtmfmode("rfc2833");
			l.setUseOutboundProxy(false);
			l.setGenerateContact(false);
			l.setWatchToHeader(false);
			l.setConcurrentCalls(2);
			// Lines are saved through saveTelephonyLine, which takes a list, rather than through a
			// plain save.
			lines.saveTelephonyLine(Arrays.asList(l), false);

			// The helper reads these settings by key. The two file names are the same ones passed
			// to getContext below to read the generated text back.
			Properties p = new Properties();
			p.setProperty("lats.trustednet", "192.168.0.0/16");
			p.setProperty("lats.dtmfmode", "rfc2833");
			p.setProperty("system.language", "it");
			p.setProperty("lats.linecontext", "incoming");
			p.setProperty("lats.userextsfile", "extensions_users.conf");
			p.setProperty("lats.siplinecfgfile", "sip_lines.conf");
			// The three nulls (general configuration, settings, ssmtp) serve only the voicemail configuration.
			AsteriskConfigurationHelper helper = new AsteriskConfigurationHelper(astconf, groups, peers, lines, users,
					null, null, null, p);
			// Runs after all three saves, so each generator gets a saved record: the peer is made
			// from the user, the context from the group, and the trunk from the line.
			helper.generateSIPUserFromTelephonyUser(u);
			helper.generateAccessGroupConfiguration(g);
			helper.generateLineConfFromTelephonyLine(l);

			// The peer is found by the telephony user's username, 201 here.
			SIPUser s = peers.getByUsername(u.getUsername());
			// A null column prints as the word null, because string concatenation turns null into
			// "null".
			System.out.println("\n; SIP peer (sippeers)\n[" + s.getName() + "]\ntype = " + s.getType() + "\nhost = " + s.getHost()
					+ "\nsecret = " + s.getSecret() + "\ncontext = " + s.getContext() + "\ndeny = " + s.getDeny() + "\npermit = "
					+ s.getPermit() + "\ndisallow = " + s.getDisallow() + "\nallow = " + s.getAllow() + "\ndtmfmode = "
					+ s.getDtmfmode() + "\n");
			// Reads back the group's context from the file named in lats.userextsfile.
			System.out.println("; extensions_users.conf\n" + astconf.getContext(g.getAsteriskContext(), "extensions_users.conf"));
			// Reads back the line's trunk section from the file named in lats.siplinecfgfile.
			System.out.println("; sip_lines.conf\n" + astconf.getContext(l.getTrunkname(), "sip_lines.conf"));

			// An incoming call on the line, run by a flow instance that sends it to the user.
			ICMSInstanceImplementation flow = new ICMSInstanceImplementation();
			flow.setName("Ingresso");
			flow.setICMS(icms.registryLookup(StandardIncomingCallFlow.ICMS_IDENTIFIER));
			// Two settings define the flow: the destination type, set to user mode, and then the
			// user itself as the destination.
			flow.setConfigurationParam(new ICMSCVScalar(StandardIncomingCallFlow.PARAM_DEST_TYPE, StandardIncomingCallFlow.MODE_USER));
			flow.setConfigurationParam(new ICMSCVScalar(StandardIncomingCallFlow.PARAM_USER, u));
			// Saving gives the flow its id, which the AGI script uses to reload it.
			icms.saveICMSInstance(flow);

			int port;
			// Port 0 asks the system for a free port. The socket is closed at the end of this
			// block so the AGI server can bind the same number.
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			// -1 marks that no call has stored a result. The script runs on the server's thread,
			// so an AtomicInteger carries its result back to main.
			AtomicInteger outcome = new AtomicInteger(-1);
			DefaultAgiServer server = new DefaultAgiServer((AgiScript) (request, channel) -> {
				try {
					// Each AGI request reloads the saved instance from the database instead of
					// using flow, so the call runs with what was stored.
					ICMSInstance instance = icms.loadICMSInstance(flow.getId());
					CallInfo info = new CallInfo();
					// Only the source line is set, since the call comes in on the line.
					info.setSourceLine(l);
					// The int returned by execute is kept for the print at the end.
					outcome.set(instance.getICMS().execute(instance, channel, info, new StdoutLoggingInterface()));
				} catch (SMMException e) {
					e.printStackTrace();
				}
			});
			server.setAddress(InetAddress.getLoopbackAddress());
			server.setPort(port);
			AgiServerThread thread = new AgiServerThread(server);
			// The retry loop below catches ConnectException, which covers the time before the
			// server accepts connections.
			thread.startup();

			// The Asterisk stand-in places the call; the user's phone answers.
			AsteriskStandIn pbx = new AsteriskStandIn(port, "ingresso");
			pbx.dial(u.getAsteriskDialstring(), "ANSWER");
			List<String> commands = null;
			// Retries every 100 ms on ConnectException. Once the attempt with tries at 50 fails,
			// it rethrows, so there are at most 51 attempts and 50 sleeps, about 5 seconds of
			// waiting.
			for (int tries = 0; commands == null; tries++) {
				try {
					commands = pbx.call();
				} catch (ConnectException notListeningYet) {
					if (tries == 50)
						throw notListeningYet;
					Thread.sleep(100);
				}
			}
			System.out.println("; AGI commands received by Asterisk");
			for (String c : commands)
				System.out.println(c);
			// -1 here means the script did not store a result.
			System.out.println("outcome: " + outcome.get());
			// Reached only when every step above has succeeded.
			thread.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
