/*
 * Serves AJAX requests by reading the requestType parameter, marking the response as uncacheable
 * HTML, and handling only the client-side timer request type, which goes to TaServletOperations;
 * the resulting time then feeds doClientRequestTotalsAndTimers. Any other or absent type receives
 * only the headers. Exceptions are logged and wrapped in a ServletException, while Errors are
 * logged at fatal level and rethrown unchanged.
 */
package com.brivelio.ta.servlet.ajax;

import com.brivelio.ta.servlet.TaServlet;
import com.brivelio.ta.servlet.TaServletContext;
import com.brivelio.ta.servlet.TaServletOperations;
import com.brivelio.ta.session.SessionManager;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TaAJAXRequestHandlerServlet extends TaServlet  {
	
	//	 ========================================================================
	//	 Constants 
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(
			LogUtils.loggerName(TaAJAXRequestHandlerServlet.class.getName()));		
	
	/** Constant for accessing HTTP request property indicating what type of
	 * HTTP-based request is being made. */
	public static final String REQUESTTYPE = "requestType";
	
	/** Constant for HTTP request property value indicating that the type of
	 * request is for the handling of client-side times/counters. */
	public static final String CALC_CLIENTSIDETIME_REQUEST = 
		"calcClientsideTimeRequest";
	private static final String TEXT_HTML = "text/html";
	private static final String HEADER_CACHE_PROP = "Cache-Control";
	private static final String HEADER_CACHE_PROP_VALUE =
		"no-cache, no-store, must-revalidate, max-age=0";		
	
	private static final String HEADER_PRAGMA_PROP = "Pragma";
	private static final String HEADER_PRAGMA_PROP_VALUE = "no-cache";		
	
	private static final String EXPIRES = "Expires";
		
	//	 ========================================================================
	//	 Methods 		
	
	/**
	 * @see com.brivelio.ta.servlet.TaServlet#handle(com.brivelio.ta.servlet.TaServletContext)
	 */
	@Override
	protected void handle(TaServletContext context) throws ServletException {
		try {
			
			if (logger.isInfoEnabled()) {
				// The session id is looked up through the SessionManager singleton only when info
				// logging is on, so the lookup is skipped otherwise.
				logger.info(">>" + this + ".handle() - Beginning Request for Session " +
						SessionManager.getInstance().getSession().getSessionId().getId()  +
						" at " + new DateTime());
				logger.info(">>" + this + ".handle() - Request is " + context.getRequest());					
			}				
			
			HttpServletRequest request = context.getRequest();
			HttpServletResponse response = context.getResponse();
			
			String requestType = request.getParameter(REQUESTTYPE);
			
			if (logger.isInfoEnabled()) {
				logger.info("TaAJAXRequestHandlerServlet requestType=" + requestType);
			}			
			
			// The content type and no-cache headers are set before the type check, so every
			// response gets them, including ones with an unknown or missing type.
			response.setContentType(TEXT_HTML);
			
			//disable caching of the response
			response.setHeader(HEADER_CACHE_PROP, HEADER_CACHE_PROP_VALUE);
			response.setHeader(HEADER_PRAGMA_PROP, HEADER_PRAGMA_PROP_VALUE);
			response.setDateHeader(EXPIRES, 0);			
			
			// The null check covers an absent parameter, and the comparison is case-sensitive.
			if (requestType != null && 
					requestType.equals(CALC_CLIENTSIDETIME_REQUEST)) {
				// The handler writes the response itself and returns a time value, which is then
				// added to the timing totals.
				long clientResponseTime = 
					TaServletOperations.handleClientSideTimerAjaxRequest(request,
							response);
				doClientRequestTotalsAndTimers(clientResponseTime);
			} 
				
		} catch (Exception ex) {
			// This is logged without a level check, then wrapped so the container sees a
			// ServletException.
			logger.error("handle(), Exception in TaAjaxRequestHandler;", ex);
			throw new ServletException(ex);						
		} catch (Error err) {
			// Errors are logged at fatal level and rethrown as they are, not wrapped.
			if (logger.isEnabledFor(Level.FATAL)) {
				String errMsg = "handle(), Serious Error in TaAjaxRequestHandler\n" + err;
				logger.fatal(errMsg, err);
			}		
			throw err;
		} finally {
			// This runs on success and on failure alike, so the closing log lines appear even when
			// an exception propagates.
			if (logger.isInfoEnabled()) {
				logger.info("<<" + this + ".handle() - Finishing Request for Session " +
						SessionManager.getInstance().getSession().getSessionId().getId()  +
						" at " + new DateTime());
				logger.info("<<" + this + ".handle() - Request was " + context.getRequest());					
			}			
		}
	}	
}
