package com.brivelio.ta.classinformation;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/************************************************************************
 * 
 * A class to encapsulate a transaction type value. 
 * 
 ************************************************************************/
class TransactionType 
{
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TransactionType.class.getName()));
	
	/** The object value of this transaction type. */
    private String value;

    /**
     * Construct a transactionType with a particular value. 
     * @param value The value of the transaction type. 
     */
    TransactionType(String value) 
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<TransactionType(String value = " + value + ")" );
        }
        // Null is stored as given; no check is made on the value.
        this.value = value;
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            // Logging the object after assignment confirms the stored value through toString.
            LOGGER.info( "<<TransactionType(String value = " + value + "), value = " + this + ")" );
        }
    }

    /**
     * @param value the value to set
     */
    void setValue(String value) 
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setValue(String value = " + value + ")" );
        }
        // Replaces the value without any check, so null or an empty string is accepted.
        this.value = value;
    }

    /**
     * @return the object value
     */
    String getValue() 
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getValue(String value = " + value + ")" );
        }
        return value;
    }

    /**
     * toString method: creates a String representation of the object
     * @return the String representation
     */
    public String toString()
    {
        StringBuilder strb = new StringBuilder("");
        
        // The platform line separator is read on every call, so output line endings follow the
        // host system.
        strb.append("TransactionType: ").append(System.getProperty("line.separator"));
        strb.append("value: ").append(this.value).append(System.getProperty("line.separator"));
        
        return strb.toString();
    }
}
