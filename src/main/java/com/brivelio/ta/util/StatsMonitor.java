/*
 * Contract that Stats delegates socket read and write counts and sizes, object counts and reset
 * to. The implementation is loaded by class name.
 */
package com.brivelio.ta.util;

import org.apache.log4j.Logger;

/**
 * Statistics monitor for socket IO and object creation.
 */

public interface StatsMonitor
{
    Logger logger = Logger.getLogger(LogUtils.loggerName(StatsMonitor.class.getName()));

    int getSocketWriteCount();

    int getSocketReadCount();

    long getSocketWriteSize();

    long getSocketReadSize();
    
    long getNumObjects();

    long getNumObjectsReaped();
    
    void reset();
 }
