package com.brivelio.ta.security;

import com.brivelio.ta.util.Resource;

import java.util.ResourceBundle;

/**
 * This class provides some static constant supporting the TA Security Module.
 * @see TASecurity
 */


public class TASecuritySupport
{
	/** The property file string*/
	static String bundle = "com.brivelio.ta.security.ui.Security";
	
	/** the resource to look up variable message fom*/
	static ResourceBundle messages = Resource.getInstance().getResource(bundle);
	
	/** String used to identify the security subsystem*/
	static final String SECURITY_SUBSYSTEM = "SECURITY";
	
    /** A Successful login*/
    public static final short SUCCESS            	= 0;
    
    /** a generic error*/
	public static final short ERROR  	        	= 1;
    
	/** incorrect Login details*/
	public static final short LOGIN_INVALID      	= 2;
	
	/** user is disabled*/
    public static final short USER_DISABLED     	= 3;
	
	/** user is inactive*/
	public static final short USER_INACTIVE     	= 4;
	
	/** User is locked*/
	public static final short USER_LOCKED        	= 5;
	
	/** password is expired*/
	public static final short PASSWORD_EXPIRED   	= 6; 
	
	/** password syntax or validation failed*/
	public static final short PASSWORD_INVALID	 	= 7;	
	
	/** New password does not match re-type password*/
	public static final short PASSWORD_NEW_NOTSAME	= 8;
		
	/** Unable to re-use previous passwords*/
	public static final short PASSWORD_PREVIOUS 	= 9;		

	/** User id identified by system could not be found*/
	public static final short USER_NOT_FOUND 		= 10;	
		
	/**
	 * Codes 11 to 14 are returned by TASecurity.validateLogin for disabled and external accounts.
	 * Every code is also the index of its text in LOGIN_MESSAGES, so a new code needs its message
	 * at the same position. messages must stay declared before LOGIN_MESSAGES, since static fields
	 * initialise in order.
	 */
	public static final short DISABLED_MANUALLY 	= 11;
	public static final short DISABLED_INACTIVITY 	= 12;
	/**
	 * Also the message written when recordLogonFailure disables an account.
	 */
	public static final short PASSWORD_FAILURE 		= 13;
	public static final short EXTERNAL_USER 		= 14;
	
	/** alogn with the short codes above, this is a set of possible error messages*/
    public final static String LOGIN_MESSAGES[] = {
    	messages.getString("SUCCESSFUL_LOGON")
    	,messages.getString("UNEXPECTED_ERROR")
    	,messages.getString("PASSWORD_INCORRECT")
    	,messages.getString("USER_DISABLED")
    	,messages.getString("USER_INACTIVE")
    	,messages.getString("USER_LOCKED")
    	,messages.getString("PASSWORD_EXPIRED")
    	,messages.getString("PASSWORD_SYNTAX")
    	,messages.getString("PASSWORDS_DIFFER")
    	,messages.getString("NEW_PASSWORD_SAME")
    	,messages.getString("USER_NOT_FOUND")
    	,messages.getString("ACCOUNT_DISABLED_MANUALLY")
    	,messages.getString("ACCOUNT_DISABLED_INACTIVITY")
    	,messages.getString("ACCOUNT_DISABLED_PWORD_FAILURE")
    	,messages.getString("EXTERNAL_USER")
    };

  
	
    
    
}
