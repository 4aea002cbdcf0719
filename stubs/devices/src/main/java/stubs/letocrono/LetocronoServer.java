// Stand-in for the Letocrono server: the device that LetocronoCommandClient commands over HTTP.
// Elements and cards come from a text file, one per line ('#' starts a comment):
//   id;type;title;group;label;currentvalue;status   an element
//   card;description;ip;connect_status             a hardware card
//   version;text                                   the version reply
package stubs.letocrono;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LetocronoServer {
	private final Map<String, String[]> elements = new LinkedHashMap<>();
	private final List<String[]> cards = new ArrayList<>();
	private String version = "";
	private final HttpServer server;

	/** Binds 127.0.0.1:port (0 picks a free port); call start() to serve. */
	public LetocronoServer(int port, List<String> lines) throws IOException {
		for (String l : lines) {
			if (l.trim().isEmpty() || l.trim().startsWith("#"))
				continue;
			String[] f = l.trim().split(";", -1);
			if (f[0].equals("card"))
				cards.add(f);
			else if (f[0].equals("version"))
				version = f[1];
			else
				elements.put(f[0], f);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public LetocronoServer(int port, String elementsFile) throws IOException {
		this(port, Files.readAllLines(Paths.get(elementsFile), StandardCharsets.UTF_8));
	}

	public void start() { server.start(); }

	public void stop() { server.stop(0); }

	public int getPort() { return server.getAddress().getPort(); }

	private synchronized void handle(HttpExchange ex) throws IOException {
		// The client's '?' arrives as the start of the query: "/command=get" + "elements_status".
		String cmd = ex.getRequestURI().getPath().substring(1);
		String arg = ex.getRequestURI().getQuery();
		int code = 200;
		String body;
		if (cmd.equals("command=get") && "elements_status".equals(arg)) {
			body = xml(new ArrayList<>(elements.keySet()));
		} else if (cmd.equals("command=get") && arg != null && arg.startsWith("req_elements_status=")) {
			body = xml(List.of(arg.substring(20).split(",")));
		} else if (cmd.equals("command=get") && "hardware_status".equals(arg)) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hardware>\n");
			for (String[] c : cards)
				sb.append("<card description=\"").append(esc(c[1])).append("\" ip=\"").append(esc(c[2]))
						.append("\" connect_status=\"").append(esc(c[3])).append("\"/>\n");
			body = sb.append("</hardware>\n").toString();
		} else if (cmd.equals("command=get") && "version".equals(arg)) {
			body = version;
		} else if ((cmd.equals("command=set_active") || cmd.equals("command=set_deactive")) && arg != null) {
			String[] e = elements.get(arg);
			if (e != null) {
				e[6] = cmd.equals("command=set_active") ? "1" : "0";
				body = "ok";
			} else
				body = "errore: elemento " + arg + " sconosciuto";
		} else if (cmd.equals("command=restart_server") && arg == null) {
			body = "riavvio in corso";
		} else if (cmd.equals("command=stop_server") && arg == null) {
			body = "arresto in corso";
		} else {
			code = 404;
			body = "comando sconosciuto";
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private String xml(List<String> ids) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<elementi>\n");
		for (String id : ids) {
			String[] e = elements.get(id);
			if (e != null)
				sb.append("<elemento id=\"").append(esc(e[0])).append("\" type=\"").append(esc(e[1]))
						.append("\" title=\"").append(esc(e[2])).append("\" des_group=\"").append(esc(e[3]))
						.append("\" label_value=\"").append(esc(e[4])).append("\" currentvalue=\"").append(esc(e[5]))
						.append("\" status=\"").append(esc(e[6])).append("\"/>\n");
		}
		return sb.append("</elementi>\n").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** Args: [port (8081)] [elements file (stubs/devices/letocrono-elements.txt)]. */
	public static void main(String[] args) throws IOException {
		LetocronoServer s = new LetocronoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081,
				args.length > 1 ? args[1] : "stubs/devices/letocrono-elements.txt");
		s.start();
		System.out.println("Letocrono stand-in on 127.0.0.1:" + s.getPort());
	}
}
