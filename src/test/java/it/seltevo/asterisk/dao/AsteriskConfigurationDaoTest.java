/*
 * Runs AsteriskConfigurationDao against a temporary SQLite file. It saves two contexts of one
 * file, reads them back singly and by file, deletes one, and checks that the commented flag
 * survives a load-and-save round trip.
 */
package it.seltevo.asterisk.dao;

import static org.junit.Assert.*;

import com.muscariello.smm.SMMDBConn;

import it.seltevo.asterisk.config.AsteriskContext;
import it.seltevo.asterisk.config.AsteriskExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AsteriskConfigurationDaoTest {

	@Test
	public void savesReadsAndDeletesContextsOfOneFile() throws Exception {
		File f = File.createTempFile("astconf", ".sqlite");
		f.deleteOnExit();
		AsteriskConfigurationDao dao = new AsteriskConfigurationDao(new SMMDBConn("jdbc:sqlite:" + f.getPath(), 2));
		// createTable runs before the first save, so the table exists when saveContext writes.
		dao.createTable();
		AsteriskContext a = new AsteriskContext("sip.conf", "a");
		a.add("exten = 100,n,Hangup()");
		a.add("exten = 100,1,Dial(SIP/x,20)");
		a.add("type = peer");
		AsteriskContext b = new AsteriskContext("sip.conf", "b");
		b.add("host = dynamic");
		dao.saveContext(a);
		dao.saveContext(b);
		dao.saveContext(b); // re-saving replaces, does not duplicate

		assertEquals(a.toString(), dao.getContext("a", "sip.conf").toString());
		List<String> names = new ArrayList<String>();
		for (AsteriskContext c : dao.getFile("sip.conf"))
			names.add(c.toString());
		// The test does not rely on the order getFile returns, so the printed contexts are sorted
		// before the comparison.
		names.sort(null);
		// The loaded context must print type before the exten lines, and priority 1 before n, just
		// as the in-memory context does.
		assertEquals("[[a]\ntype = peer\nexten = 100,1,Dial(SIP/x,20)\nexten = 100,n,Hangup()\n, [b]\nhost = dynamic\n]",
				names.toString());

		dao.deleteContext("a", "sip.conf");
		assertNull(dao.getContext("a", "sip.conf"));
		// Only b is left, which also shows that saving b twice kept a single copy.
		assertEquals(1, dao.getFile("sip.conf").size());
		assertEquals("[b]\nhost = dynamic\n", dao.getContext("b", "sip.conf").toString());

		// commented entries stay commented when a loaded context is saved again
		AsteriskContext c = new AsteriskContext("sip.conf", "c");
		c.add("host = dynamic");
		c.add("exten = 200,1,Answer()");
		for (AsteriskExtension e : c.getAllExtensions())
			e.setCommented(true);
		dao.saveContext(c);
		// Saving a context that was loaded from the database checks that the flags coming back
		// from storage, not the in-memory ones, are written again.
		dao.saveContext(dao.getContext("c", "sip.conf"));
		for (AsteriskExtension e : dao.getContext("c", "sip.conf").getAllExtensions())
			assertTrue(e.toString(), e.isCommented());
	}
}
