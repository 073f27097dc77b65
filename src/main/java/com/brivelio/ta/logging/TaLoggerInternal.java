/*
 * Wraps the log4j logger of the same name so that TaLogger.shouldLogForUser decides, for the
 * current user, whether a message goes on. Appenders, the repository and level lookups all go to
 * that delegate. The is*Enabled checks need both the delegate's level and the per-user check to
 * pass, while each logging call applies the per-user check here and leaves the level check to the
 * delegate.
 */
package com.brivelio.ta.logging;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerRepository;

public class TaLoggerInternal extends Logger {

    private final Logger logger;

    /**
     * Package-private: TaLogger.getLogger creates these and caches one per name.
     */
    TaLoggerInternal(String name) {
        super(name);
        this.logger = Logger.getLogger(name);
        // Pointing repository and parent at the delegate lets inherited lookups such as
        // getEffectiveLevel fall through to the delegate's level, since this wrapper's own level
        // is never set.
        this.repository = logger.getLoggerRepository();
        this.parent = logger;
    }

    @Override
    public LoggerRepository getLoggerRepository() {
        return logger.getLoggerRepository();
    }

    @Override
    public synchronized void addAppender(Appender newAppender) {
        // Appenders are attached to the delegate, so this wrapper and the plain log4j logger of
        // the same name share them.
        logger.addAppender(newAppender);
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled() && TaLogger.getInstance().shouldLogForUser(Level.INFO);
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled() && TaLogger.getInstance().shouldLogForUser(Level.DEBUG);
    }

    @Override
    public boolean isEnabledFor(Priority priority) {
        return logger.isEnabledFor(priority) && TaLogger.getInstance().shouldLogForUser(priority);
    }

    @Override
    public void debug(Object message) {
        if (TaLogger.getInstance().shouldLogForUser(Level.DEBUG)) {
            logger.debug(message);
        }
    }

    @Override
    public void debug(Object message, Throwable throwable) {
        if (TaLogger.getInstance().shouldLogForUser(Level.DEBUG)) {
            logger.debug(message, throwable);
        }
    }

    @Override
    public void info(Object message) {
        if (TaLogger.getInstance().shouldLogForUser(Level.INFO)) {
            logger.info(message);
        }
    }

    @Override
    public void info(Object message, Throwable throwable) {
        if (TaLogger.getInstance().shouldLogForUser(Level.INFO)) {
            logger.info(message, throwable);
        }
    }

    @Override
    public void warn(Object message) {
        // Even warn and error are dropped when logforuser loggers exist and the current user has
        // none of its own. With no such loggers, or no current user, shouldLogForUser returns
        // true.
        if (TaLogger.getInstance().shouldLogForUser(Level.WARN)) {
            logger.warn(message);
        }
    }

    @Override
    public void warn(Object message, Throwable throwable) {
        if (TaLogger.getInstance().shouldLogForUser(Level.WARN)) {
            logger.warn(message, throwable);
        }
    }

    @Override
    public void error(Object message) {
        if (TaLogger.getInstance().shouldLogForUser(Level.ERROR)) {
            logger.error(message);
        }
    }

    @Override
    public void error(Object message, Throwable throwable) {
        if (TaLogger.getInstance().shouldLogForUser(Level.ERROR)) {
            logger.error(message, throwable);
        }
    }
}
