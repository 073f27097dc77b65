/*
 * Adapts configuration objects from the xmlTypes.castor package into the
 * com.brivelio.ta.config.PersistenceResource view of a persistence store's connection settings.
 * One of two constructors fills the state: either a model association with a local persistence
 * choice, or a user persistence entry, and the other source stays null. The connection getters
 * read from the single persistenceResource set at construction, and they fall back to null or 0
 * when it is absent. The name and locking-policy getters use the user persistence when present and
 * the model association otherwise, while domain ids collected through addEnum are held in a list
 * and queried with containsDomainId.
 */
package com.brivelio.ta.config.repository;

import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.xmlTypes.castor.ApplicationSpecificModelAssociation;
import com.brivelio.ta.xmlTypes.castor.BaseApplicationPersistenceInstanceChoice;
import com.brivelio.ta.xmlTypes.castor.BasePersistence;
import com.brivelio.ta.xmlTypes.castor.UserPersistence;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class PersistenceResource implements com.brivelio.ta.config.PersistenceResource{
	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(PersistenceResource.class.getName()));
    /**
     * Source of all connection settings. It is null when the model association's persistence
     * choice has no local entry, which sends every connection getter down its default branch.
     */
    private com.brivelio.ta.xmlTypes.castor.PersistenceResource persistenceResource;
	private BasePersistence localPersistenceService;
	/**
	 * Set only by the model-association constructor; it stays null for user persistence.
	 */
	ApplicationSpecificModelAssociation persistenceModel;
	/**
	 * Set only by the user-persistence constructor. Whether it is non-null is what
	 * getModalAssociationName and getLockingPolicy test to choose their source.
	 */
	UserPersistence userPersistence;
	
	HashMap methodOverrides = new HashMap();

	/**
	 * Boxed Integer domain ids added by addEnum, kept free of duplicates; because this is a list,
	 * lookups scan it linearly.
	 */
	private ArrayList domainIds = new ArrayList();
	
	public PersistenceResource(ApplicationSpecificModelAssociation persModel)
	{
		persistenceModel = persModel;

		// Reaches the choice through getPersistence(), so if that returns null the chained call
		// throws NullPointerException.
		BaseApplicationPersistenceInstanceChoice persChoice = persistenceModel.getPersistence().getBaseApplicationPersistenceInstanceChoice();
		
		// Only a local choice is handled. Otherwise both persistence fields remain null and the
		// getters return their null or 0 defaults.
		if(persChoice.getLocal() != null)
		{
			if (logger.isInfoEnabled ()) {logger.info("Ctr - Local Persistence");}
			localPersistenceService = persChoice.getLocal();
			persistenceResource = persChoice.getLocal().getResource();			
		}
		
	}

	public PersistenceResource(UserPersistence userPers)
	{
		if (logger.isInfoEnabled ()) {logger.info("Ctr - Local USER Persistence");}
		userPersistence = userPers;
		// Assumes the user persistence has a local entry; if getLocal() returns null this throws
		// NullPointerException.
		persistenceResource = userPers.getLocal().getResource();
	}	

	public String getModalAssociationName() {
		if (logger.isInfoEnabled ()) {logger.info(">> getModalAssociationName() - ");}
		// Prefers the user persistence name. An instance built from a model association has
		// userPersistence null, so it reports the association's name instead.
		if (userPersistence != null) {
			String returnString = userPersistence.getName();
			if (logger.isInfoEnabled ()) {logger.info("<< getModalAssociationName() - return =" + returnString);}
			return returnString;
		}
		else
		{
			String returnString = persistenceModel.getName();
			if (logger.isInfoEnabled ()) {logger.info("<< getModalAssociationName() -return =" + returnString);}
			return returnString;	
		}
	}

	public String getLockingPolicy() {
		if (logger.isInfoEnabled ()) {logger.info(">> getLockingPolicy() - ");}
		if (userPersistence != null) {
			// Calls toString() on the bound locking policy value, so a null policy throws
			// NullPointerException here.
			String ret = userPersistence.getLockingpolicy().toString();
			if (logger.isInfoEnabled ()) {logger.info("<< getLockingPolicy() - return =" + ret);}
			return ret;
		}
		else
		{
			// Uses the association's policy when no user persistence is set, and like the user
			// branch it throws if the policy is absent.
			String ret = persistenceModel.getLockingPolicy().toString();
			if (logger.isInfoEnabled ()) {logger.info("<< getLockingPolicy() -return =" + ret);}
			return ret;
		}
	}
   
	public String[] getAssociatedModels() {
		if (logger.isInfoEnabled ()) {logger.info(">> getAssociatedModels() ");}
		// Relies on persistenceModel, so it needs the model-association constructor, since with a
		// user-persistence instance the field is null. An association with no models yields an
		// empty array.
		int numModels = persistenceModel.getModelCount();
		String[] modelNames = new String[numModels]; 
		for(int j=0; j< numModels; j++)
		{
			modelNames[j] = persistenceModel.getModel(j).getName();
		}
		if (logger.isInfoEnabled ()) {logger.info("<< getAssociatedModels() - return =" + modelNames);}
		return modelNames;
	}

    public String getURL() {
		if (logger.isInfoEnabled ()) {logger.info(">> getURL() ");}
		// The connection getters below share one pattern: delegate to persistenceResource when
		// present, otherwise return null for strings.
		if (persistenceResource != null) {
			String returnString = persistenceResource.getURL();
		if (logger.isInfoEnabled ()) {logger.info("<< getURL() - return =" + returnString);}
			return returnString;
		}
		if (logger.isInfoEnabled ()) {logger.info("<< getURL() - return =" + (String) null);}
		return null;
	}
 
    public String getDriver() {
		if (logger.isInfoEnabled ()) {logger.info(">> getDriver() ");}
		if (persistenceResource != null) {
			String returnString = persistenceResource.getDriver();
			if (logger.isInfoEnabled ()) {logger.info("<< getDriver() - return =" + returnString);}
			return returnString;
		}
		if (logger.isInfoEnabled ()) {logger.info("<< getDriver() - return =" + (String) null );}
		return null;
	}
    
    public String getUserName() {
		if (logger.isInfoEnabled ()) {logger.info(">> getUserName() ");}
		if (persistenceResource != null) {
			String returnString = persistenceResource.getUser();
			if (logger.isInfoEnabled ()) {logger.info("<< getUserName() - return =" + returnString);}
			return returnString;
		}
		if (logger.isInfoEnabled ()) {logger.info("<< getUserName() - return =" + (String) null);}
		return null;
	}

    
    public String getPassword() {
		if (logger.isInfoEnabled ()) {logger.info(">> getPassword() ");}
		if (persistenceResource != null) {
			//note that we do not invoke logging as this returns the password
			return persistenceResource.getPassword();
		}
		if (logger.isInfoEnabled ()) {logger.info("<< getPassword()");}
		return null;
	}
 
    /**
     * Returns 0 when no resource is configured, which a caller cannot tell apart from a configured
     * size of 0. The retry interval, lock timeout and deadlock retry count getters behave the same
     * way.
     */
    public int getConnectionPoolSize() {
		if (logger.isInfoEnabled ()) {logger.info(">> getConnectionPoolSize() ");}
		if (persistenceResource != null) {
			int returnint = persistenceResource.getConnectionPoolSize();
			if (logger.isInfoEnabled ()) {logger.info("<< getConnectionPoolSize() - return =" + returnint);}
			return returnint;
		}
		if (logger.isInfoEnabled ()) {logger.info("<< getConnectionPoolSize() - return value=" + 0);}
		return 0;
	}
 
    public int getConnectionRetryInterval() {
		if (logger.isInfoEnabled ()) {logger.info(">> getConnectionRetryInterval() ");}
		if (persistenceResource != null) {
			int returnint = persistenceResource.getConnectionRetryInterval();
			if (logger.isInfoEnabled ()) {logger.info("<< getConnectionRetryInterval() - return =" + returnint);}
			return returnint;
		}
		if (logger.isInfoEnabled ()) {logger.info("<< getConnectionRetryInterval() - end - return =" + 0);}
		return 0;
	}

    public int getLockTimeout() {
		if (logger.isInfoEnabled ()) {logger.info(">> getLockTimeout()");}
		if (persistenceResource != null) {
			int returnint =  persistenceResource.getLockTimeout();
			if (logger.isInfoEnabled ()) {logger.info("<< getLockTimeout() - return =" + returnint);}
			return returnint;
		}
		if (logger.isInfoEnabled ()) {logger.info("<< getLockTimeout() - end - return =" + 0);}
		return 0;
	}

    public String getJNDIName() {
		if (logger.isInfoEnabled ()) {logger.info(">> getJNDIName() ");}
		if (persistenceResource != null) {
			String returnString = persistenceResource.getJNDIName();
			if (logger.isInfoEnabled ()) {logger.info("<< getJNDIName() - return =" + returnString);}
			return returnString;
		}
		if (logger.isInfoEnabled ()) {logger.info("<< getJNDIName() - return value=" + (String) null);}
		return null;
	}

    public String getDescription() {
		if (logger.isInfoEnabled ()) {logger.info(">> getDescription() ");}
	  	if (persistenceResource != null) {
			String returnString = persistenceResource.getDescription();
			if (logger.isInfoEnabled ()) {logger.info("<< getDescription() - return =" + returnString );}
			return returnString;
		}
		if (logger.isInfoEnabled ()) {logger.info("<< getDescription() - return =" + (String) null);}
		return null;
	}

    public int getDeadlockRetryNo() {
		if (logger.isInfoEnabled ()) {logger.info(">> getDeadlockRetryNo() ");}
		if (persistenceResource != null) {
			int returnint = persistenceResource.getDeadlockRetryNo();
			if (logger.isInfoEnabled ()) {logger.info("<< getDeadlockRetryNo() - return =" + returnint);}
			return returnint;
		}	
		if (logger.isInfoEnabled ()) {logger.info("<< getDeadlockRetryNo() - return =" + 0);}
		return 0;
	}

    public String getAuthentication() {
		if (logger.isInfoEnabled ()) {logger.info("getAuthentication() - start");}
		if (persistenceResource != null) {
			String returnString = persistenceResource.getAuthentication();
			if (logger.isInfoEnabled ()) {logger.info("getAuthentication() - end - return value=" + returnString);}
			return returnString;
		}
 		if (logger.isInfoEnabled ()) {logger.info("getAuthentication() - end - return value=" + (String) null);}
		return null;
	}

    /**
     * Like the other getters, this returns null when no resource is configured.
     */
    public String getIsolationLevel() {
		if (logger.isInfoEnabled ()) {logger.info(">> getIsolationLevel() ");}
		//test to see if this has been configured
		if (persistenceResource != null && persistenceResource.getIsolationLevel() != null) {
			String returnString = persistenceResource.getIsolationLevel().toString();		
			if (logger.isInfoEnabled ()) {logger.info("<< getIsolationLevel() - return =" + returnString);}
			return returnString;
		}
		//as isolation level is optional its acceptable to return null.
		if (logger.isInfoEnabled ()) {logger.info("getIsolationLevel() - value=" + (String) null);}
		return null;
	}

    /**
     * Same as getIsolationLevel: returns null when no resource is configured.
     */
    public String getDatabasePlatform() {
		if (logger.isInfoEnabled ()) {logger.info(">> getDatabasePlatform() ");}
		//test to see if this has been configured
		if (persistenceResource != null && persistenceResource.getDatabasePlatform() != null) {
			String returnString = persistenceResource.getDatabasePlatform().toString();		
			if (logger.isInfoEnabled ()) {logger.info("<< getDatabasePlatform() - return =" + returnString);}
			return returnString;
		}
		//as DatabasePlatform is optional its acceptable to return null.
		if (logger.isInfoEnabled ()) {logger.info("<< getDatabasePlatform() - return =" + (String)null);}
		return null;
	}

	public boolean containsClassId(int classId) {	
		if (logger.isInfoEnabled ()) {logger.info(">> containsClassId(classId=" + classId + ") ");}
		if (logger.isInfoEnabled ()) {logger.info("<< containsClassId(classId) - ALWAYS returns false");}
		return false;
	}

	public boolean containsDomainId(int domainId) {	
		if (logger.isInfoEnabled ()) {logger.info(">> containsDomainId(domainId=" + domainId + ") ");}
		// Boxes the id so that List.contains matches by Integer.equals. For example, after
		// addEnum(7), containsDomainId(7) is true and containsDomainId(8) is false.
		boolean returnboolean = domainIds.contains(new Integer(domainId));
		if (logger.isInfoEnabled ()) {logger.info("<< containsDomainId(domainId) - return =" + returnboolean);}
		return returnboolean;
	}
	
	public void addClassId(int classId) {    	
		return;
	}

	public void addEnum(int domainId) {    	
		if (logger.isInfoEnabled ()) {logger.info(">> addEnum(domainId=" + domainId + ") ");}
		Integer domId = new Integer(domainId);
		// Skips ids already present, so calling addEnum(7) twice leaves a single 7 in the list.
		if (!domainIds.contains(domId))domainIds.add(domId);
		if (logger.isInfoEnabled ()) {logger.info("<< addEnum(domainId) ");}
	}	

}
