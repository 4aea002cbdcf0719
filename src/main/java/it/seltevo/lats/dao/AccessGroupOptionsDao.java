/*
 * Gives GenericDao persistence for AccessGroupOptions on a supplied connection, with no behaviour
 * of its own.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.models.AccessGroupOptions;

public class AccessGroupOptionsDao extends GenericDao<AccessGroupOptions, Integer> {
    public AccessGroupOptionsDao (SMMDBConn connection) throws SMMException {
        super(AccessGroupOptions.class, connection);
    }
}
