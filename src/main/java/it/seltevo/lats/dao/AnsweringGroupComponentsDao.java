/*
 * Manages membership rows that link an answering group id to a telephony user id. Reads turn those
 * rows into TelephonyUser objects through a TelephonyUserDao obtained lazily. saveUsersInGroup
 * rewrites a group's membership by deleting every row for the group and then inserting one row per
 * user.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.models.AnsweringGroupComponents;
import it.seltevo.lats.models.TelephonyUser;

import java.util.ArrayList;
import java.util.List;

public class AnsweringGroupComponentsDao extends GenericDao<AnsweringGroupComponents, Integer> {

    private TelephonyUserDao tudao;
    
    public AnsweringGroupComponentsDao (final SMMDBConn connection) throws SMMException {
        super(AnsweringGroupComponents.class, connection);
    }

    public List<AnsweringGroupComponents> getGroupComponents (Integer groupId) throws SMMException {
        return getElements("where "+getFieldByFieldName("groupid").getColumnName()+" = "+escapeData(Integer.class, groupId));
    }
    
    /**
     * Returns null when no TelephonyUserDao can be obtained; member rows whose user does not load
     * are skipped.
     */
    public List<TelephonyUser> getGroupUsers (Integer groupId) throws SMMException {
        if(getTelephonyUserDao() != null) {
            List<TelephonyUser> mytus = new ArrayList<TelephonyUser>();
            for (AnsweringGroupComponents comp : getGroupComponents(groupId)) {
                TelephonyUser tu = getTelephonyUserDao().getElement(comp.getUserid());
                if(tu != null)
                    mytus.add(tu);
            }
            return mytus;
        }
        return null;
    }
    
    public int deleteUsersFromGroup (Integer groupId) throws SMMException, DeletionException {
        return deleteOnCondition(this.getFieldByFieldName("groupid").getColumnName()+" = "+escapeData(Integer.class, groupId));
    }
    
    /**
     * Keeps each user that is not in the group's member list, checked with contains, so the result
     * depends on how TelephonyUser defines equality.
     */
    public List<TelephonyUser> getAvailableUsersByGroupId (Integer groupId) throws SMMException {
        List<TelephonyUser> allusers = getTelephonyUserDao().getAllElements();
        List<TelephonyUser> touser = new ArrayList<TelephonyUser>();
        List<TelephonyUser> comingUser = getGroupUsers(groupId);
        for (TelephonyUser su : allusers) {
            if(!comingUser.contains(su))
                touser.add(su);
        }
        return touser;
    }

    /**
     * Replaces all members. Rows for groupId are deleted first and then rebuilt from tus, so old
     * memberships do not survive. A null list leaves the group with no members.
     */
    public void saveUsersInGroup(List<TelephonyUser> tus, Integer groupId) throws SMMException, SMMValidationException, DeletionException {
        deleteUsersFromGroup(groupId);
        List<AnsweringGroupComponents> as = new ArrayList<AnsweringGroupComponents>();
        if(tus != null) {
            for (TelephonyUser tu : tus) {
                AnsweringGroupComponents agc = new AnsweringGroupComponents();
                agc.setGroupid(groupId);
                agc.setUserid(tu.getId());
                as.add(agc);
            }
            save(as);
        }
    }

    /**
     * Takes the DAO from GenericDao's registry when the registry is enabled, otherwise builds one
     * on this DAO's connection; a failed build leaves tudao null for a retry on the next call.
     */
    private TelephonyUserDao  getTelephonyUserDao () {
        if(tudao == null) {
            if(GenericDao.isRegistryEnabled()) {
                tudao = GenericDao.genericDaoForClass(TelephonyUserDao.class);
            } else {
                try { tudao = new TelephonyUserDao(getDBConnection()); } catch (SMMException e) { tudao = null; }
            }
        }
        return tudao;
    }
}
