/*
 * Saves and reloads flow instances of the ICMS test type, the standard incoming flow, the IVR and
 * the traditional timed flow through the ICMS manager, and checks that each parameter comes back
 * with its type. Instances are built from name and value pairs, where a List value becomes an
 * array parameter and anything else a scalar. Reloaded values include objects such as users,
 * answering groups, audio messages and dialplan value objects, so these are saved before the
 * instances that refer to them. The second test reads the rejected parameter and error code from
 * each validation exception to check which configurations are refused.
 */
package it.seltevo.lats.icms.impl;

import static org.junit.Assert.*;

import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.Samples;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.icms.ICMSCVArray;
import it.seltevo.lats.icms.ICMSCVScalar;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.v1.ICMSTest;
import it.seltevo.lats.icms.v1.IVRICMS;
import it.seltevo.lats.icms.v1.StandardIncomingCallFlow;
import it.seltevo.lats.icms.v1.TraditionalLetocronoICM;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.AnsweringGroup;
import it.seltevo.lats.models.AudioMessage;
import it.seltevo.lats.models.DialplanableElementVO;
import it.seltevo.lats.models.TelephonyUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: flow instances of the four types through ICMSManagerDefaultImplementation. */
public class FlowInstancesTest {
	/**
	 * Prefix of every test-type parameter name; refusal removes it from the reported field.
	 */
	private static final String P = "icms.el.icmstest.params.";
	private static TestDb db;
	private static AccessGroup group;
	private static TelephonyUser user;

	@BeforeClass
	public static void setUp() throws Exception {
		db = new TestDb();
		group = Samples.group(db, "g");
		user = Samples.user(db, group, "201", TelephonyUser.USERTYPE_PHONE);
	}

	/**
	 * Reads params in pairs, name then value; an odd count ends in an index error on the missing
	 * value.
	 */
	private static ICMSInstanceImplementation instance(Object type, String name, Object... params) {
		ICMSInstanceImplementation i = new ICMSInstanceImplementation();
		i.setName(name);
		i.setICMS(db.icms.registryLookup((Integer) type));
		for (int k = 0; k < params.length; k += 2)
			i.setConfigurationParam(params[k + 1] instanceof List ? new ICMSCVArray((String) params[k], (List<Object>) params[k + 1])
					: new ICMSCVScalar((String) params[k], params[k + 1]));
		return i;
	}

	private static Object value(ICMSInstance i, String param) {
		return i.getConfigurationParam(param).getScalarValue();
	}

	/**
	 * Fixes the user, the boolean and the float, and leaves the string, integer and array to the
	 * caller, so each refusal changes one of them.
	 */
	private static ICMSInstanceImplementation test(Object nicestring, Object niceinteger, List<Object> intarray) {
		return instance(ICMSTest.ICMS_IDENTIFIER, "test", P + "user", user, P + "nicestring", nicestring, P + "niceboolean", true,
				P + "niceinteger", niceinteger, P + "nicefloat", 1.5f, P + "intarray", intarray);
	}

	/**
	 * Gives the integers 0 to n-1, so ints(7) is 0 through 6.
	 */
	private static List<Object> ints(int n) {
		List<Object> l = new ArrayList<>();
		for (int k = 0; k < n; k++)
			l.add(k);
		return l;
	}

	@Test
	public void eachTypeSavesAndLoadsTyped() throws Exception {
		ICMSInstanceImplementation t = test("ciao", 42, ints(7));
		db.icms.saveICMSInstance(t);
		ICMSInstance bt = db.icms.loadICMSInstance(t.getId());
		assertEquals("201", ((TelephonyUser) value(bt, P + "user")).getUsername());
		assertEquals(Arrays.asList("ciao", true, 42, 1.5f), Arrays.asList(value(bt, P + "nicestring"), value(bt, P + "niceboolean"),
				value(bt, P + "niceinteger"), value(bt, P + "nicefloat")));
		// The array comes back equal to what went in, element by element.
		assertEquals(ints(7), bt.getConfigurationParam(P + "intarray").getArrayValue());

		AnsweringGroup ag = new AnsweringGroup();
		ag.setGroupName("centralino");
		db.answeringGroups.save(ag);
		ICMSInstanceImplementation std = instance(StandardIncomingCallFlow.ICMS_IDENTIFIER, "std",
				StandardIncomingCallFlow.PARAM_DEST_TYPE, StandardIncomingCallFlow.MODE_GROUP, StandardIncomingCallFlow.PARAM_GROUP, ag);
		db.icms.saveICMSInstance(std);
		// The answering group parameter reloads as a full object carrying its name.
		assertEquals("centralino", ((AnsweringGroup) value(db.icms.loadICMSInstance(std.getId()), StandardIncomingCallFlow.PARAM_GROUP)).getGroupName());

		db.dialplan.saveDialplanableElement(null, "201", user);
		// Takes the first value object, which is the extension 201 just saved, since this test
		// saves no other dialplan element.
		DialplanableElementVO vo = db.dialplan.getAllValueObjects().get(0);
		AudioMessage am = Samples.audio(db, "benvenuto");
		ICMSInstanceImplementation ivr = Samples.ivr(db, "menu", am, vo);
		db.icms.saveICMSInstance(ivr);
		ICMSInstance bi = db.icms.loadICMSInstance(ivr.getId());
		assertEquals("benvenuto", ((AudioMessage) value(bi, IVRICMS.PARAM_WELCOMEAUDIO)).getName());
		assertEquals("201", ((DialplanableElementVO) bi.getConfigurationParam(IVRICMS.PARAM_DESTIONATIONS).getArrayValue().get(0)).getExtension());
		assertEquals(Integer.valueOf(2), value(bi, IVRICMS.PARAM_MAXERRORS));

		ICMSInstanceImplementation tl = instance(TraditionalLetocronoICM.IDENTIFIER, "tl", TraditionalLetocronoICM.FINAL_DESTINATION, vo,
				TraditionalLetocronoICM.ENABLE_ON_BUSY, true, TraditionalLetocronoICM.ENABLE_ON_NOANSWER, false,
				TraditionalLetocronoICM.NOANSWER_TIMEOUT, 20, TraditionalLetocronoICM.ENABLE_DISA, true,
				TraditionalLetocronoICM.DISA_ACTSLIKE, group, TraditionalLetocronoICM.DISA_ENABLED_CIDS, Arrays.<Object>asList("0612345"),
				TraditionalLetocronoICM.ENABLE_ON_PERIOD, true, TraditionalLetocronoICM.PARAM_MONDAY, "08:00-12:00;14:00-18:00");
		// Tuesday to Saturday get empty schedules, and Sunday gets no parameter at all.
		for (String day : new String[] { TraditionalLetocronoICM.PARAM_TUESDAY, TraditionalLetocronoICM.PARAM_WEDNESDAY, TraditionalLetocronoICM.PARAM_THURSDAY,
				TraditionalLetocronoICM.PARAM_FRIDAY, TraditionalLetocronoICM.PARAM_SATURDAY })
			tl.setConfigurationParam(new ICMSCVScalar(day, ""));
		List<String> warnings = new ArrayList<>();
		// Warnings go to the type object returned by getICMS, so they are set on it before the
		// save.
		tl.getICMS().setWarnOutEnabled(true);
		tl.getICMS().setWarningOutputWriter(w -> warnings.add(w.getMessage()));
		db.icms.saveICMSInstance(tl);
		ICMSInstance bl = db.icms.loadICMSInstance(tl.getId());
		assertEquals("g", ((AccessGroup) value(bl, TraditionalLetocronoICM.DISA_ACTSLIKE)).getGroupName());
		assertEquals(Arrays.asList("0612345"), bl.getConfigurationParam(TraditionalLetocronoICM.DISA_ENABLED_CIDS).getArrayValue());
		assertEquals("08:00-12:00;14:00-18:00", value(bl, TraditionalLetocronoICM.PARAM_MONDAY));
		assertEquals("", value(bl, TraditionalLetocronoICM.PARAM_TUESDAY));

		// saved again with a changed value
		bl.setConfigurationParam(new ICMSCVScalar(TraditionalLetocronoICM.NOANSWER_TIMEOUT, 45));
		db.icms.saveICMSInstance(bl);
		assertEquals(Integer.valueOf(45), value(db.icms.loadICMSInstance(tl.getId()), TraditionalLetocronoICM.NOANSWER_TIMEOUT));
		// Saving again updates the stored value in place, leaving exactly one config row for the
		// key.
		assertEquals(1, db.icmsConfig.getConfigByInstanceAndKey(TraditionalLetocronoICM.NOANSWER_TIMEOUT, tl.getId()).size());
		// The second collected warning mentions Domenica (Sunday), the only day with no parameter.
		assertTrue(warnings.get(1), warnings.get(1).contains("Domenica"));

		// listing, getObject (dialplanable types only), delete
		List<String> incoming = new ArrayList<>();
		for (ICMSInstance i : db.icms.listAllInstances(false, true))
			incoming.add(i.getName());
		Collections.sort(incoming);
		// Sorted first, since the listing order is not relied on.
		assertEquals(Arrays.asList("std", "test", "tl"), incoming);
		assertEquals("menu", db.icms.listAllInstances(true, false).get(0).getName());
		assertTrue(db.icms.getAll().contains(bi.getICMS())); // the dialplanable-only type is among all types
		assertEquals("menu", db.icms.getObject(String.valueOf(ivr.getId())).getName());
		// getObject finds the IVR by its id as a string but gives null for the standard flow,
		// which is not a dialplanable type.
		assertNull(db.icms.getObject(std.getId()));
		db.icms.deleteICMSInstanceById(std.getId());
		assertNull(db.icms.loadICMSInstance(std.getId()));
		// Deleting an instance also removes its config rows.
		assertTrue(db.icmsConfig.getConfigByInstance(std.getId()).isEmpty());
	}

	/**
	 * Checks that the archive count is unchanged, then reads the private field and code of the
	 * exception and returns them as "name code" with P removed.
	 */
	private static String refusal(ICMSInstance i) throws Exception {
		int before = db.icmsArchive.getAllElements().size();
		try {
			db.icms.saveICMSInstance(i);
			fail("saved");
			return null;
		} catch (SMMValidationException e) {
			assertEquals(before, db.icmsArchive.getAllElements().size());
			java.lang.reflect.Field f = SMMValidationException.class.getDeclaredField("field"), c = SMMValidationException.class.getDeclaredField("code");
			f.setAccessible(true);
			c.setAccessible(true);
			return f.get(e).toString().substring(P.length()) + " " + c.get(e);
		}
	}

	@Test
	public void badConfigurationsAreRefusedWithTheirCodes() throws Exception {
		// A null string gives code 0 and a string in the integer parameter gives 7; 6 ints give 10
		// and 11 ints give 11, while 7 ints save in the first test.
		assertEquals("nicestring 0", refusal(test(null, 42, ints(7))));
		assertEquals("niceinteger 7", refusal(test("x", "42", ints(7))));
		assertEquals("intarray 10", refusal(test("x", 42, ints(6))));
		assertEquals("intarray 11", refusal(test("x", 42, ints(11))));
		ICMSInstanceImplementation scalar = test("x", 42, ints(7));
		scalar.setConfigurationParam(new ICMSCVScalar(P + "intarray", 7));
		// An integer scalar where the array belongs gives code 9.
		assertEquals("intarray 9", refusal(scalar));
	}
}
