package com.brivelio.ta.util;

import com.brivelio.ta.kernel.User;

import org.apache.log4j.Logger;

/**
 * <b>UserHolder</b>
 * <p>
 * Wrapper for User object to allow passing it by reference out of a method.
 */
public final class UserHolder
{
    private User value;
    
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(UserHolder.class.getName()));
    
    /**
     *  Constructor
     */
    public UserHolder()
    {
        if (logger.isInfoEnabled()) logger.info(">>UserHolder()");
        // The no-argument holder starts with a fresh User rather than null, so getValue never
        // returns null unless null is set explicitly.
        this.value = new User();   
        if (logger.isInfoEnabled()) logger.info(">>UserHolder() value="+this.value);
    }
    
    /**
     *  Constructor
     */
    public UserHolder(User u)
    {
        // The User is held by reference; changes made through it by the caller are seen by the
        // holder and the reverse.
        if (logger.isInfoEnabled()) logger.info(">>UserHolder(User "+u+")");   
        this.value = u;
    }
    
    /**
     * @return the User.
     */
    public User getValue()
    {
        if (logger.isInfoEnabled()) logger.info(">>getValue(User ret "+value+")");      
        return value;
    }

    /**
     * @param u the User to set.
     */
    public void setValue(User u)
    {
        if (logger.isInfoEnabled()) logger.info(">>setValue(User "+u+")");   
        value = u;
    }

 
    /**
     * This method returns the value of this instance of this class as a String.
     * 
     * @return String - The type value of this instance
     */
    public String toString ()
    {
        StringBuffer sb = new StringBuffer();
        // The output is "toString [" followed by the User's own string and "]".
        sb.append("toString [" + value + "]");
        return sb.toString();
    } 
}
