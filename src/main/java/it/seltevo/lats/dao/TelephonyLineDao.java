/*
 * Persists TelephonyLine records and, when saving, validates each line's registration mode,
 * credentials, codecs and allowed hosts. Each instance registers itself with
 * ICMSObjectResolverRegistry on construction and then answers generic lookups by identifier
 * through the ICMSObjectResolver methods. DAOs for the inbound-route archive and for telephony
 * users are obtained lazily, either from the registry or on this DAO's own connection. They are
 * used to complete full objects and to check that usernames are unique. saveTelephonyLine checks
 * the whole list before writing anything, so one failing line stops the batch, while softer
 * problems are recorded as warnings and the lines are still saved.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;
import com.muscariello.smm.warn.SMMWarning;

import it.seltevo.lats.TelephonySystemProperties;
import it.seltevo.lats.icms.ICMSObjectResolver;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.models.ICMSInstancesArchive;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;
import it.seltevo.utils.generic.HostCheckAndValidation;
import it.seltevo.utils.generic.Stringizer;
import it.seltevo.utils.random.RandomGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TelephonyLineDao extends GenericDao<TelephonyLine, Integer> implements ICMSObjectResolver<TelephonyLine> {
    public TelephonyLineDao(SMMDBConn connection) throws SMMException {
        super(TelephonyLine.class, connection);
        // Registration happens on every construction, so each new instance is added to the
        // resolver registry.
        ICMSObjectResolverRegistry.register(this);
    }


    /**
     * Cached archive DAO. Because the field is public it can also be set from outside, and
     * getArchiveDao then uses that value as it is.
     */
    public ICMSInstancesArchiveDao archivedao;

    /**
     * Resolved only once, from the registry when that is enabled and otherwise built on this DAO's
     * connection; a failed construction leaves the field null so that a later call tries again.
     */
    private ICMSInstancesArchiveDao getArchiveDao() {
        if (archivedao == null) {
            if (isRegistryEnabled())
                archivedao = GenericDao.genericDaoForClass(ICMSInstancesArchiveDao.class);
            else {
                try {
                    archivedao = new ICMSInstancesArchiveDao(getDBConnection());
                } catch (SMMException e) {
                    archivedao = null;
                }
            }
        }
        return archivedao;
    }


    public TelephonyUserDao tudao;

    /**
     * Resolved lazily in the same way as the archive DAO; saveTelephonyLine uses it to check that
     * a dynamic-host username is not already held by a telephony user.
     */
    private TelephonyUserDao getTelephonyUserDao() {
        if (tudao == null) {
            if (isRegistryEnabled())
                tudao = GenericDao.genericDaoForClass(TelephonyUserDao.class);
            else {
                try {
                    tudao = new TelephonyUserDao(getDBConnection());
                } catch (SMMException e) {
                    tudao = null;
                }
            }
        }
        return tudao;
    }


    /**
     * Completes each line with two lookups: its inbound rule comes from the archive DAO by inbound
     * route id, and its access mode comes from TelephonySystemProperties by the stored medium
     * access mode. A null or empty result is returned as it is.
     */
    public List<TelephonyLine> getFullObjects(String query) throws SMMException {
        List<TelephonyLine> objs = getElements(query);
        if (objs != null && objs.size() > 0) {
            for (TelephonyLine tl : objs) {
                tl.setInboundRule(getArchiveDao().getElement(tl.getInboundRouteId()));
                tl.setAccessMode(TelephonySystemProperties.getAccessModeById(tl.getMediumAccessMode()));
            }
            return objs;
        } else return objs;
    }


    public List<TelephonyLine> getAllFullObjects() throws SMMException {
        // "where 1" is a condition that is true for every row, so all lines are loaded in full.
        return getFullObjects("where 1");
    }


    /**
     * Looks up by the primary key column and returns the first full line found, or null when none
     * matches.
     */
    public TelephonyLine getFullObject(Integer id) throws SMMException {
        List<TelephonyLine> telephonyLines = getFullObjects(new StringBuilder("where ")
                .append(getPrimaryKey().getColumnName())
                .append(" = ").append(escapeData(Integer.class, id)).toString());
        if (telephonyLines != null && telephonyLines.size() > 0) {
            return telephonyLines.get(0);
        } else {
            return null;
        }
    }


    /**
     * Operazioni custom
     */
    public TelephonyLine getByTrunkname(String trunkname) throws SMMException {
        // When several lines share a trunkname only the first match is returned, and null is
        // returned when there is none.
        List<TelephonyLine> lines = getElements(new StringBuilder("where ")
                .append(" ").append(getFieldByFieldName("trunkname").getColumnName())
                .append(" = ").append(escapeData(String.class, trunkname)).toString());
        if (lines.size() >= 1)
            return lines.get(0);
        return null;
    }

    public TelephonyLine getByUsername(String username) throws SMMException {
        List<TelephonyLine> lines = getElements(new StringBuilder("where ")
                .append(getFieldByFieldName("username").getColumnName())
                .append(" = ").append(escapeData(String.class, username)).toString());
        // Returns the first line with this username whatever its registration mode, or null.
        if (lines.size() >= 1)
            return lines.get(0);
        return null;
    }

    public TelephonyLine getByUsernameAndTech(String username, int tech) throws SMMException {
        // Joins the escaped username and technology equalities with "and", so a line must match
        // both.
        List<TelephonyLine> users = getElements(new StringBuilder("where ")
                .append(getFieldByFieldName("username").getColumnName())
                .append(" = ").append(escapeData(String.class, username))
                .append(" and ")
                .append(getFieldByFieldName("technology").getColumnName())
                .append(" = ").append(escapeData(int.class, tech)).toString());
        if (users.size() >= 1)
            return users.get(0);
        return null;
    }


    public TelephonyLine getByTrunknameAndTech(String trunkname, int tech) throws SMMException {
        List<TelephonyLine> lines = getElements(new StringBuilder("where ")
                .append(getFieldByFieldName("trunkname").getColumnName())
                .append(" = ").append(escapeData(String.class, trunkname))
                .append(" and ")
                .append(getFieldByFieldName("technology").getColumnName())
                .append(" = ").append(escapeData(int.class, tech)).toString());
        if (lines.size() >= 1)
            return lines.get(0);
        return null;
    }


    public List<TelephonyLine> getByRegistrar(String registrar, int tech) throws SMMException {
        // Returns every line whose registrar host column equals the given host, in query order.
        return getElements(new StringBuilder("where ")
                .append(getFieldByFieldName("registrarHost").getColumnName())
                .append(" = ").append(escapeData(String.class, registrar)).toString());
    }


    /**
     * ICMS Objects Implementations *
     */
    @Override
    public List<TelephonyLine> getAllObjects() {
        // As the resolver contract expects, a query failure is reported as null rather than as an
        // exception.
        try {
            return getAllElements();
        } catch (SMMException e) {
            return null;
        }
    }


    @Override
    public TelephonyLine getObject(Object identifier) {
        try {
            if (identifier instanceof Integer)
                return getElement((Integer) identifier);
            else
                return getElement(new Integer(identifier.toString()));
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public Integer getObjectTypeIdentifier() {
        // Identifies telephony lines among the types known to the resolver registry.
        return TelephonyLine.ICMS_TYPE_IDENTIFIER;
    }


    /**
     * end ICMS
     */


    public List<TelephonyLine> getRegisterInLinesByUsername(String username) throws SMMException {
        // Lists the lines in dynamic-host registration mode that have this username;
        // saveTelephonyLine uses it to keep usernames unique among such lines.
        return getElements(new StringBuilder("where ")
                .append(getFieldByFieldName("registration").getColumnName())
                .append(" = ").append(escapeData(Integer.class, TelephonyLine.REGISTER_IN_DYNAMIC_HOST))
                .append(" and ")
                .append(getFieldByFieldName("username").getColumnName())
                .append(" = ").append(escapeData(String.class, username)).toString());
    }

    /**
     * Reports the model class that this resolver returns.
     */
    @Override
    public Class<TelephonyLine> getObjectType() {
        return TelephonyLine.class;
    }


    public void saveTelephonyLine(List<TelephonyLine> ms, boolean forceInsert)
                                          throws SMMException,
            SMMValidationException {
        // Lines without an inbound route are collected here and warned about only after the batch
        // has been saved.
        List<TelephonyLine> missing = new ArrayList<>();
        Random urand = new Random();
        // Every check runs before super.save, so one failing line throws and nothing from the list
        // is written; warnings do not interrupt the save.
        for (TelephonyLine tl : ms) {
            // calcolo trunkname solo che che non è una registrazione in accesso da host dinamico,
            // perché in quel caso sarà l'username
            if (tl.getRegistration().intValue() == TelephonyLine.REGISTER_IN_DYNAMIC_HOST.intValue()) {
                /**
                 * Standard Check
                 */
                TelephonyUser mytu = getTelephonyUserDao().getByUsername(tl.getUsername());
                // In dynamic-host mode the username also serves as the trunkname, so it must not
                // clash with any telephony user.
                if (mytu != null) {
                    throw new SMMValidationException("username", 7,
                            new StringBuilder("Username '").append(mytu.getUsername())
                                    .append("' è già in uso per l'utenza telefonica '").append(mytu.getName())
                                    .append("'. In modalità di registrazione '")
                                    .append("Il provider si registra con il sistema")
                                    .append("' lo username deve essere univoco non solo rispetto all'insieme delle linee telefoniche")
                                    .append(" con la stessa modalità di registrazione ma anche rispetto all'insieme delle utenze telefoniche")
                                    .toString());
                }
                /**
                 * end standard check
                 */
                List<TelephonyLine> got = getRegisterInLinesByUsername(tl.getUsername());
                // Only the first matching line is compared. A new line or a forced insert
                // conflicts with any match, while an update conflicts only when the match has a
                // different id, so saving a line again with its own username passes.
                if (got != null && got.size() > 0) {
                    if (tl.getId() == null
                            || forceInsert)
                        throw new SMMValidationException("username", 7,
                                new StringBuilder("Username '").append(got.get(0).getUsername())
                                        .append("' è già in uso per la linea telefonica '").append(got.get(0).getName())
                                        .append("'. In modalità di registrazione '")
                                        .append("Il provider si registra con il sistema")
                                        .append("' lo username deve essere univoco non solo rispetto all'insieme delle linee telefoniche")
                                        .append(" con la stessa modalità di registrazione ma anche rispetto all'insieme delle utenze telefoniche")
                                        .toString());
                    else if (!tl.getId().equals(got.get(0).getId()))
                        throw new SMMValidationException("username", 7,
                                new StringBuilder("Username '").append(got.get(0).getUsername())
                                        .append("' è già in uso per la linea telefonica '").append(got.get(0).getName())
                                        .append("'. In modalità di registrazione '")
                                        .append("Il provider si registra con il sistema")
                                        .append("' lo username deve essere univoco non solo rispetto all'insieme delle linee telefoniche")
                                        .append(" con la stessa modalità di registrazione ma anche rispetto all'insieme delle utenze telefoniche")
                                        .toString());
                }
                // Dynamic-host lines use the username as trunkname. Other lines get a trunkname
                // only when new or forced: "trunk-" followed by characters 10 to 17 of
                // RandomGenerator.sha1 over two random longs placed around the line name. Existing
                // lines keep the trunkname they have.
                tl.setTrunkname(tl.getUsername());
            } else if (tl.getId() == null || forceInsert) // siamo in un modo diverso dalla registrazione da host dinamico
                tl.setTrunkname(new StringBuilder("trunk-").append(RandomGenerator.sha1(new StringBuilder(String.valueOf(urand.nextLong())).append(":").append(tl.getName()).append(":").append(String.valueOf(urand.nextLong())).toString()).substring(10, 18)).toString());

            if (tl.getInboundRouteId() == null)
                missing.add(tl);
            List<String> allowedHosts = tl.getAllowedHostsArray();
            // Any registration mode other than NO_REGISTER needs a non-blank password and
            // username, and the error message names the mode in use.
            if (tl.getRegistration().intValue() != TelephonyLine.NO_REGISTER.intValue()) {
                if (tl.getPassword() == null || tl.getPassword().trim().isEmpty())
                    throw new SMMValidationException("registration", 7, new StringBuilder("In modalità '").append(tl.getRegistration().intValue() == TelephonyLine.REGISTER_IN_DYNAMIC_HOST.intValue() ? "il provider si registra con il sistema" : "Registrarsi con il provider")
                            .append("' è necessario specificare una password").toString());
                if (tl.getUsername() == null || tl.getUsername().trim().isEmpty())
                    throw new SMMValidationException("registration", 7,
                            new StringBuilder("In modalità '").append(tl.getRegistration().intValue() == TelephonyLine.REGISTER_IN_DYNAMIC_HOST.intValue() ? "il provider si registra con il sistema" : "Registrarsi con il provider")
                                    .append("' è necessario specificare una username").toString());
            }
            List<String> codecs = tl.getCodecsArray();
            // A list holding a single blank entry counts as having no codec, just like a null or
            // empty list.
            if (codecs == null || codecs.size() == 0 || codecs.size() == 1 && codecs.get(0).trim().isEmpty())
                throw new SMMValidationException("codecs", 7, "Bisogna specificare almeno un codec.");
            // Asking for the contact to be generated from the first assigned DID when none is
            // given only adds a warning, and the line is still saved.
            if (tl.getGenerateContact()) {
                System.out.println("Doing gencontact check and akn");
                if (tl.getAssignedDIDArray() == null
                        || tl.getAssignedDIDArray().size() <= 0
                        || tl.getAssignedDIDArray().get(0).trim().isEmpty())
                    putWarning(
                            "Attenzione è stata selezionata l'opzione 'Utilizza la prima delle numerazioni RTG assegnate come Contact Header' senza aver specificato numerazioni",
                            tl);
                else {
                    System.out.println(new StringBuilder("Akin: '").append(tl.getAssignedDID()).append("'").toString());
                }
            }
            /**
             * se siamo in modalità di registrazione da host dinamico
             */
            if (tl.getRegistration().intValue() == TelephonyLine.REGISTER_IN_DYNAMIC_HOST.intValue()) {
                // Dynamic-host mode requires the registrar host to be exactly the string
                // "dynamic"; null or any other value is rejected.
                if (tl.getRegistrarHost() == null
                        || !tl.getRegistrarHost().equals("dynamic")) {
                    throw new SMMValidationException("registrarHost", 7, "In modalità 'Il provider si registra con il sistema', il registrar Host deve essere impostato a 'dynamic'");
                }
            }

            SMMWarning smmwarn = null;
            System.out.println(new StringBuilder("review: \n").append(Stringizer.putToString(allowedHosts)).toString());

            // Allowed hosts only matter in dynamic-host mode: a single blank entry, a list that
            // HostCheckAndValidation flags, or no list at all each add a warning. In other modes
            // nothing is reported.
            if (allowedHosts != null
                    && allowedHosts.size() > 0) {
                if (allowedHosts.size() == 1
                        && allowedHosts.get(0).trim().isEmpty()) {
                    if (tl.getRegistration().intValue() == TelephonyLine.REGISTER_IN_DYNAMIC_HOST.intValue()) {
                        SMMWarning newWarning = new SMMWarning(new StringBuilder("Attenzione per la linea telefonica '").append(tl.getName())
                                .append("' è stata selezionata la modalità 'Il provider si registra sul Sistema' e negli Host Consentiti non è ")
                                .append("stato specificato nulla, questo potrebbe impedire al provider di registrarsi (blank).")
                                .toString(),
                                tl);
                        putWarning(newWarning);
                    }
                } else {
                    // When the returned warning is not null, its message is embedded in the line's
                    // own warning text.
                    smmwarn = HostCheckAndValidation.internalCheckAndWarn(allowedHosts, true);
                    if (tl.getRegistration().intValue() == TelephonyLine.REGISTER_IN_DYNAMIC_HOST.intValue()
                            && smmwarn != null) {
                        SMMWarning newWarning = new SMMWarning(new StringBuilder("Attenzione per la linea telefonica '").append(tl.getName())
                                .append("' è stata selezionata la modalità 'Il provider si registra sul Sistema' e negli Host Consentiti")
                                .append(" sono stati inclusi anche degli host della rete internet: ").append(smmwarn.getMessage()).append(". Questo potrebbe potenzialmente")
                                .append(" essere pericoloso per il sistema. (uncheck)")
                                .toString(),
                                tl);
                        putWarning(newWarning);
                    }
                }
            } else if (tl.getRegistration().intValue() == TelephonyLine.REGISTER_IN_DYNAMIC_HOST.intValue())
                putWarning(new StringBuilder("Per la linea telefonica '").append(tl.getName())
                        .append("' è stata selezionata la modalità 'Il provider si registra sul sistema',")
                        .append(" ma non è stato specificato nessun host consentito. Questo potrebbe impedire le comunicazioni con il provider stesso.(nope)").toString(),
                        tl);


            // A fixed caller id mode with no default caller id only produces a warning.
            if (tl.getCalleridMode().intValue() == TelephonyLine.CALLERIDMODE_FIXED
                    && (tl.getDefaultCallerid() == null
                    || tl.getDefaultCallerid().trim().isEmpty())) {
                putWarning(new StringBuilder("Per la linea telefonica '").append(tl.getName())
                        .append("' è stata selezionata la modalità 'Identificativo chiamante fissato', pertanto è")
                        .append(" consigliabile l'assegnazione di un identificativo chiamante di default").toString(),
                        tl);
            }


        } //fine giro sulle linee
        // Saves the whole list in one call once every line has passed the checks, passing
        // forceInsert through.
        super.save(ms, forceInsert);

        // These warnings are added after the save, so they describe lines that were stored without
        // inbound routing.
        if (missing.size() > 0) {
            for (TelephonyLine misses : missing)
                putWarning(new StringBuilder("La linea telefonica '").append(misses.getName()).append("' non ha una regola di instradamento in ingresso, ")
                        .append(" quindi non sarà possibile ricevere chiamate su questa linea.")
                        .toString(),
                        misses);
        }
    }
}
