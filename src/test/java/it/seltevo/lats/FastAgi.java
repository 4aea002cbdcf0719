package it.seltevo.lats;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.asteriskjava.fastagi.AgiScript;
import org.asteriskjava.fastagi.AgiServerThread;
import org.asteriskjava.fastagi.DefaultAgiServer;

/**
 * Test helper: asterisk-java's own FastAGI server, serving one script on a free port, for the
 * Asterisk stand-in of stubs/ to call.
 */
public final class FastAgi {
	private FastAgi() {
	}

	/** Starts the server and returns its port once it listens; the probe connection runs no script. */
	public static int serve(AgiScript script) throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		DefaultAgiServer server = new DefaultAgiServer((AgiScript) (request, channel) -> {
			if (request.getScript() != null)
				script.service(request, channel);
		});
		server.setPort(port);
		server.setAddress(InetAddress.getLoopbackAddress());
		AgiServerThread thread = new AgiServerThread(server);
		thread.setDaemon(true);
		thread.startup();
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket probe = new java.net.Socket(InetAddress.getLoopbackAddress(), port)) {
				return port;
			} catch (java.io.IOException notYet) {
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("FastAGI server did not start on " + port);
	}
}
