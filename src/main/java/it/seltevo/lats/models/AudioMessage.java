package it.seltevo.lats.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

import it.seltevo.lats.icms.ICMSObject;

import java.io.Serializable;

/**
 * Model for an Audio Message
 *
 *
 */
@Model(map = "audiomsg", name = "Messaggio Audio")
public class AudioMessage implements Serializable, ICMSObject {
	
	public static final int ICMS_TYPE_IDENTIFIER = 80;

	private static final long serialVersionUID = -8235640663983056435L;
	
	@Field(attributes = FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	private String name;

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

	@Override
	public boolean equals(Object obj) {
		// Equality rests on id alone. A message with a null id equals nothing, not even itself.
		if (obj instanceof AudioMessage) {
			if (id != null) {
				AudioMessage x = (AudioMessage)obj;
				return (getId().equals(x.getId()));
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * return the logical file name for the audio message (the real filename for this audio message is supposed to be
	 * this one with an extension - like .gsm, .WAV, .g729 ...
	 * @return
	 */
	public String getFilename() {
		// Id 12 gives "msg-12". A null id is concatenated as "msg-null".
		return "msg-"+getId();
	}

	@Override
	public String getICMSIdentifier() {
		// This is null until the message has been given an id.
		return (id != null) ? id.toString() : null;
	}

	@Override
	public String getICMSDescription() {
		return getName();
	}
}
