package com.brivelio.ta.kernel;

import com.brivelio.ta.common.util.CommonLogUtils;
import com.brivelio.ta.util.LocalizedMessage;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The Money Exception
 *
 */
public class MoneyException extends TaException {

    /**
     * The logger is shared by every MoneyException instance.
     */
    private static final Logger LOGGER = Logger.getLogger(CommonLogUtils
            .loggerName(MoneyException.class.getName()));
    
    /**
     * Instantiate a <code>MoneyException</code> object.
     */
	public MoneyException() {
		// Every constructor logs itself at ERROR level, so each instance is logged once when it is
		// built, whether or not it is thrown.
		super();
        if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("MoneyFormatException", this);
        }
	}

    /**
     * Instantiate a <code>MoneyException</code> object.
     * 
     * @param key
     *            <code>String</code> key
     */
    public MoneyException(String key) {
    	// Same logging as the no-argument constructor; the text says MoneyFormatException although
    	// the class is MoneyException.
    	super(key);
        if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("MoneyFormatException ", this);
        }
    }

    /**
     * Instantiate a <code>MoneyException</code> object.
     * 
     * @param msg
     *            <code>LocalizedMessage</code> localized message
     */
    public MoneyException(LocalizedMessage msg) {
    	super(msg);
        if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("MoneyFormatException ", this);
        }
    }

    /**
     * Instantiate a <code>MoneyException</code> object
     * based upon another Exception
     * 
     * @param excp
     *            <code>Exception</code> Underlying exception
     * @param key
     *            <code>String</code> key
     */
    public MoneyException(Exception excp, String key) {
    	// The cause is passed to the superclass and is part of the logged exception.
    	super(excp, key);
        if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("MoneyFormatException ", this);
        }
    }

    /**
     * Instantiate a <code>MoneyException</code> object
     * based upon another Exception
     * 
     * @param excp
     *            <code>Exception</code> Underlying exception
     * @param msg
     *            <code>LocalizedMessage</code> localized message
     */
    public MoneyException(Exception excp, LocalizedMessage msg) {
    	super(excp, msg);
        if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error("MoneyFormatException ", this);
        }
    }
}
