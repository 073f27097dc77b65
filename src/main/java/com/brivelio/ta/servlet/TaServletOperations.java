/*
 * Static helpers that wrap each HTTP request in the TA request lifecycle and record its timing
 * statistics. initTa starts the embedded server on the first call. preProcessRequest binds the
 * session's TaContext to the thread, raises the session request depth and records a starting
 * Statistics entry. postProcessRequest, which must receive the boolean that preProcessRequest
 * returned, writes exit stats, lowers the depth, updates stats and releases the thread binding.
 * The stateless variants also clear the thread first, then drop the virtual session and invalidate
 * the session at the end. For client timing, addClientSideTimer appends a script to the page, and
 * handleClientSideTimerAjaxRequest handles the browser's follow-up request and computes the full
 * response time.
 */
package com.brivelio.ta.servlet;

import com.brivelio.ta.application.EmbeddedServer;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.dms.webdav.helpers.WebDAVHelper;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaContextManager;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.session.SessionManager;
import com.brivelio.ta.stats.RequestStats;
import com.brivelio.ta.stats.Statistics;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TaServletOperations {

	/** Logging Objects */
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(TaServletOperations.class.getName()));
	/**
	 * Used only to trace requests that carry a GUID header, once on entry and once on exit.
	 */
	static final Logger loggerAlwaysOn = Logger.getLogger(LogUtils.loggerNameAlwaysOn(TaServletOperations.class.getName()));
	/**
	 * Its info level gates the exit stats in postProcessRequest. Its debug level gates entry
	 * logging and a second exit entry for page requests.
	 */
	static final Logger STATS = Logger.getLogger(LogUtils.loggerNameWebStats(TaServletOperations.class.getName()));
	/**
	 * Its info level switches on client-side timing. Scripts are then injected into pages, and
	 * non-Ajax exit stats are left to handleClientSideTimerAjaxRequest instead of
	 * postProcessRequest.
	 */
	static final Logger WEBCLIENT_STATS = Logger.getLogger(LogUtils.loggerNameWebClientStats(TaServletOperations.class.getName()));
	static final Logger WEBDAV_STATS = Logger.getLogger(LogUtils.loggerNameWebDAVStats(TaServletOperations.class.getName()));
        /**
         * Ajax entries are written only when STATS is enabled; this logger's own level is not
         * checked before writing.
         */
        static final Logger AJAX_STATS = Logger.getLogger(LogUtils.loggerNameWebAjaxStats(TaServletOperations.class.getName()));
    static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(TaServletOperations.class.getName()));
	
	/**
	 * Middleware type stamped on every Statistics entry built in this class.
	 */
	public static final String HTTP_MW_TYPE = "Http";
	/**
	 * Maximum service name length kept in stats; longer URIs keep their tail, e.g. a 1000-char URI
	 * becomes substring(100), its last 900 chars.
	 */
	public static final int uriWidth = 900;
	
    // JavaScript Sniplets for injection into JSP's and Stats handling
    private static final String SCRIPT_START = "<script language=\"JavaScript\">\n";
    /**
     * The timer call runs inside a jQuery window load handler, so it fires only after the page and
     * its resources have loaded; the page must provide `$`.
     */
    private static final String SCRIPT_WINDOW_ONLOAD_FUNCTION = "$(window).load(function () {\n";
    /**
     * Opening and closing of the timer call; addClientSideTimer puts the arguments between them,
     * each quoted and joined with ",".
     */
    private static final String SCRIPT_CLIENTSIDETIMER_AJAXCALL_ONLOAD_START = "\taxCalcClientsideTime(\"";
    private static final String SCRIPT_CLIENTSIDETIMER_AJAXCALL_ONLOAD_END =  "\");//FTA-2635\n"; 
    
    private static final String SCRIPT_END = "</script>\n";

    /**
     * Parameter names read back from the follow-up timing request in
     * handleClientSideTimerAjaxRequest; they carry the values addClientSideTimer embedded in the
     * page.
     */
    private static final String PARAM_THEPAGEURI = "thePageUri";
    private static final String PARAM_SERVERPROCESSING_EXECUTETIME = "serverProcessingExecuteTime";   
    private static final String PARAM_SERVERPROCESSING_FINISHTIME = "serverProcessingFinishTime";
    private static final String PARAM_REQUEST_QUERYSTRING = "requestQueryString";
    private static final String PARAM_REQUEST_METHOD = "requestMethod";
    
    /**
     * Correlation parameters; handleClientSideTimerAjaxRequest joins them as name + "_" + id to
     * form the stats key.
     */
    private static final String AJAX_PARAM_TACONTEXT = "TaContextName";
    private static final String AJAX_PARAM_REQUEST_CORRELATION_ID = "requestCorrelationID";
    /**
     * Optional request header; when present, entry and exit are traced on loggerAlwaysOn.
     */
    private static final String GLOBALLY_UNIQUE_IDENTIFIER = "GUID";
    
    
	/**
	 * Dispatches to the login controller servlet through TaServletUtils.requestDispatchInclude
	 * rather than calling the dispatcher directly.
	 */
	public static void forwardToLogin(TaServletContext context) throws ServletException, IOException {
		RequestDispatcher rd = context.getRequest().getRequestDispatcher("/LoginControllerServlet.html");
    	TaServletUtils.requestDispatchInclude(rd, context);
	}
	
	/**
	 * Flush response buffer
	 * @param context
	 */
	public static void flushResponseBuffer(TaServletContext context) {
		if(logger.isInfoEnabled()) {
			logger.info(">>flushResponseBuffer(TaServletContext)");
		}
        try {
        	// Flushing commits the response, after which status and headers can no longer change;
        	// any exception is ignored so the caller carries on.
        	context.getResponse().flushBuffer();
       } catch(Exception e) {}
	}
	
	
	/**
	 * Helper method to ensure an instance of TA has started before proceeding with doing
	 * anything.
	 * 
	 * @param initialisingCls
	 * @throws ServletException
	 */
	public static void initTa(Object initialisingCls, ServletContext initialisingServletContext) throws ServletException {
	
		if(loggerStartUp.isInfoEnabled())
			loggerStartUp.info("init() being called for " + initialisingCls.getClass());

		try {	    
	    	// No matter what server triggered this, attempt the TA global init.
	    	if(!Ta.getInstance().isInitialised()) {
	    		if(loggerStartUp.isInfoEnabled()) {
					loggerStartUp.info("TA not initialised yet.");
					loggerStartUp.info("***");
	    		}
				// Startup arguments come from the servlet context of whichever servlet triggered
				// initialisation.
				String[] args = TaServletUtils.getConfigurationArgs(initialisingServletContext);
				EmbeddedServer.start(args);
	    	}
	    	else {
				if(loggerStartUp.isInfoEnabled())
					loggerStartUp.info("TA has already been initialised.(" + initialisingCls.getClass() + ")");
	    	}
		}
		catch (Exception tae) {
        	if(loggerStartUp.isEnabledFor(Level.ERROR)) {
        		loggerStartUp.error("Error trying to initialise TA Services:", tae);
        	}
			// Any startup failure is rethrown as a ServletException, so the container sees the
			// servlet's init as failed.
			throw new ServletException(tae);
		}
	}
    
    
	/**
	 * Clears any thread context mapping and then prepares the environment for a
	 * stateless request.
	 * 
	 * Method is static as has to be invoked before the Servlet is initialised to prime the 
	 * environment for the request
	 * @param request
	 * @return whether the context was mapped to the thread by this request
	 * @throws TaContextException
	 * @throws ServiceException
	 */
	public static boolean preProcessStatelessRequest(HttpServletRequest request, boolean ajaxRequest, long reqStartTime )
	throws TaContextException, ServiceException {
        // Clears any context left mapped on this thread so a stateless request cannot pick up a
        // previous request's context.
        TaContext.cleanupThreadContextMapping();
		return preProcessRequest(request, ajaxRequest, reqStartTime);
	}
	
	/**
	 * Method is static as has to be invoked before the Servlet is initialised to prime the 
	 * environment for the request
	 * @param request
	 * @return whether the context was mapped to the thread by this request
	 * @throws TaContextException
	 * @throws ServiceException
	 */
	public static boolean preProcessRequest(HttpServletRequest request, boolean ajaxRequest, long reqStartTime)
	throws TaContextException, ServiceException {
    
		if(logger.isInfoEnabled()) {
			logger.info(">>preProcessRequest(HttpServletRequest request=" + request.getRequestURI() + ")");
		}

		if(loggerAlwaysOn.isInfoEnabled()) {
			String guid = request.getHeader(GLOBALLY_UNIQUE_IDENTIFIER);
			if (guid != null){
				loggerAlwaysOn.info(">>preProcessRequest(HttpServletRequest request=" + request.getRequestURI() + ", guid=" + guid + ")");
			}
		}

		// Entry logging picks a single logger: Ajax takes precedence over WebDAV, and everything
		// else goes to STATS. The whole block is gated by STATS debug.
		if (STATS.isDebugEnabled()) {
                    if (ajaxRequest){
                        LogUtils.logDebugMethodEntryForWeb(AJAX_STATS, request.getRequestURI(), request.getQueryString(), request.getMethod());
                    }
                    else if(WebDAVHelper.isWebDAVRequest(request)){
                        LogUtils.logDebugMethodEntryForWeb(WEBDAV_STATS, request.getRequestURI(), request.getQueryString(), request.getMethod());
                    }
                    else {
                        LogUtils.logDebugMethodEntryForWeb(STATS, request.getRequestURI(), request.getQueryString(), request.getMethod());
                    }
		}

		// getSession() creates a session when none exists, so even stateless requests get one
		// here; postProcessStatelessRequest invalidates it later.
		HttpSession httpSession = request.getSession();
		// Called with true here. removeTaContextFromVSessionMap passes false and handles a null
		// manager.
		TaContextManager taContextManager = TaContextManager.getTaContextManager(httpSession, true);
		// Looks up the context stored for this request's virtual session in the manager.
		TaContext taContextVSession = taContextManager.getVSession(request);
		
		// The returned flag must be passed unchanged to postProcessRequest, which uses it to gate
		// stats and to release the thread binding.
		boolean contextMappedToThreadByThisRequest = TaContext.preProcessRequest(taContextVSession);

		// Reads whatever context is now current for the thread; a null result skips all session
		// bookkeeping and stats below.
		TaContext taContext = TaContext.getCurrentTaContext(false);
		// store the TaContext in the session's context manager
		if (taContext != null){
			// Writes the context back into the session and manager, then stores the manager again
			// under "ta.TaContextManager".
			taContext.updateTaSession(httpSession);
			taContextManager.putVSession(request, taContext);
			httpSession.setAttribute("ta.TaContextManager",taContextManager);
			// Pairs with decSessionReqDepth in postProcessRequest; the depth counts this session's
			// requests that are currently in flight.
			taContext.incSessionReqDepth();

			if (taContext.isConcurrentRequest()) {
			    String message = " Concurrent Session Request : Request Depth="
                        + taContext.getSessionReqDepth()
                        + " Request URI=" + request.getRequestURI()
                        + " Request Qry String=" + request.getQueryString();

                // Overlapping page requests are logged as warnings, while overlapping Ajax
                // requests are logged only at info.
                if (!ajaxRequest) {
                    logger.warn(message);
                }
                else {
                    logger.info(message);
                }
			}

			if(logger.isInfoEnabled()) {
				StringBuffer sb = new  StringBuffer();
				sb.append("TaServletOperations.preProcessRequest() - Request: ");
				sb.append(TaServletUtils.getRequestDebugString(request));
				sb.append("contextMappedToThreadByThisRequest =");
				sb.append(contextMappedToThreadByThisRequest);
				logger.info(sb.toString());
			}
			// Records the starting Statistics entry and, for page requests, the start time that
			// client timing later reads.
			logServiceStats(request , taContext, reqStartTime, ajaxRequest);

		}
		
		// Runs whether or not a context was found.
		SessionManager.cleanupVSessions(httpSession);
		return contextMappedToThreadByThisRequest;
	}
	
	public static void postProcessStatelessRequest(
			HttpServletRequest request, 
			boolean contextMappedToThreadByThisRequest, 
			long startTime, 
			long exeTime,
            boolean ajaxRequest)
        {
		// Passing true selects the stateless thread release. The vsession entry is removed before
		// the session is invalidated, because removing it reads the session.
		postProcessRequest(request, contextMappedToThreadByThisRequest, startTime, exeTime, ajaxRequest, true);
		removeTaContextFromVSessionMap(request);
		invalidateSession(request.getSession());
	}

	/**
	 * @param request
	 */
	private static void removeTaContextFromVSessionMap(HttpServletRequest request) {
		// With false, no manager is created; a null result means there is nothing to remove.
		TaContextManager taContextManager = TaContextManager.getTaContextManager(request.getSession(), false);
		if (taContextManager != null) {
			taContextManager.removeVSession(request);
		}
	}

	private static void invalidateSession(HttpSession session) {
		session.invalidate();
	}

	/**
	 * End request logging
	 * @param request
	 * @param contextMappedToThreadByThisRequest
	 */
	public static void postProcessRequest(HttpServletRequest request, boolean contextMappedToThreadByThisRequest, 
										  long startTime, long exeTime, boolean ajaxRequest) {
		// Public entry for normal session-backed requests; uses TaContext.postProcessRequest to
		// release the thread.
		postProcessRequest(request, contextMappedToThreadByThisRequest, startTime, exeTime, ajaxRequest, false);
	}
	
	private static void postProcessRequest(HttpServletRequest request, boolean contextMappedToThreadByThisRequest, 
										  long startTime, long exeTime, boolean ajaxRequest, boolean statelessRequest) {
       if(logger.isInfoEnabled()) {
            logger.info(">>postProcessRequest(HttpServletRequest request=" + request + ", boolean contextMappedToThreadByThisRequest=" + contextMappedToThreadByThisRequest + ", long startTime=" + startTime + ")");
       }
       // WebDAV exits go to WEBDAV_STATS whenever its info level is on, regardless of the mapping
       // flag.
       if (WebDAVHelper.isWebDAVRequest(request)){
    	   if(WEBDAV_STATS.isInfoEnabled()) {
    		   LogUtils.logStatsMethodExitForWeb(WEBDAV_STATS, request.getRequestURI(), request.getQueryString(), request.getMethod(), exeTime);
    	   }
       }

       // log stats if WebClientStats are not enabled or if request is of type Ajax.
       if((!WEBCLIENT_STATS.isInfoEnabled() || ajaxRequest) && contextMappedToThreadByThisRequest){
           if(STATS.isInfoEnabled()) {
               if (ajaxRequest) {
                   LogUtils.logStatsMethodExitForWeb(AJAX_STATS, request.getRequestURI(), request.getQueryString(), request.getMethod(), exeTime);
               }
               else {
                   if(!WebDAVHelper.isWebDAVRequest(request)){
                       LogUtils.logStatsMethodExitForWeb(STATS, request.getRequestURI(), request.getQueryString(), request.getMethod(), exeTime);
                   }
               }
                   
           }
       }

		// At STATS debug, non-Ajax, non-WebDAV exits are logged regardless of the mapping flag and
		// the client-stats setting.
		if (STATS.isDebugEnabled()) {
             if(!ajaxRequest){
                if (!WebDAVHelper.isWebDAVRequest(request)){
                     LogUtils.logStatsMethodExitForWeb(STATS, request.getRequestURI(), request.getQueryString(), request.getMethod(), exeTime);
                }
             }
		 }
		// The result is dereferenced without a null check, so a context must be current for this
		// thread, as set up by preProcessRequest.
		TaContext taContext = TaContext.getCurrentTaContext(true, WebDAVHelper.isWebDAVRequest(request));
		
		// Checked before the depth is lowered, so the logged depth still counts this request.
		if(taContext.isConcurrentRequest()) {
            String message = " Finishing Concurrent Session Request Request Depth="
						+ taContext.getSessionReqDepth()
						+ " Request URI=" + request.getRequestURI();

                        if (!ajaxRequest) {
				logger.warn(message);
			}
			else {
				logger.info(message);
			}        
		}
		
        taContext.decSessionReqDepth();
        
        // update the service stats for Ajax requests or once no request of the session is active any more
		if (ajaxRequest || (!taContext.isConcurrentRequest() &&
                taContext.getSessionReqDepth() <= 0)) {

            if(logger.isInfoEnabled()) {
				logger.info("No more active requests, updating service stats");
			}
			updateServiceStats(request, exeTime, startTime, taContext, ajaxRequest);
                if(logger.isInfoEnabled()) {
                    logger.info("Ajax req="+ajaxRequest+",Web Client Stats enabled="+WEBCLIENT_STATS.isInfoEnabled()+" URI " + request.getRequestURI());
                }
            // Same gating as the exit logging above: only the mapping request, and only for Ajax
            // or with client timing off.
            if((!WEBCLIENT_STATS.isInfoEnabled() || ajaxRequest) && contextMappedToThreadByThisRequest) {
            	Statistics.updateStatistics(taContext);
            }
		}
		
		// Stateless requests use the stateless release; others pass preProcessRequest's flag on to
		// TaContext.postProcessRequest.
		if(statelessRequest) {
			TaContext.postProcessStatelessRequest();
		}
		else {
			TaContext.postProcessRequest(contextMappedToThreadByThisRequest);       
		}
 		if(loggerAlwaysOn.isInfoEnabled()) {
			String guid = request.getHeader(GLOBALLY_UNIQUE_IDENTIFIER);
			if (guid != null){
				loggerAlwaysOn.info("<<postProcessRequest(HttpServletRequest request=" + request + ", boolean contextMappedToThreadByThisRequest=" + contextMappedToThreadByThisRequest + ", long startTime=" + startTime + ", guid=" + guid + ")");
				}
		}
		if(logger.isInfoEnabled()) {
			logger.info("<<postProcessRequest(HttpServletRequest request=" + request + ", boolean contextMappedToThreadByThisRequest=" + contextMappedToThreadByThisRequest + ", long startTime=" + startTime + ")");
		}
 	}
   
    
    /**
     *
     * @param request
     * @param tacontext
     * @param startTime
     * @param isAjaxRequest
     */
	public static void logServiceStats(HttpServletRequest request, 
									   TaContext       tacontext,
									   long 		   startTime,
                                       boolean         isAjaxRequest) {     
		
		// Appends a new entry to the context's RequestStats describing this request's method, URI
		// tail, thread and Ajax flag.
		RequestStats serviceStats = tacontext.getServiceStats();
		
		Statistics stats = new Statistics();
		
		String middlewareType = HTTP_MW_TYPE;
		
		stats.setThread(Thread.currentThread());
		
		String serviceMethod = request.getMethod();
		String serviceName = request.getRequestURI();

		// keep only the tail of overly long URIs
		if (serviceName.length()>uriWidth){			
		    int length = serviceName.length();
		    int difference = length - uriWidth;
		    serviceName=serviceName.substring(difference);		    
		}
		long VMID = stats.getVMID();
		stats.setServiceName(serviceName);
		stats.setVMID(VMID);
		stats.setServiceMethod(serviceMethod);
		stats.setMiddlewareType(middlewareType);
		stats.setIsAjaxRequest(isAjaxRequest);
		
		serviceStats.add(stats);
		// Only page requests set the client start time, so an Ajax call cannot overwrite the start
		// time that page client timing reads later.
		if (!isAjaxRequest){
			serviceStats.setClientRequestStartTime(startTime);
		}
		
	}

	/**
	 * @param serverTime
	 * @param clientResponseTime
	 * @param serviceName
	 * @param serviceMethod
	 * @param tacontext
     * @param reqStatsKey the unique id for this request
     * within the request group.
	 */
	protected static void updateServiceStats(long serverTime, long clientResponseTime, String serviceName, String serviceMethod, TaContext tacontext, String reqStatsKey) {
		// If an entry already exists under reqStatsKey, its server and client times are replaced
		// and its client-response count is raised. Otherwise a new entry marked as non-Ajax is
		// added under that key.
		Statistics stats;
		
		RequestStats serviceStats = tacontext.getServiceStats();

        stats = serviceStats.getStats(reqStatsKey);
        if (stats != null) {
            stats.replaceTotalServerResponseTime(serverTime);
            stats.replaceTotalClientResponseTime(clientResponseTime);
            stats.incNoClientResponses();
        }
        else {
            stats = new Statistics();

            // keep only the tail of overly long service names
            if (serviceName.length()>uriWidth){			
                int length = serviceName.length();
                int difference = length - uriWidth;
                serviceName=serviceName.substring(difference);
            }

            stats.setServiceName(serviceName);
            stats.setServiceMethod(serviceMethod);
            stats.setMiddlewareType(HTTP_MW_TYPE);
            stats.setServerResponseTime(serverTime);
            stats.setClientResponseTime(clientResponseTime);
            stats.setThread(Thread.currentThread());
            stats.setIsAjaxRequest(false);

            serviceStats.add(reqStatsKey, stats, true, true);
        }
	}
	
	/**
	 * @param request
	 * @param serverTime
	 * @param startTime
	 * @param tacontext
	 * @param isAjaxRequest
	 */
	public static void updateServiceStats(HttpServletRequest request, long serverTime, long startTime,  TaContext tacontext, boolean isAjaxRequest) {

		// Local value equal to the class field, which it hides within this method.
		int uriWidth = 900;
		Statistics stats;
		Thread currentThread = Thread.currentThread();		
		RequestStats serviceStats = tacontext.getServiceStats();

		String middlewareType = HTTP_MW_TYPE;
		// Application and TA data accumulated on the RequestStats during the request are copied
		// into the final entry.
		String appData = serviceStats.getAppData();
		String taData = serviceStats.getTaData();
		String serviceMethod = request.getMethod();
		String serviceName = request.getRequestURI();

		// keep only the tail of overly long URIs
		if (serviceName.length()>uriWidth){			
		    int length = serviceName.length();
		    int difference = length - uriWidth;
		    serviceName=serviceName.substring(difference);		    
		}
		
		// Keep app data under 1K
		if (appData != null && appData.length() > Statistics.appDataLength) {
			appData = appData.substring(0,1023);
		}
		// Keep TA data under 1K
		if (taData != null && taData.length() > Statistics.taDataLength) {
			taData = taData.substring(0,1023);
		}
		
		stats = new Statistics();
		
		long VMID = stats.getVMID();
		stats.setServiceName(serviceName);
		stats.setVMID(VMID);
		stats.setServiceMethod(serviceMethod);
		stats.setMiddlewareType(middlewareType);
		stats.setServerResponseTime(serverTime);
		stats.setAppData(appData);
		stats.setTaData(taData);
		stats.setThread(currentThread);
		stats.setIsAjaxRequest(isAjaxRequest);
		
		// Adds a separate final entry rather than updating the one logServiceStats created at
		// entry.
		serviceStats.add(stats);
		if (!isAjaxRequest){
			serviceStats.setClientRequestStartTime(startTime);
		}
	}
	
    /**
     * Active only when web client stats are on and the URI is not under "/templates/compiled/".
     * Appends a script to the end of the response body that reports page load timing back to the
     * server.
     */
    public static void addClientSideTimer(ServletRequest servletRequest, ServletResponse servletResponse, long serverProcessingExecuteTime, boolean ajaxRequest) throws IOException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        if(WEBCLIENT_STATS.isInfoEnabled() && !httpServletRequest.getRequestURI().contains("/templates/compiled/") )
        {
            if(logger.isInfoEnabled()) {
                logger.info(">>addClientSideTimer with server processing time:"+serverProcessingExecuteTime+ " and Ajax Request:"+ajaxRequest);
            }
            // The server finish time goes into the script, so the follow-up request can still
            // estimate a client time when the original context no longer matches.
            long serverProcessingFinishTime = System.currentTimeMillis();
    
            /** Typecast to HttpServletRequest to use getRequestURI() method */
            HttpServletRequest request = (HttpServletRequest) servletRequest;
            String uri = request.getRequestURI();
            String context = request.getContextPath();            
            if (logger.isDebugEnabled()) {logger.debug("Start recorded for " + uri);}

            /** Inject JavaScript for calculating the time taken to load entire page **/
            StringBuffer ajaxScriptCallForClientResponse = null;
            
            try {
                ajaxScriptCallForClientResponse = new StringBuffer(SCRIPT_START);
                ajaxScriptCallForClientResponse.append(SCRIPT_WINDOW_ONLOAD_FUNCTION);
                ajaxScriptCallForClientResponse.append(SCRIPT_CLIENTSIDETIMER_AJAXCALL_ONLOAD_START);
                // Context path, URI and method are escaped for a double-quoted JavaScript string;
                // the query string is URL-encoded instead.
                ajaxScriptCallForClientResponse.append(escapeForJavaScriptString(context));
                ajaxScriptCallForClientResponse.append("\",\"").append(escapeForJavaScriptString(uri));
                ajaxScriptCallForClientResponse.append("\",\"").append(serverProcessingExecuteTime);
                ajaxScriptCallForClientResponse.append("\",\"").append(serverProcessingFinishTime);
                ajaxScriptCallForClientResponse.append("\",\"").append(TextUtils.encodeForURL(request.getQueryString()));
                ajaxScriptCallForClientResponse.append("\",\"").append(escapeForJavaScriptString(request.getMethod()));
				// Context name and request id let the follow-up request find this context's stats
				// under the key name + "_" + id.
				TaContext taContext = TaContext.getCurrentTaContext(true, WebDAVHelper.isWebDAVRequest(request));
				ajaxScriptCallForClientResponse.append("\",\"").append(taContext.getName());
                ajaxScriptCallForClientResponse.append("\",\"").append(taContext.getRequestId());//For Ajax request matching

                ajaxScriptCallForClientResponse.append(SCRIPT_CLIENTSIDETIMER_AJAXCALL_ONLOAD_END);
                ajaxScriptCallForClientResponse.append("})\n");      
                ajaxScriptCallForClientResponse.append(SCRIPT_END);             
                
                // getWriter throws IllegalStateException if the output stream was already obtained
                // for this response; the catch then writes through the stream instead.
                PrintWriter writer = servletResponse.getWriter();
                writer.println(ajaxScriptCallForClientResponse.toString());
                
            } catch ( IllegalStateException e ){
                try {
                    if (logger.isDebugEnabled()) {logger.debug(TaServletOperations.class.getName() + "IllegalStateException caught and handled for " + uri);} 
                    ServletOutputStream out = servletResponse.getOutputStream();                              
                    out.println( ajaxScriptCallForClientResponse.toString() );                    
                } catch (IllegalStateException e2){
                    // Neither the writer nor the output stream is available - log and skip the injection
                    logger.error("IllegalStateException " + e.getMessage() + " for " + uri,e2);
                }
                
            }
            
            if(logger.isInfoEnabled()) {
                logger.info("<<addClientSideTimer: JavaScript injected into " + uri);
            }
        }
    }

    private static String escapeForJavaScriptString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     *
     * @param request
     * @param response
     * @return the client response time, or 0 if web client stats are disabled
     */
    public static long handleClientSideTimerAjaxRequest(HttpServletRequest request, HttpServletResponse response) {
        // Stays 0 when web client stats are off, since the timing block below is skipped.
        long clientResponseTime = 0;
        String uri = request.getParameter(PARAM_THEPAGEURI);
        String serverProcessingExecuteTimeParam = request.getParameter(PARAM_SERVERPROCESSING_EXECUTETIME);
        String serverProcessingFinishTimeParam = request.getParameter(PARAM_SERVERPROCESSING_FINISHTIME);
        String queryStringParam = request.getParameter(PARAM_REQUEST_QUERYSTRING);
        String requestMethodParam = request.getParameter(PARAM_REQUEST_METHOD);
        String correlation_taContextName = request.getParameter(AJAX_PARAM_TACONTEXT);
        String requestCID = request.getParameter(AJAX_PARAM_REQUEST_CORRELATION_ID);
        
        if(logger.isInfoEnabled()) {
        	logger.info(">>handleClientSideTimerAjaxRequest for page:" + uri + ", server Processing Time:" + serverProcessingExecuteTimeParam + ", serverProcessing FinishTime:" + serverProcessingFinishTimeParam + ", Actual Req URI:" + request.getRequestURI());
        }
        TaContext taContext = TaContext.getCurrentTaContext(true, WebDAVHelper.isWebDAVRequest(request));
        RequestStats serviceStats = taContext.getServiceStats();
        
    	if (WEBCLIENT_STATS.isInfoEnabled()){                
    		// Missing or non-numeric time parameters make parseLong throw NumberFormatException
    		// out of this method.
    		long serverTime = Long.parseLong(serverProcessingExecuteTimeParam);
    		long clientFinishTime = Long.parseLong(serverProcessingFinishTimeParam);                
    		long clientStartTime;
    		long clientClientTime = System.currentTimeMillis();
        
    		// The original context is still current, so its stored page start time gives the real
    		// round trip, e.g. start 1000 and now 1800 yields 800 ms. The start time is then
    		// reset, and stats are updated under name_id.
    		if (taContext.getName().equals(correlation_taContextName)) {
                String requestStatsKey = correlation_taContextName+"_"+requestCID;
    			clientStartTime = serviceStats.getClientRequestStartTime(); 
    			serviceStats.resetClientRequestStartTime();                    
    			clientResponseTime = (clientClientTime - clientStartTime);
    			Statistics.updateClientResponseStats(taContext, requestStatsKey, serverTime, clientResponseTime, uri, requestMethodParam);

                Statistics.updateStatistics(requestStatsKey, taContext);
    		} else {                
    			// Without the original start time, the estimate is client time since the server
    			// finished plus server execution time, e.g. finish 5000, now 5300, server 200
    			// yields 500 ms.
    			clientStartTime = clientFinishTime;
    			clientResponseTime = ((clientClientTime - clientStartTime)+serverTime);
    			if(logger.isInfoEnabled()) {
    				logger.info(" Can't log Client Processing Times to DB since TaContext used in original request has gone out of scope");
    			}
    		}
    		// log the client response times to the web client stats logger
    		LogUtils.logStatsMethodExitForWebClient(WEBCLIENT_STATS, uri, queryStringParam, requestMethodParam,correlation_taContextName,
                                                    requestCID, serverTime, clientResponseTime);
    	}

        if (logger.isInfoEnabled()) {logger.info("<<handleClientResponseTimeAjaxRequest<< page finish for " + uri + " Time is " + clientResponseTime);} 
    return clientResponseTime;
    }
    
    /**
     * Builds a listing of names and values, each entry starting with Ta.LS and three tabs;
     * parameters chooses request parameters over attributes. Names starting "private_" are left
     * out entirely. In devMode every value is shown except "password", which is masked. Otherwise
     * only vsid and plist values appear, and all others are scrubbed.
     */
    public static String requestEnumerationAsString(HttpServletRequest request, Enumeration<String> names, boolean parameters, boolean devMode){
    	
    	StringBuilder buffer = new StringBuilder();
    	while (names.hasMoreElements()){
    		String name = names.nextElement();
    		// Names are trimmed and lowercased before they are filtered and before the value is
    		// looked up with them.
    		name = name.trim().toLowerCase();//paranoia

    		if (!name.startsWith("private_")) {
    			if (devMode){
                    buffer.append(Ta.LS+"\t\t\t"+name+" : "+(name.equals("password")?"***":(parameters?request.getParameter(name):request.getAttribute(name))));
    			} else {
    				if (name.equals("vsid") || name.equals("plist")){
                        buffer.append(Ta.LS+"\t\t\t"+name+" : "+(parameters?request.getParameter(name):request.getAttribute(name)));
    				} else {
    					buffer.append(Ta.LS+"\t\t\t"+name+" : <"+"scrubbed"+">");
    				}
    			}
    		}
    	}
    	
    	return buffer.toString();
    }

}
