package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * This is the base class that should be used by extending
 * classes to signify that the locking failure has occurred because of a
 * blocking condition.
 */
public class BlockedException extends DatabaseLockException
{
	/**
	 * Extends DatabaseLockException, not LockFailException, so catch blocks written for
	 * LockFailException do not catch it.
	 */
	public BlockedException()
	{
		super();
	}
	
	public BlockedException(String message) 
	{
        super(message);
    }

    public BlockedException(LocalizedMessage lm) {
        super(lm);
    }

    public BlockedException(Exception t, String message) 
	{
        super(t, message);
    }

    public BlockedException(Exception t, LocalizedMessage lm) {
        super(t, lm);
    }
}
