/*
 * Checks that a logger from TaLogger.getLogger forwards fatal to the log4j logger of the same
 * name. A capturing appender is put on Logger.getLogger(name), and the test expects exactly one
 * event carrying the message.
 */
package com.brivelio.ta.logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.testng.Assert;
import org.testng.annotations.Test;

public class TaLoggerTest {

    /**
     * fatal is not overridden by the wrapper; it must reach the appenders of the wrapped logger.
     */
    @Test
    public void logger_from_factory_logs_fatal() {
        String name = "com.brivelio.ta.logging.TaLoggerTest";
        final List<LoggingEvent> seen = new ArrayList<LoggingEvent>();
        // The appender goes on the plain log4j logger, so it sees the event only if the wrapper
        // logs through that same named logger.
        Logger.getLogger(name).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                seen.add(event);
            }

            public void close() {
            }

            // The appender keeps events rather than formatted text, so no layout is needed.
            public boolean requiresLayout() {
                return false;
            }
        });

        TaLogger.getLogger(name).fatal("fatal message");

        Assert.assertEquals(seen.size(), 1);
        Assert.assertEquals(seen.get(0).getMessage(), "fatal message");
    }
}
