package com.brivelio.ta.util;

import com.brivelio.ta.bo.Oid;

import org.apache.log4j.Logger;

/**
 * A structure for holding a BRIVELIO Oid object.
 * 
 */
public final class OidHolder {

   /*
     *  initialise our logger
     */
    static final Logger 
        logger = Logger.getLogger(
                    LogUtils.loggerName(OidHolder.class.getName()));

    
    /**
     * Holds a BRIVELIO Oidobject
     */
    private Oid value;

    /**
     * Default constructor that initialises a default Oid object
     */
    public OidHolder() {
        // Unlike the other constructor, this one always starts with a new Oid, never null.
        value = new Oid();
        if (logger.isInfoEnabled()) {
            logger.info(">>OidHolder() value=" + value);
        }
    }

    /**
     * Constructor that intialises the value to the BRIVELIO Oid object
     * value passed
     * @param initialValue the initial BRIVELIO Oid object value to be passed.
     */
    public OidHolder(Oid initialValue) {
        if (logger.isInfoEnabled()) {
            logger.info(">>OidHolder(Oid " + initialValue + ")");
        }
        value = initialValue;
    }

    /**
     * Returns the current BRIVELIO Oid  object value.
     * @return current BRIVELIO Oid object value
     */
    public Oid getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(Oid ret " + value + ")");
        }
        return value;
    }

    /**
     * Sets the current BRIVELIO Oid Object.
     * @param theValue new BRIVELIO Oid Object
     */
    public void setValue(Oid theValue) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(Oid " + theValue + ")");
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
