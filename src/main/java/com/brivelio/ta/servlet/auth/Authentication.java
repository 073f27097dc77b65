/*
 * Authenticates each request against a user id that an upstream component has placed in a request
 * attribute, and keeps one TaContext per virtual session inside a TaContextManager stored on the
 * HttpSession. doFilter first rejects requests carrying an unknown virtual session id and drops
 * invalid WebDAV requests. It then reads the user id and domain, and either logs the user in
 * (setUserOnSession) or checks the stored virtual session against the request (checkUserOnSession,
 * which may switch away from the anonymous user). After that it handles failover, runs
 * validateSession and continues the chain. The session attributes "ta.TaContextManager",
 * "ta.UserId" and ORIGINAL_SESSIONID are written by setTaContextOnHttpSession and read by the
 * later checks. Any failure is logged and stored on the session, an error page or script redirect
 * is written, and the session is invalidated.
 */
package com.brivelio.ta.servlet.auth;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.dms.webdav.helpers.WebDAVHelper;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.TAAuthentication;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * One instance serves all requests, so the only per-instance state is what init sets: filterConfig
 * and the two flags. doFilter and the user-creation helpers read filterConfig again on every
 * request.
 */
public class Authentication implements Filter {
    static final Logger logger =
            Logger.getLogger(LogUtils.loggerName(Authentication.class.getName()));
    private final static Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(Authentication.class.getName()));
    /**
     * Used without a level guard for session-mismatch warnings and for the record written after
     * each filter login, unlike the guarded calls on logger.
     */
    static final Logger loggerAlwaysLog = Logger.getLogger(LogUtils.loggerNameAlwaysOn(Authentication.class.getName()));


    // Init param informations
    private FilterConfig filterConfig = null;

    // filter configuration  parameter
    private final String CREATE_USERS = "create_users";
    /**
     * Filter init parameter; when present it is passed as the group list to the user-creation
     * call, otherwise the overload without groups is used.
     */
    private final String DEFAULT_GROUPS = "default_groups";
    /**
     * Filter init parameter read by createEnabledUsers to decide whether newly created users start
     * enabled.
     */
    private final String CREATE_ENABLED_USERS = "create_enabled_users";


    // create_users values
    private final String CREATE_USERS_DEFAULT = "default";
    /**
     * Compared case-sensitively in createUserInDB, so "External" does not match, while
     * CREATE_USERS_DEFAULT is matched ignoring case.
     */
    private final String CREATE_USERS_EXTERNAL = "external";
    /**
     * Only the exact string "0" or "false" in any case turns enabled creation off; any other
     * value, such as "no", leaves new users enabled.
     */
    private final String NUMBER_FALSE = "0";
    private final String FALSE = "false";

    // error handling
    private static final String AUTHERROR = "AuthenticationErrorPage";
    //Configuration
    private static final String DEFAULT_AUTHERROR_LOCATION = "BrivelioAuthenticationError.jsp";
    // Id value
    private static final String IDSTR = "1000";

    // failover handling
    private static final String FAILOVER_TARGET = "FailoverTarget";
    //Configuration
    private static final String DEFAULT_FAILOVER_PAGE_JSP = "/failoverPage.jsp";

    /**
     * Name of a servlet-context init parameter whose value names the request attribute (read with
     * getAttribute, not as a header) that holds the user id.
     */
    public static final String REQUESTHEADER = "UserIdRequestHeader";
    /**
     * Same scheme as REQUESTHEADER, for the request attribute holding the user domain.
     */
    public static final String DOMAINREQUESTHEADER = "UserDomainRequestHeader";
    
    /**
     * Servlet-context init parameter naming the anonymous user id; that user skips silent login
     * and may later be replaced on the session by a named user.
     */
    public static final String ANONYMOUS_DEFAULT_USER = "default_anonymous_user";

    // session timeout custom handling
    private static final String TIMEOUTPAGE = "/timeout.html";

    private static final String LOCATION_RESPONSE_HEADER = "Location";
    /**
     * Non-standard status set, together with LOCATION_RESPONSE_HEADER, only for Ajax requests in
     * redirectToTimeout.
     */
    private static final int TA_AJAX_REDIRECT_STATUS_CODE = 378;


    /**
     * Configuration category holding the boolean properties ThrowExceptionIfUserIdMismatch and
     * ThrowExceptionIfSessionIdMismatch; if the category or a property is missing, the mismatch is
     * treated as fatal.
     */
    protected static final String TA_SESSION_VALIDATION_CONFIG_CATEGORY = "Ta.Session.Validation";

    /**
     * Both flags default to true and are overwritten only in init.
     */
    boolean cleanupThreadContextMapping = true;
    boolean validateSession = true;

    static final String CLEANUPTHREADCONTEXTMAPPING = "cleanupThreadContextMapping";
    static final String VALIDATESESSION = "validateSession";

    // the original session Id
    private static final String ORIGINAL_SESSIONID = "ORIGINAL_SESSIONID";

    // startup method. Stores the filter config and reads the init params.
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isInfoEnabled()) logger.info(">>init(filterConfig = " + filterConfig + ")");
        this.filterConfig = filterConfig;

        String cleanupThreadContextMappingStr = filterConfig.getInitParameter(CLEANUPTHREADCONTEXTMAPPING);
        // A missing parameter keeps true; any present value other than "true" in any case, for
        // example "yes", yields false.
        cleanupThreadContextMapping = cleanupThreadContextMappingStr != null ? Boolean.parseBoolean(cleanupThreadContextMappingStr) : true;

        String validateSessionStr = filterConfig.getInitParameter(VALIDATESESSION);
        // Same parsing as above: absent means on, and only a case-insensitive "true" keeps it on
        // when present.
        validateSession = validateSessionStr != null ? Boolean.parseBoolean(validateSessionStr) : true;

        if (loggerStartUp.isInfoEnabled()) {
            loggerStartUp.info("Initialisation complete for the TA Filter: " + Authentication.class.getSimpleName());
        }
    }

    // shutdown method
    public void destroy() {
        if (logger.isInfoEnabled()) logger.info(">>destory()");

        filterConfig = null;
    }

    /**
     * Runs on each request to TA and sets the User on the session
     */
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException, ServletException {
        if (logger.isInfoEnabled()) {
            logger.info(">>doFilter(request = " + request + " " + ((HttpServletRequest) request).getRequestURI() +
                    ", response = " + response + ", chain = " + chain + ")");
        }

        // If this is an invalid request , ie when there is an invalid vsid on request for example, it needs to redirect
        if (isInvalidRequest(request)) {
            // A virtual session id that the HttpSession does not know sends the user to the
            // timeout page, and the chain is not called.
            redirectToTimeout((HttpServletRequest) request, (HttpServletResponse) response);
            return;
        }

        // Invalid WebDAV requests are ignored.
        if (WebDAVHelper.isInvalidWebDAVRequest((HttpServletRequest) request)) {
            if (logger.isInfoEnabled()) {
                logger.info("Request is invalid WebDAV request so ignoring request.");
            }
            // The request ends here without calling the chain and without writing to the response.
            return;
        }

        // Check to extract userid from header attribute specified
        // Will throw exception if UserId is not set on the request.
        String userId = null;
        String userDomain = null;

        // Becomes true only after setUserOnSession returns normally, and is handed to
        // TaContext.postProcessRequest in the outer finally.
        boolean preProcessCalled = false;
        // Stays null unless cleanupThreadContextMapping is on, which keeps the finally block from
        // removing a context this filter did not create.
        TaContext taContext = null;

        try {

            // These three values come from servlet-context init parameters, whereas create_users
            // and the related settings come from this filter's own init parameters.
            String anonymousUserId = filterConfig.getServletContext().getInitParameter(ANONYMOUS_DEFAULT_USER);
            if (logger.isDebugEnabled()) logger.debug(ANONYMOUS_DEFAULT_USER + " is set to " + anonymousUserId);
            String filterUserId = filterConfig.getServletContext().getInitParameter(REQUESTHEADER);
            String userDomainRequestAttribute = filterConfig.getServletContext().getInitParameter(DOMAINREQUESTHEADER);

            if (filterUserId == null) {
                if (logger.isEnabledFor(Level.WARN))
                    logger.warn("Authentication Filter configuration value " + filterUserId + " not specified");

                userId = null;
            } else {
                // The attribute must hold a String, or the cast fails and the generic catch below
                // reports the error.
                userId = (String) request.getAttribute(filterUserId);
            }

            if (userDomainRequestAttribute == null) {
                if (logger.isEnabledFor(Level.WARN))
                    logger.warn("Authentication Filter configuration value " + userDomainRequestAttribute + " not specified");

                userDomain = null;
            } else {
                userDomain = (String) request.getAttribute(userDomainRequestAttribute);
            }

            // Without a user id, the ServletException thrown here reaches the generic catch, which
            // writes the error report and invalidates the session; no login happens in this
            // filter.
            if (userId == null) {
                if (logger.isInfoEnabled())
                    logger.info("UserId not found as header on request.  Do normal login (bypass Filter login).");

                throw new ServletException("SEC_NO_LOGIN_FILTER");
            } else {
                if (logger.isInfoEnabled())
                    logger.info("UserId " + userId + " found as attribute on request.  Do Filter login (no login dialog).");
            }

            // The session is not created here, so a null session always means a fresh login;
            // setTaContextOnHttpSession creates it later.
            HttpSession httpSession = ((HttpServletRequest) request).getSession(false);
            boolean requiresLogin = true;
            if (httpSession != null) {
                TaContextManager taContextManager = (TaContextManager) httpSession.getAttribute("ta.TaContextManager");
                // Login is skipped only when both the manager and a virtual session for this
                // request's id exist.
                if (taContextManager != null && taContextManager.getVSession(request) != null) {
                    requiresLogin = false;
                }
            }

            // Check to see if this is the WebDAV protocol so it can be handled differently
            boolean isWebDAVRequest = WebDAVHelper.isWebDAVRequest((HttpServletRequest) request);

            Category sessionValidationCategory = null;
            try {
                if (cleanupThreadContextMapping) {
                    // Clean the context so we don't leave one on the Thread from the previous request.
                    cleanupThreadContextMapping();
                }

                // taContext is set only when the flag is on, so the outer finally removes only a
                // context this filter created for the request.
                if (cleanupThreadContextMapping) {
                    // Obtains, creating if needed, the thread-bound context right after the old
                    // mapping was cleared, so this request never reuses the previous request's
                    // context.
                    taContext = TaContext.getCurrentTaContext(true, isWebDAVRequest);
                }

                // Read once per request and passed to validateSession; it may be null, which that
                // method treats as throw-on-mismatch.
                sessionValidationCategory = Config.getInstance().getApplicationCategory(TA_SESSION_VALIDATION_CONFIG_CATEGORY);

                if (requiresLogin) {
                    // Fresh login: may create the user, performs silent login and stores a new
                    // virtual session.
                    setUserOnSession(httpSession, request, response, userId, userDomain, isWebDAVRequest, anonymousUserId);
                    preProcessCalled = true;
                } else {
                    // Existing virtual session: verifies or switches the user instead of logging
                    // in again.
                    checkUserOnSession(httpSession, request, response, userId, userDomain, anonymousUserId);
                }
            } finally {
                // The thread-bound context from getCurrentTaContext is removed in the outer
                // finally, after the chain and any error handling have run.
            }

            // check for failover.
            if (httpSession != null && httpSession.getAttribute("ta.failover") != null) {

                // The flag is removed before forwarding, so only this request goes to the failover
                // page; the chain is not called for it.
                if (logger.isInfoEnabled())
                    logger.info("Session contains failover attribute of value " + httpSession.getAttribute("ta.failover"));

                String failoverPage = filterConfig.getServletContext().getInitParameter(FAILOVER_TARGET);
                if (failoverPage == null) {
                    if (logger.isInfoEnabled())
                        logger.info("Web.xml does not contain parameter for failoverPage, using default failoverPage: " + failoverPage);

                    // Falls back to "/failoverPage.jsp" when the context parameter is absent.
                    failoverPage = DEFAULT_FAILOVER_PAGE_JSP;
                }
                // we ensure that the session is cleared of the failover flag, as we are now telling the user
                httpSession.removeAttribute("ta.failover");
                ((HttpServletRequest) request).getRequestDispatcher(failoverPage).forward(request, response);
                return;
            }

            if (validateSession) {
                // Runs after login or check so that it sees the virtual session those steps
                // stored; its TaException goes to the generic catch below.
                validateSession(httpSession, request, userId, anonymousUserId, sessionValidationCategory);
            }

            // chain and return
            chain.doFilter(request, response);
        } catch (AuthenticationException e) {
            logger.error("AuthenticationException in" + getClass(), e);
            // getSession(true) guarantees a session to hold the error report written by
            // handleException; the session is invalidated only after the response has been
            // written.
            HttpSession session = ((HttpServletRequest) request).getSession(true);
            handleException(e, userId, session, request, response, this.filterConfig);
            session.invalidate();
            return;
        } catch (Exception e) {
            logger.error("Exception in" + getClass(), e);
            HttpSession session = ((HttpServletRequest) request).getSession(true);
            // Special case for WordServices template errors: report them as 404.
            if (((HttpServletRequest) request).getRequestURI().indexOf("/templates/compiled/") != -1) {
                logException(e, session);
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND, "WordServices Template Issue :" + e.getMessage() + ", contact Adminstrator.");
                response.flushBuffer();
                return;
            }
            handleException(e, userId, session, request, response, this.filterConfig);
            session.invalidate();
            return;
        } finally {
            // Removes only the context bound at the start of this request; the cleanup runs on
            // every exit path, including failover and error returns.
            if (taContext != null && cleanupThreadContextMapping) {
                TaContext.removeTaContext(taContext);
            }
            // Always runs; preProcessCalled tells it whether setUserOnSession completed for this
            // request.
            TaContext.postProcessRequest(preProcessCalled);
        }

    }

    /**
     * Protected static hook around TaContext.cleanupThreadContextMapping, called at the start of
     * doFilter when the flag is on.
     */
    protected static void cleanupThreadContextMapping() {
        TaContext.cleanupThreadContextMapping();
    }

    /**
     * Validates if the Session Id, User Id and TaContext are in sync
     *
     * @param httpSession
     * @param request
     */
    private void validateSession(HttpSession httpSession, ServletRequest request, String userId,
                                 String anonymousUserId, Category sessionValidationCategory) {
        // When doFilter started without a session, this local is still null even after login
        // created one, so no validation happens on that first request.
        if (httpSession != null) {
            String THROW_EXCEPTION_IF_USERID_MISMATCH_PROP = "ThrowExceptionIfUserIdMismatch";
            // Check to see if a TaContext exists in the VSession Map.
            TaContextManager taContextManager = (TaContextManager) httpSession.getAttribute("ta.TaContextManager");
            TaContext taContextOnSession = null;
            if (taContextManager != null) {
                taContextOnSession = taContextManager.getVSession(request);
            }
            
            // Without a virtual session for this request there is nothing to compare, and the
            // method returns quietly.
            if (taContextOnSession != null) {
                String userIdOnSession = (String) httpSession.getAttribute("ta.UserId");

                if (userIdOnSession != null) {
                    User userFromSessionTaContext = taContextOnSession.getUser();

                    if (userFromSessionTaContext != null) {
                        String userIdFromSessionTaContext = userFromSessionTaContext.getUserId();

                        // Ids are compared ignoring case, and a mismatch is reported only when
                        // neither side is the anonymous user, e.g. context "USER1" against session
                        // "user1" passes.
                        if (!userIdFromSessionTaContext.equalsIgnoreCase(userIdOnSession) &&
                                !userIdFromSessionTaContext.equalsIgnoreCase(anonymousUserId) &&
                                !userIdOnSession.equalsIgnoreCase(anonymousUserId)) {
                            loggerAlwaysLog.warn("Session mismatch error: Session TaContext [" + taContextOnSession +
                                    "] User [" + userIdFromSessionTaContext + "] [" + userFromSessionTaContext.getOid() +
                                    "] doesn't match User [" + userIdOnSession + "] on http session for request [" +
                                    ((HttpServletRequest) request).getRequestURL() + "] and request User = [" + userId + "]");

                            // Throws unless the category exists and its property is explicitly
                            // false.
                            boolean throwExceptionIfUserIdWrong = (sessionValidationCategory != null && sessionValidationCategory.
                                    getProperty(THROW_EXCEPTION_IF_USERID_MISMATCH_PROP) != null) ? sessionValidationCategory.
                                    getProperty(THROW_EXCEPTION_IF_USERID_MISMATCH_PROP).getBoolean() : true;

                            if (throwExceptionIfUserIdWrong) {
                                // The exception propagates out of doFilter's try, where it is
                                // logged and reported and the session is invalidated.
                                throw new TaException("The Session has been invalidated because " +
                                        "User Id on Session mismatch error, contact Administrator.");
                            }
                        }
                    }
                }

                // Expected TaSession id: http session id, underscore, context id, e.g. "ABC" and
                // "7" give "ABC_7", the form that checkForChangeSessionIdOnAuthentication tests
                // with startsWith.
                String sessionId = httpSession.getId() + "_" + taContextOnSession.getContextID();

                if (taContextOnSession != null) {
                    Session taContextSession = taContextOnSession.getSession(false);

                    // A missing TaSession or SessionId skips the comparison entirely.
                    if (taContextSession != null) {
                        SessionId sessionIdObjFromTaContext = taContextSession.getSessionId();

                        if (sessionIdObjFromTaContext != null) {
                            String sessionIdFromTaContext = sessionIdObjFromTaContext.getId();

                            // Exact, case-sensitive comparison, unlike the user-id check above.
                            if (!sessionIdFromTaContext.equals(sessionId)) {
                                String userOid = null;
                                User userFromSessionTaContext = taContextOnSession.getUser();
                                if (userFromSessionTaContext != null) {
                                    // The oid is used only in the warning text; an empty string
                                    // stands in when no user is attached.
                                    userOid = userFromSessionTaContext.getOid().toString();
                                } else {
                                    userOid = "";
                                }
                                
                                loggerAlwaysLog.warn("Session mismatch error: Http Session Id [" + httpSession.getId() +
                                        "] doesn't match Session TaContext [" + taContextOnSession +
                                        "] with TaContext Session Id [" + sessionIdFromTaContext + "] for http request [" +
                                        ((HttpServletRequest) request).getRequestURL() + "], request User = ["
                                        + userId + "], TaContext User Oid = [" + userOid + "]");
                                String THROWEXCEPTION_IF_SESSIONID_MISMATCH_PROP = "ThrowExceptionIfSessionIdMismatch";

                                // Same rule as for user ids: only an explicit false in
                                // configuration downgrades the mismatch to a warning.
                                boolean throwExceptionIfSessionIdWrong = (sessionValidationCategory != null &&
                                        sessionValidationCategory.getProperty(THROWEXCEPTION_IF_SESSIONID_MISMATCH_PROP) != null) ?
                                        sessionValidationCategory.getProperty(THROWEXCEPTION_IF_SESSIONID_MISMATCH_PROP).getBoolean() : true;

                                if (throwExceptionIfSessionIdWrong) {
                                    throw new TaException("The Session has been invalidated because of Session Id mismatch error, contact Administrator.");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches the User on an existing session.
     */
    private void switchUserOnSession(HttpSession session, ServletRequest request,
                                     String userId, String userDomain, String anonId) throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>switchUserOnSession(session = " + TaContext.getHttpSessionAsString(session) +
                    ", request = " + ((HttpServletRequest) request).getRequestURI() +
                    ", userId = " + userId + "," + userDomain + ")");
        }

        // Used as a shared instance for the existence check, creation and setting the current
        // user.
        TAAuthentication taSecAuth = TAAuthentication.getInstance();

        // Check to see if the user exists.
        if (!taSecAuth.doesUserExist(userId)) {
            // May throw AuthenticationException when the create_users parameter does not allow
            // creation.
            createUserInDB(taSecAuth, userId, anonId);
        }

        // Set on the context
        taSecAuth.setAsCurrentUser(userId, userDomain);

        // This will set the TaContext from the ThreadLocal
        setTaContextOnHttpSession(session, request,
                TaContext.getCurrentTaContext(true, WebDAVHelper.isWebDAVRequest((HttpServletRequest) request)), userId);

        if (logger.isInfoEnabled()) {
            logger.info("<<switchUserOnSession(session = " + session.getId() +
                    ", request = " + ((HttpServletRequest) request).getRequestURI() +
                    ", userId = " + userId + "," + userDomain + ")");
        }
    }

    /**
     * create_users "default" in any case creates a normal user; exactly "external" creates an
     * external user; an absent or other value throws AuthenticationException, which doFilter turns
     * into a plain message page.
     */
    private void createUserInDB(TAAuthentication taSecAuth, String userId, String anonId) {
        // Need to check to see if we should create a Silent user while calling the processSilentLogin method.
        String filterCreateUserVal = filterConfig.getInitParameter(CREATE_USERS);
        boolean createUser = (filterCreateUserVal != null && filterCreateUserVal.equalsIgnoreCase(CREATE_USERS_DEFAULT));
        boolean createExternalUser = (filterCreateUserVal != null && filterCreateUserVal.equals(CREATE_USERS_EXTERNAL));

        if (createUser) {
            // if we got here then we're creating the User.  processSilent login will then pick it up.
            createUser(taSecAuth, userId, anonId);
        } else if (createExternalUser) {
            // if we got here then we're creating the External User.
            createExternalUser(taSecAuth, userId, anonId);
        } else {
            // Throw exception because user doesn't exist.
            LocalizedMessage lm = new LocalizedMessage("SEC_UNABLE_TO_GETUSER", userId);
            // Unchecked here; it leaves setUserOnSession or switchUserOnSession and is caught by
            // the AuthenticationException branch of doFilter.
            throw new AuthenticationException(lm);
        }
    }

    /**
     * Sets all the User information on a fresh session by invoking the processSilentLogin method.
     */
    private void setUserOnSession(HttpSession session, ServletRequest request,
                                  ServletResponse response, String userId, String userDomain,
                                  boolean isWebDAVRequest, String anonymousUserId) throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>setUserOnSession(session = " + TaContext.getHttpSessionAsString(session) +
                    ", request = " + ((HttpServletRequest) request).getRequestURI() +
                    ", response = " + response + ", userId = " + userId + ", userDomain = " + userDomain + ")");
        }

        TAAuthentication taSecAuth = TAAuthentication.getInstance();

        // Captured without creating one, so the same context can be bound again after user
        // creation and passed to setAsCurrentUser.
        TaContext taContext = TaContext.getCurrentTaContext(false);

        // Check to see if the user exists.
        if (!taSecAuth.doesUserExist(userId)) {
            createUserInDB(taSecAuth, userId, anonymousUserId);
            // Re-binds the context captured above, so the calls that follow work on the context
            // that existed before user creation.
            TaContext.setTaContext(taContext);
        }

        // Set on the context
        taSecAuth.setAsCurrentUser(userId, userDomain, taContext);

        // Silent login only for users other than the anonymous user
        if (!userId.equalsIgnoreCase(anonymousUserId)) {
            // Anonymous users are never silently logged in; the second argument is false for
            // WebDAV requests and true otherwise.
            taSecAuth.processSilentLogin(userId, !isWebDAVRequest);
        }

        // A new unmapped context, not the thread-bound one, becomes the virtual session; its user
        // is loaded by id from the security service.
        TaContext unmappedContext = TaContext.createUnmappedTaContext(isWebDAVRequest);
        unmappedContext.setUser((taSecAuth.getSecurityService().getUserById(userId)), userDomain);

        // The session argument may be null; setTaContextOnHttpSession obtains or creates the
        // session from the request itself.
        setTaContextOnHttpSession(session, request, unmappedContext, userId);

        // Written at info level on every filter login, with the last-logon time read from a second
        // getUserById lookup.
        loggerAlwaysLog.info("User " + userId +
                " set on session at " +
                taSecAuth.getSecurityService().getUserById(userId).getLastLogonAsString() +
                " and created TaContext: " + unmappedContext.toString(false));
        // The logged TaContext is the thread context captured earlier, not the unmapped context
        // stored on the session.
        if (logger.isInfoEnabled()) {
            if (userDomain != null) {
                logger.info("<<setUserOnSession()" + ", Setting user:" + userId + ", with domain:" + userDomain + ", on session: "
                        + ((session == null) ? "null" : session.getId()) + ", with TaContext: " + taContext + ", return = true");
            } else {
                logger.info("<<setUserOnSession()" + ", Setting user:" + userId + ", on session: "
                        + ((session == null) ? "null" : session.getId()) + ", with TaContext: " + taContext + ", return = true");
            }

        }
    }

    /**
     * Tries to create a user with setting the UserID
     *
     * @param userId
     */
    private void createUser(TAAuthentication taSecAuth, String userId, String anonId) {
        if (logger.isInfoEnabled())
            logger.info(">>createUser(String userId=" + userId + ")");

        // A TaException from creation is replaced by one carrying SEC_UNABLE_TO_CREATE_USER and
        // the user id, so callers see the localized message.
        try {
            String defaultGroups = filterConfig.getInitParameter(DEFAULT_GROUPS);

            if (defaultGroups != null) {
                // create groups on the user.
                taSecAuth.createUserOnLogin(userId, defaultGroups, createEnabledUsers(), anonId);
            } else {
                taSecAuth.createUserOnLogin(userId, createEnabledUsers(), anonId);
            }
        } catch (TaException e) {
            // Throw exception because user was not created
            LocalizedMessage lm = new LocalizedMessage("SEC_UNABLE_TO_CREATE_USER", userId);
            throw new TaException(lm);
        }
    }

    /**
     * Returns true unless create_enabled_users is exactly "0" or "false" in any case; a missing
     * parameter yields true.
     */
    private boolean createEnabledUsers() {
        // Check whether new users should be created enabled.
        String enabledUsersFilterVal = filterConfig.getInitParameter(CREATE_ENABLED_USERS);
        boolean enabledUsers = true;
        if (enabledUsersFilterVal != null && (enabledUsersFilterVal.equals(NUMBER_FALSE) || enabledUsersFilterVal.equalsIgnoreCase(FALSE))) {
            enabledUsers = false;
        }
        return enabledUsers;
    }

    /**
     * Tries to create a User with External Credentials with setting the UserId
     *
     * @param userId
     */
    private void createExternalUser(TAAuthentication taSecAuth, String userId, String anonId) {
        if (logger.isInfoEnabled())
            logger.info(">>createExternalUser(String userId=" + userId + ")");

        // Mirrors createUser, but uses the external-credential creation calls and the
        // SEC_UNABLE_TO_CREATE_EXTERNAL_USER message.
        try {
            String defaultGroups = filterConfig.getInitParameter(DEFAULT_GROUPS);

            if (defaultGroups != null) {
                // create groups on the user.
                taSecAuth.createExternalUserOnLogin(userId, defaultGroups, createEnabledUsers(), anonId);
            } else {
                taSecAuth.createExternalUserOnLogin(userId, createEnabledUsers(), anonId);
            }
        } catch (TaException e) {
            // Throw exception because user was not created
            LocalizedMessage lm = new LocalizedMessage("SEC_UNABLE_TO_CREATE_EXTERNAL_USER", userId);
            throw new TaException(lm);
        }
    }

    /**
     * Gets the TaContext from the HttpSession and
     * checks that the incoming User is on the session (and throws exception if not)
     *
     * @param session
     * @param request
     * @param userId
     * @param userDomain
     * @throws TaException
     */
    @SuppressWarnings("unchecked")
    private void checkUserOnSession(HttpSession session,
                                    ServletRequest request, ServletResponse response,
                                    String userId, String userDomain, String anonymousUserId) throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>checkUserOnSession(session = " + TaContext.getHttpSessionAsString(session) + ", request = "
                    + ((HttpServletRequest) request).getRequestURI() + ", userId = " + userId + ", userDomain = " + userDomain + ", anonymousUserId = " + anonymousUserId + ")");
        }

        // Check to see if a TaContext exists in the VSession Map.
        TaContextManager taContextManager = TaContextManager.getTaContextManager(session, true);
        TaContext taContextVSession = taContextManager.getVSession(request);

        // Must run before validateSession, so that a session id changed since login is carried
        // into the TaContext before the ids are compared.
        checkForChangeSessionIdOnAuthentication(session, taContextVSession);

        User contextUser = taContextVSession.getUser();

        // Check that the User ID we have in the virtual session is also on the request.
        if (anonymousUserId != null) {
            if (logger.isInfoEnabled()) {
                logger.info("Anonymous :" + anonymousUserId);
                logger.info("UserId :" + userId);
                logger.info("UserDomain :" + userDomain);
                logger.info("Context User FullyQualified Id:" + contextUser.getFullyQualifiedUserId());
            }

            // contextUser still holds the pre-switch user afterwards, so the downgrade check below
            // compares against the user the request started with.
            if (contextUser.getUserId().equalsIgnoreCase(anonymousUserId) &&
                    !userId.equalsIgnoreCase(anonymousUserId)) {

                if (logger.isInfoEnabled()) {
                    logger.info("Switching user on context from anonymous user [" + anonymousUserId + "] to user " +
                            userId);
                }

                switchUserOnSession(session, request, userId, userDomain, anonymousUserId);
            }

            // Example: context user "USER1", request "guest" with anonymous "guest" only logs, and
            // the session stays on USER1.
            if (!contextUser.getUserId().equalsIgnoreCase(userId) && userId.equalsIgnoreCase(anonymousUserId)) {
                if (logger.isInfoEnabled()) {
                    logger.info("Attempt to move from a registered user [" + userId +
                            "]to the anonymous user [" + anonymousUserId + "] has been ignored");
                }
            }

        } else {
            // Without an anonymous user the request id is upper-cased and must equal the context
            // id exactly, e.g. "user1" matches "USER1" but not "User1".
            if (contextUser == null || !userId.toUpperCase().equals(contextUser.getUserId())) {
                logger.error("Authentication Filter User ID's are different.  Expected " + userId + " but found " + contextUser);
                LocalizedMessage lm = null;
                // The detailed message is built only when no domain was supplied.
                if (userDomain == null) {
                    Object[] info = new Object[4];
                    info[0] = userId;
                    info[1] = contextUser;
                    info[2] = session;
                    info[3] = taContextVSession;

                    lm = new LocalizedMessage("SEC_SESSION_USER_DIFF", info);
                }
                throw new TaException(lm);
            }
        }

        if (logger.isInfoEnabled()) {
            logger.info("<<checkUserOnSession(session = " + session.getId() +
                    ", request = " + ((HttpServletRequest) request).getRequestURI() +
                    ", userId = " + userId + ", userDomain = " + userDomain +
                    ", anonymousUserId = " + anonymousUserId + ")");
        }
    }

    /**
     * ORIGINAL_SESSIONID is set by every setTaContextOnHttpSession call and removed here on the
     * next check, so this comparison happens once per login. Example: login id "ABC", current id
     * "XYZ", TaContext id "ABC_7" starting with "ABC" gives setTaSessionId(session).
     */
    private void checkForChangeSessionIdOnAuthentication(HttpSession session, TaContext taContextVSession) {
        // The original session id is recorded at login. If the http session id has changed since then
        // and the TaContext still carries the original id, the TaContext session id is updated.
        if (session != null) {
            String origSessionId = (String) (session.getAttribute(ORIGINAL_SESSIONID));
            if (origSessionId != null) {
                if (!origSessionId.equals(session.getId())) { // was session id changed?
                    if (taContextVSession.getSessionId().getId().startsWith(origSessionId)) { // was it changed because of authentication filter?
                        taContextVSession.setTaSessionId(session); // finally handle change here
                    }
                }
                // Removed whether or not the ids differed, so later requests skip this check until
                // the next login.
                session.removeAttribute(ORIGINAL_SESSIONID); // remove the flag
            }
        }
    }

    /**
     * Stores the TaContext as a virtual session in the TaContextManager of the HttpSession.
     *
     * @param session
     * @param taContext
     */
    @SuppressWarnings("unchecked")
    public void setTaContextOnHttpSession(HttpSession session,
                                          ServletRequest request, TaContext taContext, String userId) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setTaContextOnHttpSession(session = " + TaContext.getHttpSessionAsString(session) +
                    ", request = " + ((HttpServletRequest) request).getRequestURI() +
                    ", taContext = " + taContext + ")");
        }

        // The passed session is replaced by the request's session, created if necessary, so
        // callers may pass null.
        session = ((HttpServletRequest) request).getSession(true);
        TaContextManager taContextManager = TaContextManager.getTaContextManager(session, true);
        // Keyed by the request, so each virtual session id on one HttpSession maps to its own
        // TaContext.
        taContextManager.putVSession(request, taContext);
        // Stored again after the update so that the manager attribute is present even when it was
        // just created.
        session.setAttribute("ta.TaContextManager", taContextManager);

        // an internal flag for setting the original session Id
        session.setAttribute(ORIGINAL_SESSIONID, session.getId());

        // the user id stored on the session
        session.setAttribute("ta.UserId", userId);

        // ensure a TaSession exists in the TaContext 
        if (taContext.getSession() == null) {
            // A TaSession is created only when missing, so an existing TaSession and its id are
            // kept.
            taContext.updateTaSession(session);
        }

        if (logger.isInfoEnabled())
            logger.info("<<setTaContextOnHttpSession(), Setting TaContext: " + taContext + ", on session: " + TaContext.getHttpSessionAsString(session));
    }

    /**
     * This works out if a request carries a virtual session id that is unknown to the http session.
     */
    private boolean isInvalidRequest(ServletRequest request) {
        if (logger.isInfoEnabled()) {
            logger.info(">>isInvalidRequest(ServletRequest request = " + ((HttpServletRequest) request).getRequestURI() + ")");
        }

        // A request without a virtual session id is never invalid; one with an id is invalid
        // unless the session, its manager and the matching virtual session all exist.
        boolean invalidRequest = Boolean.FALSE;
        if (TaContextManager.getVSIDFromRequest(request) != null) {
            invalidRequest = Boolean.TRUE;

            HttpSession httpSession = ((HttpServletRequest) request).getSession(false);

            if (httpSession != null) {
                TaContextManager taContextManager = TaContextManager.getTaContextManager(httpSession, false);

                if (taContextManager != null) {
                    TaContext taContextVSession = taContextManager.getVSession(request);
                    if (taContextVSession != null) {
                        // The virtual session is known on this http session, so the request is valid.
                        invalidRequest = Boolean.FALSE;
                    }
                }
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("<<isInvalidRequest(), return = " + invalidRequest);
        }
        return invalidRequest;
    }

    /**
     * This will redirect the user to the application's "timedout" page
     */
    private void redirectToTimeout(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        if (logger.isInfoEnabled()) {
            logger.info(">>redirectToTimeout(HttpServletRequest request = " + request.getRequestURI() +
                    ", HttpServletResponse response = " + response + ")");
        }

        String contextPath = request.getContextPath();
        String requestUrl = request.getRequestURL().toString();

        if (logger.isInfoEnabled()) {
            logger.info(" Redirecting user from url '" + requestUrl + "' to timedout page as a request was made with an invalid virtual session id");
        }

        // need to know if this is an Ajax request
        String ajaxRequestFlag = request.getHeader("axAjaxRequest");
        // Only a header value of "true" in any case marks an Ajax request; absent or other values
        // use the normal path.
        boolean ajaxRequest = ajaxRequestFlag != null ? Boolean.parseBoolean(ajaxRequestFlag) : false;

        // redirect appropriately
        if (ajaxRequest) {
            // Ajax request, can't do a forward, so set appropriate header to allow client code to do the redirect
            response.setStatus(TA_AJAX_REDIRECT_STATUS_CODE);
            // Only a status and a Location header are set; no body is written and no redirect is
            // sent.
            response.setHeader(LOCATION_RESPONSE_HEADER, contextPath + TIMEOUTPAGE);
        } else {
            // forward this request to the timeout page as appropriate
            if (requestUrl.indexOf(contextPath) != -1) {
                // With a root context path the empty string is always found, so a redirect is
                // sent; otherwise a URL lacking the context path gets the page included inline.
                response.sendRedirect(response.encodeRedirectURL(contextPath + TIMEOUTPAGE));
            } else {
                request.getRequestDispatcher(TIMEOUTPAGE).include(request, response);
            }
        }
    } // end redirectToTimeout

    /**
     * Handle any exception that arises during a form processing.
     */
    protected static void handleException(Exception e, String userId, HttpSession session, ServletRequest request,
                                          ServletResponse response, FilterConfig filterConfig) {
        // Any failure while reporting is logged and swallowed, so doFilter still goes on to
        // invalidate the session.
        try {
            ByteArrayOutputStream ostr = logException(e, session);
            // The full report is stored on the session under the IDSTR key, and
            // handleGeneralException sends the same constant as the errorid parameter.
            session.setAttribute(IDSTR, ostr.toString());

            if (e instanceof AuthenticationException) {
                // The original exception is not shown to the user; a new AuthenticationException
                // with the UI display message for this user id is rendered instead.
                LocalizedMessage lm = new LocalizedMessage("SEC_UNABLE_TO_GETUSER_UI_DISPLAY_MESSAGE", userId);
                handleAuthenticationException(new AuthenticationException(lm), response);
            } else {
                handleGeneralException(e, request, response, filterConfig);
            }
        } catch (Exception ioEx) {
            logger.error("Could not report error to HTTP response", ioEx);
        }
    }

    /**
     * Logs the exception with the session id and returns the written report.
     */
    private static ByteArrayOutputStream logException(Exception e, HttpSession session) {
        // The report goes to memory so that it can be both logged and returned for storage on the
        // session.
        ByteArrayOutputStream ostr = new ByteArrayOutputStream();
        PrintStream byteOut = new PrintStream(ostr);
        String sessionId = null;

        if (session != null) {
            sessionId = session.getId();
        }

        // The separator carries a "<br>" marker, and the remaining lines are plain text.
        byteOut.println("***************************************************<br>");
        byteOut.println(new DateTime());
        byteOut.println("Session Id:" + sessionId);
        byteOut.println("Stack trace -");

        e.printStackTrace(byteOut);
        // Logs the stream's toString, which is the full report written above.
        logger.error(ostr);

        return ostr;
    }

    /**
     * Writes an authentication error page to the response.
     */
    private static void handleAuthenticationException(AuthenticationException e, ServletResponse response)
            throws IOException {
        // Both key and message are HTML-escaped; a null key prints as "null".
        response.getWriter().println("<html><head><title>" + StringEscapeUtils.escapeHtml4(String.valueOf(e.getKey())) + "</title></head><body>" + StringEscapeUtils.escapeHtml4(e.getMessage()) + "</body></html>");
        response.flushBuffer();
    }

    /**
     * Handle general exceptions by forwarding to the end-user error
     * jsp page.
     */
    private static void handleGeneralException(Exception e, ServletRequest request,
                                               ServletResponse response, FilterConfig filterConfig) throws IOException {
        // The context parameter overrides the default page, and a value without a leading slash is
        // accepted.
        String errorPageLocation = filterConfig.getServletContext().getInitParameter(AUTHERROR);
        if (errorPageLocation == null) {
            errorPageLocation = DEFAULT_AUTHERROR_LOCATION;
        }
        StringBuffer link = new StringBuffer();
        // A leading slash is added if missing, e.g. "BrivelioAuthenticationError.jsp" becomes
        // "/BrivelioAuthenticationError.jsp".
        if (!errorPageLocation.startsWith("/")) {
            link.append("/").append(errorPageLocation);
        } else {
            link.append(errorPageLocation);
        }

        // Called before doFilter's finally removes the thread context, so the request's context
        // id, if any, can still be added as the vsid parameter.
        TaContext currentContext = TaContext.getCurrentTaContext(false);
        String contextId = null;
        if (currentContext != null) {
            contextId = currentContext.getContextID();
        }
        String contextPath = ((HttpServletRequest) request).getContextPath();

        StringBuilder errorReport = new StringBuilder();
        // Writes a script that changes the browser location instead of sending an HTTP redirect.
        // Example: context "/app", default page and message "x y" give
        // "/app/BrivelioAuthenticationError.jsp?errorid=1000&errormessage=x+y".
        errorReport.append("<script>window.location.href    ='");
        errorReport.append(contextPath).append(link.toString());
        errorReport.append("?errorid=").append(IDSTR);
        // encoded so the message cannot break out of the script string
        errorReport.append("&errormessage=").append(URLEncoder.encode(String.valueOf(e.getMessage()), "UTF-8"));

        // The vsid parameter is appended only when a current TaContext was found.
        if (contextId != null) {
            errorReport.append("&").append("vsid").append("=").append(contextId);
        }
        errorReport.append("'</script>");

        // Printed to the writer and flushed, so the response is committed before doFilter
        // invalidates the session.
        response.getWriter().println(errorReport);
        response.flushBuffer();
    }
}
