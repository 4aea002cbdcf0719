/*
 * Persists audio messages through GenericDao, and the constructor registers the DAO with
 * ICMSObjectResolverRegistry. It answers lookups by identifier and lists all messages, returning
 * null on a database error.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;

import it.seltevo.lats.icms.ICMSObjectResolver;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.models.AudioMessage;

import java.util.List;

public class AudioMessageDao extends GenericDao<AudioMessage, Integer> implements ICMSObjectResolver<AudioMessage> {

    public AudioMessageDao(SMMDBConn connection) throws SMMException {
         super(AudioMessage.class, connection);
         ICMSObjectResolverRegistry.register(this);
    }

    @Override
    public List<AudioMessage> getAllObjects () {
        try { return getAllElements(); } catch (SMMException e) { return null; }
    }

    @Override
    public AudioMessage getObject (Object identifier) {
        try {
        // Integer ids are used as they are; any other identifier is parsed from toString, so "3"
        // loads message 3.
        if ((identifier instanceof Integer)) {
            return getElement((Integer) identifier);
        }
        return getElement(new Integer(identifier.toString()));
        } catch (SMMException e) { return null; }
    }

    @Override
    public Integer getObjectTypeIdentifier () {
        return AudioMessage.ICMS_TYPE_IDENTIFIER;
    }

    @Override
    public Class<AudioMessage> getObjectType () {
        return AudioMessage.class;
    }

}
