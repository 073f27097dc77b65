/*
 * Marks a whole export for DataExportListener callbacks, adding nothing beyond the source and
 * container kept by DataMoveEvent apart from an info log line on construction.
 */
package com.brivelio.ta.datamove.event;

import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public class DataExportEvent extends DataMoveEvent
{
   private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DataExportEvent.class.getName()));

   public DataExportEvent(Object source, DataMoveContainer dataMoveContainer)
   {
      super(source,dataMoveContainer);

      if (LOGGER.isInfoEnabled())
      {
        LOGGER.info(">>DataExportEvent(source=" + source
                + ", dataMoveContainer=" + dataMoveContainer + ")");
      }

   }
}
