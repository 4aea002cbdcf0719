package it.seltevo.letocrono;

/**
 * Status of one hardware card as the Letocrono server reports it (see
 * LetocronoCommandClient.listCardStatus); status is the card's connect status.
 */
public class CardStatus {

	private String description;
	private String ipaddress;
	private Boolean status;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}
}
