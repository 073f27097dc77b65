/*
 * Supplies a fixed user id and password to a JAAS login. The constructor stores both values.
 * handle fills each NameCallback with the user id and each PasswordCallback with the password as a
 * char array. It rejects any other callback type with UnsupportedCallbackException.
 */
package com.brivelio.ta.security.jaas;

import com.brivelio.ta.util.LogUtils;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.log4j.Logger;

public class JaasCallback implements CallbackHandler {

    // /Logging member
    static final Logger logger = Logger.getLogger( LogUtils.loggerName(JaasCallback.class.getName()) );       	
    
    /**
     * The empty defaults are always replaced, because the constructor assigns its arguments as
     * given.
     */
    private String userid = "";
    private String password = "";
    
    /**
 	 * @param user
 	 * @param password
 	 */
	public JaasCallback(String user, String password) {
	    // Only the user id is written to the log; the password is not.
	    if (logger.isInfoEnabled()) {
	        logger.info( ">> JaasCallback(user=" + user + ")" );
	    } 		
		userid = user;
		this.password = password;	
	}
	
	/**
	 * @see javax.security.auth.callback.CallbackHandler#handle(Callback[])
	 */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
	       if ( logger.isInfoEnabled() ) {
	        logger.info( ">> handle(Callbacks=" + callbacks + ")");
	       }
	       // Callbacks are filled in array order, so an unrecognised callback stops the loop and
	       // leaves any callbacks after it unset.
	       for ( int i = 0; i < callbacks.length; i++ ) {
	              if ( callbacks[i] instanceof NameCallback ) {
	                 if ( logger.isInfoEnabled() ) {
	                    logger.info( " JAAS Callback Called looking for username : " + userid );
	                 }
	                 ( (NameCallback) callbacks[i] ).setName(userid);
	              }
	              else if ( callbacks[i] instanceof PasswordCallback ) { 
	                     if ( logger.isInfoEnabled() ) {
	                        logger.info( " JAAS Callback Called looking for password" );
	                     }
	              ( (PasswordCallback) callbacks[i] ).setPassword(password.toCharArray());
	            }
	            else {
	              throw new UnsupportedCallbackException(callbacks[i], "Unrecognised Callback");
	            }
	       }
	       if ( logger.isInfoEnabled() ) {
      logger.info("<< handle(callbacks=" + callbacks + ")"); 
	       }	    
	}
}
