package com.brivelio.ta.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of ErrorAction to shut down the JVM for the given error code.
 */
public class ErrorActionShutdown implements ErrorAction
{

    static final Logger logger =
        Logger.getLogger(LogUtils.loggerName(ErrorActionShutdown.class.getName()));

    public ErrorActionShutdown()
    {

    }

    public void performAction(Throwable exc, String excCode)
    {
        if (logger.isEnabledFor(Level.INFO))
            logger.info(">> ErrorActionShutdown **** Called with " +excCode);

        // Exits with status 1 at once; later actions in the same error handling do not run.
        System.exit(1);
    }
}
