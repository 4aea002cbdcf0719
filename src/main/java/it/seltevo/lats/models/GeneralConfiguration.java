package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * General configuration. Only its table is made so far (GeneralConfigurationDao, AllTablesBuilder).
 */
@Model(map="genconfig",name="Configurazione Generale")
public class GeneralConfiguration 
{
	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
