package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 * A structure for holding a java long.
 *
 */
public final class LongHolder {

    /*
     *  initialise our logger
     */
    static final Logger 
        logger = Logger.getLogger(
                         LogUtils.loggerName(LongHolder.class.getName()));

    
    /**
     * Holds a long
     */
    private long value;

    /**
     * Default constructor that sets value to default long value.
     */
    public LongHolder() {
        // Nothing is assigned here, so the value starts at the field default of 0.
        if (logger.isInfoEnabled()) {
            logger.info(">>LongHolder()");
        }
    }

    /**
     * Constructor that intialises the value to the long value passed
     * @param initialValue the initial long value to be passed.
     */
    public LongHolder(long initialValue) {
        // Each accessor logs at INFO, so heavy use with INFO enabled adds a log line per call.
        if (logger.isInfoEnabled()) {
            logger.info(">>LongHolder(long " + initialValue + ")");
        }
        value = initialValue;
    }

    /**
     * Returns the current long value.
     * @return current long value
     */
    public long getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(long ret " + value + ")");
        }
        return value;
    }

    /**
     * Sets the current long value.
     * @param theValue new long value
     */
    public void setValue(long theValue) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(long " + theValue + ")");
        }
        value = theValue;
    }

    /**
     * Returns a visual representation of the value.
     * @return a String representing the value
     */
    public String toString() {
        // Printed as "toString [value]". For example, 5 gives "toString [5]".
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();
    }
}
