/*
 * Maps four extensions, one each to a user, an answering group, a Letocrono command and an IVR
 * instance, and checks that each resolves back to its element. The IVR's default destination is
 * the user's extension, which ties these together: that extension then cannot be deleted, while a
 * free one can. The test also moves a value object to another extension and element, and checks
 * the lookups of DialplanObjResolverRegistry.
 */
package it.seltevo.lats.dao;

import static org.junit.Assert.*;

import it.seltevo.lats.DialplanObjResolverRegistry;
import it.seltevo.lats.Samples;
import it.seltevo.lats.TestDb;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.impl.ICMSInstanceImplementation;
import it.seltevo.lats.icms.v1.IVRICMS;
import it.seltevo.lats.models.AnsweringGroup;
import it.seltevo.lats.models.DialplanableElementVO;
import it.seltevo.lats.models.LetocronoCommand;
import it.seltevo.lats.models.TelephonyUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.muscariello.smm.DeletionException;

/** Job 7: extensions mapped to a user, an answering group, a Letocrono command and an IVR instance. */
public class InternalDialplanTest {
	private static TestDb db;

	@BeforeClass
	public static void setUp() throws Exception {
		db = new TestDb();
	}

	@Test
	public void extensionsResolveToTheirElements() throws Exception {
		TelephonyUser u = Samples.user(db, Samples.group(db, "g"), "201", TelephonyUser.USERTYPE_PHONE);
		AnsweringGroup ag = new AnsweringGroup();
		ag.setGroupName("centralino");
		db.answeringGroups.saveComplete(ag);
		LetocronoCommand lc = new LetocronoCommand();
		lc.setDescription("luce");
		lc.setElementId(4);
		lc.setActionType(1);
		db.letocronoCommands.save(lc);
		db.dialplan.saveDialplanableElement(null, "201", u);
		db.dialplan.saveDialplanableElement(null, "30", ag);
		db.dialplan.saveDialplanableElement(null, "9001", lc);
		// The user's extension, which becomes the IVR's default destination below.
		DialplanableElementVO toUser = db.dialplan.getAllValueObjectsByDialplanableElement(u).get(0);
		ICMSInstanceImplementation ivr = Samples.ivr(db, "menu", Samples.audio(db, "benvenuto"), toUser);
		db.icms.saveICMSInstance(ivr);
		db.dialplan.saveDialplanableElement(null, "777", ivr);

		TelephonyUser bu = (TelephonyUser) db.dialplan.getElementAtExtesion("201");
		assertEquals("201", bu.getUsername());
		// The resolved user comes back with its access group loaded as well.
		assertEquals("g", bu.getAccessGroupObj().getGroupName());
		assertEquals("centralino", ((AnsweringGroup) db.dialplan.getElementAtExtesion("30")).getGroupName());
		assertEquals(Integer.valueOf(4), ((LetocronoCommand) db.dialplan.getElementAtExtesion("9001")).getElementId());
		ICMSInstance bi = (ICMSInstance) db.dialplan.getElementAtExtesion("777");
		assertEquals("menu", bi.getName());
		DialplanableElementVO def = (DialplanableElementVO) bi.getConfigurationParam(IVRICMS.PARAM_DEFAULTDEST).getScalarValue();
		// The description combines the extension with the user, as in "201 (User 201)".
		assertEquals("201 (User 201)", def.getICMSDescription());
		// An extension nothing is mapped to gives null.
		assertNull(db.dialplan.getElementAtExtesion("555"));
		// The longest extension is "9001", so the maximum length is 4.
		assertEquals(Integer.valueOf(4), db.dialplan.getMaxExtensionLength());

		// value objects come ordered by destination type; one is moved to another extension and element
		List<String> exts = new ArrayList<>();
		for (DialplanableElementVO vo : db.dialplan.getAllValueObjects())
			exts.add(vo.getExtension());
		assertEquals(Arrays.asList("201", "30", "9001", "777"), exts);
		DialplanableElementVO vo = db.dialplan.getAllValueObjectsByDialplanableElement(ag).get(0);
		vo.setExtension("31");
		vo.setDialplanElement(lc);
		// Both the extension (30 to 31) and the element (the answering group to the Letocrono
		// command) change, so 30 no longer resolves.
		db.dialplan.saveDialplanableElementVO(vo);
		assertNull(db.dialplan.getElementAtExtesion("30"));
		assertEquals("luce", ((LetocronoCommand) db.dialplan.getValueObject(vo.getId()).getDialplanElement()).getDescription());
		// an extension the IVR routes to cannot go; a free one can
		try {
			// Refused because the IVR still uses toUser as its default destination.
			db.dialplan.deleteDialplanableElementVO(toUser);
			fail();
		} catch (DeletionException expected) {
		}
		// The moved value object is used by nothing, so it can be deleted; extension 201 keeps
		// resolving.
		db.dialplan.deleteDialplanableElementVO(vo);
		assertNull(db.dialplan.getElementAtExtesion("31"));
		assertEquals("201", ((TelephonyUser) db.dialplan.getElementAtExtesion("201")).getUsername());

		// the registry: reverse lookup, elements by type, every type
		assertArrayEquals(new Integer[] { LetocronoCommand.DIALPLAN_TYPE_IDENTIFIER, lc.getId() }, DialplanObjResolverRegistry.reverseResolve(lc));
		assertEquals("menu", DialplanObjResolverRegistry.getAllByType(ivr.getTypeIdentifier()).get(0).getDialplanDescription());
		// Exactly four types are registered.
		assertEquals(4, DialplanObjResolverRegistry.getAllTypes().size());
	}
}
