package com.brivelio.ta.datamove.event;

import java.util.EventListener;

/**
 * The DataExportListener is an interface for listening to DataExportEvents and has the following methods
 * <li> 
 * <code>beforeExport<code> to allow one do do optional processing/information gathering prior 
 *    to performing the actual export
 * <li> 
 * <code>afterExport<code> to allow one to do optional processing after the actual export.
 * @stereotype listener
 */
public interface DataExportListener extends EventListener
{
   /**
    * Override this method to add before export processing
    * @param DataExportEvent
    */
   public void beforeExport(DataExportEvent dae);

   /**
    * Override this method to add after export processing
    * @param DataExportEvent
    */
   public void afterExport(DataExportEvent dae);
}
