package com.brivelio.ta.servlet;

import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Servlet Filter implementation class TaInitFilter
 * <p/>
 * Filter for the TA, this contains the UTF-8 parsing and sets default http response headers.
 */
public class TaInitFilter implements Filter {


    //get logging for this class ( regular logging )
    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(TaInitFilter.class.getName()));
    private static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(TaInitFilter.class.getName()));

    /**
     * Properties to denote whether or not we are enabling UTF-8 and which headers are set on the response
     */
    private static final String UTF_8 = "UTF-8";
    /**
     * These fields are static, so every instance of this filter shares them, and the most recent
     * init wins.
     */
    private static boolean utfEnabled = true;
    private static Map<String, String> headerProperties = new ConcurrentHashMap<String, String>();

    private FilterConfig filterConfig = null;

    private static final String PRAGMA  ="Pragma";
    private static final String CACHE_CONTROL  ="Cache-Control";
    private static final String EXPIRES  ="Expires";

    private static final String NO_CACHE = "no-cache";

    private static final String DEFAULT_HEADER_PROPERTIES = PRAGMA + "=" + NO_CACHE + "," + CACHE_CONTROL +"=" + NO_CACHE ;


    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {


        if (logger.isInfoEnabled()) {
            logger.info(">> doFilter(request= " + request + ", response = " + response + ", chain=" + chain + ")");
        }

        // Setting the request encoding only takes effect before the request body or parameters are
        // first read, so this filter must come before anything that reads them.
        if(utfEnabled){
            //set the correct encoding on the servlet request and response

            if(logger.isInfoEnabled()){
                logger.info("setting request and response to UTF-8");
            }
            request.setCharacterEncoding(UTF_8);
            //This also sets the charset=UTF-8 for the jsf rendering
            response.setContentType("text/html; charset=UTF-8");
            response.setCharacterEncoding(UTF_8);

        } else {
            //if we are not using UTF, ensure that we always reset this before we do the set response headers. 
            response.setContentType("text/html");
        }

        setResponseHeaders((HttpServletResponse) response);
        //pass request + response on the chain ( servlet or jsp )
        chain.doFilter(request, response);
    }

    /**
     * This method sets the correct headers for the http response, based on values from headerProperties
     */
    public void setResponseHeaders(HttpServletResponse response){


        //log debug info
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>setDefaultResponseHeaders(HttpServletResponse response = " + response + ")");
        }



        //Set the Pragma - ( HTTP 1.0 Cache avoidance  )
        if (!response.containsHeader(PRAGMA)) {

            if (logger.isEnabledFor(Level.DEBUG)) {
                logger.debug("setting response header for pragma to:" + headerProperties.get(PRAGMA));
            }
            response.setHeader(PRAGMA, headerProperties.get(PRAGMA));

        }else{
            if (logger.isEnabledFor(Level.DEBUG)) {
                logger.debug("PRAGMA already set on header");
            }
        }

        if(!response.containsHeader(CACHE_CONTROL)){

            if (logger.isEnabledFor(Level.DEBUG)) {
                logger.debug("setting response header for Cache-Control to:" + headerProperties.get(CACHE_CONTROL));
            }
            response.setHeader(CACHE_CONTROL, headerProperties.get(CACHE_CONTROL));

        }else{
            if (logger.isEnabledFor(Level.DEBUG)) {
                logger.debug("Cache control already set on header");
            }
            
        }

        //Set the remaining configured header properties on the response, we have already done pragma
        //and Cache-control so no need to do these again. Other headers are set regardless of whether
        //they are already on the response
        Set<String> headerKeys = headerProperties.keySet();
        Iterator<String> it = headerKeys.iterator();
        while(it.hasNext()){
                
            String nextHeaderParam = it.next();
            //dont do pragma or cache control again
            if(!(nextHeaderParam.equals(PRAGMA) || nextHeaderParam.equals(CACHE_CONTROL))){
                //set any other configured header param
                if (logger.isEnabledFor(Level.DEBUG)) {
                    logger.debug("setting response header for " + nextHeaderParam + " to:" + headerProperties.get(nextHeaderParam));
                }

                // Every other configured header is set unconditionally, replacing any existing
                // value of the same name.
                response.setHeader(nextHeaderParam, headerProperties.get(nextHeaderParam));
            }

        }

        //set the expires date...Proxy cache avoidance
        response.setDateHeader(EXPIRES, 0);
    }


    public void init(FilterConfig config) {

        if (logger.isInfoEnabled()) {
            logger.info(">>init(filterConfig = " + config + ")");
        }

        this.filterConfig = config;
        //on init, we will read the utf-8 indicator from the application properties
        utfEnabled = ApplicationPropertyReader.getReader().getBoolean("UnicodeMapping","UtfEnabled");

        if(loggerStartUp.isInfoEnabled()){
            loggerStartUp.info("Utf - 8 Enabled="+utfEnabled);
        }

        //add in the defaults first. These are overwritten by any configured header properties
        headerProperties.put(PRAGMA, NO_CACHE);
        headerProperties.put(CACHE_CONTROL, NO_CACHE);

        //and also read in any header info that has been put on as a property
        //Read in a string, and dissect in.
        String headerProperties = ApplicationPropertyReader.getReader().getString("ServletResponse","HeaderProperties", DEFAULT_HEADER_PROPERTIES);
        if(headerProperties!=null && headerProperties.length()>0){
            parseHeaderProperies(headerProperties);
        } else {
            if(loggerStartUp.isInfoEnabled()){
                loggerStartUp.info("No Servlet Response headers set, so using defaults");
            }
        }


        if(loggerStartUp.isInfoEnabled()){
            loggerStartUp.info("Initialisation complete for the TA Filter: TaInitFilter, utfEnabled" + utfEnabled);
        }
    }
    

    private void parseHeaderProperies(String headerPropertiesAsString){

        if (logger.isInfoEnabled()) {
            logger.info(">> parseHeaderProperies(headerPropertiesAsString=" + headerPropertiesAsString + ")");
        }
    //Value is in the format three=four,five=six,seven=eight

        //Look to split be comma
           String[] nameValuePairs = headerPropertiesAsString.split(",");
        //Now we have three=four in the array for the tuoken

        for(String nextNamePair : nameValuePairs){
            //the name or key value is before the =
            //the value is after the =
            String [] nameValue  = nextNamePair.split("=", 2);
            if(nameValue.length < 2){
                continue;
            }
            if(loggerStartUp.isInfoEnabled()){
                loggerStartUp.info("Adding: " + nameValue[0] + " = " + nameValue[1] + " as HeaderProperty");
            }
            headerProperties.put(nameValue[0], nameValue[1]);
        }
    }

    /**
     * Releases only the config reference. The static header map and the UTF flag survive into any
     * later instance.
     */
    public void destroy() {

        if (logger.isInfoEnabled()) {
            logger.info(">>destory()");
        }


        this.filterConfig = null;
    }
}
