package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * Options of a telephony user. Only its table is made so far (TelephonyUserOptionsDao, AllTablesBuilder).
 */
@Model(map="teluseropts",name="Opzioni Utenza Telefonica")
public class TelephonyUserOptions 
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
