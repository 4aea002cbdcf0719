/*
 * Binds the generic DAO to SimpleModel with Integer keys, handing the model class and connection
 * unchanged to the superclass constructor.
 */
package test.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import test.model.SimpleModel;

public class SimpleModelDao extends GenericDao<SimpleModel, Integer> {

	public SimpleModelDao(Class<SimpleModel> modelClass, SMMDBConn connection) throws SMMException {
		super(modelClass, connection);
	}
}
