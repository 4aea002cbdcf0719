/*
 * Persists access groups through GenericDao and stores each group's routing method as two values.
 * saveAccessGroup writes the method's registry type and identifier into outboundRouteType and
 * outboundRouteId, and getFullElement and getFullElements turn them back into a RoutingMethod
 * through RoutingMethodRegistry. The constructor registers the DAO with
 * ICMSObjectResolverRegistry, and its getObject and getAllObjects return these rebuilt groups,
 * turning any failure into null. customDeletionEventHandling refuses deletion of a routing method
 * that groups still use, and customValidationProcedure checks letopass and warns about groups with
 * no routing.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;

import it.seltevo.lats.RoutingMethod;
import it.seltevo.lats.RoutingMethodRegistry;
import it.seltevo.lats.icms.ICMSObjectResolver;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.models.AccessGroup;

import java.util.List;

public class AccessGroupDao extends GenericDao<AccessGroup, Integer> implements ICMSObjectResolver<AccessGroup> {

    private TelephonyUserDao            tudao;

    public void saveAccessGroup (final List<AccessGroup> ms, final boolean forceInsert) throws SMMException, SMMValidationException {
        // Only groups that carry a routing method get their route type and id refreshed; the
        // others are saved with whatever route values they already hold.
        for (AccessGroup ag : ms) {
            if(ag.getRoutingMethod() != null) {
                ag.setOutboundRouteType(RoutingMethodRegistry.getRMSByRoutingMethodClass(ag.getRoutingMethod().getClass()));
                ag.setOutboundRouteId(ag.getRoutingMethod().getRoutingMethodIdentifier());
            }
        }
        super.save(ms, forceInsert);
    }

    public AccessGroupDao (final SMMDBConn connection) throws SMMException {
        super(AccessGroup.class, connection);
        ICMSObjectResolverRegistry.register(this);
    }
    
    /**
     * Accepts only contexts of the form accessgroup-<id>. The split is limited to two parts, so
     * "accessgroup-12" loads id 12, while "accessgroup-1-2" keeps "1-2", fails to parse and
     * returns null. Blank input, another prefix, no dash or any lookup error also return null.
     */
    public AccessGroup getAccessGroupByAsteriskContext (String astcontext) {
        if(astcontext == null || "".equals(astcontext.trim())) {
            return null;
        }
        String[] name = astcontext.split("\\-", 2);
        if(name == null || name.length != 2 || !name[0].equals("accessgroup")) {
            return null;
        }
        try {
            return getElement(new Integer(name[1]));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the DAO from GenericDao's registry when the registry is enabled, otherwise builds one
     * on this DAO's connection; a failed build leaves tudao null, so the next call tries again.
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
  
    /**
     * The reverse of saveAccessGroup: each loaded group's stored route type and id are resolved
     * back into a RoutingMethod object.
     */
    public List<AccessGroup> getFullElements () throws SMMException{
        List<AccessGroup> myAccessGroup =   getAllElements();
        for (AccessGroup ag : myAccessGroup) {
            ag.setRoutingMethod(RoutingMethodRegistry.getRoutingMethod(ag.getOutboundRouteType(), ag.getOutboundRouteId()));
        }
        return myAccessGroup;
    }
    
    public AccessGroup getFullElement (final Integer id) throws SMMException{
        AccessGroup myAccessGroup =   getElement(id);
        myAccessGroup.setRoutingMethod(RoutingMethodRegistry.getRoutingMethod(myAccessGroup.getOutboundRouteType(), myAccessGroup.getOutboundRouteId()));
        return myAccessGroup;
    }

    @Override
    public List<AccessGroup> getAllObjects () {
        try {
            return getFullElements();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public AccessGroup getObject (Object identifier) {
        try {
            // Integer identifiers are used directly and anything else is parsed from toString, so
            // a Long 7 or the string "7" both load group 7; any exception, such as a non-numeric
            // string, gives null.
            return identifier instanceof Integer ? getFullElement((Integer) identifier) : getFullElement(new Integer(identifier.toString()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Integer getObjectTypeIdentifier () {
        return AccessGroup.ICMS_IDENTIFIER;
    }

    @Override
    public Class<AccessGroup> getObjectType () {
        return AccessGroup.class;
    }
    
    /**
     * Refuses deletion of a RoutingMethod still in use. It selects groups whose outboundRouteType
     * equals the registry type of the method's class and whose outboundRouteId equals its
     * identifier. Any match throws DeletionException code 1 listing the quoted names, e.g.
     * 'Sales', 'Night'. A query failure becomes code 2. Events already handled, and subjects that
     * are not a RoutingMethod, are only logged.
     */
    public void customDeletionEventHandling(Object deletingObject, GenericDao<?, ?> generatorDao, boolean pretend, boolean alreadyHandled) throws DeletionException {
        if(alreadyHandled) {
            System.out.println("Already Handled deletion eventi in AccessGroupDao ... ");
            return;
        }
        if(deletingObject instanceof RoutingMethod) {
            RoutingMethod rmethod = (RoutingMethod) deletingObject;
            try {
                List<AccessGroup> groups =
                getElements(
                    "where "+getFieldByFieldName("outboundRouteType").getColumnName()+" = "+escapeData(Integer.class, RoutingMethodRegistry.getRMSByRoutingMethodClass(rmethod.getClass()))+" and "+getFieldByFieldName("outboundRouteId").getColumnName()+" = "+rmethod.getRoutingMethodIdentifier());
                if(!groups.isEmpty()) {
                    String divided = "";
                    int i = 0;
                    for (AccessGroup ag : groups) {
                        if(i != 0)
                            divided+=", ";
                        divided+="'"+ag.getGroupName()+"'";
                        i++;
                    }
                    throw new DeletionException("Impossibile eliminare il Metodo di Routing "+rmethod.getMethodName()+
                                                " ci sono "+groups.size()+" gruppi di accesso che lo usano: "+divided, 1, rmethod);
                }
            } catch (SMMException e) {
                throw new DeletionException("error retrieving accessgroups by routing method id: "+rmethod.getRoutingMethodIdentifier()+" - "+e.getMessage(), 2, rmethod);
            }
        } else {
            System.out.println("Unhandled deletion event in AccessGroupDao ... subject not a RoutingMethod");
        }
    }

    @Override
    protected void customValidationProcedure (AccessGroup m) throws SMMValidationException {
        // The numeric rule applies only when getLetocronoen is true and letopass is non-blank, and
        // the error is attached to the letopass field.
        if(m != null && m.getLetocronoen() && m.getLetopass() != null && !m.getLetopass().trim().isEmpty() && !matchAgainst(VALDIATION_PATTERN_NATURAL_NUMBER, m.getLetopass())) {
            throw SMMValidationException.produceSpecificError("La password deve essere in formato numerico", "letopass");
        }
        // A missing routing method does not stop validation; it only records a warning against
        // this group.
        if(m.getRoutingMethod()==null) {
            putWarning("Al Gruppo di Accesso '"+m.getGroupName()+"' non è stato assegnata alcuna Regola di Instradamento, quindi le Utenze " +
                    "Telefoniche assegnate a questo gruppo non saranno in grado di effettuare telefonate verso reti telefoniche esterne", m);
        }
    }
}
