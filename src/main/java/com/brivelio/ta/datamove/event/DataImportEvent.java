/*
 * Marks a whole import session for DataImportListener callbacks; it adds no fields to
 * DataMoveEvent's source and container and only logs them at info level when constructed.
 */
package com.brivelio.ta.datamove.event;

import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public class DataImportEvent  extends DataMoveEvent
{
   private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DataImportEvent.class.getName()));

   public DataImportEvent(Object source, DataMoveContainer dataMoveContainer)
   {
      super(source,dataMoveContainer);

      if (LOGGER.isInfoEnabled())
      {
        LOGGER.info(">>DataImportEvent(source=" + source 
                + ", dataMoveContainer=" + dataMoveContainer +")");
      }
   }

}
