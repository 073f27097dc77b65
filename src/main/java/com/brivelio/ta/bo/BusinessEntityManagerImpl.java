/*
 * Coordinates the lifecycle hooks of business entities between one process-wide shared context and
 * per-session contexts. A lazily created singleton reads memory policy settings from system
 * properties or the application configuration, works out which class ids go to the shared cache,
 * and owns the shared BusinessEntityContext. The pre-hooks read data when needed and, when a
 * shared cache is configured, several of them move the caller's reference onto a session-owned
 * clone before anything changes. The post-hooks refresh boxo backups, push clean entities into the
 * shared context and promote their memory policy. Cloning is serialised by locking the shared
 * context and then the entity; changeOid and the reset methods also work on the session context.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.mapper.EntityClassInformationException;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.transaction.TransactionManagerInternal;
import com.brivelio.ta.transaction.TransactionMode;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The constructor is private, so the only instance is the one that instance() creates and stores
 * in BOE_MANAGER.
 */
public final class BusinessEntityManagerImpl implements BusinessEntityManager {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BusinessEntityManagerImpl.class.getName()));
	
	/**
	 * Set once by instance() and never cleared; every later call returns this same object.
	 */
	private static BusinessEntityManager BOE_MANAGER;
	
	/**
	 * Null when no class is configured for the shared cache, in which case getSharedBOContext
	 * throws. Set by instance() at creation and replaced by setSharedCacheClasses.
	 */
	private BusinessEntityContext sharedBOContext;
	
	/**
	 * Parsed from the SharedCacheClasses setting, or from an empty string when that setting is
	 * absent; isSharedCache reads it.
	 */
	private SharedClasses sharedClasses;
	private IMemoryPolicy sharedMemoryPolicy;
	private IMemoryPolicy sessionMemoryPolicy;
	
	/**
	 * These defaults stay in force when a setting is absent, and are also restored when a
	 * configured value fails to parse as a long.
	 */
	private long sharedCacheMillis = IMemoryPolicy.DEFAULT_CACHE_MILLIS;
	private long sessionCacheMillis = IMemoryPolicy.DEFAULT_CACHE_MILLIS;
	private long memoryThreadSleepInterval = TaMemoryThread.DEFAULT_SLEEP_INTERVAL;
	/**
	 * Becomes true only when the SessionCache setting equals "true", ignoring case; any other
	 * value, or no value, leaves it false.
	 */
	private boolean sessionCache = false;
	
	/**
	 * Synchronized on the class, so two threads cannot both create an instance. The nested
	 * instance() call on the shared-context line does not recurse, because BOE_MANAGER is already
	 * assigned and the monitor is reentrant, so it returns the object just built. The constructor
	 * has already read the configuration by then, so isSharedCache can answer.
	 */
	static synchronized BusinessEntityManager instance() {
		
		if ( BOE_MANAGER == null ) {
			BOE_MANAGER = new BusinessEntityManagerImpl();
			
			// Allocate the shared context if configured
			if ( BOE_MANAGER.isSharedCache() ) {
				if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("Shared BOE cache configured on, about to create shared BusinessEntityContext");
				((BusinessEntityManagerImpl)BusinessEntityManagerImpl.instance()).sharedBOContext = new BusinessEntityContextImpl(true, true);
			}
		}
		
		return BOE_MANAGER;
	}
	
	/**
	 * Only reads the memory policy configuration; the shared context is created afterwards by
	 * instance(), once the shared class list is known.
	 */
	private BusinessEntityManagerImpl() {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>BusinessEntityManagerImpl()");
		
		initialiseMemoryPolicyConfiguration();

		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<BusinessEntityManagerImpl(), value="+this);
	}

	/** 
	 * Returns true if any classes are configured for the shared cache.
	 */
	public boolean isSharedCache() {
		boolean sharedCache = ! sharedClasses.isNoClassesInShared();
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<isSharedCache(), return="+sharedCache);
		
		return sharedCache;
	}
	
	/** 
	 * Returns true if the input classID is configured for the shared cache.
	 */
	public boolean isSharedCache(int classID) {
		
		boolean isClassInSharedCache = sharedClasses.isClassInShared(classID);

		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<isSharedCache(int classID= "+classID+"), return="+isClassInSharedCache);
		
		return isClassInSharedCache;
	}
	
	public boolean isSessionCache() {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<isSessionCache(), return="+sessionCache);
		
		return sessionCache;
	}

	public long getSharedCacheMillis() {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<getSharedCacheMillis(), return="+sharedCacheMillis);
		
		return sharedCacheMillis;
	}
	
	public long getSessionCacheMillis() {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<getSessionCacheMillis(), return="+sessionCacheMillis);
		
		return sessionCacheMillis;
	}
	
	public IMemoryPolicy getSharedMemoryPolicy() {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<getSharedMemoryPolicy(), return="+sharedMemoryPolicy);
		
		return sharedMemoryPolicy;
	}
	
	public IMemoryPolicy getSessionMemoryPolicy() {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<getSessionMemoryPolicy(), return="+sessionMemoryPolicy);

		return sessionMemoryPolicy;
	}
	
	public long getMemoryThreadSleepInterval() {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<getMemoryThreadSleepInterval(), return="+memoryThreadSleepInterval);
		
		return memoryThreadSleepInterval;
	}
	
	/**
	 * Throws instead of returning null, so a caller that reaches the shared context while no class
	 * is configured for it gets a localized error.
	 */
	public BusinessEntityContext getSharedBOContext() throws BusinessEntityManagerException {
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>getSharedBOContext()");
		
		if ( sharedBOContext == null ) {
			throw new BusinessEntityManagerException(
					new LocalizedMessage("BO_NO_SHARED_CONTEXT"));
		}
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<getSharedBOContext(), return="+sharedBOContext);
		
		return sharedBOContext;
	}

	/**
	 * Replaces the shared cache classes and recreates or drops the shared context accordingly.
	 */
	public void setSharedCacheClasses(String sharedClassIDs) {
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>setSharedCacheClasses(String sharedClassIDs = "+sharedClassIDs+")");
		
		// The class list is replaced first because isSharedCache, checked next, reads it. A new
		// shared context object then takes the place of the previous one, or the field is set to
		// null when the new list is empty.
		sharedClasses = new SharedClasses(sharedClassIDs);
		
		// Redo the creation of SharedBOContext depending on whether this is set to be on
		if ( isSharedCache() ) {
			((BusinessEntityManagerImpl)BusinessEntityManagerImpl.instance()).sharedBOContext = new BusinessEntityContextImpl(true, true);
		} 
		else {
			((BusinessEntityManagerImpl)BusinessEntityManagerImpl.instance()).sharedBOContext = null;
		}
	}

	/**
	 * Returns the SharedClasses string form, which is also what toString prints.
	 */
	public String getSharedCacheClasses() {
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<getSharedCacheClasses(), return="
				+sharedClasses.toString());
		
		return sharedClasses.toString();
	}

	/**
	 * The access step, including any needed read, runs through the reference first, so the session
	 * clone is taken only after that step has succeeded.
	 */
	public void preBusinessMethod(BusinessEntityRef bo) throws BOException, TaContextException {
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preBusinessMethod(BusinessEntityRef bo.getOid="+bo.getOid()+")");
		
		bo.preAccess(true);
		cloneToSessionCache(bo);
	}
	
	/**
	 * Only logs; no work is done after a business method.
	 */
	public void postBusinessMethod(BusinessEntityRef bo) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>postBusinessMethod(BusinessEntityRef bo.getOid="+bo.getOid()+")");
	}
	
	/**
	 * The deletion check comes first, so a deleted entity is rejected even when no read is
	 * requested. Passing false for readIfNeedToRead skips only the read; the internal preAccess
	 * and the memory policy promotion still run. A failed read is wrapped in a
	 * BusinessEntityException carrying the oid.
	 */
	public void preAccess(BusinessEntityRef bo, boolean readIfNeedToRead) throws BusinessEntityException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preAccess(BusinessEntityRef bo.getOid="+bo.getOid()+", boolean readIfNeedToRead="+readIfNeedToRead+")");
		
		// Deleted objects cannot be accessed
		if ( bo.isDeleted() ) {
			throw new EntityIsDeletedException( bo,	new LocalizedMessage("BO_OBJECT_DELETED", bo.getOid()) );
		}

		// Ensure I have the data if I need it
		if ( readIfNeedToRead && bo.isNeedToRead() ) {
			try {
				bo.read(); 
			} catch (TaException e) {
				
				throw new BusinessEntityException(e, new LocalizedMessage("BO_CANNOT_READ_OBJECT", bo.getOid()) );
			}
		} 
		
		// Pre Access of internal BOEImpl object
		bo.getBoImpl().preAccess();
		
		// Promote Memory Policy
		promoteMemoryPolicy(bo.getBoImpl());
	}

	public void preChangePersistentState(BusinessEntityRef boref) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preChangePersistentState(BusinessEntityRef boref.getOid="+boref.getOid()+")");

		boref.preAccess(true);
		
		cloneToSessionCache(boref);
	}
	
	/**
	 * Returns the RelImpl that belongs to the owner's session copy. When checkIfLocked is true the
	 * owner is first attached to the active transaction if needed. The owner is accessed without a
	 * read, and then either the relation is read, or, failing that, the owner itself is read if it
	 * needs it.
	 */
	public RelImpl preChangePersistentRelState(BusinessEntityRef ownerBo, String relName, boolean checkIfLocked, boolean readIfNeedToRead) throws RelException, EntityNotLockedException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preChangePersistentRelState(BusinessEntityRef ownerBo.getOid="+ownerBo.getOid()+", String relName="+relName+", boolean checkIfLocked="+checkIfLocked+", boolean readIfNeedToRead="+readIfNeedToRead+")");
		RelImpl relImpl = null;
		// EntityNotLockedException is caught ahead of the TaException clause so it reaches the
		// caller unchanged; other TaExceptions become a RelException naming the relation and owner
		// oid.
		try {
			if ( checkIfLocked ) {
				// Attach the owner if it is not yet attached
				attachBoIfNotAttached(ownerBo.getBoImpl()); 
			}
			
			ownerBo.preAccess(false);
			relImpl = ownerBo.getRelImpl(relName);
			// The relation is read only for a persistent owner. The else branch also runs when
			// readIfNeedToRead is true but the relation is already loaded, so the owner's own data
			// can still be read there.
			if ( readIfNeedToRead && relImpl.isNeedToRead() && ownerBo.isPersistent() ) {
				// useRelReadObjectsFlag is true here, so the relation's own isReadObjects decides
				// whether its member entities are read, and the readBoesInRel argument is ignored.
				readRel(ownerBo, relName, relImpl, true, true, false);
			}
			else if ( ownerBo.isNeedToRead() ) {
				Workspace.read(ownerBo);
			}
			
			// The clone happens after the read, so the session copy is taken from loaded data.
			cloneToSessionCache(ownerBo);
			
			// Fetch the rel instance again after the object load
			relImpl = ownerBo.getRelImpl(relName);
			
			ownerBo.getBoImpl().preChangePersistentRelState(relImpl);
		} catch (EntityNotLockedException enl) {
			// Rethrow
			throw enl;
		} catch (TaException tae) {
			throw new RelException(tae, new LocalizedMessage("REL_ACCESS_ERROR", new Object[]{relName, ownerBo.getOid()})); 
		}
		
		return( relImpl );
	}	
	
	/**
	 * The relImpl argument is used only for the mismatch check; the read is always done on the
	 * relation fetched again after preRead. With useRelReadObjectsFlag false, for example from
	 * preAccessPersistentRelState with readObjects true, member entities are read as the caller
	 * asked.
	 */
	private void readRel(BusinessEntityRef ownerBo, String relName,	RelImpl relImpl, boolean useRelReadObjectsFlag, boolean readBoesInRel, boolean resetRelAdditionsDeletions) { 
		if ( LOGGER.isInfoEnabled())LOGGER.info("Need to read BOE");
		
		ownerBo.preRead();
		
		RelImpl rel = ownerBo.getRelImpl(relName);
		// A mismatch is only logged at error level; processing continues with the freshly fetched
		// relation.
		if ( relImpl != rel ) {
			LOGGER.error("RelImpl objects differ [1]; relImp=["+relImpl+"] rel=["+rel+"]");
		}
		
		// Either use the rel's own read-objects flag or the caller's choice
		boolean localReadBoesInRel = useRelReadObjectsFlag ? rel.isReadObjects() : readBoesInRel;
		
		Workspace.read(rel, localReadBoesInRel, resetRelAdditionsDeletions);
	}
	
	/**
	 * preChangeTransientState is called on getBoImpl() after the clone, so it acts on the session
	 * copy and not on the shared instance.
	 */
	public void preChangeTransientState(BusinessEntityRef boref) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preChangeTransientState(BusinessEntityRef boref.getOid="+boref.getOid()+")");
		
		boref.preAccess(true);
		cloneToSessionCache(boref);
		boref.getBoImpl().preChangeTransientState();
	}

	/**
	 * Unlike the change hooks this does no cloning, so read-only access can keep using the shared
	 * instance.
	 */
	public void preAccessPersistentState(BusinessEntityRef boref) throws BOException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preAccessPersistentState(BusinessEntityRef boref.getOid="+boref.getOid()+")");
		
		boref.preAccess(true);
	}
	
	/**
	 * Delegates to the three-argument form, using the relation's own read-objects flag; a failure
	 * to find the relation is wrapped in a RelException.
	 */
	public RelImpl preAccessPersistentRelState(BusinessEntityRef ownerBo, String relName) throws RelException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preAccessPersistentRelState(BusinessEntityRef ownerBo.getOid="+ownerBo.getOid()+", relName="+relName+")");
		
		RelImpl relImpl = null;
		try {
			relImpl = ownerBo.getRelImpl(relName);
		} catch (BOException tae) {
			throw new RelException(tae, new LocalizedMessage("REL_ACCESS_ERROR", new Object[]{relName, ownerBo.getOid()}));
		}

		return preAccessPersistentRelState(ownerBo, relName, relImpl.isReadObjects());
	}

	/**
	 * No session clone is made here. A relation is read only when it needs it and the owner is
	 * persistent, so a transient owner's relation is returned as it is.
	 */
	public RelImpl preAccessPersistentRelState(BusinessEntityRef ownerBo, String relName, boolean readObjects) throws RelException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preAccessPersistentRelState(BusinessEntityRef ownerBo.getOid="+ownerBo.getOid()+", String relName="+relName
				+", boolean readObjects="+readObjects+")");
		
		RelImpl relImpl = null;
		try {
			ownerBo.preAccess(false);
			
			relImpl = ownerBo.getRelImpl(relName);
			if ( relImpl.isNeedToRead() && ownerBo.isPersistent() ) {
				readRel(ownerBo, relName, relImpl, false, readObjects, false);
			}
		} catch (TaException tae) {
			throw new RelException(tae, new LocalizedMessage("REL_ACCESS_ERROR", new Object[]{relName, ownerBo.getOid()}));
		} 
		
		return( relImpl );		
	}
	
	public void preAccessTransientState(BusinessEntityRef boref) throws BOException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preAccessTransientState(BusinessEntityRef boref.getOid="+boref.getOid()+")");
		
		boref.preAccess(true);
	}
	
	/**
	 * Does nothing for entities that are not boxo. For a boxo it checks every attribute whose
	 * declared type is XmlObject or a subtype, reads the matching field by reflection and throws
	 * if the field is null; attributes without a matching field are skipped.
	 */
	public void preSave(TaBusinessEntity bo) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preSave(BusinessEntityRef bo.getOid="+bo.getOid()+")");
		
		if ( bo.isBoxo() ) {
			ClassInformation ci = Ta.getClassInformationManagerImpl().getClassInformation(bo.getClassId());
			ArrayList<AttributeInformation> attributes = ci.getAttributeInformations(true);
						
			Field field = null;
			XmlObject xmlObject = null;
			boolean raiseException = false;
			Method method = null;

			for ( AttributeInformation attribute : attributes ) {
				if ( attribute != null && attribute.getDeclaredType() != null && XmlObject.class.isAssignableFrom(attribute.getDeclaredType()) ) {
					
					field = ClassResolver.getField(bo.getClass(), BusinessEntityUtils.decapitalise(attribute.getName()));
					if ( field == null ) continue;
					
					raiseException = false;
					xmlObject = null;
					
					try {
						// setAccessible allows a private field to be read. Any exception while
						// reading is printed and logged at debug level, which leaves xmlObject
						// null without raising the null-attribute error.
						field.setAccessible(true);
						xmlObject = (XmlObject)field.get(bo);
						if ( xmlObject == null ) {
							raiseException = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						LOGGER.debug("Exception in BusinessEntityManagerImpl.preSave getting attribute "+attribute.getName()+" on BO: "+bo+" - Exception -> "+e.getMessage(),e);
					}
					if ( raiseException ) {
						throw new EntityClassInformationException("Attribute "+attribute.getName()+" of BO "+bo+" is a XmlObject type and must be created with a new statement!");
					}
					try {
						// getXml is invoked only for its effect on the object; its return value is
						// dropped, and any failure, including one from reflection, is logged at
						// debug level and ignored.
						method = XmlObject.class.getMethod("getXml");
						method.invoke(xmlObject);
					} catch (Exception ex) {
						LOGGER.debug("Exception in BusinessEntityManagerImpl.preSave invoking method getXml on BO: "+bo+" - Exception -> "+ex.getMessage(),ex);
					}
					
				} // end if
			} // end for 
			// A boxo that is not yet persistent is dropped from the session context
			if ( !bo.getOid().isPersistent() ) {
				// With no session context there is nothing to remove, so the step is skipped.
				BusinessEntityContext boContext = TaContext.getSessionBOContext();
				if ( boContext != null ) {
					boContext.removeBoxo(bo);
				}
			}
		} // end if
	}
	
	/**
	 * For a boxo that has no backup in the session context, a clone of the entity is stored as its
	 * backup. Then the entity is offered to the shared cache and its memory policy is promoted.
	 */
	public void postSave(BusinessEntity boimpl) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>postSave(BusinessEntityRef boimpl.getOid="+boimpl.getOid()+")");
	
		if ( boimpl.isBoxo() ) {
			BusinessEntityContext boContext = TaContext.getSessionBOContext();
			if ( boContext != null ) {
				if ( !boContext.containsBoxo(boimpl) ) {
					// Keep a backup boxo with the saved content
					boContext.addBoxo(boimpl, (BusinessEntity)boimpl.clone());
				}
			}
		}

		updateToSharedCache(boimpl); // add to shared cache if not already there and if conditions are met
		promoteMemoryPolicy(boimpl);		
	}

	/**
	 * Runs before the read, so with a shared cache the reference has already been moved to its
	 * session clone when the data arrives.
	 */
	public void preRead(BusinessEntityRef boref) throws BOException, TaContextException {

		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preRead(BusinessEntityRef boref.getOid="+boref.getOid()+")");

		cloneToSessionCache(boref);
	}
	
	/**
	 * updateBOXO runs first because updateToSharedCache checks isBoxo to decide whether to store a
	 * clone or the entity itself.
	 */
	public void postRead(BusinessEntity bo) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preRead(postRead bo.getOid="+bo.getOid()+")");

		updateBOXO(bo);
		updateToSharedCache(bo); // add to shared cache if not already there and if conditions are met
		promoteMemoryPolicy(bo);
	}
	
	/**
	 * The reference is moved to its session clone first, so preInternalDelete marks the session
	 * copy and not the shared instance.
	 */
	public void preDelete(BusinessEntityRef boref) throws BOException, TaContextException {

		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>preDelete(BusinessEntityRef boref.getOid="+boref.getOid()+")");
		
		cloneToSessionCache(boref);
		boref.getBoImpl().preInternalDelete();
	}

	public void postDelete(TaBusinessEntity bo) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>postDelete(BusinessEntity bo.getOid="+bo.getOid()+")");
	}
	
	/**
	 * If the object is persistent and not locked by its current workspace,
	 * attach it when a new regular or standalone transaction is active.
	 */
	public void attachBoIfNotAttached(BusinessEntity bo) throws BusinessEntityException, EntityNotLockedException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>attachBoIfNotAttached(BusinessEntityImpl bo.getOid="+bo.getOid()+")");

		// Holding the session transaction stack lock keeps the active mode from changing between
		// the check and the attach. Transient entities, entities already locked by their
		// workspace, and any other transaction mode are left alone.
		synchronized( TransactionManagerInternal.getSessionTransactionStackLock() ) {
			if ( bo.getOid().isPersistent() ) {
				if ( bo.getCurrentWorkspace() == null || ! bo.getCurrentWorkspace().locksExecutedContains(bo) ) {
					TransactionMode type = TransactionManagerInternal.getActiveTransactionMode();
					if ( type != null && (type == TransactionMode.NEW_REGULAR || type == TransactionMode.NEW_STANDALONE)) {
						TransactionManagerInternal.attach(bo);
					}
				}
			}
		}
	}
	
	/**
	 * Three cases. A backup exists and the entity is already boxo: return at once. A backup exists
	 * but the flag is off: the old backup is removed, the flag is set and a new backup is made. No
	 * backup: Factory.getBoxoProperty decides the flag, and a backup is made only when that
	 * returns true.
	 */
	public void updateBOXO(BusinessEntity boimpl) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>updateBOXO(BusinessEntityImpl boimpl.getOid="+boimpl.getOid()+")");

		boolean isBoxo = false;
		if ( TaContext.getSessionBOContext()!=null && TaContext.getSessionBOContext().containsBoxo(boimpl) ) {
			if ( boimpl.isBoxo() ) {
				return;
			}
			// Drop the cached backup; it is recreated below from the freshly read object
			TaContext.getSessionBOContext().removeBoxo(boimpl);
			isBoxo = true;			
		}
		else {
			isBoxo = Factory.getBoxoProperty(boimpl);
		}
				
		boimpl.setBoxo(isBoxo);
		if ( isBoxo ) {
			Factory.backupBoxo(boimpl); 
		}
	}
	
	/**
	 * All three conditions must hold: the class id is configured for sharing, the entity passes
	 * canAddToSharedCache, and its owner context is not already the shared one.
	 */
	public void updateToSharedCache(BusinessEntity boimpl) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>updateToSharedCache(BusinessEntityImpl boimpl.getOid="+boimpl.getOid()+")");

		// Objects already owned by the shared context are not updated again
		if ( isSharedCache(boimpl.getClassId()) && canAddToSharedCache(boimpl) && ! boimpl.getOwnerBoContext().isShared() ) {
			if ( LOGGER.isInfoEnabled()) LOGGER.info("--About to update BOE "+boimpl.getOid()+" to Shared cache");
			
			// A boxo goes in as a clone, so the shared context holds its own instance rather than
			// the one the session keeps as a boxo.
			if ( boimpl.isBoxo() ) {
				getSharedBOContext().update((BusinessEntity)boimpl.clone());
			} 
			else {
				getSharedBOContext().update(boimpl);
			}
		}
		else {
			if ( LOGGER.isInfoEnabled() ) LOGGER.info("--BOE "+boimpl.getOid()+" NOT updated to Shared cache");
		}
	}
	
	/**
	 * Returns at once when no class is configured for the shared cache. Afterwards the reference
	 * must point at a session-owned object; if the session context already owns it, nothing is
	 * done. A session context marked shared is rejected.
	 */
	public void cloneToSessionCache(BusinessEntityRef boref) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>cloneToSessionCache(BusinessEntityRef boref.getOid="+boref.getOid()+")");

		if ( ! isSharedCache() ) {
			return;	
		}
		BusinessEntityContextImpl sessionBoContext = TaContext.getSessionBOContext();
		if ( sessionBoContext.isShared() ) {
			throw new BusinessEntityException(new LocalizedMessage("BO_SESSION_BOCONTEXT_SHARED"));
		}
		BusinessEntity sessionBoImpl = null;
		BusinessEntity boImpl = null;
		
        // Locking the shared context serialises cloning across sessions, so two sessions cannot
        // move references off the same shared instance at once.
        synchronized(getSharedBOContext())
		{
			boImpl = boref.getBoImpl();
			if ( boImpl.getOwnerBoContext() == sessionBoContext ) {
				// Already a session copy
				return;
			}
			
			sessionBoImpl = cloneToSessionCache(boImpl);
		}
		
		// The reference must now point at the session copy
		if ( sessionBoImpl != boref.getBoImpl() ) {
			throw new BOException(new LocalizedMessage("BO_CLONE_TO_SESSION_ERROR", "sessionBoImpl != boref.getBoImpl()"));
		}
	}
	
	/**
	 * Requires the entity to be owned by a shared context. If the session context already contains
	 * it, the entity is returned unchanged; otherwise a clone is made, owned by the session and
	 * added to it.
	 */
	private BusinessEntity cloneToSessionCache(BusinessEntity bo) throws BOException, TaContextException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>cloneToSessionCache(BusinessEntityImpl bo.getOid="+bo.getOid()+")");

		BusinessEntityContextImpl sessionBoContext = TaContext.getSessionBOContext();
		
		synchronized (bo) {

			if ( ! bo.getOwnerBoContext().isShared() ) {
				throw new BusinessEntityException(bo, new LocalizedMessage("BO_OWNER_NOT_SESSION_OR_SHARED", bo.getOid()));
			}
			
			/**
			 * Do we have a session copy? If not, then clone it
			 */
			if ( ! sessionBoContext.contains(bo) ) {
				BusinessEntity boImplClone = (BusinessEntity)bo.clone();
				
				// Set the owner context to be the session context
				boImplClone.setOwnerBoContext(sessionBoContext);
				
				BusinessEntityRef thisSessionRef = null;
				List boRefs = bo.getBoRefs();
				int size = boRefs.size();
				// The list is walked from the end so that remove(i) does not shift indices not yet
				// visited. For example, with refs [A owned by this session, B owned by another],
				// only A moves to the clone and B stays on the shared instance.
				for ( int i = size - 1; i >= 0; i-- ) {
					thisSessionRef = (BusinessEntityRef)boRefs.get(i);
					
					/**
					 * Only update the boImpl if the related ref is part of the
					 * session context.
					 */
					if ( thisSessionRef.getOwnerBoContext() == sessionBoContext ) {
						thisSessionRef.boImpl = boImplClone;
						boImplClone.getBoRefs().add(thisSessionRef);
						boRefs.remove(i);
					}
				}
				
				sessionBoContext.add(boImplClone);
				
				return boImplClone;
			} 
			
			return bo;
		}
	}
	
	/**
	 * An entity can go to the shared cache only when it is persistent, clean,
	 * fully read and not in a workspace.
	 */
	public boolean canAddToSharedCache(BusinessEntity bo) throws BOException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>canAddToSharedCache(BusinessEntityImpl bo="+bo.getOid()+")");

		boolean canAdd = true;
		
		// Any one of these conditions is enough to keep the entity out of the shared cache.
		if (
    			bo.isTransient() 
    			|| bo.isDirty()
    			|| bo.isTransientDirty() 
    			|| bo.isNeedToRead()
    			|| bo.getCurrentWorkspace() != null
			) {
    		canAdd = false;
    	}
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<canAddToSharedCache(), return: "+canAdd);
		
		return canAdd;
	}

	/** Delegates to the memory policy of the context that owns the entity.
	 */
	public void promoteMemoryPolicy(BusinessEntity bo) throws BusinessEntityException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>promoteMemoryPolicy(BusinessEntityImpl bo="+bo.getOid()+")");
		
		bo.getOwnerBoContext().promoteMemoryPolicy(bo);
	}

	/**
	 * Changes the oid of an entity. If an object with the new oid is already in memory,
	 * the references to the old entity are moved to it; otherwise the entity is rekeyed.
	 */
    public void changeOid(BusinessEntity bo, Oid newOid) throws BOException, TaContextException {
		
    	if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>changeOid(BusinessEntityImpl bo="+bo.getOid()+", Oid newOid="+newOid+")");

		Oid oldOid = bo.getOid();
	
		// Equal oids are a no-op. When both oids are persistent the change is refused, so at least
		// one of them must be non-persistent.
		if ( oldOid.equals(newOid) ) { return; }

		if ( oldOid.isPersistent() && newOid.isPersistent() ) {
			throw new BusinessEntityException(bo, new LocalizedMessage( "BO_CHANGE_PERSISTENT_OID", new Object[]{oldOid, newOid}));
		}
		
		TaBusinessEntity newBoRef = Factory.getObjectInMemory(newOid, true, false);
		
		BusinessEntity newBoImpl = null;
		if ( newBoRef != null ) {
			if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("changeOid() - found object with newOid in memory");

			newBoImpl = ((BusinessEntity)newBoRef).getBoImpl();
			
	        // Every reference to the old entity is moved to the entity already in memory under the
	        // new oid, while that entity is locked.
	        synchronized (newBoImpl) {
				// Copy the list, as setBoImpl changes the old entity's references
	        	List boRefsToOldBoImpl = new ArrayList(bo.getBoRefs());
				
				for (int i = 0; i < boRefsToOldBoImpl.size(); i++) {
				
					BusinessEntityRef boRef = (BusinessEntityRef)boRefsToOldBoImpl.get(i);
					boRef.setBoImpl(newBoImpl);
				}
	        }
			
			// The old oid's entry leaves the session context. Any reference still attached to the
			// old entity at this point means the move was incomplete, so an error is thrown.
			TaContext.getSessionBOContext().remove(oldOid);
			
			if ( bo.getBoRefs().size() != 0 ) {
				throw new BusinessEntityException(bo, new LocalizedMessage("BO_ERROR", "(boRefs.size() != 0) in bo.setOid()"));
			}
		} 
		else {
			// A boxo backup is removed before the entity is rekeyed.
			if ( bo.isBoxo() ) {
				BusinessEntityContext boContext = TaContext.getSessionBOContext();
				if ( boContext != null ) {
					if (boContext.containsBoxo(bo)) {
						boContext.removeBoxo(bo);
					}
				}
			}

			// The oid is set first and the old oid is passed in, so the owner context can find and
			// replace the old entry.
			bo.oid = newOid;
			bo.getOwnerBoContext().rekeyOid(bo, oldOid);
		}
	}
	
	/**
	 * Remove all session object memory
	 */
	public void resetSessionBOContext() throws TaException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>resetSessionBOContext()");

    	BusinessEntityContextImpl boc = TaContext.getSessionBOContext();
    	if (null != boc ) {
    		boc.reset();
    	}
    	
    	// The refresher runs even when there is no session context to reset.
    	BusinessEntityRefresher.refresh(false);
	}
	
	/**
	 * Resets the contexts of all TaContexts and the shared context, if any.
	 */
	public void resetBOContexts() throws TaException {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>resetBOContexts()");

    	// Every TaContext's context is reset; contexts whose context is null are skipped.
    	List taContexts = TaContext.getTaContexts();
		int tacontextsSize = taContexts.size();
		for ( int i = 0; i < tacontextsSize; i++ ) {
			TaContext oc = (TaContext)taContexts.get(i);
			BusinessEntityContextImpl boc = oc.getBoContext();
			if ( boc != null ) {
				boc.reset();
			}
		}

    	// The shared context is reset only when classes are configured, since otherwise the field
    	// is null; the cast gives access to reset().
    	if ( isSharedCache() ) {
    		((BusinessEntityContextImpl)sharedBOContext).reset();
    	}
    	
    	BusinessEntityRefresher.refresh(false);
	}

	/**
	 * The count comes from TaContext and is only logged here.
	 */
	public long getBOEImplCount() {
		
		long numberBOsInMemory = TaContext.getNumberBusinessObjectsInMemory();
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info("<<getBOEImplCount(), return="+numberBOsInMemory);
		
		return numberBOsInMemory;
	}
	
	/**
	 * Reads the memory policy configuration, falling back to defaults for missing or invalid values.
	 */
	private synchronized void initialiseMemoryPolicyConfiguration() {
		
		if ( LOGGER.isEnabledFor(Level.INFO) ) LOGGER.info(">>initialiseMemoryPolicyConfiguration()");
		
		String value = getMemoryConfigurationElement("TAMemoryPolicy", "SharedCacheClasses");
		if ( value == null ) {
			sharedClasses = new SharedClasses("");
		} 
		else {
			sharedClasses = new SharedClasses(value);
		}
		
		value = getMemoryConfigurationElement("TAMemoryPolicy", "SharedCacheMillis");
		if ( value != null ) {
			try {
				this.sharedCacheMillis = Long.parseLong(value);
			} catch (NumberFormatException e) {
				if ( LOGGER.isEnabledFor(Level.WARN) ) 
					LOGGER.warn("Using default for sharedCacheMillis of 10000, as got exception parsing configured value", e);
				
				this.sharedCacheMillis = IMemoryPolicy.DEFAULT_CACHE_MILLIS;
			}
		}
		
		value = getMemoryConfigurationElement("TAMemoryPolicy", "SharedCacheMemoryPolicy");
		try {
			// Any failure here, including an absent setting, a missing class, a class without a
			// usable no-argument constructor or one that is not an IMemoryPolicy, falls back to
			// the default MemoryPolicy.
			Class sharedMemoryPolicyClass = Class.forName(value);
			this.sharedMemoryPolicy = (IMemoryPolicy)sharedMemoryPolicyClass.newInstance();
			
		} catch (Exception e) {
			this.sharedMemoryPolicy = new MemoryPolicy(this.sharedCacheMillis);
			
			if ( LOGGER.isInfoEnabled()) LOGGER.info("*WARNING: Unable to instantiate configured Shared memory policy class "+value+", Shared Cache using default MemoryPolicy="+sharedMemoryPolicy.getClass());
		}
		
		// Reset to false first, so only an explicit "true" turns session caching on.
		this.sessionCache = false;
		value = null;
		value = getMemoryConfigurationElement("TAMemoryPolicy", "SessionCache");
		if ( value != null && value.equalsIgnoreCase("true")) {
			if ( LOGGER.isInfoEnabled() ) LOGGER.info("Session Caching configured on");
			
			this.sessionCache = true;
		}
		
		value = getMemoryConfigurationElement("TAMemoryPolicy", "SessionCacheMillis");
		if ( value != null ) {
			try {
				this.sessionCacheMillis = Long.parseLong(value);
			} catch (NumberFormatException e) {
				if ( LOGGER.isEnabledFor(Level.WARN) ) 
					LOGGER.warn("Using default for sessionCacheMillis of 10000, as got exception parsing configured value", e);
				
				this.sessionCacheMillis = IMemoryPolicy.DEFAULT_CACHE_MILLIS;
			}
		}
		
		value = getMemoryConfigurationElement("TAMemoryPolicy", "SessionCacheMemoryPolicy");
		try {
			Class sessionMemoryPolicyClass = Class.forName(value);
			this.sessionMemoryPolicy = (IMemoryPolicy)sessionMemoryPolicyClass.newInstance();
		} catch (Exception e) {
			sessionMemoryPolicy = new MemoryPolicy(this.sessionCacheMillis);
			
			if ( LOGGER.isInfoEnabled()) LOGGER.info("*WARNING: Unable to instantiate configured Session memory policy class "+value+", Session Cache using default MemoryPolicy="+sessionMemoryPolicy.getClass());
		}
		
		// Now set the values of sleep intervals
		value = getMemoryConfigurationElement("TAMemoryPolicy", "SleepInterval");
		// When SleepInterval is absent the field keeps its initial default; an unparsable value
		// also resets it to TaMemoryThread.DEFAULT_SLEEP_INTERVAL.
		if ( value != null ) {
			try {
				memoryThreadSleepInterval = Long.parseLong(value);
			} catch (NumberFormatException e) {
				if ( LOGGER.isInfoEnabled()) LOGGER.info("TA System thread using default sleep interval(millis)= 20000");
				
				memoryThreadSleepInterval = TaMemoryThread.DEFAULT_SLEEP_INTERVAL;
			}
		}

		if ( LOGGER.isInfoEnabled() ) LOGGER.info(">>initialiseMemoryPolicyConfiguration(), this="+this);
	}
	
	/**
	 * The system property named category.property, such as TAMemoryPolicy.SharedCacheMillis, takes
	 * precedence. Only when it is absent is the application configuration consulted. Any exception
	 * there yields null, which callers treat as "use the default".
	 */
	private static String getMemoryConfigurationElement(String category, String property) {
		
		if ( LOGGER.isInfoEnabled() ) LOGGER.info(">>getMemoryConfigurationElement(String category="+category+", String property="+property+")");
		
		String value = System.getProperty(category +"." + property);
		if ( value == null ) {
			try {
				if ( LOGGER.isInfoEnabled() ) LOGGER.info("--getMemoryConfigurationElement(), failed to get from java system property, about to try to get MemoryPolicy from xml configuration");
				
				IApplication app = Ta.getInstance().getApplication();
				value = app.getConfiguration().getApplicationProperty(category, property);
				
			} catch (Exception e) {
				// The setting is optional, so a missing value is not an error
				if ( LOGGER.isInfoEnabled() ) LOGGER.info("**Warning: Unable to get MemoryPolicy from configuration, got Exception", e);
				value = null;
			}
		}
		
		if ( LOGGER.isInfoEnabled()) LOGGER.info("<<getMemoryConfigurationElement(), return="+value);
		
		return value;
	}
	
	/**
	 * Write a string representation.
	 */
	public String toString() {
		
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(Ta.LS + "\tsharedCacheClasses: " + sharedClasses);
		sb.append(Ta.LS + "\tsessionCache: " + sessionCache);
		sb.append(Ta.LS + "\tsharedCacheMillis: " + sharedCacheMillis);
		sb.append(Ta.LS + "\tsessionCacheMillis: " + sessionCacheMillis);
		sb.append(Ta.LS + "\tsharedMemoryPolicy: " + (sharedMemoryPolicy==null?null:sharedMemoryPolicy.getClass()));
		sb.append(Ta.LS + "\tsessionMemoryPolicy: " + (sessionMemoryPolicy==null?null:sessionMemoryPolicy.getClass()));
		sb.append(Ta.LS + "\tTASystemThreadSleepInterval: " + memoryThreadSleepInterval);
		sb.append(Ta.LS + "\tsharedBOContext: " + sharedBOContext);
		
		return sb.toString();
	}

}
