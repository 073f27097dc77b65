package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * An AlreadyLockedException that differentiates a concurrent guard being locked for update
 * from a row already being locked.
 */
public class CGAlreadyLockedException extends AlreadyLockedException
{
	/**
	 * Catching AlreadyLockedException also catches this, so a handler that needs to tell a guard
	 * lock from a row lock must catch this subtype first.
	 */
	public CGAlreadyLockedException()
	{
		super();
	}
	
	public CGAlreadyLockedException(String message) 
	{
        super(message);
    }

    public CGAlreadyLockedException(LocalizedMessage lm) {
        super(lm);
    }

    public CGAlreadyLockedException(Exception t, String message) 
	{
        super(t, message);
    }

    public CGAlreadyLockedException(Exception t, LocalizedMessage lm) {
        super(t, lm);
    }
}
