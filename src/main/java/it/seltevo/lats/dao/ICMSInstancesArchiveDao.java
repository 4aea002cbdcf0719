/*
 * Gives database access to ICMSInstancesArchive records keyed by Integer, with no behaviour beyond
 * what GenericDao already provides.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.models.ICMSInstancesArchive;

public class ICMSInstancesArchiveDao extends GenericDao<ICMSInstancesArchive, Integer> {

	public ICMSInstancesArchiveDao(SMMDBConn connection) throws SMMException {
		super(ICMSInstancesArchive.class, connection);
	}
}
