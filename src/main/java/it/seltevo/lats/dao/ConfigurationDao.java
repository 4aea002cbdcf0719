/*
 * Stores configuration parameters as rows, each looked up by its key field. Reads use the first
 * row that matches the key. Writes update that row, or insert a new one when none exists.
 * initParam adds a row with an empty value only when the key has no value yet.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.models.ConfigParam;

import java.util.List;

public class ConfigurationDao extends GenericDao<ConfigParam, Integer>{

	public ConfigurationDao(SMMDBConn connection) throws SMMException {
		super(ConfigParam.class, connection);
	}

	public String getConfigurationValueByKey(String paramkey) throws SMMException{
		ConfigParam x = getConfigurationParamByKey(paramkey);
		// Returns null when no row matches; a row whose value is null gives the same result.
		if(x != null)return x.getValue();
		else return null;
	}
	
	private ConfigParam getConfigurationParamByKey(String paramkey) throws SMMException {
		List<ConfigParam> params = this.getElements("where "+this.getFieldByFieldName("key").getColumnName()+" = "+escapeData(String.class, paramkey));
		if(params != null && params.size() > 0)return params.get(0);
		else return null;
	}
	
	public void setConfigurationValue(String paramkey,String paramvalue) throws SMMException,SMMValidationException{
		ConfigParam cfg = getConfigurationParamByKey(paramkey);
		// Reusing the found row makes save update it; otherwise a new row is inserted. If there
		// are duplicate rows, only the first is changed.
		if(cfg == null)cfg = new ConfigParam();
		cfg.setKey(paramkey);
		cfg.setValue(paramvalue);
		this.save(cfg);
	}
	
	public void deleteByConfigurationKey(String paramkey) throws SMMException,DeletionException {
        // Removes every row with this key, including duplicates.
        this.deleteOnCondition(getFieldByFieldName("key").getColumnName()+" = "+escapeData(String.class, paramkey));
	}
	
	public void initParam(String paramkey,String description) throws SMMException, SMMValidationException {
		// An existing key is left as it is, and its description is not updated. A row whose value
		// is null counts as absent, so a second row for that key would be added.
		if(this.getConfigurationValueByKey(paramkey) == null){
			ConfigParam cp = new ConfigParam();
			cp.setDescription(description);
			cp.setKey(paramkey);
			cp.setValue("");
			this.save(cp);
		}		
	}
}
