/*
 * Persistent model of a telephony user account, mapped to the telusers table, with credentials,
 * technology, user type, access group, allowed hosts, codecs and DTMF mode. Static helpers offer
 * the user types valid for a technology, with matching message keys and labeled lists. List-valued
 * settings are stored as serialized text, and attached AccessGroup and MediumAccessModeObj objects
 * override the stored ids in the getters. As a dialplan and Asterisk-callable element, it
 * identifies itself by its id and builds a technology/username dial string.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.ExternalReference;
import com.muscariello.smm.annotations.ExternalReferenceType;
import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;
import com.muscariello.smm.annotations.TableIndex;

import it.seltevo.lats.AsteriskCallableElement;
import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.MediumAccessModeObj;
import it.seltevo.lats.TelephonySystemProperties;
import it.seltevo.lats.icms.ICMSObject;
import it.seltevo.utils.generic.LabeledValue;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

@Model(map = "telusers", name = "Utenza Telefonica")
public class TelephonyUser implements AsteriskCallableElement, DialplanableElement, Serializable, ICMSObject {


    private static final long serialVersionUID = 5748209706116584978L;

    public static final int USERTYPE_PHONE = 0;
    public static final int USERTYPE_FAX = 1;
    public static final int USERTYPE_INTERCOM = 2;
    public static final int USERTYPE_VIDEOPHONE = 3;
    public static final int USERTYPE_PAGER = 4;
    public static final String DESCR_USERTYPE_PHONE = "usertype.phone";
    public static final String DESCR_USERTYPE_FAX = "usertype.fax";
    public static final String DESCR_USERTYPE_INTERCOM = "usertype.intercom";
    public static final String DESCR_USERTYPE_VIDEOPHONE = "usertype.videophone";
    public static final String DESCR_USERTYPE_PAGER = "usertype.pager";
    public static final int DEFAULT_USERTIMEOUT = 30;

    public static final int DIALPLAN_TYPE_IDENTIFIER = 1;
    public static final int ICMS_TYPE_IDENTIFIER = 1;

    /**
     * getAllUserTypes and getAllUserTypesDescr return new arrays in the same order, code i
     * matching key i; USERTYPE_PAGER and its key are in neither, so none of these helpers offers
     * it.
     */
    public static final Integer[] getAllUserTypes() {
        return new Integer[]{USERTYPE_PHONE, USERTYPE_FAX, USERTYPE_INTERCOM, USERTYPE_VIDEOPHONE};
    }

    public static final String[] getAllUserTypesDescr() {
        return new String[]{DESCR_USERTYPE_PHONE, DESCR_USERTYPE_FAX, DESCR_USERTYPE_INTERCOM, DESCR_USERTYPE_VIDEOPHONE};
    }

    public static final List<Integer> getAllUserTypesAsList() {
        return Arrays.asList(getAllUserTypes());
    }


    /**
     * For TECHNOLOGY_DAHDI, only phone, fax and intercom are offered and videophone is dropped;
     * any other technology gets the full list.
     */
    public static final Integer[] getUserTypesByTechnology(Integer tech) {
        if (TelephonySystemProperties.TECHNOLOGY_DAHDI == tech) {
            return new Integer[]{USERTYPE_PHONE, USERTYPE_FAX, USERTYPE_INTERCOM};
        }


        return getAllUserTypes();
    }

    public static final String[] getUserTypesLabelsByTechnology(Integer tech) {
        if (TelephonySystemProperties.TECHNOLOGY_DAHDI == tech) {
            return new String[]{DESCR_USERTYPE_PHONE, DESCR_USERTYPE_FAX, DESCR_USERTYPE_INTERCOM};
        }


        return getAllUserTypesDescr();
    }

    public static final List<Integer> getUserTypesByTechnologyAsList(Integer tech) {
        return Arrays.asList(getUserTypesByTechnology(tech));
    }

    /**
     * Labels and codes come from the two by-technology helpers, which apply the same DAHDI rule,
     * so both lists have the same length and order.
     */
    public static final List<LabeledValue<Integer>> getUserTypesByTechnologyAsLabel(Integer tech) {
        return new LabeledValue<>().fromLists(Arrays.asList(getUserTypesLabelsByTechnology(tech)), getUserTypesByTechnologyAsList(tech));
    }

    @Field(attributes = {FieldAttribute.PRIMARY_KEY})
    private Integer id;

    /**
     * Nome del proprietario dell'identificativo correlato
     */
    @Field
    private String name;

    /**
     * Username di asterisk associato all'utente
     */
    @Field(attributes = {FieldAttribute.UNIQUE})
    @TableIndex(names = {"tunameindex"})
    private String username;

    /**
     * Resource identifier
     */
    @Field(nullable = true, defvalue = "''")
    private String resourceIdentifer;


    /**
     * Password per l'autenticazione
     */
    @Field
    private String password;

    @Field
    private Integer technology;

    @Field
    private Integer userType;

    /**
     * Stored id of the user's AccessGroup; an attached accessGroupObj overrides it in
     * getAccessGroup.
     */
    @Field
    @ExternalReference(externalObject = AccessGroup.class, type = ExternalReferenceType.BLOCK_DELETION)
    private Integer accessGroup;

    @Field(nullable = true)
    private String allowedHosts;

    @Field
    private Integer mediumAccessMode;

    @Field
    private Integer externalAccessMedium;

    @Field(nullable = true)
    private String codecs;

    @Field(nullable = true)
    private String dtmfmode;

    public MediumAccessModeObj getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(MediumAccessModeObj accessMode) {
        this.accessMode = accessMode;
    }

    private AccessGroup accessGroupObj;

    private MediumAccessModeObj accessMode;

    public AccessGroup getAccessGroupObj() {
        return accessGroupObj;
    }

    public void setAccessGroupObj(AccessGroup accessGroupObj) {
        this.accessGroupObj = accessGroupObj;
    }

    public String getResourceIdentifer() {
        return resourceIdentifer;
    }

    public void setResourceIdentifer(String resourceIdentifer) {
        this.resourceIdentifer = resourceIdentifer;
    }

    public String getDtmfmode() {
        return dtmfmode;
    }

    public void setDtmfmode(String dtmfmode) {
        this.dtmfmode = dtmfmode;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getTechnology() {
        return technology;
    }

    public void setTechnology(Integer technology) {
        this.technology = technology;
    }

    public Integer getAccessGroup() {
        // Returns the attached group's id when one is present, otherwise the stored column.
        if (accessGroupObj != null)
            return accessGroupObj.getId();
        else
            return accessGroup;
    }

    public void setAccessGroup(Integer accessGroup) {
        this.accessGroup = accessGroup;
        // Clearing accessGroupObj makes the new id visible through getAccessGroup at once;
        // otherwise the attached object would keep shadowing it.
        this.accessGroupObj = null;
    }

    public String getAllowedHosts() {
        return allowedHosts;
    }

    public void setAllowedHosts(String allowedHosts) {
        this.allowedHosts = allowedHosts;
    }

    public Integer getMediumAccessMode() {
        // An attached accessMode wins; unlike setAccessGroup, the access-mode setters do not clear
        // it, so values set through them stay hidden while accessMode is non-null.
        if (accessMode != null)
            return accessMode.getMediumAccessMode();
        else
            return mediumAccessMode;
    }

    public void setMediumAccessMode(Integer mediumAccessMode) {
        this.mediumAccessMode = mediumAccessMode;
    }

    public Integer getExternalAccessMedium() {
        if (accessMode != null)
            return accessMode.getExternalAccessMedium();
        else
            return externalAccessMedium;
    }

    public void setExternalAccessMedium(Integer externalAccessMedium) {
        this.externalAccessMedium = externalAccessMedium;
    }

    public String getCodecs() {
        return codecs;
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }

    /**
     * codecs and allowedHosts each hold a whole list in one text column, converted through
     * GeneralModel; each setter overwrites the column.
     */
    public List<String> getCodecsArray() {
        return GeneralModel.stringArrayFieldDeserializeAsList(codecs);
    }

    public void setCodecsArray(List<String> s) {
        codecs = GeneralModel.stringArrayFieldSerialize(s.toArray());
    }

    public List<String> getAllowedHostsArray() {
        return GeneralModel.stringArrayFieldDeserializeAsList(allowedHosts);
    }

    public void setAllowedHostsArray(List<String> s) {
        allowedHosts = GeneralModel.stringArrayFieldSerialize(s.toArray());
    }

    @Override
    public int getTypeIdentifier() {
        return DIALPLAN_TYPE_IDENTIFIER;
    }

    /**
     * Unboxes getId() to int, so it needs a saved user with a non-null id; a null id raises
     * NullPointerException.
     */
    @Override
    public int getElementIdentifier() {
        return this.getId();
    }


    /**
     * Example: username "201" gives the technology string followed by "/201"; unlike
     * TelephonyLine.getAsteriskChannel, no dialplan rewriting is applied.
     */
    @Override
    public String getAsteriskDialstring() {
        return new StringBuilder()
                .append(TelephonySystemProperties.translateTechIntoString(technology))
                .append("/")
                .append(getUsername())
                .toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on id alone, as in TelephonyLine: a user whose id is null equals nothing,
        // not even itself, and hashCode follows the same rule.
        if (obj instanceof TelephonyUser) {
            if (id != null) {
                TelephonyUser x = (TelephonyUser) obj;
                return getId().equals(x.getId());
            } else {
                return false;
            }
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String getICMSIdentifier() {
        // An unsaved user with no id has a null ICMS identifier.
        if (id != null)
            return id.toString();
        else
            return null;
    }

    @Override
    public String getICMSDescription() {
        return getName();
    }

    @Override
    public String getDialplanDescription() {
        // The dialplan description, the ICMS description and toString all return the owner name.
        return getName();
    }

    @Override
    public String toString() {
        return name;
    }


}
