/*
 * Holds one call record as a set of fields, each tied by @Field annotations to the model that
 * @Model names "cdr", plus a daughterCalls list that carries no @Field annotation. Plain getters
 * and setters read and write each field. exportCSV and exportJSON render the record as text, and
 * both pass strings through e, which turns null into an empty string and double quotes into single
 * quotes. exportJSON adds j on top of e and calls itself on each daughter, so a record and its
 * children come out as one nested JSON object.
 */
package it.seltevo.lats.cdr.model;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;
import com.muscariello.smm.annotations.TableIndex;

import java.util.List;

@Model(map = "cdr", name = "Registro Chiamate")
public class CDR {

    @Field(attributes={FieldAttribute.PRIMARY_KEY})
    private Integer id;

    /**
     * The index names here recur on startTimestamp (ctypedate, ctypedateoutcome) and outcome
     * (ctypedateoutcome), so renaming one changes a group shared by several fields.
     */
    @Field(nullable = false)
    @TableIndex(names = {"ctype", "ctypedate", "ctypedateoutcome"})
    private Integer calltype;

    @Field(nullable = false)
    private String source;

    @Field(nullable = false)
    private String destination;

    @Field(nullable = true)
    private String sourceHost;

    @Field(nullable = true)
    private String destionationHost;

    @Field(nullable = true)
    private String composedNumber;

    @Field(nullable = true)
    private String telephonyLine;

    @Field(nullable = true)
    private String conversationData;

    @Field(nullable = true)
    private String additionalInfo;

    @Field(nullable = false)
    @TableIndex(names = {"cdate", "ctypedate", "cdateoutcome", "ctypedateoutcome"})
    private Long startTimestamp;

    @Field(nullable = true, defvalue = "0")
    private Integer duration;

    @Field(nullable = true, defvalue = "0")
    private Integer billsec;

    /**
     * Non-nullable with default "1"; both exports print the Boolean raw as true, false or null.
     */
    @Field(nullable = false, defvalue= "1")
    private Boolean transferedBranch;

    @Field(nullable = false)
    @TableIndex(names = {"uid_intref"})
    private String uniqueId;

    @Field(nullable = true)
    @TableIndex(names = {"uid_exref"})
    private String referUniqueId;

    @Field(nullable = true)
    private String usedCallerid;

    @Field(nullable = true)
    @TableIndex(names = {"coutcome", "cdateoutcome", "ctypedateoutcome"})
    private Integer outcome;

    private List<CDR> daughterCalls;

    public List<CDR> getDaughterCalls () {
        return this.daughterCalls;
    }

    public void setDaughterCalls (List<CDR> mycalls) {
        this.daughterCalls = mycalls;
    }

    public String getUsedCallerid () {
        return usedCallerid;
    }

    public void setUsedCallerid (String ucid) {
        this.usedCallerid = ucid;
    }

    public Integer getOutcome () {
        return this.outcome;
    }

    public void setOutcome (Integer outcome) {
        this.outcome = outcome;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCalltype() {
        return calltype;
    }

    public void setCalltype(Integer calltype) {
        this.calltype = calltype;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getSourceHost() {
        return sourceHost;
    }

    public void setSourceHost(String sourceHost) {
        this.sourceHost = sourceHost;
    }

    public String getDestionationHost() {
        return destionationHost;
    }

    public void setDestionationHost(String destionationHost) {
        this.destionationHost = destionationHost;
    }

    public String getComposedNumber() {
        return composedNumber;
    }

    public void setComposedNumber(String composedNumber) {
        this.composedNumber = composedNumber;
    }

    public String getTelephonyLine() {
        return telephonyLine;
    }

    public void setTelephonyLine(String telephonyLine) {
        this.telephonyLine = telephonyLine;
    }

    public String getConversationData() {
        return conversationData;
    }

    public void setConversationData(String conversationData) {
        this.conversationData = conversationData;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getBillsec() {
        return billsec;
    }

    public void setBillsec(Integer billsec) {
        this.billsec = billsec;
    }

    public Boolean getTransferedBranch() {
        return transferedBranch;
    }

    public void setTransferedBranch(Boolean transferedBranch) {
        this.transferedBranch = transferedBranch;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getReferUniqueId() {
        return referUniqueId;
    }

    public void setReferUniqueId(String referUniqueId) {
        this.referUniqueId = referUniqueId;
    }

    /**
     * Emits the 18 annotated values comma-separated in declaration order, with no header and no
     * daughterCalls. Strings go through e, so a null string becomes an empty column, while a null
     * number or Boolean prints as the text null. Example: id 5, calltype 1, source 100 and every
     * other value null start as 5,1,"100",,, and so on.
     */
    public String exportCSV () {
        return
                id + "," +  
                calltype + "," +
                e(source) + "," +
                e(destination)+ "," +
                e(sourceHost) + "," +
                e(destionationHost) + "," +
                e(composedNumber) + "," +
                e(telephonyLine) + "," +
                e(conversationData) + "," +
                e(additionalInfo) + "," +
                startTimestamp + "," +
                duration + "," +
                billsec + "," +
                transferedBranch + "," +
                e(uniqueId)+ "," +
                e(referUniqueId)+ "," +
                e(usedCallerid)+ "," +
                outcome;
    }

    /**
     * Null becomes an empty string; otherwise each double quote is replaced by a single quote and
     * the result is wrapped in double quotes, so say "hi" becomes "say 'hi'". No double quote is
     * left inside, so a comma in the value stays within one quoted column.
     */
    public String e (String esc) {
        if(esc == null) return "";
        return "\""+esc.replaceAll("\"", "'")+"\"";
    }

    /**
     * A JSON string value: the quoted text of e, with backslashes and control characters escaped;
     * null gives null.
     */
    private String j (String esc) {
        if(esc == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (char c : e(esc).toCharArray())
            sb.append(c == '\\' ? "\\\\" : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.toString();
    }

    public String exportJSON () {
        // Starts as an empty JSON array so that a null or empty list still yields valid output.
        String daughterCallsJson = "[]";
        if(daughterCalls != null && daughterCalls.size() > 0) {
            daughterCallsJson = "[ ";
            // Each child renders itself through exportJSON, so grandchildren nest as well; a comma
            // goes before every element except the first.
            for(int i = 0; i < daughterCalls.size(); i++) {
                CDR el = daughterCalls.get(i);
                if(i != 0) {
                    daughterCallsJson += ",";
                }
                daughterCallsJson += el.exportJSON();
            }
            daughterCallsJson += " ]";
        }
        // Numbers and the Boolean are concatenated raw, so a null one prints as JSON null, and j
        // gives null for a null string. The key destinationHost reads the field destionationHost.
        return
           "{ \"id\": " + id + "," +  
           "\"calltype\": " + calltype + "," +
           "\"source\": "+ j(source)  + "," +
           "\"destination\": " + j(destination) + "," +
           "\"sourceHost\": "+ j(sourceHost)  + "," +
           "\"destinationHost\": " + j(destionationHost) + "," +
           "\"composedNumber\": "+ j(composedNumber)  + "," +
           "\"telephonyLine\": " + j(telephonyLine) + "," +
           "\"conversationData\": "+ j(conversationData)  + "," +
           "\"additionalInfo\": " + j(additionalInfo) + "," +
           "\"startTimestamp\": " + startTimestamp + "," +
           "\"duration\": " + duration + "," +
           "\"billsec\": " + billsec + "," +
           "\"transferedBranch\": " + transferedBranch + "," + 
           "\"uniqueId\":" + j(uniqueId)+ "," +
           "\"referUniqueId\": " + j(referUniqueId) + "," +
           "\"usedCallerid\": " + j(usedCallerid) + "," +
           "\"outcome\": "+ outcome + "," + 
           "\"daughterCalls\": " + daughterCallsJson +
           "}";
    }
}
