/*
 * Carries one peer's settings between the table and the code that builds them from a telephony
 * user and reads them back to print a peer section. Every column is text except the key. Each
 * getter and setter pair reads or replaces one field with no check, conversion or default, so
 * nothing here tests a value against what Asterisk accepts.
 */
package it.seltevo.asterisk.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

/**
 * One SIP peer row of the Asterisk realtime table; the field names are the column names
 * Asterisk reads. Only name is required, any other column may stay null.
 */
@Model(map="sippeers",name="Utenza SIP")
public class SIPUser {

    /**
     * Boxed Integer, so it can be null on a peer that has not been given a key yet; it is the one
     * field marked as primary key.
     */
    @Field(attributes={FieldAttribute.PRIMARY_KEY})
    private Integer id;

    /**
     * This is the one field without nullable=true. Example prints it inside brackets as the
     * section header, so a peer whose name is null would show as [null].
     */
    @Field
    private String name;

    /**
     * Distinct from name: Example fetches the generated peer through SIPUserDao.getByUsername,
     * passing the telephony user's username.
     */
    @Field(nullable=true)
    private String username;

    @Field(nullable=true)
    private String defaultuser;

    @Field(nullable=true)
    private String secret;

    @Field(nullable=true)
    private String fullcontact;

    @Field(nullable=true)
    private String context;

    @Field(nullable=true)
    private String host;

    @Field(nullable=true)
    private String type;

    /**
     * deny and permit are kept as free text, and nothing in this class checks their address
     * syntax.
     */
    @Field(nullable=true)
    private String deny;

    @Field(nullable=true)
    private String permit;

    /**
     * Example prints disallow and allow in that order, each exactly as stored, and no field here
     * parses the codec list.
     */
    @Field(nullable=true)
    private String disallow;

    @Field(nullable=true)
    private String allow;

    @Field(nullable=true)
    private String nat;

    @Field(nullable=true)
    private String directmedia;

    @Field(nullable=true)
    private String dtmfmode;

    @Field(nullable=true)
    private String qualify;

    @Field(nullable=true)
    private String language;

    /**
     * None of the accessors below validates or copies: a setter stores the reference it gets, null
     * included, and the getter returns that same reference.
     */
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

    public String getDefaultuser() {
        return defaultuser;
    }

    public void setDefaultuser(String defaultuser) {
        this.defaultuser = defaultuser;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getFullcontact() {
        return fullcontact;
    }

    public void setFullcontact(String fullcontact) {
        this.fullcontact = fullcontact;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeny() {
        return deny;
    }

    public void setDeny(String deny) {
        this.deny = deny;
    }

    public String getPermit() {
        return permit;
    }

    public void setPermit(String permit) {
        this.permit = permit;
    }

    public String getDisallow() {
        return disallow;
    }

    public void setDisallow(String disallow) {
        this.disallow = disallow;
    }

    public String getAllow() {
        return allow;
    }

    public void setAllow(String allow) {
        this.allow = allow;
    }

    public String getNat() {
        return nat;
    }

    public void setNat(String nat) {
        this.nat = nat;
    }

    public String getDirectmedia() {
        return directmedia;
    }

    public void setDirectmedia(String directmedia) {
        this.directmedia = directmedia;
    }

    public String getDtmfmode() {
        return dtmfmode;
    }

    public void setDtmfmode(String dtmfmode) {
        this.dtmfmode = dtmfmode;
    }

    public String getQualify() {
        return qualify;
    }

    public void setQualify(String qualify) {
        this.qualify = qualify;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
