// Stand-in for the FreeZone box: the HTTP status endpoints read by it.seltevo.lats.FreeZoneClient.
// Each endpoint replies with the plain text value given at start, as is.
package stubs.freezone;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FreeZoneServer {
	private final HttpServer server;

	/** Binds 127.0.0.1:port (0 picks a free port); status values are e.g. "1"/"0" or "true"/"false". */
	public FreeZoneServer(int port, String version, String serial, String internet, String vpn, String ap) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String[][] replies = { { "version", version }, { "serial", serial }, { "internetstatus", internet },
				{ "vpnstatus", vpn }, { "apstatus", ap } };
		for (String[] r : replies)
			server.createContext("/fzone/" + r[0], ex -> {
				byte[] b = r[1].getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, b.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(b);
				}
			});
	}

	public void start() { server.start(); }

	public void stop() { server.stop(0); }

	public int getPort() { return server.getAddress().getPort(); }

	/** Args: [port (9099)] [version] [serial] [internet] [vpn] [ap]. */
	public static void main(String[] args) throws IOException {
		String[] d = { "9099", "1.0", "FZ-0001", "1", "1", "0" };
		System.arraycopy(args, 0, d, 0, Math.min(args.length, d.length));
		FreeZoneServer s = new FreeZoneServer(Integer.parseInt(d[0]), d[1], d[2], d[3], d[4], d[5]);
		s.start();
		System.out.println("FreeZone stand-in on 127.0.0.1:" + s.getPort());
	}
}
