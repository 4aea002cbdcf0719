package it.seltevo.lats.dao;

import static org.junit.Assert.*;

import com.muscariello.smm.GenericDao;

import it.seltevo.asterisk.dao.SipDevicesDao;
import it.seltevo.lats.TestDb;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** Job 1: every DAO's table and its @TableIndex indexes; creating again on the same file. */
public class SchemaTest {

	/**
	 * Closes the result set through the same DAO that ran the query, after reading every row.
	 */
	private static Set<String> column(GenericDao<?, ?> dao, String sql) throws Exception {
		Set<String> out = new TreeSet<>();
		ResultSet rs = dao.freeSelect(sql);
		while (rs.next())
			out.add(rs.getString(1));
		dao.closeResultSet(rs);
		return out;
	}

	@Test
	public void tablesAndIndexes() throws Exception {
		TestDb t = new TestDb();
		// These five DAOs are built on the test connection and have their tables created here,
		// before the table listing below.
		List<GenericDao<?, ?>> extra = Arrays.asList(new AccessGroupOptionsDao(t.conn), new GeneralConfigurationDao(t.conn),
				new MediaGatewayDao(t.conn), new TelephonyUserOptionsDao(t.conn), new SipDevicesDao(t.conn));
		for (GenericDao<?, ?> d : extra)
			d.createTable();
		Set<String> tables = column(t.groups, "select name from sqlite_master where type = 'table'");
		// Uses containsAll, so tables beyond this list do not fail the test.
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList("accessg", "telusers", "tellines", "ansgroups",
				"ansgroupcomps", "audiomsg", "letocmds", "incall", "devicemods", "gencalls", "config", "cps", "cpsrr",
				"lcr", "lcrr", "routingset", "intdialplan", "icmsarchive", "icmsconfig", "cdr", "ast_config", "sippeers",
				"accessgopts", "genconfig", "mediagws",
				"teluseropts", "sipdevices")));
		// Compares exactly, but only for indexes on these five tables, and leaves out the sqlite_
		// indexes that SQLite creates on its own.
		assertEquals(new TreeSet<>(Arrays.asList("cdr_cdate", "cdr_cdateoutcome", "cdr_coutcome", "cdr_ctype",
				"cdr_ctypedate", "cdr_ctypedateoutcome", "cdr_uid_exref", "cdr_uid_intref", "telusers_tunameindex",
				"tellines_lunameindex", "tellines_ltnameindex", "icmsconfig_icmsk", "icmsconfig_icmsk2",
				"ast_config_cmtrindex", "ast_config_vmtrindex", "ast_config_cmtindex")),
				column(t.groups, "select name from sqlite_master where type = 'index' and name not like 'sqlite_%'"
						+ " and tbl_name in ('cdr', 'telusers', 'tellines', 'icmsconfig', 'ast_config')"));
		// one index over several fields holds each of them, in field order
		ResultSet rs = t.cdr.freeSelect("pragma index_info('cdr_ctypedateoutcome')");
		StringBuilder cols = new StringBuilder();
		while (rs.next())
			cols.append(rs.getString("name")).append(' ');
		t.cdr.closeResultSet(rs);
		// Each name is followed by a space, hence the trailing space.
		assertEquals("calltype startTimestamp outcome ", cols.toString());
		// again on the same file: nothing fails
		for (GenericDao<?, ?> d : new GenericDao<?, ?>[] { t.groups, t.users, t.lines, t.cdr, t.icmsConfig, t.asteriskConfig,
				t.sipUsers, extra.get(0) })
			d.createTable();
	}
}
