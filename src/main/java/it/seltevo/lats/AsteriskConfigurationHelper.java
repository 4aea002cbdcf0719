/*
 * Turns the application's telephony users, access groups, lines and voicemail settings into
 * Asterisk configuration and stores it through the DAOs. Users become SIPUser peers, built by
 * getSIPUserTemplate and saved by the SIP user DAO. Access groups and lines become AsteriskContext
 * blocks of "key = value" or exten lines, which the configuration DAO writes into files named by
 * the injected properties. Defaults such as the trusted network, DTMF mode and language come from
 * those properties. Voicemail mail settings come from ConfigurationSystem and are handed to the
 * SSMTP configurator.
 */
package it.seltevo.lats;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.asterisk.config.AsteriskContext;
import it.seltevo.asterisk.dao.AsteriskConfigurationDao;
import it.seltevo.asterisk.dao.SIPUserDao;
import it.seltevo.asterisk.models.SIPUser;
import it.seltevo.lats.dao.AccessGroupDao;
import it.seltevo.lats.dao.GeneralConfigurationDao;
import it.seltevo.lats.dao.TelephonyLineDao;
import it.seltevo.lats.dao.TelephonyUserDao;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.MediaGateway;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.util.List;
import java.util.Properties;

public class AsteriskConfigurationHelper {
    private AsteriskConfigurationDao astconfdao;
    private SIPUserDao sudao;
    private TelephonyUserDao userdao;
    private TelephonyLineDao linedao;
    private GeneralConfigurationDao gcdao;
    private AccessGroupDao acgdao;
    private ConfigurationSystem cfgsys;
    private SSMTPConfigurator ssmtp;
    /**
     * Deployment properties that supply file names and defaults: lats.trustednet, lats.dtmfmode,
     * system.language, lats.userextsfile, system.agiserver, lats.siplinecfgfile and
     * lats.linecontext.
     */
    private Properties cfprops;
    
    public AsteriskConfigurationHelper(AsteriskConfigurationDao astconfdao,
            AccessGroupDao acg,SIPUserDao sudao,TelephonyLineDao linedao,
            TelephonyUserDao userdao,GeneralConfigurationDao gcf,
            ConfigurationSystem cfgsys,SSMTPConfigurator ssmtp,
            Properties prt) {
        this.astconfdao = astconfdao;
        this.sudao = sudao;
        this.linedao = linedao;
        this.userdao = userdao;
        this.gcdao = gcf;
        this.cfprops = prt;
        this.acgdao = acg;
        this.cfgsys = cfgsys;
        this.ssmtp = ssmtp;
    }
    
    /**
     * Build SIPUser template for convert TelephonyUser into SIPUser
     * @param tu The TelephonyUser to convert
     * @return The SIPUser configuration, ready for being inserted in sip.conf
     * @throws SMMException
     */
    protected SIPUser getSIPUserTemplate(TelephonyUser tu) throws SMMException {
        // Returns null for a null user, for a non-SIP technology, and for a SIP user with no
        // access group. Only a group id that resolves to no group raises "Null Group".
        if(tu != null) {
            if(tu.getTechnology().equals(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP)) {
                if(tu.getAccessGroup() != null) {
                    AccessGroup gr = acgdao.getElement(tu.getAccessGroup());
                    if(gr != null) {
                        SIPUser x = new SIPUser();
                        x.setUsername(tu.getUsername());
                        x.setName(tu.getUsername());
                        x.setDefaultuser(tu.getUsername());
                        x.setFullcontact(tu.getName());
                        x.setDirectmedia("no");
                        x.setNat("yes");
                        // Every address is denied first, so only the permit set below can reach
                        // the peer. The peer's dialplan context is its access group's context.
                        x.setDeny("0.0.0.0/0.0.0.0");
                        x.setContext(gr.getAsteriskContext());
                        
                        // An empty allowed-hosts list falls back to lats.trustednet, so a user
                        // with no hosts gets whatever network that property names.
                        if(tu.getAllowedHostsArray() != null && tu.getAllowedHostsArray().size() > 0) {
                            x.setPermit(tu.getAllowedHosts());
                        }
                        else {
                            x.setPermit(cfprops.getProperty("lats.trustednet"));
                        }
                        // disallow=all clears inherited codecs, so only the user's codec list
                        // applies.
                        x.setDisallow("all");
                        x.setAllow(tu.getCodecs());
                        x.setHost("dynamic");
                        x.setType("peer");
                        x.setSecret(tu.getPassword());
                        // A blank or whitespace-only DTMF mode, such as "  ", is replaced by the
                        // lats.dtmfmode default.
                        if(tu.getDtmfmode() != null && !"".equals(tu.getDtmfmode().trim())) { x.setDtmfmode(tu.getDtmfmode()); }
                        else { x.setDtmfmode(cfprops.getProperty("lats.dtmfmode")); }
                        x.setLanguage(cfprops.getProperty("system.language"));
                        return x;
                    }
                    else {
                        throw new SMMException("Null Group");
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Builds the SIP peer for a user and saves it. A null template (no user, not SIP, or no access
     * group) becomes an SMMException. The user must be non-null, because its name is printed
     * first.
     */
    public void generateSIPUserFromTelephonyUser(TelephonyUser user) throws SMMException,SMMValidationException,DeletionException {
        System.out.println("Generating ... "+user.getUsername());
        SIPUser x = getSIPUserTemplate(user);
        if(x != null) {
            System.out.println("Generated Template ... "+x.getUsername());
            sudao.save(x);
            System.out.println("user saved with id: "+x.getId());
            AccessGroup element = acgdao.getElement(user.getAccessGroup());
        }
        else {
            throw new SMMException("Missing user template");
        }
    }
    
    /**
     * Writes the access group's dialplan context into the lats.userextsfile file; a null group
     * writes nothing.
     */
    public void generateAccessGroupConfiguration(AccessGroup g) throws SMMException,SMMValidationException,DeletionException {
        if(g != null) {
                    AsteriskContext astctx = new AsteriskContext(cfprops.getProperty("lats.userextsfile"), g.getAsteriskContext());
                    // Three patterns each get NoOp, an AGI call to system.agiserver (localhost
                    // when unset) and Hangup. Only _X. calls AGI without the outgoing argument.
                    astctx.add("exten = _X.,1,NoOp(OutgoingCall)");
                    astctx.add("exten = _X.,2,AGI(agi://"+cfprops.getProperty("system.agiserver", "localhost")+")");
                    astctx.add("exten = _X.,3,Hangup()");
                    
                    astctx.add("exten = _aX.,1,NoOp(OutgoingCall)");
                    astctx.add("exten = _aX.,2,AGI(agi://"+cfprops.getProperty("system.agiserver", "localhost")+",outgoing)");
                    astctx.add("exten = _aX.,3,Hangup()");
                    
                    astctx.add("exten = _.,1,NoOp(OutgoingCall)");
                    astctx.add("exten = _.,2,AGI(agi://"+cfprops.getProperty("system.agiserver", "localhost")+",outgoing)");
                    astctx.add("exten = _.,3,Hangup()");
                    
                    // The h extension runs when a call in this context hangs up; here it only
                    // logs.
                    astctx.add("exten = h,1,NoOp(Out of Call)");

                    astconfdao.saveContext(astctx);                    
        }
    }
    
    /**
     * Writes one peer section named after the trunk into lats.siplinecfgfile. A blank trunk name,
     * or a technology other than SIP, raises SMMException with code 600 and writes nothing.
     */
    public void generateLineConfFromTelephonyLine(TelephonyLine line) throws SMMException,SMMValidationException,DeletionException {
        if(line != null && line.getTrunkname() != null && !line.getTrunkname().trim().isEmpty()) {
                AsteriskContext linecontext = new AsteriskContext(cfprops.getProperty("lats.siplinecfgfile"), line.getTrunkname());
                //lines generally have NOTHING ELSE in their context
                if(line.getTechnology().intValue() == TelephonySystemProperties.TECHNOLOGY_VOIP_SIP.intValue()) {
                    linecontext.add("hassip = yes");
                    linecontext.add("hasiax = no");
                    linecontext.add("registeriax = no");
                    // Registration picks the host. Outbound registration makes a friend that
                    // registers at the registrar host. Inbound dynamic registration uses host =
                    // dynamic. Any other value is a static trunk at the registrar host that does
                    // not register.
                    if(line.getRegistration().intValue()==TelephonyLine.REGISTER_OUT_REGISTRAR) {
                        linecontext.add("type = friend");
                        linecontext.add("registersip = yes");
                        linecontext.add("host = "+line.getRegistrarHost());
                        // insecure = port,invite lets calls from the provider skip the source-port
                        // match and INVITE authentication.
                        linecontext.add("insecure = port,invite");
                    }
                    else if(line.getRegistration().intValue()==TelephonyLine.REGISTER_IN_DYNAMIC_HOST) {
                        linecontext.add("registersip = no");
                        linecontext.add("host = dynamic");
                    }
                    else {
                        //We have a STATIC line or trunk
                        linecontext.add("registersip = no");
                        linecontext.add("host = "+line.getRegistrarHost());
                        linecontext.add("insecure = port,invite");
                    }

                    // All lines share the inbound context named by lats.linecontext.
                    linecontext.add("context = "+cfprops.getProperty("lats.linecontext"));
                    // Credentials are written only when both username and password are non-blank;
                    // one alone is dropped.
                    if(line.getUsername() != null && !"".equals(line.getUsername().trim()) && line.getPassword() != null && !"".equals(line.getPassword().trim())) {
                        linecontext.add("username = "+line.getUsername());
                        linecontext.add("secret = "+line.getPassword());
                    }

                    linecontext.add("disallow = all");
                    // Each codec in the line's list becomes its own allow line after disallow =
                    // all; for example, [ulaw, alaw] gives allow = ulaw, then allow = alaw.
                    for(String s: line.getCodecsArray()) {
                        linecontext.add("allow = "+s);
                    }

                    // Mode 1 sets fromuser to the default caller id, or to the line username when
                    // that is blank; with neither, no fromuser is written.
                    if(line.getCalleridMode().intValue()==TelephonyLine.CALLERIDMODE_FIXED) {
                        //user define defaultcallerid
                        if(line.getDefaultCallerid() != null && !"".equals(line.getDefaultCallerid().trim())) {
                            linecontext.add("fromuser = "+line.getDefaultCallerid());
                        }
                        else if(line.getUsername() != null) {
                            linecontext.add("fromuser = "+line.getUsername());
                        }
                    }
                    
                    if(line.getRegistration() != TelephonyLine.REGISTER_IN_DYNAMIC_HOST)
                        linecontext.add("fromdomain = "+line.getRegistrarHost());
                    
                    // Deny-all comes before the permits, so only the listed hosts may reach the
                    // peer, or any address when none are set.
                    linecontext.add("deny = 0.0.0.0/0");
                    
                    if(line.getAllowedHosts() != null && !"".equals(line.getAllowedHosts())) {
                        for(String host: line.getAllowedHostsArray()) {
                            linecontext.add("permit = "+host);
                        }
                    }
                    else {
                        //allow any trouble may occour on this
                        linecontext.add("permit = 0.0.0.0/0");
                    }
                    
                    // The line's DTMF mode overrides lats.dtmfmode unless it is blank.
                    String udtmf = cfprops.getProperty("lats.dtmfmode");
                    if(line.getDtmfmode() != null && !"".equals(line.getDtmfmode().trim())) {
                        udtmf = line.getDtmfmode();
                    }
                    
                    linecontext.add("dtmfmode = "+udtmf);
                    boolean gcont = false;
                    // A null generate-contact flag counts as false.
                    if(line.getGenerateContact()!=null) gcont = line.getGenerateContact();
                    if(gcont) {
                        // Only the first assigned DID is used, and only when it is non-blank; for
                        // example, DIDs ["0612345", "0698765"] give contact = 0612345.
                        List<String> adids = line.getAssignedDIDArray();
                        if(adids != null && adids.size() >= 1 && !("".equals(adids.get(0).trim())) )
                            linecontext.add("contact = "+adids.get(0));    
                    }    

                    astconfdao.saveContext(linecontext);
                }
                else {
                    throw new SMMException(600,"unsupported -> supported techs: "+TelephonySystemProperties.TECHNOLOGY_VOIP_SIP.intValue()+" "+line.getTechnology().intValue());
                }
        }
        else {
            throw new SMMException(600,"no trunkname .... cannot generate line");
        }
    }
    
    public void generateMediaGatewayConfiguration(MediaGateway mgw) {
        //Stub for MediaGateway
    }
    
    /**
     * Reads SMTP settings from ConfigurationSystem and picks the SSMTP setup by auth mode.
     * smtp.am.noauth sends no credentials. smtp.am.tls sends them with TLS on. Any other value,
     * including smtp.am.plain, sends them without TLS. The account is also passed as the fourth
     * argument.
     */
    public void generateVoicemailConfiguration() {
        String host = (String) cfgsys.getValue("smtp.host");
        String account = (String) cfgsys.getValue("smtp.account");
        String password = (String) cfgsys.getValue("smtp.password");
        String voicemail = (String) cfgsys.getValue("voicemail.email.dest");
        String authmode = (String) cfgsys.getValue("smtp.authmode");
        if(authmode.equals("smtp.am.noauth")) {
            System.out.println("Building noauth configuration");
            ssmtp.buildConfiguration(host, null, null, account, false);
        }
        else if(authmode.equals("smtp.am.tls")) {
            System.out.println("Building tls configuration");
            ssmtp.buildConfiguration(host, account, password, account, true);
        }
        else {
            System.out.println("Building plaintext configuration");
            ssmtp.buildConfiguration(host, account, password, account, false);    
        }
        // Then writes a default voicemail context in vmailsettings.conf with one mailbox entry
        // ending in voicemail.email.dest. Storage errors are printed and not rethrown, so the
        // SSMTP setup stays done.
        AsteriskContext vmaildefault = new AsteriskContext("vmailsettings.conf","default");
        try {
            vmaildefault.add("sgenerale = sgenerale,Utente Letocrono Appliance,"+voicemail);
            astconfdao.saveContext(vmaildefault);
        } catch (SMMException ex) {
            ex.printStackTrace();
        } catch (SMMValidationException ex) {
            ex.printStackTrace();
        } catch (DeletionException de) {
            de.printStackTrace();
        }
    }
    
    public AsteriskContext convertSIPUserToContext(SIPUser su) {
        return null;
    }
    
}
