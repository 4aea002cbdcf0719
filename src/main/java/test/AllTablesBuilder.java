/*
 * Command-line entry point that creates the schema in two SQLite databases by constructing one DAO
 * per table and calling createTable on each. Application tables go to the first connection, while
 * the SIP user and Asterisk configuration tables go to the second. Each DAO is bound to the
 * connection passed to its constructor, so moving a table to the other database means changing
 * that argument. An SMMException stops everything after it and is only printed.
 */
package test;

import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.asterisk.dao.AsteriskConfigurationDao;
import it.seltevo.asterisk.dao.SIPUserDao;
import it.seltevo.lats.dao.AccessGroupDao;
import it.seltevo.lats.dao.AccessGroupOptionsDao;
import it.seltevo.lats.dao.AnsweringGroupComponentsDao;
import it.seltevo.lats.dao.AnsweringGroupDao;
import it.seltevo.lats.dao.AudioMessageDao;
import it.seltevo.lats.dao.DeviceModelDao;
import it.seltevo.lats.dao.GeneralConfigurationDao;
import it.seltevo.lats.dao.InternalDialplanDao;
import it.seltevo.lats.dao.MediaGatewayDao;
import it.seltevo.lats.dao.TelephonyLineDao;
import it.seltevo.lats.dao.TelephonyUserDao;
import it.seltevo.lats.dao.TelephonyUserOptionsDao;

public class AllTablesBuilder 
{
    public static void main( String[] args )
    {
    	SMMDBConn myConnection = null;
    	SMMDBConn otherConnection = null;
    	try
    	{
    	myConnection=new SMMDBConn("jdbc:sqlite:/home/devuser/letoapp.sqlite",2);
    	otherConnection=new SMMDBConn("jdbc:sqlite:/home/devuser/asterisk.sqlite",2);
    	
    	// cycle out all dao to make the db
    	
    	// lats tables
    	AccessGroupDao agdao = new AccessGroupDao(myConnection);
    	AccessGroupOptionsDao agoptdao = new AccessGroupOptionsDao(myConnection);
    	AnsweringGroupDao awgdao = new AnsweringGroupDao(myConnection);
    	AnsweringGroupComponentsDao awgcdao = new AnsweringGroupComponentsDao(myConnection);
    	AudioMessageDao amdao = new AudioMessageDao(myConnection);
    	DeviceModelDao dmdao = new DeviceModelDao(myConnection);
    	GeneralConfigurationDao gcdao = new GeneralConfigurationDao(myConnection);
    	InternalDialplanDao iddao = new InternalDialplanDao(myConnection);
    	MediaGatewayDao mgdao = new MediaGatewayDao(myConnection);
    	TelephonyLineDao tldao = new TelephonyLineDao(myConnection);
    	TelephonyUserDao tudao = new TelephonyUserDao(myConnection);
    	TelephonyUserOptionsDao tuOptdao = new TelephonyUserOptionsDao(myConnection);
    	// Tables are created in the same order the DAOs were built; a failure in one createTable
    	// skips every later one, including both tables of the second database.
    	agdao.createTable();
    	agoptdao.createTable();
    	awgdao.createTable();
    	awgcdao.createTable();
    	amdao.createTable();
    	dmdao.createTable();
    	gcdao.createTable();
    	iddao.createTable();
    	mgdao.createTable();
    	tldao.createTable();
    	tudao.createTable();
    	tuOptdao.createTable();
    	
    	// asterisk tables
    	SIPUserDao sudao = new SIPUserDao(otherConnection);
    	AsteriskConfigurationDao acdao = new AsteriskConfigurationDao(otherConnection);
    	sudao.createTable();
    	acdao.createTable();
    	
    	} catch(SMMException sm){
    		sm.printStackTrace();
    	}
    	
    }
}
