package com.brivelio.ta.persistence.resources;

/**
 * A workspace listener or a BO callback (prePersist, preDelete, pre-commit) failed or was
 * called when it is not allowed.
 */
@SuppressWarnings("serial")
public class WorkspaceCallbackException extends WorkspaceException
{
    public WorkspaceCallbackException(String key)
    {
        super(key);
    }

    public WorkspaceCallbackException(Throwable cause, String message)
    {
        super(cause, message);
    }
}
