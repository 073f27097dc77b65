package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.persistence.resources.ConcurrentGuardError;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.UpdatedByAnotherUserException;
import com.brivelio.ta.persistence.resources.WorkspaceException;

import java.util.Collection;
import java.util.List;

/**
 * The client side of a workspace. Its commit and rollback return booleans, while WorkspaceServer
 * returns a DateTime and void.
 */
public interface WorkspaceClient extends WorkspaceBase {

    /**
     * Saves the workspace.
     */
    public boolean commit() throws AlreadyLockedException,
            UpdatedByAnotherUserException, ConcurrentGuardError,
            WorkspaceException, PersistenceException, BOException;

    /**
     * Return true if the rollback actually occurred, false otherwise.
     */
    public boolean rollback() throws WorkspaceException, PersistenceException,
            BOException;

    /**
     * Set a savepoint in the workspace. Returns the savepoint workspace.
     */
    public Workspace setSavepoint();

    /**
     * Registers a Ta in memory as an absent object.
     */
    public void register(TaBusinessEntity ta) throws WorkspaceException,
            BOException;

    /**
     * Stores the Oid as pending for batch read.
     */
    public void batchRead(Oid oid) throws TaException;

    /**
     * Stores the Ta as pending for batch read.
     */
    public void batchRead(TaBusinessEntity ta) throws TaException;

    /**
     * Commits outstanding batch read requests against persistent store.
     */
    public void commitBatchReads() throws TaException;

    /**
     * Retrieves the real (as opposed to the temporary) Oid of a transient Ta
     * that has been committed. If the Ta hasn't been committed then it will
     * return the transaction temporary Oid.
     */
    public Oid getPreCommitPersistentOid(Oid transientOid);

    /**
     * Gets a list of all transient saves. NB: This really means all transient
     * saves in the given (i.e. current) Savepoint that are yet to be committed.
     * 
     * @return a List collection of ta base objects.
     */
    public List getTransientSaves();

    /**
     * Gets a list of all persistent saves. NB: This really means all persistent
     * saves in the given (ie current) Savepoint that are yet to be committed.
     * 
     * @return a List collection of ta base objects.
     */
    public List getPersistentSaves();
    
    /**
     * Will return all Tas saved in <b>current</b> save point only.
     */
    public Collection getAllSaves();
    /**
     * Will return all Tas deleted in <b>current</b> save point only.
     */
    public Collection getDeletes();    
    
    /**
     * Get locks executed in <b>current</b> save point only.
     */
    public Collection<TaBusinessEntity> getLocksExecuted();

    /**
     * Get locks pending in <b>current</b> save point only.
     */
    public Collection<TaBusinessEntity> getLocksPending();

    /**
     * Get unlocks pending in <b>current</b> save point only.
     */
    public Collection<TaBusinessEntity> getUnlocksPending();
    
    /**
     * Gets a list of all transient saves. NB: This really means all transient
     * saves in all previous Savepoints in the workspace that are yet to be
     * commited. This method can be used to observe what has taken place within
     * the current workspace.
     * 
     * @return a List collection of ta base objects.
     */
    public List getTransientSavesForAllSavepoints();

    /**
     * Gets a list of all persistent saves. NB: This really means all persistent
     * saves in all previous Savepoints of the workspace that are yet to be
     * commited. This method can be used to observe what has taken place within
     * the current workspace.
     * 
     * @return a List collection of ta base objects.
     */
    public List getPersistentSavesForAllSavepoints();

    /**
     * Gets a list of all changes to a Ta in the entire workspace.
     * 
     * @return a List collection of ta base objects.
     */
    public List getAllSavesForAllSavepoints();

    /**
     * Will return all Tas deleted in current and previous save points,
     * all into one list.
     */
    public List getDeletesAllSavepoints();

    /**
     * Certain actions on the Workspace will make it invalid.
     * I.e. you tried to commit the Workspace and the commit() threw an error.
     * 
     * @return true if the Workspace is invalid, false otherwise.
     */    
	public boolean isInvalid();

	/**
	 * Tells you if the Workspace contains Savepoints.
	 */    
	public boolean containsSavepoints();
	
	/**
	 * Used to get the WorkspaceSQLAppender for the Workspace.
	 */  
	public WorkspaceSQLAppender getWorkspaceSQLAppender();
	
	/**
	 * Returns the status of the Workspace.
	 */  
	public WorkspaceStatus getStatus();
    
    /**
     * Will add a list of notifications for a Ta. These will notify the User of warnings etc during the commit of a 
     * BO.
     * 
     * @param ta
     * @param notifications
     */
    public void addBONotification(TaBusinessEntity ta, List<String> notifications);    

	/**
	 * Indicates if this is a Workspace used for a Client Session (i.e. ala Savepoints).
	 * 
	 * @return true if this is a Workspace used for a Client Session.
	 */  
    public boolean isClassicWS();
}
