package com.brivelio.ta.kernel;

import com.brivelio.ta.persistence.resources.dialects.DB2Dialect;
import com.brivelio.ta.stats.Statistics;
import com.brivelio.ta.stats.TAStatsLogger;
import com.brivelio.ta.util.LocalizedException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This is the base checked exception to extend when a client needs to trap a
 * Throwable throw. Exception messages can be localized for internationalisation.
 * It is advised that every application has it's own exception base class which
 * extends this and sets up the correct resource bundle as the extensions method
 * getMessageBundleName, which this class uses to look up the messages.
 */
public class TaCheckedException extends LocalizedException {
    /**
     * Created in every constructor, and lazily again by getCAT, because a transient field is null
     * after deserialization.
     */
    private transient Logger logger;
    private static long checkedExceptionsCumulativeTotal;
    
    /**
     * Shared by all instances and overwritten on each counted construction, so it holds the class
     * name of the most recent counted exception only.
     */
    private static String name;
    
    
    /**
     * Accumulated exception counts, keyed by exception statistics.
     */
    private static final Map exceptionMap = new HashMap();

    /**
     * Create a new TA checked exception.
     */
    public TaCheckedException() {
        // The logger name is derived from the runtime subclass, so each subclass logs under its
        // own "exception." category.
        logger = Logger.getLogger("exception." + LogUtils.loggerName(this.getClass().getName()));
        if(getCAT().isEnabledFor(Level.ERROR)) {
            logger.error("TA Exception", this);
        }
                
        /*count here only if no cause cause Throwable stores the original cause in the cause field*/
        if (this.getCause() == null) {
        	name = this.getClass().getName();
            TAStatsLogger.logException(name, 1);
        }
    }

    /**
     * Create a new TA checked exception with an empty resource string.
     * @param key empty resource string 
     */
    public TaCheckedException(String key) {
        super(key);
        logger = Logger.getLogger("exception." + LogUtils.loggerName(this.getClass().getName()));
        if(getCAT().isEnabledFor(Level.ERROR)) {
            logger.error("TA Exception", this);
        }
        
        /*count here only if no cause cause Throwable stores the original cause in the cause field*/
        if (this.getCause() == null) {
            incCheckedExceptionsCumulativeTotal();
            name = this.getClass().getName();
            TAStatsLogger.logException(name, 1);
        }
    }
    
    public TaCheckedException(LocalizedMessage msg) {
        super(msg);
        logger = Logger.getLogger("exception." + LogUtils.loggerName(this.getClass().getName()));
        if(getCAT().isEnabledFor(Level.ERROR)) {
            logger.error("TA Exception", this);
        }
        
        /*count here only if no cause cause Throwable stores the original cause in the cause field*/
        if (this.getCause() == null) {
            incCheckedExceptionsCumulativeTotal();
            name = this.getClass().getName();
            TAStatsLogger.logException(name, 1);
        }
    }

    /**
     * Create a new TA checked exception, which wraps a lower level exception.
     * @param excp lower level exception
     * @param key empty resource string
     */
    public TaCheckedException(Throwable excp, String key) {
        super(excp, key);
        logger = Logger.getLogger("exception." + LogUtils.loggerName(this.getClass().getName()));
        if(getCAT().isEnabledFor(Level.ERROR)) {
            logger.error("TA Exception", this);
            // The wrapped throwable is passed on for extra detail, which is logged as a second
            // error line after the stack trace.
            logger.error(DB2Dialect.getAdditionalSqlExceptionDetails(excp));
        }
        
        /*count here only if no cause cause Throwable stores the original cause in the cause field*/
        if (this.getCause() == null) {
            incCheckedExceptionsCumulativeTotal();
            name = this.getClass().getName();
            TAStatsLogger.logException(name, 1);
        }
    }

    /**
     * Create a new TA checked exception, which wraps a lower level exception.
     * @param excp lower level exception
     * @param msg exception message
     */
    public TaCheckedException(Throwable excp, LocalizedMessage msg) {
        // Delegates with noErrorLog false, so this form both logs and counts.
        this(excp, msg, false);
    }

    /**
     * Create a new TA checked exception, which wraps a lower level exception.
     * @param excp lower level exception
     * @param msg exception message
     * @param noErrorLog true/false
     */
    protected TaCheckedException(Throwable excp, LocalizedMessage msg, boolean noErrorLog) {
        super(excp, msg);
        logger = Logger.getLogger("exception." + LogUtils.loggerName(this.getClass().getName()));
        // With noErrorLog true, nothing is logged here and, below, neither the total nor the stats
        // logger is updated.
        if (!noErrorLog && getCAT().isEnabledFor(Level.ERROR)) {
            logger.error("TA Exception", this);
            logger.error(DB2Dialect.getAdditionalSqlExceptionDetails(excp));
        }
        
        /*count here only if no cause cause Throwable stores the original cause in the cause field*/
        if (!noErrorLog && this.getCause() == null) {
            incCheckedExceptionsCumulativeTotal();
            name = this.getClass().getName();
            TAStatsLogger.logException(name, 1);
        }
    }


    /**
     *@param key statistics key for the exception type
     *@param value count to add
     */
    public synchronized static void addException(Statistics key, int value) {
        // Keys match on the same VMID and a case-insensitive exception type, not on Statistics
        // equality, so the map is scanned linearly.
        Statistics matchingKey = null;
        Iterator iter = getExceptionMap().keySet().iterator();
        
        // Stops at the first match; at most one entry per VMID and type is expected.
        while(matchingKey == null && iter.hasNext()) {
            Statistics oldkey = (Statistics)iter.next();
            if((oldkey.getVMID() == key.getVMID()) && (oldkey.getExceptionType().equalsIgnoreCase(key.getExceptionType()))) {
                matchingKey = oldkey;
            }
        }
        if (matchingKey != null) {
            //object is not unique, change value
            Integer oldValue = (Integer)exceptionMap.get(matchingKey);
            // The old key is removed and the counter is stored under the new key, so the map keeps
            // the newest Statistics object. For example, a stored count of 3 plus a value of 2 is
            // stored as 5 under key.
            exceptionMap.remove(matchingKey);
            Integer newValue = oldValue+value;
            exceptionMap.put(key,newValue);
        } else {
            // The first report for a VMID and type stores value as is, autoboxed to Integer.
            exceptionMap.put(key,value);
        }
    }

    private static void incCheckedExceptionsCumulativeTotal() {
        // Class lock, the same monitor addException takes, because the ++ on a static long is not
        // atomic.
        synchronized (TaCheckedException.class) {
            ++checkedExceptionsCumulativeTotal;
        }
    }
    
    /**
     *@return the cumulative total of checked exceptions
     */
    public static long getCheckedExecptionsCumulativeTotal() {
        // Read without the class lock.
        return checkedExceptionsCumulativeTotal;
    }    

    /**
     * @return Returns the exceptionMap.
     */
    public static synchronized Map getExceptionMap() {
        // Returns the live map, not a copy; callers that iterate or change it should hold the
        // TaCheckedException.class lock, as addException does.
        return exceptionMap;
    }

    /**
     * Return the name of the bundle containing the messages. This should be
     * overriden by sub-classes to give a base set of messages in a certain
     * domain.
     * @see com.brivelio.ta.util.LocalizedException#getMessageBundleName
     */
    protected String getMessageBundleName() {
            return "com.brivelio.ta.kernel.Exceptions";
    }

    /**
     * Returns the instance logger and recreates it if it is null, for example after
     * deserialization.
     */
    private Logger getCAT() {
        if(logger == null) {
            logger = Logger.getLogger("exception." + LogUtils.loggerName(this.getClass().getName()));           
        }
        return logger;
    }
}
