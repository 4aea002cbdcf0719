/*
 * Starts a Letocrono server scripted with a version, two elements and two cards. It drives a
 * LetocronoCommandClient over loopback through reads, state changes and control commands, and
 * stops the server in finally even when an assertion fails.
 */
package it.seltevo.letocrono;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.letocrono.LetocronoServer;

public class LetocronoCommandClientTest {

	@Test
	public void readsSetsAndCommandsTheServer() throws Exception {
		LetocronoServer srv = new LetocronoServer(0, Arrays.asList("version;2.0-test",
				"1;1;Luce;Piano terra;;0;0", "2;2;Temperatura;Piano terra;gradi;21.5;1",
				"card;Scheda 1;127.0.0.1;true", "card;Scheda 2;127.0.0.1;false"));
		srv.start();
		try {
			LetocronoCommandClient c = new LetocronoCommandClient(InetAddress.getLoopbackAddress(), srv.getPort());
			List<LetocronoElement> all = c.getElementsStatus();
			// Only the two element lines count as elements. The version and card lines do not.
			assertEquals(2, all.size());
			assertEquals("Luce", all.get(0).getElementName());
			assertEquals(21.5f, all.get(1).getCurrentValue(), 0f);
			assertEquals("gradi", all.get(1).getLabel());
			// The elements come back in the order the ids were requested, 2 then 1.
			List<LetocronoElement> some = c.getElementsStatus(Arrays.asList(2, 1));
			assertEquals(Arrays.asList(2, 1), Arrays.asList(some.get(0).getElementId(), some.get(1).getElementId()));
			assertEquals(Integer.valueOf(0), c.getElementStatus(1).getStatus());

			assertTrue(c.setActive(1));
			assertEquals(Integer.valueOf(1), c.getElementStatus(1).getStatus());
			assertTrue(c.setDeactive(2));
			assertEquals(Integer.valueOf(0), c.getElementStatus(2).getStatus());
			assertTrue(c.toggleElement(2));
			assertEquals(Integer.valueOf(1), c.getElementStatus(2).getStatus());
			// A second toggle brings element 2 back to 0.
			assertTrue(c.toggleElement(2));
			assertEquals(Integer.valueOf(0), c.getElementStatus(2).getStatus());
			// Unknown id 99 gives false instead of an exception.
			assertFalse(c.setActive(99));

			List<CardStatus> cards = c.listCardStatus();
			// These are the fields of the second card line, in order.
			assertEquals(Arrays.asList("Scheda 2", "127.0.0.1", false),
					Arrays.asList(cards.get(1).getDescription(), cards.get(1).getIpaddress(), cards.get(1).getStatus()));
			assertEquals("2.0-test", c.getLetocronoVersion());
			assertTrue(c.letocronoRestrart());
			assertTrue(c.letocronoStop());
		} finally {
			srv.stop();
		}
	}
}
