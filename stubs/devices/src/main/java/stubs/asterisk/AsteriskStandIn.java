// Stand-in for Asterisk: places one call on a FastAGI server at 127.0.0.1 (the AGI() dialplan step)
// and answers the AGI commands of the call flow as Asterisk would, on the call's own variables.
package stubs.asterisk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsteriskStandIn {
	/** The agi_ environment sent at the start; change entries before call(). */
	public final Map<String, String> env = new LinkedHashMap<>();
	/** The call's channel variables (leading '_' of inherited names dropped, as Asterisk does). */
	public final Map<String, String> variables = new HashMap<>();
	/** Dial string (first Dial argument) to DIALSTATUS; unknown ones give CHANUNAVAIL. */
	public final Map<String, String> dialTable = new HashMap<>();
	/** Inputs the caller will key, one per Read / GET DATA; none left is a timeout. */
	public final Deque<String> inputs = new ArrayDeque<>();
	/** Every AGI command line received, in order. */
	public final List<String> commands = new ArrayList<>();
	private final int port;
	private boolean hungup;

	/** script may carry a query, e.g. "flow?instance=3"; args become agi_arg_1.. */
	public AsteriskStandIn(int port, String script, String... args) {
		this.port = port;
		String[][] d = { { "agi_network", "yes" }, { "agi_network_script", script },
				{ "agi_request", "agi://127.0.0.1:" + port + "/" + script }, { "agi_channel", "SIP/100-00000001" },
				{ "agi_language", "it" }, { "agi_type", "SIP" }, { "agi_uniqueid", "1700000000.1" },
				{ "agi_version", "1.8.32.3" }, { "agi_callerid", "100" }, { "agi_calleridname", "Interno 100" },
				{ "agi_callingpres", "0" }, { "agi_callingani2", "0" }, { "agi_callington", "0" },
				{ "agi_callingtns", "0" }, { "agi_dnid", "200" }, { "agi_rdnis", "unknown" },
				{ "agi_context", "default" }, { "agi_extension", "200" }, { "agi_priority", "1" },
				{ "agi_enhanced", "0.0" }, { "agi_accountcode", "" }, { "agi_threadid", "1" } };
		for (String[] e : d)
			env.put(e[0], e[1]);
		for (int i = 0; i < args.length; i++)
			env.put("agi_arg_" + (i + 1), args[i]);
	}

	public AsteriskStandIn dial(String dialString, String status) { dialTable.put(dialString, status); return this; }

	public AsteriskStandIn press(String digits) { inputs.add(digits); return this; }

	/** Places the call and blocks until the server closes the connection; returns the commands received. */
	public List<String> call() throws IOException {
		variables.putIfAbsent("CALLERID(num)", env.get("agi_callerid"));
		variables.putIfAbsent("CALLERID(name)", env.get("agi_calleridname"));
		variables.putIfAbsent("CHANNEL", env.get("agi_channel"));
		variables.putIfAbsent("UNIQUEID", env.get("agi_uniqueid"));
		variables.putIfAbsent("EXTEN", env.get("agi_extension"));
		variables.putIfAbsent("CONTEXT", env.get("agi_context"));
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(60000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			for (Map.Entry<String, String> e : env.entrySet())
				out.write(e.getKey() + ": " + e.getValue() + "\n");
			out.write("\n");
			out.flush();
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isEmpty())
					continue;
				commands.add(line);
				out.write(reply(words(line)) + "\n");
				out.flush();
			}
		}
		return commands;
	}

	private String reply(List<String> w) {
		String c = String.join(" ", w).toUpperCase();
		if (hungup)
			return "511 Command Not Permitted on a dead channel or intercept routine";
		if (c.startsWith("ANSWER") || c.startsWith("NOOP") || c.startsWith("SAY "))
			return "200 result=0";
		if (c.startsWith("HANGUP")) {
			hungup = true;
			return "200 result=1";
		}
		if (c.startsWith("GET VARIABLE ")) {
			String v = get(w.get(2));
			return v == null ? "200 result=0" : "200 result=1 (" + v + ")";
		}
		if (c.startsWith("GET FULL VARIABLE "))
			return "200 result=1 (" + expand(w.get(3)) + ")";
		if (c.startsWith("SET VARIABLE ")) {
			variables.put(w.get(2).replaceFirst("^_+", ""), w.get(3));
			return "200 result=1";
		}
		if (c.startsWith("STREAM FILE "))
			return "200 result=0 endpos=0";
		if (c.startsWith("GET DATA ")) {
			String d = key(w.size() > 4 ? w.get(4) : "");
			return d == null ? "200 result= (timeout)" : "200 result=" + d;
		}
		if (c.startsWith("VERBOSE "))
			return "200 result=1";
		if (!c.startsWith("EXEC "))
			return "510 Invalid or unknown command";
		String app = w.get(1).toUpperCase();
		String[] a = w.get(2).split(",", -1);
		if (app.equals("DIAL")) {
			String st = dialTable.getOrDefault(a[0], "CHANUNAVAIL");
			variables.put("DIALSTATUS", st);
			if (st.equals("ANSWER")) {
				variables.put("DIALEDPEERNAME", a[0].split("&")[0] + "-00000002");
				variables.put("CDR(dstchannel)", variables.get("DIALEDPEERNAME"));
			}
		} else if (app.equals("READ")) {
			String d = key(a.length > 2 ? a[2] : "");
			variables.put(a[0], d == null ? "" : d);
			variables.put("READSTATUS", d == null ? "TIMEOUT" : "OK");
		} else if (app.equals("HANGUP")) {
			hungup = true;
			return "200 result=-1";
		}
		return "200 result=0";
	}

	/** Next scripted input, cut to max digits when max is a positive number; null when none is left. */
	private String key(String max) {
		String d = inputs.poll();
		int m = max.matches("\\d+") ? Integer.parseInt(max) : 0;
		return d != null && m > 0 && d.length() > m ? d.substring(0, m) : d;
	}

	private String get(String name) {
		if (name.equals("CALLERID(all)"))
			return "\"" + variables.get("CALLERID(name)") + "\" <" + variables.get("CALLERID(num)") + ">";
		return variables.get(name);
	}

	private String expand(String s) {
		Matcher m = Pattern.compile("\\$\\{([^}]*)\\}").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v));
		}
		return m.appendTail(sb).toString();
	}

	/** Splits an AGI command line into words; double quotes group, backslash escapes. */
	private static List<String> words(String line) {
		List<String> w = new ArrayList<>();
		StringBuilder cur = null;
		boolean q = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (ch == '\\' && i + 1 < line.length()) {
				cur = cur == null ? new StringBuilder() : cur;
				cur.append(line.charAt(++i));
			} else if (ch == '"') {
				cur = cur == null ? new StringBuilder() : cur;
				q = !q;
			} else if (ch == ' ' && !q) {
				if (cur != null)
					w.add(cur.toString());
				cur = null;
			} else {
				cur = cur == null ? new StringBuilder() : cur;
				cur.append(ch);
			}
		}
		if (cur != null)
			w.add(cur.toString());
		while (w.size() < 4)
			w.add("");
		return w;
	}

	/** Args: port script [dialstring=STATUS ...] [digits ...]; prints the commands the flow sent. */
	public static void main(String[] args) throws IOException {
		AsteriskStandIn a = new AsteriskStandIn(Integer.parseInt(args[0]), args[1]);
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].lastIndexOf('=');
			if (eq > 0)
				a.dial(args[i].substring(0, eq), args[i].substring(eq + 1));
			else
				a.press(args[i]);
		}
		for (String c : a.call())
			System.out.println(c);
	}
}
