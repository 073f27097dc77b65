package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * A workspace operation (save, delete, lock, commit, rollback, savepoint) failed.
 * Unchecked; the cause, where there is one, is kept.
 */
@SuppressWarnings("serial")
public class WorkspaceException extends TaException
{
    public WorkspaceException(String key)
    {
        super(key);
    }

    public WorkspaceException(LocalizedMessage lm)
    {
        super(lm);
    }

    /**
     * @param noErrorLog true to skip the error log of the stack trace
     */
    public WorkspaceException(LocalizedMessage lm, boolean noErrorLog)
    {
        super(lm, noErrorLog);
    }

    public WorkspaceException(Throwable cause, String key)
    {
        super(cause, key);
    }

    public WorkspaceException(Throwable cause, LocalizedMessage lm)
    {
        super(cause, lm);
    }
}
