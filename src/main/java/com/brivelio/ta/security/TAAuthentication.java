package com.brivelio.ta.security;

import com.brivelio.ta.application.ApplicationException;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.vo.TAUser;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Singleton entry point for creating users at login and binding a user to the current request's
 * TaContext. Most calls delegate to the application's ISecurity service.
 */
public class TAAuthentication {

    final static Logger logger = Logger.getLogger(LogUtils.loggerName(TAAuthentication.class.getName()));

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this one shared object.
     */
    private static TAAuthentication TAAuth = new TAAuthentication();

    // Number of days after which the user's password must be changed 
    private final int PASSWORDEXPIRES = 1;

    /**
     * Nothing in this class reads this field.
     */
    private final long OASIS_ID = 1;

    private TAAuthentication() {
    }

    public static TAAuthentication getInstance() {
        return TAAuth;
    }

    public boolean doesUserExist(String userId) throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">> doesUserExist(userId= " + userId + ")");
        }
        // The security service is looked up again on every call and is never cached. It therefore
        // follows whatever the application currently returns.
        ISecurity secService = getSecurityService();
        return secService.doesUserExist(userId);
    }

    public ISecurity getSecurityService() throws ApplicationException {
        return Ta.getInstance().getApplication().getSecurityService();
    }

    /**
     * 
     * Provide attributes needed to populate an VO User object before creating
     * the User object.
     * 
     * @param userId
     *            - User ID
     * @param anonId
     *            - id of the anonymous user the creation runs as
     *            
     * @throws TaException
     *             if creation fails.
     **/
    public void createUserOnLogin(String userId, String anonId) throws TaException {

        if (logger.isInfoEnabled()) {
            logger.info(">>createUserOnLogin(userId = " + userId + ")");
        }

        // Passing a null groups string means the user is added to no groups.
        createUserOnLogin(userId, null, true, anonId);
    }

    public void createUserOnLogin(String userId, boolean enabledUser, String anonId) throws TaException {

        if (logger.isInfoEnabled()) {
            logger.info(">>createUserOnLogin(userId = " + userId + ", enabledUser=" + enabledUser + ")");
        }

        createUserOnLogin(userId, null, enabledUser, anonId);
    }

    public void createUserOnLogin(String userId, String groups, boolean enabledUser, String anonymousUserId)
            throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>createUserOnLogin(userId = " + userId + ",groups=" + groups + ", enabledUser=" + enabledUser + " )");
        }

        TaEnum statusEnum;
        //Use the anonymous user
        User anonymousUser = getAnonymousUser(anonymousUserId);

        TaContext context = TaContext.getCurrentTaContext();
        // Every path out of this method after preProcessRequest reaches postProcessRequest(true)
        // in the finally block.
        TaContext.preProcessRequest(context, anonymousUser);
        try {
            context.setUser(anonymousUser);

            TAUser voUser = new TAUser();
            // The name is a fixed marker, so every user created by this method shares it. Only the
            // user id differs between them.
            String aName = TAAUTHENTICATION_AUTO_CREATED;
            voUser.setName(aName);
            // The id is stored upper-cased, so "jsmith" and "JSMITH" produce the same stored id.
            // toUpperCase uses the default locale, and a null userId throws here.
            voUser.setUserID(userId.toUpperCase());
            voUser.setUserEnabled(enabledUser);
            // New users get a 1-day password lifetime and must change their password at the next
            // logon.
            voUser.setPwDays(PASSWORDEXPIRES);
            voUser.setChangePasswordNextLogon(true);
            // Create the required acccount status
            if (enabledUser) {
                // The account status follows the enabled flag: an enabled user gets the ACTIVE
                // status and a disabled one gets the DISABLED_FILTER status.
                statusEnum = Factory.createEnumFullId(ACTIVE_AUTHENTICATION_FULLID);
            }
            else {
                statusEnum = Factory.createEnumFullId(DISABLED_FILTER_AUTHENTICATION_FULLID);
            }

            voUser.setAccountStatus(statusEnum);

            //Persist the user and assign representative.
            OSUser boUser = TAAuthorisation.createUser(voUser);
            if (logger.isInfoEnabled()) {
                logger.info("Created User " + userId + "in security Database.");
            }

            //create the required group entries in the SECSysGroupMember etc. tables
            addUserToGroups(boUser, groups);

            // reset current context to no user so that we do not send new user created event on behalf of anonymous user
            context.setUser(null);

        }
        catch (Exception e) {
            logger.error("Exception Creating User " + userId, e);

            // Every failure, including a TaException, is rewrapped as a new TaException with the
            // user id in the message.
            throw new TaException(e, "Exception Creating User " + userId);

        }
        finally {
            TaContext.postProcessRequest(true);
        }
    }

    private static final String TAAUTHENTICATION_AUTO_CREATED = "TAAUTHENTICATION_AUTO_CREATED";

    private static final String EXTERNALUSER_AUTO_CREATED = "EXTERNALUSER_AUTO_CREATED";

    private User getAnonymousUser(String userid) {
        // Matches rows of class USER (1000) in the security schema by userid.
        Query<OSUser> userQuery = Factory.createQuery(TAAuthorisationSupport.USER, "anonUser");
        // Quotes are doubled so the id cannot break out of the string literal
        String safeUserId = userid == null ? null : userid.replace("'", "''");
        userQuery.addWhere("userid = '" + safeUserId + "'");

        List<OSUser> users = Workspace.query(userQuery);
        if (users.size() == 0) {
            throw new TaException("Auto creation of users requires default anonymous user to exist in the security schema.");
        }

        // If more than one user matches, the first is used.
        return new User(users.get(0));
    }

    public static final long ACTIVE_AUTHENTICATION_FULLID = 32032001;

    public static final long DISABLED_FILTER_AUTHENTICATION_FULLID = 32032006;

    /**
     * 
     * @param userId
     *            - User ID
     * @param enabledUser
     *            - whether the created user is enabled
     * @param anonId
     *            - id of the anonymous user the creation runs as
     *            
     * @throws TaException
     *             if creation fails.
     **/
    public void createExternalUserOnLogin(String userId, boolean enabledUser, String anonId) throws TaException {

        if (logger.isInfoEnabled()) {
            logger.info(">>createExternalUserOnLogin(userId = " + userId + ", enabledUser=" + enabledUser + ")");
        }

        createExternalUserOnLogin(userId, null, enabledUser, anonId);
    }

    /**
     * Same flow as createUserOnLogin, except the user is flagged as external, has pwDays 0, and is
     * not forced to change password at next logon.
     */
    public void createExternalUserOnLogin(String userId, String groups, boolean enabledUser, String anonId) throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>createExternalUserOnLogin(userId = " + userId + ", groups=" + groups + ", enabledUser=" + enabledUser + ")");
        }

        TaEnum statusEnum;
        //Use the anonymous user
        User anonymousUser = getAnonymousUser(anonId);

        TaContext context = TaContext.getCurrentTaContext();
        TaContext.preProcessRequest(context, anonymousUser);
        try {
            context.setUser(anonymousUser);

            TAUser voUser = new TAUser();
            String aName = EXTERNALUSER_AUTO_CREATED;
            voUser.setName(aName);
            // Upper-cased in the same way as for internal users, so the same id cannot exist as
            // both an internal and an external user.
            voUser.setUserID(userId.toUpperCase());
            voUser.setUserEnabled(enabledUser);
            voUser.setExternalUser(true);
            voUser.setPwDays(0);
            voUser.setChangePasswordNextLogon(false);
            // Create the required acccount status
            if (enabledUser) {

                statusEnum = Factory.createEnumFullId(ACTIVE_AUTHENTICATION_FULLID);
            }
            else {
                statusEnum = Factory.createEnumFullId(DISABLED_FILTER_AUTHENTICATION_FULLID);
            }
            voUser.setAccountStatus(statusEnum);
            //Persist the user and assign representative.
            OSUser boUser = TAAuthorisation.createUser(voUser);

            if (logger.isInfoEnabled()) {
                logger.info("Created User " + userId + "in security Database.");
            }

            //create the required group entries in the SECSysGroupMember etc. tables
            addUserToGroups(boUser, groups);

            // reset current context to no user so that we do not send new user created event on behalf of anonymous user
            context.setUser(null);

        }
        catch (Exception e) {
            logger.error("Exception Creating User " + userId + " & Adding to groups " + groups, e);

            throw new TaException(e, "Exception Creating User " + userId + " & Adding to groups " + groups);

        }
        finally {
            TaContext.postProcessRequest(true);
        }
    }

    /**
    * Add the user to the groups passed in
    * @param user - User object 
    * @param groups - comma delimited string of groups which the user should be added to
    */
    private void addUserToGroups(OSUser user, String groups) {

        if (logger.isInfoEnabled()) {
            logger.info(">>addUserToGroups(userId = " + user.getUserID() + ", groups=" + groups + ")");
        }

        if (groups != null) {
            /* Now split the groups and user into each group */
            String groupsArray[] = groups.split(",");
            for (String groupName : groupsArray) {
                if (logger.isInfoEnabled()) {
                    logger.info("Attempting to add user " + user.getUserID() + " to group " + groupName);
                }

                /* Find a group with the specified group name */
                Query<OSGroup> qry = Factory.createQuery(OSGroup.class, "groupQry");
                qry.addWhere("name", Query.EQUAL, groupName.trim());
                List<OSGroup> results = Workspace.query(qry);

                // Duplicate group names are only logged, and the first result is used. The order
                // of the results depends on the query.
                if (results.size() > 1) {
                    /* More than one group with that name exists - let the user know */
                    logger.error("More than one group with the name " + groupName + "exists in the database. "
                            + "The user has now been added to the first group encountered with this name. "
                            + "Please provide unique group names for external users.");
                }

                /* If group found add user, otherwise throw an exception */
                if (results.size() > 0) {
                    /* Add user to group */
                    OSGroup group = results.get(0);
                    TAAuthorisation.addUserToGroup(user, group);

                    if (logger.isInfoEnabled()) {
                        logger.info("Added User " + user.getUserID() + " to group " + groupName + "[" + group.getOid() + "]");
                    }
                }
                else {
                    LocalizedMessage lm = new LocalizedMessage("SEC_GROUP_NOT_EXIST", groupName);
                    // The loop stops at the first missing group. Groups earlier in the list stay
                    // assigned.
                    throw new TaException(lm);
                }
            }
        }
    }

    /**
     * Set as the currentUser for the current request.
     * <br/>
     * 
     * @param userId
     *            user id
     */
    public void setAsCurrentUser(String userId) throws TaException {
        setAsCurrentUser(userId, null);
    }

    /**
     * Set as the currentUser for the current request.
     * <br/>
     * 
     * @param userId
     *            user id
     * @param userDomain
     *            user domain
     */
    public void setAsCurrentUser(String userId, String userDomain) throws TaException {
        // The user is fetched from the security service each time, so the domain override below
        // applies to the object that was returned.
        User user = getSecurityService().getUserById(userId);
        // a null domain leaves the user's domain unchanged
        if (userDomain != null) {
            user.setUserDomain(userDomain);
        }
        setAsCurrentUser(user);
    }

    /**
     * Set as the currentUser for the current request.
     * <br/>
     * 
     * @param userId
     *            user id
     * @param userDomain
     *            user domain
     * @param t
     *            TaContext object
     */
    public void setAsCurrentUser(String userId, String userDomain, TaContext t) throws TaException {
        User user = getSecurityService().getUserById(userId);
        // a null domain leaves the user's domain unchanged
        if (userDomain != null) {
            user.setUserDomain(userDomain);
        }
        // This sets the user on the given context, not on the current thread's context.
        t.setUser(user);
    }

    /**
     * Set as the current user for the current request.
     * <br/>
     * 
     * @param user
     *            The user to set as current.
     */
    public void setAsCurrentUser(User user) throws TaException {
        TaContext taContext = TaContext.getCurrentTaContext();
        taContext.setUser(user);
    }

    /**
     * Set as the current user for the current request.
     * <br/>
     * 
     * @param user
     *            The user to set as current.
     * @param t
     *            TaContext object
     */
    public void setAsCurrentUser(User user, TaContext t) throws TaException {
        t.setUser(user);
    }

    /**
     * Is Login required yet? This is determined by two factors: If the
     * TaContext has not been constructed yet or if construction is under way
     * (User=null), Login is required.
     * 
     * @return True if Login required
     */
    public boolean requiresLogin() throws TaException {
        boolean loginRequired = false;
        // The false argument presumably keeps a missing context from being created. A null context
        // here counts as login required.
        TaContext taCtx = TaContext.getCurrentTaContext(false);
        // Login is required when there is no context, when the context has no current user, or
        // when the current user is null. These are checked in that order, and evaluation stops at
        // the first one that holds.
        if (taCtx == null || !TaContext.hasCurrentUser() || TaContext.getCurrentUser() == null) {
            loginRequired = true;
        }
        if (logger.isInfoEnabled()) {
            logger.info("<<requiresLogin(), return = " + loginRequired);
        }
        return loginRequired;
    }

    public void processSilentLogin(String userId, boolean setLastLoginAndLogEvent) {

        ISecurity secService = getSecurityService();
        secService.processSilentLogin(userId, setLastLoginAndLogEvent);
    }
}
