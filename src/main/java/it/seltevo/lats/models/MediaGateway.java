package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * Model for a Media Gateway. Only its table is made so far (MediaGatewayDao, AllTablesBuilder).
 */
@Model(map="mediagws",name="Media Gateway")
public class MediaGateway 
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
