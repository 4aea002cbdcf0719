/*
 * Gives the generic DAO base the options model and a connection, and adds no queries or validation
 * of its own.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.models.TelephonyUserOptions;

public class TelephonyUserOptionsDao extends GenericDao<TelephonyUserOptions, Integer> {

	public TelephonyUserOptionsDao(SMMDBConn connection) throws SMMException {
		super(TelephonyUserOptions.class, connection);
	}

}
