package it.seltevo.letocrono;

/**
 * Status of one hardware card as the Letocrono server reports it (see
 * LetocronoCommandClient.listCardStatus); status is the card's connect status.
 */
public class CardStatus {

	private String description;
	private String ipaddress;
	private Boolean status;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}
}
