package it.seltevo.lats;

/**
 * Utility class to handle a generic telephony entity callability
 *
 */
public class TelephonyURI {

	/**
	 * Default port for the IAX2 (Asterisk IAX Trunk Protocol)
	 */
	public static final int DEFAULT_IAX2_PORT = 4569;
	/**
	 * Default port for the SIP (Session Initiation Protocol) UDP/TCP transport 
	 */
	public static final int DEFAULT_SIP_PORT = 5060;
	
	
	private Integer technology;
	/**
	 * Not set by either constructor, so it stays null until setTransportProtocol is called.
	 */
	private Integer transportProtocol;
	private String host;
	private int port;
	
	/**
	 * Initializes a new {@link TelephonyURI} instance: default port will be used
	 * 
	 * @param technology Referenced technology identifier value
	 * @param host Remote host domain name or IP address
	 */
	public TelephonyURI(int technology, String host){
		// Only SIP and IAX2 get a default port. Any other technology gets port 0.
		if(technology == TelephonySystemProperties.TECHNOLOGY_VOIP_SIP.intValue())
			this.port = DEFAULT_SIP_PORT;
		else if(technology == TelephonySystemProperties.TECHNOLOGY_VOIP_IAX2.intValue())
			this.port = DEFAULT_IAX2_PORT;
		else
			this.port = 0; // unknown technology port 
		this.technology = technology;
		this.host = host;
	}
	/**
	 * The port is used exactly as given, with no default and no range check.
	 */
	public TelephonyURI(int technology, String host, int port){
		this.port = port;
		this.technology = technology;
		this.host = host;
	}
	
	
	public Integer getTechnology() {
		return technology;
	}
	public void setTechnology(Integer technology) {
		this.technology = technology;
	}
	
	public Integer getTransportProtocol() {
		return transportProtocol;
	}
	public void setTransportProtocol(Integer transportProtocol) {
		this.transportProtocol = transportProtocol;
	}
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	
	
	
	/**
	 * Parses a string looking for a representation of a {@link TelephonyURI} instance and tries to spawn a new one
	 * 
	 * @param s string in the form technology:host[:port]
	 */
	public static TelephonyURI parseFromString(String s){
		String[] arr = s.split(":", 3);
		if(arr != null){
			String p = arr[0];
			int usetech = TelephonySystemProperties.TECHNOLOGY_UNKNOWN;
			// The scheme is case-insensitive. Any other scheme gives TECHNOLOGY_UNKNOWN, which
			// gets port 0 in the two-part form.
			if(p.equalsIgnoreCase("sip")) usetech = TelephonySystemProperties.TECHNOLOGY_VOIP_SIP;
			else if(p.equalsIgnoreCase("iax2")) usetech = TelephonySystemProperties.TECHNOLOGY_VOIP_IAX2;
			
			// Input with no colon yields one element and returns null. A non-numeric port throws
			// NumberFormatException.
			if(arr.length == 2)
				return new TelephonyURI(usetech, arr[1]);
			else if(arr.length == 3)
				return new TelephonyURI(usetech, arr[1], Integer.parseInt(arr[2]));
		}
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Identity only: two instances with the same fields are not equal.
		return super.equals(obj);
	}
	
	@Override
	public String toString() {
		// SIP and IAX2 always print the port, so "sip:h" parses and prints back as "sip:h:5060".
		// Other technologies print "", which parseFromString turns into null.
		if(technology == TelephonySystemProperties.TECHNOLOGY_VOIP_SIP)
			return "sip:"+host+":"+port;
		else if(technology == TelephonySystemProperties.TECHNOLOGY_VOIP_IAX2)
			return "iax2:"+host+":"+port;
		else return "";
	}
}
