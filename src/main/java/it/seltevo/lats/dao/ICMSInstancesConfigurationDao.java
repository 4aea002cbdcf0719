/*
 * Stores each instance's configuration values as rows of key, value and index, with one row per
 * scalar or per array element. Reads rebuild ICMSCVScalar or ICMSCVArray objects from rows ordered
 * by validx. Writes flatten a value into rows, storing each ICMSObject by its identifier and every
 * other value as its toString text. saveInstanceConfiguration replaces an instance's whole
 * configuration: it takes a copy of the existing rows, deletes them, and writes the new rows. If
 * writing fails, it deletes the partial rows and re-inserts the copy.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.icms.ICMSCVArray;
import it.seltevo.lats.icms.ICMSCVScalar;
import it.seltevo.lats.icms.ICMSConfigValue;
import it.seltevo.lats.icms.ICMSInstance;
import it.seltevo.lats.icms.ICMSObject;
import it.seltevo.lats.models.ICMSInstancesConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ICMSInstancesConfigurationDao extends GenericDao<ICMSInstancesConfiguration, Integer>  {

    public ICMSInstancesConfigurationDao(SMMDBConn connection) throws SMMException {
            super(ICMSInstancesConfiguration.class, connection);
    }

    public List<ICMSInstancesConfiguration> getConfigByInstanceAndKey(String key, Integer instanceID) throws SMMException {
        // Sorting by validx in ascending order returns array elements in the order they were
        // stored.
        return getElements("where " + getFieldByFieldName("pkey").getColumnName() + " = " + escapeData(String.class, key) + " and " + getFieldByFieldName("instanceid").getColumnName() + " = " + escapeData(Integer.class, instanceID) + " order by " + getFieldByFieldName("validx").getColumnName() + " ASC;");
    }


    public List<ICMSInstancesConfiguration> getConfigByKeyAndValue(String key, String value) throws SMMException {
        return getElements("where " + getFieldByFieldName("pkey").getColumnName() + " = " + escapeData(String.class, key) + " and " + getFieldByFieldName("pvalue").getColumnName() + " = " + escapeData(String.class, value));
    }

    public List<ICMSInstancesConfiguration> getConfigByInstance(Integer instanceId) throws SMMException {
        return getElements("where " + getFieldByFieldName("instanceid").getColumnName() + " = " + escapeData(Integer.class, instanceId));
    }

    /**
     * Only the first row is used. A swallowed SMMException also yields null, the same result as a
     * missing key.
     */
    public ICMSCVScalar getScalarProperty(String key, Integer instanceId){
        ICMSCVScalar scalar = null;
        try{
            List<ICMSInstancesConfiguration> cfg = this.getConfigByInstanceAndKey(key, instanceId);
            if(cfg != null && cfg.size() > 0){
                scalar = new ICMSCVScalar();
                scalar.setParamenterName(cfg.get(0).getPkey());
                scalar.setScalarValue(cfg.get(0).getPvalue());
            }
        }catch(SMMException e){}
        return scalar;
    }

    /**
     * Each row becomes one element, in validx order. Values come back as the stored strings, so an
     * element saved from an ICMSObject returns as its identifier.
     */
    public ICMSCVArray getArrayProperty(String key, Integer instanceId){
        ICMSCVArray arr = null;
        try{
            List<ICMSInstancesConfiguration> cfg = this.getConfigByInstanceAndKey(key, instanceId);
            if(cfg != null && cfg.size() > 0){
                arr = new ICMSCVArray();
                arr.setParamenterName(key);
                List<Object> objlist = new ArrayList<>();
                for(ICMSInstancesConfiguration myc:cfg)objlist.add(myc.getPvalue());
                arr.setArrayValue(objlist);
                return arr;
            }
        }catch(SMMException e){}
        return arr;
    }

    protected void saveProperty(ICMSConfigValue property, Integer instanceid,boolean forceDelete) throws SMMException,SMMValidationException,DeletionException{
        // With forceDelete, all rows for this key and instance are removed first, so the new rows
        // replace them rather than adding to them.
        if(forceDelete) deleteProperty(property, instanceid);
        if(property != null){
            List<ICMSInstancesConfiguration> iconf = new ArrayList<>();
            if(property instanceof ICMSCVScalar){
                ICMSInstancesConfiguration el = new ICMSInstancesConfiguration();
                el.setInstanceid(instanceid);
                Object val = property.getScalarValue();
                // A scalar whose value is null writes no row, so the key ends up absent.
                if(val != null){
                    if(val instanceof ICMSObject){
                        el.setPvalue(((ICMSObject)val).getICMSIdentifier());
                    }else{
                        el.setPvalue(val.toString());
                    }
                    el.setPkey(property.getParameterName());
                    iconf.add(el);
                }
            }else if(property instanceof ICMSCVArray){
                // The counter i counts only non-null elements, so indexes stay contiguous. For
                // example, elements [a, null, b] are stored with validx 0 and 1.
                int i=0;
                if(property.getArrayValue() != null){
                    if(property.getArrayValue().size() > 0){
                        for(Object sobj:property.getArrayValue()){
                            if(sobj != null){
                                ICMSInstancesConfiguration el = new ICMSInstancesConfiguration();
                                el.setInstanceid(instanceid);
                                if(sobj instanceof ICMSObject){
                                    el.setPvalue(((ICMSObject)sobj).getICMSIdentifier());
                                }else{
                                    el.setPvalue(sobj.toString());
                                }
                                el.setPkey(property.getParameterName());
                                el.setValidx(i);
                                iconf.add(el);
                                i++;
                            }
                        }
                    }
                }
            }
            // The list is empty for an empty array, a null scalar, or a value that is neither a
            // scalar nor an array.
            save(iconf);
        }
    }

    public void saveProperty(ICMSConfigValue property, Integer instanceid) throws SMMException,SMMValidationException,DeletionException{
        // The public form always deletes the existing rows for the key first.
        saveProperty(property, instanceid, true);
    }

    public int deleteProperty(ICMSConfigValue property, Integer instanceid) throws SMMException,SMMValidationException,DeletionException {
        return deleteProperty(property.getParameterName(),instanceid);
    }

    public int deleteProperty(String propname, Integer instanceid) throws SMMException,DeletionException {
        // Removes every row of this key for the instance and returns the deleted count.
        return deleteOnCondition(getFieldByFieldName("pkey").getColumnName()+" = "+escapeData(String.class, propname) + " and " + getFieldByFieldName("instanceid").getColumnName()+" = "+escapeData(Integer.class,instanceid));
    }

    public int deleteInstanceConfiguration(Integer instanceid) throws SMMException,DeletionException {
        return deleteOnCondition(getFieldByFieldName("instanceid").getColumnName()+" = "+escapeData(Integer.class, instanceid));
    }

    public int deleteInstanceConfiguration(ICMSInstance inst) throws SMMException, DeletionException {
        return deleteInstanceConfiguration(inst.getId());
    }

    public boolean saveInstanceConfiguration(ICMSInstance inst,boolean isInsert) throws SMMException, SMMValidationException,DeletionException {
        // An instance must already have an id, because every row refers to it.
        if(inst == null || inst.getId() == null)throw new SMMException("Impossibile salvare la configurazione per un istanza non salvata");
        List<ICMSInstancesConfiguration> configurationRollback = null;
        // For an insert there are no earlier rows, so no rollback copy is taken.
        if(!isInsert){
            try{
                configurationRollback = getConfigByInstance(inst.getId());
                // Clearing the ids makes the rollback save insert these rows again after they have
                // been deleted.
                if(configurationRollback != null)for(ICMSInstancesConfiguration ii:configurationRollback)ii.setId(null);
            }catch(Exception ex){
                throw new SMMException("Impossibile preparare il rollback");
            }
        }
        // All existing rows are deleted up front. That is why saveProperty runs with forceDelete
        // false, and why two values with the same name both keep their rows.
        deleteInstanceConfiguration(inst);
        try{
            for(ICMSConfigValue v:inst.getConfiguration()){
                saveProperty(v, inst.getId(), false);
            }
            return true;
        }catch(Exception ex){
            // Rollback deletes whatever was written and, for an update, re-saves the copy; for an
            // insert nothing is restored. If the rollback itself fails, its message is reported;
            // otherwise the original error's message is wrapped.
            try{
                deleteInstanceConfiguration(inst);
                if(!isInsert && configurationRollback != null){
                    for(ICMSInstancesConfiguration config:configurationRollback){
                        save(config);
                    }
                }
            }catch(Exception ex2){
                throw new SMMException("Errore durante il salvataggio della configurazione.\nErrore nell'esecuzione del rollback della configurazione: "+ex2.getMessage());
            }
            throw new SMMException("Errore durante il salvataggio della configurazione.\nRollback alla precedente \t\t\t\tconfigurazione eseguito con successo: "+ex.getMessage());
        }

    }


}
