package com.brivelio.ta.servlet;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.dms.webdav.helpers.WebDAVHelper;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.security.TAAuthentication;
import com.brivelio.ta.servlet.widget.UrlRedirectListener;
import com.brivelio.ta.stats.Statistics;
import com.brivelio.ta.stats.StatsSnapshot;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.timer.Timer;
import com.brivelio.ta.util.timer.TimerUnit;
import com.flaptor.hist4j.AdaptiveHistogram;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class to be used as a base class for the application's servlet classes.
 **/
public abstract class TaServlet extends HttpServlet 
{
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(TaServlet.class.getName()));
    static final Logger STATS = Logger.getLogger(LogUtils.loggerNameWebStats(TaServlet.class.getName()));
    static final Logger loggerStartUp =  Logger.getLogger(LogUtils.loggerNameStartUp(TaServlet.class.getName()));
    static final Logger loggerAlwaysLog =  Logger.getLogger(LogUtils.loggerNameAlwaysOn(TaServlet.class.getName()));
    static final Logger loggerMonitorLog =  Logger.getLogger(LogUtils.loggerNameMonitor(TaServlet.class.getName()));
    
    public static final String WEB_STATS = "Active Performance Web Alert";
    
    private static final String REQUESTTIME = "RequestTime"; 

    //Web Requests Totals
    private static long webRequestsCumlativeTotal;
    private static long webRequestsSnapshotTotal;
    
    //Client Response Totals
    private static long webRequestsCumlativeClientResponseTotal;
    private static long webRequestsClientResponseSnapshotTotal;
    
    //Web Requests, Execution Times
    private static long webRequestsCumlativeDurationTotal;
    private static long webRequestsSnapshotDurationTotal;
    
    //Web Requests, Client Response Times
    private static long webRequestsCumlativeClientResponseDurationTotal;
    private static long webRequestsClientResponseSnapshotDurationTotal;
    
    //Snapshot Histograms
    private static final AdaptiveHistogram webRequestsSnapshotDurationHistogram = new AdaptiveHistogram();
    private static final AdaptiveHistogram webRequestsClientResponseDurationHistogram = new AdaptiveHistogram();
    
    /**
     * The client side call back Ajax header that tells us that an
     * async request has initiated the servlet request.
     */
    public static final String AJAX_REQUEST_FLAG = "axAjaxRequest"; 


    //-------------------------------------------------------------------------
    /**
      *-----------------------------------------------------------------------
      * init()
      *-----------------------------------------------------------------------
      */
    public void init(ServletConfig config) throws ServletException
    {      
        // Must run first so that getServletContext() and getServletName() work for the rest of
        // init and for later requests.
        super.init(config);
        
        if (loggerStartUp.isEnabledFor(Level.INFO))
        {
            loggerStartUp.info(">>init(), class=" + getClass());
        }

        if(loggerStartUp.isEnabledFor(Level.INFO))
        {
            // The parameter listing is built only when INFO is enabled on the startup logger, so
            // it costs nothing otherwise.
            Enumeration enumer = config.getInitParameterNames();
            String name = null;
            String value = null;
            int i = 0;
            loggerStartUp.info("init parameters set for Servlet class=" + getClass());
            while(enumer.hasMoreElements())
            {
                i++;
                name = (String)enumer.nextElement();
                value = config.getInitParameter(name);
                loggerStartUp.info(i + ") Name=" + name + " Value=" + value);
            }
        }       
        
        //Init Ta for this servlet
        TaServletOperations.initTa(this, getServletContext());       
    }


    //-------------------------------------------------------------------------
    /**
      *-----------------------------------------------------------------------
      * destroy()
      *-----------------------------------------------------------------------
      */
    public void destroy()
    {
        if(logger.isEnabledFor(Level.INFO))
        {
            logger.info(">>destroy(), class=" + getClass());
        }
    }
    

    /**
     * Wraps the response to trap redirects and encode the url with the current vsid.
     */
    private static HttpServletResponse wrapResponse(HttpServletResponse response) 
    {
        // Each request gets its own wrapper; only sendRedirect is altered and every other call
        // goes straight to the wrapped response.
        HttpServletResponseWrapper wrappedResponse = new HttpServletResponseWrapper(response) 
        {
            @Override
            public void sendRedirect(java.lang.String url) throws IOException {
                if (logger.isEnabledFor(Level.INFO))
                {
                    logger.info(">>sendRedirect(String url = " + url + ")");
                }
                 
                // false is passed, so no context is created here; with no current context props
                // stays null and the url is encoded without a vsid.
                TaContext currentContext = TaContext.getCurrentTaContext( false );
                Properties props = null ;
                if( currentContext != null )
                {
                    props = new Properties();
                    // A plain substring test: any url already containing "vsid" anywhere, even
                    // inside another parameter name, gets no second vsid.
                    if( url.indexOf("vsid") == -1 )
                    {
                        props.put("vsid", currentContext.getContextID() );
                    }
                }
   
                super.sendRedirect( UrlRedirectListener.encodeParameters( props , url ) );
            }
        };
        
        return wrappedResponse;
    }


    //-------------------------------------------------------------------------
    /**
      *-----------------------------------------------------------------------
      * doGet
      *-----------------------------------------------------------------------
      */
    protected final void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info(">>doGet(), class=" + this.getClass());
        }
        // Both GET and POST go through the same wrapped pipeline; the methods are final so
        // subclasses hook in through preHandle, handle and postHandle instead.
        doRequest(req, wrapResponse( resp ));
    }


    //-------------------------------------------------------------------------
    /**
      *----------------------------------------------------------------------- 
      * doPost
      *-----------------------------------------------------------------------
      */
    protected final void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
    {
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info(">>doPost(), class=" + this.getClass());
        }      
        doRequest(req,  wrapResponse( resp ));
    }


    //-----------------------------------------------------------------------
    /**
     * Performs the actual work processing this servlet request.
     * This private method isolates the "services mechanism" of the servlet 
     * container from the underlying implementation of Ta (the Ta Kernel
     * and applications), to protect and insulate them from
     * direct requests through the servlet hierarchy.
     * <br><br>
     * Notes: this method is called by the servlet framework for both
     * GET ad POST http - method requests.
     * 
     * @param req The servlet request
     * @param resp The servlet response
     * @exception javax.servlet.ServletException for all exceptions
     **/
    private final void doRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException 
    {
        //Start the request timer and grab the start time now.
        long startReqTime = Timer.start(REQUESTTIME, Thread.currentThread(), false);
        
        //Determine if it is an AJAX initiated request.
        String ajaxRequestFlag = req.getHeader(AJAX_REQUEST_FLAG);
        // A missing header or any value other than "true" (ignoring case) counts as a non-AJAX
        // request.
        boolean ajaxRequest =   ajaxRequestFlag != null 
                                ? Boolean.parseBoolean(ajaxRequestFlag) 
                                : false ; 
        
        //Pre-Create the Context
        TaServletContext context = new TaServletContext(req, resp, getServletContext());
          
        // Stays false if preProcessRequest throws, so the finally block then takes the unmapped
        // path and skips stopping the timer and the stats work.
        boolean threadMapped = false;
        try
        {
            if (logger.isInfoEnabled())
            { 
                logger.info(">>doRequest()");
            }

            //Pre-Process the Request, and see if its been mapped.
            threadMapped = TaServletOperations.preProcessRequest(req,  ajaxRequest , startReqTime );
            
            //Attempt to auto login the User
            if(requiresLogin())
            {
                // The anonymous user id and the domain attribute name come from context init
                // parameters; getSession() here creates a session if none exists.
                String anonymousUserId = req.getSession().getServletContext().getInitParameter("default_anonymous_user");
                String userDomainRequestAttribute = req.getSession().getServletContext().getInitParameter("UserDomainRequestHeader");
                String userDomain = null;
                if(userDomainRequestAttribute == null)
                {
                    if (logger.isEnabledFor(Level.WARN))
                    {    
                        // userDomainRequestAttribute is always null on this branch, so the message
                        // prints "null" in place of the parameter name.
                        logger.warn("Authentication Filter configuration value " + userDomainRequestAttribute + " not specified"); 
                    }
                    userDomain = null;
                }
                else
                {
                    userDomain = (String)req.getAttribute(userDomainRequestAttribute);
                }
                //Set the anonymous user as the current user of this context.
                TaContext taContext = TaContext.getCurrentTaContext( false );
                // taContext may be null when no current context exists; it is passed through as it
                // stands.
                TAAuthentication.getInstance().setAsCurrentUser( anonymousUserId, userDomain, taContext );
            }       
           
            // This has been placed here to check the headers after the connection has been
            // mapped to the thread.
            if (threadMapped)
            {
                // Header checks depend on the connection having been mapped to the thread, so they
                // are skipped when preProcessRequest returns false.
                TaServletUtils.checkRequestResponseHeaders( context );
            }
            else
            {
                loggerAlwaysLog.info("--> Thread not mapped... Skipping Request/Response Headers...");
            }
            
            preHandle(context);         
            if (logger.isInfoEnabled())
            { 
                logger.info( "doRequest(), preHandle() call complete for: " + getClass());
            }
            
            handle(context);  
            if (logger.isInfoEnabled())
            { 
                logger.info( "doRequest(), handle() call complete for: " + getClass());
            }
            
            postHandle(context);  
            if (logger.isInfoEnabled())
            { 
                logger.info( "doRequest(), postHandle() call complete for: " + getClass());
            }

        }                  
        catch (RuntimeException re)
        {
            logRequestException(re);
            throw re;
        }
        catch( ServletException sex )
        {
            // When a root cause is present, its stack is logged only if ERROR is enabled; the
            // wrapper itself is rethrown unchanged either way.
            Throwable rootCause = sex.getRootCause();
            if( rootCause != null )
            {
                if (logger.isEnabledFor(Level.ERROR))
                {
                   String errMsg = "doRequest(), ServletException in servlet: " + getServletName() 
                         + ", servlet class: " + getClass() + "\n" + sex + " " 
                          + "Will log the stack for the root cause Exception :" + rootCause;
                   logger.error( errMsg );
                   logRequestException( rootCause );
                }
            }
            else
            {
                logRequestException( sex );
            }
            throw sex;
        }
        catch (Exception ex)
        {
            logRequestException( ex );
            // Checked exceptions from the hooks are wrapped so that doRequest only ever throws
            // ServletException, RuntimeException or Error.
            throw new ServletException( ex );
        }
        catch (Error err)
        {
            if (logger.isEnabledFor(Level.FATAL))
            {
               String errMsg = "doRequest(), Serious Error in servlet: " + getServletName() 
                     + ", servlet class: " + getClass() + "\n" + err;
               logger.fatal(errMsg, err);
            }
            throw err;
        } 
        finally 
        {
            //Time this request.
            TimerUnit timerUnit;
            
            // Only a mapped thread stops and records the timer; an unmapped one only reads the
            // elapsed time so the client timer and post-processing still get a duration.
            if(threadMapped)
            {
                timerUnit = Timer.stop(REQUESTTIME, Thread.currentThread());
            }
            else
            {
                //We cannot add this exec time to the timer, but still need it for time taken, 
                // -- for generating alerts a little down the line.
                timerUnit = Timer.findTimerUnit(REQUESTTIME, Thread.currentThread());
            }
           
            // Both branches leave timerUnit set from the same REQUESTTIME key started at the top
            // of doRequest; if neither stop nor lookup finds a unit for this thread, this
            // dereference throws from the finally block and replaces any exception already
            // propagating.
            long startTime = timerUnit.getStartTimeMillis();
            long exeTime = timerUnit.getElapsedTimeMillis();

            
            if (threadMapped)
            {
                //Tally the timers
                if(logger.isInfoEnabled())
                {
                    logger.info(" Request Time for " + req.getRequestURI() + " = " + exeTime);  
                }
  
                //Do stats gathering and alert work
                doPerformanceStatsWork( req, exeTime );              
            }
            else
            {
                loggerAlwaysLog.info("--> Thread not mapped... Skipping performance stats...");              
            }
 
           
            //The Pre-Flight work is done,
            //Now let the client side have processing time.
            try
            {
                // The client-side timer is added only for full page requests; AJAX calls and
                // WebDAV requests are skipped. An IOException while writing it is logged rather
                // than allowed to mask the request outcome.
                if (!ajaxRequest && !WebDAVHelper.isWebDAVRequest(req))
                {
                    TaServletOperations.addClientSideTimer(req, resp, exeTime, ajaxRequest);
                }
            }
            catch (IOException ex)
            {
                logger.error( "doRequest()>> an error occured adding the client response " +
                        "timer to the client webpage", ex);
            }

            
            //Post Process the Request.
            TaServletOperations.postProcessRequest( req,  threadMapped, startTime, exeTime, ajaxRequest  );

        }//Finally Block.
    }
    
    /**
     * Returns the Start Time of the Request. By checking the contexts time since
     * perhaps one request is made up of many other doRequest( ) calls.
     * @return The total looped time of this particular Requests.
     */
    public static long getRequestStartTime( long startReqTime )
    {
        //Do the grand total from the start of this request
        TaContext taContext = TaContext.getCurrentTaContext(false);
        long ttlStartTime = 0;
        if (taContext != null)
        {
            ttlStartTime = taContext.getTotalRequestStartTime( );
        }
        else
        {
            ttlStartTime = startReqTime;
        }
        
        return ttlStartTime;
    }
    
    /**
     * Updates the Run-time snapshot information
     * @param execTime
     */
    private static void doWebRequestTotalsAndTimers(long execTime)
    {
        // All counters and histograms are guarded by the class lock, which is shared with the
        // reset and read methods.
        synchronized (TaServlet.class)
        {
            //Adjust the Web Request Counters
            webRequestsCumlativeTotal+=1;
            webRequestsSnapshotTotal+=1;

            //Adjust the Web Request Execution Cumulative Totals
            webRequestsCumlativeDurationTotal+=execTime;
            webRequestsSnapshotDurationTotal+=execTime;
            
            //Update the Snapshot Histogram
            webRequestsSnapshotDurationHistogram.addValue(execTime);

        }
    }//doWebRequestTotalsAndTimers()
    
    /**
     * Updates the Run-time snapshot information for the Total
     * amount of time it takes for a client to receive a response.
     * @param execTime
     */
    protected static void doClientRequestTotalsAndTimers(long execTime)
    {
        synchronized (TaServlet.class)
        {
            //Client Response Counters
            webRequestsClientResponseSnapshotTotal+=1;
            webRequestsCumlativeClientResponseTotal+=1;
            
            //Client Response Execution Cumulative Totals
            webRequestsCumlativeClientResponseDurationTotal+=execTime;
            webRequestsClientResponseSnapshotDurationTotal+=execTime;
            
            //Update the Snapshot Histogram
            webRequestsClientResponseDurationHistogram.addValue(execTime);
        }
    }
    
    /**
     * Resets the snapshot performance counters, resetting them to zero.
     */
    public static void resetWebRequestSnapshotCounters()
    {
        synchronized (TaServlet.class)
        {
            //Web Request Counters
            webRequestsSnapshotTotal = 0;
            
            //Web Request Snapshot Times
            webRequestsSnapshotDurationTotal = 0;
            
            //Client Response Counters
            webRequestsClientResponseSnapshotTotal = 0;
            
            //Client Response Execution Times
            webRequestsClientResponseSnapshotDurationTotal = 0;
            
            //Reset the Snapshot Histograms
            webRequestsSnapshotDurationHistogram.reset();
            webRequestsClientResponseDurationHistogram.reset();

        }
    }
    
    /**
     * Fetch the Cumulative total web requests 
     * @return The cumulative total web requests completed
     */
    public static long getWebRequestsCumlativeTotal() 
    {
        // These getters read a long without taking the lock, so they can see a value that is
        // mid-update.
        return webRequestsCumlativeTotal;
    }

    /**
     * Fetch the Snapshot total web requests 
     * @return The total snapshot requests completed
     */
    public static long getWebRequestsSnapshotTotal() 
    {
        return webRequestsSnapshotTotal;
    }
    
     /**
     * Fetch the Cumulative total Client Response requests 
     * @return The Cumulative total Client Response requests 
     */
    public static long getWebRequestsCumlativeClientResponseTotal()
    {
        return webRequestsCumlativeClientResponseTotal;
    }
    
    /**
     * Fetch the Snapshot total Client Response requests 
     * @return The Snapshot total Client Response requests 
     */
    public static long getWebRequestsClientResponseSnapshotTotal()
    {
        return webRequestsClientResponseSnapshotTotal;
    }

    public static long getWebRequestsCumlativeAverageDuration()
    {
        // The zero check happens outside the lock, so a reset between the check and the division
        // can make the divisor zero. Integer division truncates: 1000 ms over 3 requests gives
        // 333.
        if( webRequestsCumlativeTotal > 0 )
        {
            synchronized( TaServlet.class )
            {
               return (webRequestsCumlativeDurationTotal/webRequestsCumlativeTotal);
            }
        }
        return 0;
    }

    public static long getWebRequestsSnapshotAverageDuration()
    {
        if( webRequestsSnapshotTotal > 0 )
        {
            synchronized( TaServlet.class )
            {
               return (webRequestsSnapshotDurationTotal/webRequestsSnapshotTotal);
            }
        }
        return 0;
    }

    public static long getWebRequestsCumlativeClientResponseAverageDuration()
    {
        if( webRequestsCumlativeClientResponseTotal > 0 )
        {
            synchronized( TaServlet.class )
            {
               return (webRequestsCumlativeClientResponseDurationTotal/webRequestsCumlativeClientResponseTotal);
            }
        }
        return 0;
    }

    public static long getWebRequestsClientResponseSnapshotAverageDuration()
    {
        if( webRequestsClientResponseSnapshotTotal > 0 )
        {
            synchronized( TaServlet.class )
            {
               return (webRequestsClientResponseSnapshotDurationTotal/webRequestsClientResponseSnapshotTotal);
            }
        }
        return 0;
    }
    
    /**
     * Returns the 90th percentile value of the durations added to this snapshot.
     */
    public static long getWebRequestsSnapshotNinetiethDuration()
    {
        synchronized( TaServlet.class )
        {
            // The float percentile is truncated to a long; 123.9 becomes 123.
            return new Float(webRequestsSnapshotDurationHistogram.getValueForPercentile(90)).longValue();
        }
    }
    
    /**
     * Returns the 90th percentile value of the client response durations added to this snapshot.
     */
    public static long getWebRequestsClientResponseSnapshotNinetiethDuration()
    {
        synchronized( TaServlet.class )
        {
            return new Float(webRequestsClientResponseDurationHistogram.getValueForPercentile(90)).longValue();

        }
    }

    private static void doPerformanceStatsWork( HttpServletRequest request, long execTime )
    {        
        try
        {
            // Every mapped request is counted, whether or not web stats are enabled.
            doWebRequestTotalsAndTimers(execTime);
            // If webstats as a whole is disabled we are out the gate.
            if (TaServletUtils.isWebStatsEnabled())
            {
                long timeLimit = TaServletUtils.getWebExecTimeLimit();
                // The limit is inclusive: with a limit of 5000, a 5000 ms request raises an alert.
                if (execTime >= timeLimit)
                {
                    StringBuffer errorBuffer = new StringBuffer();
                    errorBuffer.append( ", " ).append(WEB_STATS).append( ", " );
                    boolean devMode = LogUtils.isDevMode();
                    if (devMode)
                    {
                        // The full URL is used only in dev mode; otherwise only the URI is logged.
                        errorBuffer.append(request.getRequestURL()).append( ", " );
                    }
                    else
                    {
                        errorBuffer.append(request.getRequestURI()).append( ", " );
                    }
                        
                    // getQueryString and getRemoteUser may return null, which StringBuffer appends
                    // as "null".
                    errorBuffer.append(request.getQueryString()).append( ", " );
                    errorBuffer.append(request.getRemoteUser() ).append( ", " );
                    errorBuffer.append(request.getRemoteAddr()).append( ", " );
                    errorBuffer.append(execTime).append( ", " );
                    errorBuffer.append(request.getMethod()); 
                    
                    // The monitor line is taken before parameters and headers are added, and each
                    // ", " is turned into a single space.
                    loggerMonitorLog.info( errorBuffer.toString().replace( ", " , " " ));
                                                
                    errorBuffer.append(Ta.LS).append( "\t\t - Parameters : " );
                    errorBuffer.append(  TaServletOperations.requestEnumerationAsString(  
                            request, request.getParameterNames() , true , devMode ) );
                    errorBuffer.append(Ta.LS).append( "\t\t - Attributes : " );
                    errorBuffer.append( TaServletOperations.requestEnumerationAsString( 
                            request,  request.getAttributeNames() , false , devMode ) );
                    errorBuffer.append(Ta.LS).append("\t\t - Headers : " );
                    
                    Enumeration headerNames = request.getHeaderNames( );
                    while( headerNames.hasMoreElements() )
                    {
                        String headerName = (String)headerNames.nextElement();
                        errorBuffer.append(Ta.LS).append( "\t\t\t" ).append(  headerName  ).append( " : " ).append( request.getHeader( headerName ));   
                    }  
       
                    // Generate stack trace if required.
                    if(TaServletUtils.getGenerateStackTrace())
                    {              
                        errorBuffer.append(TextUtils.LS).append( "Excution stack " );
                        // An exception is created only to capture the current call stack; nothing
                        // is thrown.
                        Exception e = new Exception();
                        OutputStream buf = new ByteArrayOutputStream();
                        PrintStream printStream = new PrintStream(buf);
                        e.printStackTrace(printStream);
                        String stackString = buf.toString();
                        int offset = stackString.indexOf("java.lang.Exception");
                        // Skips past the "java.lang.Exception" heading (19 characters) so only the
                        // stack frames are kept.
                        stackString = stackString.substring(offset+19); 
                        errorBuffer.append(stackString);  
                    }             
                    //Copy to log file.
                    loggerAlwaysLog.info(  errorBuffer.toString() );     
                        
    
                    //Create an alert
                    //Fetch the VMID of this JVM
                    long VMID = Ta.getInstance().getApplication().getVmid();

                    //Add the Alert key within the in memory snapshots...
                    Statistics alertKey = new Statistics(VMID, Statistics.webAlert);

                    //Record this alert...
                    StatsSnapshot.addAlerts(alertKey, 1);
                }//ReqExecTIme > timelimit?
            }//checked if webstats is enabled
        }//try
        catch( Exception ex )
        {
           logger.error("An error occurred doing PerformanceStats Work", ex);
        }
    }//doPerformanceStatsWork

    /**
      *-----------------------------------------------------------------------
      * getRequestDispatcher
      *-----------------------------------------------------------------------
      */
    protected RequestDispatcher getRequestDispatcher(String rdName)
    {
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info(">>getRequestDispatcher(String rdName=" + rdName + ")");
        }
        // May return null; callers must handle a missing dispatcher, which is only logged at WARN.
        RequestDispatcher rd = getServletContext().getRequestDispatcher(rdName);
        if((rd == null) && logger.isEnabledFor(Level.WARN))
        {
            logger.warn("RequestDispatcher not returned" +
                        " in servlet: " + getServletName() + ", servlet class: " + getClass() + "." + 
                        " Searched for:" + rdName);
        }
        return rd;
    }//getRequestDispatcher(String rdName)

    
    /**
      * Returns true if the servlet requires a login before the request is handled.
      * By default this asks TAAuthentication; sub classes may override it.
      */
    protected boolean requiresLogin() throws TaException
    {
        // Subclasses override this to change whether doRequest sets the anonymous user before
        // handling.
        return TAAuthentication.getInstance().requiresLogin();
    }
    
    private void logRequestException(Throwable ex)
    {
        if (logger.isEnabledFor(Level.ERROR))
        {
           String errMsg = "doRequest(), Exception in servlet: " + getServletName() 
                 + ", servlet class: " + getClass() + "\n" + ex;
           logger.error(errMsg, ex);
        }     
    }//logRequestException   


    //-----------------------------------------------------------------------
    /**
      * Method called before the handle method.  
      * Should be overridden by sub classes.
      * @param context ServletContext
      */
    protected void preHandle(TaServletContext context) throws Exception
    {
        logger.info(">>preHandle(), default preHandle method called.");
    }

    //-----------------------------------------------------------------------
    /**
      * Method called after the handle method.  
      * Should be overridden by sub classes.
      * @param context ServletContext
      */
    protected void postHandle(TaServletContext context) throws Exception
    {
        logger.info(">>postHandle(), default postHandle method called.");       
    }    

    //-----------------------------------------------------------------------
    /**
      * HandleContext method that must be overridden by sub classes.
      * Do not catch any exceptions from this method.
      * @param context ServletContext
      */
    protected abstract void handle(TaServletContext context) throws Exception;

    //-------------------------------------------------------------------------
    /**
      * getServletInfo
      * A sub class can override this method to provide information about the
      * servlet.
      * @return a default placeholder description
      */
    public String getServletInfo()
    {
        return "Examplecorp servlet <override this method to return meaningful info>";
    }

    //-------------------------------------------------------------------------

    /**
      * Utility method for logging messages (if the INFO logging channel is enabled)
      * @param msg message
      */
    protected void logMessage(String msg)
    {
        if(logger.isEnabledFor(Level.INFO))
        {
            logger.info(msg);
        }
    }

    //-------------------------------------------------------------------------

    /**
      * Utility method for logging messages (if the ERROR logging channel is enabled)
      * @param msg message
      */
    protected void logError(String msg)
    {
        if(logger.isEnabledFor(Level.ERROR))
        {
            logger.error(msg);
        }
    }

    //-------------------------------------------------------------------------

    /**
      * Utility method for logging messages (if the ERROR logging channel is enabled)
      * and an exception.
      * @param ex Throwable
      */
    protected void logError(Throwable ex)
    {
        if(logger.isEnabledFor(Level.ERROR))
        {
            logger.error("Exception in Servlet:", ex);    
        }
    }

    //-------------------------------------------------------------------------
    /**
      * Utility method for logging messages (if the ERROR logging channel is enabled)
      * and an exception.
      * @param msg message
      * @param ex Throwable
      */
    protected void logError(String msg, Throwable ex)
    {
        if(logger.isEnabledFor(Level.ERROR))
        {
            logger.error(msg, ex);
        }
    }

    //-------------------------------------------------------------------------

}//TaServlet.
