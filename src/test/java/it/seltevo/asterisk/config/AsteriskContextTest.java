package it.seltevo.asterisk.config;

import static org.junit.Assert.*;

import com.muscariello.smm.SMMException;

import org.junit.Test;

public class AsteriskContextTest {

	@Test
	public void printsCommonEntriesThenDialplanInPriorityOrder() throws Exception {
		AsteriskContext ctx = new AsteriskContext("extensions.conf", "in");
		ctx.add("exten = s,n,Hangup()");
		ctx.add("exten = s,2,Answer()");
		ctx.add("exten = s,1,NoOp(a,b)");
		ctx.add("include = other");
		assertEquals("[in]\ninclude = other\nexten = s,1,NoOp(a,b)\nexten = s,2,Answer()\nexten = s,n,Hangup()\n",
				ctx.toString());
	}

	@Test
	public void malformedExtenIsRefused() {
		AsteriskContext ctx = new AsteriskContext("extensions.conf", "in");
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
