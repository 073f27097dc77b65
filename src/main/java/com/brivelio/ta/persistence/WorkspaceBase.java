package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * The LOCKING_ constants are plain ints, not an enum. Any int parameter that expects one of them
 * must be checked by hand, because the compiler cannot catch a wrong value.
 */
public interface WorkspaceBase {
	static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(WorkspaceBase.class.getName()));

	static final int LOCKING_PESSIMISTIC=1;
	static final int LOCKING_OPTIMISTIC=2;
	static final int LOCKING_NONE=3;
	static final int LOCKING_OPTIMISTIC_PESSIMISTIC=4;
	
    /**
     * Saves the supplied business object in the workspace.
     */
    public void save(TaBusinessEntity ta) throws WorkspaceException,
            BOException;

    /**
     * Deletes the supplied business object in the workspace.
     */
    public void delete(TaBusinessEntity ta) throws WorkspaceException,
            BOException;

    /**
     * Will lock the supplied business object.
     */
    public void lock(TaBusinessEntity ta) throws WorkspaceException, BOException;


    /**
     * Will unlock the supplied business object.
     */
    public void unlock(TaBusinessEntity ta) throws WorkspaceException,
            BOException;

    /**
     * Commit pending BO locks and unlocks.
     */    
    public void commitLocks() throws WorkspaceException, PersistenceException,
			BOException, AlreadyLockedException;

    /**
     * Repeated here so every implementation must state its own text form.
     */
    @Override
    public String toString();
}
