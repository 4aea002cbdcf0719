package it.seltevo.lats;

/**
 * One medium access mode as listed by TelephonySystemProperties: a description key, the mode
 * (one of the MEDIUM_ACCESSMODE_* values) and the external access medium.
 */
public class MediumAccessModeObj {

	private String description;
	private Integer mediumAccessMode;
	private Integer externalAccessMedium;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getMediumAccessMode() {
		return mediumAccessMode;
	}

	public void setMediumAccessMode(Integer mediumAccessMode) {
		this.mediumAccessMode = mediumAccessMode;
	}

	public Integer getExternalAccessMedium() {
		return externalAccessMedium;
	}

	public void setExternalAccessMedium(Integer externalAccessMedium) {
		this.externalAccessMedium = externalAccessMedium;
	}
}
