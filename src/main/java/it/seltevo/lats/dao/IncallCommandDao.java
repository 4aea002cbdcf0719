/*
 * Reads the incall commands that belong to a telephony user and checks dial codes during
 * validation. Both lookups accept only users whose type equals USERTYPE_INTERCOM and throw
 * SMMException for any other user. Results come back with the highest id first, and a lookup by
 * dial code returns that first match or null.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.models.IncallCommand;
import it.seltevo.lats.models.TelephonyUser;

import java.util.List;

public class IncallCommandDao extends GenericDao<IncallCommand, Integer>{

	public IncallCommandDao(SMMDBConn connection) throws SMMException {
		super(IncallCommand.class, connection);
	}
	
	public List<IncallCommand> getIncallCommandsByTelephonyUser(TelephonyUser tu) throws SMMException{
		// The user's type is checked before any query runs, so other users never reach the
		// database.
		if(tu.getUserType().intValue() != TelephonyUser.USERTYPE_INTERCOM)throw new SMMException("Incall Commands Available only for telephony users");
		// Unlike the user column, the sort uses the literal column name id rather than a mapped
		// field.
		return getElements("where "+getFieldByFieldName("user").getColumnName()+" = "+escapeData(Integer.class, tu.getId())+" order by id DESC");
	}
	
	public IncallCommand getIncallCommandByTUAndDialCode(TelephonyUser tu,String dialcode) throws SMMException{
		if(tu.getUserType().intValue() != TelephonyUser.USERTYPE_INTERCOM)throw new SMMException("Incall Commands Available only for telephony users");
		List<IncallCommand> cmds =  getElements("where "+getFieldByFieldName("user").getColumnName()+" = "+escapeData(Integer.class, tu.getId())+" and "+getFieldByFieldName("dialcode").getColumnName()+" = "+escapeData(String.class, dialcode)+" order by id DESC");
		// When several commands share a dial code, the one with the highest id is returned.
		if(cmds != null && cmds.size()>0)return cmds.get(0);
		else return null;
	}
	
	@Override
	protected void customValidationProcedure(IncallCommand m) throws SMMValidationException{
		// Only the exact strings "*", "1", "2" and "3" pass. Anything else, such as "4" or " 1",
		// fails with error code 7 on the dialcode field.
		if(m.getDialcode().equals("*")||m.getDialcode().equals("1")||m.getDialcode().equals("2")||m.getDialcode().equals("3"))return;
		else throw new SMMValidationException(getFieldByFieldName("dialcode"),7,"I Codici consentiti sono *, 1, 2 ,3");
	}

}
