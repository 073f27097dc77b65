package com.brivelio.ta.servlet;

import com.brivelio.ta.util.LogUtils;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 *  
 * Former initialisation servlet for the TA kernel. Initialisation is now handled by
 * TAServletContextListenerImpl; this servlet only logs that it is no longer supported.
 * 
 * 
 */


///////////////////////////////////////////////////////////
//NOTE: THIS CLASS NO LONGER NEEDS TO BE ENABLED/USED IN THE WEB.XML
///////////////////////////////////////////////////////////


public class TAInitServlet extends HttpServlet {

    //get logging for this class ( regular logging )
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(TAInitServlet.class.getName()));



    @Override
    public void init(ServletConfig sc) throws ServletException {
        // Init does nothing but log at fatal level, so mapping this servlet in web.xml never
        // initialises the TA services.
        logger.fatal("This method of initialising the TA Services is no longer supported. Please refer to TAServletContextListenerImpl.java for the correct way to initiliase the TA application services");
    }


    
 
    
}
