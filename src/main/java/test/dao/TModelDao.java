/*
 * Binds the generic DAO to TModel with Integer keys, handing the model class and connection
 * unchanged to the superclass constructor.
 */
package test.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import test.model.TModel;

public class TModelDao extends GenericDao<TModel, Integer> {

	public TModelDao(Class<TModel> modelClass, SMMDBConn connection) throws SMMException {
		super(modelClass, connection);
	}
}
