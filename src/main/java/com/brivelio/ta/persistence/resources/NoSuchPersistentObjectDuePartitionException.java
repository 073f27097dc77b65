package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LocalizedMessage;

/**<p>
 * Extension of NoSuchPersistentObjectException indicating that not being
 * able to find the object could be due to the partition it was looked for in.</p>
 */
public class NoSuchPersistentObjectDuePartitionException extends NoSuchPersistentObjectException
{
    /**
     * Extends the unchecked not-found exception, so existing handlers for
     * NoSuchPersistentObjectException also catch this partition case.
     */
    public NoSuchPersistentObjectDuePartitionException(String id)
    {
        super(id);
    }

    /**
     * The veto flag is forwarded to a constructor that is protected in the parent, so it can be
     * reached only through subclasses or this package.
     */
    public NoSuchPersistentObjectDuePartitionException(LocalizedMessage message, boolean vetoException)
    {
        super(message, vetoException);
    }

    public NoSuchPersistentObjectDuePartitionException(LocalizedMessage message)
    {
        super(message);
    }

    public NoSuchPersistentObjectDuePartitionException(Exception e, String id)
    {
        super(e, id);
    }

    public NoSuchPersistentObjectDuePartitionException(Exception e, LocalizedMessage message)
    {
        super(e, message);
    }
}
