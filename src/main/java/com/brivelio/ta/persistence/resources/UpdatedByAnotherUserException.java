package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * Optimistic locking failure: the row to update or delete was changed (or removed) by another
 * user since it was read, so no row matched its version.
 */
@SuppressWarnings("serial")
public class UpdatedByAnotherUserException extends LockFailException
{
    /**
     * A LockFailException, so handlers of lock failures also catch this one.
     */
    public UpdatedByAnotherUserException(LocalizedMessage lm)
    {
        super(lm);
    }
}
