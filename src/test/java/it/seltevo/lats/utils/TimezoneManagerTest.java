/*
 * Builds a temporary zoneinfo tree holding a single zone and a file outside that tree. It points a
 * TimezoneManager at this tree and checks the zone list, setting a zone, copying its file into
 * localtime, and rejection of paths outside the tree, empty names and unknown names.
 */
package it.seltevo.lats.utils;

import static org.junit.Assert.*;

import com.muscariello.smm.SMMException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** setDateTime is not run here: it sets the machine's clock. */
public class TimezoneManagerTest {

	@Test
	public void listsSetsAndReadsZonesInsideTheZoneFolderOnly() throws Exception {
		File root = Files.createTempDirectory("tz").toFile();
		// "outside" sits beside the zone folder so that "../outside" would escape it.
		File zones = new File(root, "zoneinfo"), rome = new File(zones, "Europe/Rome");
		rome.getParentFile().mkdirs();
		Files.write(rome.toPath(), new byte[] { 'T', 'Z', 'i', 'f', 2 });
		Files.write(new File(root, "outside").toPath(), new byte[] { 1 });
		File localtime = new File(root, "localtime"), timezone = new File(root, "timezone");
		TimezoneManager tm = new TimezoneManager("it/seltevo/lats/utils/zonelist.txt", localtime.getPath(),
				timezone.getPath(), zones.getPath());
		// The zone list is read from the classpath resource.
		assertEquals(Arrays.asList("Europe/Rome", "UTC"), tm.getZones());
		// A list resource that cannot be found still yields zones, Europe/Rome among them.
		assertTrue(new TimezoneManager("no/such/list.txt", null, null, null).getZones().contains("Europe/Rome"));

		// With no timezone file written yet, the current zone is "".
		assertEquals("", tm.getCurrentZone());
		tm.setZone("Europe/Rome");
		assertEquals("Europe/Rome", tm.getCurrentZone());
		// localtime must end up as a byte-for-byte copy of the zone file.
		assertArrayEquals(Files.readAllBytes(rome.toPath()), Files.readAllBytes(localtime.toPath()));
		// Each bad name must throw SMMException.
		for (String bad : new String[] { "../outside", "", "Europe/Nowhere" }) {
			try {
				tm.setZone(bad);
				fail(bad);
			} catch (SMMException expected) {
			}
		}
		// Rejected names leave the zone that was set before unchanged.
		assertEquals("Europe/Rome", tm.getCurrentZone());
		try {
			// The parent folder of localtime does not exist, so the copy fails and must surface as
			// SMMException.
			new TimezoneManager("it/seltevo/lats/utils/zonelist.txt", new File(root, "missing/localtime").getPath(), timezone.getPath(),
					zones.getPath()).setZone("Europe/Rome");
			fail("localtime not written, yet no error");
		} catch (SMMException expected) {
		}
	}
}
