package it.seltevo.lats.models;

import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.icms.ICMSObject;

/**
 * Value object for one internal dialplan row, with its destination already resolved. Flow
 * instances store it as an object-valued property, identified by the dialplan row id.
 */
public class DialplanableElementVO implements ICMSObject {

	public static final Integer ICMS_IDENTIFIER = 90;

	private Integer id;
	private String extension;
	private DialplanableElement dialplanElement;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public DialplanableElement getDialplanElement() {
		return dialplanElement;
	}

	public void setDialplanElement(DialplanableElement dialplanElement) {
		this.dialplanElement = dialplanElement;
	}

	@Override
	public String getICMSIdentifier() {
		// This is null until the row has been given an id.
		return (id != null) ? id.toString() : null;
	}

	/**
	 * The extension, followed by the destination's description in brackets when it resolved,
	 * e.g. "201 (Mario Rossi)".
	 */
	@Override
	public String getICMSDescription() {
		if (dialplanElement != null)
			return extension + " (" + dialplanElement.getDialplanDescription() + ")";
		return extension;
	}

	@Override
	public String toString() {
		return getICMSDescription();
	}
}
