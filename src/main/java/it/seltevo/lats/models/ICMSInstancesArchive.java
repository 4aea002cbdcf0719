package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * One saved ICMS instance: its name and the type identifier of its ICMS. The configuration
 * values are kept apart, in ICMSInstancesConfiguration rows keyed by this id.
 */
@Model(map="icmsarchive",name="Archivio Istanze ICMS")
public class ICMSInstancesArchive 
{
	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	private String name;
	
	/**
	 * ICMS type identifier, looked up in the ICMS manager registry.
	 */
	@Field
	private Integer icms;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getIcms() {
		return icms;
	}

	public void setIcms(Integer icms) {
		this.icms = icms;
	}
}
