/*
 * Maps dialplan extensions to destination elements stored as a destinationType and destinationId
 * pair, and turns stored rows back into DialplanableElement objects or DialplanableElementVO value
 * objects through DialplanObjResolverRegistry. The constructor registers the instance with
 * ICMSObjectResolverRegistry, so VOs can be listed and fetched by id. It also registers the
 * instance as a deletion listener for dialplanable elements. When such an element is deleted for
 * real, customDeletionEventHandling removes every extension row that points at it. Writes go
 * through saveDialplanableElement, which updates a row when an id is given and inserts one
 * otherwise.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.DialplanObjResolverRegistry;
import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.icms.ICMSObjectResolver;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.models.DialplanableElementVO;
import it.seltevo.lats.models.InternalDialplan;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InternalDialplanDao extends GenericDao<InternalDialplan,Integer> implements ICMSObjectResolver<DialplanableElementVO>
{
	public InternalDialplanDao(SMMDBConn connection) throws SMMException
	{
		super(InternalDialplan.class,connection);
		ICMSObjectResolverRegistry.register(this);
		// This registration is what routes deletions of destination elements into
		// customDeletionEventHandling below.
		DialplanObjResolverRegistry.addDialplanableElementDeletionListener(this);
	}
	
	/**
	 * A non-null id loads that row through getElement and overwrites it, while a null id builds a
	 * new row. de must be non-null in both branches because its identifiers are read.
	 */
	public void saveDialplanableElement(Integer id,String extension,DialplanableElement de) throws SMMException,SMMValidationException
	{
		if(id!=null)
		{
			InternalDialplan x=getElement(id);
			x.setExtension(extension);
			// Only the element's id and type id are stored; readers rebuild the object with
			// DialplanObjResolverRegistry.resolve.
			x.setDestinationId(de.getElementIdentifier());
			x.setDestinationType(de.getTypeIdentifier());
			save(x);
		}else{
			InternalDialplan x=new InternalDialplan();
			x.setExtension(extension);
			x.setDestinationId(de.getElementIdentifier());
			x.setDestinationType(de.getTypeIdentifier());
			save(x);
		}
		
	}
	
	/**
	 * Selects rows whose extension column equals the argument and resolves the destination of the
	 * first one. It returns null when no row matches. If several rows share the extension, only
	 * the first row returned by the query is used.
	 */
	public DialplanableElement getElementAtExtesion(String extension) throws SMMException
	{
		List<InternalDialplan> obj=getElements("where "+getFieldByFieldName("extension").getColumnName()+" = "+escapeData(String.class,extension)+";");
		
		if(obj!=null && obj.size()>0)
		{
			System.out.println("Got element idp: "+obj.get(0).getDestinationType()+" i: "+obj.get(0).getDestinationId());
			return DialplanObjResolverRegistry.resolve(obj.get(0).getDestinationType(), obj.get(0).getDestinationId());
		}
		return null;
	}
	
	public List<DialplanableElement> getAllDialplanableElements() throws SMMException
	{
		List<InternalDialplan> objs=getAllElements();
		
		List<DialplanableElement> del=new ArrayList<DialplanableElement>();
		for(InternalDialplan sobj:objs)
		{
			del.add(DialplanObjResolverRegistry.resolve(sobj.getDestinationType(), sobj.getDestinationId()));
		}
		
		return del;
	}
	
	/**
	 * The database computes the length of the longest stored extension. A failing query makes the
	 * method return 5, and a query with no result row leaves x at its initial 5. On an empty table
	 * MAX yields SQL NULL, which JDBC getInt reads as 0, so 0 is returned.
	 */
	public Integer getMaxExtensionLength()
	{
		try
		{
			ResultSet rs=freeSelect("select MAX(LENGTH("+getFieldByFieldName("extension").getColumnName()+")) as massimocol from "+getTableName()+";");
			
			try {
				Integer x=new Integer(5);
				if(rs.next())
				{
					x=rs.getInt(1);
				}
				
				closeResultSet(rs);
				return x;
				
			} catch (SQLException e) {
				
			}
		} catch (SMMException e) {
			e.printStackTrace();
		}
		
		return new Integer(5);
	}
	
	
	public List<DialplanableElementVO> getAllValueObjects() throws SMMException
	{
		// Ordering by destination type returns VOs of the same kind next to each other.
		List<InternalDialplan> objs=getElements("ORDER BY "+getFieldByFieldName("destinationType").getColumnName()+" ASC");
		
		List<DialplanableElementVO> del=new ArrayList<DialplanableElementVO>();
		for(InternalDialplan sobj:objs)
		{
			DialplanableElementVO vdo=new DialplanableElementVO();
			vdo.setId(sobj.getId());
			vdo.setExtension(sobj.getExtension());
			
			vdo.setDialplanElement(DialplanObjResolverRegistry.resolve(sobj.getDestinationType(),sobj.getDestinationId()));
			
			del.add(vdo);
		}
		return del;
		
	}
	
	/**
	 * Finds every extension routed to de by matching both its type id and its element id. Deletion
	 * handling uses it to find dependents.
	 */
	public List<DialplanableElementVO> getAllValueObjectsByDialplanableElement(DialplanableElement de) throws SMMException
	{
		List<InternalDialplan> objs=getElements("where "+getFieldByFieldName("destinationType").getColumnName()+" = "+escapeData(Integer.class,de.getTypeIdentifier())+" and "+getFieldByFieldName("destinationId").getColumnName()+" = "+escapeData(Integer.class,de.getElementIdentifier()));
		
		List<DialplanableElementVO> del=new ArrayList<DialplanableElementVO>();
		for(InternalDialplan sobj:objs)
		{
			DialplanableElementVO vdo=new DialplanableElementVO();
			vdo.setId(sobj.getId());
			vdo.setExtension(sobj.getExtension());
			
			vdo.setDialplanElement(DialplanObjResolverRegistry.resolve(sobj.getDestinationType(),sobj.getDestinationId()));
			
			del.add(vdo);
		}
		return del;
	}
	
	/**
	 * Fires the custom deletion event twice, first as a pretend pass and then as the real pass,
	 * and only then deletes the row by id. A DeletionException from any step passes through
	 * unchanged. Any other exception is wrapped in a DeletionException with code 2.
	 */
	public void deleteDialplanableElementVO(DialplanableElementVO dvo) throws DeletionException
	{
		try
		{
			launchCustomDeletionEvent(dvo, dvo.getId(), this, true);
			launchCustomDeletionEvent(dvo, dvo.getId(), this, false);
			this.internalDeleteOnCondition(getFieldByFieldName("id").getColumnName()+" = "+escapeData(Integer.class,dvo.getId()),false);
		}catch(DeletionException dex)
		{
			throw(dex);
		}catch(Exception ex)
		{
			throw(new DeletionException("Errore nell'eliminazione del DialplanableObject "+dvo+" - "+ex.getMessage(),2,dvo));
		}
	}
	
	
	/**
	 * Builds one VO from the row with this id, resolving its destination through the registry.
	 */
	public DialplanableElementVO getValueObject(Integer id) throws SMMException
	{
		InternalDialplan idial=getElement(id);
		
		DialplanableElementVO vdo=new DialplanableElementVO();
		vdo.setId(idial.getId());
		vdo.setExtension(idial.getExtension());
		vdo.setDialplanElement(DialplanObjResolverRegistry.resolve(idial.getDestinationType(),idial.getDestinationId()));
		
		return vdo;
	}
	
	public void saveDialplanableElementVO(DialplanableElementVO dvo) throws SMMException,SMMValidationException,DeletionException
	{
		// The VO's id decides between an update and an insert, exactly as in
		// saveDialplanableElement.
		saveDialplanableElement(dvo.getId(), dvo.getExtension(), dvo.getDialplanElement());
	}
	
	
	/**
	 * This is the ICMS listing entry point. It returns null, after printing the stack trace, when
	 * the query fails.
	 */
	public List<DialplanableElementVO> getAllObjects() {
		try {
			return getAllValueObjects();
		} catch (SMMException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	public DialplanableElementVO getObject(Object identifier) 
	{
		try {
			// An Integer is used as is, and any other identifier is parsed from its toString().
			// For example "12" loads row 12, while "abc" ends in the NumberFormatException branch
			// and returns null.
			return getValueObject((identifier instanceof Integer && identifier!=null)?(Integer)identifier:(new Integer(identifier.toString())));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SMMException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	public Integer getObjectTypeIdentifier() {
		return DialplanableElementVO.ICMS_IDENTIFIER;
	}
	
	public Class<DialplanableElementVO> getObjectType() {
		return DialplanableElementVO.class;
	}
	
	/**
	 * Acts only on unhandled events whose subject is a DialplanableElement. On the pretend pass
	 * the dependents are looked up but kept. On the real pass each one is removed through
	 * deleteDialplanableElementVO, which fires its own deletion events. A failed lookup becomes a
	 * DeletionException with code 2, and other subjects are only logged.
	 */
	@SuppressWarnings("unused")
	public void customDeletionEventHandling(Object deletingObject,GenericDao<?,?> generatorDao,boolean pretend, boolean alreadyHandled) throws DeletionException
	{
		if(!alreadyHandled)
		{
			if(deletingObject instanceof DialplanableElement)
			{
				DialplanableElement de=(DialplanableElement)deletingObject;
				try
				{
					List<DialplanableElementVO> deps=getAllValueObjectsByDialplanableElement(de);
					if(!deps.isEmpty() && !pretend)
					{
						for(DialplanableElementVO dvo:deps)
							deleteDialplanableElementVO(dvo);
					}
				}catch(SMMException e)
				{
					throw(new DeletionException("error retrieving dialplanable elements vobjs  by diaplanable element "+de.getDialplanDescription(), 2,de));	
				}
			}else
				System.out.println("Unhandled deletion event in InternalDialplanDao ... subject not a Dialplana");
		}else
			System.out.println("Already Handled deletion event in InternalDialplanDao ... ");
	}
}
