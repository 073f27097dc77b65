package com.brivelio.ta.dms.webdav.servlet;

import com.bradmcevoy.http.ApplicationConfig;
import com.bradmcevoy.http.MiltonServlet;
import com.brivelio.ta.dms.config.DMSConfigManager;
import com.brivelio.ta.dms.webdav.helpers.WebDAVHelper;
import com.brivelio.ta.dms.webdav.resources.WebDAVException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.security.TAAuthentication;
import com.brivelio.ta.servlet.TaServletOperations;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.timer.Timer;
import com.brivelio.ta.util.timer.TimerUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Main entry point for all WebDAV requests.<BR/>
 * Adapted from MiltonServlet
 */
public class BRIVELIOWebDAVServlet extends MiltonServlet {

  private static final Logger LOGGER = Logger.getLogger(BRIVELIOWebDAVServlet.class);

  private static final String BRIVELIO_WEBDAV_SERVLET = "BRIVELIOWebDAVServlet";

  private static final String REQUESTTIME = "WebDAVRequestTime";

  // Allowed authentication mechanisms for WebDAV
  private static final String BASIC_AUTH_HANDLER = "com.brivelio.ta.dms.webdav.security.WebDAVBasicAuthHandler";

  private static final String WEBDAV_EX_BRIVELIO_WEBDAV_SERVLET_START = "WEBDAV_EX_BRIVELIO_WEBDAV_SERVLET_START";

  // Copy of servletConfig
  private ServletConfig config;

  public BRIVELIOWebDAVServlet() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>BRIVELIOWebDAVServlet()");
    }
  }

  /**
   * 
   * @return String - name of the servlet (BRIVELIOWebDAVServlet)
   */
  @Override
  public String getServletInfo() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<getServletInfo(), return = " + BRIVELIO_WEBDAV_SERVLET);
    }
    return BRIVELIO_WEBDAV_SERVLET;
  }

  /**
   * 
   * @return ServletConfig - Copy of servletConfig
   */
  @Override
  public ServletConfig getServletConfig() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<getServletConfig(), return = " + config);
    }

    return config;
  }

  /**
   * 
   * @param config
   *          - servletConfig
   * @throws ServletException
   */
  @Override
  public void init(ServletConfig config) throws ServletException {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>init(ServletConfig config = " + config + ")");
    }

    try {

      // Copy of servletConfig
      this.config = config;

      // Create list of authentication mechanisms allowed
      List<String> authHandlers = new ArrayList<>();

      // Only the approved authentication handler classnames are added
      authHandlers.add(BASIC_AUTH_HANDLER);
      
      // The resource factory class comes from DMS configuration; any failure here or below
      // surfaces as a WebDAVException.
      String factoryImplClassname = DMSConfigManager.getInstance().getWebDAVResourceFactoryImplClassname();

      // Customise httpManager and create
      init(factoryImplClassname, null, authHandlers);

      // Initialise httpManager with the servlet configuration
      httpManager.init(new ApplicationConfig(config), httpManager);

    } catch (Exception ex) {
      // Every startup failure, checked or not, is wrapped in one localized servlet-start error.
      throw new WebDAVException(ex, new LocalizedMessage(WEBDAV_EX_BRIVELIO_WEBDAV_SERVLET_START));
    }
  }

  /**
   * Intercepts request and response at the begining and the end and perform the following<BR/>
   * Pre-process request before WebDAV handles it<BR/>
   * Ensure user has lgged in<BR/>
   * Specify Browser Cache Headers<BR/>
   * Post-process request after WebDAV handles it<BR/>
   * 
   * @param req
   *          - ServletRequest
   * @param resp
   *          - ServletResponse
   * @throws ServletException
   * @throws IOException
   */
  @Override
  public final void service(final ServletRequest req, final ServletResponse resp) throws ServletException, IOException {

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>service(ServletRequest req = " + req + " " + ((HttpServletRequest) req).getRequestURI() + ", ServletResponse resp)");
    }

    HttpServletRequest httpSReq = (HttpServletRequest) req;

    // ////////////////////////////////////
    // START pre-processing of request
    // ////////////////////////////////////

    // Ignore requests that are not BRIVELIO WebDAV requests
    if (WebDAVHelper.isInvalidWebDAVRequest(httpSReq)) {
      if (LOGGER.isInfoEnabled()) {
        String uri = httpSReq.getRequestURI();
        LOGGER.info("<<service(): WebDAV request '" + uri + "' is not a BRIVELIO request, ignoring.");
      }
      return;
    }

    long startReqTime = Timer.start(REQUESTTIME, Thread.currentThread(), false);

    boolean threadMapped = false;

    TimerUnit timerUnit;

    try {

      // Only when this returns true is the request timer stopped in the finally block; otherwise
      // the timer is only looked up and left running.
      threadMapped = TaServletOperations.preProcessRequest((HttpServletRequest) req, Boolean.FALSE, startReqTime);

      // We want to ensure user has logged in
      if (TAAuthentication.getInstance().requiresLogin()) {
        throw new TaException("User Failed to Login : Servlet Filters are Not Configured Properly");
      }

      // ////////////////////////////////////
      // END pre-processing of request
      // ////////////////////////////////////

      HttpServletResponse response = (HttpServletResponse) resp;

      // Ensure browser does not cache
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Setting ServletResponse Headers: Pragma: private, Cache-Control: private, Expires: 0");
      }
      // These three headers together ask clients not to keep a shared cached copy; Expires 0 is a
      // date in the past, so any copy is already stale.
      response.setHeader("Pragma", "private");
      response.setHeader("Cache-Control", "private");
      response.setDateHeader("Expires", 0);

      // Handle request
      super.service(req, response);

    } catch (Exception ex) {
      HttpServletRequest request = (HttpServletRequest) req;
      String uri = request.getRequestURI();
      // Some exceptions carry no message; toString then still gives the exception class for the
      // log line.
      String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
      String errMsg = String.format("Error attempting to process request [%s] - [%s]", uri, msg);
      // The stack trace is logged only when debug is on; at other levels just the one-line message
      // is written.
      if (LOGGER.isDebugEnabled()) {
        LOGGER.error(errMsg, ex);
      } else {
        LOGGER.error(errMsg);
      }
      // The exception is rethrown after logging, so the container still sees the failure.
      throw ex;
    } finally {
      // ////////////////////////////////////
      // START post-processing of request
      // ////////////////////////////////////
      if (threadMapped) {
        timerUnit = Timer.stop(REQUESTTIME, Thread.currentThread());
      } else {
        // If no timer unit is found here, the next line throws a NullPointerException that
        // replaces any exception already in flight.
        timerUnit = Timer.findTimerUnit(REQUESTTIME, Thread.currentThread());
      }

      long startTime = timerUnit.getStartTimeMillis();

      long exeTime = timerUnit.getElapsedTimeMillis();

      TaServletOperations.postProcessRequest((HttpServletRequest) req, threadMapped, startTime, exeTime, Boolean.FALSE);
    }
    // ////////////////////////////////////
    // END post-processing of request
    // ////////////////////////////////////
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<service()");
    }
  }
}
