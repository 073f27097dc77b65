package com.brivelio.ta.servlet;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.util.LogUtils;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This listner initialises the ta environment as part of the servlet context ( not connected to any servlet )
 * this will ensure that the ta environment is set up correctly, irrespective of which servlet in the
 * application is run first ( for example - if the login jsp is  first JSP to be loaded, having the TA initaliser
 * servlet to load up first has no bearing on when the TA actually gets initialised. )
 * 
 *
 */

public class TAServletContextListenerImpl implements ServletContextListener {

    //get logging for this class ( regular logging )
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(TAServletContextListenerImpl.class.getName()));

   

    /**
     * Runs once when the web application starts, before any servlet or JSP handles a request, so
     * TA start-up does not depend on servlet load order.
     */
    public void contextInitialized(ServletContextEvent e) {
        
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>contextInitialized() ServletContext=" + e.getServletContext());
        } 
        
        // Output container details
        logContainerInfo(e);

        //initialise the kernel
        try {
            // An init failure is only logged. The application still starts, and later requests run
            // against a TA that was not initialised.
            TaServletOperations.initTa(this, e.getServletContext());
        }
        catch (ServletException servExc) {
            //log the exception here, but dont rethrow it - as this is not connected to a servlet
            logger.error(servExc);
        }
        
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<contextInitialized() ServletContext=" + e.getServletContext());
        } 
        
    }


    protected void logContainerInfo(ServletContextEvent e) {
        LogUtils.LOGGER_ALWAYS_LOG.info("-----------------------------");
        LogUtils.LOGGER_ALWAYS_LOG.info("Container Information:");
        try {
            // Containers are checked in a fixed order and only the first match is logged. The
            // WebSphere and JBoss checks do not take the context event.
            if (LogUtils.runnningInWebsphere()) {
                LogUtils.logWebsphereContainerInfo(e);
            } else if (LogUtils.runningInWeblogic(e)) {
                LogUtils.logWeblogicContainerInfo(e);
            } else if (LogUtils.runningInJBoss()) {
                LogUtils.logJBossContainerInfo();
            } else if (LogUtils.runningInTomcat(e)) {
                LogUtils.logTomcatContainerInfo(e);
            } else {
                LogUtils.LOGGER_ALWAYS_LOG.info("General Server Info - " + e.getServletContext().getServerInfo());
                LogUtils.LOGGER_ALWAYS_LOG.info("No specific information found");
            }
        } catch (Throwable ex) {
            LogUtils.LOGGER_ALWAYS_LOG.error("Error getting container information:", ex);
        }
        LogUtils.LOGGER_ALWAYS_LOG.info("-----------------------------");
    }

    public void contextDestroyed(ServletContextEvent e) {
        
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>contextDestroyed()");
        } 
        
        // Assumes initTa succeeded. If it failed, whatever the Ta instance then returns decides
        // what happens during shutdown.
        Ta.getInstance().getApplication().terminate(false);
        
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<contextDestroyed()");
        } 
    }


    
   
    
}
