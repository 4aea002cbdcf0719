/*
 * Checks the static lookups of TelephonySystemProperties and the parsing of TelephonyURI.
 * Technology codes must survive a trip through their names, access modes and transport lists are
 * looked up by id or technology, and URI strings are parsed, with default ports filled in, and
 * printed back. Every call is static, so the tests share no state.
 */
package it.seltevo.lats;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class TelephonyHelpersTest {

	@Test
	public void technologyNamesTranslateBothWays() {
		// Each name is lowercased before the reverse lookup, so that lookup must ignore case; each
		// of the four codes has to come back unchanged.
		for (Integer t : new Integer[] { 0, 8, 9, 129 })
			assertEquals(t, TelephonySystemProperties.translateStringIntoTech(
					TelephonySystemProperties.translateTechIntoString(t).toLowerCase()));
		// TECHNOLOGY_DAHDI_PRI prints as "Unknown", so it cannot round-trip and is kept out of the
		// loop above.
		assertEquals("Unknown", TelephonySystemProperties.translateTechIntoString(TelephonySystemProperties.TECHNOLOGY_DAHDI_PRI));
		// A null name gives TECHNOLOGY_UNKNOWN instead of an exception.
		assertEquals(TelephonySystemProperties.TECHNOLOGY_UNKNOWN, TelephonySystemProperties.translateStringIntoTech(null));
	}

	@Test
	public void accessModesAndTransportsByTechnology() {
		assertEquals(TelephonySystemProperties.MEDIUM_ACCESSMODE_THRU_SIPPROXY, TelephonySystemProperties.getAccessModeById(2).getMediumAccessMode());
		assertEquals("accessmode.sipproxy", TelephonySystemProperties.getAccessModeById(2).getDescription());
		assertEquals(Arrays.asList("tech.sip", TelephonySystemProperties.TECHNOLOGY_VOIP_SIP), Arrays.asList(
				TelephonySystemProperties.getAvailTechLabeled().get(1).getLabel(), TelephonySystemProperties.getAvailTechLabeled().get(1).getValue()));
		// An id with no access mode gives null.
		assertNull(TelephonySystemProperties.getAccessModeById(7));
		assertEquals(1, TelephonySystemProperties.getAllowedMediumAccessModes().size());
		assertEquals(TelephonySystemProperties.MEDIUM_ACCESSMODE_DIRECT,
				TelephonySystemProperties.getAllowedMediumAccessModes().get(0).getMediumAccessMode());
		assertEquals(Arrays.asList("udp", "tcp"), TelephonySystemProperties.getAvailableTransportProtocolsByTechnologyAsList(8));
		assertEquals(Arrays.asList("udp"), TelephonySystemProperties.getAvailableTransportProtocolsByTechnologyAsList(9));
		// The array form gives null for technology 0, while the list form below gives an empty
		// list for DAHDI.
		assertNull(TelephonySystemProperties.getAvailableTransportProtocolsByTechnology(0));
		assertTrue(TelephonySystemProperties.getAvailableTransportProtocolsByTechnologyAsList(TelephonySystemProperties.TECHNOLOGY_DAHDI).isEmpty());
	}

	@Test
	public void telephonyUriParsesAndPrints() {
		// The scheme is lowercased on output, and the missing port becomes 5060.
		assertEquals("sip:pbx.local:5060", TelephonyURI.parseFromString("SIP:pbx.local").toString());
		TelephonyURI iax = TelephonyURI.parseFromString("iax2:10.0.0.1:4570");
		assertEquals(4570, iax.getPort());
		assertEquals("iax2:10.0.0.1:4570", iax.toString());
		// An iax2 URI without a port gets 4569.
		assertEquals(4569, TelephonyURI.parseFromString("iax2:h").getPort());
		TelephonyURI other = TelephonyURI.parseFromString("h323:h");
		// A scheme other than sip or iax2 still parses, but it gets port 0 and prints as an empty
		// string.
		assertEquals(0, other.getPort());
		assertEquals("", other.toString());
		// A string with no colon has no scheme and parses to null.
		assertNull(TelephonyURI.parseFromString("nocolon"));
	}
}
