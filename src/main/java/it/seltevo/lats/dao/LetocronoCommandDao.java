/*
 * Exposes LetocronoCommand rows to two registries, both joined in the constructor.
 * DialplanObjResolverRegistry resolves dialplan destinations by type and id, and
 * ICMSObjectResolverRegistry lists objects and fetches them by id. getObjectByIdentifier,
 * getAllObjects and getObject return null instead of throwing when the query fails.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.DialplanObjResolverRegistry;
import it.seltevo.lats.DialplanObjectsResolver;
import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.icms.ICMSObjectResolver;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.models.LetocronoCommand;

import java.util.ArrayList;
import java.util.List;

public class LetocronoCommandDao extends GenericDao<LetocronoCommand,Integer> implements DialplanObjectsResolver,ICMSObjectResolver<LetocronoCommand>
{

	public LetocronoCommandDao(SMMDBConn connection) throws SMMException {
		super(LetocronoCommand.class, connection);
		DialplanObjResolverRegistry.register(this);
		ICMSObjectResolverRegistry.register(this);
	}
	
	/**
	 * The identifier must already be an Integer; unlike getObject, this method does not parse
	 * other types.
	 */
	public DialplanableElement getObjectByIdentifier(Object identifier) {
		try
		{
			return getElement((Integer)identifier);
		}catch(SMMException ex)
		{
			return null;
		}
	}

	
	public Integer getTypeIdentifier() {
		// The same value is returned by getObjectTypeIdentifier, so both registries see one
		// identifier for this type.
		return LetocronoCommand.DIALPLAN_TYPE_IDENTIFIER;
	}

	
	public Class<?> getHandledType() {
		return LetocronoCommand.class;
	}

	
	public List<LetocronoCommand> getAllObjects() {
		try {
			return getAllElements();
		} catch (SMMException e) {
			return null;
		}
		
	}

	
	/**
	 * Accepts an Integer or anything whose toString() parses as one, such as "15". Parse failures
	 * and query errors both yield null.
	 */
	public LetocronoCommand getObject(Object identifier) {
		try {
			if(identifier instanceof Integer)
				return getElement((Integer)identifier);
			else
				return getElement(new Integer(identifier.toString()));
		} catch (Exception e) {
			return null;
		}
	}

	
	public Integer getObjectTypeIdentifier() {
		return LetocronoCommand.DIALPLAN_TYPE_IDENTIFIER;
	}

	
	public Class<LetocronoCommand> getObjectType() {
		return LetocronoCommand.class;
	}
	
	/**
	 * Copies getAllObjects into a list typed as DialplanableElement, the type that
	 * LetocronoCommand is returned as in getObjectByIdentifier.
	 */
	public List<DialplanableElement> getAllDialplanableElements()
	{
		List<DialplanableElement> dpelem=new ArrayList<DialplanableElement>();
		for(LetocronoCommand lc:getAllObjects())
			dpelem.add(lc);
		return dpelem;
	}
	
	public String getTypeDescription()
	{
		return "dialplanable.letocronocommand";
	}
}
