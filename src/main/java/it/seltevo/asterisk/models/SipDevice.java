package it.seltevo.asterisk.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * A SIP device row. Only SipDevicesDao names it, so it holds its key alone.
 */
@Model(map="sipdevices",name="Dispositivo SIP")
public class SipDevice {

    @Field(attributes={FieldAttribute.PRIMARY_KEY})
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
