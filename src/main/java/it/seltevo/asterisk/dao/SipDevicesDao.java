/*
 * Binds SipDevice records to the generic data access layer over the given connection, adding no
 * queries of its own.
 */
package it.seltevo.asterisk.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.asterisk.models.SipDevice;

public class SipDevicesDao extends GenericDao<SipDevice, Integer>{

	public SipDevicesDao(SMMDBConn connection) throws SMMException {
		super(SipDevice.class, connection);
	}
}
