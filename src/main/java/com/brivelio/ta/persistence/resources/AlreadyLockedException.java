package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * This is a LockFailException that should be thrown by the persistence layer to signify that the locking
 * failure is because of a record being already locked.
 */
public class AlreadyLockedException extends LockFailException
{
	/**
	 * All five constructors only pass their arguments to LockFailException, so message and cause
	 * handling is whatever that class does.
	 */
	public AlreadyLockedException()
	{
		super();
	}
	
	public AlreadyLockedException(String message) 
	{
        super(message);
    }

    public AlreadyLockedException(LocalizedMessage lm) {
        super(lm);
    }

    public AlreadyLockedException(Exception t, String message) 
	{
        super(t, message);
    }

    public AlreadyLockedException(Exception t, LocalizedMessage lm) {
        super(t, lm);
    }
}
