/*
 * Contract for resolving an Asterisk channel string, optionally with a source IP and fcid, to the
 * telephony user or line behind it.
 */
package it.seltevo.lats;

import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

public interface AsteriskChannelParser {
    public TelephonyUser identifyUser(String channel);
    public TelephonyLine identifyLine(String channel);
    public TelephonyLine identifyLine(String channel,String srcip,String fcid);
    
}
