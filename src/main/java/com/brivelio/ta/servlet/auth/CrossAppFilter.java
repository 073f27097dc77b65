/*
 * Authenticates requests under a crossapp path with a link token and forwards them to the resource
 * the token names. doFilter takes the token uuid from the uuid parameter or from the request URI
 * and looks it up through OSApplicationLinkService. It checks the token against the current http
 * session and the session's TaContextManager user, and makes sure a TaContext with that user
 * exists. It then turns the stored resource URL into a context-relative path with encodeUri and
 * forwards through the request dispatcher with a PrincipalRequestWrapper. Every exit from the main
 * try block passes through its finally block, which closes the request timer, post-processes the
 * request and may invalidate a one-time session.
 */
package com.brivelio.ta.servlet.auth;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.security.OSApplicationLinkService;
import com.brivelio.ta.security.bo.OSApplicationLink;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.servlet.TaServletOperations;
import com.brivelio.ta.util.StringUtils;
import com.brivelio.ta.util.timer.Timer;
import com.brivelio.ta.util.timer.TimerUnit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class CrossAppFilter implements Filter
{

    private static final Logger logger = Logger.getLogger(CrossAppFilter.class);

    /**
     * doFilter stores the accepted link uuid under this session attribute once every check has
     * passed.
     */
    public static final String CROSSAPP_USERID_SESSION_ATTR = "crossAppUserId";

    /**
     * Timer name started on entry to doFilter and stopped or looked up again in its finally block,
     * keyed together with the current thread.
     */
    private static final String REQUESTTIME = "RequestTime";

    /**
     * Resource URLs starting with this prefix hold several parts separated by '|', and only the
     * text after the last '|' is used as the target URL.
     */
    final private static String MICROSOFT_PREFIX = "ms-";

    // Don't encode these chars when encoding path.
    final static Set<String> safeChars = new HashSet<String>();

    // Static constructor
    static
    {
        // Only the delimiter tokens that encodeUri's tokenizer returns on their own can equal a
        // single-character entry here, and such tokens are appended unencoded.
        for (char c : ":;/?@=&".toCharArray())
        {
            safeChars.add(Character.toString(c));
        }
    }

    /**
     * One service instance is shared by every request thread that passes through this filter
     * instance.
     */
    private OSApplicationLinkService appLinkService = new OSApplicationLinkService();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        logger.info("CrossAppFilter initialised");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException
    {
        // The start time is handed to preProcessRequest, and the timer is closed in the finally
        // block.
        long startReqTime = Timer.start(REQUESTTIME, Thread.currentThread(), false);

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        String httpMethod = httpRequest.getMethod();
        String requestUri = httpRequest.getRequestURI();

        if (logger.isDebugEnabled())
        {
            HttpSession sessionLog = httpRequest.getSession(false);
            logger.debug(String.format("Session [%s], Processing http [%s] on [%s][%s]",
                    (sessionLog != null ? sessionLog.getId() : "<none>"), httpMethod, requestUri,
                    (httpRequest.getQueryString() != null ? "?" + httpRequest.getQueryString() : "")));
        }

        // Parse URL to determine uuid of the requested resource:
        // check if UUID is passed as request parameter.
        String uuid = request.getParameter("uuid");

        // If the uuid is not present in the request param
        if (StringUtils.isEmpty(uuid))
        {
            // find it in the passed in request
            String regExEndsWithFilename = ".*/crossapp.*/(.*)/.*\\..*";
            String regExEndsWithSlash = ".*/crossapp.*/(.*)/";
            String regExEndsWithoutFilenameOrSlash = ".*/crossapp.*/(.*)";
            // The patterns are tried from most to least specific because a URI ending in a file
            // name also matches the third pattern, which would capture the file name. For
            // /app/crossapp/abc/doc.docx the first yields abc, for /app/crossapp/abc/ the second
            // yields abc, and for /app/crossapp/abc the third yields abc. getRequestURI excludes
            // the query string, so it never reaches the match.
            if (requestUri.matches(regExEndsWithFilename))
            { // ends with filename
                // get uuid
                uuid = httpRequest.getRequestURI().replaceAll(regExEndsWithFilename, "$1");
            }
            else if (requestUri.matches(regExEndsWithSlash))
            { // ends with slash
                uuid = httpRequest.getRequestURI().replaceAll(regExEndsWithSlash, "$1");
            }
            else if (requestUri.matches(regExEndsWithoutFilenameOrSlash))
            { // ends without slash or filename
                uuid = httpRequest.getRequestURI().replaceAll(regExEndsWithoutFilenameOrSlash, "$1");
            }
        }

        // Reached when neither the parameter nor the URI gave a non-empty uuid; for example,
        // /app/crossapp/ captures an empty group. The request is refused with 400 before any
        // session or context work.
        if (StringUtils.isEmpty(uuid))
        {
            logger.warn(String.format("Expected UUID with URL path [%s]", requestUri));
            httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // parseBoolean is true only for "true", ignoring case, so a missing or different onetime
        // value keeps the session.
        boolean oneTimeRequest = Boolean.parseBoolean(request.getParameter("onetime"));
        boolean newSession = false;
        HttpSession session = null;

        OSApplicationLink secureToken = null;

        // Check for an existing session
        session = httpRequest.getSession(false);

        // Recorded before preprocessing, so newSession means the request arrived without a
        // session; only then may the finally block invalidate a one-time session.
        if (session == null)
        {
            newSession = true;
        }

        // Clean up the thread id mapping before pre-processing
        TaContext.cleanupThreadContextMapping();
        boolean threadMapped = false;
        try
        {
            // threadMapped tells the finally block whether to stop the timer or only read it, and
            // is passed on to postProcessRequest.
            threadMapped = TaServletOperations.preProcessRequest(httpRequest, false, startReqTime);

            // Read again because preprocessing may have created the session that was absent above.
            session = httpRequest.getSession(false);

            if (logger.isDebugEnabled())
            {
                if (newSession)
                {
                    logger.debug(String.format("Created new Http Session [%s]", session.getId()));
                }
                else
                {
                    logger.debug(String.format("Existing Http Session [%s]", session.getId()));
                }
            }

            // A null result ends the request with 404 before any session or user check.
            secureToken = appLinkService.find(uuid);

            if (secureToken == null)
            {
                logger.info(String.format("Expired/Invalid %s token [%s]", "uuid", uuid));
                httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // Verify that the destination session matches the session we are currently in (if not null)
            if (secureToken.getDstSession() != null && secureToken.getDstSession().length() > 1
                    && session.getId().compareTo(secureToken.getDstSession()) != 0)
            {
                // The destination check applies only when the token records a destination session
                // of at least two characters; a token without one is accepted from any http
                // session.
                logger.warn(String.format("Attempted access from another http session. Expected [%s], Got [%s]",
                        secureToken.getDstSession(), session.getId()));
                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            // This session's user may differ from the app link user.

            TaContextManager taContextManager = TaContextManager.getTaContextManager(session, true);

            // getUser throws TaException when no OSUser row matches, and the outer catch answers
            // that with 500.
            User user = getUser(secureToken.getUserId());

            if (user == null)
            {
                logger.error(String.format("Unknown user [%s] in request", secureToken.getUserId()));
                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            // A session already logged in as a different user is refused with 403, while a session
            // with no current user accepts the token's user.
            if (taContextManager.getCurrentUserID() != null
                    && !user.getUserId().equals(taContextManager.getCurrentUserID()))
            {
                logger.error(String
                        .format("Cross App Request user [%s] does not match logged in user [%s] - they may have that Ms Document open",
                                user.getUserId(), taContextManager.getCurrentUserID()));
                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            // Now as the user has been validated we need to ensure there is an TaContext set up
            // If there is an existing TaContext but not for this user you will get a mismatch.
            TaContext vSession = taContextManager.getVSession(httpRequest);
            // A missing TaContext is created for this thread and stored in the manager. Its user
            // is filled in only when unset, so an existing context keeps its user.
            if (vSession == null)
            {
                vSession = TaContext.getCurrentTaContext(true);
                taContextManager.putVSession(request, vSession);
            }
            if (vSession.getUser() == null)
            {
                vSession.setUser(user);
            }

            session.setAttribute(CROSSAPP_USERID_SESSION_ATTR, uuid);

            appLinkService.incAccessCount(secureToken, session.getId());

            // Forward cross app requests to target url
            String targetUrlStr = secureToken.getResourceUrl();
            String targetForward;

            // Check for Microsoft document
            if (targetUrlStr.startsWith(MICROSOFT_PREFIX))
            {
                // Keep only the URL after the last separator
                int lastWebDavUrlSep = targetUrlStr.lastIndexOf('|');
                if (lastWebDavUrlSep != -1)
                {
                    targetUrlStr = targetUrlStr.substring(lastWebDavUrlSep + 1);
                }
            }

            try
            {
                // Parse the URL
                URL targetUrl = new URL(targetUrlStr);
                // Only path and query are kept, so the scheme, host and port of the stored URL are
                // dropped. A string that is not a valid URL makes the constructor throw, and the
                // catch below encodes it whole instead.
                String targetPath = targetUrl.getPath();
                String queryStr = targetUrl.getQuery();

                // Check to ensure the ctx path is not duplicated
                String contextPath = httpRequest.getContextPath();
                // Dispatcher paths are relative to the context, so a leading context path is
                // removed; for example, /ta/docs/a.doc under /ta becomes /docs/a.doc.
                if (targetPath.startsWith(contextPath))
                {
                    // remove it
                    targetPath = targetPath.substring(contextPath.length(), targetPath.length());
                }

                if (!StringUtils.isEmpty(queryStr))
                {
                    targetForward = encodeUri(targetPath + "?" + queryStr);
                }
                else
                {
                    targetForward = encodeUri(targetPath);
                }
            }
            catch (MalformedURLException urlEx)
            {
                // assign targetURL as forward
                targetForward = encodeUri(targetUrlStr);
            }

            try
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(String.format("Forwarding authenticated [%s] request to [%s]", httpMethod,
                            targetForward));
                }

                // The target sees the request through a PrincipalRequestWrapper built from the
                // token's user id, not from the session's logged-in user.
                request.getRequestDispatcher(targetForward).forward(
                        new PrincipalRequestWrapper(secureToken.getUserId(), null, httpRequest), response);

                if (logger.isDebugEnabled())
                {
                    logger.debug(String.format("Forwarded authenticated [%s] request to [%s]", httpMethod,
                            secureToken.getResourceUrl()));
                }

            }
            catch (Exception e)
            {
                // A failed forward is only logged, so no error status is sent for it.
                logger.error(String.format("Failed to forward cross app [%s] request [%s]", httpMethod,
                        secureToken.getResourceUrl()), e);
            }

        }
        catch (TaException e)
        {
            logger.error(String.format("Error validating security token [%s]", "uuid", uuid), e);
            httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

        }
        catch (Exception e)
        {
            // This also catches the IllegalArgumentException that URLDecoder throws on a malformed
            // percent escape in the stored URL, answering it with 500.
            logger.error("Unknown exception", e);
            httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        finally
        {
            TimerUnit timerUnit;
            // When preprocessing did not map the thread, the timer is only looked up for its times
            // and left running.
            if (threadMapped)
                timerUnit = Timer.stop(REQUESTTIME, Thread.currentThread());
            else
                timerUnit = Timer.findTimerUnit(REQUESTTIME, Thread.currentThread());

            long startTime = timerUnit.getStartTimeMillis();
            long exeTime = timerUnit.getElapsedTimeMillis();

            TaServletOperations.postProcessRequest(httpRequest, threadMapped, startTime, exeTime, false);

            // If this is a one time request and we are in a new session then delete the session
            if (oneTimeRequest && newSession && session != null)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(String.format("Closing one time request session id [%s]", session.getId()));
                }

                // Invalidation also requires the container to report the requested session id as
                // valid.
                if (httpRequest.isRequestedSessionIdValid())
                {
                    session.invalidate();
                }
            }
        }

    }

    /**
     * Decodes the URL once and then percent-encodes every token between the delimiters / ? = : &,
     * which are kept as they are. Returns null for null input. For /docs/My File+1.doc?name=a+b
     * the result is /docs/My%20File%2B1.doc?name=a%20b.
     */
    public static String encodeUri(String srcUrlEnc)
    {
        if (srcUrlEnc == null)
        {
            return null;
        }

        try
        {
            // A plus is a literal in the path; only in the query does it stand for a space.
            int queryStart = srcUrlEnc.indexOf('?') < 0 ? srcUrlEnc.length() : srcUrlEnc.indexOf('?');
            // The split is at the first '?'. The path's plus signs become %2B so they decode back
            // to '+', while a '+' in the query decodes to a space.
            String srcUrlDec = URLDecoder.decode(srcUrlEnc.substring(0, queryStart).replace("+", "%2B")
                    + srcUrlEnc.substring(queryStart), "UTF-8");
            // With returnDelims true, each delimiter comes back as its own token, which is how the
            // loop keeps delimiters unencoded.
            StringTokenizer st = new StringTokenizer(srcUrlDec, "/?=:&", true);

            StringBuilder dstUrlEnc = new StringBuilder();

            while (st.hasMoreTokens())
            {
                String token = st.nextToken();

                if (safeChars.contains(token))
                {
                    dstUrlEnc.append(token);
                }
                else
                {
                    // URLEncoder writes a space as '+', so each '+' it produces becomes %20; a
                    // literal '+' is already output as %2B and is unaffected.
                    dstUrlEnc.append(URLEncoder.encode(token, "UTF-8").replace("+", "%20"));
                }
            }

            return dstUrlEnc.toString();

        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is supported on every Java platform, so this only wraps a checked exception
            // that is not expected to occur.
            throw new RuntimeException("Failed to find UTF-8 char set", e);
        }
    }

    /**
     * Queries OSUser rows by userid and wraps the first match in a User; if several rows match,
     * the rest are ignored.
     */
    public User getUser(String userid) throws TaException
    {
        Query<OSUser> userQuery = Factory.createQuery(OSUser.CLASSID, "usr");
        // Escape quotes so the user id cannot break out of the SQL literal
        String escapedUserid = userid != null ? userid.replace("'", "''") : null;
        userQuery.addWhere("userid = '" + escapedUserid + "'");
        List<OSUser> users = Workspace.query(userQuery);
        // An empty result is reported as a TaException rather than as a null return.
        if (users.size() == 0)
        {
            String errMsg = String.format("Failed to find user [%s]", userid);
            logger.warn(errMsg);
            throw new TaException(errMsg);
        }
        return new User(users.get(0));
    }

    @Override
    public void destroy()
    {
        logger.debug("CrossAppFilter destroyed");
    }
}
