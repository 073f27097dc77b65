/*
 * Keeps an in-memory registry of users in a static map keyed by the upper-cased login identifier,
 * and implements SecurityUserRegistry on top of it. Almost every operation fetches its user
 * through getUser, which, when asked to create, adds a fresh RegistryUser for an unknown
 * identifier instead of failing. Several state-changing or string-returning operations first ask
 * that user whether a canned reply is configured under the calling method's name, found from the
 * stack trace, and return it in place of doing the work. The map is static, so every instance and
 * the static helpers share one set of users, and init reads configured users through
 * DummyRegistryProperties.
 */
package com.brivelio.ta.security.userregistry.samples;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.security.userregistry.AccessKey;
import com.brivelio.ta.security.userregistry.ExternalUserDetails;
import com.brivelio.ta.security.userregistry.SecurityUserRegistry;
import com.brivelio.ta.security.userregistry.UserDoesNotExistException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class  SecurityUserRegistryDummyImpl implements SecurityUserRegistry {
    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(SecurityUserRegistryDummyImpl.class.getName()));
	
    /**
     * Shared by all instances and the static helpers below; the helpers upper-case every key, so
     * lookups through them ignore case.
     */
    private static  ConcurrentHashMap<String, RegistryUser> users = new ConcurrentHashMap<String, RegistryUser>();
	
	public void init()
	{
		// This instance holds no state of its own, so init only triggers the configured-user read
		// in DummyRegistryProperties.
		DummyRegistryProperties.readConfiguredUsers();
	}

    @Override
	public boolean doesUserExist(String loginIdentifier) {
		boolean returnValue = false;
		// Passing false means an unknown identifier is not added to the map; a null result is
		// reported as a non-existent user.
		RegistryUser user = getUser(loginIdentifier, false);

		if(user == null) returnValue = false;
		else returnValue = user.exists();

		if ( logger.isInfoEnabled() ){
			logger.info("<<doesUserExist(loginIdentifier=" + loginIdentifier + "), return="+returnValue );
		}
		return returnValue;
	}
	


    @Override
	public boolean isUserAccountEnabled( String loginIdentifier )
			throws UserDoesNotExistException
	{
		boolean returnValue = false;
		// With create set to true, getUser returns either the stored user or a newly added one, so
		// dummyUser is not null here.
		RegistryUser dummyUser = getUser( loginIdentifier, true );
	
		returnValue = dummyUser.isEnabled();
		if ( logger.isInfoEnabled() ){
			logger.info("<<isUserAccountEnabled(loginIdentifier=" + loginIdentifier + "), return="+returnValue );
		}
		return returnValue;
		
	}

    @Override
	public String enableUserAccount(String loginIdentifier)
			throws UserDoesNotExistException 
	{

		RegistryUser dummyUser = getUser( loginIdentifier, true );
		
		String returnString = null;

		// The helper reads the caller's name from the stack, so it looks up a reply configured for
		// "enableUserAccount"; when one exists the account is left unchanged and that string is
		// returned.
		if( methodHasCustomReturn( dummyUser ) )
		{
			returnString = getCustomReturnForMethod( dummyUser );
		}else
		{
			// On this path returnString stays null, which is what the caller receives.
			dummyUser.setAccountEnabled( true );
		}
		
		if ( logger.isInfoEnabled() ){
			logger.info("<<enableUserAccount(loginIdentifier=" + loginIdentifier + "), return="+returnString );
		}
		return returnString;
	}

    @Override
	public String disableUserAccount(String loginIdentifier)
			throws UserDoesNotExistException 
	{
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		String returnString = null;
		if( methodHasCustomReturn( dummyUser ) )
		{
			returnString = getCustomReturnForMethod( dummyUser );
		}else
		{
			dummyUser.setAccountEnabled( false );
		}

		if ( logger.isInfoEnabled() ){
			logger.info("<<disableUserAccount(loginIdentifier=" + loginIdentifier + "), return="+returnString );
		}
		return returnString;
	}
	
    @Override
	public String getEmailAddress(String loginIdentifier) throws UserDoesNotExistException 
	{
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		String returnString = null;
		
		// A configured reply for "getEmailAddress" is returned instead of the stored address.
		if( methodHasCustomReturn( dummyUser ) )
		{
			returnString = getCustomReturnForMethod( dummyUser );
		}else
		{
			returnString = dummyUser.getEmailAddress();
		}

		if ( logger.isInfoEnabled() ){
			logger.info("<<getEmailAddress(loginIdentifier=" + loginIdentifier + "), return="+returnString );
		}
		
		return returnString;
	}	

    @Override
	public void setAccountAccesskey(String loginIdentifier, AccessKey accessKey)
			throws UserDoesNotExistException 
	{
		if ( logger.isInfoEnabled() ){
			logger.info("<<setAccountAccesskey(loginIdentifier=" + loginIdentifier + ", accessKey=" + accessKey + ")" );
		}

		RegistryUser dummyUser = getUser( loginIdentifier, true );
		dummyUser.setAccountAccessKey( accessKey );
	}
	
    @Override
	public ExternalUserDetails getUserDetails(String loginIdentifier) throws UserDoesNotExistException 
	{
		
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		// Unlike the password and account methods, this method has no canned-reply check.
		ExternalUserDetails returnDetails = dummyUser.getExternalDetails();
		
		if ( logger.isInfoEnabled() ){
			logger.info("<<getUserDetails(loginIdentifier=" + loginIdentifier + ", returnDetails=" + returnDetails + ")" );
		}
		
		return returnDetails;
	}

    @Override
	public List<String> getSecurityQuestions(String loginIdentifier) throws UserDoesNotExistException 
	{
		
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		List<String> returnQandA = dummyUser.getSecurityQuestions();
		if ( logger.isInfoEnabled() ){
			logger.info("<<getSecurityQuestions(loginIdentifier=" + loginIdentifier + "), return="+returnQandA );
		}

		return returnQandA;
	}

    @Override
	public void setSecurityQuestionsAndAnswers( String loginIdentifier, Map<String, String> questionsAndAnswers)
						throws UserDoesNotExistException
	{
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		dummyUser.setSecurityQuestionsAndAnswers( questionsAndAnswers );
	}

    @Override	
	public boolean verfiySecurityQuestionAnswer(String loginIdentifier, String question,
			String answer) throws UserDoesNotExistException 
	{
		if ( logger.isInfoEnabled() ){				
			logger.info("<<verfiySecurityQuestionAnswer(loginIdentifier=" + loginIdentifier + 
						",question=" + question + ",answer=****)" );
		}	
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		
		// The answer is only ever logged masked; the comparison itself is left to RegistryUser.
		boolean returnValue = dummyUser.verfiySecurityQuestionAnswer( question, answer );
		
		if ( logger.isInfoEnabled() ){				
			logger.info( "<<verfiySecurityQuestionAnswer(), return="+returnValue );
		}
			return returnValue;
		}

    @Override
	public String setPassword( String loginIdentifier, String password) throws UserDoesNotExistException 
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<setPassword(loginIdentifier=" + loginIdentifier + ",password=****)" );
		}
		
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<setPassword got user= " + dummyUser.getFirstName() + " " + dummyUser.getLastName() );
		}
		
		String returnString = null;
		// A configured reply for "setPassword" skips the password change entirely, letting callers
		// simulate a rejected password.
		if( methodHasCustomReturn( dummyUser ) )
		{
			returnString =  getCustomReturnForMethod( dummyUser );
		}else
		{
			returnString = dummyUser.setPassword( password );
		}

		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<setPassword returnString= " + returnString );
		}
		return returnString;

	}

    @Override
	public String changePassword( String loginIdentifier, String currentPassword, String newPassword)
			throws UserDoesNotExistException 
	{
		if ( logger.isInfoEnabled() ){
	   	logger.info("<<changePassword(loginIdentifier=" + loginIdentifier + 
		            ",currentPassword=****,newPassword=****)" );
		}

		RegistryUser dummyUser = getUser( loginIdentifier, true );
		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<changePassword got user= " + dummyUser.getFirstName() + " " + dummyUser.getLastName() );
		}
		String returnString = null;
		
		if( methodHasCustomReturn( dummyUser ) )
		{
			returnString =  getCustomReturnForMethod( dummyUser );
		}else
		{
			// RegistryUser decides whether the current password matches; its returned string is
			// passed straight back.
			returnString = dummyUser.changePassword( currentPassword, newPassword );
		}

		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<changePassword returnString= " + returnString );
		}
		return returnString;
	}
	
    @Override
	public String reRegister(String loginIdentifier, String newPassword,
			Map<String, String> questionsAndAnswers) throws UserDoesNotExistException 
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<reRegister(loginIdentifier=" + loginIdentifier + 
						 ",newPassword=****,questions=" + ( questionsAndAnswers == null ? null : questionsAndAnswers.keySet() ) + ")" );
		}
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		if ( logger.isInfoEnabled() ){
			logger.info( "<<reRegister got user= " + dummyUser.getFirstName() + " " + dummyUser.getLastName() );
		}
		String returnString = null;
		
		if( methodHasCustomReturn( dummyUser ) )
		{
			returnString =  getCustomReturnForMethod( dummyUser );
		}else
		{
			// Password and questions are replaced together by RegistryUser unless a "reRegister"
			// reply is configured.
			returnString = dummyUser.reRegister( newPassword, questionsAndAnswers );
		}

		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<reRegister returnString= " + returnString );
		}
		return returnString;
	}

    @Override
	public List<String> getReasonForLoginFailure(String loginIdentifier, String password)
			throws UserDoesNotExistException 
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<getReasonForLoginFailure(loginIdentifier=" + loginIdentifier + ",password=****)" );
		}
		
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		// The login identifier, not the password, is handed to RegistryUser; the password argument
		// appears only in the masked log line.
		List<String> returnValue = dummyUser.getReasonForLoginFailure( loginIdentifier );

		if ( logger.isInfoEnabled() )
		{
			logger.info("<<getReasonForLoginFailure(), return="+returnValue );
		}
	
		return returnValue;
	}


    @Override
	public String getProperty(String loginIdentifier, String propertyName)
			throws UserDoesNotExistException 
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>getProperty(loginIdentifier=" + loginIdentifier + ",propertyName=" + propertyName + ")" );
		}
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		// Reading a property has no canned-reply check, unlike setProperty below.
		String returnValue = dummyUser.getProperty( propertyName);

		if ( logger.isInfoEnabled() )
		{
			logger.info("<<getProperty(), return="+returnValue );
		}	
		return returnValue;
	}

    @Override
	public String setProperty(String loginIdentifier, String propertyName,
							  String propertyValue) throws UserDoesNotExistException 
	{
		if ( logger.isInfoEnabled() ){
			logger.info(">>setProperty(loginIdentifier=" + loginIdentifier + 
						",propertyName=" + propertyName + 
						",propertyValue=" + propertyValue + ")" );
		}
		
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		String returnString = null;
		if( methodHasCustomReturn( dummyUser ) ){
			returnString =  getCustomReturnForMethod( dummyUser );
		}else{
			returnString = dummyUser.setProperty( propertyName, propertyValue );
		}

		if ( logger.isInfoEnabled() ){
			logger.info("<<returnString="+returnString );
		}
		return returnString;
	}

    @Override
	public String createUser(String loginIdentifier, String password,
			Map<String, String> questionsAndAnswers, ExternalUserDetails userDetails) {
		if ( logger.isInfoEnabled() ){
			logger.info("<<createUser(loginIdentifier=" + loginIdentifier + 
					",password=****,questions="+( questionsAndAnswers == null ? null : questionsAndAnswers.keySet() )+
					",userDetails="+ userDetails + ")" );
		}
		String returnString = null;
		// Upper-casing here makes the key stored below match the form the static helpers produce;
		// a null identifier fails at this call before getUser's own check runs.
		loginIdentifier = loginIdentifier.toUpperCase();

		RegistryUser checkUser = getUser( loginIdentifier, false );
		if ( logger.isInfoEnabled() && checkUser != null ){
			logger.info( "<<createUser got checkUser= " + checkUser.getFirstName() + " " + checkUser.getLastName() );
		}
			
		// checkUser is null for a new identifier, and the helper returns false for null, so only
		// an existing user with a "createUser" reply short-circuits creation.
		if( methodHasCustomReturn( checkUser ) ){
			returnString =  getCustomReturnForMethod( checkUser );
		}else{
			// A brand-new RegistryUser is built even if one already exists; when stored, it
			// replaces the old entry and its state.
			RegistryUser dummyUser = new RegistryUser( loginIdentifier );
			if ( logger.isInfoEnabled() ){
				logger.info( "<<createUser new user= " + dummyUser.getFirstName() + " " + dummyUser.getLastName() );
			}
			// A null result from setPassword is treated as success; any other string is returned
			// as the reason and the user is never stored.
			returnString = dummyUser.setPassword( password );
			if( returnString == null ){
				dummyUser.setExternalUser(  userDetails );
				dummyUser.setSecurityQuestionsAndAnswers(questionsAndAnswers);
				// The upper-cased login identifier also serves as the email address.
				dummyUser.setEmailAddress( loginIdentifier );
				dummyUser.setExists( true );
		
				users.put( loginIdentifier, dummyUser );
			}
		}

		if ( logger.isInfoEnabled() ){
			logger.info("<<createUser returnString= " + returnString );
		}
		return returnString;
	}

    @Override
	public AccessKey getAccountAccessKey(String loginIdentifier)
			throws UserDoesNotExistException 
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info("<<getAccountAccessKey=(" + loginIdentifier + ")" );
		}
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<getAccountAccessKey user= " + dummyUser.getFirstName() + " " + dummyUser.getLastName() );
		}
		AccessKey accessKey = dummyUser.getAccountAccessKey();
		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<getAccountAccessKey key= " + accessKey.getKey() + " expiry= " + accessKey.getExpiry() );
		}
		
		// A missing or empty key is filled in on the returned object with a fixed key and an
		// expiry one day ahead.
		if( accessKey.getKey() == null || "".equals( accessKey.getKey() ) )
		{

			accessKey.setKey( "99999" );

			long currentDateTime = System.currentTimeMillis();
			DateTime date = new DateTime( currentDateTime );
			// Adding one Calendar.DATE unit gives the same time tomorrow, for example noon today
			// becomes noon the next day; it is then copied into a Calendar because setExpiry takes
			// one.
			DateTime dateTime = date.add(Calendar.DATE, 1);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateTime.getTime());
			accessKey.setExpiry( calendar );
		}
		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<getAccountAccessKey returning= " + accessKey.getKey() + " " + accessKey.getExpiry() );
		}
		return accessKey;
	}

    @Override
	public void clearAccountAccessKey(String loginIdentifier) 
	{
		// An unknown identifier gets a new user created first, so clearing never fails for lack of
		// a user.
		RegistryUser dummyUser = getUser( loginIdentifier, true );
		dummyUser.clearAccountAccessKey();
	}
	
	public static RegistryUser getSecurityUser( String email )
	{
	   	 return users.get( email.toUpperCase() );
	}

	public static void addSecurityUser( String email, RegistryUser user )
	{
		users.put( email.toUpperCase(), user );
	}

	public static boolean containsSecurityUser( String email )
	{
		return users.containsKey( email.toUpperCase() );
	}

	public static void removeSecurityUser( String email )
	{
		users.remove( email.toUpperCase() );
	}
	
	/**
	 * Must be called directly from the registry method: stack index 0 is getStackTrace, 1 is this
	 * helper and 2 is its caller, so an extra call layer would look up the wrong name.
	 */
	private boolean methodHasCustomReturn( RegistryUser user )
	{
		boolean hasCustomReturn = false;

		if( user != null )
		{
			// name of the registry method that called this helper
			String methodName =  Thread.currentThread().getStackTrace()[2].getMethodName();
			// A null user is reported as having no reply, which createUser relies on for
			// identifiers not yet stored.
			hasCustomReturn = user.containsCustomReturnForMethod( methodName );
		}
		return hasCustomReturn;
	}
	/**
	 * Callers invoke this only after methodHasCustomReturn returned true, so user is non-null; it
	 * too must be called directly from the registry method for index 2 to name it.
	 */
	private String getCustomReturnForMethod( RegistryUser user )
	{
		// name of the registry method that called this helper
		String methodName =  Thread.currentThread().getStackTrace()[2].getMethodName();
		return user.getCustomReturnForMethod( methodName );
	}
	
    public static void logUsers()
    {
        // Walks the keys present at the time of iteration; the map allows concurrent changes while
        // it runs.
        Enumeration<String> keysAsEnumeration = users.keys();
        while ( keysAsEnumeration.hasMoreElements() )
        {
            String key = keysAsEnumeration.nextElement();
            RegistryUser user = users.get( key );
            if ( logger.isInfoEnabled() )
            {
                logger.info( "key=" + key +  ", user details=" + user.toString() );
            }
        }
    }
	/**
	 * Returns null only when create is false and the identifier is unknown; a null or empty
	 * identifier throws TaException whichever way create is set.
	 */
	protected static RegistryUser getUser( String email, boolean create )
	{
		RegistryUser user = null;
		if( email == null || email.length() == 0 )
		{
			throw new TaException("Can not get user for the email '" + email + "'.");
		}

		if ( logger.isInfoEnabled() )
		{
			logger.info( "<<getUser email= " + email );
		}
		// Membership and lookup both go through the upper-casing helpers, so the case of the email
		// passed in does not matter.
		if( containsSecurityUser( email ) )
		{
			user = getSecurityUser( email );
		}else if( create )
		{
			// The new user is built from the email as given, while the map key is its upper-cased
			// form.
			user = new RegistryUser( email );
			addSecurityUser( email, user );
		}

		if ( logger.isInfoEnabled() && user != null )
		{
			logger.info( "<<getUser user= " + user.getFirstName() + " " + user.getLastName() );
		}
		return user;
	}

}
