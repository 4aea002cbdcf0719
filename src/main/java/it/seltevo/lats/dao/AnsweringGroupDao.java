/*
 * Persists answering groups and fills each group's user list through an
 * AnsweringGroupComponentsDao obtained lazily. The constructor registers the DAO with both the
 * dialplan and the ICMS resolver registries. The "complete" methods pair a group with its users:
 * saveComplete saves the group and then rewrites its membership, and getCompleteElement and
 * getCompleteElements load groups and then call populateUsers. getAllObjects, and so
 * getAllDialplanableElements, return groups without populated users.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.DialplanObjResolverRegistry;
import it.seltevo.lats.DialplanObjectsResolver;
import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.icms.ICMSObjectResolver;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.models.AnsweringGroup;
import it.seltevo.lats.models.TelephonyUser;

import java.util.ArrayList;
import java.util.List;

public class AnsweringGroupDao extends GenericDao<AnsweringGroup, Integer> implements DialplanObjectsResolver, ICMSObjectResolver {

    private AnsweringGroupComponentsDao compdao;

    public AnsweringGroupDao (final SMMDBConn connection) throws SMMException {
        super(AnsweringGroup.class, connection);
        DialplanObjResolverRegistry.register(this);
        ICMSObjectResolverRegistry.register(this);
    }
    
    private AnsweringGroupComponentsDao getAnsweringGroupComponentsDao() {
        if(compdao == null) {
            if(GenericDao.isRegistryEnabled()) {
                compdao = GenericDao.genericDaoForClass(AnsweringGroupComponentsDao.class);
            } else {
                try { compdao = new AnsweringGroupComponentsDao(getDBConnection()); } catch (SMMException e) { compdao = null; }
            }
        }
        return compdao;
    }

    @Override
    public DialplanableElement getObjectByIdentifier (Object identifier) {
        AnsweringGroup g = null;
        try { if(identifier instanceof Integer) { g = getElement((Integer) identifier); } 
              else if(identifier instanceof String) { g = getElement(Integer.parseInt((String) identifier)); } 
 	          else if (identifier instanceof Long) { g =  getElement(((Long) identifier).intValue()); }
            } catch (SMMException sex) { g = null; }
        if(g != null) {
            try { populateUsers(g); } catch (SMMException sex) { g = null; }
        }
        return g;         	
    }

    /**
     * Failures are thrown to the caller. A null result from the components DAO becomes an empty
     * list.
     */
    public void populateUsers(AnsweringGroup a) throws SMMException {
        if(a != null) {
            if(getAnsweringGroupComponentsDao() != null) {
                List<TelephonyUser> tus = getAnsweringGroupComponentsDao().getGroupUsers(a.getId());
                if(tus == null)
                    tus = new ArrayList<TelephonyUser>();
                a.setMyUsers(tus);
            }
        }
    }
    
    /**
     * The group row is saved before saveUsersInGroup deletes and reinserts the membership rows for
     * a.getId(); when no components DAO is available, only the group is saved.
     */
    public void saveComplete(AnsweringGroup a) throws SMMException, SMMValidationException, DeletionException {
        save(a);
        if(getAnsweringGroupComponentsDao() != null)
            getAnsweringGroupComponentsDao().saveUsersInGroup(a.getMyUsers(), a.getId());
    }
    
    public List<AnsweringGroup> getCompleteElements(String query) throws SMMException {
        List<AnsweringGroup> ag = getElements(query);
        if(ag != null) {
	        for (AnsweringGroup g : ag) {
	            populateUsers(g);
	        }
	        return ag;
        }
        return ag;
    }

    public List<TelephonyUser> getAvailableUsersByGroup(AnsweringGroup ag) throws SMMException {
        return getAnsweringGroupComponentsDao().getAvailableUsersByGroupId(ag.getId());
    }
    
    public List<AnsweringGroup> getCompleteElements() throws SMMException {
        // "where 1" is a condition true for every row, so every group is loaded along with its
        // users.
        return getCompleteElements("where 1");
    }
    
    /**
     * When getElement returns null, populateUsers skips it and null is returned.
     */
    public AnsweringGroup getCompleteElement(Integer id) throws SMMException {
        AnsweringGroup g = getElement(id);
        populateUsers(g);
        return g;
    }
    
    public void deleteComplete(AnsweringGroup a) throws SMMException, SMMValidationException, DeletionException {
        deleteByPk(a.getId());
    }

    @Override
    public Integer getTypeIdentifier () {
        // Reads the identifier from a fresh AnsweringGroup instance.
        return new AnsweringGroup().getTypeIdentifier();
    }

    @Override
    public Class<?> getHandledType () {
        return AnsweringGroup.class;
    }

    /**
     * Unlike getObject, the groups returned here have no users populated; a database error gives
     * null.
     */
    @Override
    public List<AnsweringGroup> getAllObjects () {
        try { return getAllElements(); } catch (SMMException e) { return null; }
    }

    @Override
    public AnsweringGroup getObject (Object identifier) {
        try {
            if (identifier instanceof Integer) {
                return getCompleteElement((Integer) identifier);
            }
            return getCompleteElement(new Integer(identifier.toString()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Integer getObjectTypeIdentifier () {
        return AnsweringGroup.ICMS_TYPE_IDENTIFIER;
    }

    @Override
    public Class<AnsweringGroup> getObjectType () {
        return AnsweringGroup.class;
    }

    @Override
    public List<DialplanableElement> getAllDialplanableElements () {
        List<DialplanableElement> delem = new ArrayList<DialplanableElement>();
        for (AnsweringGroup ag : getAllObjects()) {
            delem.add(ag);
        }
        return delem;
    }

    @Override
    public String getTypeDescription () {
        return "dialplanable.answeringgroup";
    }

}
