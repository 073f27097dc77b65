/*
 * Tracks business entities by Oid in two caches: a weak cache that every added entity enters and
 * that answers every lookup, contains, size and listing, and an optional strong cache that also
 * keeps entities with persistent oids under a memory policy. add and update both run preAdd first,
 * which for a shared context asks the manager for permission and takes ownership from the previous
 * context, and for a session context requires the entity to be owned here already. update swaps in
 * a new instance for an existing oid and repoints the old instance's refs to it. A separate weak
 * map of entity-to-clone pairs is cleared with the caches by reset.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class BusinessEntityContextImpl implements BusinessEntityContext {

    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(BusinessEntityContextImpl.class.getName()));

    /**
     * Picks the memory policy in the two-flag constructor, the branch taken in preAdd and the
     * Shared/Session label in toString.
     */
    private boolean shared = false;

    /**
     * Only stored and returned here; defaults to true unless a constructor or setter changes it.
     */
    private boolean needToLock = true;
    /**
     * Stays null when the constructor chose not to create it, so every use checks for null first.
     */
    private ObjectCache strongCache = null;
    private WeakObjectCache weakCache = null;
    
    /**
     * Key is <code>TaBusinessEntity</code> and value is a clone of the key.
     */
    private Map<TaBusinessEntity, TaBusinessEntity> mapBoxos = null;

    public BusinessEntityContextImpl() {
    	// A context built this way is never shared and always uses the manager's session memory
    	// policy.
    	this(Factory.getBusinessEntityManager().getSessionMemoryPolicy());
    }
    /**
     * BusinessEntityContextImpl
     */
    public BusinessEntityContextImpl(IMemoryPolicy memoryPolicy) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>BusinessEntityContextImpl(IMemoryPolicy memoryPolicy="+memoryPolicy+")");
        }
        shared = false;
        // Without session caching only the weak cache exists, and setMemoryPolicy and
        // promoteMemoryPolicy have no effect.
        if (Factory.getBusinessEntityManager().isSessionCache()) {
            strongCache = new ObjectCache(memoryPolicy);
        }
        weakCache = new WeakObjectCache();
        // WeakHashMap drops an entry once its key entity is no longer strongly reachable
        // elsewhere; the wrapper synchronizes each single call on the map.
        mapBoxos = Collections.synchronizedMap(new WeakHashMap());
    }
    /**
     * BusinessEntityContextImpl
     */
    public BusinessEntityContextImpl(boolean needToLock) {
    	// Runs the full default setup first, so this constructor only overrides needToLock
    	// afterwards.
    	this();
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>BusinessEntityContextImpl(boolean needToLock="+needToLock+")");
        }
        this.needToLock = needToLock;
    }
    /**
     * BusinessEntityContextImpl
     */
    public BusinessEntityContextImpl(boolean shared, boolean needToLock) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>BusinessEntityContextImpl(boolean shared="+shared+", boolean needToLock="+needToLock+")");
        }
        this.shared = shared;
        this.needToLock = needToLock;
        BusinessEntityManager bem = Factory.getBusinessEntityManager();
        /*
         * strongCache is instantiated during construction, not lazily
         */
        IMemoryPolicy policy = (shared? bem.getSharedMemoryPolicy() : bem.getSessionMemoryPolicy());
        // Equivalent to shared || isSessionCache(): a shared context always gets a strong cache, a
        // session context only when session caching is on.
        if (shared || (!shared && bem.isSessionCache())) {
            strongCache = new ObjectCache(policy);
        }
        weakCache = new WeakObjectCache();
        mapBoxos = Collections.synchronizedMap(new WeakHashMap());
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.bo.BusinessEntityContext#setMemoryPolicy(com.brivelio.ta.bo.IMemoryPolicy)
     */
    public void setMemoryPolicy(IMemoryPolicy memoryPolicy) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>setMemoryPolicy(IMemoryPolicy memoryPolicy="+memoryPolicy+")");
        }
        // With no strong cache the new policy is dropped, so getMemoryPolicy keeps returning null.
        if (strongCache != null) {
            strongCache.setMemoryPolicy(memoryPolicy);
        } else {
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info("**Warning: BusinessEntityContextImpl.setMemoryPolicy() - no strongCache in operation so method call has no effect");
            }
        }
    }
    /* (non-Javadoc)
     * @see com.brivelio.ta.bo.BusinessEntityContext#getMemoryPolicy()
     */
    public IMemoryPolicy getMemoryPolicy() {
        /*
         * strongCache is instantiated during construction, not lazily
         */
        if (strongCache != null) {
            return strongCache.getMemoryPolicy();
        }
        return null;
    }
    /* (non-Javadoc)
     * @see com.brivelio.ta.bo.BusinessEntityContext#isShared()
     */
    public boolean isShared() {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<isShared(), return="+shared);
        }
        return shared;
    }

    public void setNeedToLock(boolean needToLock) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>setNeedToLock(boolean needToLock="+needToLock+")");
        }
        this.needToLock = needToLock;
    }
    public boolean isNeedToLock() {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<isNeedToLock(), return="+needToLock);
        }
        return needToLock;
    }

    /**
     * Refs are unwrapped so the caches hold implementation objects, never refs; anything that is
     * not a ref is cast to BusinessEntity.
     */
    public void add(TaBusinessEntity boRef) throws BOException {
        if (boRef instanceof BusinessEntityRef) {
	    add(((BusinessEntityRef)boRef).getBoImpl());
	} else {
	    add((BusinessEntity)boRef);
	}
    }
    public void add(BusinessEntity bo) throws BOException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>add(BusinessEntityImpl bo.oid="+bo.oid+")");
        }
        // A second entity with an oid already in the weak cache is rejected before preAdd runs, so
        // nothing changes on duplicates.
        if (contains(bo)) {
            throw new BusinessEntityContextException(new LocalizedMessage("BO_ATEMPT_ADD_DUPLICAT_BO_TO_BOC", bo.getOid()));
        }
        preAdd(bo);

        // Finally, add to cache
        Oid oid = bo.getOid();
        // Non-persistent oids are kept only in the weak cache; the strong cache never holds them.
        if (oid.isPersistent() && this.strongCache != null) {
            strongCache.put(oid, bo);
        }
        // Weak cache is always added to
        weakCache.put(oid, bo);
    }

    public boolean update(TaBusinessEntity boRef) throws BOException, TaContextException {
        if (boRef instanceof BusinessEntityRef) {
	    return update(((BusinessEntityRef)boRef).getBoImpl());
	} else {
	    return update((BusinessEntity)boRef);
	}
    }
    /**
     * Returns true when this exact instance is already cached or an earlier instance with the same
     * oid was replaced, and false when the oid was new.
     */
    public boolean update(BusinessEntity boImpl) throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>update(BusinessEntityImpl bo.oid="+boImpl.oid+")");
        }
        boolean removedExisting = false;
        synchronized (this) {
            BusinessEntity boImplInBoc = getObjectImpl(boImpl.getOid());
            // Identity comparison: an equal but distinct instance falls through and replaces the
            // cached one.
            if (boImplInBoc == boImpl) {
                // ignore
                return true;
            }
            // A failing preAdd throws before the old entry is touched, leaving both caches as they
            // were.
            preAdd(boImpl);
            // Finally, add to cache
            removedExisting = false;
            Oid oid = boImpl.getOid();
            BusinessEntity removedBo = (BusinessEntity)weakCache.remove(oid);
            if (strongCache != null) {
                strongCache.remove(oid);
            }
            if (removedBo != null) {
                if (logger.isEnabledFor(Level.INFO)) {
                    logger.info("--removed existing BO");
                }
                removedExisting = true;
                // By this point the old entry is already out of both caches and the new one is not
                // yet added.
                if (removedBo.getOwnerBoContext() != this) {
                    throw new BusinessEntityContextException(new LocalizedMessage("BO_UPDATE_BO_OWNER_MISMATCH"));
                }
                synchronized (removedBo) {
                    // Update all outstanding refs for the removed bo to point to the new bo
                    Object[] boRefsCopy = removedBo.getBoRefs().toArray();
                    int size = boRefsCopy.length;
                    BusinessEntityRef boRef = null;
                    for (int i = 0; i < size; i++) {
                        boRef = (BusinessEntityRef)boRefsCopy[i];
                        boRef.setBoImpl(boImpl);
                    }
                    boRefsCopy = null;
                    // Any ref still attached to the old instance after repointing raises an error.
                    if (removedBo.getBoRefs().size() != 0) {
                        throw new BusinessEntityContextException(new LocalizedMessage("BO_UPDATE_BO_UNEXPECTED_CONDITION", new String(" (removedBo.getBoRefs().size() != 0)")));
                    }
                    removedBo = null;
                }
            }

            // Example: a persistent oid replaced in a session context without session caching goes
            // back into the weak cache only, since strongCache is null.
            if (oid.isPersistent() && this.strongCache != null) {
                strongCache.put(oid, boImpl);
            }
            // Weak cache is always added to
            weakCache.put(oid, boImpl);
            return removedExisting;
        } // end of synch
    }

    /**
     * Returns whether the weak cache held the oid; the strong cache entry is dropped either way.
     */
    boolean remove(TaBusinessEntity boRef) {
	return remove(boRef.getOid());
    }
    boolean remove(Oid oid) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>remove(Oid oid="+oid+")");
        }
        Object bo = null;
        synchronized (this) {
            bo = weakCache.remove(oid);
            if (strongCache != null) {
                strongCache.remove(oid);
            }
            return bo != null;
        }
    }
    /**
     * rekeyOid
     *
     * Removes the previous oid from the cache and re-adds the boImpl using its newly
     * rekeyed oid
     */
    void rekeyOid(BusinessEntity boImpl, Oid oldOid) throws BOException{
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>rekeyOid(BusinessEntityImpl boImpl.oid="+boImpl.oid+", Oid oldOid="+oldOid+")");
        }
        synchronized (this) {
            // Both steps run under one lock, so no other thread sees the entity missing between
            // them; add still applies the duplicate check and preAdd to the new oid.
            remove(oldOid);
            add(boImpl);
        }
    }
    public boolean contains(TaBusinessEntity boRef) {
	return contains(boRef.getOid());
    }
    public boolean contains(BusinessEntity bo) {
        return contains(bo.getOid());
    }
    /**
     * Looks only at the weak cache, which holds every added entity, so the strong cache need not
     * be consulted.
     */
    public synchronized boolean contains(Oid oid) {
        return weakCache.containsKey(oid);
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.bo.BusinessEntityContext#getObjects()
     */
    public synchronized List getObjects() throws TaContextException, BOException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getObjects()");
        }
        return weakCache.getObjects();
    }
    
    public BusinessEntityRef getObject(Oid oid) throws TaContextException, BOException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getObject(Oid oid="+oid+")");
        }
        BusinessEntity boImpl = null;
        synchronized (this) {
            boImpl = getObjectImpl(oid);
            if (boImpl == null) {
                return null;
            }
            // Callers receive a ref from boImpl.ref() rather than the cached implementation
            // object.
            return boImpl.ref();
        }
    }


    /**
     * Returns the raw implementation object, or null when the oid is absent; used by getObject and
     * by update's identity check.
     */
    private BusinessEntity getObjectImpl(Oid oid) throws BOException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getObjectImpl(Oid oid="+oid+")");
        }
        BusinessEntity boImpl = null;
        synchronized (this) {
            boImpl = (BusinessEntity)weakCache.get(oid);
        }
        return boImpl;
    }

    public synchronized List getDirtyObjects() throws TaContextException, BOException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getDirtyObjects()");
        }
        return weakCache.getDirtyObjects();
    }
    public String toString() {
        return toString(false);
    }
    public String toString(boolean detailed) {
        // super.toString() adds Object's class-and-hash text, so two contexts can be told apart in
        // logs.
        StringBuffer sb = new StringBuffer((shared?"Shared":"Session")+super.toString()+" BusinessEntityContextImpl:");
        int counter = 0;
        List list = null;
        synchronized (this) {
            try {
                list = weakCache.getObjectsImpl();
            } catch (TaException e) {
                if (logger.isEnabledFor(Level.INFO)) {
                    logger.info("--BusinessEntityContextImpl.toString() exception : "+e);
                }
            }
            BusinessEntity bo = null;
            for (Iterator i = list.iterator(); i.hasNext(); ) {
                bo = (BusinessEntity)i.next();
                sb.append(Ta.LS+"["+counter+"]->");
                if (detailed) {
                    sb.append(bo.toString());
                } else {
                    sb.append(bo.getOid().toString());
                }
                counter++;
            }
            sb.append(Ta.LS+"WeakCache count: "+counter);
            // Reports 0 when no strong cache exists.
            sb.append(Ta.LS+"StrongCache count: "+(strongCache==null? 0 : strongCache.size()));
        }
        // The empty marker comes after the two count lines.
        if (counter == 0) {
            sb.append(Ta.LS+"<empty: contains no BusinessObjects>");
        }
        return sb.toString();
    }

    public synchronized int size() {
        int size = weakCache.size();
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<size(), return="+size);
        }
        return size;
    }

    public synchronized List<Oid> getWeakObjectList() throws TaContextException, BOException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getWeakObjectList()");
        }
        List<Oid> ret = null;
        List objList = weakCache.getObjects();
        // Returns null, not an empty list, when the weak cache has no objects.
        if (objList == null || objList.size() == 0) {
            return ret;
        }

        ret = new ArrayList<Oid>();
        BusinessEntityRef current = null;
        final int size = objList.size();
        for (int i=0; i<size; i++) {
        	// Elements of weakCache.getObjects() are treated as refs here; null entries are
        	// skipped.
        	current = (BusinessEntityRef)objList.get(i);
        	if (current == null) {
        		continue;
        	}
        	ret.add(current.getOid());
        }
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getWeakObjectList() ret size= "+ret.size());
        }
        return ret;
    }

    /**
     * preAdd
     *
     * For a shared context, moves the bo to this ctxt from its owner ctxt if ctxt!=bo.ownerCtxt;
     * for a session context, the bo must already be owned by this ctxt.
     */
    private void preAdd(BusinessEntity bo) throws BOException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>preAdd(BusinessEntityImpl bo.oid="+bo.oid+")");
        }
        // Shared and session contexts differ only here: the first can adopt entities, the second
        // only accepts its own.
        if (shared) {
            logger.info("--adding to shared BOE cache");
            if (!Factory.getBusinessEntityManager().canAddToSharedCache(bo)) {
                throw new BusinessEntityException(bo, new LocalizedMessage("BO_NO_ADD_TO_SHARED", bo.getOid()));
            } 
            if (bo.getOwnerBoContext() != this) {
                // Take it away from its previous owner context & make it our own
                bo.getOwnerBoContext().remove(bo);
                bo.setOwnerBoContext(this);
            }
        } else {
            logger.info("--adding to session BOE cache");
            // TODO: for session cache, do we:
            // 1. throw exception
            // 2. transfer ownership of bo into session cache from caller ownership cache
            // 3. pass the bo to the owner cache as defined by the caller
            if (bo.getOwnerBoContext() != this) {
                throw new BusinessEntityContextException(new LocalizedMessage("BO_ADD_NOT_OWNER_CONTEXT"));
            }
        }

    }

    /**
     * Pins a persistent entity in the strong cache under its memory policy; a no-op without a
     * strong cache or for a non-persistent oid, and the weak cache is left alone.
     */
    void promoteMemoryPolicy(BusinessEntity bo) {
        if (strongCache == null) {
            return;
        }
        Oid oid = bo.getOid();
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("--promoteMemoryPolicy(oid = "+oid+")");
        }
        if (oid.isPersistent()) {
            strongCache.put(oid, bo);
        }
    }


    /**
     * Clears the weak cache, the strong cache and the clone map in that order.
     */
    void reset() {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>reset()");
        }
        weakCache.clear();
        if (strongCache != null) {
            strongCache.clear();
        }
        if (mapBoxos != null) {
        	mapBoxos.clear();
        }
    }

	/**
	 * Stops at the first entity attached to a workspace that is not invalid, logs a warning naming
	 * its oid and returns true; returns false when none is attached or the context is empty.
	 */
	public boolean containsValidWorkspaces() {
		if (logger.isInfoEnabled()) logger.info(">> containsValidWorkspaces()");
		boolean anyValidWorkspaces = false;
		List objects = getObjects();
		for (int i=0; i<objects.size(); i++) {
			TaBusinessEntity be = (TaBusinessEntity)objects.get(i);
			BusinessEntity impl = null;
			// getObjects may yield either implementation objects or refs, so both are unwrapped to
			// reach the workspace.
			if (be instanceof BusinessEntity) {
				impl = (BusinessEntity)be;
			} else {
				BusinessEntityRef ref = (BusinessEntityRef)be;
				impl = ref.getBoImpl();
			}
			Workspace ws = impl.getCurrentWorkspace();
			if (ws != null && !ws.isInvalid()) {
				logger.warn("OiD: "+be.getOid()+" is attached to valid Workspace");
				anyValidWorkspaces = true;
				break;
			}
		}
		if (logger.isInfoEnabled()) logger.info("<< containsValidWorkspaces(), return = "+anyValidWorkspaces);
		return anyValidWorkspaces;
	}
	/**
	 * @see com.brivelio.ta.bo.BusinessEntityContext#addBoxo(com.brivelio.ta.bo.TaBusinessEntity, com.brivelio.ta.bo.TaBusinessEntity)
	 */
	public void addBoxo(TaBusinessEntity bo, TaBusinessEntity boClone) throws BOException {
		if (logger.isEnabledFor(Level.INFO)) {
	    	logger.info(">>add(addBoxo bo.oid="+bo.getOid()+")");
	    }
		// A second call for the same key replaces the stored clone; lookup uses the entity's
		// equals and hashCode.
		mapBoxos.put(bo, boClone);
	}
	/**
	 * @see com.brivelio.ta.bo.BusinessEntityContext#containsBoxo(com.brivelio.ta.bo.TaBusinessEntity)
	 */
	public boolean containsBoxo(TaBusinessEntity bo) throws BOException {
		if (logger.isEnabledFor(Level.INFO)) {
	        logger.info(">>add(existBoxo bo.oid="+bo.getOid()+")");
	    }
	    return mapBoxos.containsKey(bo);
	}
	/**
	 * @see com.brivelio.ta.bo.BusinessEntityContext#removeBoxo(com.brivelio.ta.bo.TaBusinessEntity)
	 */
	public void removeBoxo(TaBusinessEntity bo) throws BOException {
		if (logger.isEnabledFor(Level.INFO)) {
	        logger.info(">>add(removeBoxo bo.oid="+bo.getOid()+")");
	    }
	    mapBoxos.remove(bo);
	}
	/**
	 * @see com.brivelio.ta.bo.BusinessEntityContext#getMapBoxos()
	 */
	public Map<TaBusinessEntity, TaBusinessEntity> getMapBoxos() {
		// Returns the live synchronized map, not a copy; iterating it needs a synchronized block
		// on the returned map.
		return mapBoxos;
	}

}
