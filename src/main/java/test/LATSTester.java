/*
 * Inserts one SIP peer into the Asterisk SQLite database through SIPUserDao: the model is filled
 * with peer settings such as codecs, NAT and DTMF mode, then saved once. Database and validation
 * failures are caught separately and printed.
 */
package test;

import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.asterisk.dao.SIPUserDao;
import it.seltevo.asterisk.models.SIPUser;

public class LATSTester {

	public static void main(String[] args) {
		try{
			SIPUserDao sudao = new SIPUserDao(new SMMDBConn("jdbc:sqlite:/tempfs/db/asterisk.sqlite",2));
			
			
			SIPUser x = new SIPUser();
			x.setName("devuser");
			x.setSecret("CHANGE_ME");
			x.setUsername("devuser");
			x.setDeny("0.0.0.0/0");
			x.setPermit("0.0.0.0/0");
			// Disallowing all codecs first makes the allow list the only codecs offered, in the
			// order ulaw, alaw, gsm.
			x.setDisallow("all");
			x.setAllow("ulaw,alaw,gsm");
			x.setNat("yes");
			x.setDirectmedia("no");
			x.setHost("dynamic");
			x.setDtmfmode("rfc2833");
			x.setDefaultuser("devuser");
			x.setType("peer");
			x.setQualify("yes");
			
			sudao.save(x);
			
			
			
		} catch(SMMException semm){
			semm.printStackTrace();
		} catch (SMMValidationException semm1) {
			semm1.printStackTrace();
		}
	}

}
