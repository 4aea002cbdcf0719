package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * Options of an access group. Only its table is made so far (AccessGroupOptionsDao, AllTablesBuilder).
 */
@Model(map="accessgopts",name="Opzioni Gruppo di Accesso")
public class AccessGroupOptions 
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
