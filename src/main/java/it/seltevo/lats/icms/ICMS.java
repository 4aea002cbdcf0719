/*
 * Contract for call-handling modules: each one validates a configuration instance and then runs
 * against an AGI channel for a call, returning one of the outcome codes defined here. It also
 * exposes the module's identity, declared properties, dialplan and incoming-method flags, and a
 * warning writer with an on/off switch.
 */
package it.seltevo.lats.icms;

import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;
import com.muscariello.smm.warn.WarningOutputWriter;

import it.seltevo.lats.CallInfo;
import it.seltevo.lats.SimpleLoggingInterface;

import java.util.List;

import org.asteriskjava.fastagi.AgiChannel;

public interface ICMS {
	public static int OUTCOME_ERROR        = 0;
	public static int OUTCOME_ANSWERED     = 1;
	public static int OUTCOME_UNANSWERED   = 2;
	public static int OUTCOME_BUSY         = 3;
	public static int OUTCOME_NOROUTE      = 4;
	public static int OUTCOME_UNAVAILABLE  = 5;
	
	public void checkConfiguration(ICMSInstance instance) throws SMMException, SMMValidationException;
	
	/**
	 * GenericICMS's helpers translate the returned OUTCOME codes into CallInfo outcomes and dial
	 * status strings.
	 */
	public int execute(ICMSInstance instance, AgiChannel chan, CallInfo myCall, SimpleLoggingInterface logger) throws SMMException;
	
	public Integer getICMSTypeIdentifier();
	
	public void setICMSTypeIdentifier(Integer identifier);
	
	public String getName();
	
	public String getDescription();
	
	public List<ICMSProperty> getProperties();

	public ICMSProperty getProperty(String propertyName);
	
	public boolean isDialplanable();
	
	public boolean isIncomingMethod();
	
	public void setWarningOutputWriter(WarningOutputWriter ow);
	public WarningOutputWriter getWarningOutputWriter();
	
	public boolean getWarnOutEnable();
	public void setWarnOutEnabled(boolean enable);
}
