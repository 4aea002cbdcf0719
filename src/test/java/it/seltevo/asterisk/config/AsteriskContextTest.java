/*
 * Checks how AsteriskContext parses and prints lines: non-exten entries print right after the
 * header, and exten lines are ordered by priority within their extension. Malformed input is
 * refused with SMMException and nothing is stored.
 */
package it.seltevo.asterisk.config;

import static org.junit.Assert.*;

import com.muscariello.smm.SMMException;

import org.junit.Test;

public class AsteriskContextTest {

	@Test
	public void printsCommonEntriesThenDialplanInPriorityOrder() throws Exception {
		AsteriskContext ctx = new AsteriskContext("extensions.conf", "in");
		// Lines are added out of order on purpose. The expected text puts priority 1 before 2 and
		// the n entry last, and puts the include, though added last, first after the header.
		ctx.add("exten = s,n,Hangup()");
		ctx.add("exten = s,2,Answer()");
		ctx.add("exten = s,1,NoOp(a,b)");
		ctx.add("include = other");
		assertEquals("[in]\ninclude = other\nexten = s,1,NoOp(a,b)\nexten = s,2,Answer()\nexten = s,n,Hangup()\n",
				ctx.toString());
	}

	@Test
	public void extensionsKeepTheirOwnNextPrioritiesAndArrowFormParses() throws Exception {
		AsteriskContext ctx = new AsteriskContext("extensions.conf", "in");
		// Both the '=>' and '=' forms are accepted and print back with '='. Each extension keeps
		// its own n after its own 1.
		ctx.add("exten => 100,1,Answer()");
		ctx.add("exten = 100,n,Dial(SIP/100)");
		ctx.add("exten = 200,1,Answer()");
		ctx.add("exten => 200,n,Dial(SIP/200)");
		assertEquals("[in]\nexten = 100,1,Answer()\nexten = 100,n,Dial(SIP/100)\nexten = 200,1,Answer()\nexten = 200,n,Dial(SIP/200)\n",
				ctx.toString());
	}

	@Test
	public void malformedExtenIsRefused() {
		AsteriskContext ctx = new AsteriskContext("extensions.conf", "in");
		// Covers a priority that is neither a number nor n, an exten without a priority, and a
		// line without '='.
		for (String bad : new String[] { "exten = s,x,Hangup()", "exten = s", "no equals sign" }) {
			try {
				ctx.add(bad);
				fail(bad);
			} catch (SMMException expected) {
			}
		}
		assertTrue(ctx.getAllExtensions().isEmpty());
	}
}
