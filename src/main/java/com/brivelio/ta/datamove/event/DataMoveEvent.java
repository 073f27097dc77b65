package com.brivelio.ta.datamove.event;

import com.brivelio.ta.datamove.DataMoveContainer;

import java.util.EventObject;

/**
 * This abstract base-class provides the default implementation for a DataEvent
 * @abstractclass
 */
public abstract class DataMoveEvent extends EventObject
{
   /**
    * The container is stored as given, with no null check, and only EventObject's source is
    * validated.
    */
   private DataMoveContainer dataMoveContainer;

   public DataMoveEvent(Object source, DataMoveContainer dataMoveContainer)
   {
      // EventObject rejects a null source with IllegalArgumentException, so every data move event
      // needs a non-null source.
      super(source); 
      this.dataMoveContainer = dataMoveContainer;
   }

   /**
    * @return  DataMoveContainer
    */
   public DataMoveContainer getDataMoveContainer(){ return dataMoveContainer;}

}
