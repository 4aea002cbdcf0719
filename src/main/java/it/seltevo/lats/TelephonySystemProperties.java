package it.seltevo.lats;

import it.seltevo.utils.generic.LabeledValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for telephony-related static data, such as technologies and codecs available, access medium and configuration objects
 * 
 *
 */
public class TelephonySystemProperties implements Serializable{
	
	/**
	 * Changing this value makes previously serialized instances of this class fail to deserialize.
	 */
	private static final long serialVersionUID = 3614002341551998621L;
	
	// Access Modes
	/**
	 * Flag for the NONE external access media choice 
	 */
	public final static Integer MEDIUM_ACCESSMODE_DIRECT = 0;
	/**
	 * Flag for the client endpoint through the configured Medium Gateway
	 */
	public final static Integer MEDIUM_ACCESSMODE_THRU_MEDIAGATEWAY = 1;
	/**
	 * Flag for the client endpoint through the configured SIpProxy
	 */
	public final static Integer MEDIUM_ACCESSMODE_THRU_SIPPROXY = 2;
	
	
	/**
	 * Returns a list of all {@link MediumAccessModeObj}s available in the system
	 */
	public static final List<MediumAccessModeObj> getMediumAccessModeObj(){
		// Builds new objects on every call, so callers may change the returned entries without
		// affecting later calls.
		List<MediumAccessModeObj> accessmodes = new ArrayList<MediumAccessModeObj>();
		 
		MediumAccessModeObj direct = new MediumAccessModeObj();
		direct.setDescription("accessmode.direct");
		// Every mode is created with external access medium 0.
		direct.setExternalAccessMedium(new Integer(0));
		direct.setMediumAccessMode(MEDIUM_ACCESSMODE_DIRECT);
		MediumAccessModeObj mgw = new MediumAccessModeObj();
		mgw.setDescription("accessmode.mgw");
		mgw.setExternalAccessMedium(new Integer(0));
		mgw.setMediumAccessMode(MEDIUM_ACCESSMODE_THRU_MEDIAGATEWAY);
		MediumAccessModeObj proxy = new MediumAccessModeObj();
		proxy.setDescription("accessmode.sipproxy");
		proxy.setExternalAccessMedium(new Integer(0));
		proxy.setMediumAccessMode(MEDIUM_ACCESSMODE_THRU_SIPPROXY);
		
		// The insertion order is relied on: getAllowedMediumAccessModes takes index 0 as the
		// direct mode.
		accessmodes.add(direct);
		accessmodes.add(mgw);
		accessmodes.add(proxy);
		
		return accessmodes;
	}
	
	/**
	 * Returns a list of all currently allowed/enabled {@link MediumAccessModeObj}s (only the direct access mode)
	 */
	public static final List<MediumAccessModeObj> getAllowedMediumAccessModes(){
		List<MediumAccessModeObj> accessmodes = getMediumAccessModeObj();
		List<MediumAccessModeObj> allow = new ArrayList<MediumAccessModeObj>();
		// Index 0 is the direct mode because of the add order in getMediumAccessModeObj.
		allow.add(accessmodes.get(0));
		return allow;
	}
	
	/**
	 * Tries to find a Medium Access Mode matching the given identifier value 
	 * @param accessmodeid identifier for the Medium Access Mode to look for
	 */
	public static final MediumAccessModeObj getAccessModeById(Integer accessmodeid){
		// Matches on the mode value, not the description. A null or unmatched id returns null.
		Iterator<MediumAccessModeObj> iterator = getMediumAccessModeObj().iterator();
		MediumAccessModeObj mobj;
		
		while(iterator.hasNext()){
			mobj = iterator.next();
			if(mobj.getMediumAccessMode().equals(accessmodeid))
				return mobj;
		}
		return null;
	}
	
	
	// Technologies
	/**
	 * Flag for the DAHDI technology (ISDN PRI Spans, FXO/FXS digital cards etc)
	 */
	public final static Integer TECHNOLOGY_DAHDI = 0;
	/**
	 * Flag for the DAHDI FXO/FXS Analog cards
	 */
	public final static Integer TECHNOLOGY_DAHDI_ANALOG = 1;
	/**
	 * Flag for the DAHDI ISDN BRI Spans
	 */
	public final static Integer TECHNOLOGY_DAHDI_BRI = 2;
	/**
	 * Flag for the DAHDI ISDN PRI Spans
	 */
	public final static Integer TECHNOLOGY_DAHDI_PRI = 3;
	/**
	 * Flag for the SIP VoIP technology
	 */
	public final static Integer TECHNOLOGY_VOIP_SIP = 8;
	/**
	 * Flag for the IAX2 VoIP technology
	 */
	public final static Integer TECHNOLOGY_VOIP_IAX2 = 9;
	/**
	 * Flag for the Local channel technology
	 */
	public final static Integer TECHNOLOGY_LOCALCHAN = 129;
	/**
	 * Unknown or invalid technology
	 */
	public final static Integer TECHNOLOGY_UNKNOWN = 128; 
	
	// Supported Telephony Codecs
	/**
	 * Flag for the G.711U (U-law) audio codec
	 */
	public final static String CODEC_G711U = "ulaw"; // 64 kbps
	/**
	 * Flag for the G.711A (A-law) audio codec
	 */
	public final static String CODEC_G711A = "alaw"; // 64 kbps
	/**
	 * Flag for the GSM audio codec
	 */
	public final static String CODEC_GSM = "gsm"; //  13 kbps
	/**
	 * Flag for the iLBC audio codec
	 */
	public final static String CODEC_ILBC = "ilbc"; // 13 or 15 kbps
	/**
	 * Flag for the G729 audio codec
	 */
	public final static String CODEC_G729 = "g729"; // 8 kbps
	/**
	 * Flag for the G722 audio codec
	 */
	public final static String CODEC_G722 = "g722"; // 48, 56 or 64 kbps: HD Audio
	/**
	 * Flag for the G723 audio codec
	 */
	public final static String CODEC_G723 = "g723"; // 5 or 6 kbps
	/**
	 * Flag for the Speex audio codec
	 */
	public final static String CODEC_SPEEX = "speex"; // 4 - 128 kbps, per quality (11 levels)
	
	// Video codecs
	/**
	 * Flag for the H.261 video codec
	 */
	public final static String CODEC_H261 = "h261"; // ITU-T H.261
	/**
	 * Flag for the H.263 video codec
	 */
	public final static String CODEC_H263 = "h263"; // ITU-T H.263
	/**
	 * Flag for the H.263 Plus video codec
	 */
	public final static String CODEC_H263P = "h263p"; // ITU-T H.263+ Plus
	/**
	 * Flag for the H.264 video codec
	 */
	public final static String CODEC_H264 = "h264"; // ITU-T H.264 AVC
	
	// Transport Protocols
	private final static String TP_UDP = "udp";
	private final static String TP_TCP = "tcp";
	
	/**
	 * These arrays are returned directly or wrapped by Arrays.asList. A caller that writes into
	 * them (or calls set on a list view) changes them for every later caller. Calling add or
	 * remove on a list view throws UnsupportedOperationException.
	 */
	private final static String[] SUPPORTED_AUDIO_CODECS = { CODEC_G711A, CODEC_G711U, CODEC_GSM, CODEC_G729 };
	private final static String[] SUPPORTED_VIDEO_CODECS = { CODEC_H261, CODEC_H263, CODEC_H263P, CODEC_H264 };
	/**
	 * Each label array is passed next to its value array, so keep the two in the same order and
	 * length. For example, "tech.pstn" goes with TECHNOLOGY_DAHDI at position 0.
	 */
	private final static Integer[] SUPPORTED_TECHNOLOGIES = { TelephonySystemProperties.TECHNOLOGY_DAHDI, TelephonySystemProperties.TECHNOLOGY_VOIP_SIP, TelephonySystemProperties.TECHNOLOGY_VOIP_IAX2 };
	private static final Integer[] LINE_SUPPORTED_TECHNOLOGIES = { TelephonySystemProperties.TECHNOLOGY_VOIP_SIP };
	private static final Integer[] USER_SUPPORTED_TECHNOLOGIES = { TelephonySystemProperties.TECHNOLOGY_VOIP_SIP };
	private static final String[] USER_SUPPORTED_TECHNOLOGIES_DESCR = { "tech.sip" };
	private static final String[] SUPPORTED_TECHNOLOGIES_DESCR = { "tech.pstn", "tech.sip", "tech.iax2" };
	private final static String[] LINE_SUPPORTED_TECHNOLOGIES_DESCR = { "tech.sip" };
	
	// DTMF modes
	/**
	 * Flag for the inband DTMF mode
	 */
	private final static String DTMF_INBAND = "inband";
	/**
	 * Flag for the SIP INFO DTMF mode
	 */
	private final static String DTMF_SIPINFO = "info";
	/**
	 * Flag for the RFC2833 DTMF mode
	 */
	private final static String DTMF_RFC2833 = "rfc2833";
	/**
	 * getDTMFModes lists the modes in this order.
	 */
	private static final String[] DTMF_MODES = { DTMF_RFC2833, DTMF_SIPINFO, DTMF_INBAND };
	

	
	/**
	 * Returns a list of currently supported video codecs 
	 */
	public static String[] getSupportedVideoCodecs(){
		// Returns the shared array itself, not a copy.
		return SUPPORTED_VIDEO_CODECS;
	}
	
	/**
	 * Returns a list of currently supported audio codecs 
	 */
	public static String[] getSupportedAudioCodecs(){
		return SUPPORTED_AUDIO_CODECS;
	}
	
	
	
	/**
	 * Returns a list of available/supported telephony technologies 
	 */
	public static Integer[] getAvailableTechnologies(){
		// Only DAHDI, SIP and IAX2 are listed. The analog, BRI, PRI and local values are not
		// offered.
		return SUPPORTED_TECHNOLOGIES;
	}
	
	
	public static List<LabeledValue<Integer>> getAvailTechLabeled(){
		return new LabeledValue<Integer>().fromLists(
				Arrays.asList(SUPPORTED_TECHNOLOGIES_DESCR),
				Arrays.asList(getAvailableTechnologies()));
	}

	public static List<LabeledValue<Integer>> getAvailUserTechLabeled(){
		return new LabeledValue<Integer>().fromLists(
				Arrays.asList(USER_SUPPORTED_TECHNOLOGIES_DESCR),
				Arrays.asList(USER_SUPPORTED_TECHNOLOGIES));
	}
	
	/**
	 * Returns a list of currently supported video codecs<br/>
	 * @see {@link TelephonySystemProperties#getSupportedVideoCodecs()}
	 */
	public static List<String> getSupportedVideoCodecsAsList(){
		return Arrays.asList(SUPPORTED_VIDEO_CODECS);
	}
	
	/**
	 * Returns a list of currently supported audio codecs<br/>
	 * @see {@link TelephonySystemProperties#getSupportedAudioCodecs()}
	 */
	public static List<String> getSupportedAudioCodecsAsList(){
		return Arrays.asList(SUPPORTED_AUDIO_CODECS);
	}
	
	
	
	/**
	 * Returns a list of available/supported telephony technologies<br/>
	 * @see {@link TelephonySystemProperties#getAvailableTechnologies()}
	 */
	public static List<Integer> getAvailableTechnologiesAsList(){
		return Arrays.asList(SUPPORTED_TECHNOLOGIES);
	}
	
	
	/**
	 * Returns a list of technologies available to telephony line configs
	 */
	public static List<Integer> getAvailableLineTechnologiesAsList(){
		return Arrays.asList(LINE_SUPPORTED_TECHNOLOGIES);
	}
	
	public static List<LabeledValue<Integer>> getAvailLineTechLabeled(){
		return new LabeledValue<Integer>().fromLists(
				Arrays.asList(LINE_SUPPORTED_TECHNOLOGIES_DESCR),
				Arrays.asList(LINE_SUPPORTED_TECHNOLOGIES));
	}
	
	/**
	 * Returns a list of supported DTMF modes
	 */
	public static List<String> getDTMFModes(){
		return Arrays.asList(DTMF_MODES);
	}
	
	
	
	/**
	 * Returns a list of supported transport protocols for the given technology 
	 */
	public static String[] getAvailableTransportProtocolsByTechnology(Integer tech){
		if(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP.equals(tech))
			return new String[]{TP_UDP, TP_TCP};
		else if(TelephonySystemProperties.TECHNOLOGY_VOIP_IAX2.equals(tech))
			return new String[]{TP_UDP};
		else
			return null;
	}
	
	
	
	/**
	 * Returns a list of supported transport protocols for the given technology <br/>
	 * @see {@link TelephonySystemProperties#getAvailableTransportProtocolsByTechnology(Integer)}
	 */
	public static List<String> getAvailableTransportProtocolsByTechnologyAsList(Integer tech){
		// A technology without transport protocols gives an empty list.
		String[] protocols = getAvailableTransportProtocolsByTechnology(tech);
		return protocols != null ? Arrays.asList(protocols) : new ArrayList<String>();
	}
	
	
	
	/**
	 * Translates the given technology identifier value into a short technology name
	 * 
	 * @param tech identifier value to translate
	 * @return uppercase string representing the given technology
	 */
	public static String translateTechIntoString(Integer tech){
		// A null argument throws NullPointerException. The analog, BRI and PRI values fall through
		// to "Unknown", as does TECHNOLOGY_UNKNOWN.
		if(tech.equals(TECHNOLOGY_DAHDI))
			return "DAHDI";
		else if(tech.equals(TECHNOLOGY_VOIP_SIP))
			return "SIP";
		else if(tech.equals(TECHNOLOGY_VOIP_IAX2))
			return "IAX2";
		else if(tech.equals(TECHNOLOGY_LOCALCHAN))
			return "LOCAL";
		else 
			return "Unknown"; 
	}
	
	/**
	 * Case-insensitive, and the inverse of translateTechIntoString for DAHDI, SIP, IAX2 and LOCAL.
	 * Null or unmatched text, including "Unknown", returns TECHNOLOGY_UNKNOWN (128).
	 */
	public static Integer translateStringIntoTech(String tech){
		if("SIP".equalsIgnoreCase(tech))
			return TECHNOLOGY_VOIP_SIP;
		else if("IAX2".equalsIgnoreCase(tech))
			return TECHNOLOGY_VOIP_IAX2;
		else if("LOCAL".equalsIgnoreCase(tech))
			return TECHNOLOGY_LOCALCHAN;
		else if("DAHDI".equalsIgnoreCase(tech))
			return TECHNOLOGY_DAHDI;
		else
			return TECHNOLOGY_UNKNOWN;
	}
}
