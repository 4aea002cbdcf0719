/*
 * Gives database access to DeviceModel records keyed by Integer, adding nothing to the inherited
 * GenericDao operations.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.models.DeviceModel;

public class DeviceModelDao extends GenericDao<DeviceModel, Integer>{

	public DeviceModelDao(SMMDBConn connection) throws SMMException {
		super(DeviceModel.class, connection);
	}

}
