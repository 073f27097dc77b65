package com.brivelio.ta.stats;

import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Interface providing methods for the StatsLogger to implement.
 *
 */
public interface StatsLogger {
    /** A static logger to use */
    final static Logger logger = Logger.getLogger(LogUtils
                    .loggerName(IApplication.class.getName()));

    /**
     * Retrieves all of the relevant loggers for this class' required backend 
     * persistence.
     */
    public void getStatsLogger();
    
    /**
     * Writes the startup statistics to the relevant backend.
     */
    public void logProcessStartup();
    
    /**
     * Writes the process statistics to the relevant backend.
     */
    public void logProcessSnapshot();
    
    /**
     * Writes the service (http and ssi) statistics to the relevant persistence
     * backend.
     */
    public void logServiceSnapshot();
    
    /**
     * Writes the persistence (database) statistics to the relevant backend.
     */
    public void logSQLSnapshot();
    
    /**
     * Writes an arbitrary set of data as a snapshot to the relevant persistence
     * store.
     */
    public void logSnapshot();
}
