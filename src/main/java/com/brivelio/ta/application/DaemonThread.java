package com.brivelio.ta.application;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.Stoppable;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * Base class for all daemon threads.
 * 
 */
public abstract class DaemonThread extends Stoppable {
    /** Diagnostics logger. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DaemonThread.class.getName()));

    /** Name of daemon thread */
    private String name;

    /**
     * Creates a new DaemonThread instance marked as a daemon.
     */
    public DaemonThread() {
        super();

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>DaemonThread()"); //$NON-NLS-1$
        }

        // Daemon status must be set before the thread starts, and it keeps the thread from holding
        // the JVM open at shutdown.
        setDaemon(true);
    }

    /**
     * Names the thread and initialises it with the given properties.
     * 
     * @param threadName the name of the thread.
     * @param initProperties a set of properties used to initialise it.
     */
    public final void initialise(String threadName, Properties initProperties) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>initialise(" + //$NON-NLS-1$
                    "String name=" + threadName + ", " + //$NON-NLS-1$ //$NON-NLS-2$
                    "Properties initProperties" + "+" + initProperties + ")"); //$NON-NLS-1$ //$NON-NLS-2$

        }
        // The name is set before the subclass initialises, so threadName() and toString() can use
        // it from then on.
        this.name = threadName;
        initialise(initProperties);
    }

    /**
     * @param initProperties
     */
    protected abstract void initialise(Properties initProperties) throws TaException;

    public String getName() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getName() return=" + name);
        }
        return name;
    }

    @Override
    public String toString() {
        StringBuilder strb = new StringBuilder(super.toString());
        strb.append(" name:").append(name); //$NON-NLS-1$
        return strb.toString();
    }

    @Override
    protected Thread createThread() {
        // Without a prior initialise call the name is null and the thread is called
        // "TaDaemonThread.null".
        String threadName = threadName();

        // executes this thread
        Thread thread = new Thread(this, threadName);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<createThread() return=" + thread.toString());
        }

        return thread;
    }

    protected String threadName() {
        // use name provided for daemon
        String threadName = "TaDaemonThread" + "." + name;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<threadName() return=" + threadName);
        }

        return threadName;
    }
}
