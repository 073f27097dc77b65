package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;

/**
 * Coordinates entity lifecycle around the shared and session caches. The pre/post hooks bracket
 * business methods, saves, reads and deletes on each entity reference.
 */
public interface BusinessEntityManager {

    boolean isSharedCache();

    /**
     * The millisecond argument lets a caller ask whether shared caching applies for a particular
     * cache duration rather than for the configured one.
     */
    boolean isSharedCache(int millis);

    boolean isSessionCache();

    long getSharedCacheMillis();

    long getSessionCacheMillis();

    IMemoryPolicy getSharedMemoryPolicy();

    IMemoryPolicy getSessionMemoryPolicy();

    long getMemoryThreadSleepInterval();

    /**
     * Throws BusinessEntityManagerException when no shared context is available instead of
     * returning null.
     */
    BusinessEntityContext getSharedBOContext() throws BusinessEntityManagerException;

    void setSharedCacheClasses(String classNames);

    String getSharedCacheClasses();

    void preBusinessMethod(BusinessEntityRef boR) throws BOException, TaContextException;

    void postBusinessMethod(BusinessEntityRef boR) throws BOException, TaContextException;

    /**
     * checkMaxSize lets callers choose whether the access also enforces the cache size limit.
     */
    void preAccess(BusinessEntityRef boR, boolean checkMaxSize) throws BusinessEntityException;

    void preChangePersistentState(BusinessEntityRef boR) throws BOException, TaContextException;

    /**
     * @param boR BO that has the current rel which is being invoked
     * @param relName String rel name
     * @param instantiateRel boolean indicating whether the rel should be instantiated or not
     * @param relNeedToRead boolean informing us that the rel should be read when going out to DB  
     * @return the Rel
     */
    RelImpl preChangePersistentRelState(BusinessEntityRef boR, String relName,
            boolean instantiateRel, boolean relNeedToRead) throws RelException,
            EntityNotLockedException;

    void preChangeTransientState(BusinessEntityRef boR) throws BOException, TaContextException;

    void preAccessPersistentState(BusinessEntityRef boR) throws BOException;

    RelImpl preAccessPersistentRelState(BusinessEntityRef boR, String relName) throws RelException;

    /**
     * isForUpdate selects access for update rather than read-only access to the rel.
     */
    RelImpl preAccessPersistentRelState(BusinessEntityRef boR, String relName, boolean isForUpdate)
            throws RelException;

    void preAccessTransientState(BusinessEntityRef boR) throws BOException;

    void preSave(TaBusinessEntity boI) throws BOException, TaContextException;

    void postSave(BusinessEntity boImpl) throws BOException, TaContextException;

    void preRead(BusinessEntityRef boR) throws BOException, TaContextException;

    void postRead(BusinessEntity boImpl) throws BOException, TaContextException;

    void preDelete(BusinessEntityRef boR) throws BOException, TaContextException;

    void postDelete(TaBusinessEntity boI) throws BOException, TaContextException;

    /**
     * Attach the BO to this session if not already attached.
     * 
     * @param boImpl
     *            The BO implementation whose BO context needs to be attached to
     *            this current one.
     */
    void attachBoIfNotAttached(BusinessEntity boImpl) throws BusinessEntityException,
            EntityNotLockedException, TaContextException;

    /**
     * canAddToSharedCache is the predicate to check before pushing an entity into the shared
     * cache.
     */
    void updateToSharedCache(BusinessEntity boImpl) throws BOException, TaContextException;

    void cloneToSessionCache(BusinessEntityRef boR) throws BOException, TaContextException;

    boolean canAddToSharedCache(BusinessEntity boImpl) throws BOException;

    void promoteMemoryPolicy(BusinessEntity boImpl) throws BusinessEntityException;

    /**
     * Replacing the oid changes the identity under which the entity is cached.
     */
    void changeOid(BusinessEntity boImpl, Oid newOid) throws BOException, TaContextException;

    void resetSessionBOContext() throws TaException;

    void resetBOContexts() throws TaException;

    long getBOEImplCount();
}
