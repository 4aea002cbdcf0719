package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.icms.ICMSObject;

/**
 * Model for a command on a Letocrono element that can be dialled. Action types: 1 set active,
 * 2 set inactive, 3 toggle, 4 read status, 5 read value (see LetocronoCmdHdlr).
 */
@Model(map = "letocmds", name = "Comando Letocrono")
public class LetocronoCommand implements DialplanableElement, ICMSObject {

	/**
	 * The type LetocronoCommandDao registers, in both the dialplan and the ICMS registry.
	 */
	public static final int DIALPLAN_TYPE_IDENTIFIER = 3;

	@Field(attributes = FieldAttribute.PRIMARY_KEY)
	private Integer id;

	@Field
	private String description;

	/**
	 * Id of the element on the Letocrono server.
	 */
	@Field
	private Integer elementId;

	@Field
	private Integer actionType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getElementId() {
		return elementId;
	}

	public void setElementId(Integer elementId) {
		this.elementId = elementId;
	}

	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}

	@Override
	public int getTypeIdentifier() {
		return DIALPLAN_TYPE_IDENTIFIER;
	}

	@Override
	public int getElementIdentifier() {
		// The id must be set, because unboxing a null id throws NullPointerException.
		return getId();
	}

	@Override
	public String getDialplanDescription() {
		return description;
	}

	@Override
	public String getICMSIdentifier() {
		// This is null until the command has been given an id.
		return (id != null) ? id.toString() : null;
	}

	@Override
	public String getICMSDescription() {
		return description;
	}
}
