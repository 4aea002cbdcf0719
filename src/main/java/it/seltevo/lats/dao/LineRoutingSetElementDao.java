/*
 * Stores routing sets as groups of LineRoutingSetElement rows that share a setid column and are
 * ordered by a prio column. getRoutingSetById builds a RoutingSet from the rows of one set and
 * loads each row's telephony line through a lazily obtained TelephonyLineDao. getAllRoutingSets
 * repeats that for every distinct setid. saveRoutingSet replaces a set as a whole: an existing id
 * first has all its rows removed by deleteRoutingSet, which fires the custom deletion events
 * before deleting, and a new set takes MAX(setid)+1. The routes are then inserted with priorities
 * renumbered from 1.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.RoutingSet;
import it.seltevo.lats.models.LineRoutingSetElement;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class LineRoutingSetElementDao extends GenericDao<LineRoutingSetElement,Integer>
{

	private TelephonyLineDao tldao;
	
	/**
	 * Resolves the line DAO once and caches it, taking it from the registry when that is enabled
	 * and otherwise building it on this DAO's connection; if construction throws, the field stays
	 * null and the next call tries again.
	 */
	private TelephonyLineDao getTelephonyLineDao()
	{
		if(tldao == null)
		{
			if(isRegistryEnabled())
				tldao = GenericDao.genericDaoForClass(TelephonyLineDao.class);
			else 
			{
				try
				{
					tldao = new TelephonyLineDao(getDBConnection());
				}
				catch (SMMException e)
				{
					tldao = null;
				}	
			}
		}
		return tldao;
	}
	
	public LineRoutingSetElementDao(SMMDBConn connection) throws SMMException
	{
		super(LineRoutingSetElement.class, connection);
	}
	
	public List<LineRoutingSetElement> getFullElements(String query) throws SMMException
	{
		List<LineRoutingSetElement> rss = getElements(query);
		for(LineRoutingSetElement rs : rss) {
			// Each element costs one extra lookup, keyed by its line value, to fill in the full
			// line object.
			rs.setLineObj(getTelephonyLineDao().getElement(rs.getLine()));
		}
		return rss;	
	}
	
	public RoutingSet getRoutingSetById(Integer setid) throws SMMException
	{
		RoutingSet rset = new RoutingSet();		
		// Builds a clause such as "where <setid column> = 3 ORDER BY <prio column> ASC;", so the
		// routes come back in priority order.
		rset.setRoutes(getFullElements(new StringBuilder("where ")
				.append(getFieldByFieldName("setid").getColumnName())
				.append(" = ").append(escapeData(Integer.class, setid))
				.append(" ORDER BY ").append(getFieldByFieldName("prio").getColumnName())
				.append(" ASC;").toString()));
		// A set with no rows is reported as null rather than as an empty RoutingSet, and only a
		// set that was found gets its id.
		if(rset.getRoutes() != null && rset.getRoutes().size() > 0)
		{		
			rset.setId(setid);
			return rset;
		}
		else
			return null;
	}
	
	public int deleteRoutingSetById(Integer setid) throws SMMException, DeletionException
	{
		// Loading the set first means an unknown id raises SMMException before any deletion event
		// fires.
		RoutingSet set = getRoutingSetById(setid);
		if(set != null)
			return deleteRoutingSet(set);
		else
			throw new SMMException("Invalid Routing Set Selected");
	}	
	
	public int deleteRoutingSet(RoutingSet rset) throws SMMException, DeletionException 
	{
		if(rset != null && rset.getId() != null)
		{
			try
			{
				// The event fires twice, first with true and then with false, before any row is
				// removed. A DeletionException from either call is rethrown unchanged so callers
				// can tell it apart, and any other failure becomes an SMMException that stops the
				// delete.
				launchCustomDeletionEvent(rset, rset.getId(), this,true);
			}
			catch(DeletionException dex)
			{
				throw dex;
			}	
			catch(Exception ex)
			{
				ex.printStackTrace();
				throw new SMMException("Errore nella cancellazione dell'elemento di Routing Set "+rset.getId());
			}
			
			try
			{
				launchCustomDeletionEvent(rset, rset.getId(), this,false);
			}
			catch(DeletionException dex)
			{
				throw dex;
			}				
			catch(Exception ex)
			{
				ex.printStackTrace();
				System.err.println("Error while applying non pretended manual internalDeleteOnCondition in deleteRoutingSet id: "+rset.getId());
				throw new SMMException("Error while applying non pretended manual internalDeleteOnCondition in deleteRoutingSet with id: "+rset.getId());
			}
			// Removes every row whose setid matches and returns the value given by
			// internalDeleteOnCondition.
			return internalDeleteOnCondition(
					new StringBuilder(String.valueOf(getFieldByFieldName("setid").getColumnName()))
					.append(" = ").append(escapeData(Integer.class, rset.getId())).toString(), false);
		}
		else
			throw new SMMException("Elemento di Routing Set inesistente e non eliminabile");
	}
	
	public List<RoutingSet> getAllRoutingSets() throws SMMException
	{
		List<RoutingSet> lroute = new ArrayList<>();
		// Each id becomes a full RoutingSet, which costs one query per set plus one per route for
		// its line.
		for(Integer setid : getDistinctRoutingSets())
			lroute.add(getRoutingSetById(setid));
		return lroute;
	}
	
	/**
	 * Runs SELECT DISTINCT on the setid column. Any exception is swallowed, so the caller gets
	 * whatever ids were read before the failure, which may be none.
	 */
	protected List<Integer> getDistinctRoutingSets()
	{
		List<Integer> x = new ArrayList<>();
		ResultSet rs = null;
		try
		{
			rs = freeSelect(new StringBuilder("SELECT DISTINCT(")
					.append(getFieldByFieldName("setid").getColumnName())
					.append(") as rsets from ").append(getTableName()).toString());
			while(rs.next())
				x.add(rs.getInt(1));
		}
		catch(Exception ex)
		{
		}
		finally
		{
			if(rs != null)
				try
				{
					closeResultSet(rs);
				}
				catch (SMMException e)
				{
				}					
		}
		return x;
	}
	
	/**
	 * Returns MAX(setid)+1, so a highest id of 4 gives 5. On an empty table MAX is SQL NULL and
	 * getInt reads it as 0, giving 1. If the query fails, the default of 1 is returned.
	 */
	protected Integer getNextAvailableRoutingSetId()
	{
		int count = 1;
		ResultSet rs = null;
		System.out.println(new StringBuilder("trying: ").append(count).toString());
		try
		{
			rs = freeSelect(new StringBuilder("SELECT MAX(")
					.append(getFieldByFieldName("setid").getColumnName())
					.append(") as massimo from ").append(getTableName()).toString());
			if(rs.next())
				count = rs.getInt(1) + 1;
			System.out.println(new StringBuilder("count is: ").append(count).toString());
		}
		catch(Exception ex)
		{
		}
		finally
		{
			if(rs != null)
				try
				{
					closeResultSet(rs);
				}
				catch(SMMException e)
				{
				}
		}
		return count;
	}
	
	public void saveRoutingSet(RoutingSet lrset) throws SMMException, SMMValidationException, DeletionException
	{
		// An existing set is cleared first so that its routes can be inserted again under the same
		// id.
		if(lrset.getId() != null)
		{
			System.out.println(new StringBuilder("deleting routes for : ").append(lrset.getId()).toString());
			deleteRoutingSet(lrset);
			lrset.setId(lrset.getId());
		}
		else 
			lrset.setId(getNextAvailableRoutingSetId());
		System.out.println(new StringBuilder("inserting routes for id: ").append(lrset.getId()).toString());
		// Routes are renumbered 1, 2, 3 and so on in list order, and their ids are cleared, so
		// save inserts fresh rows instead of updating the deleted ones.
		int counter = 1;
		for(LineRoutingSetElement x : lrset.getRoutes())
		{
			x.setPrio(counter++);
			x.setId(null);
			save(x);
		}
	}
}
