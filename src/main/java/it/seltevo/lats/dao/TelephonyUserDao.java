/*
 * Stores and loads telephony users through the generic DAO base and makes them available to the
 * dialplan and ICMS resolver registries, with which each new instance registers itself. Before a
 * user is saved, custom validation requires at least one allowed host and one codec, warns when
 * allowed hosts include internet hosts, and rejects a username already used by a line in
 * register-in mode. The full loaders run a plain query and then fill in each user's access group
 * object and access mode. Line and access group DAOs are created lazily and kept in fields.
 */
package it.seltevo.lats.dao;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.GenericDao;
import com.muscariello.smm.SMMDBConn;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;
import com.muscariello.smm.warn.SMMWarning;

import it.seltevo.lats.DialplanObjResolverRegistry;
import it.seltevo.lats.DialplanObjectsResolver;
import it.seltevo.lats.DialplanableElement;
import it.seltevo.lats.TelephonySystemProperties;
import it.seltevo.lats.icms.ICMSObjectResolver;
import it.seltevo.lats.icms.ICMSObjectResolverRegistry;
import it.seltevo.lats.models.AccessGroup;
import it.seltevo.lats.models.TelephonyLine;
import it.seltevo.lats.models.TelephonyUser;
import it.seltevo.utils.generic.HostCheckAndValidation;

import java.util.ArrayList;
import java.util.List;

public class TelephonyUserDao extends GenericDao<TelephonyUser, Integer> implements DialplanObjectsResolver, ICMSObjectResolver<TelephonyUser>{
	/**
	 * Both DAO fields start null and are filled on first use by their getters. A failed creation
	 * leaves them null, so the next call tries again.
	 */
	private AccessGroupDao agcdao;
	private TelephonyLineDao tldao;
	
		
		/**
		 * Throws on the first broken rule, in this order: allowed hosts, codecs, then a username
		 * clash with a line. The internet-host check only adds a warning and never stops the save.
		 */
		@Override
		protected void customValidationProcedure(TelephonyUser m)
				throws SMMValidationException {
			List<String> allowedHosts = m.getAllowedHostsArray();
			
			SMMWarning smmwarn = null;
					
			if (allowedHosts != null && allowedHosts.size() > 0) {				
				// A list holding one blank entry counts as no hosts, so [" "] fails here just like
				// an empty list.
				if (allowedHosts.size() == 1 && allowedHosts.get(0).trim().isEmpty()) {
					throw new SMMValidationException("allowedHosts", 7, "Bisogna specificare almeno un host consentito, per consentire all'utenza di registrarsi sul sistema.");
				}
				
				// The checker returns null when no host needs a warning. Otherwise its message is
				// embedded in a new warning tied to this user.
				smmwarn = HostCheckAndValidation.internalCheckAndWarn(allowedHosts, 
																	  true);
				
				if (smmwarn != null) {
					try {
						SMMWarning newWarning = new SMMWarning(new StringBuilder("Attenzione per l'Utenza telefonica '").append(m.getName()).append("' nelle Reti Consentite ")
																			   .append(" sono stati inclusi anche degli host della rete internet: ").
																			   append(smmwarn.getMessage()).
																			   append(". Questo potrebbe essere potenzialmente").
																			   append(" pericoloso per il sistema. ")																			   
																			   .toString(), 
															   m);
						
						// Failures while building or sending the warning are only printed, so they
						// never block validation.
						putWarning(newWarning);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					
				}
			}
			else {
				throw new SMMValidationException("allowedHosts", 7, "Bisogna specificare almeno un host consentito, per consentire all'utenza di registrarsi sul sistema.");
			}
			
			List<String> codecs = m.getCodecsArray();
			
			// Same rule as for hosts: a null list, an empty list or a single blank codec is
			// rejected with code 7.
			if (codecs  == null ||codecs.size() == 0 || (codecs.size() == 1 && codecs.get(0).trim().isEmpty())) {
				throw new SMMValidationException("codecs", 7, "Bisogna specificare almeno un codec.");
			}
			
			try {
				// Any line in register-in mode that already uses this username makes it
				// unavailable. The message names the first such line.
				List<TelephonyLine> telef = getTelephonyLineDao().getRegisterInLinesByUsername(m.getUsername());
				
				if (telef != null && telef.size() > 0) {
					throw new SMMValidationException("username", 7, "Username '"+telef.get(0).getUsername()+"' è già in uso per la linea telefonica '"+telef.get(0).getName()+
							                                                                              "'. Lo username deve essere univoco anche rispetto " +
							                                                                              "alle linee telefoniche in modalità di registrazione 'il provider si registra sul sistema'.");
				}
			}
			catch(SMMException ex) {
				// A failed lookup is printed and this check is skipped.
				ex.printStackTrace();
			}
		}
		

		/**
		 * Uses the registry's instance when the registry is enabled, and otherwise builds a line
		 * DAO on this DAO's own connection. Returns null if that construction fails.
		 */
		private TelephonyLineDao getTelephonyLineDao() {
			if (tldao == null) {
				if (isRegistryEnabled()) {
					tldao = genericDaoForClass(TelephonyLineDao.class);
					System.out.println("got from REGISTRY");
				}
				else {					
					try {
						tldao = new TelephonyLineDao(getDBConnection());
					} catch (SMMException e) {
						tldao = null;
						System.err.println("Could not get TLD");
						e.printStackTrace();
					}
				}
			}
			
			return tldao;
		}
	
	public TelephonyUserDao(SMMDBConn connection) throws SMMException {
		super(TelephonyUser.class, connection);
		// Registration happens per instance, so every DAO constructed is added to both resolver
		// registries.
		DialplanObjResolverRegistry.register(this);
		ICMSObjectResolverRegistry.register(this);
	}
	
	/**
	 * Same lazy pattern as the line DAO. A construction failure is swallowed and null is returned.
	 */
	private AccessGroupDao getAccessGroupDao() {
		if (agcdao == null) {
			if (isRegistryEnabled()) {
				agcdao = genericDaoForClass(AccessGroupDao.class);
			}
			else {					
				try {
					agcdao = new AccessGroupDao(getDBConnection());
				} catch (SMMException e) {
					agcdao = null;
				}
			}
		}
		
		return agcdao;
	}
	
	public TelephonyUser getByUsername(String username) throws SMMException {
		// The username goes through escapeData before it is placed in the WHERE clause. When
		// several rows match, the first one returned wins; no match gives null.
		List<TelephonyUser> users = getElements("where "+getFieldByFieldName("username").getColumnName()+" = "+escapeData(String.class, username));
		
		if (users.size() >= 1)
			return users.get(0);
		
		return null;
	}
	
	public TelephonyUser getByUsernameAndTech(String username, int tech) throws SMMException {
		// Matches on both username and technology, with the same first-match-or-null rule.
		List<TelephonyUser> users = getElements("where "+getFieldByFieldName("username").getColumnName()+" = "+escapeData(String.class, username)+
					                            " and "+getFieldByFieldName("technology").getColumnName()+" = "+escapeData(int.class, tech));
		
		if (users.size() >= 1)
			return users.get(0);
		
		return null;
	}
	
	public TelephonyUser getFullByUsernameAndTech(String username, int tech) throws SMMException {
		// Same lookup, but the result also carries its access group object and access mode.
		List<TelephonyUser> users = getFullElements("where "+getFieldByFieldName("username").getColumnName()+" = "+escapeData(String.class, username)+
				                                    " and "+getFieldByFieldName("technology").getColumnName()+" = "+escapeData(int.class, tech));
		
		if (users.size() >= 1)
			return users.get(0);
		
		return null;
	}
	
	public List<TelephonyUser> getUsersByGroupId(Integer id) throws SMMException {
		// Users come back without their access group object filled in.
		return getElements("where "+getFieldByFieldName("accessGroup").getColumnName()+" = "+escapeData(Integer.class, id));
	}
	
	public List<TelephonyUser> getUserByGroup(AccessGroup g) throws SMMException {
		// g must be non-null because its id is read directly.
		return getUsersByGroupId(g.getId());
	}
	
	public List<TelephonyUser> getFullUsersByGroupId(Integer id) throws SMMException {
		return getFullElements("where "+getFieldByFieldName("accessGroup").getColumnName()+" = "+escapeData(Integer.class, id));
	}
	
	public List<TelephonyUser> getFullUsersByGroup(AccessGroup g) throws SMMException {
		return getFullUsersByGroupId(g.getId());
	}

	@Override
	public DialplanableElement getObjectByIdentifier(Object identifier) {
		try {
			if (identifier instanceof Integer) {
				return getFullElement((Integer)identifier);
			}
			else if (identifier instanceof String) {
				return getFullElement(Integer.parseInt((String)identifier));
			}
			else if (identifier instanceof Long) {
				return getFullElement(((Long)identifier).intValue()); 
			}
		}
		catch (SMMException sex) {
			return null;
		}
		
		return null;
	}

	@Override
	public Integer getTypeIdentifier() {
		// The type id is read from a fresh model instance, so it always matches the model's own
		// value.
		return new TelephonyUser().getTypeIdentifier();
	}

	@Override
	public Class<?> getHandledType() {
		return TelephonyUser.class;
	}
	
	public List<TelephonyUser> getFullElements() throws SMMException {
		// The condition 1 is true for every row, so this loads all users in full.
		return getFullElements("where 1");
	}
	
	public TelephonyUser getFullElement(Integer id) throws SMMException {
		// Returns a user only when exactly one row matches the primary key. Zero rows give null.
		List<TelephonyUser> alist = getFullElements("where "+getPrimaryKey().getColumnName()+" = "+escapeData(Integer.class, id));
		
		if (alist != null && alist.size() == 1) {
			return alist.get(0);
		}
		
		return null;
	}
	
	/**
	 * Runs the caller's condition through getElements. For each user it then loads the access
	 * group by id and maps the medium access mode id to an access mode. A null list is passed
	 * through unchanged.
	 */
	public List<TelephonyUser> getFullElements(String query) throws SMMException {
		List<TelephonyUser> x = getElements(query);
		if (x != null) {
			for (TelephonyUser tu : x) {
				tu.setAccessGroupObj(getAccessGroupDao().getElement(tu.getAccessGroup()));
				tu.setAccessMode(TelephonySystemProperties.getAccessModeById(tu.getMediumAccessMode()));
			}
			
			return x;
		}
		
		return x;
	}

	@Override
	public List<TelephonyUser> getAllObjects() {
		// Load failures become null instead of an exception.
		try {
			return getFullElements();
		} catch (SMMException e) {
			return null;
		}
	}

	@Override
	public TelephonyUser getObject(Object identifier) {
		// Non-Integer identifiers are converted through their string form; for example, the Long
		// 12 becomes "12" and then 12. Any failure, including a null or non-numeric identifier,
		// returns null.
		try {
			if (identifier instanceof Integer) {
				return getFullElement((Integer)identifier);
			}
			else {
				return getFullElement((new Integer(identifier.toString())));
			}
		}
		catch (Exception e) {
			return null;
		}
	}

	@Override
	public Integer getObjectTypeIdentifier() {
		return TelephonyUser.ICMS_TYPE_IDENTIFIER;
	}

	@Override
	public Class<TelephonyUser> getObjectType() {
		return TelephonyUser.class;
	}
	
	public void deleteUsersByGroupId(Integer pki) throws SMMException, DeletionException {
		// Removes every user whose access group column equals pki in one conditional delete.
		deleteOnCondition(getFieldByFieldName("accessGroup").getColumnName()+" = "+escapeData(Integer.class, pki));
	}
	
	@Override
	public List<DialplanableElement> getAllDialplanableElements() {
		// Each user is copied into a list of the interface type, since a List of TelephonyUser
		// cannot be returned as a List of DialplanableElement.
		List<DialplanableElement> dpelem = new ArrayList<DialplanableElement>();
		
		for (TelephonyUser tu : getAllObjects()) {
			dpelem.add(tu);
		}
		
		return dpelem;
	}

	@Override
	public String getTypeDescription() {
		return "dialplanable.user";
	}
}
