package com.brivelio.ta.session;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Thrown for a session identifier that cannot be accepted; as a SessionException it is caught by
 * any handler for that type or for TaException.
 */
public class InvalidSessionIdException extends SessionException
{
    /**
     * Each exception class has its own logger so its output can be filtered by class name.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(InvalidSessionIdException.class.getName()));
	
	/**
	 * Default Constructor (InvalidSessionIdException).
	 */
	public InvalidSessionIdException()
	{
		super();
	}
	
	/**
	 * Constructor
	 * @param message Message for TaException.
	 */
	public InvalidSessionIdException(String message)
	{
		super(message);
	}

   	/**
   	 * Constructor
   	 * @param lm
   	 */
    public InvalidSessionIdException (LocalizedMessage lm) {
    	super(lm);
    }
    
   	/**
   	 * Constructor
   	 * @param e
   	 * @param messageCode
   	 */
	public InvalidSessionIdException (Exception e, String messageCode) {
		super(e, messageCode);
	}

	/**
   	 * Constructor
	 * @param e
	 * @param lm
	 */
	public InvalidSessionIdException (Exception e, LocalizedMessage lm) {
		super(e, lm);
	}

}
