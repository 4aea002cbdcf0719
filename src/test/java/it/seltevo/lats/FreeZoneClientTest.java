/*
 * Starts two local FreeZoneServer instances with fixed replies and checks that FreeZoneClient
 * reads the version, the serial and three statuses from each.
 */
package it.seltevo.lats;

import static org.junit.Assert.*;

import java.net.InetAddress;

import org.junit.Test;

import stubs.freezone.FreeZoneServer;

public class FreeZoneClientTest {

	private static FreeZoneClient client(FreeZoneServer s) {
		s.start();
		return new FreeZoneClient(InetAddress.getLoopbackAddress(), s.getPort());
	}

	@Test
	public void readsVersionSerialAndStatuses() throws Exception {
		FreeZoneServer up = new FreeZoneServer(0, "1.2", "FZ-42", "1", "true", "1");
		// The down server answers 0, false, and a 1 followed by a newline, and the client must
		// read all three statuses as false.
		FreeZoneServer down = new FreeZoneServer(0, "1.2", "FZ-42", "0", "false", "1\n");
		try {
			FreeZoneClient c = client(up);
			assertEquals("1.2", c.getVersion());
			assertEquals("FZ-42", c.getSerial());
			assertTrue(c.getInternetStatus());
			assertTrue(c.getVPNStatus());
			assertTrue(c.getAPStatus());
			FreeZoneClient d = client(down);
			assertFalse(d.getInternetStatus());
			assertFalse(d.getVPNStatus());
			assertFalse(d.getAPStatus());
		} finally {
			up.stop();
			down.stop();
		}
	}
}
