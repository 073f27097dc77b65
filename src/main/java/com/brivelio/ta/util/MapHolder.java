package com.brivelio.ta.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A structure for holding a java Map.
 */
public final class MapHolder {

   /*
     *  initialise our logger
     */
    static final Logger 
        logger = Logger.getLogger(
                    LogUtils.loggerName(MapHolder.class.getName()));

    
    /**
     * Holds a java Map of objects
     */
    private Map value;

    /**
     * Default constructor that sets value to an empty HashMap
     */
    public MapHolder() {
        // Only the no-argument constructor sets a map. The other constructor and setValue store
        // whatever they are given, including null.
        value = new HashMap();
        if (logger.isInfoEnabled()) {
            logger.info(">>MapHolder()");
        }
    }

    /**
     * Constructor that intialises the value to the Map passed
     * @param initialValue the initial Map value to be passed.
     */
    public MapHolder(Map initialValue) {
       if (logger.isInfoEnabled()) {
            // printValue runs before the assignment below, so this log line shows the field while
            // it is still null, not initialValue.
            logger.info(">>MapHolder(Map " + printValue() + ")");
        }
        value = initialValue;
    }

    /**
     * Returns the current Map value.
     * @return current Map value
     */
    public Map getValue() {
       if (logger.isInfoEnabled()) {
            logger.info(">>getValue(Map ret " + printValue() + ")");
        }
        return value;
    }

    /**
     * Sets the current map value.
     * @param theValue new map value
     */
    public void setValue(Map theValue) {
        if (logger.isInfoEnabled()) {
            // This logs the old value, because the field has not yet been replaced.
            logger.info(">>setValue(Map " + printValue() + ")");
        }
        value = theValue;
    }

    
    /**
     * Returns a visual representation of the value.
     * @return a String representing the value
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("toString [");
        sb.append(printValue());
        sb.append("]");
        return sb.toString();
    }

    private String printValue() {
        StringBuffer sb = new StringBuffer();
        // The printed form comes from PrintArrayList.print, and toString and every INFO log line
        // go through it.
        PrintArrayList.print(sb, value);        
        return sb.toString();
    }
  
}
