package com.brivelio.ta.util;

import org.apache.log4j.Level;
import org.testng.annotations.Test;

/**
 * Stopping a Stoppable that runs no thread, with its info logging on.
 */
public class StoppableTest {

    @Test
    public void stopBeforeStartAndStopTwiceAreHarmless() {
        // Saved so that the logger's level can be put back for later tests.
        Level level = Stoppable.logger.getLevel();
        Stoppable.logger.setLevel(Level.INFO);
        Stoppable stoppable = new Stoppable() {
            @Override
            public void repeat() {
            }
        };
        // Stopping before start, and stopping again after a stop, must not throw.
        stoppable.stop();
        stoppable.start();
        stoppable.stop();
        stoppable.stop();
        Stoppable.logger.setLevel(level);
    }
}
