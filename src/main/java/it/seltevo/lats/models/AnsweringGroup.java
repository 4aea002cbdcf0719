/*
 * Answering group model that bundles a list of telephony users and merges their Asterisk dial
 * strings into one, joined with "&". It reports the fixed dialplan type 2 and uses its id as the
 * element identifier, the ICMS identifier and the basis of equality. The user list is not an
 * annotated field, so it is filled through setMyUsers or by adding to the list that getMyUsers
 * returns.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

import it.seltevo.lats.AsteriskCallableElement;
import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.icms.ICMSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model for an Answering Group
 * 
 *
 */
@Model(map = "ansgroups", name = "Gruppo di Risposta")
public class AnsweringGroup implements AsteriskCallableElement, DialplanableElement, Serializable, ICMSObject {

	private static final long serialVersionUID = -4017909154285316123L;
	
	public static final int DIALPLAN_TYPE_IDENTIFIER = 2;
	public static final int ICMS_TYPE_IDENTIFIER = 2;
	
	@Field(attributes = FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	private String groupName;
	
	private List<TelephonyUser> myUsers;
	
	/**
	 * Creates the list lazily, so callers can add users straight into the returned list.
	 */
	public List<TelephonyUser> getMyUsers() {
		if (myUsers == null) myUsers = new ArrayList<TelephonyUser>();
		return myUsers;
	}

	public void setMyUsers(List<TelephonyUser> myUsers) {
		this.myUsers = myUsers;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public int getTypeIdentifier() {
		return DIALPLAN_TYPE_IDENTIFIER;
	}

	@Override
	public int getElementIdentifier() {
		// Unboxes the id, so the id must be set before this is called.
		return getId();
	}

	@Override
	public String getAsteriskDialstring() {
		// Example: users whose dial strings are "SIP/a" and "SIP/b" give "SIP/a&SIP/b". With a
		// null or empty list the result is "".
		String finalDest  = "";
		
		if ((myUsers != null) && (myUsers.size()>0)) {
			int cnt = 0;
			//add the users from my association
			for (TelephonyUser auser : myUsers) {
				if (cnt != 0) finalDest += "&";
				finalDest += auser.getAsteriskDialstring();
				cnt++;
			}
			return finalDest;
		}
		
		return finalDest;
	}
	
	public boolean containsIntercom() {
		if ((myUsers != null) && (myUsers.size()>0)) {
			for (TelephonyUser anUser : myUsers) {
				// The user type is unboxed, so every user in the list needs a non-null type.
				if (anUser.getUserType().intValue() == TelephonyUser.USERTYPE_INTERCOM) return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		// A group whose id is null equals nothing, not even itself.
		if (obj instanceof AnsweringGroup) {
			if (id != null) {
				AnsweringGroup x = (AnsweringGroup)obj;
				return (getId().equals(x.getId()));
			}
		}
		return false;
	}

	@Override
	public String getICMSIdentifier() {
		if (id != null) {
			return id.toString();
		}
		return null;
	}

	@Override
	public String getICMSDescription() {
		return groupName;
	}

	@Override
	public String getDialplanDescription() {
		return groupName;
	}
	
	@Override
	public String toString() {
		return groupName;
	}
}
