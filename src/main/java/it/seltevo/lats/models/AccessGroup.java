/*
 * Persistent model of an access group, carrying permission flags, an optional password and an
 * optional outbound route id and type. Identity rests on the id alone: equals compares ids, and
 * both the Asterisk context name and the ICMS identifier are built from it, so they stay null
 * until an id is set. getAsteriskContext and getIdByAsteriskContext convert between the id and a
 * context string of the form "accessgroup-<id>". The routing method is held in a field without
 * @Field, so it is kept only in memory, unlike the annotated fields.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

import it.seltevo.lats.RoutingMethod;
import it.seltevo.lats.icms.ICMSObject;

import java.io.Serializable;

/**
 * Model for a Telephony Access Group
 * 
 *
 */
@Model(map = "accessg", name = "Gruppo di Accesso")
public class AccessGroup implements Serializable, ICMSObject {

	private static final long serialVersionUID = -6329894710447972834L;
	
	@Field(attributes = FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	private String groupName;
	
	@Field
	private Boolean outcallsen;
	
	@Field
	private Boolean cantransfer;
	
	@Field
	private Boolean letocronoen;
	
	@Field
	private Boolean callothers;
	
	@Field(nullable = true)
	private String letopass;

	@Field(nullable = true)
	private Integer outboundRouteId;

	@Field(nullable = true)
	private Integer outboundRouteType;
	
	/**
	 * Two groups are equal when both ids are null or both hold equal values. The getClass check
	 * rejects subclasses as well as other types.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccessGroup other = (AccessGroup) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public RoutingMethod getRoutingMethod() {
		return routingMethod;
	}

	public void setRoutingMethod(RoutingMethod routingMethod) {
		this.routingMethod = routingMethod;
	}

	public static final Integer ICMS_IDENTIFIER = 50;
	/**
	 * Holds whatever setRoutingMethod was given. No other member here reads or fills it.
	 */
	private RoutingMethod routingMethod;

	public Integer getOutboundRouteId() {
		return outboundRouteId;
	}

	public void setOutboundRouteId(Integer outboundRouteId) {
		this.outboundRouteId = outboundRouteId;
	}

	public Integer getOutboundRouteType() {
		return outboundRouteType;
	}
	
	public void setOutboundRouteType(Integer outboundRouteType) {
		this.outboundRouteType = outboundRouteType;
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

	public void setOutcallsen(Boolean outcallsen) {
		this.outcallsen = outcallsen;
	}

	public Boolean getOutcallsen() {
		return outcallsen;
	}

	public Boolean getCantransfer() {
		return cantransfer;
	}

	public Boolean getLetocronoen() {
		return letocronoen;
	}

	public Boolean getCallothers() {
		return callothers;
	}

	public void setCantransfer(Boolean cantransfer) {
		this.cantransfer = cantransfer;
	}

	public void setLetocronoen(Boolean letocronoen) {
		this.letocronoen = letocronoen;
	}

	public void setCallothers(Boolean callothers) {
		this.callothers = callothers;
	}

	public String getLetopass() {
		return letopass;
	}

	public void setLetopass(String letopass) {
		this.letopass = letopass;
	}

	/**
	 * Example: id 7 gives "accessgroup-7", which getIdByAsteriskContext turns back into 7.
	 */
	public String getAsteriskContext() {
		if (id != null) {
			return "accessgroup-"+id;
		}
		return null;
	}
	
	/**
	 * extract the id of an Access Group object from an Asterisk Context
	 * @param astcontext the asterisk context to extract from
	 * @return Integer id of Access Group object, null if astcontext is not an Access Group
	 */
	public static Integer getIdByAsteriskContext(final String astcontext) {
		if ((astcontext == null) || ("".equals(astcontext.trim()))) return null;
		// The split limit of 2 keeps any further dashes in the id part. So "accessgroup-7-x"
		// yields "7-x", which fails to parse and returns null.
		String[] name = astcontext.split("\\-",2);
		if ((name==null) || (name.length!=2) || (!name[0].equals("accessgroup"))) return null;
		// Any parse failure, such as the empty suffix of "accessgroup-", is swallowed and ends in
		// null instead of an exception.
		try {
			return new Integer(name[1]);
		} catch  (Exception e) { }
		
		return null;
	}
	
	@Override
	public String toString() {
		// Null when no group name has been set.
		return getGroupName();
	}

	@Override
	public String getICMSIdentifier() {
		return (id != null) ? id.toString() : null;
	}

	@Override
	public String getICMSDescription() {
		return getGroupName();
	}
}
