package com.brivelio.ta.session;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Base type for session failures; every constructor passes its arguments straight to TaException.
 */
public class SessionException extends TaException
{
    /**
     * Logger named after this class through LogUtils.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(SessionException.class.getName()));
	
	/**
	 * Default Constructor (SessionException).
	 */
	public SessionException()
	{
		super();
	}
	
	/**
	 * Constructor
	 * @param message Message for TaException.
	 */
	public SessionException(String message)
	{
		super(message);
	}

   	/**
   	 * Constructor
   	 * @param lm
   	 */
    public SessionException (LocalizedMessage lm) {
    	super(lm);
    }
    
   	/**
   	 * Constructor
   	 * @param e
   	 * @param messageCode
   	 */
	public SessionException (Exception e, String messageCode) {
		super(e, messageCode);
	}

	/**
   	 * Constructor
	 * @param e
	 * @param lm
	 */
	public SessionException (Exception e, LocalizedMessage lm) {
		super(e, lm);
	}

}
