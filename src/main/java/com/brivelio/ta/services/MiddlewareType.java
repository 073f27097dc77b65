package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Wraps a middleware type of a service provider.
 *
 *
 */
public final class MiddlewareType
    {
    // Type-safe logger
    static final Logger logger
    = Logger.getLogger(LogUtils.loggerName(MiddlewareType.class.getName()));

    // ID's
    public static final short LOCAL_ID      = 0;
    /**
     * Id 3 is unused; getStringValue maps it, and any other unlisted id, to "unknown".
     */
    public static final short CORBA_ID      = 1;
    public static final short EJB_ID        = 2;
    public static final short CORBA2_3_ID   = 4;
    public static final short SOAP_ID       = 5;
    public static final short MDB_ID        = 6;

    // Tangible instances
    public static final MiddlewareType LOCAL    = new MiddlewareType(LOCAL_ID);
    /**
     * Shared instances built at class load; equality still compares ids, matching hashCode.
     */
    public static final MiddlewareType CORBA    = new MiddlewareType(CORBA_ID);
    public static final MiddlewareType EJB      = new MiddlewareType(EJB_ID);
    public static final MiddlewareType CORBA2_3 = new MiddlewareType(CORBA2_3_ID);
    public static final MiddlewareType SOAP     = new MiddlewareType(SOAP_ID);
    public static final MiddlewareType MDB      = new MiddlewareType(MDB_ID);

    private short id;

    //-------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param id - Middleware id.
     */
    private MiddlewareType(final short id)
        {
        this.id = id;
        }

    //-------------------------------------------------------------------------
    /**
     * Returns the Id of the MiddlewareType instance.
     *
     * @return short Id of the MiddlewareType instance.
     */
    public short getId()
        {
         if (logger.isEnabledFor(Level.INFO))
            {
            logger.info("<<Return getId() : "
                   + this.id);
            }

        return this.id;
        }

    //-------------------------------------------------------------------------
    /**
     * Returns a hash code value for the object.
     *
     * @return int - Middleware id.
     */
    public int hashCode()
        {
        return this.id;
        }

    //-------------------------------------------------------------------------
    /**
     * Compare this instance to another object.
     * @param Object            Another object to compare this instance against.
     * @return boolean          True is this instance and other are the same.
     */
    public boolean equals(final Object object)
        {
        if (this != object)
            {
            if (object instanceof MiddlewareType)
                {
                final MiddlewareType other = (MiddlewareType)object;
                // Id alone decides equality, consistent with hashCode.
                return (id == other.id);
                }

            return false;
            }

        return true;
        }

    //-------------------------------------------------------------------------
    /**
     * Return the String Value of the MiddlewareType instance.
     *
     * @return String String Value of the MiddlewareType instance.
     */
    public String getStringValue()
        {
        switch (this.id)
            {
            case LOCAL_ID:
                return "LOCAL";
            case CORBA_ID:
                return "CORBA";
            case EJB_ID:
                return "EJB";
            case CORBA2_3_ID:
                // CORBA2_3 reports the same text as CORBA, so the string alone cannot tell the two
                // apart.
                return "CORBA";
            case SOAP_ID:
                return "SOAP";
            case MDB_ID:
                return "MDB";
            default:
                return "unknown";
            }

        }

    //-------------------------------------------------------------------------
    /**
        * Returns a String representation of MiddlewareType objects.
        * @return String           The string representation of object.
        */
      public String toString()
           {
           // Prefixes the Object representation, e.g. "...MiddlewareType@1b6d3586 id=4".
           StringBuffer sb = new StringBuffer(super.toString());

            // Add object members into the string buffer.
            sb.append(" id=").append(this.id);

            return sb.toString();
           }

    }
