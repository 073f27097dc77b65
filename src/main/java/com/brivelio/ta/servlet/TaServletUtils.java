package com.brivelio.ta.servlet;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.common.configuration.TaPropertiesBuilder;
import com.brivelio.ta.common.configuration.TaPropertiesException;
import com.brivelio.ta.common.util.Action2;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.Password;
import com.brivelio.ta.security.TASecurity;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.DateTimeHolder;
import com.brivelio.ta.util.IntegerHolder;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;
import com.brivelio.ta.util.UserHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class provides static utility methods for use in the
 * servlet URL mapping layer
 */
public class TaServletUtils {
	
	/** constant for the UTF-8 string **/
	private static final String UTF_8 = "UTF-8";
	/**
	* Logger for the TaServletUtils class
	*/
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(TaServletUtils.class.getName()));
	/**
	* Logger used only at start-up time so records can be written 
	* directly to a different appender
	*/
	static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(TaServletUtils.class.getName()));
	
	private static final Logger loggerAlwaysOn = Logger.getLogger(LogUtils.loggerNameAlwaysOn(TaServletUtils.class.getName()));
	
	/** The name of the parameter containing the name of the TA property file */
	public static final String TA_PROPERTY_FILE_PARAM_NAME = "tapropertyfile";
	
	/** Token defining the default for the ta.home application property and
	    specifying a directory relative to the servlet root directory; 
	    appended to servlet root to search for TA config files */
	public static final String TA_HOME_DEFAULT_DIR = "WEB-INF";
	
	/* The property defining if the servlet engine statistics are enabled - see 
		TA properties */
	private static boolean webStatsEnabled;
	private static long webExecTimeLimit;
	private static boolean webGenerateStackTrace;
	
	/**
	 * Represents if the system is running with UTF-8
	 **/
	private static boolean utfEnabled = true;
	/**
	 * This allows the string passed to be used in attribute value which are enclosed in quotation marks, in javascript etc.
	 * Each quotation mark is preceded by a backslash.
	 * @param s a string to be used in a javascript statement
	 * @return a string suitable for use in a javascript statement
	 */

	public final static String quoted(String s){
		if(s==null) return(s);
		if(s.indexOf('"')<0) return(s);
		int i;//location of last processed char
		int j;//location of current char
		//reserve a few extra chars for the expanding characters	
		StringBuffer sb;
		sb = new StringBuffer(s.length()+5);
		j=0;
		while((i=s.indexOf('"', j))>-1){
			sb.append(s.substring(j,i));
			sb.append("\\\"");
			j=i+1;
		}
		sb.append(s.substring(j));
		return(sb.toString());
	}

	/**
	 * This method provides the common authentication services for logging in
	 *
	 * @param userId   User identifier supplied by user at log in
	 * @param passwd   Password supplied by user at log in
	 * @param passwdEncrypted false if passwd is in clear text, otherwise true if it is encrypted
	 * @param userHolder A UserHolder object to be populated by this method with User object
	 * @param login DateTimeHolder which will contain the last login date/time
	 * @param unsuccessful IntegerHolder which will count the number of unsuccessful login attempts
	 * @param update true if these are updated in the database, false if not
	 *
	 * @return A short value representing the authentication result code
	 *
	 * @exception TaException when any error occurs during authentication
	 */
	public static short authenticateUser(String userId,
			String passwd,
			boolean passwdEncrypted,
			UserHolder userHolder,
			DateTimeHolder login,
			IntegerHolder unsuccessful,
			boolean update) throws TaException {
		//set up loginReturn for if fails
		short loginReturn = 1;

		if (logger.isEnabledFor(Level.INFO)) logger.info(
				">>authenticateUser(userid=" +
				userId +
				", passwd=" +
				(passwd == null ? null : "********") +
				", passwedencrypted =" +
				passwdEncrypted +
				", UserHolder userHolder, DateTimeHolder login, IntegerHolder unsuccessful, update=" +
				update +
				")" );

		//always convert the user id to uppercase
		if (userId != null) userId = userId.toUpperCase();

		// Get the currently configured security service

		ISecurity securityService =	Ta.getInstance().getApplication().getSecurityService();

		
		if (securityService == null)
			throw new TaException("**Error: Security Service is null");	
		
		// A password stored for the user (Password.encrypt(userId, password)) must match the one given
		OSUser osuser = TASecurity.getOSUserById(userId);
		loginReturn = osuser != null && osuser.getPassword() != null
				&& (passwd == null || osuser.passwordInvalid(passwdEncrypted ? passwd : new Password().encrypt(osuser.getUserID(), passwd)))
				? ISecurity.LOGIN_INVALID : TASecurity.loginUser(userId, userHolder, login, unsuccessful, update);


		if (logger.isEnabledFor(Level.INFO)) logger.info(
			"<<authenticateUser(), loginReturn= " +
			loginReturn);

		return loginReturn;

	}
	
	/**
	 * Provides the mechanism to set the user onto the current thread/context.
	 * <br>
	 * <br>
	 * This method should be called when authentication is a success so as the details can
	 * be logged for audit purposes and processing <b>for the rest of the session</b>
	 * <br>
	 *
	 * @param user - the User bean that has been logged in and should therefore be placed on the current context
	 *
	 * @exception TaContextException if the current context cannot be obtained
	 *
	 **/

	public static void setAsCurrentUser(User user) throws TaContextException{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>setAsCurrentUser(User =" + user + ")" );
		TaContext current = TaContext.getCurrentTaContext(false);
		current.setUser(user);
	}

	/** 
	 * encapsulates a <code>RequestDispatcher.forward</code> method call. 
	*
	* @param rd RequestDispatcher instance use to forward a request to a particular resource
	* @param context TaServletContext instance which contains the request and response objects
	*
		@exception ServletException if can not forward the request or if another error has occurred during processing in the called servlet or JSP page
		@exception  IOException if can not forward the request or if another error has occurred during processingin the called servlet or JSP page
        @exception NullPointerException if any of the parameters is <code>null</code>
	* @see RequestDispatcher
	* @see TaServletContext
	*/

	public static void requestDispatchForward(RequestDispatcher rd, TaServletContext context)
			throws ServletException, IOException{
		if (logger.isEnabledFor(Level.INFO)) logger.info(
				">>requestDispatchInclude(RequestDispatcher rd=" +
				rd +
				",TaServletContext context=" +
				context);
		if (rd==null  || context == null) {
			Object[] errorArray = new Object[2];
			errorArray[0] = rd;
			errorArray[1] = context;
			LocalizedMessage lmsg = new LocalizedMessage("SRVLT_NULL_PARAMETER", errorArray);
			NullPointerException npe = new NullPointerException(lmsg.getMessage());
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Error in requestDispatchForward method", npe);
			}
			throw npe;
		}
		try {
			rd.forward(context.getRequest(), context.getResponse());
		} catch (ServletException sex) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Error in requestDispatchForward method on TaServletUtils. RequestDispatcher=" + rd + ", TaServletContext=" + context , sex);
			}
			throw sex;
		} catch (IOException ioex) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Error in requestDispatchForward method on TaServletUtils. RequestDispatcher=" + rd + ", TaServletContext=" + context , ioex);
			}
			throw ioex;
		}
	}
	
	/** 
	 * encapsulates a <code>RequestDispatcher.include</code> method call. 
	*
	* @param rd RequestDispatcher instance use to include a resource (i.e. servelt) in the response
	* @param context TaServletContext instance which contains the request and response objects
	*
	* @exception ServletException if an error has occurred during processingin the called servlet or JSP page
	* @exception  IOException if an input or output error has occurred during processingin the called servlet or JSP page
    * @exception NullPointerException if any of the parameters is <code>null</code>
	* @see RequestDispatcher
	* @see TaServletContext
	*/

	public static void requestDispatchInclude(RequestDispatcher rd, TaServletContext context)
			throws ServletException, IOException{
		if (logger.isEnabledFor(Level.INFO)) logger.info(
				">>requestDispatchInclude(RequestDispatcher rd=" +
				rd +
				",TaServletContext context=" +
				context);
		if (rd==null  || context == null) {
			Object[] errorArray = new Object[2];
			errorArray[0] = rd;
			errorArray[1] = context;
			LocalizedMessage lmsg = new LocalizedMessage("SRVLT_NULL_PARAMETER", errorArray);
			NullPointerException npe = new NullPointerException(lmsg.getMessage());
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Error in requestDispatchInclude method", npe);
			}
			throw npe;
		}
		try {
			rd.include(context.getRequest(), context.getResponse());
		} catch (ServletException sex) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Error in requestDispatchInclude method on TaServletUtils. RequestDispatcher=" + rd + ", TaServletContext=" + context , sex);
			}
			throw sex;
		} catch (IOException ioex) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error("Error in requestDispatchInclude method on TaServletUtils. RequestDispatcher=" + rd + ", TaServletContext=" + context , ioex);
			}
			throw ioex;
		}
	}

	
		
	/**
	 * Builds up info about the specified http request for logging/debugging
	 * purposes.
	 * @return the information as a string
	 */
	public static String getRequestDebugString(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer();
		sb.append("Authentication type : ");
		sb.append(request.getAuthType());
		
		sb.append(Ta.LS + "\t\t - Request URI : ");
		sb.append(request.getRequestURI());
	
		sb.append(Ta.LS + "\t\t - Request URL : ");
		sb.append(request.getRequestURL());
		
		sb.append(Ta.LS + "\t\t - Context path : ");
		sb.append(request.getContextPath());
		
		sb.append(Ta.LS + "\t\t - Servlet path : ");
		sb.append(request.getServletPath());
		
		sb.append(Ta.LS + "\t\t - Path info : ");
		sb.append(request.getPathInfo());
		
		sb.append(Ta.LS + "\t\t - Path translated  : ");
		sb.append(request.getPathTranslated());
		
		sb.append(Ta.LS + "\t\t - Query string : ");
		sb.append(request.getQueryString());
		
		sb.append(Ta.LS + "\t\t - Method: ");
		sb.append(request.getMethod());
		
		sb.append(Ta.LS + "\t\t - Protocol: ");
		sb.append(request.getProtocol());
		
		sb.append(Ta.LS + "\t\t - Remote User : ");
		sb.append(request.getRemoteUser());
		
		sb.append(Ta.LS + "\t\t - Remote Address : ");
		sb.append(request.getRemoteAddr());

		sb.append(Ta.LS + "\t\t - Remote Host : ");
		sb.append(request.getRemoteHost());
		
		sb.append(Ta.LS + "\t\t - getServerName() : ");
		sb.append(request.getServerName());
		
		sb.append(Ta.LS + "\t\t - getServerPort() : ");
		sb.append(request.getServerPort());
		
		sb.append(Ta.LS + "\t\t - isRequestedSessionIdFromCookie() : ");
		sb.append(request.isRequestedSessionIdFromCookie());
		
		sb.append(Ta.LS + "\t\t - isRequestedSessionIdFromURL() : ");
		sb.append(request.isRequestedSessionIdFromURL());
		
		sb.append(Ta.LS + "\t\t - isRequestedSessionIdValid() : ");
		sb.append(request.isRequestedSessionIdValid());
		
		sb.append(Ta.LS + "\t\t - getCharacterEncoding() : ");
		sb.append(request.getCharacterEncoding());
		
		sb.append(Ta.LS + "\t\t - getContentType() : ");
		sb.append(request.getContentType());
		
		sb.append(Ta.LS + "\t\t - getContentLength() : ");
		sb.append(request.getContentLength());
		
		sb.append(Ta.LS + "\t\t - getScheme() : ");
		sb.append(request.getScheme());
		
		sb.append(Ta.LS + "\t\t - Parameters : ");
		for (Enumeration<?> paramNames = request.getParameterNames();
							paramNames.hasMoreElements();) {
			String paramName = (String)paramNames.nextElement();
			sb.append(Ta.LS + "\t\t\t" + paramName + " : " + request.getParameter(paramName));
		}

		sb.append(Ta.LS + "\t\t - Attributes : ");
		for (Enumeration<?> attributeNames = request.getAttributeNames();
							attributeNames.hasMoreElements();) {
			String attributeName = (String)attributeNames.nextElement();
			sb.append(Ta.LS + "\t\t\t" + attributeName + " : " + request.getAttribute(attributeName));
		}

		sb.append(Ta.LS + "\t\t - Headers : ");
		for (Enumeration<?> headerNames = request.getHeaderNames();
							headerNames.hasMoreElements();) {
			String headerName = (String)headerNames.nextElement();
			sb.append(Ta.LS + "\t\t\t" + headerName + " : " + request.getHeader(headerName));
		}
		sb.append(Ta.LS + "\t\tHttpServletRequest.toString(): " + request.toString() + Ta.LS);

		return sb.toString();
	}

	
	/**
	 * Loads the TA properties and returns the configuration arguments.
	 * 
	 * @param servletContext the servlet context
	 * @return the configuration arguments built from the loaded properties
	 * @throws ServletException If there are invalid properties
	 */
	public static String[] getConfigurationArgs(ServletContext servletContext) throws ServletException {
		String webContextRootDir = servletContext.getRealPath("/");

		if (logger.isEnabledFor(Level.INFO)) logger.info(
				">>getConfigurationArgs(ServletContext=)" +
				servletContext);

		if(loggerStartUp.isInfoEnabled()){
			loggerStartUp.info("Servlet Context parameters (set in web.xml) for Web App path =" + webContextRootDir + ":");
		Enumeration<?> enumer = servletContext.getInitParameterNames();
		int i=0;
		while (enumer.hasMoreElements()) {
			i++;
			String name = (String) enumer.nextElement();
				String value = servletContext.getInitParameter(name);
				loggerStartUp.info(i + ") Name=" + name + " Value=" + value);
			}
		}	
		Action2<TaPropertiesBuilder.PropertyFile, Properties> handlePropertiesLoad =
			new Action2<TaPropertiesBuilder.PropertyFile, Properties>() {
			
			@Override
			public void apply( TaPropertiesBuilder.PropertyFile taPropertyFile, Properties properties) {
				String taPropertyFileName = taPropertyFile.getName();
				
				if(logger.isInfoEnabled()) {
					StringBuffer propertiesAsString = new StringBuffer();
					PrintArrayList.print(propertiesAsString, properties);
					logger.info("TA properties read from [" + taPropertyFileName + "] " + propertiesAsString.toString());
				}
				
				if(loggerStartUp.isInfoEnabled()) {
					loggerStartUp.info("TA properties read from [" + taPropertyFileName + "] " + properties);
				}	                    
			}
		};
		
		Action2<TaPropertiesBuilder.PropertyFile, Exception> handlePropertiesError =
			new Action2<TaPropertiesBuilder.PropertyFile, Exception>() {
			
			@Override
			public void apply(TaPropertiesBuilder.PropertyFile taPropertyFile, Exception e) {
				String taPropertyFileName = taPropertyFile.getName();
				String errorMessage;
				String localizedMessageKey;

				if(e instanceof FileNotFoundException) {
					errorMessage = "Cannot locate TA properties file: " + taPropertyFileName;
					localizedMessageKey = "SRVLT_MISSING_INIT_PROPERTIES";
				}
				else if(e instanceof IOException) {
					errorMessage = "Cannot read TA properties file: " + taPropertyFileName;
					localizedMessageKey = "SRVLT_READ_FAIL_INIT_PROPERTIES";
				}
				else {
					errorMessage = "Unknown error while loading TA properties file: " + taPropertyFileName;
					localizedMessageKey = "SRVLT_UNKNW_FAIL_INIT_PROPERTIES";
				}
				
				loggerStartUp.error(errorMessage, e);
				logger.fatal(errorMessage, e);
		
				LocalizedMessage localizedMessage = new LocalizedMessage(localizedMessageKey, taPropertyFileName);
				throw new ConfigurationException(e, localizedMessage);
			}
		};
		
		Properties properties;
		try {
			properties =
					TaPropertiesBuilder.builder()
						.fromDefaultFile()
						.fromTestFile()
						.fromEnvironment()
						.fromJvm()
						.fromServletContext(servletContext)
						.fromDevFile()
						.onLoad(handlePropertiesLoad)
						.onError(handlePropertiesError)
						.build();
		} catch (TaPropertiesException e) {
			throw new ServletException(e);
		}

		String key;
		if(loggerStartUp.isInfoEnabled()) {
			Enumeration<?> propertyKeys = properties.keys();
			while (propertyKeys.hasMoreElements()) {
				key = (String)propertyKeys.nextElement();
				String value = properties.getProperty(key);
				loggerStartUp.info("Setting system property: " + key + " to " + value);
			}
		}
		
		String configFile = properties.getProperty("configuration");
		String persistenceConfigFile = properties.getProperty("persistence.configuration");
		String environment =    properties.getProperty("ta.env");
		String taHome = properties.getProperty("ta.home");
		if (taHome == null) {
			taHome = Paths.get(webContextRootDir, TA_HOME_DEFAULT_DIR).toString();			
			loggerStartUp.info("ta.home property not defined, using default: " + taHome);
			}	
		else {
			File taHomeDir = new File(taHome);
			if (taHomeDir.isDirectory())	{
					loggerStartUp.info("ta.home property defined as path: " + taHome);					
				}
			else {
				// Perhaps it's a path relative to the Web App context root
				String testRelativeDir =  Paths.get(webContextRootDir, taHome).toString();
				File relativeHomeDir = new File(testRelativeDir);
				if (relativeHomeDir.isDirectory())	{
					taHome = testRelativeDir;
					loggerStartUp.info("ta.home property defined as relative to Web App Context: " + taHome);
				}
				else loggerStartUp.error("ta.home not a valid directory:" + taHome);
			}
		}

		
		if (taHome == null || configFile == null || environment == null)
		{
			loggerStartUp.error("Initialisation parameters are invalid. They are: ");
			loggerStartUp.error("configuration="+configFile );
			loggerStartUp.error("persistence.configuration="+persistenceConfigFile );
			loggerStartUp.error("ta.env="+environment );
			loggerStartUp.error("ta.home="+taHome );
			logger.fatal(String.format("<<getConfigurationArgs(), taHome=%s, configFile=%s, environment=%s, persistenceConfigFile=%s", taHome, configFile, environment, persistenceConfigFile));
			Object[] errorArray = {taHome, configFile, environment, persistenceConfigFile};
			LocalizedMessage lmsg = new LocalizedMessage("SRVLT_INVALID_INIT_ARGS", errorArray);
			throw new ServletException(new ConfigurationException(lmsg));
		}
		else {
			//add all the important values to the properties
			properties.setProperty("ta.home", taHome);
			TaProperties.getInstance().setProperties( properties);

			logger.info(String.format("<<getConfigurationArgs(), taHome=%s, configFile=%s, environment=%s, persistenceConfigFile=%s", taHome, configFile, environment, persistenceConfigFile));

			String[] args;
			if (persistenceConfigFile != null)
				args = new String[] {"-c"+configFile ,"-x"+persistenceConfigFile};
			else 
				args = new String[] {"-c"+configFile};
			
			return args;			
		} // end else all OK

	}

	
	
	/**
	 * constructs the complete Request URL including query string to be rendrable back onto the navigator
         * 
	 * @param req the http request parameters
	 * @return request URL including query string to be rendrable back onto the navigator
	 */
	public static String constructRequestURL(HttpServletRequest req)
	{
		if (logger.isEnabledFor(Level.INFO)) {
			StringBuffer sb = new StringBuffer();
			sb.append(">>TaServletUtils.constructRequestURL():" + Ta.LS);
			sb.append(getRequestDebugString(req));
			logger.info(sb.toString());
		}
		String requestUrl = req.getRequestURL().toString();
		String queryString = req.getQueryString();
		//append the query string if only it is not null and does not appear in the requestUrl
		if(queryString != null && !queryString.trim().equals("") && requestUrl.indexOf(queryString) == -1)
		{
			requestUrl += "?" + queryString;
		}
		if (logger.isEnabledFor(Level.INFO)) logger.info(
			"<<constructRequestURL(), return=" +
			requestUrl);
		return requestUrl;
	}
	
	/** checks the request and response parameters and logs approprietaley.
	*
	* at this time it checks for UTF and if not currently UTF logs a warning
	*
        * @param context the TaServletContext for access to request and response objects
	**/
	public static void checkRequestResponseHeaders(TaServletContext context){
		if (logger.isInfoEnabled()) logger.info(
				">>checkRequestResponseHeaders(context=" +context + ")");

		if (isUtfEabled()){
			boolean utfSet = false;
			boolean canCheckUtf = true;
			if (context == null){
				if(loggerAlwaysOn.isEnabledFor(Level.WARN)) loggerAlwaysOn.warn("context is null so can't check utf-8 setting.");
				canCheckUtf = false;
			}else if (context.request == null){
				if(loggerAlwaysOn.isEnabledFor(Level.WARN)) loggerAlwaysOn.warn("context.request is null so can't check utf-8 setting.");
				canCheckUtf = false;
			}else if((context.response == null)){
				if(loggerAlwaysOn.isEnabledFor(Level.WARN)) loggerAlwaysOn.warn("context.response is null so can't check utf-8 setting.");
				canCheckUtf = false;
			}else if((context.request.getCharacterEncoding() == null)){
				if(loggerAlwaysOn.isEnabledFor(Level.WARN)) loggerAlwaysOn.warn("context.response.getCharacterEncoding() is null so can't check utf-8 setting.");
				canCheckUtf = false;
			}else if((context.response.getContentType() == null)){
				if(loggerAlwaysOn.isEnabledFor(Level.WARN)) loggerAlwaysOn.warn("context.response.getContentType() is null so can't check utf-8 setting.");
				canCheckUtf = false;
			}
			if (canCheckUtf){
				String reqCharEncod = context.request.getCharacterEncoding();
				String resContentType = context.response.getContentType();
				utfSet = reqCharEncod.equals(UTF_8) && resContentType.indexOf(UTF_8) >= 0;
				if (!utfSet){
					if(loggerAlwaysOn.isEnabledFor(Level.WARN)) loggerAlwaysOn.warn("reqCharEncod=" + reqCharEncod +
						", resContentType=" + resContentType +
						", ensure that the TaInitFilter is configured correctly in the web.xml for UTF-8");
				}
			}else{
				if(loggerAlwaysOn.isEnabledFor(Level.WARN)) loggerAlwaysOn.warn("Cannot check for UTF-8, due to request or response information missing.");
			}
		}// not doing utf so leave
		if (logger.isInfoEnabled()) logger.info(
				"<< checkRequestResponseHeaders()" );
	}

  /**
	 * Returns if web request stats should be gathered
         * @return true if are enabled, false if not
	 */
	static boolean isWebStatsEnabled(){
		setUpStatsData();
		return webStatsEnabled;
	}
	/**
	 * Returns the threshold (ms) for logging the execution time of a web page
	 * against
         * @return a long representing the threshold value
	 */
	static long getWebExecTimeLimit(){
		return webExecTimeLimit;
	}

	/**
	 * Returns true if the stack trace should be generated and logged
         * @return true if generated, false if not
	 */
	static boolean getGenerateStackTrace(){
		return webGenerateStackTrace;
	}


	private static void setUpStatsData(){
		if (!setUpStatsDone) {
			webStatsEnabled = ApplicationPropertyReader.getReader().getBoolean("Ta.Performance.WarningLimits", "Enabled");
			webExecTimeLimit = ApplicationPropertyReader.getReader().getInteger("Ta.Performance.WarningLimits", "WebTimeLimit");
			webGenerateStackTrace = ApplicationPropertyReader.getReader().getBoolean("Ta.Performance.WarningLimits", "GeneratedStackTrace");
		setUpStatsDone = true;
		}
	}
	
	private static boolean setUpStatsDone = false;

	/**
	 * Reads once from the application properties whether UTF-8 checking is enabled.
	 * @return true if UTF-8 is enabled
	 */
	private static boolean isUtfEabled(){
		if(!setUpUtfStatus){
			utfEnabled = ApplicationPropertyReader.getReader().getBoolean("UnicodeMapping", "UtfEnabled");
			setUpUtfStatus = true;
		}
		if (logger.isInfoEnabled()) logger.info(
				"<<isUtfEabled(), return=" +
				utfEnabled);
		return utfEnabled;
	}
	
	private static boolean setUpUtfStatus =false;
}
