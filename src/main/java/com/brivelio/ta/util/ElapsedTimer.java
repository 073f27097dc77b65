package com.brivelio.ta.util;

import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A class for measuring elapsed time
 *
 */
class ElapsedTimer {
    static final Logger logger = Logger.
        getLogger(LogUtils.loggerName(ElapsedTimer.class.getName()));

    /**
     * Stays 0 until start() is called, so before that the elapsed time equals the current epoch
     * millis.
     */
    private long startTime = 0L;
    private long lastElapsedTime = 0L;
    private long lastDBMillis = 0L;
    /**
     * Callers take this lock to share one timer; the timer's own methods do not lock it.
     */
    private ReentrantLock lock = new ReentrantLock();

    /** Creates a new instance of ElapsedTimer */
    ElapsedTimer() {
    }

    /**
     * start the timer
     */
    long start() {
    	// A restart clears the last elapsed value as well as resetting the start time.
    	lastElapsedTime = 0;
        startTime = System.currentTimeMillis();

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<start(), return:" + startTime);
        }

        return startTime;
    }

    /**
     * @return Returns the lastDBMillis.
     */
    long getLastDBMillis() {
        return lastDBMillis;
    }

    /**
     * @param millis The lastDBMillis to set to.
     */
    void setLastDBMillis(long millis) {
        lastDBMillis = millis;
    }

    /**
     * Get elapsed time
     */
    long getElapsedTimeInMillis() {
        // Wall-clock based, so a change to the system clock can make this jump or go negative.
        long elapsedTime = System.currentTimeMillis() - startTime;

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getElapsedTimeInMillis(), return:" + elapsedTime);
        }

        return elapsedTime;
    }
    public ReentrantLock getLock() {
		return lock;
	}

}
