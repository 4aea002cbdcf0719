package it.seltevo.lats.models;

import com.muscariello.smm.annotations.ExternalReference;
import com.muscariello.smm.annotations.ExternalReferenceType;
import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * One membership row: a telephony user in an answering group.
 */
@Model(map="ansgroupcomps",name="Componenti Gruppo di Risposta")
public class AnsweringGroupComponents 
{
	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	/**
	 * Removing the group also removes its membership rows (AnsweringGroupDao.deleteComplete
	 * deletes only the group row).
	 */
	@Field
	@ExternalReference(externalObject=AnsweringGroup.class,type=ExternalReferenceType.CASCADE_DELETION)
	private Integer groupid;
	
	/**
	 * Removing the user also removes it from every group.
	 */
	@Field
	@ExternalReference(externalObject=TelephonyUser.class,type=ExternalReferenceType.CASCADE_DELETION)
	private Integer userid;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getGroupid() {
		return groupid;
	}

	public void setGroupid(Integer groupid) {
		this.groupid = groupid;
	}

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}
}
