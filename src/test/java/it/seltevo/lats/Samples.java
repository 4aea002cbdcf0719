/*
 * Builds and saves sample records for tests: an access group, a telephony user, a telephony line
 * and an audio message. Each helper sets the fields these records need, saves through the DAOs of
 * the given TestDb, and returns the object so callers can read its id. ivr only builds an IVR flow
 * instance wired to one destination and leaves saving to the caller.
 */
package it.seltevo.lats;

import it.seltevo.lats.icms.ICMSCVArray;
import it.seltevo.lats.icms.ICMSCVScalar;
import it.seltevo.lats.icms.impl.ICMSInstanceImplementation;
import it.seltevo.lats.icms.v1.IVRICMS;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.AudioMessage;
import it.seltevo.lats.models.DialplanableElementVO;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

import java.util.Arrays;

/** Test data: saved records with the fields their validations ask for. */
public class Samples {
	public static AccessGroup group(TestDb db, String name) throws Exception {
		AccessGroup g = new AccessGroup();
		g.setGroupName(name);
		g.setOutcallsen(true);
		g.setCantransfer(true);
		g.setLetocronoen(false);
		g.setCallothers(true);
		// Once saved, the group supplies the id that user passes to setAccessGroup, so a group
		// must be saved before users that point at it.
		db.groups.save(g);
		return g;
	}

	/**
	 * type goes straight to setUserType. Every user gets the password pw, one allowed network and
	 * the alaw codec.
	 */
	public static TelephonyUser user(TestDb db, AccessGroup g, String username, int type) throws Exception {
		TelephonyUser u = new TelephonyUser();
		u.setName("User " + username);
		u.setUsername(username);
		u.setPassword("pw");
		u.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
		u.setUserType(type);
		u.setAccessGroup(g.getId());
		u.setMediumAccessMode(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT);
		u.setExternalAccessMedium(0);
		// The allowed host is written in address/netmask form, unlike the CIDR text other tests
		// pass.
		u.setAllowedHostsArray(Arrays.asList("192.168.1.0/255.255.255.0"));
		u.setCodecsArray(Arrays.asList("alaw"));
		db.users.save(u);
		return u;
	}

	/** A line that does not register, answered by the flow instance inbound (or none). */
	public static TelephonyLine line(TestDb db, String name, Integer inbound) throws Exception {
		TelephonyLine l = new TelephonyLine();
		l.setName(name);
		l.setTechnology(TelephonySystemProperties.TECHNOLOGY_VOIP_SIP);
		l.setMediumAccessMode(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT);
		l.setExternalAccessMedium(0);
		l.setRegistration(TelephonyLine.NO_REGISTER);
		l.setUseOutboundProxy(false);
		l.setCalleridMode(TelephonyLine.CALLERIDMODE_TRANSPARENT);
		l.setRegistrarHost("10.0.0.1");
		l.setCodecs("alaw");
		l.setDtmfmode("rfc2833");
		l.setGenerateContact(false);
		l.setWatchToHeader(false);
		l.setConcurrentCalls(2);
		l.setInboundRouteId(inbound);
		db.lines.saveTelephonyLine(Arrays.asList(l), false);
		return l;
	}

	public static AudioMessage audio(TestDb db, String name) throws Exception {
		AudioMessage a = new AudioMessage();
		a.setName(name);
		db.audioMessages.save(a);
		return a;
	}

	/** An IVR instance (the dialplanable flow) playing welcome, with selection "1" going to dest. */
	public static ICMSInstanceImplementation ivr(TestDb db, String name, AudioMessage welcome, DialplanableElementVO dest) {
		ICMSInstanceImplementation i = new ICMSInstanceImplementation();
		i.setName(name);
		// The ICMS is looked up in the registry of db.icms by the IVR identifier.
		i.setICMS(db.icms.registryLookup(IVRICMS.ICMS_IDENTIFIER));
		i.setConfigurationParam(new ICMSCVScalar(IVRICMS.PARAM_WELCOMEAUDIO, welcome));
		// The welcome audio is reused as the selection prompt.
		i.setConfigurationParam(new ICMSCVScalar(IVRICMS.PARAM_SELECTIONAUDIO, welcome));
		// Selections and destinations are parallel lists: the single key 1 pairs with dest, which
		// is also the default destination.
		i.setConfigurationParam(new ICMSCVArray(IVRICMS.PARAM_SELECTIONS, Arrays.<Object>asList("1")));
		i.setConfigurationParam(new ICMSCVArray(IVRICMS.PARAM_DESTIONATIONS, Arrays.<Object>asList(dest)));
		i.setConfigurationParam(new ICMSCVScalar(IVRICMS.PARAM_WAITTIME, 5));
		i.setConfigurationParam(new ICMSCVScalar(IVRICMS.PARAM_MAXERRORS, 2));
		i.setConfigurationParam(new ICMSCVScalar(IVRICMS.PARAM_DEFAULTDEST, dest));
		return i;
	}
}
