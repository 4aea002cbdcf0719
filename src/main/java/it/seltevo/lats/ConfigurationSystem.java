/*
 * Keeps a registry of typed configuration properties over a ConfigurationDao that stores every
 * value as a string. The constructor registers a fixed set of keys through initProperties. Each
 * addProperty both initialises the parameter in the DAO and records its ICMSProperty descriptor in
 * the map. getValue and setValue use that descriptor to convert between strings and booleans,
 * integers, floats or resolved objects, falling back to defaults on parse errors. Keys not in the
 * map are read and written as raw strings.
 */
package it.seltevo.lats;

import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.dao.ConfigurationDao;
import it.seltevo.lats.icms.ICMSObject;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.icms.ICMSProperty;
import it.seltevo.lats.models.AccessGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigurationSystem {
    private ConfigurationDao cfgdao;
    /**
     * Descriptors keyed by parameter key; a repeated key replaces the earlier descriptor.
     */
    private HashMap<String,ICMSProperty> properties;
    
    /**
     * Properties are registered, and their DAO parameters initialised, as part of construction.
     */
    public ConfigurationSystem(ConfigurationDao cfgDao) {
        this.cfgdao = cfgDao;
        this.properties = new HashMap<String,ICMSProperty>();
        initProperties();
    }
    
    /**
     * One try covers all the registrations, so they stop at the first failing addProperty. Keys
     * after it stay unregistered, and getValue then treats them as raw strings.
     */
    public void initProperties() {
        
        try {
            addProperty("smtp.host", "smtp.host.descr", produceStringProperty("smtp.host"));
            addProperty("smtp.account","smtp.account.descr",produceStringProperty("smtp.account"));
            addProperty("smtp.password","smtp.password.descr",produceStringProperty("smtp.password"));
            addProperty("voicemail.email.dest","voicemail.email.dest.descr",produceStringProperty("voicemail.email.dest"));
            List<String> authenticationModes = new ArrayList<String>();
            authenticationModes.add("smtp.am.noauth");
            authenticationModes.add("smtp.am.plain");
            authenticationModes.add("smtp.am.tls");
            // smtp.authmode is an enum (type 5), which getValue and setValue handle in their
            // generic branches. It is therefore read back as the stored string, such as
            // smtp.am.tls.
            addProperty("smtp.authmode","smtp.authmode.descr",produceEnumProperty("smtp.authmode",authenticationModes));

            addProperty("callcontrol.token", "callcontrol.token.descr", produceStringProperty("callcontrol.token"));
            addProperty("callcontrol.enable.external", "callcontrol.enable.external.descr", produceBooleanProperty("callcontrol.enable.external"));
            addProperty("generatedcalls.repeattime", "generatedcalls.repeattime.descr", produceIntegerProperty("generatedcalls.repeattime"));
            // Stored as the group's ICMS identifier, and turned back into an AccessGroup by the
            // resolver registry on read.
            addProperty("generatedcalls.accessgroup", "generatedcalls.accessgroup.descr", produceObjectProperty("generatedcalls.accessgroup", AccessGroup.class));

            addProperty("system.description", "system.description.descr", produceStringProperty("system.description"));

            addProperty("callcontrol.enable.calldrop", "callcontrol.enable.calldrop.descr", produceBooleanProperty("callcontrol.enable.calldrop"));
        }
        catch(Exception ex) {
            //It should never happen!
            System.err.println("Error in Configuration System ... Stacktrace follows:");
            ex.printStackTrace();
        }
        
    }
    
    public void addProperty(String paramkey,String description,ICMSProperty icmsp) throws SMMException,SMMValidationException {
        // The DAO is initialised before the map entry is made, so a DAO failure leaves the key out
        // of the map.
        cfgdao.initParam(paramkey, description);
        properties.put(paramkey, icmsp);
    }
    
    public Object getValue(String paramkey) {
        if(properties.containsKey(paramkey)) {
            ICMSProperty icmsp = properties.get(paramkey);
            Integer ptype = icmsp.getPropertyType();
            // property types: 0 string, 1 integer, 2 float, 3 boolean, 4 object
            if(ptype.equals(3)) {
                try {
                    return Boolean.parseBoolean(cfgdao.getConfigurationValueByKey(paramkey));
                }
                catch(Exception ex) {
                    return new Boolean(false);
                }
            }
            else if(ptype.equals(2)) {
                try {
                    return Float.parseFloat(cfgdao.getConfigurationValueByKey(paramkey));
                }
                catch(Exception ex) {
                    //If we have an error, return a null property
                    return new Float(0);
                }
            }
            else if(ptype.equals(1)) {
                try {
                    // A stored value like "abc" or "" for generatedcalls.repeattime fails parseInt
                    // and comes back as 0; floats behave the same way, giving 0.0.
                    return Integer.parseInt( cfgdao.getConfigurationValueByKey(paramkey) );
                }
                catch(Exception ex) {
                    //If we have an error, return a null property
                    return new Integer(0);
                }
            }
            else if(ptype.equals(4)) {
                try {
                    // Object properties resolve the stored identifier through the registry by
                    // class; any resolver failure returns null.
                    return ICMSObjectResolverRegistry.getObject(icmsp.getObjectType(),cfgdao.getConfigurationValueByKey(paramkey));
                }
                catch(Exception ex) {
                    //If we have an error, return a null property
                    return null;
                }
            }
            else if(ptype.equals(0)) {   
                // String properties map only SMMException to ""; other exceptions propagate,
                // unlike in the generic branch below.
                try {
                    return cfgdao.getConfigurationValueByKey(paramkey);
                } catch (SMMException ex) {
                    return "";
                }
            }
            else {
                try {
                    return cfgdao.getConfigurationValueByKey(paramkey);
                } catch (Exception ex) {
                    return "";
                } 
            } 
        }
        else {
            //Back compatibility
            try {
                // Keys never registered are passed straight through to the DAO.
                return cfgdao.getConfigurationValueByKey(paramkey);
            }
            catch(Exception ex) {
                return "";
            }
        }
    }
    
    /**
     * Converts the value to the text the DAO stores, using the registered type. Object properties
     * keep the ICMS identifier of an ICMSObject and store "" for anything else.
     */
    public void setValue(String paramkey, Object paramvalue) throws SMMException,SMMValidationException {
        if(properties.containsKey(paramkey)) {
            ICMSProperty icmsp = properties.get(paramkey);
            Integer ptype = icmsp.getPropertyType();
            
            // Null values are stored as the type's default text: "false", "0.0" or "0".
            if(ptype.equals(3)) {
                cfgdao.setConfigurationValue(paramkey, (paramvalue!=null)? paramvalue.toString(): new Boolean(false).toString());
            }
            else if(ptype.equals(2)) {
                cfgdao.setConfigurationValue(paramkey, (paramvalue!=null)? paramvalue.toString(): new Float(0).toString());
            }
            else if(ptype.equals(1)) {
                cfgdao.setConfigurationValue(paramkey, (paramvalue!=null)? paramvalue.toString(): new Integer(0).toString());
            }
            else if(ptype.equals(4)) {
                //back compatibility
                cfgdao.setConfigurationValue(paramkey, (paramvalue!=null && paramvalue instanceof ICMSObject)? ((ICMSObject)paramvalue).getICMSIdentifier() : "");
            }
            else if(ptype.equals(0)) {
                // String properties must be given a String or null; any other type fails the cast
                // with ClassCastException.
                cfgdao.setConfigurationValue(paramkey, (paramvalue!=null)? ((String)paramvalue) : "");
            }
            else {
                cfgdao.setConfigurationValue(paramkey, (paramvalue!=null)? paramvalue.toString() : "");
            }
        }
        else  {
            //Back compatibility
            cfgdao.setConfigurationValue(paramkey, (paramvalue!=null)? paramvalue.toString() : "");
        }
    }
    
    /**
     * Each produce method builds an optional, cardinality-0 descriptor that differs only in type
     * code. Enum and object descriptors also carry the allowed values or the class to resolve.
     */
    public ICMSProperty produceStringProperty(String paramname) {
        ICMSProperty icmp = new ICMSProperty();
        icmp.setMandatory(false);
        icmp.setPropertyType(0);
        icmp.setPropertyName(paramname);
        icmp.setPropertyCardinality(0);
        return icmp;
    }
    
    public ICMSProperty produceBooleanProperty(String paramname) {
        ICMSProperty icmp = new ICMSProperty();
        icmp.setMandatory(false);
        icmp.setPropertyType(3);
        icmp.setPropertyName(paramname);
        icmp.setPropertyCardinality(0);
        return icmp;
    }
    
    public ICMSProperty produceFloatProperty(String paramname) {
        ICMSProperty icmp = new ICMSProperty();
        icmp.setMandatory(false);
        icmp.setPropertyType(2);
        icmp.setPropertyName(paramname);
        icmp.setPropertyCardinality(0);
        return icmp;
    }
    
    public ICMSProperty produceIntegerProperty(String paramname) {
        ICMSProperty icmp = new ICMSProperty();
        icmp.setMandatory(false);
        icmp.setPropertyType(1);
        icmp.setPropertyName(paramname);
        icmp.setPropertyCardinality(0);
        return icmp;
    }
    
    public ICMSProperty produceEnumProperty(String paramname,List<String> enumeration) {
        ICMSProperty icmp = new ICMSProperty();
        icmp.setMandatory(false);
        icmp.setPropertyType(5);
        icmp.setPropertyName(paramname);
        icmp.setEnumerations(enumeration);
        icmp.setPropertyCardinality(0);
        return icmp;
    }
    
    public ICMSProperty produceObjectProperty(String paramname,java.lang.Class<?> objClass) {
        ICMSProperty icmp = new ICMSProperty();
        icmp.setMandatory(false);
        icmp.setPropertyType(4);
        icmp.setPropertyName(paramname);
        icmp.setObjectType(objClass);
        icmp.setPropertyCardinality(0);
        return icmp;
    }
    
    /**
     * List all properties under configuration system control
     * @return The list of all properties
     */
    public List<ICMSProperty> listProperties() {
        // Returns a new list, so adding or removing entries does not change the registry. Its
        // order follows the HashMap, not registration order.
        ArrayList<ICMSProperty> x = new ArrayList<ICMSProperty>();
        x.addAll(properties.values());
        return x;
    }
    
    
}
