/*
 * Saves an ICMSTest flow instance with one user, one parameter of each scalar kind and an integer
 * array. It then places one call through that instance and checks the Dial command the PBX
 * received, the call's result and the newest call record.
 */
package it.seltevo.lats.icms.v1;

import static org.junit.Assert.*;

import it.seltevo.lats.AgiCall;
import it.seltevo.lats.CallInfo;
import it.seltevo.lats.Samples;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.cdr.model.CDR;
import it.seltevo.lats.icms.ICMSCVArray;
import it.seltevo.lats.icms.ICMSCVScalar;
import it.seltevo.lats.icms.impl.ICMSInstanceImplementation;
import it.seltevo.lats.models.TelephonyUser;

import java.util.Arrays;

import org.junit.Test;

/** Job 16: the ICMSTest flow dials its user. */
public class ICMSTestFlowTest {
	/**
	 * Each configuration key is this prefix followed by a short name, so "user" becomes P +
	 * "user".
	 */
	private static final String P = "icms.el.icmstest.params.";

	@Test
	public void dialsItsUser() throws Exception {
		TestDb db = new TestDb();
		ICMSInstanceImplementation i = new ICMSInstanceImplementation();
		i.setName("prova");
		i.setICMS(db.icms.registryLookup(ICMSTest.ICMS_IDENTIFIER));
		Object[] params = { "user", Samples.user(db, Samples.group(db, "g"), "alice", TelephonyUser.USERTYPE_PHONE), "nicestring", "x",
				"niceboolean", true, "niceinteger", 1, "nicefloat", 1.5f };
		// params holds key and value pairs, so k steps by two and params[k + 1] is the value for
		// params[k].
		for (int k = 0; k < params.length; k += 2)
			i.setConfigurationParam(new ICMSCVScalar(P + params[k], params[k + 1]));
		// The array parameter is set on its own because it needs ICMSCVArray rather than a scalar.
		i.setConfigurationParam(new ICMSCVArray(P + "intarray", Arrays.<Object>asList(1, 2, 3, 4, 5, 6, 7)));
		db.icms.saveICMSInstance(i);

		CallInfo ci = new CallInfo();
		ci.setCalltype(1);
		ci.setSourceLine(Samples.line(db, "linea1", i.getId()));
		ci.setCallerid("0612345");
		ci.setDestination("200");
		AgiCall c = AgiCall.place(AgiCall.flow(db, i.getId(), ci), pbx -> pbx.dial("SIP/alice", "ANSWER"));
		// contains matches a whole list entry exactly, so the case of "Dial" and the options
		// "30,tR" must match. The full command list is the failure message.
		assertTrue(c.commands.toString(), c.commands.contains("EXEC \"Dial\" \"SIP/alice,30,tR\""));
		assertEquals(1, c.result);
		CDR r = db.cdr.getLastNRecords(1).get(0);
		// The record must keep the dialled extension, the caller id and the line's name.
		assertEquals(Arrays.asList("200", "0612345", "linea1"), Arrays.asList(r.getDestination(), r.getSource(), r.getTelephonyLine()));
	}
}
