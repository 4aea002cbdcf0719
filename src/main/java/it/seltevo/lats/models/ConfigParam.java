package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * One system configuration parameter, stored as text under its key (see ConfigurationDao).
 */
@Model(map="config",name="Parametro di Configurazione")
public class ConfigParam 
{
	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	private String key;
	
	@Field(nullable=true)
	private String value;
	
	/**
	 * Set only when the key is initialised; a key first written by setConfigurationValue has none.
	 */
	@Field(nullable=true)
	private String description;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
