package it.seltevo.utils.generic;

import com.muscariello.smm.SMMException;
import com.muscariello.smm.warn.SMMWarning;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks allowed-host lists (ACL entries as written for Asterisk permit lines).
 */
public class HostCheckAndValidation {

	/**
	 * Private networks (10/8, 172.16/12, 192.168/16) as {network, mask}.
	 */
	private static final int[][] PRIVATE_NETS = {
		{0x0A000000, 0xFF000000},
		{0xAC100000, 0xFFF00000},
		{0xC0A80000, 0xFFFF0000}
	};

	/**
	 * Loopback network 127/8 as {network, mask}.
	 */
	private static final int[] LOOPBACK_NET = {0x7F000000, 0xFF000000};

	/**
	 * Finds the entries that are not inside a private network (or the loopback network, when
	 * acceptLoopback is set). An entry is an address ("192.168.1.5") or a network with a mask
	 * given as prefix length or dotted ("10.0.0.0/8", "10.0.0.0/255.0.0.0"); an address alone is
	 * one host. A network counts as inside only when all of it is inside, so "10.0.0.0/4" is
	 * outside. Blank entries are skipped; an entry that is not an IPv4 address or network cannot
	 * be shown to be inside and is reported too.
	 * @return a warning whose message lists the entries outside, separated by ", ", or null when
	 *         there is none
	 */
	public static SMMWarning internalCheckAndWarn(List<String> hosts, boolean acceptLoopback) {
		List<String> outside = new ArrayList<String>();
		for (String h : hosts) {
			if (h == null || h.trim().isEmpty())
				continue;
			if (!isInternal(h.trim(), acceptLoopback))
				outside.add(h.trim());
		}
		if (outside.isEmpty())
			return null;
		StringBuilder msg = new StringBuilder();
		for (String h : outside) {
			if (msg.length() > 0)
				msg.append(", ");
			msg.append(h);
		}
		try {
			return new SMMWarning(msg.toString(), outside);
		} catch (SMMException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean isInternal(String entry, boolean acceptLoopback) {
		String[] parts = entry.split("/", -1);
		if (parts.length > 2)
			return false;
		Long addr = parseAddress(parts[0].trim());
		if (addr == null)
			return false;
		long mask = 0xFFFFFFFFL;
		if (parts.length == 2) {
			String m = parts[1].trim();
			Long dotted = parseAddress(m);
			if (dotted != null) {
				mask = dotted;
			} else if (m.matches("[0-9]{1,2}") && Integer.parseInt(m) <= 32) {
				int prefix = Integer.parseInt(m);
				mask = (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
			} else {
				return false;
			}
		}
		for (int[] net : PRIVATE_NETS) {
			if (within(addr, mask, net))
				return true;
		}
		return acceptLoopback && within(addr, mask, LOOPBACK_NET);
	}

	/**
	 * The entry matches the addresses x with (x & mask) == (addr & mask). They all lie in the
	 * network when the entry's mask keeps every bit of the network mask and those bits agree.
	 */
	private static boolean within(long addr, long mask, int[] net) {
		long netAddr = net[0] & 0xFFFFFFFFL;
		long netMask = net[1] & 0xFFFFFFFFL;
		return (mask & netMask) == netMask && (addr & netMask) == netAddr;
	}

	/**
	 * Dotted quad to its 32-bit value, or null when the text is not one.
	 */
	private static Long parseAddress(String s) {
		String[] oct = s.split("\\.", -1);
		if (oct.length != 4)
			return null;
		long v = 0;
		for (String o : oct) {
			if (!o.matches("[0-9]{1,3}"))
				return null;
			int n = Integer.parseInt(o);
			if (n > 255)
				return null;
			v = (v << 8) | n;
		}
		return v;
	}
}
