package com.brivelio.ta.datamove.event;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.WorkspaceException;

import java.util.EventListener;

/**
 * The DataImportListener is an interface for listening to DataImportEvents and has the following methods
 * <li> 
 * <code>beforeImport<code> to allow one do do optional processing/information gathering prior 
 *    to performing the actual import session 
 * <li>
 * <code>beforeCommit<code> to allow one do do optional processing/information gathering prior 
 *    to performing the commit 
 * <li>
 * <code>afterImport<code> to allow one do do optional processing/information gathering after the actual import session 
 */

public interface DataImportListener extends EventListener
{
   /**
    * Override this method to add before import processing.
    * @param DataImportEvent
    */
   public void beforeImport(DataImportEvent die);

   /**
    * Override this method to add before commit processing.
    * @param DataImportEvent
    * @param Workspace
    * @throws WorkspaceException
    * @throws PersistenceException
    * @throws BOException
    * @throws AlreadyLockedException
    */
   public void beforeCommit(DataImportEvent die, Workspace dbWs) 
      throws WorkspaceException, PersistenceException, BOException, AlreadyLockedException;

    /**
    * Override this method to add after import processing
    * @param DataImportEvent
    */
   public void afterImport(DataImportEvent die);
}
