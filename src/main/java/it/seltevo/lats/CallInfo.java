/*
 * Acts as a mutable record handed through a call flow; in Example a fresh instance carries only
 * the source line into execute. Every field is boxed except transferBranch, so each stays null
 * until set. parent links a branch to the call it came from, forming a chain toward the first
 * call.
 */
package it.seltevo.lats;

import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;

/**
 * One call as the call flows fill it; CDRDao.save turns it into a CDR row.
 * Call types: 1 from a line (source line), 2 and 4 from a user (source user), 3 towards a line
 * (destination line).
 */
public class CallInfo {

	/**
	 * Outcome codes stored in the cdr outcome column.
	 */
	public static final int OUTCOME_ERROR      = 0;
	public static final int OUTCOME_ANSWERED   = 1;
	public static final int OUTCOME_UNANSWERED = 2;
	public static final int OUTCOME_BUSY       = 3;
	public static final int OUTCOME_NOROUTE    = 4;
	public static final int OUTCOME_CANCELED   = 5;
	/**
	 * The codes run from 0 to 6 without gaps, and nothing in this class checks that an outcome is
	 * one of them.
	 */
	public static final int OUTCOME_UNKNOWN    = 6;

	/**
	 * Not checked against the call types: any Integer, or null, is kept as given.
	 */
	private Integer calltype;
	private TelephonyUser sourceUser;
	private TelephonyLine sourceLine;
	/**
	 * Free text beside destinationUser and destinationLine, and nothing here keeps the three in
	 * agreement.
	 */
	private String destination;
	private TelephonyUser destinationUser;
	private TelephonyLine destinationLine;
	private String callerid;
	private String calledexten;
	private Long startTimestamp;
	/**
	 * billsec and duration are independent fields, and no relation between them is enforced here.
	 */
	private Integer billsec;
	private Integer duration;
	private String sourceHost;
	private String additionalInfo;
	/**
	 * Expected to hold one of the OUTCOME_ codes above, but setOutcome takes any Integer, and null
	 * means no outcome has been set.
	 */
	private Integer outcome;
	private String data;
	/**
	 * The cdr column is not nullable, so this is a primitive that starts false.
	 */
	private boolean transferBranch;
	/**
	 * Records that branch from this call read it through their parent link.
	 */
	private String uniqueid;
	/**
	 * The call this one branches from; its unique id becomes the CDR refer id.
	 */
	private CallInfo parent;

	/**
	 * The accessors below store and return references as given, with no copies. A TelephonyUser or
	 * TelephonyLine set here is the caller's own object, so later changes to it show through.
	 */
	public Integer getCalltype() {
		return calltype;
	}

	public void setCalltype(Integer calltype) {
		this.calltype = calltype;
	}

	public TelephonyUser getSourceUser() {
		return sourceUser;
	}

	public void setSourceUser(TelephonyUser sourceUser) {
		this.sourceUser = sourceUser;
	}

	public TelephonyLine getSourceLine() {
		return sourceLine;
	}

	public void setSourceLine(TelephonyLine sourceLine) {
		this.sourceLine = sourceLine;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setDestinationUser(TelephonyUser destinationUser) {
		this.destinationUser = destinationUser;
	}

	public TelephonyLine getDestinationLine() {
		return destinationLine;
	}

	public void setDestinationLine(TelephonyLine destinationLine) {
		this.destinationLine = destinationLine;
	}

	public String getCallerid() {
		return callerid;
	}

	public void setCallerid(String callerid) {
		this.callerid = callerid;
	}

	public String getCalledexten() {
		return calledexten;
	}

	public void setCalledexten(String calledexten) {
		this.calledexten = calledexten;
	}

	public Long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Integer getBillsec() {
		return billsec;
	}

	public void setBillsec(Integer billsec) {
		this.billsec = billsec;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public String getSourceHost() {
		return sourceHost;
	}

	public void setSourceHost(String sourceHost) {
		this.sourceHost = sourceHost;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public Integer getOutcome() {
		return outcome;
	}

	public void setOutcome(Integer outcome) {
		this.outcome = outcome;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isTransferBranch() {
		return transferBranch;
	}

	public void setTransferBranch(boolean transferBranch) {
		this.transferBranch = transferBranch;
	}

	public String getUniqueid() {
		return uniqueid;
	}

	public void setUniqueid(String uniqueid) {
		this.uniqueid = uniqueid;
	}

	public CallInfo getParent() {
		return parent;
	}

	/**
	 * The reference is shared, so a uniqueid set on the parent after linking is still seen through
	 * it.
	 */
	public void setParent(CallInfo parent) {
		this.parent = parent;
	}
}
