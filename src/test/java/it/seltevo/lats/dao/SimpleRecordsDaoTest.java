/*
 * Saves, reads back and deletes the simpler records (audio messages, commands, device models,
 * generated calls, config parameters and option records) in one shared test database. roundTrip
 * requires the table to be empty before each save, since it expects the saved record to be the
 * only row and leaves the table empty again. The incall test builds an access group, an intercom
 * and a phone, plus two commands, using helpers from the other DAO tests, and then checks which
 * dialcodes the incall DAO accepts and how it looks up commands by user and dialcode.
 */
package it.seltevo.lats.dao;

import static org.junit.Assert.*;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.TestDb;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.AccessGroupOptions;
import it.seltevo.lats.models.AudioMessage;
import it.seltevo.lats.models.ConfigParam;
import it.seltevo.lats.models.DeviceModel;
import it.seltevo.lats.models.GeneratedCall;
import it.seltevo.lats.models.IncallCommand;
import it.seltevo.lats.models.LetocronoCommand;
import it.seltevo.lats.models.TelephonyUser;
import it.seltevo.lats.models.TelephonyUserOptions;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: simple records save, come back and go; incall command rules. */
public class SimpleRecordsDaoTest {
	private static TestDb t;

	@BeforeClass
	public static void setUp() throws Exception {
		t = new TestDb();
	}

	/** Saves m as the only row of its table, reads it back, deletes it; returns what was read. */
	private static <T> T roundTrip(GenericDao<T, Integer> dao, T m) throws Exception {
		dao.save(m);
		List<T> all = dao.getAllElements();
		// Fails if any earlier row was left in this table, so each model type is round-tripped
		// only once per database.
		assertEquals(1, all.size());
		// deleteElement reports the number of rows removed, which must be exactly one.
		assertEquals(1, dao.deleteElement(all.get(0)));
		assertTrue(dao.getAllElements().isEmpty());
		// Returns the copy read from the database before the delete, so the caller checks stored
		// values, not its own object.
		return all.get(0);
	}

	@Test
	public void roundTrips() throws Exception {
		AudioMessage am = new AudioMessage();
		am.setName("benvenuto");
		assertEquals("benvenuto", roundTrip(t.audioMessages, am).getName());

		LetocronoCommand lc = command("luce", 3);
		LetocronoCommand lcBack = roundTrip(t.letocronoCommands, lc);
		// Element 7 is fixed by the command helper, and action 3 is the value passed in.
		assertEquals(Integer.valueOf(7), lcBack.getElementId());
		assertEquals(Integer.valueOf(3), lcBack.getActionType());

		DeviceModel dm = new DeviceModel();
		dm.setName("gw");
		dm.setDescription("gateway");
		dm.setNumberOfUsers(4);
		dm.setNumberOfLines(2);
		dm.setUserGranularity(DeviceModel.GRANULAR);
		dm.setLineGranularity(DeviceModel.NON_GRANULAR);
		dm.setLineMode(DeviceModel.REGISTERS);
		dm.setUserMode(DeviceModel.IS_REGISTRAR);
		dm.setSupportsAuthentication(1);
		dm.setUserDefMode(DeviceModel.DEFMODE_TOURI);
		dm.setLineDefMode(DeviceModel.DEFMODE_RURI);
		DeviceModel dmBack = roundTrip(t.deviceModels, dm);
		assertEquals(Integer.valueOf(4), dmBack.getNumberOfUsers());
		assertEquals(Integer.valueOf(DeviceModel.DEFMODE_RURI), dmBack.getLineDefMode());

		GeneratedCall gc = new GeneratedCall();
		gc.setDestination("0612345");
		gc.setCalltype(GeneratedCall.TYPE_ALARM);
		gc.setMessagenum(3);
		gc.setFilename("msg-3");
		GeneratedCall gcBack = roundTrip(t.generatedCalls, gc);
		assertEquals("0612345", gcBack.getDestination());
		assertEquals(Integer.valueOf(0), gcBack.getTrials()); // column defaults
		// Status and last-worked time were never set on the call, so these values come from
		// storage.
		assertEquals(GeneratedCall.STATUS_WAITINGCONFIRM, gcBack.getStatus());
		assertNull(gcBack.getLastworked());

		ConfigParam cp = new ConfigParam();
		cp.setKey("k");
		cp.setValue("v");
		assertEquals("v", roundTrip(t.configuration, cp).getValue());
		t.configuration.initParam("lingua", "la lingua");
		t.configuration.setConfigurationValue("lingua", "it");
		// A second initParam on an existing key keeps both the value set in between and the first
		// description.
		t.configuration.initParam("lingua", "altro");
		assertEquals("it", t.configuration.getConfigurationValueByKey("lingua"));
		assertEquals("la lingua", t.configuration.getAllElements().get(0).getDescription());
		t.configuration.deleteByConfigurationKey("lingua");
		// After deleting by key, looking the key up gives null rather than throwing.
		assertNull(t.configuration.getConfigurationValueByKey("lingua"));

		// Option DAOs are built on the test connection and need their tables created before use.
		AccessGroupOptionsDao ago = new AccessGroupOptionsDao(t.conn);
		ago.createTable();
		// A default-constructed options record is enough to be saved and given an id.
		assertNotNull(roundTrip(ago, new AccessGroupOptions()).getId());
		TelephonyUserOptionsDao tuo = new TelephonyUserOptionsDao(t.conn);
		tuo.createTable();
		assertNotNull(roundTrip(tuo, new TelephonyUserOptions()).getId());
	}

	/**
	 * Always uses element 7, which roundTrips checks after reading back.
	 */
	private static LetocronoCommand command(String descr, int action) {
		LetocronoCommand lc = new LetocronoCommand();
		lc.setDescription(descr);
		lc.setElementId(7);
		lc.setActionType(action);
		return lc;
	}

	/**
	 * Links a user and a command by id, so both must already be saved.
	 */
	private static IncallCommand incall(TelephonyUser u, LetocronoCommand c, String dialcode) {
		IncallCommand ic = new IncallCommand();
		ic.setUser(u.getId());
		ic.setCommand(c.getId());
		ic.setDialcode(dialcode);
		return ic;
	}

	@Test
	public void incallCommandsOfAnIntercom() throws Exception {
		AccessGroup g = AccessGroupDaoTest.group("citofoni", false, "");
		t.groups.save(g);
		TelephonyUser intercom = TelephonyUserDaoTest.user("cit1", g.getId(), TelephonyUser.USERTYPE_INTERCOM);
		TelephonyUser phone = TelephonyUserDaoTest.user("tel1", g.getId(), TelephonyUser.USERTYPE_PHONE);
		t.users.save(intercom);
		t.users.save(phone);
		LetocronoCommand open = command("apri", 1), light = command("luce", 3);
		t.letocronoCommands.save(open);
		t.letocronoCommands.save(light);

		try {
			// Dialcode 5 is refused with a validation error, and nothing is stored.
			t.incallCommands.save(incall(intercom, open, "5"));
			fail();
		} catch (SMMValidationException e) {
			assertTrue(t.incallCommands.getAllElements().isEmpty());
		}
		t.incallCommands.save(incall(intercom, open, "1"));
		// Dialcodes 1 and * are both accepted for the same intercom.
		t.incallCommands.save(incall(intercom, light, "*"));

		List<IncallCommand> cmds = t.incallCommands.getIncallCommandsByTelephonyUser(intercom);
		assertEquals(2, cmds.size());
		assertEquals("*", cmds.get(0).getDialcode()); // newest first
		assertEquals(open.getId(), t.incallCommands.getIncallCommandByTUAndDialCode(intercom, "1").getCommand());
		// A dialcode with no command gives null.
		assertNull(t.incallCommands.getIncallCommandByTUAndDialCode(intercom, "2"));
		try {
			// Asking for the incall commands of a phone-type user throws instead of returning an
			// empty list.
			t.incallCommands.getIncallCommandsByTelephonyUser(phone);
			fail();
		} catch (SMMException e) {
			// only intercoms have incall commands
		}
	}
}
