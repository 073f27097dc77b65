/*
 * Issues cross-app link tokens for the logged-in user and removes old ones on a schedule. handle
 * requires an http session whose TaContextManager, stored under the ta.TaContextManager attribute,
 * has a current user id, and it also requires a non-empty target parameter. It then creates an
 * OSApplicationLink for that user, target and http session id, and writes the link's uuid as the
 * response body. CrossAppFilter later resolves that uuid back to the user and target. As a
 * ServletContextListener the class also runs a one-thread scheduler that deletes expired links,
 * and stops it when the context is destroyed.
 */
package com.brivelio.ta.servlet.auth;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextManager;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.OSApplicationLinkService;
import com.brivelio.ta.security.bo.OSApplicationLink;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.servlet.TaServlet;
import com.brivelio.ta.servlet.TaServletContext;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.session.SessionManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class CrossAppLinkGeneratorServlet extends TaServlet implements ServletContextListener
{

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(CrossAppLinkGeneratorServlet.class);

    public static final String TARGET_URL = "target";

    /**
     * Period between cleanup runs, in minutes; the first run starts with no delay.
     */
    private final int scheduleHeartbeatinMins = 15;

    /**
     * Age in minutes passed to deleteExpiredTokens on each cleanup run.
     */
    private final int crossAppLinkExpiryInMins = 60;

    private OSApplicationLinkService appLinkService = new OSApplicationLinkService();

    /**
     * Created in contextInitialized and shut down and cleared in contextDestroyed, so it is null
     * outside that span.
     */
    private ScheduledExecutorService scheduler;

    @Override
    protected void handle(TaServletContext context) throws Exception
    {

        HttpServletRequest request = context.getRequest();

        HttpServletResponse response = context.getResponse();

        // Each refusal before link creation sends 403 for a missing login or user and 400 for a
        // missing target, and writes no uuid.
        HttpSession httpSession = request.getSession(false);

        // determine the user id from the session
        if (httpSession == null)
        {
            logger.warn("Attempt to generate CrossApp link when not logged in");
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        String httpSessionId = httpSession.getId();

        TaContextManager taContextManager = (TaContextManager) httpSession
                .getAttribute("ta.TaContextManager");

        if (taContextManager == null)
        {
            logger.warn(String.format("User not logged in/No TaContextManager set up for http session [%s]",
                    httpSessionId));
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        String currentUserId = taContextManager.getCurrentUserID();

        if (currentUserId == null)
        {
            logger.warn(String.format("No user id found in http session [%s]", httpSessionId));
            context.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        String targetUrl = request.getParameter(TARGET_URL);

        if (targetUrl == null || targetUrl.length() == 0)
        {

            logger.warn("No target url specified");
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // create a new cross app link
        try
        {
            // The destination session is not known at this point.
            OSApplicationLink secureLink = appLinkService.create(currentUserId, targetUrl, httpSessionId, null);

            // CrossAppFilter accepts this uuid as the uuid parameter or as a URI segment after
            // crossapp.
            String uuid = secureLink.getUniqueId();

            response.setContentType("application/plain");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(uuid);
            response.getWriter().flush();
            response.getWriter().close();

            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("Successfully generated UUID [%s]", uuid));
            }

        }
        catch (Exception e)
        {
            logger.error(String.format("Failed to create CrossAppLink - %s",
                    e.getMessage() != null ? e.getMessage() : e.toString()), e);
            // Creation failures are answered with 400, with the exception message logged.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }

    }

    @Override
    public void contextInitialized(ServletContextEvent event)
    {

        logger.info("Initialising Cross App Scheduler");

        // One thread is enough because scheduleAtFixedRate never runs the same task concurrently;
        // a run longer than the period delays the next one.
        scheduler = Executors.newScheduledThreadPool(1);

        Runnable expiredTokenThread = new Runnable()
        {
            @Override
            public void run()
            {

                TaContext context = null;
                // Exceptions are caught inside run because a ScheduledExecutorService suppresses
                // all later executions of a periodic task once one run throws.
                try
                {
                    // This sets up the same kind of context as CrossAppHttpSessionListener, so the
                    // service call has a TaContext with a user and session on the scheduler
                    // thread.
                    context = TaContext.getCurrentTaContext();
                    context.setUser(new User(new Oid(true, true, OSUser.CLASSID, 0L)));
                    Session session = SessionManager.getInstance().getSession(
                            SessionId.createSessionId(Oid.newOid(OSUser.CLASSID)));
                    context.setSession(session);
                    TaContext.preProcessRequest(context);
                    appLinkService.deleteExpiredTokens(crossAppLinkExpiryInMins);
                }
                catch (Exception e)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.warn(
                                "Failed to delete expired Application Link records - "
                                        + (e.getMessage() != null ? e.getMessage() : e.toString()), e);
                    }
                    else
                    {
                        logger.warn("Failed to delete expired Application Link records - "
                                + (e.getMessage() != null ? e.getMessage() : e.toString()));
                    }

                }
                finally
                {
                    // Post-processing follows every run, whether setup and deletion succeeded or
                    // not.
                    TaContext.postProcessRequest(true);
                }

            }
        };

        // and every 15 mins delete expired CrossApp links (older than 60 minutes)
        scheduler.scheduleAtFixedRate(expiredTokenThread, 0, scheduleHeartbeatinMins, TimeUnit.MINUTES);

    }

    @Override
    public void contextDestroyed(ServletContextEvent event)
    {

        logger.info("Servlet shutting down");

        if (scheduler != null)
        {
            // shutdownNow interrupts a cleanup run in progress and cancels later ones, and
            // clearing the field makes the null check skip a second shutdown.
            scheduler.shutdownNow();
            scheduler = null;
        }

    }
}
