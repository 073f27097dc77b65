package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Default simple memory logic applying a time period since
 * the entity was last accessed. If the TaBusinessEntity
 * has not been accessed in that time period then it can be removed
 * from memory
 */
public class MemoryPolicy implements IMemoryPolicy {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(MemoryPolicy.class.getName()));

    //10 seconds in milliseconds
    private long lastAccessTimeout = DEFAULT_CACHE_MILLIS;

    public MemoryPolicy() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>MemoryPolicy(), value=" + this);
        }
    }
    
    public MemoryPolicy(long lastAccessTimeout) {
        this.lastAccessTimeout = lastAccessTimeout;
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>MemoryPolicy(), value=" + this);
        }
    }
    
    public boolean applyMemoryPolicy(TaBusinessEntity boe) throws TaException {
        // Exactly equal to the timeout is not expired; e.g. timeout 10000, last access 10000 ms
        // ago keeps it, 10001 evicts.
        long elapsedSinceLastAccess = System.currentTimeMillis() - boe.getLastAccess();
              
        if (elapsedSinceLastAccess > lastAccessTimeout) {
            return true;
        }
        return false;
    }

    @Override 
    public String toString() {
        return super.toString() + ", lastAccessTimeout=" + lastAccessTimeout;
    }

}
