package com.brivelio.ta.security.jaas;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.security.SecurityUtils;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * Runs a JAAS login for a user name and password against a named entry in the JAAS configuration.
 * Any failure is reported as a TaException.
 */
public class Authenticator {
	// /Logging member
    static final Logger logger = Logger.getLogger( LogUtils.
              loggerName(Authenticator.class.getName()) );    
	
	public Authenticator() {
	}
	
	/**
	 * Authenticates against the "TA_PD" configuration entry.
	 */
	public static void Authenticate(String user, String password) throws TaException {
	       if ( logger.isInfoEnabled() ) {
	             logger.info( ">> Authenticate(user=" + user );
	       }	
	       
	       // Use the default Login context type
	       String loginCtxType = "TA_PD";

	       // Perform the authentication utilizing the default Login context type
	       Authenticate(user, password, loginCtxType);
	}
	
	public static void Authenticate(String user, String password, String loginCtxType) throws TaException {
	       if ( logger.isInfoEnabled() ) {
	             logger.info( ">> Authenticate(user=" + user );
	       }	    
	       
	       LoginContext loginCtx = null;
	       JaasCallback loginCallback = new JaasCallback(user, password);
	       // sets java.security.auth.login.config to the class path /jaas.config when it is not set
	       SecurityUtils.getJAASConfigLocation();
	       try {
	          loginCtx = new LoginContext(loginCtxType, loginCallback);
	       }
	       catch ( LoginException le ) {
	             logger.error(" Failed to Authenticate User "+ user +" due to LoginException ", le );
	             Object errParams[] = { user, le };
	             // Failing to build the context, whether through an unknown entry or a security
	             // check, maps to the same message key.
	             throw new TaException(TaException.getLocalizedExceptionMessage( "SEC_JAAS_FAILED_LOGIN", errParams ));
	       }
	       catch ( SecurityException se ) {
	             logger.error(" Failed to Authenticate User "+ user +" due to a SecurityException ", se );
	             Object errParams[] = { user, se };
	             throw new TaException(TaException.getLocalizedExceptionMessage( "SEC_JAAS_FAILED_LOGIN", errParams ));
	       }

	       // loginCtx should be instantiated at this point. Work through 
	       // the Jaas Login process. This authentication process invokes 
	       // the configured LoginModule.
	       // if this fails (ie a failed login) a LoginException will be thrown. 
	       try {
	          if ( loginCtx != null ) {
	                // login() throws LoginException when the configured modules reject the user.
	                // Returning normally means the user is authenticated.
	                loginCtx.login();
	                if ( logger.isInfoEnabled() ) {
	                   logger.info(" User "+ user +" Login Successfull" );
	                }
	          }
	       }
	       catch ( LoginException le ) {
	             // Assume that the Login Failed
	             logger.error(" Failed to Authenticate User "+ user +" due to LoginException ", le );
	             Object info[] = { user };
	             throw new TaException(le, new LocalizedMessage( "FAILED_AUTHENTICATION", info ));
	       }

	       if ( logger.isInfoEnabled() ) {
	          logger.info( "<< Authenticate() Return: Void" );
	       }	    
	}
}
