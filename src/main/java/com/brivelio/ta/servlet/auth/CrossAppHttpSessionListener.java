/*
 * Clears cross-app link records tied to an http session when the container destroys that session.
 * sessionDestroyed first builds a TaContext on the current thread. That context holds a User made
 * from a fixed OSUser oid and a session obtained under a new OSUser oid. After the context is
 * pre-processed, the session id is passed to OSApplicationLinkService. The finally block
 * post-processes the context whether setup or cleanup failed, and failures are only logged, never
 * rethrown to the container.
 */
package com.brivelio.ta.servlet.auth;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.OSApplicationLinkService;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.session.SessionManager;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

public class CrossAppHttpSessionListener implements HttpSessionListener
{
    private static final Logger logger = Logger.getLogger(CrossAppHttpSessionListener.class);

    private final OSApplicationLinkService appLinkService = new OSApplicationLinkService();

    @Override
    public void sessionCreated(HttpSessionEvent sessionEvent)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(String.format("Session Created [%s]", sessionEvent.getSession().getId()));
        }
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent sessionEvent)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(String.format("Session Destroyed [%s]", sessionEvent.getSession().getId()));
        }

        HttpSession httpSession = sessionEvent.getSession();

        // The guard returns before any context setup, so the finally block below is not reached in
        // this case.
        if (httpSession == null)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Session not available");
            }
            return;
        }

        String sessionId = httpSession.getId();

        TaContext context = null;
        try
        {
            context = TaContext.getCurrentTaContext();
            context.setUser(new User(new Oid(true, true, OSUser.CLASSID, 0L)));
            Session taSession = SessionManager.getInstance().getSession(
                    SessionId.createSessionId(Oid.newOid(OSUser.CLASSID)));
            context.setSession(taSession);
            TaContext.preProcessRequest(context);
            appLinkService.sessionDestroyedHandler(sessionId);
        }
        catch (Exception e)
        {
            // The stack trace is logged only when debug logging is enabled.
            if (logger.isDebugEnabled())
            {
                logger.warn(String.format("Failed to clean up cross app records in session [%s]", sessionId), e);
            }
            else
            {
                logger.warn(String.format("Failed to clean up cross app records in session [%s]", sessionId));
            }
        }
        finally
        {
            TaContext.postProcessRequest(true);
        }

    }
}
