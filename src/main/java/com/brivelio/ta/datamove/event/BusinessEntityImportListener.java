package com.brivelio.ta.datamove.event;

import java.util.EventListener;

/**
 * The BusinessEntityImportListener is an interface for listening to BusinessEntityImportEvents and
 * has the following methods
 * <li> 
 * <code>beforeImport<code> to allow one do do optional processing/information gathering prior 
 *    to performing the actual import
 * <li>
 * <code>afterImport<code> to allow one do do optional processing/information gathering after the 
 *    actual import of the business object has been performed.
 */

public interface BusinessEntityImportListener extends EventListener
{
   /**
    * Override this method to add before import processing
    * @param BusinessEntityImportEvent
    */
   public void beforeImport(BusinessEntityImportEvent beie);

   /**
    * Override this method to add after import processing
    * @param BusinessEntityImportEvent
    */
   public void afterImport(BusinessEntityImportEvent beie);
}
