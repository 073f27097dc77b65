/*
 * Checked form of the "persistent object not found" condition. Every constructor passes its
 * arguments unchanged to TaCheckedException, so the message, cause and logging behaviour all come
 * from that base class.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.kernel.TaCheckedException;
import com.brivelio.ta.util.LocalizedMessage;

/**<p>
 * Checked exception used to flag the case where we are expecting a persistent object and it cannot be found.</p>
 */
public class NoSuchPersistentObjectCheckedException extends TaCheckedException
{
    public NoSuchPersistentObjectCheckedException()
    {
        super();
    }

    public NoSuchPersistentObjectCheckedException(String id)
    {
        super(id);
    }

    public NoSuchPersistentObjectCheckedException(LocalizedMessage message)
    {
        super(message);
    }

    public NoSuchPersistentObjectCheckedException(Exception e, String id)
    {
        super(e, id);
    }

    public NoSuchPersistentObjectCheckedException(Exception e, LocalizedMessage message)
    {
        super(e, message);
    }

    /**
     * The extra flag is handed straight to the base constructor, which decides what it means.
     */
    public NoSuchPersistentObjectCheckedException(Exception e, LocalizedMessage message,
                                                  boolean noSuchPersistentObjectErrorLog)
    {
        super(e, message, noSuchPersistentObjectErrorLog);
    }
}
