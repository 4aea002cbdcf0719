/*
 * Provides the generic data access operations for MediaGateway records on a given connection and
 * adds no queries of its own.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.models.MediaGateway;

public class MediaGatewayDao extends GenericDao<MediaGateway,Integer>
{
	public MediaGatewayDao(SMMDBConn connection) throws SMMException 
	{
		super(MediaGateway.class, connection);
	}
}
