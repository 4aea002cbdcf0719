/*
 * A persisted record of one generated call: the number to dial, its kind, its trials count, a
 * nullable lastworked value, its status, a message number and a file name. It holds plain state
 * behind getters and setters with no logic, and the STATUS_ and TYPE_ constants are the values
 * meant for status and calltype.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

@Model(map = "gencalls", name = "Chiamata Generata")
public class GeneratedCall 
{

    /**
     * Status codes are not consecutive (0, 2, 4, 6). They are Integer objects, so compare them
     * with stored values using equals() rather than ==.
     */
    public final static Integer STATUS_UNEXISTENT = 0;
    public final static Integer STATUS_WAITINGCONFIRM = 2;
    public final static Integer STATUS_ENDED = 6;
    public final static Integer STATUS_CALLING = 4;
	
    public final static Integer TYPE_ALARMNEW = 4;
    public final static Integer TYPE_ALARM = 2;
    public final static Integer TYPE_NORMCALL = 1;
    public final static Integer TYPE_INTALARM = 3;
		
	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	private String destination;
	
	@Field
	private Integer calltype;
	
	@Field(nullable=true)
	private Integer lastworked;
	
	/**
	 * Defaults to 0, so a new row starts with no trials counted.
	 */
	@Field(defvalue="0")
	private Integer trials;
	
	/**
	 * The default 2 is the same value as STATUS_WAITINGCONFIRM.
	 */
	@Field(defvalue="2")
	private Integer status;

	@Field
	private Integer messagenum;

	@Field
	private String filename;
	
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Integer getMessagenum() {
		return messagenum;
	}

	public void setMessagenum(Integer messagenum) {
		this.messagenum = messagenum;
	}


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public Integer getCalltype() {
		return calltype;
	}

	public void setCalltype(Integer calltype) {
		this.calltype = calltype;
	}

	public Integer getLastworked() {
		return lastworked;
	}

	public void setLastworked(Integer lastworked) {
		this.lastworked = lastworked;
	}

	public Integer getTrials() {
		return trials;
	}

	public void setTrials(Integer trials) {
		this.trials = trials;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
	
	
}
