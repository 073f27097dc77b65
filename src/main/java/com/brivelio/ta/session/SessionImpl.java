package com.brivelio.ta.session;

import com.brivelio.ta.util.CollectionFactory;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of the Session interface
 */
public class SessionImpl implements Session 
{

    static final Logger logger =
        Logger.getLogger(LogUtils.loggerName(SessionImpl.class.getName()));

	/** Last accessed time; used for handling session timeout. */
	private DateTime lastAccessedTime = null;

  	/** Current sessionId. */
    private SessionId sessionId;
	
  	/** Current Data stored in this Session. */
   private Map<String, Object> data;


    /**
	 * Constructor for class Session.
	 * @param sessionId the session Id for the creation
	 * of the Session.
	 */
    public SessionImpl (SessionId sessionId) 
    {
   		this.sessionId = sessionId;
   		// Synchronized map, so single get/put/remove calls are thread safe, but iteration over
   		// attribute names is not.
   		this.data = CollectionFactory.newSynchronizedMap();
    }

	/*
	 *  (non-Javadoc)
	 * @see com.brivelio.ta.session.Session#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String name)
	{
		Object retObject = data.get( name );	
		if ( logger.isEnabledFor( Level.INFO ) ) {
			logger.info( "<< Return " + "getValue(name = " + name + ")" +
				  retObject);
		}
		return retObject; 
	}
	
	/*
	 * The semantics under the name "getValue" 
	 * is exactly the same as getAttribute.
	 */
	public Object getValue (String name)
	{
		return getAttribute(name);
	}

	/*(non-Javadoc)
	 * @see com.brivelio.ta.session.Session#getAttributeNames()
	 */
	public Set<String> getAttributeNames() 
	{
		// Read-only view of the live key set; it reflects later changes and must be iterated under
		// the map's lock if other threads write.
		return Collections.unmodifiableSet(data.keySet());
	}

	/*(non-Javadoc)
	 * @see com.brivelio.ta.session.Session#setLastAccessedTime()
	 */
	public void setLastAccessedTime ()
	{
		// Overwrites the previous time with the current time; used for session timeout handling.
		lastAccessedTime = new DateTime();	
	}

	/*(non-Javadoc)
	 * @see com.brivelio.ta.session.Session#getLastAccessedTime()
	 */
	public DateTime getLastAccessedTime ()
	{
		return lastAccessedTime;
	}
	
	/*(non-Javadoc)
	 * @see com.brivelio.ta.session.Session#putValue(java.lang.String, java.lang.Object)
	 * 
	 * The sematics are exactly the same with setAttribute
	 */
	public void putValue(String name, Object value) 
	{
		if ( logger.isEnabledFor( Level.INFO ) )
		{
			logger.info( ">> putValue(name = " + name + 
				", value = " + value + ")" );
		}

		// A value for an existing name replaces the previous one.
		data.put(name, value );
	}

	/*(non-Javadoc)
	 * @see com.brivelio.ta.session.Session#setAttribute(java.lang.String, java.lang.Object)
	 */
	public void setAttribute(String name, Object value) 
	{
		if ( logger.isEnabledFor( Level.INFO ) )
		{
			logger.info( ">> setAttribute(name = " + name + 
				", value = " + value + ")" );
		}

		data.put(name, value );

	}
	
	/*(non-Javadoc)
	 * @see com.brivelio.ta.session.Session#getSessionId()
	 */
	public SessionId getSessionId ()
    {
		if ( logger.isEnabledFor( Level.INFO ) )
			logger.info( "<< Return getSessionId() : " + sessionId );
		return sessionId;
    }
   
   	/*(non-Javadoc)
	 * @see com.brivelio.ta.session.Session#removeAttribute(java.lang.String)
	 */
    public void removeAttribute (String name) 
    {
   		if (logger.isInfoEnabled())
   		{
   			logger.info( ">> removeAttrinute(String name=" + name + ")");
   		}
   		
		// Removing an absent name does nothing.
		data.remove ( name );
	}

	public void setSessionId( SessionId sessionId )
	{
		// Replaces the id without checking it; SessionManager compares this id to decide whether
		// to reuse the session.
		this.sessionId = sessionId;
	}
}
