/*
 * Layers savepoint bookkeeping over one underlying Workspace, to which every operation is
 * delegated. setSavepoint marks a savepoint on that workspace and returns a new
 * WorkspacePerSavepoint that wraps the same instance, so all levels share one workspace and only
 * the completion flag belongs to each level. A level may end only once, and it cannot finish or
 * open another savepoint while its latest nested level is still open, so levels must be completed
 * innermost first.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.WorkspaceSQLAppender;

import java.util.Collection;
import java.util.List;

public class WorkspacePerSavepoint extends Workspace
{
	/**
	 * Underlying workspace, shared with every nested level that setSavepoint creates.
	 */
	private Workspace ws;
	/**
	 * Most recently opened savepoint level, or null if none; earlier levels are no longer
	 * referenced here.
	 */
	private WorkspacePerSavepoint nestedWorkspace;
	/**
	 * Set once commit or rollback succeeds; after that both throw WS_COMPLETED.
	 */
	private boolean transactionCompleted = false;
	
	/**
	 * Top-level entry point, which starts over a new workspace taken from the Factory.
	 */
	public WorkspacePerSavepoint()
	{
		ws = Factory.createWorkspace();		
	}
	
	/**
	 * Used by setSavepoint to wrap the parent's workspace, so a nested level writes into that same
	 * workspace.
	 */
	public WorkspacePerSavepoint(Workspace ws)
	{
		this.ws = ws;
	}
	
    @Override
    public boolean commit() throws AlreadyLockedException, UpdatedByAnotherUserException,WorkspaceException
    {
		if (transactionCompleted) 
			throw new WorkspaceException("WS_COMPLETED");
	
		if (nestedWorkspace != null && !nestedWorkspace.isTransactionCompleted())
			throw new WorkspaceException("WS_SAVEPOINT_NOT_COMPLETED");
		
		boolean retValue = ws.commit();
		// The flag is set only after ws.commit() returns, so if the commit throws, this level
		// stays open and can still be rolled back.
		transactionCompleted = true;
		return retValue; 
    }
    
    
    /**
     * Uses the same guards as commit: WS_COMPLETED once either has succeeded, and
     * WS_SAVEPOINT_NOT_COMPLETED while the latest nested level is open.
     */
    @Override
    public boolean rollback() throws WorkspaceException, PersistenceException, BOException
    {
		if (transactionCompleted)
			throw new WorkspaceException("WS_COMPLETED");
		
		if (nestedWorkspace != null && !nestedWorkspace.isTransactionCompleted())
			throw new WorkspaceException("WS_SAVEPOINT_NOT_COMPLETED");
		
		boolean retValue = ws.rollback();
		transactionCompleted = true;
		return retValue; 
    }
    
    
    @Override
    public Workspace setSavepoint()
    {
		// Only one nested level may be open at a time; a completed one may be replaced.
		if (nestedWorkspace != null && !nestedWorkspace.isTransactionCompleted())
			throw new WorkspaceException("WS_SAVEPOINT_NOT_COMPLETED");
		ws.setSavepoint();
		// Replaces any earlier child. For example, open A, commit A, then open B: commit on this
		// level now waits on B only.
		nestedWorkspace = new WorkspacePerSavepoint(ws); 
		return nestedWorkspace;
    }
    
    
    /**
     * This and the remaining overrides forward unchanged to the shared workspace, with no
     * completion check, so saves, locks and queries from any level land in the same workspace.
     */
    @Override
    public void register( TaBusinessEntity beRef ) throws WorkspaceException, BOException
    {
    	ws.register(beRef);
    }
    
    @Override
    public void batchRead (Oid oid) throws TaException{
    	ws.batchRead(oid);
    }    
    
    @Override
    public void batchRead (TaBusinessEntity be) throws TaException{
    	ws.batchRead(be);
    }
    
    @Override
    public void commitBatchReads() throws TaException{
    	ws.commitBatchReads();
    }

    @Override
    public void save(TaBusinessEntity obo) throws WorkspaceException, BOException
    {
    	ws.save(obo);
    }
    
    @Override
    public void delete(TaBusinessEntity obo) throws WorkspaceException, BOException
    {
    	ws.delete(obo);
    }
    
    @Override
    public void lock( TaBusinessEntity obo ) throws WorkspaceException, BOException
    {
    	ws.lock(obo);
    }
    
    
    @Override
    public void unlock( TaBusinessEntity obo ) throws WorkspaceException, BOException
    {
    	ws.unlock(obo);
    }
    
    
    @Override
    public void commitLocks() throws WorkspaceException, PersistenceException, BOException, AlreadyLockedException
    {
    	ws.commitLocks();
    }
    
	/**
	 * Exposes the shared workspace; calls made on it directly skip this level's checks.
	 */
	public Workspace getWorkspace() 
	{
		return ws;
	}


	/**
	 * Read by a parent level to decide whether this level still blocks it.
	 */
	public boolean isTransactionCompleted() 
	{
		return transactionCompleted;
	}


	@Override
	public Oid getPreCommitPersistentOid(Oid transientOid)
	{
		return ws.getPreCommitPersistentOid(transientOid);
	}


	@Override
	public List getTransientSaves()
	{
		return ws.getTransientSaves();
	}


	@Override
	public List getPersistentSaves()
	{
		return ws.getPersistentSaves();
	}

	@Override
	public Collection getAllSaves()
	{
		return ws.getAllSaves();
	}

	@Override
	public Collection getDeletes()
	{
		return ws.getDeletes();
	}


	@Override
	public Collection<TaBusinessEntity> getLocksExecuted()
	{
		return ws.getLocksExecuted();
	}


	@Override
	public Collection<TaBusinessEntity> getLocksPending()
	{
		return ws.getLocksPending();
	}


	@Override
	public Collection<TaBusinessEntity> getUnlocksPending()
	{
		return ws.getUnlocksPending();
	}

	@Override
	public List getTransientSavesForAllSavepoints()
	{
		return ws.getTransientSavesForAllSavepoints();
	}


	@Override
	public List getPersistentSavesForAllSavepoints()
	{
		return ws.getPersistentSavesForAllSavepoints();
	}
	
	@Override
	public List getAllSavesForAllSavepoints()
	{
		return ws.getAllSavesForAllSavepoints();
	}
	
	@Override
	public List getDeletesAllSavepoints()
	{
		return ws.getDeletesAllSavepoints();
	}
	
	@Override
	public boolean isInvalid()
	{
		return ws.isInvalid();
	}


	@Override
	public boolean containsSavepoints()
	{
		return ws.containsSavepoints();
	}


    @Override
    public WorkspaceSQLAppender getWorkspaceSQLAppender() 
    {
        return ws.getWorkspaceSQLAppender();
    }
    
    @Override
    public void addBONotification(TaBusinessEntity be, List<String> objectsModifiedIds)
    {
    	ws.addBONotification(be, objectsModifiedIds);
    }
	
}
