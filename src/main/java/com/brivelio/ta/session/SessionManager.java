package com.brivelio.ta.session;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOModelAccessLog;
import com.brivelio.ta.dms.webdav.helpers.WebDAVHelper;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaContextManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.TaRequestContext;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The class SessionManager manages the different types of Session
 * used in TA Architecture. <br>
 * This is a singleton, please use getInstance() method in order
 * to retrieve the unique instance. <br>
 * Instances are stored directly in the Context, so this 
 * means that when someone ask for a session, the session is retrieved
 * in the context.
 */
public class SessionManager 
{
	/** Logger */
	static final Logger logger = 
	    Logger.getLogger(LogUtils.loggerName(SessionManager.class.getName()));
	
	/** Is instance of the singleton. */
	private static final SessionManager instance = new SessionManager();

	/** 
	 * Retrieve the instance of the singleton
	 * @return SessionManager instance of the singleton. 
	 */
	static public final SessionManager getInstance() 
	{
		// The instance is created eagerly at class load, so no locking is needed here.
		if ( logger.isInfoEnabled())
			logger.info( "<< Return getInstance() : " + instance );
		return instance;
	}
     
	/** 
	 * Session Manager constructor.
	 */
	private SessionManager() 
	{
		// Empty default constructor to ensure we aren't instanciated
	}
     
    /**
	 * Retrieves the current Session Identifier from the
	 * TAContext and the Context Manager.
	 * @return SessionId session identifier or null.
	 */	
	private SessionId getSessionId() throws TaContextException
	{
		TaContext   taContext = null;
		Session     session = null;
		SessionId   sessionId = null;

         // Read before the session so the context id is available as a fallback.
         taContext   = TaContext.getCurrentTaContext();

         if (logger.isDebugEnabled())
            logger.debug("Got taContext: " + taContext);
         
         // now get session Id from session, if a session exists
         session = TaContext.getCurrentSession();

         if (logger.isDebugEnabled())
            logger.debug("Got current Session: " + session);

         // No Session, just retrieve the context sessionId. This
         // behavior is needed in order to authenticate the request.
         if (session != null)
         {
             sessionId = session.getSessionId();
             if (logger.isDebugEnabled())
                logger.debug("Got Session id from session");
         }
         else if (session == null)
         {
             sessionId = taContext.getSessionId();           
             if (logger.isDebugEnabled())
                logger.debug("Got Session id from tacontext");
         }

         if ( logger.isInfoEnabled() )
            logger.info( "<<getSessionId() : " + session );

         return sessionId; 
	}
 
    /**
	 * Get the possible Session Associated with<br> 
	 * this thread.
	 * If no Session exists, an exception is 
	 * thrown.
	 * @return Session session associated with the current thread.
	 */
	public  Session getSession() 
    throws TaContextException, SessionException
	{
		Session theSession;
		SessionId sessionId;
		
		sessionId = getSessionId();
		if (null == sessionId)
		{
			// "SESSION_NO_SESSIONID" is passed as a plain message, not as a localized message
			// code.
			throw new SessionException("SESSION_NO_SESSIONID");
		}
		theSession = getSession( sessionId );
		if (logger.isInfoEnabled())
		{
			logger.info("<<getSession() Result = " + sessionId+ ") ");
		}
		return theSession;
	}

    /**
	 * Get the Session associated with this<br>
	 * this sessionId.
	 * @param sessionId
	 * 			the sessionId associated with the requested session.
	 */
	public Session getSession(SessionId sessionId)
	{
		Session theSession = getSession(sessionId, true);
		if (logger.isInfoEnabled())
		{
			// Cannot be null here, because the one-argument overload always asks for creation.
			logger.info("<<getSession(SessionId) Result = " +
			            theSession.toString());
		}
		return theSession;
	}

    /**
     * Get the Session associated with this<br>
     * this sessionId - creates one if asked.
     * @param sessionId
     * 			the sessionId associated with the requested session.
     * @param createIfNull
     * 			if true then force a new session for this sessionId.
     *
     */
    public Session getSession(SessionId sessionId, boolean createIfNull)
    {
        Session session = null;

        // First try to see if we have a session here ...
        session = TaContext.getCurrentSession();

        // if we have none or it is the wrong one, create it if required
        if ((session == null || !session.getSessionId().equals(sessionId)) && (createIfNull))
        {
            // The new session starts with no attributes and no last access time.
            session = new SessionImpl(sessionId);
            TaContext.getCurrentTaContext().setSession(session);
            if (logger.isDebugEnabled())
            {
                logger.debug("<< created new Session : " + session);
            }
        }

        if (logger.isInfoEnabled())
        {
            logger.info("<<getSession() Result = "+  session);
        }
        return session;

    } //getSession(SessionId)
    
	/**
	 * Get the current user, associated with the current Thread<br>
	 * @return User current user for 
	 * the current thread.
	 */
	static public User getCurrentUser() throws TaContextException

	{
		if (logger.isInfoEnabled())
		{
			logger.info( ">>getCurrentUser()" );
		}

		return TaContext.getCurrentUser();
	}
	
	/**
	 * Pre-Process any request (stateless or stateful) before invocation with User.
	 * @param user User.
	 * @return boolean result of TaContext.preProcessRequest
	 */
	static public boolean preProcessRequest( User user )
	throws TaContextException, ServiceException
	{
		if (logger.isInfoEnabled()) 
		{
			logger.info(">>preProcessRequest(User user=" + user + ") Thread.currentThread()=" 
				+ Thread.currentThread());
		}
		// A null first argument is always passed, so only the user is supplied.
		return TaContext.preProcessRequest( null, user );
	}
	
	/**
	 * Post-Process any stateless request before invocation.
	 * Cleanup the allocated resources.
	 */
	static public void postProcessStatelessRequest( ) {
		if ( logger.isInfoEnabled() ) {
			logger.info( "postProcessStatelessRequest() - start" );
		}
		TaContext.postProcessStatelessRequest();
	}

	/**
	 * Post-Process any statefull request once the request has been executed.
	 * Cleanup the allocated resources.
	 */
	static public void postProcessStatefullRequest( ) {
		if ( logger.isInfoEnabled() ) {
			logger.info( "postProcessStatelessRequest() - start" );
		}
		// Passes true to postProcessRequest, unlike the stateless path.
		TaContext.postProcessRequest( true );
	}

	static public TaContext createVSession( HttpServletRequest request ) {

		if (logger.isInfoEnabled()) {
			logger.info(">>createVSession(" +
                    "HttpServletRequest request = " + request + ")");
		}

		HttpSession httpSession = request.getSession();
		// The manager is read straight from the HTTP session; when it is absent, TaException is
		// thrown and no context is registered.
		TaContextManager taContextManager = (TaContextManager) httpSession.getAttribute("ta.TaContextManager");

		final boolean isWebDAVRequest = WebDAVHelper.isWebDAVRequest( request );
		TaContext newContext = TaContext.createUnmappedTaContext( isWebDAVRequest );
		if( null != taContextManager ) {
			newContext.setUser( Ta.getInstance().getApplication().getSecurityService().getUserById( taContextManager.getCurrentUserID() ) );
			// The id is the HTTP session id, an underscore and the new context id, so each virtual
			// session gets a distinct id.
			Session taSession = new SessionImpl( new SessionId( httpSession.getId() + "_" + newContext.getContextID() ) );
			newContext.setSession( taSession );
			
			//initialize new context with creation time
	        newContext.setCreateTime( httpSession.getCreationTime() );
			
			// Registers the context only after user, session and creation time are set.
			taContextManager.putVSession( request,newContext );
			
			if (logger.isInfoEnabled()) {
				logger.info("<<createVSession(), return TaContext with contextID = " + newContext.getContextID());
			}
			return newContext;
		} else {
			throw new TaException( new LocalizedMessage( NO_TACONTEXTMANAGER ) );
		}
	}
	
	
	static public void cleanupVSessions( HttpSession httpSession ) {

		if (logger.isInfoEnabled()) {
			logger.info(">>cleanupVSessions(" +
                    "HttpSession httpSession = " + httpSession + ")");
		}

		TaContextManager taContextManager = TaContextManager.getTaContextManager( httpSession, false );
		if( null != taContextManager ) {
			// Seconds converted to milliseconds; computed as an int before widening, and a
			// negative interval stays negative.
			long sessionTimeout = httpSession.getMaxInactiveInterval() * 1000;

			// refresh the current session's last access time before cleanup
			Session currentSession = TaContext.getCurrentSession();
			if(null != currentSession)
			{
				// Refreshed first so the session in use is not treated as idle by the cleanup that
				// follows.
				currentSession.setLastAccessedTime();
			}
			
			taContextManager.cleanupVSessions( sessionTimeout );
		}

		if (logger.isInfoEnabled()) {
			logger.info("<<cleanupVSessions(" +
                    "HttpSession httpSession = " + httpSession + ")");
		}
	}

	static public String getCurrentVSessionID() {

		TaContext currentContext = TaContext.getCurrentTaContext(false);

	    if (currentContext == null) {
	        throw new TaException( new LocalizedMessage( NO_VSESSION ) );
	    }

		String retVal = currentContext.getContextID();
		
		if (logger.isInfoEnabled()) {
	        logger.info(">>getCurrentVSessionID(), return = " +
	                      retVal);
	    }
	    return retVal;
	}

	static public boolean isNewBrowserWindow(HttpServletRequest request) {

		if (logger.isInfoEnabled()) {
	        logger.info(">>isNewBrowserWindow(" +
                    "HttpServletRequest request = " + request + ")");
	    }

		boolean isNewBrowserWindow = Boolean.FALSE;
	    TaContext currentContext = TaContext.getCurrentTaContext(false);

	    if (currentContext == null) {
	        throw new TaException( new LocalizedMessage( NO_VSESSION ));
	    }

	    //the type of ajax request
		String ajaxRequestFlag = request.getHeader("axAjaxRequest");
	    // A missing header counts as false; any value other than "true" in any case is false too.
	    boolean ajaxRequest = (ajaxRequestFlag != null ? Boolean.parseBoolean(ajaxRequestFlag) : false);
		if(ajaxRequest) {
			//ajax request is within the same window
		} else {
		    //check normal post counter
			if (request.getMethod().equalsIgnoreCase("POST")) { 
			    // Each POST clears the recorded GET URI, so a following GET to the same URI is not
			    // flagged.
			    currentContext.setLastAccessedViaGET("");
			    long currentPostCounter = TaContextManager.getPostCounterFromRequest(request);
			    long previousPostCounter = currentContext.getPostCounter();
			     
			    // A counter that does not exceed the stored one marks a new window, and the stored
			    // counter is left unchanged; only a higher counter is stored.
			    if (currentPostCounter <= previousPostCounter) {
			        isNewBrowserWindow = Boolean.TRUE;
			    } else {
				currentContext.setPostCounter(currentPostCounter);
			    }
			} else if(request.getMethod().equalsIgnoreCase("GET")) {
			    // A GET repeating the last GET URI is treated as a new window; other methods are
			    // never flagged.
			    if(currentContext.getLastAccessedViaGET().equals(request.getRequestURI())) {
			       isNewBrowserWindow = Boolean.TRUE;
			    } else {
					currentContext.setLastAccessedViaGET(request.getRequestURI());  
			    }
			}  
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("<<isNewBrowserWindow(), return = " + isNewBrowserWindow);
	    }
	    return isNewBrowserWindow;
	}
	
	/**
	 * Stores the post counter as a request attribute and checks for a new browser window.
	 * @param request
	 * @param postcounter
	 * @return true if the request comes from a new browser window
	 */
	static public boolean isNewBrowserWindow(HttpServletRequest request, String postcounter) {

		if (logger.isInfoEnabled()) {
	        logger.info(">>isNewBrowserWindow(" +
                    "HttpServletRequest request = " + request + 
                    ", String postcounter = " + postcounter + ")");
	    }

		// Stored as an attribute before the check so getPostCounterFromRequest can read it.
		request.setAttribute("postcounter", postcounter); 
		return isNewBrowserWindow(request);
	}

	static public long getPostCounter() {

		if (logger.isInfoEnabled()) {
	        logger.info(">>getPostIndicator()");
	    }

		TaContext currentContext = TaContext.getCurrentTaContext(false);

	    if (currentContext == null) {
	        throw new TaException( new LocalizedMessage( NO_VSESSION ) );
	    }

	    long retVal = currentContext.getPostCounter();
	    if (logger.isInfoEnabled()) {
	        logger.info("<<getpostCounter(), return = " + retVal);
	    }
	    return retVal;
	}
	
	static public void clearLastAccessedURL(){
		
		if (logger.isInfoEnabled()) {
	        logger.info(">>clearLastAccessedURL()");
	    }

		TaContext currentContext = TaContext.getCurrentTaContext(false);
		
		if(currentContext != null){
			// Without a context this quietly does nothing, unlike the getters that throw.
			currentContext.setLastAccessedViaGET("");
		}
	}
	
	/**
	 * Gets the request scope business objects model access log object.
	 * @return the BO model access logger.
	 */
	static public BOModelAccessLog getRequestScopeBOModelAccessLog() {
		return TaContext.getRequestScopeBOModelAccessLog();
	}

	/**
	 * Gets the TA Request Context
	 * @return the request context of the current TaContext
	 */
	public TaRequestContext getTaRequestContext() {
		TaContext taContext = TaContext.getCurrentTaContext();
		if(taContext == null) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error( "TaContext.getSessionBOModelAccessLog() - current thread has no TaContext");	
			}

	    	// The message is built from a Thread argument rather than an argument array.
	    	throw new TaContextException(
	    	                new LocalizedMessage(
	    	                		"NO_TACONTEXT", Thread.currentThread()));
		}
		return taContext.getTaRequestContext();
	}

	public static void turnModelAccessLoggingOnOff(boolean switchOn) {
		TaContext taContext = TaContext.getCurrentTaContext(false);
		if(taContext == null) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error( "TaContext.getSessionBOModelAccessLog() - current thread has no TaContext");	
			}
			// Without a context the switch is silently ignored after logging.
			return;
		}		
		
		taContext.turnModelAccessLoggingOnOff(switchOn);
	}

	public static boolean isModelAccessLogginOn() {
		TaContext taContext = TaContext.getCurrentTaContext(false);
		if(taContext == null) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error( "TaContext.getSessionBOModelAccessLog() - current thread has no TaContext");	
			}
			
			return false;
		}

		return taContext.isModelAccessLogginOn();		
	}
	
	private static final String NO_TACONTEXTMANAGER = "NO_TACONTEXTMANAGER";
	private static final String NO_VSESSION = "NO_VSESSION";
}
