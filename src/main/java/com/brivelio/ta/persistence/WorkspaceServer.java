/*
 * Extends WorkspaceBase's save, delete, lock and commitLocks operations with a commit that returns
 * a DateTime, a rollback that reports failure through TaException, and a separate rollbackLocks.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.UpdatedByAnotherUserException;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public interface WorkspaceServer extends WorkspaceBase {

    /**
     * An interface field is implicitly public static final. This one hides WorkspaceBase.logger
     * when referred to through WorkspaceServer.
     */
    static final Logger logger = Logger.getLogger(LogUtils
            .loggerName(WorkspaceServer.class.getName()));

    public DateTime commit() throws AlreadyLockedException,
            UpdatedByAnotherUserException, WorkspaceException,
            PersistenceException, BOException;

    public void rollback() throws TaException;

    public void rollbackLocks() throws WorkspaceException,
            PersistenceException, BOException;
   
}
