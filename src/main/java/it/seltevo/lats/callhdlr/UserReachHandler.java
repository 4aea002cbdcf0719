/*
 * Connects an AGI call from a source, either a telephony user or a telephony line, to a
 * destination user or answering group by dialing the destination's Asterisk dial string.
 * reachCallableElement chooses reachGroup or reachUser by the destination's type. Both check the
 * calling user's access-group permissions. When an intercom with incall commands is involved, they
 * set the channel variables __INTERCOM and __DYNAMIC_FEATURES before dialing. Transfer options are
 * built from each side's access-group cantransfer flag and passed to GeneralChanUtils.executeDial,
 * whose result string is returned. A null source, or a source of any other type, raises
 * SMMException.
 */
package it.seltevo.lats.callhdlr;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.AsteriskCallableElement;
import it.seltevo.lats.SimpleLoggingInterface;
import it.seltevo.lats.dao.IncallCommandDao;
import it.seltevo.lats.models.AnsweringGroup;
import it.seltevo.lats.models.IncallCommand;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.util.List;

import org.asteriskjava.fastagi.AgiChannel;

/**
 * gestione di tutte le reach
 */
public class UserReachHandler {
	
	public static String reachUser(TelephonyUser dtu,AgiChannel channel,Object source, SimpleLoggingInterface li) throws Exception {
		if(source != null) {
			// T = il chiamante può trasferire
			// t = il chiamato può trasferire
			String destchan = dtu.getAsteriskDialstring();
			String exitus=null;
			if(source instanceof TelephonyUser){
				TelephonyUser suser=(TelephonyUser) source;
				// A user source may dial if its user type is set and its access group allows
				// calling others, or if it is in the same access group as the destination;
				// otherwise the call is only logged and null is returned.
				if((suser.getUserType()!=null && suser.getAccessGroupObj().getCallothers()) || suser.getAccessGroupObj().equals(dtu.getAccessGroupObj())){
					// 0 means no incall features, 2 means the source is the intercom, 1 means the
					// destination is; the value picks which feature set goes on the channel.
					int enabintercom=0;
					IncallCommandDao icall = GenericDao.genericDaoForClass(IncallCommandDao.class);
					// The source is tested first, so when both ends are intercoms only the
					// source's commands count.
					if(suser.getUserType()!=null && suser.getUserType()==TelephonyUser.USERTYPE_INTERCOM){
						li.log("La sorgente è un citofono ... CANDIDABILE ai comandi incall");
						List<IncallCommand> icmds=icall.getIncallCommandsByTelephonyUser(suser);
						if(icmds!=null && icmds.size()>0){
							enabintercom = 2;
							// The double underscore prefix makes Asterisk pass this variable on to
							// every channel the dial creates.
							channel.setVariable("__INTERCOM",suser.getId().toString());
						}
						else
							li.log("no commands for intercom: "+suser.getName());
					}
					else if(dtu.getUserType()!=null && dtu.getUserType()==TelephonyUser.USERTYPE_INTERCOM){
						li.log("la destinazione è un citfono ... CANDIDABILE ai comandi incall");
						List<IncallCommand> icmds=icall.getIncallCommandsByTelephonyUser(dtu);
						if(icmds!=null && icmds.size()>0){
							enabintercom = 1;
							channel.setVariable("__INTERCOM",dtu.getId().toString());
						}
						else
							li.log("no commands for intercom: "+dtu.getName());
					}
					if(enabintercom != 0) {
						li.log("aggiungo switch per comandi incall in corso ... deferred authentication on ");
						// With the destination as intercom (1) the caller-side feature codes are
						// enabled; with the source as intercom (2) the callee-side ones.
						channel.setVariable("__DYNAMIC_FEATURES", (enabintercom == 1) ? 
								"icallcaller#icallcallerone#icallcallertwo#icallcallerthree" : "icallcallee#icallcalleeone#icallcalleetwo#icallcalleethree");
					}
					else
						System.out.println("Nessun comando incall");
					// Example: the source group may transfer and the destination group may not, so
					// the options are "T" and only the caller can transfer.
					exitus = GeneralChanUtils.executeDial(destchan, TelephonyUser.DEFAULT_USERTIMEOUT,(
							(suser.getAccessGroupObj().getCantransfer()?"T":"")+(dtu.getAccessGroupObj().getCantransfer()?"t":"")
							),channel);
					li.log("lats.agi.info.callexitus",exitus);
				}
				else
					li.log("lats.agi.err.cantcallothers", new String[]{dtu.getName(),suser.getName(),dtu.getAccessGroupObj().getGroupName()});
			}
			else if(source instanceof TelephonyLine){
				// A line source skips the permission and intercom checks, and only the callee's
				// transfer flag applies.
				exitus = GeneralChanUtils.executeDial(destchan, TelephonyUser.DEFAULT_USERTIMEOUT,(
						dtu.getAccessGroupObj().getCantransfer()?"t":""
						),channel);
			}
			else
				throw new SMMException("lats.agi.err.unknsource",new Object[]{source.getClass().getCanonicalName()});
			return exitus;
		}
		else
			throw new SMMException("lats.agi.err.nosource");
	}
	
	public static String reachGroup(AnsweringGroup gr,AgiChannel channel,Object source, SimpleLoggingInterface li) throws Exception {
		if(source == null)
			throw new SMMException("lats.agi.err.nosource");
		String exitus=null;
		String destchan = gr.getAsteriskDialstring();
		if(source instanceof TelephonyUser){
			TelephonyUser suser=(TelephonyUser) source;
			// Here the access group is null-checked and sharing a group grants nothing: only the
			// callothers flag permits the call.
			if(suser.getAccessGroupObj()!=null && suser.getAccessGroupObj().getCallothers()){
				if(suser.getUserType()!=null && suser.getUserType()==TelephonyUser.USERTYPE_INTERCOM){
					IncallCommandDao icall = GenericDao.genericDaoForClass(IncallCommandDao.class);
					li.log("La sorgente è un citofono ... CANDIDABILE ai comandi incall");
					List<IncallCommand> icmds=icall.getIncallCommandsByTelephonyUser(suser);
					if(icmds!=null && icmds.size()>0){
						// An intercom calling a group always gets the callee-side feature set.
						channel.setVariable("__DYNAMIC_FEATURES","icallcallee#icallcalleeone#icallcalleetwo#icallcalleethree");						
						channel.setVariable("__INTERCOM",suser.getId().toString());
					}
					else	
						li.log("No commands available for: "+suser.getName());
				}
				// The group is dialed with a timeout of 30, and "t" is always added so that group
				// members can transfer.
				exitus = GeneralChanUtils.executeDial(destchan, 30,(
							(suser.getAccessGroupObj().getCantransfer()?"T":"")+"t"
					),channel);
				li.log("lats.agi.info.callexitus",exitus);
			}
			else 
				li.log("lats.agi.err.cantcallothers", new String[]{gr.getGroupName(),suser.getName(),
						suser.getAccessGroupObj() != null ? suser.getAccessGroupObj().getGroupName() : ""});			
		}
		else if(source instanceof TelephonyLine){
			exitus = GeneralChanUtils.executeDial(destchan, 30,"t",channel);
			li.log("lats.agi.info.callexitus",exitus);
		}
		else
			throw new SMMException("lats.agi.err.unknsource",new Object[]{source.getClass().getCanonicalName()});
		return exitus;
	}
	
	public static String reachCallableElement(AsteriskCallableElement el,AgiChannel channel,Object source, SimpleLoggingInterface li) throws Exception {
		// Any element that is neither a group nor a user falls through to return null without
		// dialing.
		if(el instanceof AnsweringGroup)
			return reachGroup((AnsweringGroup) el, channel,source,li);
		if(el instanceof TelephonyUser)
			return reachUser((TelephonyUser) el, channel,source,li);
		return null;
	}
	
}
