/*
 * A persisted key/value setting that belongs to one instance: each row pairs an instanceid with a
 * pkey, an optional pvalue and a numeric validx.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;
import com.muscariello.smm.annotations.TableIndex;

@Model(map="icmsconfig",name="Configurazione ICMS")
public class ICMSInstancesConfiguration 
{
	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	/**
	 * instanceid is in both icmsk and icmsk2, while pkey is only in icmsk2, so icmsk2 covers the
	 * instance and key pair together.
	 */
	@Field
	@TableIndex(names={"icmsk","icmsk2"})
	private Integer instanceid;
	

	@Field
	@TableIndex(names={"icmsk2"})
	private String pkey;
	
	/**
	 * pvalue may be null, so a key can exist without a value.
	 */
	@Field(nullable=true)
	private String pvalue;
	
	@Field(nullable=true,defvalue="0")
	private Integer validx;

	public Integer getInstanceid() {
		return instanceid;
	}

	public void setInstanceid(Integer instanceid) {
		this.instanceid = instanceid;
	}

	public Integer getValidx() {
		return validx;
	}

	public void setValidx(Integer validx) {
		this.validx = validx;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPkey() {
		return pkey;
	}

	public void setPkey(String pkey) {
		this.pkey = pkey;
	}

	public String getPvalue() {
		return pvalue;
	}

	public void setPvalue(String pvalue) {
		this.pvalue = pvalue;
	}
	
	
}
