/*
 * Times a whole data import and logs its configuration. beforeImport starts a named timer and logs
 * the container's DataMoveConfig, afterImport stops the same timer, and beforeCommit only traces
 * its entry and exit. Both timer calls use one constant name and sit behind the same INFO check on
 * the data-move logger, so a start is followed by its stop only when that level stays the same
 * between the two callbacks. The class keeps no per-instance state.
 */
package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.event.DataImportEvent;
import com.brivelio.ta.datamove.event.DataImportListener;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.timer.Timer;

import org.apache.log4j.Logger;

/**
 * <p/>
 * DataImportListenerImpl logs and times the DataMove import.
 * <p/>
 */
public class DataImportListenerImpl implements DataImportListener {

    /**
     * The class logger.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DataImportListenerImpl.class.getName()));
    private static final Logger LOGGER_DATA_MOVE = Logger.getLogger(LogUtils.loggerNameDatamove(DataImportListenerImpl
            .class.getName()));
    /**
     * Key shared by Timer.start and Timer.stop. Both calls must pass this identical string,
     * spelling included, for the stop to match the start.
     */
    private static final String TIMER_NAME = "DataImortImportListener";

    /**
     * Constructor.
     */
    public DataImportListenerImpl() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brivelio.ta.datamove.event.DataImportListener#beforeImport(com.brivelio.ta.datamove.event.DataImportEvent)
     */
    public void beforeImport(DataImportEvent dataImportEvent) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>beforeImport(DataImportEvent dataImportEvent= " + dataImportEvent + ")");
        }
        if (LOGGER_DATA_MOVE.isInfoEnabled()) {
            // The timer starts before the config is read and logged, so the measured span runs
            // from here until afterImport stops it.
            Timer.start(TIMER_NAME, LOGGER_DATA_MOVE, "Starting Import");
            DataMoveConfig dataMoveConfig = dataImportEvent.getDataMoveContainer().getDataMoveConfig();
            LOGGER_DATA_MOVE.info("   dataMoveConfig=" + dataMoveConfig);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brivelio.ta.datamove.event.DataImportListener#afterImport(com.brivelio.ta.datamove.event.DataImportEvent)
     */
    public void afterImport(DataImportEvent dataImportEvent) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>afterImport(DataImportEvent dataImportEvent= " + dataImportEvent + ")");
        }
        if (LOGGER_DATA_MOVE.isInfoEnabled()) {
            Timer.stop(TIMER_NAME, LOGGER_DATA_MOVE, "Ending Import");
        }

    }

    @Override
    public String toString() {
        // Prints only the class name followed by " : ", since the listener has no fields to show.
        StringBuffer sb = new StringBuffer("" + getClass().getName() + " : ");
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.datamove.event.DataImportListener#beforeCommit(com.brivelio.ta.datamove.event.DataImportEvent, com.brivelio.ta.persistence.Workspace)
     */
    public void beforeCommit(DataImportEvent dataImportEvent, Workspace ws) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("beforeCommit(DataImportEvent dataImportEvent=" + dataImportEvent + ", Workspace ws=" + ws
                    + ") - start");
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("beforeCommit(DataImportEvent, Workspace) - end");
        }
    }
}
