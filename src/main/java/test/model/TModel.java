/*
 * Annotated record with an Integer primary key and fifty nullable columns, twenty-five text and
 * twenty-five integer, each filled through its own setter. The class declares no getters, so
 * nothing in it reads the values back. The key has no setter, so an id can only come from outside
 * these methods. Every setter simply assigns its argument and passes null through unchanged, which
 * the nullable flag on each column allows.
 */
package test.model;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * Wide model used by test.Test: 25 string columns a1..a25 and 25 integer columns b1..b25.
 */
@Model(map="tmodel",name="T Model")
public class TModel {

	/**
	 * This is the only field marked as primary key. Being an Integer, it stays null until a value
	 * is assigned to it from outside the shown setters.
	 */
	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;

	/**
	 * First of the text columns. Each one is marked nullable, so a column whose setter was never
	 * called keeps null.
	 */
	@Field(nullable=true)
	private String a1;

	@Field(nullable=true)
	private String a2;

	@Field(nullable=true)
	private String a3;

	@Field(nullable=true)
	private String a4;

	@Field(nullable=true)
	private String a5;

	@Field(nullable=true)
	private String a6;

	@Field(nullable=true)
	private String a7;

	@Field(nullable=true)
	private String a8;

	@Field(nullable=true)
	private String a9;

	@Field(nullable=true)
	private String a10;

	@Field(nullable=true)
	private String a11;

	@Field(nullable=true)
	private String a12;

	@Field(nullable=true)
	private String a13;

	@Field(nullable=true)
	private String a14;

	@Field(nullable=true)
	private String a15;

	@Field(nullable=true)
	private String a16;

	@Field(nullable=true)
	private String a17;

	@Field(nullable=true)
	private String a18;

	@Field(nullable=true)
	private String a19;

	@Field(nullable=true)
	private String a20;

	@Field(nullable=true)
	private String a21;

	@Field(nullable=true)
	private String a22;

	@Field(nullable=true)
	private String a23;

	@Field(nullable=true)
	private String a24;

	/**
	 * Last text column. The numbering runs from a1 to a25 without gaps, matching the class
	 * comment.
	 */
	@Field(nullable=true)
	private String a25;

	/**
	 * The integer columns use the boxed type, so an unset column stays null instead of defaulting
	 * to 0.
	 */
	@Field(nullable=true)
	private Integer b1;

	@Field(nullable=true)
	private Integer b2;

	@Field(nullable=true)
	private Integer b3;

	@Field(nullable=true)
	private Integer b4;

	@Field(nullable=true)
	private Integer b5;

	@Field(nullable=true)
	private Integer b6;

	@Field(nullable=true)
	private Integer b7;

	@Field(nullable=true)
	private Integer b8;

	@Field(nullable=true)
	private Integer b9;

	@Field(nullable=true)
	private Integer b10;

	@Field(nullable=true)
	private Integer b11;

	@Field(nullable=true)
	private Integer b12;

	@Field(nullable=true)
	private Integer b13;

	@Field(nullable=true)
	private Integer b14;

	@Field(nullable=true)
	private Integer b15;

	@Field(nullable=true)
	private Integer b16;

	@Field(nullable=true)
	private Integer b17;

	@Field(nullable=true)
	private Integer b18;

	@Field(nullable=true)
	private Integer b19;

	@Field(nullable=true)
	private Integer b20;

	@Field(nullable=true)
	private Integer b21;

	@Field(nullable=true)
	private Integer b22;

	@Field(nullable=true)
	private Integer b23;

	@Field(nullable=true)
	private Integer b24;

	/**
	 * Last integer column. Like the text columns, b1 to b25 form an unbroken run.
	 */
	@Field(nullable=true)
	private Integer b25;

	/**
	 * The setters do no checking or trimming: the argument is stored exactly as given, whether it
	 * is null or empty.
	 */
	public void setA1(String a1) {
		this.a1 = a1;
	}

	public void setA2(String a2) {
		this.a2 = a2;
	}

	public void setA3(String a3) {
		this.a3 = a3;
	}

	public void setA4(String a4) {
		this.a4 = a4;
	}

	public void setA5(String a5) {
		this.a5 = a5;
	}

	public void setA6(String a6) {
		this.a6 = a6;
	}

	public void setA7(String a7) {
		this.a7 = a7;
	}

	public void setA8(String a8) {
		this.a8 = a8;
	}

	public void setA9(String a9) {
		this.a9 = a9;
	}

	public void setA10(String a10) {
		this.a10 = a10;
	}

	public void setA11(String a11) {
		this.a11 = a11;
	}

	public void setA12(String a12) {
		this.a12 = a12;
	}

	public void setA13(String a13) {
		this.a13 = a13;
	}

	public void setA14(String a14) {
		this.a14 = a14;
	}

	public void setA15(String a15) {
		this.a15 = a15;
	}

	public void setA16(String a16) {
		this.a16 = a16;
	}

	public void setA17(String a17) {
		this.a17 = a17;
	}

	public void setA18(String a18) {
		this.a18 = a18;
	}

	public void setA19(String a19) {
		this.a19 = a19;
	}

	public void setA20(String a20) {
		this.a20 = a20;
	}

	public void setA21(String a21) {
		this.a21 = a21;
	}

	public void setA22(String a22) {
		this.a22 = a22;
	}

	public void setA23(String a23) {
		this.a23 = a23;
	}

	public void setA24(String a24) {
		this.a24 = a24;
	}

	/**
	 * Each setter touches exactly one field, so filling every column of a row takes fifty calls.
	 */
	public void setA25(String a25) {
		this.a25 = a25;
	}

	/**
	 * Integer setters take the boxed type, so passing null clears the column rather than failing
	 * on unboxing.
	 */
	public void setB1(Integer b1) {
		this.b1 = b1;
	}

	public void setB2(Integer b2) {
		this.b2 = b2;
	}

	public void setB3(Integer b3) {
		this.b3 = b3;
	}

	public void setB4(Integer b4) {
		this.b4 = b4;
	}

	public void setB5(Integer b5) {
		this.b5 = b5;
	}

	public void setB6(Integer b6) {
		this.b6 = b6;
	}

	public void setB7(Integer b7) {
		this.b7 = b7;
	}

	public void setB8(Integer b8) {
		this.b8 = b8;
	}

	public void setB9(Integer b9) {
		this.b9 = b9;
	}

	public void setB10(Integer b10) {
		this.b10 = b10;
	}

	public void setB11(Integer b11) {
		this.b11 = b11;
	}

	public void setB12(Integer b12) {
		this.b12 = b12;
	}

	public void setB13(Integer b13) {
		this.b13 = b13;
	}

	public void setB14(Integer b14) {
		this.b14 = b14;
	}

	public void setB15(Integer b15) {
		this.b15 = b15;
	}

	public void setB16(Integer b16) {
		this.b16 = b16;
	}

	public void setB17(Integer b17) {
		this.b17 = b17;
	}

	public void setB18(Integer b18) {
		this.b18 = b18;
	}

	public void setB19(Integer b19) {
		this.b19 = b19;
	}

	public void setB20(Integer b20) {
		this.b20 = b20;
	}

	public void setB21(Integer b21) {
		this.b21 = b21;
	}

	public void setB22(Integer b22) {
		this.b22 = b22;
	}

	public void setB23(Integer b23) {
		this.b23 = b23;
	}

	public void setB24(Integer b24) {
		this.b24 = b24;
	}

	/**
	 * The order of setter calls makes no difference, because no setter reads or depends on another
	 * field.
	 */
	public void setB25(Integer b25) {
		this.b25 = b25;
	}
}
