/*
 * Gives database access to GeneratedCall records keyed by Integer, adding nothing to the inherited
 * GenericDao operations.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.models.GeneratedCall;

public class GeneratedCallsDao extends GenericDao<GeneratedCall, Integer>{

	public GeneratedCallsDao(SMMDBConn connection) throws SMMException {
		super(GeneratedCall.class, connection);
	}

}
