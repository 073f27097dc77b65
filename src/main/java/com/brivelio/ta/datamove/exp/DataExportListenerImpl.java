/*
 * Default data export listener that logs to the datamove logger when an export starts and ends.
 * beforeExport records the start time in instance state, and afterExport reads that time back to
 * log the elapsed time and the number of objects exported. afterExport therefore needs
 * beforeExport to have run first on the same instance, which DataExportController ensures by
 * calling both on the listener it registers.
 */
package com.brivelio.ta.datamove.exp;

import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.event.DataExportEvent;
import com.brivelio.ta.datamove.event.DataExportListener;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Default data export listener that just logs the export start and end.
 *
 */
public class DataExportListenerImpl
                                   implements
                                   DataExportListener
{
    private static final Logger LOGGER = Logger.getLogger( LogUtils.loggerName( DataExportListenerImpl.class
                                                                                                           .getName() ) );
    private static final Logger LOGGER_DATA_MOVE = Logger.getLogger( LogUtils
                                                                                            .loggerNameDatamove( DataExportListenerImpl.class
                                                                                                                                             .getName() ) );

    /**
     * Set by beforeExport and read by afterExport; it stays null until beforeExport runs.
     */
    private DateTime exportStartTime;

    /*
     * (non-Javadoc)
     * @see com.brivelio.ta.datamove.event.DataExportListener#beforeExport(com.brivelio.ta.datamove.event.DataExportEvent)
     */
    @Override
    public void beforeExport( DataExportEvent dataExportEvent )
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>beforeExport(DataExportEvent dataExportEvent= " +
                    dataExportEvent + ")" );
        }

        // Recorded whether or not datamove logging is enabled, because afterExport may find
        // logging turned on.
        exportStartTime = new DateTime();

        // Log some export start infromation, e.g. of DataMoveConfig
        if ( LOGGER_DATA_MOVE.isInfoEnabled() )
        {
            DataMoveConfig dataMoveConfig = dataExportEvent.getDataMoveContainer().getDataMoveConfig();

            LOGGER_DATA_MOVE.info( "DataExport.Start at [" + exportStartTime + "]" );
            LOGGER_DATA_MOVE.info( "   dataMoveConfig=" + dataMoveConfig );

        }

    }

    /*
     * (non-Javadoc)
     * @see com.brivelio.ta.datamove.event.DataExportListener#afterExport(com.brivelio.ta.datamove.event.DataExportEvent)
     */
    @Override
    public void afterExport( DataExportEvent dataExportEvent )
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>afterExport(DataExportEvent dataExportEvent= " +
                    dataExportEvent + ")" );
        }

        if ( LOGGER_DATA_MOVE.isInfoEnabled() )
        {
            DateTime currentTime = new DateTime();
            // Elapsed milliseconds are now minus the recorded start. Example: a start at 1000 ms
            // and an end at 4500 ms log 3500.
            long elapsedMillis = currentTime.getTimeInMillis() - exportStartTime.getTimeInMillis();
            LOGGER_DATA_MOVE.info( "DataExport.End at [" + currentTime +
                    "], export took hh:mm:ss [" +
                    DateTime.getElapsedTime( exportStartTime ) + "], millis [" +
                    elapsedMillis + "]" );

            // Counted from the container after the second graph walk, so vetoed objects are left
            // out.
            LOGGER_DATA_MOVE.info( "    Number BOs exported: " +
                    dataExportEvent.getDataMoveContainer().getAllBusinessObjects().size() );
        }
    }

}
