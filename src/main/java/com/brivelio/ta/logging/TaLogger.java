package com.brivelio.ta.logging;

import com.brivelio.ta.kernel.TaContext;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Logger factory of the TA Framework. Hands out loggers that additionally decide per current user whether a message
 * should be logged, based on the configured "logforuser" loggers.
 */
public final class TaLogger {

    private static TaLogger instance;

    /**
     * the logger for logging for user ids
     */
    private static Map<String, Logger> userIdFilter;

    private static Map<String, TaLoggerInternal> loggerMap;

    private TaLogger() {
        loggerMap = new HashMap<String, TaLoggerInternal>(500);
    }

    /**
     * @return TaLogger singleton
     */
    public static TaLogger getInstance() {
        init();
        return instance;
    }

    /**
     * The map is read and filled under the class lock, so two threads asking for a new name at once
     * share one logger.
     */
    public static synchronized TaLoggerInternal getLogger(String name) {
        init();
        TaLoggerInternal taLogger = loggerMap.get(name);
        if (taLogger == null) {
            taLogger = new TaLoggerInternal(name);
            loggerMap.put(name, taLogger);
        }

        return taLogger;
    }

    public static Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    private static synchronized void init() {
        if (instance == null) {
            instance = new TaLogger();
        }
    }

    /**
     * Returns true when no per-user loggers exist or the current user cannot be found, so
     * filtering only suppresses output once such loggers exist.
     */
    public boolean shouldLogForUser(Priority priority) {
        // Load the per-user loggers on first use
        if (userIdFilter == null) {
            loadLog4jConfiguration();
        }
        // If no loggers registered
        if (userIdFilter.isEmpty()) {
            return true;
        }
        String userId = null;
        try {
            userId = TaContext.getCurrentTaContext().getUser().getUserId();
        }
        catch (Exception e) {
            // Any failure reading the current user, for example no context, falls back to logging.
            return true;
        }
        Logger logger = userIdFilter.get(userId);

        // If level or above, shows we should log
        if (logger != null) {
            // A matching logger with no own level uses its inherited level here.
            if (priority.isGreaterOrEqual(logger.getEffectiveLevel())) {
                return true;
            }
        }

        // Don't log
        return false;
    }

    @SuppressWarnings("unchecked")
    public static void loadLog4jConfiguration() {
        userIdFilter = new HashMap<String, Logger>();

        String name;
        Logger logger;
        Enumeration<Logger> currentCategories = Logger.getRootLogger().getLoggerRepository().getCurrentLoggers();
        while (currentCategories.hasMoreElements()) {
            logger = currentCategories.nextElement();
            // logger names look like <prefix>.logforuser.<userid>
            if (logger.getName().matches(".*logforuser.*")) {
                name = logger.getName();
                // Keep only the text after the last dot as the userid
                userIdFilter.put(name.substring(name.lastIndexOf('.') + 1), logger);
            }
        }
    }
}
