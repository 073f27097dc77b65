/*
 * Exception type for a query join that cannot be built over the underlying data. It carries a
 * plain or localized message and optionally a cause, and its constructors pass these straight to
 * TaException.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * This exception is thrown when a query join is specified which is not possible, given the underlying data.
 */
public class InvalidQueryJoinColumnException extends TaException
{
    /**
     * Each constant's value equals its own name, so one string serves as both identifier and key.
     */
    public static final String QUERYJOINCOLUMNS_NO_TABLE = "QUERYJOINCOLUMNS_NO_TABLE";

    public static final String QUERYJOINCOLUMNS_NO_JOINS = "QUERYJOINCOLUMNS_NO_JOINS";

    public static final String QUERYJOINCOLUMNS_ALTERNATIVE_JOIN_SPECIFIED = "QUERYJOINCOLUMNS_ALTERNATIVE_JOIN_SPECIFIED";
    
    public static final String QUERYJOINCOLUMNS_NO_ALIAS_IN_SELECT = "QUERYJOINCOLUMNS_NO_ALIAS_IN_SELECT";
    
    public static final String QUERYJOINCOLUMNS_NO_ALIAS_IN_ORDER = "QUERYJOINCOLUMNS_NO_ALIAS_IN_ORDER";
    
    public static final String QUERYJOINCOLUMNS_COUNT_NOT_SUPPORTED = "QUERYJOINCOLUMNS_COUNT_NOT_SUPPORTED";
    
    public static final String QUERYJOINCOLUMNS_OIDQUERY_NOT_SUPPORTED = "QUERYJOINCOLUMNS_OIDQUERY_NOT_SUPPORTED";
    
    public static final String QUERYJOINCOLUMNS_NO_ALIAS = "QUERYJOINCOLUMNS_NO_ALIAS";
    
    public static final String QUERYJOINCOLUMNS_FROM_ALIASED = "QUERYJOINCOLUMNS_FROM_ALIASED";

    public static final String QUERYJOINCOLUMNS_TO_NOT_ALIASED = "QUERYJOINCOLUMNS_TO_NOT_ALIASED";
    
    public static final String QUERYJOINCOLUMNS_DIFFERENT_PERSISTENCE_SERVICE = "QUERYJOINCOLUMNS_DIFFERENT_PERSISTENCE_SERVICE";

    public InvalidQueryJoinColumnException ()
    {
        super();
    }


    public InvalidQueryJoinColumnException (String mesg)
    {
        super(mesg);
    }


    public InvalidQueryJoinColumnException (LocalizedMessage msg)
    {
        super(msg);
    }


    /**
     * Keeps the causing exception together with the localized message.
     */
    public InvalidQueryJoinColumnException (Exception e, LocalizedMessage msg)
    {
        super(e, msg);
    }
}
