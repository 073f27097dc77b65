package com.brivelio.ta.security;

import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.LockFailException;
import com.brivelio.ta.persistence.resources.LocksCollection;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.security.bo.OSEvent;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.control.LicenseUtils;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.DateTimeHolder;
import com.brivelio.ta.util.IntegerHolder;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.UserHolder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * TA Security
 * <p>
 * </p>
 * Security helpers for logging users in, looking up OSUser objects
 * and recording security events.
 * @see com.brivelio.ta.security.bo.OSEvent
 */
public class TASecurity 
{

	/**
	 * Logger to write debug information
	 */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(TASecurity.class.getName()));
    /**
     * Separate logger for timing and object counts. The counts are only gathered while it is at
     * INFO.
     */
    static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(TASecurity.class.getName()));
    
  
	// Cache of OSUser oids keyed by upper case user id
  private static ConcurrentHashMap<String, Oid>usersCache = new ConcurrentHashMap<String, Oid>();
  /**
   * Longest data item logEvent keeps. Longer items are cut down before they are stored.
   */
  private static int setDataWidth = 1024;
  



	public TASecurity() {
		super();
	}
    
	/**
	 * This method logs in the user with the given user id.
	 * It updates the database accordingly together with resetting all the effected transient member data.
	 * Such as: inactive, enabled, last_logon, unsuccessful, last_logoff.
	 * Returns an integer indicating the success or the type of error encountered during login and
	 * updates the holders with the last logon time and unsuccessful login count.
	 * @param name - user name input by the user
	 * @param user - user object that contains the user details
	 * @param lastLogon - last logon deatil to be updated
	 * @param unsuccessful -Unsuccessful login count detail to be updated
	 * @param update - boolean indicates that the login must be persisted
	 * @return loginOutcome - integer value indicating the loging outcome.
	 * @exception TaException the method will bubble up Ta specific exception
	 */
	public static short loginUser(String name, UserHolder user,
			DateTimeHolder lastLogon, IntegerHolder unsuccessful, boolean update)
	{

		if (logger.isInfoEnabled()) {
			logger.info(">> loginUser(name = " + name + 
				    ", user = " + user + 
				    ", lastLogon = " + lastLogon +
				    ", unsuccessful = " + unsuccessful +
				    ", update = " + update + ")");
		}
		// Collect statistics
	    long startTime=System.currentTimeMillis();
	    
	    int numberObjsPassed=0;
	    int numberObjsReturned=0;
	    StringBuffer methodInfo=new StringBuffer();
	    
	    if(STATS.isInfoEnabled()) {
	    	numberObjsPassed+=LogUtils.countObjects(name);
	    	numberObjsPassed+=LogUtils.countObjects(user);
	    	numberObjsPassed+=LogUtils.countObjects(lastLogon);
	    	numberObjsPassed+=LogUtils.countObjects(unsuccessful);
	    }
	    
	    short retValue = 0;
		
		User kUser = null;

		OSUser osuser=null;

		retValue=TASecuritySupport.ERROR;
		try{
			// Persistence failures during lookup are logged and rethrown unchanged. No context
			// user has been bound yet, so nothing needs undoing.
			osuser=getOSUserById(name);
			
		}
		catch(PersistenceException pe){

			if(logger.isEnabledFor(Level.INFO)) {
				logger.info(pe);
			}
			throw pe;
		}
			
		try
		{
			
			
			if (osuser == null) {
				// Returns without writing a security event or a statistics entry.
				return TASecuritySupport.USER_NOT_FOUND;
			}

			kUser = createUserFromOSUser(osuser);

			// The user is bound to the current context before validation and event logging. Every
			// refusal and exception path below unbinds it again, so only SUCCESS leaves a user
			// bound.
			TaContext.getCurrentTaContext().setUser(kUser);
			
			// These holders get the values read before validateLogin runs, so the caller sees the
			// previous logon time and failure count, not the ones a successful login writes.
			lastLogon.setValue(osuser.getLastLogon());
			unsuccessful.setValue(osuser.getUnsuccessful());
			
			if(logger.isEnabledFor(Level.INFO)) {
				logger.info(">>SecurityImpl.loginUser() - logging on user: " + osuser );
			}
			
		    // Validation of entered details
			retValue = validateLogin(osuser, update);
			
			// retValue is used as an index, so every code validateLogin returns must lie within
			// LOGIN_MESSAGES, 0 to 14.
			String[] data=new String[]{TASecuritySupport.SECURITY_SUBSYSTEM,osuser.getUserID(),TASecuritySupport.LOGIN_MESSAGES[retValue]};

			if (retValue == TASecuritySupport.SUCCESS) {
				// Log this successful login
				logEvent(ISecurityEvents.SUCCESSFUL_LOGON, osuser.getUserID(),data);
				
				if(update)
				{
					// validateLogin has just stamped a new logon time and reset the failure count
					// on osuser, but kUser was built from the old values, so they are copied
					// across here.
					kUser.setLastLogon(osuser.getLastLogon());
					kUser.setUnsuccessful(osuser.getUnsuccessful());
					//Set last logoff to null
					kUser.setLastLogoff(null);
				}
				user.setValue(kUser);
				
				// 	Record the logon in the licensing infra
				LicenseUtils.logSecurityEvent();
			} else {
				// Log this unsuccessful login
				logEvent(ISecurityEvents.FAILED_LOGON, osuser.getUserID(), data);
		
				
				// Only LOGIN_INVALID counts toward the attempt limit. A locked, disabled or
				// external account is refused without changing its failure count.
				if (retValue == TASecuritySupport.LOGIN_INVALID) {
					recordLogonFailure(osuser);
				}

				// Validation failed, do not allow login
				if(TaContext.hasCurrentUser())
				{
					TaContext.getCurrentTaContext().setUser(null);
				}
			}
		}
		catch (TaException tae)
		{
			if(logger.isEnabledFor(Level.INFO)) {
				logger.info(tae);
			}
			// Log this failed login
			String[] data=new String[]{TASecuritySupport.SECURITY_SUBSYSTEM,name,TASecuritySupport.LOGIN_MESSAGES[TASecuritySupport.ERROR],tae.getLocalizedMessage()};
			// Uses the name as typed rather than the stored user id, and adds the exception
			// message as a fourth data item.
			logEvent(ISecurityEvents.FAILED_LOGON, name, data);

			// Validation failed, do not allow login, remove context
			try {
				if (TaContext.hasCurrentUser()) {
					TaContext.getCurrentTaContext().setUser(null);
				}
			} catch (Exception ex) {
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error("Error in loginUser whilst cleaning up "
							+ "after a prior exception of " + tae, ex);
				}
			}

			// Rethrow the exception back to the client

			throw tae;

		}
		catch(Exception e)
		{
			if(logger.isEnabledFor(Level.INFO)) {
				logger.info(e);
			}
			// just in case a ta context has a ta user bound to it
			// when it shouldn't, the following code is necessary.
			try
			{
				if(TaContext.hasCurrentUser())
				{
					TaContext.getCurrentTaContext().setUser(null);
				}
			}
			catch(Exception ex )// go ahead and log it, but do not preempt the actual cause of the exception
			{
				if(logger.isEnabledFor(Level.ERROR)) 
					logger.error("Error in loginUser whilst cleaning up after a prior exception of " + e,ex);
			}
			// Any other exception is wrapped, so callers only ever get a TaException out of this
			// block.
			throw new TaException(e,e.getLocalizedMessage());
		}    

		if(logger.isInfoEnabled()) {
			logger.info("User " + name + " logged in successfully at " + kUser.getLastLogonAsString());
		}
		
	    if(STATS.isInfoEnabled()) {
	    	numberObjsReturned+=LogUtils.countObjects(user);
	    	numberObjsReturned+=LogUtils.countObjects(lastLogon);
	    	numberObjsReturned+=LogUtils.countObjects(unsuccessful);
	    	long exeTime=System.currentTimeMillis()-startTime;
	    	LogUtils.logStatsMethodExit(STATS,"loginUser",exeTime,numberObjsPassed,numberObjsReturned,methodInfo);
	    }

		return retValue;
				
	}
	
	
	
	/**
	 * This method populates the fields of the Ta User object from the fields
	 * read from the OS User object
	 * @param osuser the OSUser object to create from
	 * @return a User object
	 * @throws TaException
	 */
	public static User createUserFromOSUser(OSUser osuser) throws TaException {
		
    	User user = new User(osuser.getOid());
		user.setUserId(osuser.getUserID());
		user.setName(osuser.getName());
		user.setPassword(osuser.getPassword());
		user.setDepartment(osuser.getDepartment());
		user.setJobTitle(osuser.getJobTitle());
		user.setAttempts(osuser.getAttempts());
		user.setExternalUser(osuser.getExternalUser());
		user.setUnsuccessful(osuser.getUnsuccessful());

		user.setLastLogon(osuser.getLastLogon());
		user.setLastLogoff(osuser.getLastLogoff());
	
		user.setEnabled(osuser.getUserEnabled());
		user.setChangePasswordNextLogon(osuser.getChangePasswordNextLogon());
		user.setLanguage(osuser.getLanguage());
		user.setTimeZone(osuser.getTimeZone());
		user.setTelephoneNo(osuser.getTelephoneNo());
		user.setEmail(osuser.getEmailAddress());

		return user;
	}
	
	
	
	/**
	 * This method provides the validation logic for a user login.
	 * It updates the database accordingly together with resetting all the effected transient member data.
	 * Such as: inactive, enabled, last_logon, unsuccessful, last_logoff.
	 * Returns an integer indicating the success or the type of error encountered during login.
	 * @param osuser - the user object to be validated
	 * @param update - indicates whether the login must be persisted
	 * @return LoginVerified - integer value indicating the verification outcome.
	 * @exception TaException the method will bubble up any Ta specific exceptions
	 */
	
	public static short validateLogin(OSUser osuser, boolean update) throws TaException {

		// First check for any locks on the OSUser object for this environment

		if(update)
		{
			int lockPolicy = LocksCollection
					.getLockingPolicy(OSUser.CLASSID);
			
			// An existing lock is checked only under these two locking policies and only when the
			// login will be persisted. A locked user gets USER_LOCKED before any other check.
			if (lockPolicy == 1
					|| lockPolicy == 4)
			{

				// Get the persistence object
				IPersistence ipers = PersistenceUtils
						.getPersistenceService(OSUser.CLASSID);

				// Is the object already locked in this environment ?

				if (ipers.hasLock(osuser)) {
					return TASecuritySupport.USER_LOCKED; // account is locked, so reject route

				}
			}
		}

		// If the OSUser object is disabled, return a code matching its
		// account status.
		if (!osuser.getUserEnabled()) {
			// Check here if the account status is a disabled one
			
			TaEnum status = osuser.getAccountStatus();

			// A disabled account reports the reason held in its account status. A status matching
			// none of the three below gives the generic USER_DISABLED.
			TaEnum dm = Factory
					.createEnumFullId(TAAuthorisationSupport.DISABLED_MANUALLY);
			if (status.getFullId() == dm.getFullId()) {
				return TASecuritySupport.DISABLED_MANUALLY; // account is manually disabled,
											// log and drop route.
			}

			TaEnum di = Factory
					.createEnumFullId(32032003L);
			if (status.getFullId() == di.getFullId()) {
				return TASecuritySupport.DISABLED_INACTIVITY; // account is disabled through inactivity,
												// log and drop route.
			}

			// recordLogonFailure sets this same status when the attempt limit is reached, so such
			// accounts come back as PASSWORD_FAILURE.
			TaEnum pf = Factory
					.createEnumFullId(32032004L);
			if (status.getFullId() == pf.getFullId()) {
				return TASecuritySupport.PASSWORD_FAILURE; // account is disabled after login failures,
											// log and drop route.
			}

			return TASecuritySupport.USER_DISABLED;
			
		}

		// If the user is inactive then disable and return DISABLED_INACTIVITY
		if (osuser.inactive()) {
			osuser.setInactive();

			return TASecuritySupport.DISABLED_INACTIVITY; // account is inactive through disuse, log and drop
							// route.
		}

		// External users are not allowed to login
		if (osuser.getExternalUser()) {
			return TASecuritySupport.EXTERNAL_USER;
		}

		
		// Every refusal above returns before this workspace is used. With update false, a valid
		// user gets SUCCESS without any write to persistence.
		Workspace ws=Factory.createWorkspace();
		
		try{

			if(update)
			{
				// The user is locked and the lock committed before any field changes, so the reset
				// count, new logon time and cleared logoff go out in one commit.
				ws.lock(osuser);
				ws.commitLocks();
				
				// Reset failed login count as this login is OK
				osuser.setUnsuccessful(0);
				osuser.setLastLogon(Ta.getSystemDate());
				//Set last logoff to null
				osuser.setLastLogoff(null);
				
				if(logger.isInfoEnabled())
				{
					logger.info("Saving lastlogon as: " + osuser.getLastLogon() );
					logger.info("Last logoff cleared after successful logon for OSUser (" + osuser.getUserID() + ")");
				}
				ws.save(osuser);
				
				ws.commit();
			}
			
			return TASecuritySupport.SUCCESS;
			
		}
		catch(LockFailException lf)
		{
			// A failed lock is rolled back and rethrown as a WorkspaceException carrying the lock
			// key.
			ws.rollback();
			throw new WorkspaceException(lf,lf.getKey());
		
		}
		catch(PersistenceException pe){

			if(logger.isEnabledFor(Level.INFO)) {
				logger.info(pe);
			}
			ws.rollback();
			throw pe;
		}


	}

	/**
	 * Validates a user login; the password arguments are ignored.
	 * @param osuser - the user object to be validated
	 * @param passwd - ignored
	 * @param passwdEncrypted - ignored
	 * @param update - indicates whether the login must be persisted
	 * @return LoginVerified - integer value indicating the verification outcome.
	 * @exception TaException the method will bubble up any Ta specific exceptions
	 * @deprecated use validateLogin(OSUser, boolean) instead
	 */
	@Deprecated
	public static short validateLogin(OSUser osuser, String passwd, boolean passwdEncrypted,boolean update) throws TaException
	{		
		// use the other method
		return validateLogin(osuser, update);				
	}
		
	
	/**
	 * This method is used to retrieve an OSUser object from Persistence.
	 * It is an escape valve for code where an OSUser object is required and
	 * the person does not know the Oid.
	 * 
	 * @param userId - the id of the required OSUser
	 * @return    the corresponding OSUser Object.
	 * @exception TaException the method will bubble up TA exceptions thrown during its operation
	 */
	public static OSUser getOSUserById(String userId) throws TaException 
	{
		if(logger.isEnabledFor(Level.INFO)) {									
			logger.info(">>getOSUserById(String userId=" + userId +")");									
		}
		
		OSUser osuser=getOSUserByIdIgnoreDomainName(userId);
		
		// Retry without the domain prefix
		if(osuser==null)
		{
			// Retries with the part after the last backslash, e.g. "CORP\abc" becomes "abc". An id
			// without a backslash gets only the first lookup. The exit log then shows the
			// shortened id.
			if (userId.contains("\\"))  {
				int index = userId.lastIndexOf("\\");
				userId = userId.substring(index + 1);
				osuser=getOSUserByIdIgnoreDomainName(userId);
			}
		}
		
		if(logger.isEnabledFor(Level.INFO)) {									
			String retVal = osuser == null ? "null" : "" + osuser.getOid();
			logger.info("<<getOSUserById(String userId=" + userId +") returning: " + retVal);									
		}
		
		return osuser;
		
	}
	
	
	
	/**
	 * Looks a user up by id, first through usersCache and then by query. Returns null when the
	 * query finds no row.
	 */
	protected static OSUser getOSUserByIdIgnoreDomainName(String userId) throws TaException
    {		
	    	if(logger.isEnabledFor(Level.INFO)) {									
				logger.info(">>getOSUserByIdIgnoreDomainName(String userId=" + userId +")");									
			}
	    	
	        OSUser osuser = null;
			// check for this user in the usersCache
	        Oid osuserOid = null;
			
			// The key is upper-cased, so "abc" and "ABC" share one cache entry. The query below
			// still uses the id as passed.
			osuserOid=usersCache.get(userId.toUpperCase());
			
			if(logger.isEnabledFor(Level.INFO)) {
				logger.info("usersCache.get("+userId+") returned:"+osuserOid);
				
			}
			
			// Oid to osuser
			if(osuserOid!=null)
			{
				if(logger.isEnabledFor(Level.INFO)) {
					logger.info("Factory.getObjectInMemory(osuserOid="+osuserOid+")");
				}
				// The cache holds only the Oid. If that object is no longer in memory, the query
				// below runs instead.
				osuser=(OSUser)Factory.getObjectInMemory(osuserOid);		
			}
				
			
			// not cached or not in memory: query persistence
			if(osuser == null)
			{
			
	        	if(logger.isEnabledFor(Level.INFO)) {									
					logger.info("osuser == null  : query persistence");									
				}
				
	            Query qry = Factory.createQuery(OSUser.CLASSID, "OSUserAlias");
	        		
	        	qry.addWhere("USERID", Query.EQUAL, userId, false);
	        	
	            List results = Workspace.query(qry);
	            
                  	
	            if ( (results == null) || (results.size()<=0))	{

	            	if(logger.isEnabledFor(Level.INFO)) {									
						logger.info("query results null or 0; this method returns NULL");									
					}
	 
	            	return null;
	            }
	      		
				// With several matching rows, only the first is used and cached.
				if ( (results.size() > 1) && (logger.isEnabledFor(Level.WARN))) {
				    logger.warn("*Warning: Found more than one user with userID [" + userId + "]");
				}
				

				osuser = (OSUser) results.get(0);
				if(osuser==null)
					logger.error("getOSUserById(String userId=" + userId +") - (OSUser)results.get(0) evals to NULL");		
				
				if(logger.isEnabledFor(Level.INFO)) {
					logger.info("usersCache.put(String userId=" + userId + ",Oid userOid=" + osuser.getOid()+")");
				}
				
				//put this into the usersCache (by upper case name since this is how it is retrieved)..
				usersCache.put(userId.toUpperCase(), osuser.getOid());			
				
			} //if (osuser == null)
			if(logger.isEnabledFor(Level.INFO)) {									
				String retVal = osuser == null ? "null" : "" + osuser.getOid();
				logger.info("<<getOSUserByIdIgnoreDomainName(String userId=" + userId +") returning: " + retVal);									
			}	        
			return osuser;
	    }
	
	
	
	/**
	 * This method is used to log an event with a set of data items
	 * @param eventId - the event id to be logged.
	 * @param userId - the user the event belongs to.
	 * @param data - array of string that contains data to be logged.
	 * @throws ServiceException
	 * @throws TaException
	 */
	public static void logEvent(long eventId,String userId, String[] data) throws ServiceException, TaException 
	{
		if(logger.isInfoEnabled()) {
			logger.info(">> logEvent(eventId = " + eventId + 
				    ", userId = " + userId +
				    ", data = " + data + ")");
		}
		
		long startTime=System.currentTimeMillis();
		int numberObjsPassed=0;
		int numberObjsReturned=0;
		StringBuffer methodInfo=new StringBuffer();
	    
		if(STATS.isInfoEnabled()) {
			numberObjsPassed+=LogUtils.countObjects(userId);
			numberObjsPassed+=LogUtils.countObjects((Object) data);
		}
		
		OSEvent osevent=null;
		Workspace ws=null;
		
		try
		{
			osevent=(OSEvent)Factory.create(OSEvent.CLASSID);
			ws=Factory.createWorkspace();
			// The new event is locked and the lock committed before any field is set. Save and
			// commit happen together at the end.
			ws.lock(osevent);
			ws.commitLocks();
			osevent.setEventId(eventId);
			osevent.setSubsystem("SECURITY");
			
			IApplication app=Ta.getInstance().getApplication();
			String appName=app.getName();
			
			osevent.setProgramName(System.getProperty("java.home") + "\\java.exe (" + appName +")");
			
			osevent.setClientHost(InetAddress.getLocalHost().toString());
			osevent.setClientTime(Ta.getSystemDate().toString());
			osevent.setUsername(userId);
			
			
			String envName=app.getServiceHelper().getServiceManager().getEnvironmentName();
			
			if(data!=null)
			{
				// OSEvent has nine caller slots, data1 to data9. With more than nine items none is
				// stored, only a warning is logged, and the event is still saved.
				if(data.length>9)
				{
					if(logger.isEnabledFor(Level.WARN)) {
						logger.warn("--> TASecuritySupport::logEvent(): OSEvent cannot contain more than 9 additionnal data blocks");
					}
				}
				else
				{
				
					for(int i=0;i<data.length;i++)
					{
						String tempData = data[i];
						// Overlong items are replaced in place, so the caller's array changes too.
						if(tempData != null && tempData.length() > setDataWidth)
						{
							String tempString = tempData.substring(0, setDataWidth-1);
							
							if(logger.isEnabledFor(Level.WARN)) {
								String sep = System.getProperty("line.separator");
								logger.warn("LogEvent data:" + sep + data[i] + sep + "truncated to " + setDataWidth + " characters, now:" + sep + tempString);
							}
							data[i] = tempString;
						}
						
						switch(i)
						{
							case 0:
								osevent.setData1(data[i]);
								break;
							case 1:
								osevent.setData2(data[i]);
								break;
							case 2:
								osevent.setData3(data[i]);
								break;
							case 3:
								osevent.setData4(data[i]);
								break;
							case 4:
								osevent.setData5(data[i]);
								break;
							case 5:
								osevent.setData6(data[i]);
								break;
							case 6:
								osevent.setData7(data[i]);
								break;
							case 7:
								osevent.setData8(data[i]);
								break;
							case 8:
								osevent.setData9(data[i]);
								break;
						}
					}
				}
			}
			
			// Slot 0 always holds the environment name, whatever the caller passed.
			osevent.setData0(envName);
			osevent.setVmid(Ta.getInstance().getApplication().getVmid());
			ws.save(osevent);			
			ws.commit();			

		}
		catch(LockFailException lf)
		{
			if(logger.isEnabledFor(Level.ERROR))
				logger.error(">>Exception in workspace when trying to save osevent: " + osevent, lf);
			ws.rollback();
		}
		catch(WorkspaceException we)
		{
			if(logger.isEnabledFor(Level.ERROR))
				logger.error(">>Exception in workspace when trying to save osevent: " + osevent, we);
			
			ws.rollback();
		}
		catch (UnknownHostException uhe) {
			if(logger.isEnabledFor(Level.ERROR)) {
				logger.error(">>Exception when trying to set client host");
			}
		}

        
        if(STATS.isInfoEnabled()) {
        	
        	long exeTime=System.currentTimeMillis()-startTime;
        	LogUtils.logStatsMethodExit(STATS,"logEvent",exeTime,numberObjsPassed,numberObjsReturned,methodInfo);
        }

	}
	
	

	/**
	 * Adds one to the failure count under a workspace lock and disables the account once the count
	 * reaches its attempt limit.
	 */
	private static void recordLogonFailure(OSUser osuser) throws TaException {

		if(logger.isEnabledFor(Level.INFO)) {
			logger.info(">>SecurityImpl.recordLogonFailure(OSUser osuser=" + osuser.getOid() + ")");
		}
		
		// Increment failed login count
		
		Workspace ws=Factory.createWorkspace();
		
		try{
			ws.lock(osuser);
			ws.commitLocks();
			
			// The int sum is cast back to short, so a count of 32767 would wrap to -32768.
			osuser.setUnsuccessful((short)(osuser.getUnsuccessful()+1));
			
			// Has the maximum login attempts been exceeded?
			if (  (osuser.getAttempts() > 0) && 
					(osuser.getUnsuccessful() >= osuser.getAttempts()) 
				) {
			
				// An attempt limit of 0 or less never disables the account. With a limit of 3, the
				// third failure raises the count to 3 and disables it.
				osuser.setUserEnabled(false);
				
				TaEnum taEnum = Factory.createEnumFullId(32032004L);
			    osuser.setAccountStatus(taEnum);
			    
			    // Write out that this account has been disabled.
			    String[] data=new String[]{TASecuritySupport.SECURITY_SUBSYSTEM,osuser.getUserID(),TASecuritySupport.LOGIN_MESSAGES[TASecuritySupport.PASSWORD_FAILURE]};
			    // The event is written through its own workspace before this one saves the user.
			    com.brivelio.ta.security.TASecurity.logEvent(ISecurityEvents.PASSWORD_FAILURES_REACHED,osuser.getUserID(),data);
			    
				if(logger.isEnabledFor(Level.INFO)) {
					logger.info(">>SecurityImpl.recordLogonFailure() - max login attempts exceeded, disabling user [" + osuser.getOid() + "], unsuccessful [" + osuser.getUnsuccessful() + "]");
				}
	
			} // endif max login attempts exceeded
			
			
			ws.save(osuser);
			ws.commit();
			
		}
		catch(LockFailException fe)
		{
			ws.rollback();
			throw new WorkspaceException(fe,fe.getKey());
		}			
		
	} // end of recordLogonFailure method
	
	
    
}
