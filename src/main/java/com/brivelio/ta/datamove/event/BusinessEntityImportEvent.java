/*
 * Carries one business entity being imported, the Oid from the export file and two surrogate flags
 * to BusinessEntityImportListener callbacks, alongside the source and container kept by
 * DataMoveEvent. All values are set once in the constructor and are only read afterwards through
 * the getters.
 */
package com.brivelio.ta.datamove.event;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * The BusinessEntityImportEvent contains information about a business entity being imported
 */
public class BusinessEntityImportEvent extends DataMoveEvent
{
   private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BusinessEntityImportEvent.class.getName()));

   private TaBusinessEntity importBusinessEntity;
   /**
    * Held separately from the entity's own Oid, which toString prints beside it; null is allowed
    * here and prints as null.
    */
   private Oid exportFileOid = null;
   /**
    * The constructor stores the two flags as given without checking them against each other, so a
    * listener reads each one on its own.
    */
   private boolean isSurrogateBO = false;
   private boolean isReadOnlySurrogateBO = false;

   /**
    * Construct the BusinessEntityImportEvent
    * @param source
    * @param dataMoveContainer
    * @param importBusinessEntity
    * @param exportFileOid
    * @param isSurrogateBO
    * @param isReadOnlySurrogateBO
    */
   public BusinessEntityImportEvent(Object source, DataMoveContainer dataMoveContainer, TaBusinessEntity importBusinessEntity, Oid exportFileOid, boolean isSurrogateBO, boolean isReadOnlySurrogateBO)
   {
      super(source,dataMoveContainer);

      // The info guard skips building this long message when logging is off.
      if (LOGGER.isInfoEnabled())
      {
        LOGGER.info(">>BusinessEntityImportEvent(source=" + source 
                + ", dataMoveContainer=" + dataMoveContainer
                + ", importBusinessEntity=" + importBusinessEntity
                + ", exportFileOid=" + exportFileOid
                + ", isSurrogateBO=" + isSurrogateBO
                + ", isReadOnlySurrogateBO=" + isReadOnlySurrogateBO
                + ")");
      }

      this.importBusinessEntity = importBusinessEntity;
      this.exportFileOid = exportFileOid;
      this.isSurrogateBO = isSurrogateBO;
      this.isReadOnlySurrogateBO = isReadOnlySurrogateBO;
   }

   /**
    *
    * @return  TaBusinessEntity
    */
   public TaBusinessEntity getImportBusinessEntity(){ return importBusinessEntity;}

   /**
    *
    * @return  Oid exportFileOid
    */
   public Oid getExportFileOid(){ return exportFileOid;}

   /**
    * @return boolean - true if it's a surrogate BO
    */
   public boolean isSurrogateBO(){ return isSurrogateBO; }

   /**
    * @return boolean - true if it's a readonly surrogate BO
    */
   public boolean isReadOnlySurrogateBO() { return isReadOnlySurrogateBO; }

   public String toString()
   {
      StringBuffer sb = new StringBuffer(getClass().toString() + ":");
      // Needs a non-null importBusinessEntity, since its Oid is read directly; the other three
      // fields print as their string values.
      sb.append("    importBusinessEntity.getOid()=" + importBusinessEntity.getOid());
      sb.append("    exportFileOid=" + exportFileOid);
      sb.append("    isSurrogateBO=" + isSurrogateBO);
      sb.append("    isReadOnlySurrogateBO=" + isReadOnlySurrogateBO);


      return sb.toString();
   }
}
