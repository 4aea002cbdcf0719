package it.seltevo.lats.callhdlr;

import it.seltevo.lats.models.AudioMessage;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;

/**
 * Utility class for common call tasks
 * 
 *
 */
public class GeneralChanUtils {	
	/**
	 * Static and shared by every call handled in this JVM. Once set, it prefixes every played or
	 * read message.
	 */
	private static String audiomsgpath = null;
	
	/**
	 * Sets a generic path (within the Asterisk system) for the retrieval of all audio messages to be used during calls
	 * @param path path to be used
	 */
	public static void setAudioMessagePath(String path){
		audiomsgpath = path;
	}
	/**
	 * Return the generic audio message path, if present
	 */
	public static String getAudioMessagePath(){ return audiomsgpath; }
	
	/**
	 * Requests an alphanumeric input to the user, by playing the given audio message and then wait for user response<br/>
	 * Upon subsequent calls the stored input will be overwritten
	 * 
	 * @param maxlength number of DTMF digits to accept 
	 * @param maxretries maximum number of read retries
	 * @param audioMessage path for the Asterisk audio message to be played
	 * @param agc the {@link AgiChannel} object associated to the current call 
	 * @return user alphanumeric input 
	 * @throws AgiException
	 */
	public static String requireUserInput(Integer maxLength, Integer maxRetries, Integer timeout, String audioMessage, AgiChannel agc) throws AgiException {
		String result = null;
		// Asterisk Read arguments in order: result variable, prompt file, max digits, options
		// (empty), attempts, timeout in seconds. With a path set, "x" is played as path + "/x".
		agc.exec("READ", new String[]{ "INPVARIAB", ((audiomsgpath!=null)? audiomsgpath+'/' : "") + audioMessage, String.valueOf(maxLength), "", String.valueOf(maxRetries), String.valueOf(timeout) });
		String rdstat = agc.getVariable("READSTATUS");
		// Any status other than OK, such as a timeout or hangup, returns null instead of partial
		// input.
		if(rdstat.equals("OK")){
			result = agc.getVariable("INPVARIAB");
		} 
		return result;
	}
	
	/**
	 * Requests an alphanumeric input to the user, by playing the given audio message and then wait for user response<br/>
	 * Upon subsequent calls the stored input will be overwritten
	 * 
	 * @param maxlength number of DTMF digits to accept 
	 * @param maxretries maximum number of read retries
	 * @param am the {@link AudioMessage} associated to this request
	 * @param agc the {@link AgiChannel} object associated to the current call 
	 * @return user alphanumeric input 
	 * @throws AgiException
	 */
	public static String requireUserInput(Integer maxLength, Integer maxRetries, Integer timeout, AudioMessage am, AgiChannel agc) throws AgiException {
		// The "custom/" prefix goes after the global audio path, not before it.
		return requireUserInput(maxLength, maxRetries, timeout, "custom/" + am.getFilename(), agc);
	}
	
	/**
	 * Plays the given audio message and wait for completion
	 * @param audioMessage full path of the Asterisk audio message to be played
	 * @param bkground flag for playing the audio message in backround to avoid DTMF interruption
	 * @param agc the {@link AgiChannel} object associated to the current call 
	 * @throws AgiException
	 */
	public static void playSound(String audioMessage, boolean bkground, AgiChannel agc) throws AgiException {
		// True runs Asterisk Playback, which DTMF cannot interrupt. False runs Background, which
		// DTMF keys can interrupt.
		agc.exec((bkground)? "PLAYBACK":"BACKGROUND", new String[]{ ((audiomsgpath!=null)? audiomsgpath+'/':"") + audioMessage });
	}
	/**
	 * Plays the given audio message and wait for completion
	 * @param audioMessage full path of the Asterisk audio message to be played
	 * @param agc the {@link AgiChannel} object associated to the current call 
	 * @throws AgiException
	 */
	public static void playSound(String audioMessage, AgiChannel agc) throws AgiException {
		// Defaults to false, which selects Background.
		playSound(audioMessage, false, agc);
	}
	/**
	 * Plays the given {@link AudioMessage} and wait for completion
	 * @param am {@link AudioMessage} to be played
	 * @param agc the {@link AgiChannel} object associated to the current call 
	 * @throws AgiException
	 */
	public static void playSound(AudioMessage am, AgiChannel agc) throws AgiException {
		playSound(am, false, agc);
	}
	
	/**
	 * Plays the given audio message and wait for completion
	 * @param am {@link AudioMessage} to be played
	 * @param bkground flag for playing the audio message in backround to avoid DTMF interruption
	 * @param agc the {@link AgiChannel} object associated to the current call 
	 * @throws AgiException
	 */
	public static void playSound(AudioMessage am, boolean bkground, AgiChannel agc) throws AgiException {
		playSound("custom/" + am.getFilename(), bkground, agc);
	}
	
	/**
	 * Asterisk dial for the given technology line and the given client
	 * 
	 * @param destination destination url for the caller device
	 * @param dialtimeout maximum number of seconds to wait for the client response
	 * @param dialoptions arguments to be used for this dial
	 * @param chan the {@link AgiChannel} object associated to the current call 
	 * @return outcome state of the performed dial
	 * @throws AgiException
	 */
	public static String executeDial(String destination, int dialtimeout, String dialoptions, AgiChannel chan) throws AgiException {
		// Asterisk Dial arguments in order: destination, ring timeout in seconds, options.
		chan.exec("DIAL", new String[]{ destination, String.valueOf(dialtimeout), dialoptions });
		// Asterisk sets DIALSTATUS after Dial returns, for example ANSWER, BUSY or NOANSWER.
		return chan.getVariable("DIALSTATUS"); // Dial and check result
	}
}
