/*
 * Annotated record with an Integer primary key and two nullable columns, one text and one integer.
 * Only the key can be read back, and only a1 and x can be set.
 */
package test.model;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * Small model used by test.Test to time single and list saves.
 */
@Model(map="simplemodel",name="Simple Model")
public class SimpleModel {

	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;

	@Field(nullable=true)
	private String a1;

	@Field(nullable=true)
	private Integer x;

	public Integer getId() {
		return id;
	}

	public void setA1(String a1) {
		this.a1 = a1;
	}

	public void setX(Integer x) {
		this.x = x;
	}
}
