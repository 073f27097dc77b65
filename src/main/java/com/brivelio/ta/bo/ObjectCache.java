/*
 * Synchronized HashMap of BusinessEntity values that removes entries chosen by a pluggable
 * IMemoryPolicy, and registers itself with TaMemoryThread when built. Put, get, remove,
 * containsKey and clear each lock on the cache itself. applyMemoryPolicy copies the values under
 * that lock, asks the policy about each entity with no lock held, then takes the lock again to
 * remove the chosen ones by their oid field, so removal only works if entries are keyed by that
 * oid.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The object cache contains BusinessEntity objects and handles expiry
 * by applying a memory policy using the applyMemoryPolicy() method.
 */
public final class ObjectCache extends HashMap {

    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(ObjectCache.class.getName()));

    private IMemoryPolicy memoryPolicy = null;

    // Default constructor is private & should never be used
    private ObjectCache()
    {
        // Throwing here means every cache must be built through the policy constructor, which also
        // registers it.
        throw new InternalError();
    }

    public ObjectCache(IMemoryPolicy memoryPolicy) {
        // 359 is the initial capacity of the backing HashMap.
        super(359);
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>ObjectCache(IMemoryPolicy memoryPolicy="+memoryPolicy+")");

        // The policy is assigned before registration, so when the memory thread first sees this
        // cache its policy field is already set to the argument.
        this.memoryPolicy = memoryPolicy;

        TaMemoryThread.instance().registerObjectCache(this);
    }

    public synchronized Object put(Object key, Object value) {
        return super.put(key, value);
    }

    public synchronized Object remove(Object key) {
        return super.remove(key);
    }

    public synchronized Object get(Object key) {
        return super.get(key);
    }

    public synchronized boolean containsKey(Object key) {
        return super.containsKey(key);
    }

    public synchronized void clear() {
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>clear(), this="+this);

        super.clear();
    }
    
    public void setMemoryPolicy(IMemoryPolicy memoryPolicy) {
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>setMemoryPolicy(IMemoryPolicy="+memoryPolicy);

        this.memoryPolicy = memoryPolicy;
    }
    
    public IMemoryPolicy getMemoryPolicy() {
        if (logger.isEnabledFor(Level.INFO))
            logger.info("<<getMemoryPolicy(), return="+memoryPolicy);

        return memoryPolicy;
    }
    
    public void applyMemoryPolicy() {
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">>applyMemoryPolicy(), this="+this);

        // Copying under the lock lets the policy run on each entity below without blocking put and
        // get, and without iterating a map that may change meanwhile.
        ArrayList valuesCopy = null;
        synchronized (this) {
            valuesCopy = new ArrayList(this.values());
        }

        int size = valuesCopy.size ();
        List removedList = new ArrayList(size);
        
        BusinessEntity obj;
        boolean remove = false;
        boolean debugLog = logger.isEnabledFor(Level.DEBUG);
        
        for (int i=0 ; i<size ; i++)
        {
            // Every value is cast to BusinessEntity; only TaException is caught in this loop, so
            // any other failure ends the pass.
            obj = (BusinessEntity) valuesCopy.get(i);
            try {
                if (debugLog) {
                    logger.debug("--ObjectCache.applyMemoryPolicy() memory policy class ["+memoryPolicy.getClass()+"], to object ["+obj.getOid()+"]");
                }
                remove = memoryPolicy.applyMemoryPolicy(obj);
                if (remove) {
                    if (debugLog) {
                        logger.debug("--ObjectCache removing : "+obj.getOid());
                    }
                    removedList.add(obj);
                }
                else {
                    if (debugLog) {
                        logger.debug("--ObjectCache cannot remove : "+obj.getOid());
                    }
                }
            } catch (TaException e) {
                // A TaException from the policy only skips that entity: it stays cached and the
                // loop goes on to the next value.
                if (logger.isEnabledFor(Level.INFO))
                    logger.info("ObjectCache.applyMemoryPolicy() :", e);
            }
        }
        
        // Removal is by the entity's oid, so if that key now maps to a newer object put since the
        // snapshot, the newer object is the one removed.
        synchronized(this) {
            size = removedList.size();
            for (int i=0 ; i<size ; i++) {
                remove(((BusinessEntity)removedList.get(i)).oid);
            }
        }

        valuesCopy = null;
        removedList = null;
    }

    @Override
    public String toString() {
        return "ObjectCache, memoryPolicy=" + memoryPolicy;
    }

}
