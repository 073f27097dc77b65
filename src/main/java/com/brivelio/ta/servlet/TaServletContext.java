/*
 * Bundles the request, response and servlet context of one servlet call into a single object that
 * is passed to the handler methods. Because it extends HashMap, callers can also store extra
 * per-request values as map entries. Each accessor writes an INFO log line before returning its
 * value.
 */
package com.brivelio.ta.servlet;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
  * Domain object encapsulating state information for all concrete implementations
  * of TaServlet.
  * Presently only the request, response and servlet context objects are encapsulated.
  **/ 
public final class TaServletContext extends HashMap implements Serializable
{
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(TaServletContext.class.getName()));

    /**
     * These fields are set once by the constructor and are returned unchanged by the getters; if a
     * null request is passed in, getSession and killSession throw NullPointerException.
     */
    final HttpServletRequest request;
    final HttpServletResponse response;
    final ServletContext servletContext;
        
    /**
      * Constructor method
      * @param req the servlet request
      * @param resp the servlet response
      * @param con the servlet context
      */
    public TaServletContext(HttpServletRequest req, HttpServletResponse resp, ServletContext con)
    {
        request = req;
        response = resp;
        servletContext = con;
    }

    public final HttpServletRequest getRequest()
    {
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info(">>getRequest()");
        }
        return request;
    }

    public final HttpServletResponse getResponse()
    {
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info(">>getResponse()");
        }
        return response;
    }

    public final HttpSession getSession()
    {
        // Passing true makes the container create a session when the request has none, so the
        // result is not null.
        HttpSession httpSession = request.getSession(true);
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info("<<getSession(), return=" + httpSession);
        }
        return httpSession;
    }

    public final void killSession()
    {
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info("<<killSession()");
        }
        // getSession() with no argument also creates a session if none exists, so on a request
        // without a session a new one is made and at once invalidated.
        request.getSession().invalidate();
    }
  
    public final ServletContext getServletContext()
    {
        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info("<<getServletContext(), return=" + servletContext);
        }
        return servletContext;
    }
}//TaServletContext
