package it.seltevo.lats.callhdlr;

import it.seltevo.lats.SimpleLoggingInterface;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.LetocronoCommand;
import it.seltevo.lats.models.TelephonyUser;
import it.seltevo.letocrono.LetocronoCommandClient;
import it.seltevo.letocrono.LetocronoElement;

import org.asteriskjava.fastagi.AgiChannel;

/**
 * Utility static class for dialplan management of Letocrono commands
 * 
 *
 */
public class LetocronoCmdHdlr {

	/**
	 * These names already include "custom/" and go through the String overloads, so the prefix is
	 * added only once, after the global audio path.
	 */
	private static final String AUDIO_CMDOK = "custom/leto_cmdsuccess";
	public static final String AUDIO_LCINACTIVE = "custom/leto_cmdinactive"; 
	public static final String AUDIO_LCACTIVE = "custom/leto_cmdactive";
	public static final String AUDIO_VALUEIS = "custom/leto_valueis";
	public static final String AUDIO_PASSWORD = "custom/disa_password";
	public static final String AUDIO_INVALID_PASSWORD = "custom/disa_invalidpwd";
	public static final String AUDIO_CMDERR = "custom/leto_cmderror";
	
	/**
	 * Executes the given external Letocrono command (from outside the DISA flow)
	 * 
	 * @param lcc LetocronoCommand to be executed
	 * @param lccli Letocrono command client
	 * @param suser user issuing this command
	 * @param channel current AGI channel
	 * @param li interface to log progression
	 * @return true if process was successful
	 * @throws Exception
	 */
	public static boolean executeLetocronoCommand(LetocronoCommand lcc, LetocronoCommandClient lccli, TelephonyUser suser, AgiChannel channel, SimpleLoggingInterface li) throws Exception{
		return executeLetocronoCommand(lcc, lccli, suser, channel, li, true);
	}
	
	/**
	 * Executes the given external Letocrono command (from outside the DISA flow)
	 * @param lcc LetocronoCommand to be executed
	 * @param lccli Letocrono command client
	 * @param chan current AGI channel
	 * @param li interface to log progression
	 * @return true if process was successful
	 * @throws Exception
	 */
	public static boolean executeIncallCommand(LetocronoCommand lcc, LetocronoCommandClient lccli, AgiChannel chan, SimpleLoggingInterface li) throws Exception{
		TelephonyUser fakeUser = new TelephonyUser();
		fakeUser.setName("IncallCommandFakeUser");
		
		AccessGroup ag = new AccessGroup();
		ag.setGroupName("IncallCommandFakeAccessGroup");
		ag.setLetocronoen(true);
		ag.setLetopass(null);
		fakeUser.setAccessGroupObj(ag);
		
		return executeLetocronoCommand(lcc, lccli,  fakeUser, chan, li, true);
	}

	/**
	 * Executes the Letocrono command from within the run of a DISA task
	 * @param lcc LetocronoCommand to be executed
	 * @param lccli Letocrono command client
	 * @param suser user issuing this command
	 * @param channel current AGI channel
	 * @param li interface to log progression
	 * @param askpassword flag for asking the command password to the user
	 * @return true if process was successful
	 *  @throws Exception
	 */
	public static boolean executeLetocronoCommand(LetocronoCommand lcc, LetocronoCommandClient lccli, TelephonyUser suser, AgiChannel channel, SimpleLoggingInterface li, boolean askpassword) throws Exception{
		// Stays false on every failure path, including auth failure, unknown action and caught
		// exceptions.
		boolean result = false;

		AccessGroup tugroup = suser.getAccessGroupObj();
		// A null user or access group throws here, outside the try, so the exception reaches the
		// caller. When commands are disabled, nothing is answered or played.
		if(suser.getAccessGroupObj().getLetocronoen()){
			// Answers the channel before any sound is played.
			channel.answer();
			
			try{
				// Check for command password, if any
				boolean authorized = true;
				// A blank or whitespace-only password counts as no password.
				if(suser.getAccessGroupObj().getLetopass() != null && !suser.getAccessGroupObj().getLetopass().trim().equals("")){
					authorized = false;
					// With askpassword false, a password-protected group is authorized without any
					// prompt.
					if(askpassword){
						// Reads as many digits as the trimmed password has, in one attempt, with a
						// 15-second timeout. For example, "1234" reads up to 4 digits.
						String userpwd = GeneralChanUtils.requireUserInput(tugroup.getLetopass().trim().length(), 1, 15, AUDIO_PASSWORD, channel);
						authorized = (userpwd != null && tugroup.getLetopass().trim().equals(userpwd));
					}else
						authorized = true;
				}
				
				if(authorized){
					// Execute the given command: 1 set active, 2 set inactive, 3 toggle, 4 read status, 5 read value
					if(lcc.getActionType().intValue() == 1){
						if(lccli.setActive(lcc.getElementId())){
							GeneralChanUtils.playSound(AUDIO_LCACTIVE, channel);
							result = true;
						}else{
							GeneralChanUtils.playSound(AUDIO_CMDERR, channel);
						}
					}else if(lcc.getActionType().intValue() == 2){
						if(lccli.setDeactive(lcc.getElementId())){
							GeneralChanUtils.playSound(AUDIO_LCINACTIVE, channel);
							result = true;
						}else{
							GeneralChanUtils.playSound(AUDIO_CMDERR, channel);
						}
					}else if(lcc.getActionType().intValue() == 3){
						if(lccli.toggleElement(lcc.getElementId())){
							try{
								Thread.currentThread().sleep(1000);
							}catch(Exception te){}
							// Pauses one second before reading the status back (an interrupt is
							// ignored). A status of 1 or more is announced as active.
							GeneralChanUtils.playSound((lccli.getElementStatus(lcc.getElementId()).getStatus() >= 1)? AUDIO_LCACTIVE : AUDIO_LCINACTIVE, channel);
							result = true;
						}else{
							GeneralChanUtils.playSound(AUDIO_CMDERR, channel);
						}
					}else if(lcc.getActionType().intValue() == 4){
						Integer status = lccli.getElementStatus(lcc.getElementId()).getStatus();
						if(status != null){
							// Status 0 is inactive, and any other non-null value is active.
							GeneralChanUtils.playSound((status.equals(new Integer(0)))? AUDIO_LCINACTIVE : AUDIO_LCACTIVE, channel);
							result = true;
						}else{
							GeneralChanUtils.playSound(AUDIO_CMDERR, channel);
						}
					}else if(lcc.getActionType().intValue() == 5){
						LetocronoElement lm = lccli.getElementStatus(lcc.getElementId());
						if(lm.getCurrentValue() != null){
							GeneralChanUtils.playSound(AUDIO_VALUEIS, channel);
							// The value is spoken as a number, then the label is spelled character
							// by character.
							channel.sayNumber( String.valueOf(lm.getCurrentValue()) );
							channel.sayAlpha(lm.getLabel());
							result = true;
						}else{
							GeneralChanUtils.playSound(AUDIO_CMDERR, channel);
						}
					}else{
						li.log("lats.agi.err.unknactiontype", "", String.valueOf(lcc.getActionType()));
						GeneralChanUtils.playSound(AUDIO_CMDERR, channel);
					}		
				}else{
					li.log("lats.agi.err.invalidauth", "", suser.getName(), tugroup.getGroupName());
					GeneralChanUtils.playSound(AUDIO_INVALID_PASSWORD, channel);
				}
			} catch(Exception ex){
				li.log("lats.agi.err.lccexecution", "", ex.getMessage());
				GeneralChanUtils.playSound(AUDIO_CMDERR, channel);
			}
		} else{
			li.log("lats.agi.err.cantletocommand", suser.getName(), tugroup.getGroupName(), "");
		}

		return result;
	}
}
