package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.resources.ResourceException;
import com.brivelio.ta.util.LocalizedMessage;

import java.sql.SQLException;

/**<p>
 * Something bad happened while using the persistence device. Details will be in the message.
 * Where available, the vendor error code of the underlying cause is kept.
 * </p>
 */
public class PersistenceException extends ResourceException
{
    /**
     * Serialisation identifier
     */
    private static final long serialVersionUID = 1L;

    /**
     * The Vendor specific error code
     */
    private int vendorErrorCode = -1;

    /**<p>
     * Basic constructor.</p>
     */
    public PersistenceException()
    {
        super();
    }

    /**<p>
     * Simple constructor which takes a custom
     * String message.</p>
     * @param message the String message.
     */
    public PersistenceException(String message)
    {
        super(message);
    }

    /**<p>
     * Constructor taking a LocalizedMessage and an error log flag.</p>
     * @param lm a Localized message
     * @param vetoException flag passed on to the base exception
     */
    protected PersistenceException(LocalizedMessage lm, boolean vetoException)
    {
        super(lm, vetoException);
    }

    /**<p>
     * A simple constructor which takes a
     * LocalizedMessage.</p>
     * @param lm a Localized message
     */
    public PersistenceException(LocalizedMessage lm)
    {
        super(lm);
    }

    /**<p>
     * Constructs a new PersistenceException with reason
     * and initialcause.</p>
     *
     * <p>If an SQLException or a persistence exception
     * is passed in as the initial cause, the error code is copied from the passed
     * in exception.</p>
     *
     * @param initialcause The source (child) exception
     * @param reason String reason why the exception
     * is being created.<br>
     */
    public PersistenceException(Exception initialcause, String reason)
    {
        super(initialcause, reason);
        // Only a direct SQLException or PersistenceException cause supplies a code; a wrapped
        // SQLException deeper in the chain is not searched, and the code stays -1.
        if (initialcause instanceof SQLException)
        {
            vendorErrorCode = ((SQLException) initialcause).getErrorCode();
        } else if (initialcause instanceof PersistenceException)
        {
            // Copying from a nested PersistenceException passes the original vendor code up
            // through several layers of wrapping.
            vendorErrorCode = ((PersistenceException) initialcause).getVendorErrorCode();
        }
    }

    /**<p>
     * Constructor which takes an initial cause and a
     * LocalizedMessage.</p>
     * @param initialcause The source (child) exception
     * @param message Localized message describing why the exception
     * is being created.
     */
    public PersistenceException(Exception initialcause, LocalizedMessage message)
    {
        super(initialcause, message);
        // Without a matching cause, the code keeps its default of -1, which marks it as unknown.
        setVendorErrorCode(initialcause);
    }

    /**
     * Get Vendor error code
     * @return vendor error code
     */
    public final int getVendorErrorCode()
    {
        return vendorErrorCode;
    }

    /**
     * Constructs a new persistence exception indicating original cause and also setting
     * a vendor error code if available.
     * @param cause The source (child) exception
     * @param source String reason for the original.
     **/
    public PersistenceException(Throwable cause, String source)
    {
        // An Exception argument picks the Exception overload at compile time, so this one is used
        // only for Throwable-typed causes such as Errors.
        super(cause, source);
        setVendorErrorCode(cause);
    }

    /**
     * Set the error code, we can try to copy one from lower level persistence/sql 
     * exceptions if available in the cause.
     * @param e Exception
     */
    private void setVendorErrorCode(Throwable e)
    {
        if (e instanceof SQLException)
        {
            vendorErrorCode = ((SQLException) e).getErrorCode();
        } else if (e instanceof PersistenceException)
        {
            vendorErrorCode = ((PersistenceException) e).getVendorErrorCode();
        }
    }
}
