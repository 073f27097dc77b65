package com.brivelio.ta.servlet.auth;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.dms.webdav.helpers.WebDAVHelper;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Servlet Filter extracting user properties from the container security context.
 */
public class ContainerAuthentication implements Filter {

	// Standard logger
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(ContainerAuthentication.class.getName()));

	// Logger that we'll use to do our StartUp Logging with severity set to Info
	private static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(ContainerAuthentication.class.getName()));

	// AlwaysOn logger, only to be used for special cases (such as a session mismatch).
	static final Logger loggerAlwaysLog = Logger.getLogger(LogUtils.loggerNameAlwaysOn(ContainerAuthentication.class.getName()));

	private FilterConfig filterConfig = null;

	private static final String USER_PREFIX = "user_prefix";

	// When set, a TA context is obtained for the request and removed again afterwards.
	boolean cleanupThreadContextMapping = true ;

    // Application property to prevent hijacking of a session by a valid user. 
    boolean validateSession = true ;

	/**
	 * See for javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 * 
	 * @param filterConfig
	 *            Configuration information when the filter is initialised.
	 * @throws ServletException
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		if (logger.isInfoEnabled()) {
			logger.info(">>init(filterConfig = " + filterConfig + ")");
		}

		this.filterConfig = filterConfig;
		
		// A missing parameter means true. Any value other than "true", in any case, means false.
		String cleanupThreadContextMappingStr = filterConfig.getInitParameter("cleanupThreadContextMapping");
		cleanupThreadContextMapping = cleanupThreadContextMappingStr!=null?Boolean.parseBoolean(cleanupThreadContextMappingStr):true;
	
		String validateSessionStr = filterConfig.getInitParameter("validateSession");
		validateSession = validateSessionStr!=null?Boolean.parseBoolean(validateSessionStr):true;
	
		if (loggerStartUp.isInfoEnabled()) {
			loggerStartUp.info("Initialisation complete for the TA Filter: ContainerAuthentication");
		}

	}

	/**
	 * See for javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {
		if (logger.isInfoEnabled()) {
			logger.info(">>destroy()");
		}
		filterConfig = null;
	}

	/**
	 * Main filter method where the user security properties are retrieved from the container and made available.
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse,
	 *      javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		if (logger.isInfoEnabled()) {
			logger.info(">>doFilter(), request=" + (request) + " "
					+ ((HttpServletRequest) request).getRequestURI() + ", response="
					+ response + ", chain=" + chain);
		}

		// Get user info from container
		String userIdRequestAttribute = filterConfig.getServletContext().getInitParameter("UserIdRequestHeader");
		String userDomainRequestAttribute = filterConfig.getServletContext().getInitParameter("UserDomainRequestHeader");
		Principal userPrincipal = ((HttpServletRequest) request).getUserPrincipal();
		String userId = null;
		// This default user should only be present if no user is found, i.e. unable to authenticate or no security
		// enforced (like Anonymous in ExESB).
		String anonymousUserId = filterConfig.getServletContext().getInitParameter("default_anonymous_user");
		TaContext taContext = null;

		// If unable to find the user (principal is null) then just exception so the next blocks of code are not executed
		// (like trying to call getName() of a null object - NPE)
		try {
			// if principal is null, then use the default user.
			if (userPrincipal != null) {
				// The domain attribute is set only when the principal name contains a separator.
				UserAndDomain userAndDomain = AuthenticationUtils.getUserAndDomain(userPrincipal);
				userId = userAndDomain.getUserId();
				String domain = userAndDomain.getDomain();
				if (domain != null) {
					request.setAttribute(userDomainRequestAttribute, domain);
					if (logger.isInfoEnabled()) {
						logger.info("Using user Domain from getUserPrincipal : " + domain);
					}
				}
				
				if (logger.isInfoEnabled()) {
						logger.info("Using userID from getUserPrincipal : " + userId);
					}
				// The prefix applies only to container principals, never to the anonymous user.
				userId = addUserPrefix(userId);

			} else {
				/*
				 * If a anonymous user is configured then use this and only this user.
				 */
				if (anonymousUserId != null) {
					userId = anonymousUserId;

					if (logger.isInfoEnabled()) {
						logger.info("Using userID from init-param (default_anonymous_user) : " + userId);
					}
				} else {
					logger.error("getUserPrincipal returned null, " +
							"user is not logged in or setup in the Container. " +
							"Also an anonymous default user configured.");
					// Thrown inside the try, so the catch below handles it like any other failure.
					throw new ServletException("getUserPrincipal returned null, " +
							"user is not logged in or setup in the Container. " +
							"Also an anonymous default user configured.");
				}
			}

			boolean isWebDAVRequest = WebDAVHelper.isWebDAVRequest((HttpServletRequest)request);
			// get existing context or create new context
			if (cleanupThreadContextMapping){
				// Whatever context is returned is removed in the finally block, before the chain
				// runs.
				taContext = TaContext.getCurrentTaContext(true, isWebDAVRequest);
			}
			if (validateSession) {
				// Runs before the user id attribute is set. A mismatch therefore leaves the
				// attribute unset and ends in the catch.
				validatePrincipal(request);
			}
		    request.setAttribute(userIdRequestAttribute, userId);
						    
		} catch (Exception e) {

			logger.error("Exception in" + this.getClass(), e);
			// getSession(true) makes sure the handler always gets a session. The session is
			// invalidated only after the handler has used it, and a failed request never reaches
			// the chain.
			HttpSession session = ((HttpServletRequest) request).getSession(true);
			Authentication.handleException(e, userId, session, request, response, filterConfig);
			session.invalidate();
			return;

		} finally {
			// if a taContext was created within this method then remove it
			if (taContext != null && cleanupThreadContextMapping) {
				// Runs on both success and failure, so the context never outlives this filter
				// call.
				TaContext.removeTaContext(taContext);
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info("chain doFilter(), setting  userId [" + userId + "] on request attribute: "
					+ userIdRequestAttribute);
		}
		chain.doFilter(request, response);

	}

	/**
	 * Prepends the user_prefix filter parameter when it is present. With prefix "ext_", "gimli"
	 * becomes "ext_gimli". With no parameter the id is returned unchanged.
	 */
	private String addUserPrefix(String userId) {
		if (logger.isInfoEnabled()) {
			logger.info(">>addUserPrefix(String userId=" + userId);			
		}
		
		String userPrefix = filterConfig.getInitParameter(USER_PREFIX);

		// if the prefix was found
		if (userPrefix != null) {
			if (logger.isInfoEnabled()) {
				logger.info("Using configured prefix: " + userPrefix);
			}
			userId = userPrefix + userId; // concatenate prefix+userId
		}


		if (logger.isInfoEnabled()) {
			logger.info("<<addUserPrefix(return userId=" + userId + ")");
		}
		

		return userId;
	}
		

    /**
     * Does nothing unless a session already exists and holds "ta.UserId". getSession(false) never
     * creates one.
     */
    private void validatePrincipal(ServletRequest request) {
        final String THROW_EXCEPTION_IF_USERID_MISMATCH_PROP = "ThrowExceptionIfUserIdMismatch";
        HttpSession httpSession = ((HttpServletRequest)request).getSession(false);
        if (httpSession!=null) {
            String anonymousUserId = filterConfig.getServletContext().getInitParameter("default_anonymous_user");
            
            
            Category sessionValidationCategory =  Config.getInstance().getApplicationCategory("Ta.Session.Validation");
            
            String userIdOnSession =(String)httpSession.getAttribute("ta.UserId"); 
            if (userIdOnSession != null) {
                Principal principal = ((HttpServletRequest)request).getUserPrincipal();
                if (principal != null) {
                    String principalName = AuthenticationUtils.getUserAndDomain(principal).getUserId();
                    
                    // The prefix is added so the principal matches the form doFilter stores for
                    // container users.
                    principalName = addUserPrefix(principalName); 
                    
                    // The comparison ignores case. A mismatch is ignored when either side equals
                    // the anonymous user id. If no anonymous user is configured, those two tests
                    // are always true.
                    if ( ( principalName!= null ) && 
                            ( !userIdOnSession.equalsIgnoreCase(principalName)) &&
                            (!principalName.equalsIgnoreCase(anonymousUserId)) &&
                            (!userIdOnSession.equalsIgnoreCase(anonymousUserId))
                            ) {
                        loggerAlwaysLog.warn("Session mismatch error: User ["+userIdOnSession
                                +"] on http session doesn't match Principal User["+principalName+"] for http request ["+ ((HttpServletRequest)request).getRequestURL()+"]");
                        
                        // Throwing is the default when the category or the property is missing.
                        // Only an explicit false reduces a mismatch to the warning above.
                        boolean throwExceptionIfUserIdWrong = sessionValidationCategory !=null &&  
                        sessionValidationCategory.getProperty(THROW_EXCEPTION_IF_USERID_MISMATCH_PROP)!=null ? 
                                sessionValidationCategory.getProperty(THROW_EXCEPTION_IF_USERID_MISMATCH_PROP).getBoolean() :
                                true;
                        if (throwExceptionIfUserIdWrong){
                            // Propagates to the catch in doFilter, which invalidates the session.
                            throw new TaException("The Session has been invalidated because User Id on Http Session different to Principal User, contact Administrator.");
                        }
                        
                              
                    }
                    
                }
            }
            
        }
    }
}
