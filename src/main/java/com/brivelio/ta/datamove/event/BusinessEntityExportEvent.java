/*
 * Carries the business entity being exported, plus the source and container kept by DataMoveEvent,
 * as the argument to each BusinessEntityExportListener callback.
 */
package com.brivelio.ta.datamove.event;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public class BusinessEntityExportEvent extends DataMoveEvent
{
   private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BusinessEntityExportEvent.class.getName()));

   private TaBusinessEntity exportBusinessEntity;

   public BusinessEntityExportEvent(Object source, DataMoveContainer dataMoveContainer, TaBusinessEntity exportBusinessEntity)
   {
      super(source,dataMoveContainer);

      // Guarded so the message string is built only when info logging is on.
      if (LOGGER.isInfoEnabled())
      {
        LOGGER.info(">>BusinessEntityExportEvent(source=" + source 
                + ", dataMoveContainer=" + dataMoveContainer
                + ", exportBusinessEntity=" + exportBusinessEntity +")");
      }

      this.exportBusinessEntity = exportBusinessEntity;
   }

   /**
    *
    * @return  TaBusinessEntity
    */
   public TaBusinessEntity getExportBusinessEntity(){ return exportBusinessEntity;}

   public String toString()
   {
      StringBuffer sb = new StringBuffer(getClass().toString() + ":");
      // Reads the entity's Oid directly, so toString needs a non-null exportBusinessEntity even
      // though the constructor accepts and logs a null one.
      sb.append("    exportBusinessEntity.getOid()=" + exportBusinessEntity.getOid());
      return sb.toString();
   }
}
