package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LocalizedRuntimeException;

/**
 * LockFailException indicates that change has been stopped by lock
 * 
 * 
 */
@SuppressWarnings("serial")
public abstract class LockFailException extends LocalizedRuntimeException
{

    /**
     * Default constructor: this will produce a LockFailException indicating that a lock occurred (with no further
     * specification of the lock).
     */
    public LockFailException(){};

	/**
	 * Constructor for detailed info and description about lock problem (a particular
	 * lock).
	 * 
	 * @param messageKey
	 *            - message for exception.
	 */
	public LockFailException(final String messageKey) {
		// The message key is passed to LocalizedRuntimeException for lookup of the localized text.
		super(messageKey);
	}

	/**
	 * Constructor for detailed info and description about lock problem (a particular
	 * lock).
	 * 
	 * @param message
	 *            - localized message for exception.
	 */
	public LockFailException(final LocalizedMessage message) {
		super(message);
	}

	/**
	 * Constructor for detailed info and description about lock problem (a particular
	 * lock).
	 * 
	 * @param ex
	 *            - cause exception.
	 * @param messageKey
	 *            - message for exception.
	 */
	public LockFailException(final Exception ex,final String messageKey) {
		// Keeps the cause exception so the underlying lock or database error stays in the stack
		// trace.
		super(ex, messageKey);
	}

	/**
	 * Constructor for detailed info and description about lock problem (a particular
	 * lock).
	 * 
	 * @param ex
	 *            - cause exception.
	 * @param message
	 *            - localized message for exception.
	 */
	public LockFailException(final Exception ex,final LocalizedMessage  message) {
		super(ex, message);
	}
}
