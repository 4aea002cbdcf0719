/*
 * Persistent model of a telephony trunk line, mapped to the tellines table through @Model and
 * @Field annotations. It holds credentials, registration, proxy, caller-ID, codec and
 * inbound-routing settings. Enumerated settings are numeric codes paired with message-key arrays,
 * and the static getters turn each pair into a labeled list. Several text columns store whole
 * lists that GeneralModel serializes, and the *Array accessors read and write them. When the
 * unmapped accessMode or inboundRule objects are attached, the related getters return their values
 * in place of the stored columns, and doDialplan rewrites a dialed number before
 * getAsteriskChannel wraps it into a channel string.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.ExternalReference;
import com.muscariello.smm.annotations.ExternalReferenceType;
import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;
import com.muscariello.smm.annotations.TableIndex;

import it.seltevo.lats.MediumAccessModeObj;
import it.seltevo.lats.TelephonySystemProperties;
import it.seltevo.lats.icms.ICMSObject;
import it.seltevo.utils.generic.LabeledValue;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Model(map = "tellines", name = "Linea Telefonica")
public class TelephonyLine implements Serializable, ICMSObject {

    private static final long serialVersionUID = -8328195370575461797L;

    public Integer getConcurrentCalls() {
        return concurrentCalls;
    }

    public void setConcurrentCalls(Integer concurrentCalls) {
        this.concurrentCalls = concurrentCalls;
    }

    public Boolean getWatchToHeader() {
        return watchToHeader;
    }

    public void setWatchToHeader(Boolean watchToHeader) {
        this.watchToHeader = watchToHeader;
    }

    public Boolean getGenerateContact() {
        return generateContact;
    }

    public void setGenerateContact(Boolean generateContact) {
        this.generateContact = generateContact;
    }

    public String getDtmfmode() {
        return dtmfmode;
    }

    public void setDtmfmode(String dtmfmode) {
        this.dtmfmode = dtmfmode;
    }

    public MediumAccessModeObj getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(MediumAccessModeObj accessMode) {
        this.accessMode = accessMode;
    }

    public ICMSInstancesArchive getInboundRule() {
        return inboundRule;
    }

    public void setInboundRule(ICMSInstancesArchive inboundRule) {
        this.inboundRule = inboundRule;
    }

    public static final Integer REGISTER_OUT_REGISTRAR = 1;
    public static final Integer REGISTER_IN_DYNAMIC_HOST = 2;
    public static final Integer NO_REGISTER = 0;
    public static final int CALLERIDMODE_FIXED = 1;
    public static final int CALLERIDMODE_TRANSPARENT = 2;
    /**
     * REGISTRATION_MODES and REGISTRATION_MODES_DESCR are parallel: entry i of the key array
     * labels entry i of the code array (1, 2, 0 against out, in, no), so reordering one without
     * the other mislabels modes.
     */
    public static final Integer[] REGISTRATION_MODES = {REGISTER_OUT_REGISTRAR, REGISTER_IN_DYNAMIC_HOST, NO_REGISTER};
    public static final String[] REGISTRATION_MODES_DESCR = {"register.out",
            "register.in",
            "register.no"};
    /**
     * Same pairing as the registration arrays: CALLERIDMODE_FIXED goes with callerid.fixed and
     * CALLERIDMODE_TRANSPARENT with callerid.transparent.
     */
    public static final Integer[] CALLERID_MODES = {CALLERIDMODE_FIXED, CALLERIDMODE_TRANSPARENT};
    public static final String[] CALLERID_MODES_DESCR = {"callerid.fixed",
            "callerid.transparent"
    };
    /**
     * Match operators read by doDialplan; each NOT or OPPOSITE code is the negation of a positive
     * partner: STARTWITH/NOTSTARTWITH, EQUALS/NOTEQUALS and REGEX/OPPOSITE_REGEX.
     */
    public static final int MATCHOP_NONE = 0;
    public static final int MATCHOP_STARTWITH = 1;
    public static final int MATCHOP_EQUALS = 2;
    public static final int MATCHOP_REGEX = 3;
    public static final int MATCHOP_NOTSTARTWITH = 4;
    public static final int MATCHOP_NOTEQUALS = 5;
    public static final int MATCHOP_OPPOSITE_REGEX = 6;

    public static final int ICMS_TYPE_IDENTIFIER = 12;

    /**
     * Entries follow the numeric codes 0 to 6, so MATCHOP_MODES[i] equals i and
     * MATCHOP_MODES_DESCR[i] is its key; a new operator needs a code, an entry here, a key below
     * and a branch in doDialplan.
     */
    public static final Integer[] MATCHOP_MODES = {
            MATCHOP_NONE,
            MATCHOP_STARTWITH,
            MATCHOP_EQUALS,
            MATCHOP_REGEX,
            MATCHOP_NOTSTARTWITH,
            MATCHOP_NOTEQUALS,
            MATCHOP_OPPOSITE_REGEX};

    public static final String[] MATCHOP_MODES_DESCR = {
            "matchop.none",
            "matchop.startwith",
            "matchop.equals",
            "matchop.regex",
            "matchop.notstartwith",
            "matchop.notequals",
            "matchop.oppositeregex"
    };

    /**
     * Builds a new labeled list on every call from the parallel key and code arrays, through
     * LabeledValue.fromLists.
     */
    public static List<LabeledValue<Integer>> getRegistrationModes() {
        return new LabeledValue<>().fromLists(Arrays.asList(REGISTRATION_MODES_DESCR), Arrays.asList(REGISTRATION_MODES));
    }

    public static List<LabeledValue<Integer>> getCalleridModes() {
        return new LabeledValue<>().fromLists(Arrays.asList(CALLERID_MODES_DESCR), Arrays.asList(CALLERID_MODES));
    }

    public static List<LabeledValue<Integer>> getMatchopModes() {
        return new LabeledValue<>().fromLists(Arrays.asList(MATCHOP_MODES_DESCR), Arrays.asList(MATCHOP_MODES));
    }

    @Field(attributes = {FieldAttribute.PRIMARY_KEY})
    private Integer id;

    @Field
    private String name;

    @Field(nullable = true)
    @TableIndex(names = {"lunameindex"})
    private String username;

    /**
     * Unique, indexed trunk name; getAsteriskChannel uses it as the middle segment of the channel
     * string.
     */
    @Field(attributes = {FieldAttribute.UNIQUE})
    @TableIndex(names = {"ltnameindex"})
    private String trunkname;

    @Field(nullable = true)
    private String password;

    @Field
    private Integer technology;

    @Field(nullable = true)
    private String allowedHosts;

    @Field
    private Integer mediumAccessMode;

    @Field
    private Integer externalAccessMedium;

    @Field
    private Integer registration;


    @Field
    private Boolean useOutboundProxy;

    @Field(nullable = true)
    private String outboundProxyHost;

    @Field(nullable = true)
    private String furiDomain;

    @Field(nullable = true)
    private String furiUser;


    @Field
    private Integer calleridMode;

    @Field(nullable = true)
    private String defaultCallerid;


    @Field
    private String registrarHost;

    @Field(nullable = true)
    @ExternalReference(externalObject = ICMSInstancesArchive.class, type = ExternalReferenceType.BLOCK_DELETION)
    private Integer inboundRouteId;

    @Field(nullable = true)
    private Integer inboundRouteType;

    @Field(nullable = true)
    private String assignedDID;

    @Field
    private String codecs;

    /**
     * Defaults to 0, which is MATCHOP_NONE, so a line without a configured operator passes numbers
     * through doDialplan unchanged.
     */
    @Field(nullable = true, defvalue = "0")
    private Integer matchop;

    /**
     * matchExpr is the operand of the match test (prefix, exact number or whole-number regex,
     * depending on matchop); substExpr is a regex whose every occurrence is replaced by replExpr,
     * which may use $n group references as Matcher.replaceAll allows.
     */
    @Field(nullable = true, map = "match_expr")
    private String matchExpr;

    @Field(nullable = true, map = "subst_expr")
    private String substExpr;

    @Field(nullable = true, map = "repl_expr")
    private String replExpr;

    @Field(nullable = false)
    private String dtmfmode;

    @Field(map = "generate_contact")
    private Boolean generateContact;

    @Field(map = "watch_toheader")
    private Boolean watchToHeader;

    @Field(map = "concalls")
    private Integer concurrentCalls;

    private MediumAccessModeObj accessMode;

    private ICMSInstancesArchive inboundRule;


    public Integer getMatchop() {
        return matchop;
    }

    public void setMatchop(Integer matchop) {
        this.matchop = matchop;
    }

    public String getMatchExpr() {
        return matchExpr;
    }

    public void setMatchExpr(String matchExpr) {
        this.matchExpr = matchExpr;
    }

    public String getSubstExpr() {
        return substExpr;
    }

    public void setSubstExpr(String substExpr) {
        this.substExpr = substExpr;
    }

    public String getReplExpr() {
        return replExpr;
    }

    public void setReplExpr(String replExpr) {
        this.replExpr = replExpr;
    }

    public String getCodecs() {
        return codecs;
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }

    public String getAssignedDID() {
        return assignedDID;
    }

    public void setAssignedDID(String assignedDID) {
        this.assignedDID = assignedDID;
    }

    public String getTrunkname() {
        // With no stored name, returns "trunk-" followed by System.currentTimeMillis(); the result
        // is not saved in the field, so repeated calls can return different names while trunkname
        // stays null.
        if (trunkname == null) return new StringBuilder("trunk-").append(System.currentTimeMillis()).toString();
        return trunkname;
    }

    public void setTrunkname(String trunkname) {
        this.trunkname = trunkname;
    }

    public Integer getInboundRouteId() {
        // The attached inboundRule wins; setInboundRouteId only changes the stored column, so a
        // value set there is hidden while inboundRule is non-null.
        if (inboundRule != null)
            return inboundRule.getId();
        else
            return inboundRouteId;
    }

    public void setInboundRouteId(Integer inboundRouteId) {
        this.inboundRouteId = inboundRouteId;
    }

    public Integer getInboundRouteType() {
        return inboundRouteType;
    }

    public void setInboundRouteType(Integer inboundRouteType) {
        this.inboundRouteType = inboundRouteType;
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

    public String getAllowedHosts() {
        return allowedHosts;
    }

    public void setAllowedHosts(String allowedHosts) {
        this.allowedHosts = allowedHosts;
    }

    public Integer getMediumAccessMode() {
        // Same precedence as getInboundRouteId: an attached accessMode supplies both access
        // values, and the setters only change the stored columns.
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

    public Integer getRegistration() {
        return registration;
    }

    public void setRegistration(Integer registration) {
        this.registration = registration;
    }

    public Boolean getUseOutboundProxy() {
        return useOutboundProxy;
    }

    public void setUseOutboundProxy(Boolean useOutboundProxy) {
        this.useOutboundProxy = useOutboundProxy;
    }

    public String getOutboundProxyHost() {
        return outboundProxyHost;
    }

    public void setOutboundProxyHost(String outboundProxyHost) {
        this.outboundProxyHost = outboundProxyHost;
    }

    public String getFuriDomain() {
        return furiDomain;
    }

    public void setFuriDomain(String furiDomain) {
        this.furiDomain = furiDomain;
    }

    public String getFuriUser() {
        return furiUser;
    }

    public void setFuriUser(String furiUser) {
        this.furiUser = furiUser;
    }

    public Integer getCalleridMode() {
        return calleridMode;
    }

    public void setCalleridMode(Integer calleridMode) {
        this.calleridMode = calleridMode;
    }

    public String getDefaultCallerid() {
        return defaultCallerid;
    }

    public void setDefaultCallerid(String defaultCallerid) {
        this.defaultCallerid = defaultCallerid;
    }

    public String getRegistrarHost() {
        return registrarHost;
    }

    public void setRegistrarHost(String registrarHost) {
        this.registrarHost = registrarHost;
    }

    /**
     * assignedDID, codecs and allowedHosts each keep a whole list in one text column; these
     * getter/setter pairs convert through GeneralModel, and each setter overwrites the column with
     * the serialized list.
     */
    public List<String> getAssignedDIDArray() {
        return GeneralModel.stringArrayFieldDeserializeAsList(assignedDID);
    }

    public void setAssignedDIDArray(List<String> s) {
        assignedDID = GeneralModel.stringArrayFieldSerialize(s.toArray());
    }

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

    /**
     * Two stages: matchop and matchExpr decide whether the number qualifies, and only a qualifying
     * number goes through the substExpr/replExpr rewrite. A null matchop, MATCHOP_NONE or any code
     * outside 1 to 6 leaves the number unchanged.
     */
    public String doDialplan(String numberToCall) {
        if (matchop == null || matchop == MATCHOP_NONE)
            return numberToCall;

        boolean matches = false;


        if (matchop == MATCHOP_STARTWITH || matchop == MATCHOP_NOTSTARTWITH) {
            matches = numberToCall.startsWith(matchExpr);
            if (matchop == MATCHOP_NOTSTARTWITH)
                matches = !matches;
        } else if (matchop == MATCHOP_EQUALS || matchop == MATCHOP_NOTEQUALS) {
            matches = numberToCall.equals(matchExpr);
            if (matchop == MATCHOP_NOTEQUALS)
                matches = !matches;
        } else if (matchop == MATCHOP_REGEX || matchop == MATCHOP_OPPOSITE_REGEX) {
            // Pattern.matches needs the whole number to match, not a substring: matchExpr "39"
            // fails on "39061234", while "39.*" succeeds.
            matches = Pattern.matches(matchExpr, numberToCall);
            if (matchop == MATCHOP_OPPOSITE_REGEX)
                matches = !matches;
        }

        // Example: matchop STARTWITH, matchExpr "00", substExpr "^00", replExpr "+" turn
        // "0039061234" into "+39061234"; "39061234" does not start with 00 and is returned as
        // given.
        if (matches) {
            try {
                Matcher m = Pattern.compile(substExpr).matcher(numberToCall);
                return m.replaceAll(replExpr);
            } catch (Exception e) {
                return numberToCall;
            }
        }

        return numberToCall;
    }

    /**
     * Joins the technology string, the trunkname field and the rewritten destination with "/"; it
     * reads the field directly rather than through getTrunkname.
     */
    public String getAsteriskChannel(String destination) {
        return new StringBuilder()
                .append(TelephonySystemProperties.translateTechIntoString(technology)).append("/")
                .append(trunkname).append("/")
                .append(doDialplan(destination))
                .toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on id alone: two lines with the same id are equal whatever their other
        // settings, and an instance whose id is null equals nothing, not even itself; hashCode
        // follows the same rule.
        if (obj instanceof TelephonyLine) {
            if (id != null) {
                TelephonyLine x = (TelephonyLine) obj;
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
        // An unsaved line with no id has a null ICMS identifier.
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
    public String toString() {
        return name;
    }

}
