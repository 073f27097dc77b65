package com.brivelio.ta.util;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class gets called by the JNDI context to handle exceptions
 * It gets the error codes from the property files and any action the
 * exception requires. The actions will be performed in order it is 
 * recommended to avoid ordering problem order to go from less specific
 * to more specific if multiple actions need to be performed
 * 
 */
public class ErrorHandler {

	final static Logger logger = Logger.getLogger(LogUtils.loggerName(ErrorHandler.class.getName()));
	
	/**
	 * Maps each configured error code to its comma-separated list of action class names; it stays
	 * null until the first handleError call builds it.
	 */
	private static HashMap errActions;
	// actions performed for an error code that has no specific actions configured
	private static String defaultErrorActionsString; 
	// error codes in the order they are configured, used to look up the
	// actions for each error code
	private static List orderedErrorCodeList;
	static String Error_Handler_Codes = "Error.Handler.Codes";
	private static final String ERR_CODE_PROP = "Error.Codes";
	/**
	 * This private method is called if the class has not already been setup,
	 * the error codes are read from the properties file and stored in a HashMap
	 * with the actions stored with their error code
	 */
	private static void setupActionMaps() {
		try {
			errActions = new HashMap();
			orderedErrorCodeList = new ArrayList();
			// load Error Code
			loadErrorCodes(errActions, ERR_CODE_PROP);
				
			IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration();
			// get the general error handler action
			defaultErrorActionsString = config.getApplicationProperty(Error_Handler_Codes, "Default.Handlers");		
		} catch (ConfigurationException ce) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error("Failed to set up Error Actions : Configuration Problems :",ce);}
		} catch (ServiceException se) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error("Failed to set up Error Actions : Couldn't Access Config Service :",se);}
		} catch (TaException te) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error("Failed to set up Error Actions : Couldn't Ta instance :",te);}
		}
		
	}
	
	
	/** 	
	 * Method that gets called when the jndi container finds an excpetion
	 * and performs the actions configured for the matching error codes
	 * @param exc the exception thrown by jndi
	 */
	public static void handleError(Throwable exc){		
		
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">> ErrorHandler exc " + exc.getMessage());			
		}
		// The maps are built lazily on the first error, because the configuration service is only
		// reachable once the application has started. If setup fails, errActions is already
		// non-null, so setup is not retried.
		if(errActions == null) {
			// if we do not have the maps then we need to set them up
			// this is done here so that this will only be called onced a eventApplicaoInit 
			// has been called and we know all the classes required to process the Error Codes 
			setupActionMaps();
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info(">> ErrorHandler : Action Map setup" + errActions);}
		}
		String excCode = exc.getMessage();
		// A NamingException often carries no message of its own. In that case the root cause's
		// message is used as the code to match.
		if (excCode == null && exc instanceof NamingException) { 
			// try to get the root cause
			NamingException ne = (NamingException)exc;
			Throwable t = ne.getRootCause();
			if (t != null) {
				excCode = t.getMessage();
			}
		}
		// without a message there is no error code to match
		if (excCode == null) {
			return;
		}
		
		// Every configured code is tested, so one message can trigger the actions of several
		// codes, in configuration order. If setup failed before this list was created, this line
		// throws a NullPointerException.
		int size = orderedErrorCodeList.size();
		// scroll through the ordered error codes any place where the error
		// code is found against the actions for the error code 
		for (int i =0; i < size; i++) {
			// The match is a substring match. A code "ORA-01" matches the message "ORA-01017
			// invalid login", so a short code also fires for longer codes that contain it.
			String nextcode = (String)orderedErrorCodeList.get(i);
			// check the error code we have with the ordered ones
			
					
			if (excCode.indexOf(nextcode) != -1) {
				//se we have found an error we know about,
				if (logger.isEnabledFor(Level.INFO)) {
					logger.info(">> ErrorHandler : found error => perform action");
				}
				
				// A null value here means no ".Specific.Handlers" property exists for this code,
				// and the default actions are used instead.
				String actionList = (String)errActions.get(nextcode);
	
				
				if (actionList != null) {

					// Actions run left to right in the order they are listed. A list such as
					// "a.A,b.B" runs A and then B.
					StringTokenizer strTokAction = new StringTokenizer(actionList, ",");
					performAction(strTokAction,exc, nextcode);
				}
				else {
					// if we do not have actions specific to an error then get actions specified 
					// to the general error
					actionList = defaultErrorActionsString;
					if (actionList != null && !actionList.equals("")) {
						if (logger.isEnabledFor(Level.INFO)) {
							logger.info(">> ErrorHandler : Found Action");
							
						}
					StringTokenizer strTokAction = new StringTokenizer(actionList, ",");
					
					performAction(strTokAction,exc, nextcode);
					}
				}
			}
		}
	}
	
	/**
	 * Method that performs the actions specified for the error code in the property file
	 * Currently the class(es) to be called for the action are coded in the property files
	 * via the action code they must have a performAction method. An alternative here would 
	 * be to code the methods being called.   
	 * @param strTokAction StringTokenizer - to break down the action string
	 * @param exc the Exception
	 * @param code the error code
	 */
	private static void performAction(StringTokenizer strTokAction, Throwable exc, String code){
		// A failure in any action ends the whole loop, so the later actions in the list do not run
		// for this code.
		try{
			// loop through the actions  to performAction (ther may be more than one specified in the 
			// config file)
			int tokens = strTokAction.countTokens();
			
			// Each action class needs a public no-argument constructor and a public
			// performAction(Throwable, String) method. A new instance is created for every call.
			Class[] parameters = new Class[]{Throwable.class, String.class};
			for (int x = 0; x < tokens; x++) {
				// get the exception handler class
				Class actClass = (Class.forName( strTokAction.nextToken() ));

				if (logger.isEnabledFor(Level.INFO)) {
					logger.info(">> ErrorHandler : perform action" + actClass);
				}
				// get the performAction method of the Exception Handler class
				// this takes the exception and the error code
				Method mtd = actClass.getMethod("performAction",parameters);	
				// setup the parameters 
				Object[] params = new Object[]{ exc, code};
				mtd.invoke( actClass.newInstance(), params );	
			}
			
		} catch (ClassNotFoundException cnfe) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error("Couldn't find Action to Take",cnfe);
			}
		} catch (NoSuchMethodException cnme) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error("Couldn't find Action to Take",cnme);
			}

		} catch (InstantiationException ie) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error("Failed to take Action ",ie);}
		} catch (IllegalAccessException iae) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error("Failed to take Action ", iae);}
		} catch (InvocationTargetException ite) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error("Failed to take Action ", ite);}
		} 
	}
	
	/**
	 * This method reads the codes from the configuration and stores them
	 * in the map with their specific handlers and in the ordered code list
	 * @param errorMap HashMap to store the codes in  
	 * @param propName String - name of the property holding the error codes
	 */
	private static void loadErrorCodes(HashMap errorMap, String propName) {
	
		// Each code in the comma-separated property is looked up under "<code>.Specific.Handlers".
		// A duplicate code is added to the list twice, so its actions run twice.
		IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration();
		// get the list of error codes
		String errorCodes = config.getApplicationProperty(Error_Handler_Codes, propName);			
		if (errorCodes != null && !errorCodes.equals("")) {
			StringTokenizer errCodeTok = new StringTokenizer(errorCodes, ",");
			// for each code get the action specific to it
			errCodeTok.countTokens();
			while (errCodeTok.hasMoreTokens()){
				String errcode = errCodeTok.nextToken();
				//get the specific handlers!
				errorMap.put(errcode, config.getApplicationProperty(Error_Handler_Codes, errcode + ".Specific.Handlers"));
				orderedErrorCodeList.add(errcode);
			}
			
		}
	}
	
}
