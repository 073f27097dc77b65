package com.brivelio.ta.util;

import com.brivelio.ta.bo.Oid;

import org.apache.log4j.Logger;

/**
 * A structure for holding a array of BRIVELIO Oid's.
 * 
 */
public final class OidSequenceHolder {

   /*
     *  initialise our logger
     */
    static final Logger 
        logger = Logger.getLogger(
                    LogUtils.loggerName(OidSequenceHolder.class.getName()));

    
    /**
     * Holds an array of BRIVELIO Oid object
     */
    private Oid[] value;

    /**
     * Default constructor that initialises to an empty array of 
     * Oid objects
     */
    public OidSequenceHolder() {
        if (logger.isInfoEnabled()) {
            logger.info(">>OidSequenceHolder()");
        }
        // An empty array, so the default holder is never null. The other constructor and setValue
        // accept null.
        value = new Oid[0];
    }

    /**
     * Constructor that intialises the array to the BRIVELIO Oid objects
     * array passed
     * @param initialValue the initial array of BRIVELIO Oid objects to be passed.
     */
    public OidSequenceHolder(Oid[] initialValue) {
        if (logger.isInfoEnabled()) {
            // An array concatenated into a string shows its type and identity hash, not its
            // elements. The same applies to the log lines below and to toString.
            logger.info(">>OidSequenceHolder(" + initialValue + ")");
        }
        value = initialValue;
    }

    /**
     * Returns the current array of BRIVELIO Oid objects.
     * @return current BRIVELIO Oid objects array
     */
    public Oid[] getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(Oid[] ret " + value + ")");
        }
        return value;
    }

    /**
     * Sets the current array of BRIVELIO Oid object.
     * @param theValue new array of BRIVELIO Oid object
     */
    public void setValue(Oid[] theValue) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(Oid[]" + theValue + ")");
        }
        value = theValue;
    }

    
    /**
     * Returns a visual representation of the value.
     * @return a String representing the value
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(value);
        sb.append("]");
        return sb.toString();
    }
}
