package com.brivelio.ta.classinformation;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** 
 * A transaction attribute that contains the value. 
 */
class TransactionAttribute  
{
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TransactionAttribute.class.getName()));
    /** Constructs a transaction attribute with the given value. */
    public TransactionAttribute(String newValue) 
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<TransactionAttribute(String value = " + newValue + ")" );
        }
        // A null value is kept as given; toString then prints it as "null".
        value = newValue;
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            // The object is fully built before this second log line, so toString here already
            // reports the assigned value.
            LOGGER.info( "<<TransactionAttribute(String value = " + newValue + "), value = " + this + ")" );
        }
    }
    
    /** 
     * The value of the transaction attribute. 
     */
    private String value; 

    
    /**
     * Sets the value.
     * @param value The value to set.
     */
    public void setValue(String value) 
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setValue(String value = " + value + ")" );
        }
        this.value = value;
    }
    
    /**
     * Gets the value.
     * @return String containing the value.
     */
    public String getValue() 
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getvalue(), return = " + value);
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
        
        // Each part ends with the platform line separator, so the result spans two lines and ends
        // with a separator.
        strb.append("TransactionAttribute: ").append(System.getProperty("line.separator"));
        strb.append("value: ").append(value).append(System.getProperty("line.separator"));
        
        return strb.toString();
    }

}
