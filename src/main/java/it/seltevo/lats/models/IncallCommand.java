/*
 * A persisted row that ties a telephony user to a command through a dial code. The user and
 * command fields hold the record ids of a TelephonyUser and a LetocronoCommand, not the objects.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.ExternalReference;
import com.muscariello.smm.annotations.ExternalReferenceType;
import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

@Model(map="incall",name="Comandi Incall")
public class IncallCommand 
{

	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	
	/**
	 * Both references are marked CASCADE_DELETION against their target model.
	 */
	@Field
	@ExternalReference(externalObject=TelephonyUser.class,type=ExternalReferenceType.CASCADE_DELETION)
	private Integer user;
	
	@Field
	@ExternalReference(externalObject=LetocronoCommand.class,type=ExternalReferenceType.CASCADE_DELETION)
	private Integer command;
	
	/**
	 * dialcode is declared non-nullable, so it must be set before the row is stored.
	 */
	@Field(nullable=false)
	private String dialcode;
	
	public String getDialcode() {
		return dialcode;
	}

	public void setDialcode(String dialcode) {
		this.dialcode = dialcode;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUser() {
		return user;
	}

	public void setUser(Integer user) {
		this.user = user;
	}

	public Integer getCommand() {
		return command;
	}

	public void setCommand(Integer command) {
		this.command = command;
	}
	
}
