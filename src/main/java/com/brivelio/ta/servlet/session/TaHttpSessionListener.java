package com.brivelio.ta.servlet.session;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextManager;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

/**
 * Servlet container callback that tears down the TA state tied to an HTTP session when the
 * container destroys it; creation is only logged.
 */
public final class TaHttpSessionListener implements HttpSessionListener
{
	/** Used for logging */
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(TaHttpSessionListener.class.getName()));
	/** Used for logging - "always on" logger category */
	static final Logger loggerAlwaysLog =  Logger.getLogger(LogUtils.loggerNameAlwaysOn(TaHttpSessionListener.class.getName()));

	/** Called when session is created */
	public void sessionCreated(HttpSessionEvent se)
	{
		if(logger.isDebugEnabled())
		{
		   logger.debug("Session created with ID: " + se.getSession().getId());
		}
	}
	
	/** Called when session is destroyed */
	public void sessionDestroyed(HttpSessionEvent se)
	{
		HttpSession httpSession = se.getSession();
		if(logger.isInfoEnabled())
		{
		    logger.info(">>sessionDestroyed(session " + TaContext.getHttpSessionAsString(httpSession) + ")");
	    }
		/*
		 * Get the TA Context manager
		 */
		TaContextManager taContextManager = (httpSession != null) ? (TaContextManager)httpSession.getAttribute("ta.TaContextManager") : null;
		if(taContextManager != null)
		{
			/* Get the currently logged on user from the TA Context manager */
		    String userIdCurrent = taContextManager.getCurrentUserID();
				
			String lastLogoffAsString = null;
		    // With no current user there is nothing to log off, so lastLogoffAsString stays null
		    // and prints as "null" in the summary message.
		    if(userIdCurrent != null)
		    {
				/* Log the user out using the security service */
		    	TaContext taContext = null;
		    	try
		    	{
					Ta ta = Ta.getInstance();
					ISecurity securityService = ta.getApplication().getSecurityService();
					
					/* Set up the TaContext with the user and session */
					taContext = TaContext.getCurrentTaContext();
					taContext.setUser(securityService.getUserById(userIdCurrent));
					taContext.setSessionId(new SessionId(httpSession.getId()), true);
					
					// Sessions whose VSessions include a WebDAV one are not logged off, but the
					// last logoff time is still read.
					if(!isHttpSessionDueToWebDAVRequests(taContextManager)) //do not log off if the HTTP session is due to WebDAV requests
					{
						securityService.logoffUser(userIdCurrent);
					}
					lastLogoffAsString = securityService.getUserById(userIdCurrent).getLastLogoffAsString();
		    	}
		    	catch(Exception ex)
				{
		    		// Any failure is logged and swallowed so that the VSession and manager cleanup
		    		// below still runs.
		    		loggerAlwaysLog.error("An error occured accessing the Security Service during Http Session destroy ", ex);
				}
		    	finally
		    	{
		    		/* Ensure TaContext is always removed */
		    		if(taContext != null)
		    		{
		    			// Removed in finally so a failed logoff does not leave this context
		    			// registered.
		    			TaContext.removeTaContext(taContext);
		    		}
		    	}
		    }
		    
		    /*
		     * Need to remove all the virtual session TaContexts corresponding to a 
		     * given user.
		     */
		    List<TaContext> allVSessions = taContextManager.getAllVSessions();
		    // Built before the VSessions are removed so the log records what was destroyed.
		    StringBuilder destroySessionMsg = new StringBuilder("Destroyed session for User ").append(userIdCurrent).append(" at ").append(lastLogoffAsString).append(" using TaContext: ").append(getTaContextAsStr());
		    for(TaContext vs : allVSessions){
		    	destroySessionMsg.append(Ta.LS)
		    	.append("        VSession [")
		    	.append(vs.toString(false))
		    	.append("] ");
		    }
		    loggerAlwaysLog.info(destroySessionMsg.toString());
		    for(TaContext taContext : allVSessions)
		    {
			   if(logger.isDebugEnabled())
			   {
			      logger.debug("Invalidating VSession: " + taContext.getContextID() + ", TaContext: " + taContext.toString() );
			   }
			   TaContext.removeTaContext(taContext);
		    }
		    
		    /* Invalidate the TA Context manager */
		    if(logger.isDebugEnabled())
		    {
		       logger.debug(">>sessionDestroyed(), invalidating TaContextManager : " + taContextManager.getTaContextManagerID());
		    }
		    
		    // Removal is by manager id; the session attribute is cleared separately below.
		    TaContextManager.removeTaContextManager(taContextManager.getTaContextManagerID());
		}
		else
		{
			loggerAlwaysLog.info("TaContextManager not found on HTTPSession[" + (httpSession != null ? httpSession.getId() : "-") + "]");
		}
		// Cleared on both branches so the session no longer references the manager.
		if(httpSession != null){ httpSession.removeAttribute("ta.TaContextManager"); }
		if(logger.isInfoEnabled())
		{
			logger.info("<<sessionDestroyed(session " + TaContext.getHttpSessionAsString(httpSession) + ")");
		}
	}
	/**
	 * Determines if any of the VSessions on the TaContextManager have been 
	 * created for a WebDAV request.
	 * @param taContextManager
	 * @return boolean
	 */
	private boolean isHttpSessionDueToWebDAVRequests(TaContextManager taContextManager)
	{
		boolean isWebDAVVSession = false;
		// Returns true as soon as one VSession is WebDAV; false for an empty list.
		for(TaContext taContext : taContextManager.getAllVSessions())
		{
			isWebDAVVSession = taContext.isWebDAVVSession();
			if(logger.isDebugEnabled())
			{
			   logger.debug("Checking if VSession: " + taContext.getContextID() + ", TaContext: " + taContext.toString(false) + " is due to a WebDAV request:" + isWebDAVVSession);
			}
			if(isWebDAVVSession){ break; }
		}
		return isWebDAVVSession;
	}
	private String getTaContextAsStr() {
		String taContextAsStr = "-";
		// Passes false, presumably so a context is not created just for logging; "-" is logged
		// when there is none.
		if(TaContext.getCurrentTaContext(false) != null)
			taContextAsStr = TaContext.getCurrentTaContext(false).toString(false);
		return taContextAsStr;
	}
}
