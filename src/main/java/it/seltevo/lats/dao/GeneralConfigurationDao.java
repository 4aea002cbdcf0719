/*
 * Gives database access to GeneralConfiguration records keyed by Integer, with no behaviour beyond
 * what GenericDao already provides.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.models.GeneralConfiguration;

public class GeneralConfigurationDao extends GenericDao<GeneralConfiguration, Integer>{

	public GeneralConfigurationDao(SMMDBConn connection) throws SMMException {
		super(GeneralConfiguration.class, connection);
	}

}
