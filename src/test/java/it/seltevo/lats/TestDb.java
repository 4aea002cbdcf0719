/*
 * Builds a full test database on a temporary SQLite file. A table is created for each DAO first.
 * Then the flow manager is built, four flow types are constructed against it, and its property
 * type map is built. Last, the deletion listeners are switched on; these make deletes cascade or
 * be refused in the DAO tests. Each step relies on the ones before it.
 */
package it.seltevo.lats;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;

import it.seltevo.asterisk.dao.AsteriskConfigurationDao;
import it.seltevo.asterisk.dao.SIPUserDao;
import it.seltevo.lats.cdr.dao.CDRDao;
import it.seltevo.lats.dao.*;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.icms.impl.ICMSManagerDefaultImplementation;
import it.seltevo.lats.icms.v1.ICMSTest;
import it.seltevo.lats.icms.v1.IVRICMS;
import it.seltevo.lats.icms.v1.StandardIncomingCallFlow;
import it.seltevo.lats.icms.v1.TraditionalLetocronoICM;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;
import it.seltevo.letocrono.LetocronoCommandClient;

import java.io.File;
import java.net.InetAddress;

/**
 * Test helper: every DAO on a new SQLite file, wired as the callers wire them. The registries are
 * static, so build one per test class (surefire gives each class its own JVM).
 */
public class TestDb {
	/**
	 * Removed only when the JVM exits, not after each test.
	 */
	public final File file;
	public final SMMDBConn conn;
	public final AccessGroupDao groups;
	public final TelephonyUserDao users;
	public final TelephonyLineDao lines;
	public final AnsweringGroupDao answeringGroups;
	public final AnsweringGroupComponentsDao answeringGroupComponents;
	public final AudioMessageDao audioMessages;
	public final LetocronoCommandDao letocronoCommands;
	public final IncallCommandDao incallCommands;
	public final DeviceModelDao deviceModels;
	public final GeneratedCallsDao generatedCalls;
	public final ConfigurationDao configuration;
	public final InternalDialplanDao dialplan;
	public final CPSRoutingDao cps;
	public final CPSRoutingRuleDao cpsRules;
	public final LCRRoutingDao lcr;
	public final LCRRoutingRuleDao lcrRules;
	public final LineRoutingSetElementDao routingSets;
	public final ICMSInstancesArchiveDao icmsArchive;
	public final ICMSInstancesConfigurationDao icmsConfig;
	public final CDRDao cdr;
	public final SIPUserDao sipUsers;
	public final AsteriskConfigurationDao asteriskConfig;
	/**
	 * The flow manager, which stores instance configuration through icmsConfig and keeps its
	 * archive through icmsArchive.
	 */
	public final ICMSManagerDefaultImplementation icms;

	/** Without a Letocrono server: the Letocrono flow's client points at a closed local port. */
	public TestDb() throws Exception {
		this(9);
	}

	public TestDb(int letocronoPort) throws Exception {
		file = File.createTempFile("lats", ".sqlite");
		file.deleteOnExit();
		conn = new SMMDBConn("jdbc:sqlite:" + file.getPath(), 2);
		// Switched on before any DAO below is constructed.
		GenericDao.enableRegistry(true);
		groups = new AccessGroupDao(conn);
		users = new TelephonyUserDao(conn);
		lines = new TelephonyLineDao(conn);
		answeringGroups = new AnsweringGroupDao(conn);
		answeringGroupComponents = new AnsweringGroupComponentsDao(conn);
		audioMessages = new AudioMessageDao(conn);
		letocronoCommands = new LetocronoCommandDao(conn);
		incallCommands = new IncallCommandDao(conn);
		deviceModels = new DeviceModelDao(conn);
		generatedCalls = new GeneratedCallsDao(conn);
		configuration = new ConfigurationDao(conn);
		dialplan = new InternalDialplanDao(conn);
		cps = new CPSRoutingDao(conn);
		cpsRules = new CPSRoutingRuleDao(conn);
		lcr = new LCRRoutingDao(conn);
		lcrRules = new LCRRoutingRuleDao(conn);
		routingSets = new LineRoutingSetElementDao(conn);
		icmsArchive = new ICMSInstancesArchiveDao(conn);
		icmsConfig = new ICMSInstancesConfigurationDao(conn);
		cdr = new CDRDao(conn);
		sipUsers = new SIPUserDao(conn);
		asteriskConfig = new AsteriskConfigurationDao(conn);
		// Each DAO creates its table on the fresh file; a DAO added to the fields must also be
		// added to this array, or its table will not exist.
		for (GenericDao<?, ?> d : new GenericDao<?, ?>[] { groups, users, lines, answeringGroups, answeringGroupComponents,
				audioMessages, letocronoCommands, incallCommands, deviceModels, generatedCalls, configuration, dialplan, cps,
				cpsRules, lcr, lcrRules, routingSets, icmsArchive, icmsConfig, cdr, sipUsers, asteriskConfig })
			d.createTable();
		icms = new ICMSManagerDefaultImplementation(icmsConfig, icmsArchive);
		// Every lookup returns null, so a flow never matches a user or a line from a channel name.
		AsteriskChannelParser parser = new AsteriskChannelParser() {
			public TelephonyUser identifyUser(String channel) {
				return null;
			}
			public TelephonyLine identifyLine(String channel) {
				return null;
			}
			public TelephonyLine identifyLine(String channel, String srcip, String fcid) {
				return null;
			}
		};
		// The four flows are constructed only for their effect on icms; the objects are not kept,
		// yet DeletionIntegrityTest can look one up through icms.registryLookup.
		new ICMSTest(icms);
		new StandardIncomingCallFlow(icms);
		new IVRICMS(icms, parser);
		new TraditionalLetocronoICM(icms, new LetocronoCommandClient(InetAddress.getLoopbackAddress(), letocronoPort), parser);
		// Runs after all four flows are constructed against icms; moving it earlier would build
		// the map before they exist.
		icms.buildPropertyTypeMap();
		ICMSObjectResolverRegistry.activateDeletionListeners();
		DialplanObjResolverRegistry.activateDeletionListeners();
		RoutingMethodRegistry.registerForDeletionOnImplementingRoutingMethodSources(groups);
		// Called for its effect only; the returned DAO is discarded.
		cpsRules.getLineRoutingSetElementDao();
		lcrRules.getLineRoutingSetElementDao();
	}
}
