/*
 * Descriptive model of a supported device type. It records user and line counts, granularity,
 * mode, authentication support and a definition mode for users and for lines, all as Integers. The
 * constants form three code sets: granularity (1 and 2), registration (0 to 2) and definition mode
 * (0 to 3). No setter checks values against them. Equality is by id only.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

import java.io.Serializable;

/**
 * Model for a Device Model for supported Telephony Devices
 * 
 *
 */
@Model(map = "devicemods", name = "Dispositivi Media Gateway")
public class DeviceModel implements Serializable {
	private static final long serialVersionUID = -3040569417394605236L;
	
	/**
	 * Granularity codes.
	 */
	public static final int NON_GRANULAR = 1;
	public static final int GRANULAR = 2;
	
	/**
	 * Registration codes; NO_REGISTRATION is 0.
	 */
	public static final int REGISTERS = 1;
	public static final int IS_REGISTRAR = 2;
	public static final int NO_REGISTRATION = 0;
	
	/**
	 * Definition mode codes; DEFMODE_NULL is 0.
	 */
	public static final int DEFMODE_FROMURI = 1;
	public static final int DEFMODE_TOURI = 2;
	public static final int DEFMODE_RURI = 3;
	public static final int DEFMODE_NULL = 0;
	
	@Field(attributes = FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	private String name;
	
	@Field
	private String description;
	
	@Field
	private Integer numberOfUsers;
	
	@Field
	private Integer numberOfLines;
	
	/**
	 * Nothing in this class ties these Integer fields to the constants above. The setters store
	 * any value, including null.
	 */
	@Field
	private Integer userGranularity;
	
	@Field
	private Integer lineGranularity;
	
	@Field
	private Integer lineMode;
	
	@Field
	private Integer userMode;
	
	/**
	 * An Integer code rather than a Boolean, and no constants here define its values.
	 */
	@Field
	private Integer supportsAuthentication;
	
	@Field
	private Integer userDefMode;

	@Field
	private Integer lineDefMode;


	public Integer getUserDefMode() {
		return userDefMode;
	}

	public void setUserDefMode(Integer userDefMode) {
		this.userDefMode = userDefMode;
	}

	public Integer getLineDefMode() {
		return lineDefMode;
	}

	public void setLineDefMode(Integer lineDefMode) {
		this.lineDefMode = lineDefMode;
	}

	public Integer getSupportsAuthentication() {
		return supportsAuthentication;
	}

	public void setSupportsAuthentication(Integer supportsAuthentication) {
		this.supportsAuthentication = supportsAuthentication;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getNumberOfUsers() {
		return numberOfUsers;
	}

	public void setNumberOfUsers(Integer numberOfUsers) {
		this.numberOfUsers = numberOfUsers;
	}

	public Integer getNumberOfLines() {
		return numberOfLines;
	}

	public void setNumberOfLines(Integer numberOfLines) {
		this.numberOfLines = numberOfLines;
	}

	public Integer getUserGranularity() {
		return userGranularity;
	}

	public void setUserGranularity(Integer userGranularity) {
		this.userGranularity = userGranularity;
	}

	public Integer getLineGranularity() {
		return lineGranularity;
	}

	public void setLineGranularity(Integer lineGranularity) {
		this.lineGranularity = lineGranularity;
	}

	public Integer getLineMode() {
		return lineMode;
	}

	public void setLineMode(Integer lineMode) {
		this.lineMode = lineMode;
	}

	public Integer getUserMode() {
		return userMode;
	}

	public void setUserMode(Integer userMode) {
		this.userMode = userMode;
	}

	/**
	 * A model whose id is null equals nothing, not even itself. Otherwise only the ids are
	 * compared, whatever the other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DeviceModel) {
			if (id != null) {
				DeviceModel x = (DeviceModel)obj;
				return (getId().equals(x.getId()));
			}
		}
		return false;
	}

}
