package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.TaException;

/**
 * Interface for applying memory policy. How a memory policy is applied is
 * left to the implementing class. This provides clear separation of policy elements
 * from the policy itself ( which is calculated and enforced by the implementation
 * of this interface ).
 */
public interface IMemoryPolicy {
    
    /**
     * These strings are configuration keys for cache and memory settings; values are read
     * elsewhere.
     */
    String MEMORY_POLICY = "TAMemoryPolicy";
    
    String MEMORY_SHARED_CACHE_CLASSES = "SharedCacheClasses";
    String MEMORY_SESSION_CACHE = "SessionCache";

    String MEMORY_SHARED_CACHE_MILLIS = "SharedCacheMillis";
    String MEMORY_SESSION_CACHE_MILLIS = "SessionCacheMillis";
    String MEMORY_SHARED_POLICY = "SharedCacheMemoryPolicy";
    String MEMORY_SESSION_POLICY = "SessionCacheMemoryPolicy";

    String MEMORY_THREAD_SLEEP = "SleepInterval";
    
    //10 seconds in milliseconds
    long DEFAULT_CACHE_MILLIS = 10 * 1000;
    
    /**
     * Method applies the memory policy to the entity to see if
     * this entity has remained untouched for a long period of time
     * @param boe the entity
     * @return true if the policy suggests removing entity from memory
     */
    public boolean applyMemoryPolicy(TaBusinessEntity boe) throws TaException;
}
