package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LocalizedMessage;

/**<p>
 * Used to flag the case where we are expecting a persistent object and it cannot be found.</p>
 */
public class NoSuchPersistentObjectException extends PersistenceException
{
    /**
     * A PersistenceException subtype, so the vendor error code is copied when built with a cause.
     */
    public NoSuchPersistentObjectException()
    {
        super();
    }

    public NoSuchPersistentObjectException(String id)
    {
        super(id);
    }

    /**
     * Protected so that only subclasses and this package can set the veto flag.
     */
    protected NoSuchPersistentObjectException(LocalizedMessage message, boolean vetoException)
    {
        super(message, vetoException);
    }

    public NoSuchPersistentObjectException(LocalizedMessage message)
    {
        super(message);
    }

    public NoSuchPersistentObjectException(Exception e, String id)
    {
        super(e, id);
    }

    public NoSuchPersistentObjectException(Exception e, LocalizedMessage message)
    {
        super(e, message);
    }
}
