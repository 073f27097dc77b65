package com.brivelio.ta.session;

import com.brivelio.ta.util.DateTime;

import java.util.Set;

/**
 * Attributes are stored by name; putValue and setAttribute are two names for the same write.
 */
public interface Session 
{
   /**
     * Add a new name-value pair to this session.
     * @param name the name of the attribute to set
     * @param value the value for the object to set.
     */
    public void putValue (String name, Object value);
	
	/**
	 * Get the SessionId 
	 * @return  SessionId SessionId
	 */
	public SessionId getSessionId ();
	
	/**
	 * Get a stored attribute from the current session.
	 * @param name of the attribute to retrieve.
	 * @return the object.
	 */
	public Object getAttribute (String name); 

	
	/**
	 * Get a set of Strings representing the attribute names from the current 
	 * session.
	 * @return set of String objects representing attribute names
	 */
	public Set getAttributeNames();

	/**
	 * Set a named value in the Session.
	 * @param name name of the attribute to set
	 * @param value the value for the object to set.
	 */
	public void setAttribute(String name, Object value);
     
	/**
	 * Return the time of last access.
	 * @return the DateTime object representing the time of last access.
	 */
	public DateTime getLastAccessedTime ();

	/**
	 * Set the time of last access to the current time.
	 */
	public void setLastAccessedTime ();
	
	/**
	 * Remove a value from the session
	 * @param name attribute name to be deleted.
	 */
    public void removeAttribute(String name);
    
    /**
     * Set the session Id 
     * @param sessionId SessionId to set into Session.
     */
    public void setSessionId( SessionId sessionId );
    
}
