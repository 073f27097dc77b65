package com.brivelio.ta.security.jaas;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.Password;
import com.brivelio.ta.security.TAAuthentication;
import com.brivelio.ta.security.TASecurity;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.DateTimeHolder;
import com.brivelio.ta.util.IntegerHolder;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.UserHolder;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Logger;

/**
 * JAAS module that checks the user exists, can create a missing user, and optionally verifies the
 * password. On success it sets the user as current in TAAuthentication.
 */
public class TALoginModule implements LoginModule {

    // /Logging member
    static final Logger logger = Logger.getLogger( LogUtils.
          loggerName(TALoginModule.class.getName()) );
    
	// Definition of a anonymous static string representing an anonymous username
	static final String ANONYMOUS_USERID = "ANONYMOUS_USER";
    // Callback handler supplying the credentials
    private CallbackHandler callbackHandler;
    
    // Options Map
    private Map loginOptions;
    
    // Indicates if the Login should be used only to check that the user exists
    private boolean userExistsOnly = false;
    /**
     * initialize overwrites this, and it is null when the option is absent. Only "default" and
     * "external", in any case, enable creation.
     */
    private String  createUser = "";
    private String  username;
    private String  password;

    // Definitions of options passed to the Login
	public final static String USER_EXISTS_ONLY = "CheckUserExistsOnly";
	public final static String CREATE_USER = "create_users";

    public TALoginModule() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject,
     *      javax.security.auth.callback.CallbackHandler, java.util.Map,
     *      java.util.Map)
     */
    public void initialize(Subject subject, CallbackHandler callbackHdlr,
            Map sharedState, Map options) {
        this.callbackHandler = callbackHdlr;
        // An absent option, or any value other than "true" in any case, gives false.
        this.userExistsOnly = Boolean.valueOf((String) options.get(USER_EXISTS_ONLY)).booleanValue();  
        this.createUser = (String) options.get(CREATE_USER);
      
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.security.auth.spi.LoginModule#login()
     */
    public boolean login() throws LoginException {

        // Test if a callbackhandler is setup
        if ( this.callbackHandler == null ) {
        	logger.error("No JAAS CallbackHandler available - Throwing LoginException " );
            throw new LoginException(TaException.getLocalizedExceptionMessage( "SEC_NO_JAAS_CALLBACK" ));
        }

		// Initiate the retrieval of the Username and password using 
        // JAAS callback handlers
		Callback[] callbacks = new Callback[2];
		callbacks[0] = new NameCallback("TA Username");
		// false means the password is not echoed while being entered.
		callbacks[1] = new PasswordCallback("TA Password", false); 

    try {
         this.callbackHandler.handle(callbacks);
         // Retrieve the username
         this.username = ((NameCallback) callbacks[0]).getName();
         if ( username == null ) {
           logger.error("No Username Provided in Login - Throwing LoginException" );
       throw new LoginException(TaException.getLocalizedExceptionMessage( "SEC_MISSING_LOGIN_USERNAME" ));
         } 
         else {
           // Force uppercase
           username = username.toUpperCase();
         }
         // Retrieve the passwd
         char[] tmpPass = ((PasswordCallback) callbacks[1]).getPassword();
         // Convert it to a string based on char array
         if ( tmpPass != null ) {
            // A null password is accepted only when checking that the user exists.
            password = String.valueOf(tmpPass);
         }
         else {
                // Only allow this with that property set indicating to only test 
                // for the existence of the user, and not to complete the 
                // authentication process
                if ( userExistsOnly == false ) { 
           logger.error("No Password Provided in Login - throwing LoginException " );
             throw new LoginException(TaException.getLocalizedExceptionMessage( "SEC_MISSING_LOGIN_PASSWORD" ));
                }
         }
        }
        catch ( IOException ioe ) {
         logger.error("Failed to Handle Callbacks ", ioe );
     throw new LoginException(ioe.toString());
        }
        catch ( UnsupportedCallbackException uce ) {
      logger.error("Callback "+ uce.getCallback() +" Not Supported ", uce );
      Object errParams[] = { uce.getCallback() };
          throw new LoginException(TaException.getLocalizedExceptionMessage( "SEC_JAAS_UNSUPPORTED_CALLBACK", errParams ));
        }
        // User Existence test by default assumed to be a failure
        short loginReturn = 1; 
	    
	    ISecurity secService = TAAuthentication.getInstance().getSecurityService();
         // Check if the user exists.
         boolean userexists = secService.doesUserExist(username);
        
        if ( userexists) {
          // User exists. Assume success
          loginReturn = ISecurity.SUCCESS;
        }
        else {
              // The User did not exist attempt to create the user
              if ((createUser != null) && createUser.equalsIgnoreCase("default")){
                 TAAuthentication.getInstance().createUserOnLogin(username,ANONYMOUS_USERID);
              }
              else if ((createUser != null) && createUser.equalsIgnoreCase("external")){
                 TAAuthentication.getInstance().createExternalUserOnLogin(username, true,ANONYMOUS_USERID);
              }
              else {
                    // Failed to look up the user in TA and not set up to create it, return a failure
                    loginReturn = 10;
                    // Returning false rather than throwing tells JAAS to ignore this module for an
                    // unknown user.
                    return false;
              }
        }
        if ( userExistsOnly == false ) {
          // In this case the User has existed or been created and a full User-Password check is 
          // enforced.
           UserHolder user = new UserHolder(); 
           DateTimeHolder lastLogon = new DateTimeHolder();
           IntegerHolder unsuccessful = new IntegerHolder();

           // Update "last logon time"
           boolean update = true;
           // A password stored for the user (Password.encrypt(userId, password)) must match the one given
           OSUser osuser = TASecurity.getOSUserById(username);
           // A user with a stored password whose encrypted form does not match the given one is
           // refused without calling loginUser. In every other case loginUser decides, and
           // update=true records the logon.
           loginReturn = osuser != null && osuser.getPassword() != null
                 && osuser.passwordInvalid(new Password().encrypt(osuser.getUserID(), password))
                 ? ISecurity.LOGIN_INVALID : TASecurity.loginUser(username,
                 user, lastLogon, unsuccessful, update);
           // The last logon time and failure count from loginUser are copied onto the kernel user
           // before it becomes the current user.
           if ( loginReturn == ISecurity.SUCCESS ) {
              if (logger.isInfoEnabled()) {
                 logger.info(">>handle(TaServletContext context) ... loginReturn == ISecurity.SUCCESS");
              }
              // set the last logon date and number of unsuccessful attempts
              User kUser = user.getValue();
              kUser.setLastLogon(lastLogon.getValue());
              kUser.setUnsuccessful(unsuccessful.getValue());
              // Sets the kernel User as the current user in the TA context
              TAAuthentication.getInstance().setAsCurrentUser(kUser);
                  return true;
              }
        }
        else {
              if ( loginReturn == ISecurity.SUCCESS ) {
                 // This is the case where only user existence is being tested, ie no full authentication
                 // is required
                 // Set the userid as the current user using the String setter of the Authentication context
                 TAAuthentication.getInstance().setAsCurrentUser(username);
                 return true;
              }
        }
        if (logger.isInfoEnabled()) {
           logger.info(">>handle(TaServletContext context) ... loginReturn != ISecurity.SUCCESS");
        }
        // Prepare a localisable exception
        Object errParams[] = { username, ISecurity.LOGIN_MESSAGES[loginReturn]  };
        throw new LoginException(TaException.getLocalizedExceptionMessage( "SEC_JAAS_FAILED_LOGIN", errParams ));
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.security.auth.spi.LoginModule#commit()
     */
    public boolean commit() throws LoginException {
		// Always returns true
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.security.auth.spi.LoginModule#abort()
     */
    public boolean abort() throws LoginException {
		// Always returns true
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.security.auth.spi.LoginModule#logout()
     */
    public boolean logout() throws LoginException {
		// Always returns true
        return true;
    }

}
