package com.brivelio.ta.datamove.event;

import java.util.EventListener;

/**
 * The BusinessEntityExportListener is an interface for listening to BusinessEntityExportEvents and
 * has the following methods
 * <li> 
 * <code>beforeExport<code> to allow one do do optional processing/information gathering prior 
 *    to performing the actual export
 * <li>
 * <code>vetoOnExport<code> to allow a leaf BO to be vetoed from the export process.
 * <li>
 * <code>afterExport<code> to allow one do do optional processing/information gathering after the 
 *    actual export of the business object has been performed.
 * @stereotype listener
 */

public interface BusinessEntityExportListener extends EventListener
{

   /**
    * Override this method to add before export processing
    * @param BusinessEntityExportEvent
    */
   public void beforeExport(BusinessEntityExportEvent beee);

   /**
    * Override this method return true to veto the export of the business object
    * that is being exported 
    *
    * @param BusinessEntityExportEvent
    * @return - boolean true if leaf should not be exported, - false if should be exported
    */
    public boolean vetoOnExport(BusinessEntityExportEvent beee);

   /**
    * Override this method to add after export processing
    * @param BusinessEntityExportEvent
    */
   public void afterExport(BusinessEntityExportEvent beee);
}
