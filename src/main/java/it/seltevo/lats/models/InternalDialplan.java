package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * One internal extension. The destination is stored as the dialplan type identifier of its
 * resolver and the element identifier within that type.
 */
@Model(map="intdialplan",name="Piano di Numerazione Interno")
public class InternalDialplan 
{
	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	private String extension;
	
	@Field
	private Integer destinationType;
	
	@Field
	private Integer destinationId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public Integer getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(Integer destinationType) {
		this.destinationType = destinationType;
	}

	public Integer getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(Integer destinationId) {
		this.destinationId = destinationId;
	}
}
