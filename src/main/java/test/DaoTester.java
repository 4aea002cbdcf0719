/*
 * Opens a SQLite database, turns on the GenericDao registry, runs createTable for the access-group
 * and telephony-user tables, and prints each user of group 1 with that user's group name.
 */
package test;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.dao.AccessGroupDao;
import it.seltevo.lats.dao.TelephonyUserDao;
import it.seltevo.lats.models.TelephonyUser;

import java.util.List;

public class DaoTester {

	public DaoTester() {
	}

	public static void main(String[] args) {
		try {
			SMMDBConn myConnection = new SMMDBConn(
					"jdbc:sqlite:/tempfs/db/letoapp.sqlite",
					2);
			GenericDao.enableRegistry(true);
			AccessGroupDao acgdao = new AccessGroupDao(myConnection);
			TelephonyUserDao tudao = new TelephonyUserDao(myConnection);

			acgdao.createTable();
			tudao.createTable();
			// The group name comes from the access group object attached to each returned user, so
			// the query must return users with that object filled in.
			List<TelephonyUser> tul = tudao.getFullUsersByGroupId(1);
			for (TelephonyUser x : tul) {
				System.out.println("utente: " + x.getName() + " del gruppo "
						+ x.getAccessGroupObj().getGroupName());
			}
		} catch (SMMException semm) {
			semm.printStackTrace();
		}
	}

}
