package com.brivelio.ta.util;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.kernel.Money;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A structure for holding a BRIVELIO money object.
 * 
 */
public final class MoneyHolder {

   /*
     *  initialise our logger
     */
    static final Logger 
        logger = Logger.getLogger(
                    LogUtils.loggerName(MoneyHolder.class.getName()));

    
    /**
     * Holds a BRIVELIO money object
     */
    private Money value;

    /**
     * Default constructor that initialises a default money object
     */
    public MoneyHolder() {
        if (logger.isInfoEnabled()) {
            logger.info(">>MoneyHolder()");
        }

        // If Money cannot be built, the error is only logged and the value stays null.
        try {
            value = new Money();
        } catch (
            BOException boe) {
            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error(">> MoneyHolder() could not initilised default " +
                    "money : ex is " + boe);
            }
        }
    }

    /**
     * Constructor that intialises the value to the BRIVELIO money object
     * value passed
     * @param initialValue the initial BRIVELIO money object value to be passed.
     */
    public MoneyHolder(Money initialValue) {
        if (logger.isInfoEnabled()) {
            logger.info(">>MoneyHolder(Money " + initialValue + ")");
        }
        // The given Money is stored as passed, and null is accepted.
        value = initialValue;
    }

    /**
     * Returns the current BRIVELIO money object value.
     * @return current BRIVELIO Money object value
     */
    public Money getValue() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getValue(Money ret " + value + ")");
        }
        return value;
    }

    /**
     * Sets the current BRIVELIO Money Object.
     * @param theValue new BRIVELIO Money Object
     */
    public void setValue(Money theValue) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setValue(Money " + theValue + ")");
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
