package com.brivelio.ta.kernel;

import com.brivelio.ta.persistence.resources.dialects.DB2Dialect;
import com.brivelio.ta.stats.TAStatsLogger;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LocalizedRuntimeException;
import com.brivelio.ta.util.LogUtils;

import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This is the base TA Exception. All TA exceptions should be derived
 * from this.
 *
 */
public class TaException extends LocalizedRuntimeException {
    public static final String DEFAULT_BUNDLE = "com.brivelio.ta.kernel.Exceptions";

    /**
     * The logger is transient, so after deserialization it is null; getCAT recreates it, and that
     * is why logging goes through getCAT.
     */
    private transient Logger logger = Logger.getLogger("exception."
            + LogUtils.loggerName(getClass().getName()));
    /**
     * This counter is static for the whole JVM. Increments are synchronized on the class, but the
     * getter reads it without that lock.
     */
    private static long cumulativeTotalTAExceptions = 0;

    /**
     * Base constructor
     */

    public TaException() {
        if (getCAT().isEnabledFor(Level.ERROR)) {
            logger.error("TA Exception", this);
        }

        // Only increase cumulative totals once per exception
        if (getCause() == null) {
            incTAExceptionsCumulativeTotal();
            TAStatsLogger.logException(getClass().getName(), 1);
        }
    }

    /**
     * Constructor with message key
     *
     * @param key e.g. deposit.notsubmitted
     */
    public TaException(String key) {
        super(key);
        if (getCAT().isEnabledFor(Level.ERROR)) {
            logger.error("TA Exception", this);
        }

        // Only increase cumulative totals once per exception
        if (getCause() == null) {
            incTAExceptionsCumulativeTotal();
            TAStatsLogger.logException(getClass().getName(), 1);
        }
    }

    /**
     * Constructor with localized message.
     *
     * @param msg the localized message.
     */
    public TaException(LocalizedMessage msg) {
        this(msg, false);
    }

    /**
     * Constructor with localized message.
     *
     * @param msg the localized message.
     * @param noErrorLog set to true to prevent logging of the stack trace.
     */
    public TaException(LocalizedMessage msg, boolean noErrorLog) {
        super(msg);
        // When noErrorLog is true, both the error log and the counting are skipped, so that
        // exception is absent from the totals as well.
        if (!noErrorLog && getCAT().isEnabledFor(Level.ERROR)) {
            logger.error("TA Exception", this);
        }

        // Only increase cumulative totals once per exception
        if (!noErrorLog && getCause() == null) {
            incTAExceptionsCumulativeTotal();
            TAStatsLogger.logException(getClass().getName(), 1);
        }
    }
    
    /**
    * Constructor with exception chaining and message key
    * @param key e.g. deposit.notsubmitted
    * @param excp Throwable exception reference respresenting the root
    */
   public TaException(Throwable excp, String key) {
       super(excp, key);

        if (getCAT().isEnabledFor(Level.ERROR)) {
            logger.error("TA Exception", this);
            // The extra SQL details are logged for every chained cause, not only database errors;
            // what is printed for other throwables depends on that helper.
            logger.error(DB2Dialect.getAdditionalSqlExceptionDetails(excp));
        }

        // Only increase cumulative totals once per exception
        if (getCause() == null) {
            incTAExceptionsCumulativeTotal();
            TAStatsLogger.logException(getClass().getName(), 1);
        }
   }

    /**
     * Constructor with exception chaining and localized message.
     * @param excp nested throwable.
     * @param msg the localized message.
     */
   public TaException(Throwable excp, LocalizedMessage msg) {
       super(excp, msg);

       if (getCAT().isEnabledFor(Level.ERROR)) {
           logger.error("TA Exception", this);
           logger.error(DB2Dialect.getAdditionalSqlExceptionDetails(excp));
       }

       // Only increase cumulative totals once per exception
       if (getCause() == null) {
           incTAExceptionsCumulativeTotal();
           TAStatsLogger.logException(getClass().getName(), 1);
       }
   }

    private static void incTAExceptionsCumulativeTotal() {
        synchronized (TaException.class) {
            cumulativeTotalTAExceptions++;
        }
    }

    /**
     * Get the cumulative total of all TA exceptions, filtering exceptions chain.
     *
     * @return the cumulative total of all TA Exceptions.
     */
    public static long getTAExecptionsCumulativeTotal() {
        return cumulativeTotalTAExceptions;
    }


    /**
     * Returns the localized message according
     * to the locale, key, and a list of parameters.
     * Takes into account current Locale and language
     *
     * @param key String denoting key (shall be unique at run-time)
     * @param params array of parameters for substitutions in key
     * @return String corresponding to the localized primary message
     */
    public static String getLocalizedExceptionMessage(String key, Object [] params) {
        return LocalizedMessage.getLocalizedMessage(DEFAULT_BUNDLE, key, params,
                Locale.getDefault());
    }


    /**
     * Returns the localized message according
     * to the locale and key.
     * Takes into account current Locale and language
     *
     * @param key String denoting key (shall be unique at run-time)
     * @return String corresponding to the localized primary message
     */
    public static String getLocalizedExceptionMessage(String key) {
        return LocalizedMessage.getLocalizedMessage(DEFAULT_BUNDLE, key,
                Locale.getDefault());
    }

    /**
     * Returns the message localizer bundle of the Exceptions
     * catalog
     * @return "com.brivelio.ta.kernel.Exceptions"
     */
    protected String getMessageBundleName() {
        return DEFAULT_BUNDLE;
    }

    /**
     * Method to get logger instance
     * @return <code>Logger</code> instance
     */
    private Logger getCAT() {
        // Lazy recreation covers the transient logger after deserialization.
        if (logger == null) {
            logger = Logger.getLogger("exception."
                    + LogUtils.loggerName(getClass().getName()));
        }
        return logger;
    }
}
