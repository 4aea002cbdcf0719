package it.seltevo.asterisk.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.asterisk.models.SIPUser;

import java.util.List;

public class SIPUserDao extends GenericDao<SIPUser, Integer> {
	
	public SIPUserDao(SMMDBConn connection) throws SMMException {
		super(SIPUser.class,connection);
	}
	
	/**
	 * Get a sip user from the database given a certain username
	 * @param username
	 * @return null if the username doesn't exist, the record otherwise
	 * @throws SMMException
	 */
	public SIPUser getByUsername(String username) throws SMMException {
		// If several rows share the username, the first one returned is used.
		List<SIPUser> sus = getElements("where " + this.getFieldByFieldName("username").getColumnName() + " = " + this.escapeData(String.class, username));
		if (sus != null && sus.size() > 0) {
			return sus.get(0);
		} else {
			return null;
		}
	}
}
