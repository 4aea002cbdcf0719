/*
 * Writes settings of several types through one ConfigurationSystem and reads them back with a
 * second instance over the same ConfigurationDao, so the values must come from storage. It also
 * checks the raw stored text, the reading of an integer setting that holds text, and the list of
 * declared properties with their type codes.
 */
package it.seltevo.lats;

import static org.junit.Assert.*;

import it.seltevo.lats.icms.ICMSProperty;
import it.seltevo.lats.models.AccessGroup;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: typed settings stored through ConfigurationDao and read back by a new ConfigurationSystem. */
public class ConfigurationSystemTest {
	private static TestDb db;

	@BeforeClass
	public static void setUp() throws Exception {
		db = new TestDb();
	}

	@Test
	public void typedValuesRoundTrip() throws Exception {
		AccessGroup g = Samples.group(db, "chiamate generate");
		ConfigurationSystem cs = new ConfigurationSystem(db.configuration);
		// A boolean setting that was never set reads as FALSE, not null.
		assertEquals(Boolean.FALSE, cs.getValue("callcontrol.enable.external"));
		cs.setValue("callcontrol.enable.external", true);
		cs.setValue("generatedcalls.repeattime", 90);
		cs.setValue("smtp.host", "mail.example.org");
		cs.setValue("generatedcalls.accessgroup", g);
		cs.setValue("smtp.authmode", "smtp.am.tls");

		ConfigurationSystem again = new ConfigurationSystem(db.configuration);
		assertEquals(Boolean.TRUE, again.getValue("callcontrol.enable.external"));
		assertEquals(90, again.getValue("generatedcalls.repeattime"));
		assertEquals("mail.example.org", again.getValue("smtp.host"));
		// An AccessGroup setting reads back as a group object, identified here by its name.
		assertEquals("chiamate generate", ((AccessGroup) again.getValue("generatedcalls.accessgroup")).getGroupName());
		assertEquals("smtp.am.tls", again.getValue("smtp.authmode"));
		// Integer values are stored as their decimal text.
		assertEquals("90", db.configuration.getConfigurationValueByKey("generatedcalls.repeattime"));
		// an integer setting holding text reads as 0
		db.configuration.setConfigurationValue("generatedcalls.repeattime", "tanto");
		// The direct DAO write shows through the existing instance, so a value read earlier is not
		// kept in place of what is stored now.
		assertEquals(0, again.getValue("generatedcalls.repeattime"));

		Map<String, Integer> types = new HashMap<>();
		for (ICMSProperty p : again.listProperties())
			types.put(p.getPropertyName(), p.getPropertyType());
		assertEquals(11, types.size());
		assertEquals(Integer.valueOf(4), types.get("generatedcalls.accessgroup"));
		assertEquals(Integer.valueOf(5), types.get("smtp.authmode"));
	}
}
