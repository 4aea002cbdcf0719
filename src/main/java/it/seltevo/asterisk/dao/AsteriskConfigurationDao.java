package it.seltevo.asterisk.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.asterisk.config.AsteriskContext;
import it.seltevo.asterisk.config.AsteriskExtension;
import it.seltevo.asterisk.models.AsteriskConfiguration;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AsteriskConfigurationDao extends GenericDao<AsteriskConfiguration, Integer> {
	
	public AsteriskConfigurationDao(SMMDBConn connection) throws SMMException {
		super(AsteriskConfiguration.class,connection);
	}
	
	/**
	 * From the model record to the AsteriskExtension, applying also the
	 * AsteriskDialplanExtension check
	 * @param configs
	 * @return null if the list is null or empty
	 */
	protected AsteriskContext fromModelToAE(List<AsteriskConfiguration> configs) throws SMMException {
		// Null or empty input gives null, not an empty context.
		if (configs == null || configs.size() <= 0)
			return null;
		// File name and context name come from the first row; every row is assumed to belong to
		// the same context.
		AsteriskContext ctx = new AsteriskContext(configs.get(0).getFilename(), configs.get(0).getCategory());
		// Each row is rebuilt as "name = value" and parsed again, so "exten" rows are re-sorted by
		// priority and a malformed one throws. The commented flag is restored.
		for (AsteriskConfiguration config : configs) {
			AsteriskExtension ae = new AsteriskExtension(config.getVarname() + " = " + config.getVarval());
			ae.setCommented(Integer.valueOf(1).equals(config.getCommented()));
			ctx.add(ae);
		}
			// Do not have to pass back the two metric to the context object
		return ctx;
	}
	
	/**
	 * From the AsteriskContext object hieararchy
	 * to a list of AsteriskConfiguration records
	 * @param astctx
	 * @param putmetric
	 * @return
	 */
	protected List<AsteriskConfiguration> fromAEToModel(AsteriskContext astctx, int putmetric) {
		List<AsteriskConfiguration> outconf = new ArrayList<AsteriskConfiguration>();
		// vmetric numbers rows from 1 in getAllExtensions order, e.g. 2 common and 3 dialplan
		// entries get 1 to 5.
		int i = 1;
		for (AsteriskExtension ae : astctx.getAllExtensions()) {
			AsteriskConfiguration row = new AsteriskConfiguration();
			row.setCategory(astctx.getContextname());
			row.setFilename(astctx.getFilename());
			row.setCmetric(putmetric);
			row.setVarname(ae.getName());
			row.setVarval(ae.getValue());
			row.setVmetric(i);
			row.setCommented(ae.isCommented() ? 1 : 0);
			i++;
			outconf.add(row);
		}
		return outconf;
	}
	
	/**
	 * Return a valid cmetric value for the current element
	 * @param filename
	 * @return
	 */
	protected int getNextCatMetricInFile(String filename) throws SMMException {
		// Stays 1 when the file has no rows, since MAX is NULL and getInt returns 0; a failing
		// query throws. Otherwise it is max plus one, e.g. 4 gives 5.
		int count = 1; 
		ResultSet rs = null;
		try {
			rs = freeSelect("SELECT MAX(" + this.getFieldByFieldName("cmetric").getColumnName() + ") as massimo from " +
					this.getTableName() + " where " + this.getFieldByFieldName("filename").getColumnName() +
					" = " + this.escapeData(String.class,filename));
			if (rs.next()) {
				count = rs.getInt(1) + 1;
			}
		} catch (Exception sme) {
			throw new SMMException(600, "Cannot read the context metrics of " + filename + ": " + sme.getMessage());
		} finally {
			if (rs != null) {
				try {
					closeResultSet(rs);
				} catch (SMMException smme) {
					// Nothing to do
				}
			}
		}
		return count;
	}
	
	/**
	 * Given a single Asterisk context,
	 * insert to the dabase and create a metric
	 * which will allow future retrival and automatic 
	 * insertion to the context file
	 * 
	 * @param ctx
	 * @throws SMMException
	 */
	public void saveContext(AsteriskContext ctx) throws SMMException, SMMValidationException, DeletionException {
		if (ctx == null || ctx.getContextname() == null 
				|| ctx.getFilename() == null)
			throw new SMMException(600, "Invalid Context Format or Null Context");
		// Deleting first removes this context's old cmetric from the MAX, so a re-saved context
		// gets a new cmetric after the others left in the file. For example, contexts at 1, 2 and
		// 3, re-saving the one at 1 gives it 4.
		deleteContext(ctx.getContextname(), ctx.getFilename());
		save(fromAEToModel(ctx,getNextCatMetricInFile(ctx.getFilename())));
	}
	
	/**
	 * Deletes the specified context from the database
	 * @param ctxname
	 * @param filename
	 * @throws SMMException
	 */
	public void deleteContext(String ctxname, String filename) throws SMMException, DeletionException {
		deleteOnCondition(this.getFieldByFieldName("filename").getColumnName() + " = " + this.escapeData(String.class,filename) +
				" and " + this.getFieldByFieldName("category").getColumnName() + " = " + this.escapeData(String.class, ctxname));
	}
	
	/**
	 * Deletes all the context from the specified file
	 * @param filename
	 * @throws SMMException
	 */
	public void deleteFile(String filename) throws SMMException, DeletionException {
		deleteOnCondition(this.getFieldByFieldName("filename").getColumnName() + " = " + this.escapeData(String.class, filename));
	}
	
	/**
	 * Returns all the context from a given file
	 * @param filename
	 * @return
	 */
	public List<AsteriskContext> getFile(String filename) throws SMMException {
		// Query errors and contexts that fail to load throw.
		List<String> distcont = new ArrayList<String>();
		ResultSet rs = null;
		try {
			// There is no ORDER BY, so contexts come back in whatever order the database returns,
			// not by cmetric.
			rs = freeSelect("SELECT DISTINCT(" + this.getFieldByFieldName("category").getColumnName() + ") as diffctx from " + this.getTableName() + " where " + 
					this.getFieldByFieldName("filename").getColumnName() + " = " + this.escapeData(String.class, filename));
			while (rs.next())
				distcont.add(rs.getString(1));
		} catch(Exception sme) {
			throw new SMMException(600, "Cannot read the contexts of " + filename + ": " + sme.getMessage());
		} finally {
			if (rs != null) {
				try {
					closeResultSet(rs);
				} catch (SMMException smme) {}
			}
		}
		// Now get each context from the file
		List<AsteriskContext> acl = new ArrayList<AsteriskContext>();
		for (String cont : distcont) {
			acl.add(getContext(cont,filename));
		}
		return acl;
	}
	
	/**
	 * Returns a single context given a context name and a filename
	 * @param ctxname
	 * @param filename
	 * @return
	 * @throws SMMException
	 */
	public AsteriskContext getContext(String ctxname, String filename) throws SMMException {
		// Rows come back in vmetric order, so entries keep the order they were saved in.
		List<AsteriskConfiguration> config = getElements("where " + this.getFieldByFieldName("filename").getColumnName() + " = " + this.escapeData(String.class,filename) +
				" and " + this.getFieldByFieldName("category").getColumnName() + " = " + this.escapeData(String.class,ctxname) +
				" order by " + this.getFieldByFieldName("vmetric").getColumnName());
		return fromModelToAE(config);
	}
}
