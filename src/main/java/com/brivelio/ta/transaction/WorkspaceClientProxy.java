/*
 * Wraps the WorkspaceClientImpl of a Transaction and routes each workspace call either straight to
 * it or through TransactionManagerInternal and TransactionManager, depending on which transaction
 * is active. initializeProxy binds a transaction, takes its workspace, and copies isClassicWS and
 * status into the inherited fields; the constructor, setSavepoint and
 * createTransactionIfNoActiveExist all rebind through it. register, save, delete, lock and
 * unregister first make sure the wrapped workspace has a transaction, creating an OLD_STANDALONE
 * one if needed, then ask the manager whether the entity may attach. commit and rollback choose
 * their path by the bound transaction and the active mode, then unbind the proxy.
 */
package com.brivelio.ta.transaction;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.WorkspaceSQLAppender;
import com.brivelio.ta.persistence.WorkspaceStatus;
import com.brivelio.ta.persistence.event.WorkspaceEventSource;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.util.LocalizedMessage;

import java.util.Collection;
import java.util.List;

/**
 * Workspace proxy to handle the workspaces for transactions.
 * Most calls are delegated to the wrapped {@link WorkspaceClientImpl}.
 *
 */
public final class WorkspaceClientProxy extends Workspace {

	/**
	 * The wrapped workspace.
	 */
	private WorkspaceClientImpl workspace;
	
	/**
	 * Bound transaction: replaced by initializeProxy, and set to null once commit or rollback
	 * finishes, so later calls may see null here.
	 */
	private Transaction transaction;

	/**
	 * The transaction must be non-null and its workspace must be a WorkspaceClientImpl, because
	 * initializeProxy dereferences and casts it.
	 */
	public WorkspaceClientProxy(Transaction transaction) {
		initializeProxy(transaction);
	}

	/**
	 * Commits according to the mode of the active transaction.
	 */
	@Override
	public boolean commit() {
		boolean result = false;
		// The active-transaction check and the commit it selects run inside one block on this
		// lock, so other code synchronizing on the same object cannot change the stack between
		// them.
		synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
			// An invalid workspace is committed directly, skipping every transaction-manager path.
			if (workspace.isInvalid()) {
				result = workspace.commit();
			} else if (!TransactionManagerInternal.isActiveTransaction(transaction)) {
				// The bound transaction is not the active one, so the manager receives it and the
				// workspace explicitly.
				result = TransactionManagerInternal.commit(transaction, workspace);
			} else {
				TransactionMode mode = TransactionManagerInternal.getActiveTransactionMode();
				if (mode == TransactionMode.NEW_STANDALONE || mode == TransactionMode.NEW_REGULAR) {
					// For NEW modes the commit is refused with a TransactionException while the
					// workspace still has nested transactions, before anything is committed.
					boolean hasNestedTX = TransactionManagerInternal.hasNestedTransactions(workspace);
					if (hasNestedTX) {
						throw new TransactionException(new LocalizedMessage("TX_WRONG_METHOD_USAGE"));
					}
					if (mode == TransactionMode.NEW_STANDALONE) {
						result = TransactionManager.commitStandalone();
					} else {
						result = TransactionManager.commit();
					}
				} else if (mode == TransactionMode.OLD_REGULAR) {
					// An active mode other than the four listed leaves result false.
					result = TransactionManagerInternal.commit();
				} else if (mode == TransactionMode.OLD_STANDALONE) {
					result = TransactionManagerInternal.commitStandalone();
				}
			}
			// Status is copied from the wrapped workspace and the proxy is unbound; a later
			// setSavepoint then decides its mode by comparing workspaces instead.
			this.status = workspace.getStatus();
			transaction = null;
		}
		return result;
	}

	/**
	 * Rolls back according to the mode of the active transaction.
	 */
	@Override
	public boolean rollback() {
		boolean result = false;
		synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
			// Same routing as commit, but with no special case for an invalid workspace.
			if (TransactionManagerInternal.isActiveTransaction(transaction)) {
				TransactionMode mode = TransactionManagerInternal.getActiveTransactionMode();
				if (mode == TransactionMode.NEW_STANDALONE || mode == TransactionMode.NEW_REGULAR) {
					boolean hasNestedTX = TransactionManagerInternal.hasNestedTransactions(workspace);
					if (hasNestedTX) {
						throw new TransactionException(new LocalizedMessage("TX_WRONG_METHOD_USAGE"));
					}
					if (mode == TransactionMode.NEW_STANDALONE) {
						result = TransactionManager.rollbackStandalone();
					} else {
						result = TransactionManager.rollback();
					}
				} else if (mode == TransactionMode.OLD_REGULAR) {
					result = TransactionManagerInternal.rollback();
				} else if (mode == TransactionMode.OLD_STANDALONE) {
					result = TransactionManagerInternal.rollbackStandalone();
				}
			} else {
				result = TransactionManagerInternal.rollback(transaction, workspace);
			}
			this.status = workspace.getStatus();
			transaction = null;
		}

		return result;
	}

	@Override
	public Workspace setSavepoint() {
		synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
			// Defaults to OLD_STANDALONE; OLD_REGULAR if the bound transaction is active, or, when
			// unbound after commit or rollback, if the active transaction owns this same
			// workspace.
			TransactionMode mode = TransactionMode.OLD_STANDALONE;
			if (TransactionManagerInternal.isActiveTransaction(transaction)) {
				mode = TransactionMode.OLD_REGULAR;
			} else if (transaction == null && workspace != null) {
				Transaction activeTransaction = TransactionManagerInternal.getActiveTransaction(false);
				if (activeTransaction != null) {
					// Regular mode if this is the workspace of the active transaction.
					mode = workspace.equals(activeTransaction.getWorkspace()) ? TransactionMode.OLD_REGULAR : mode;
				}
			}
			// The savepoint is set before the internal transaction is created, and the proxy is
			// then rebound to whatever is active, so the returned child is this same object.
			workspace.setSavepoint();
			TransactionManagerInternal.createTransactionInternal(workspace, mode);

			initializeProxy(TransactionManagerInternal.getActiveTransaction());
		}
		return this;
	}

	@Override
	public void register(TaBusinessEntity beRef) {
		// Create a new OLD_STANDALONE TX if needed.
		boolean isCreated = createTransactionIfNoActiveExist();
		// The flag tells the manager whether the transaction was created by this very call.
		checkIfCanAttach(isCreated);
		workspace.register(beRef);
	}

	@Override
	public void batchRead(Oid oid) {
	  // Batch reads are delegated without creating a transaction or checking attachment.
	  workspace.batchRead(oid);
	}

	@Override
	public void batchRead(TaBusinessEntity be) {
	  workspace.batchRead(be);
	}

  public void commitBatchReads() {
    workspace.commitBatchReads();
  }
  
  /**
   * {@inheritDoc}
   */
  public Oid getPreCommitPersistentOid(Oid transientOid) {
    return this.workspace.getPreCommitPersistentOid(transientOid);
  }

	@Override
	public List getTransientSaves() {
		// The save and delete getters read whichever workspace initializeProxy last bound.
		return workspace.getTransientSaves();
	}

	@Override
	public List getPersistentSaves() {
		return workspace.getPersistentSaves();
	}

	@Override
	public Collection getAllSaves() {
		return workspace.getAllSaves();
	}

	@Override
	public Collection getDeletes() {
		return workspace.getDeletes();
	}

	@Override
	public Collection<TaBusinessEntity> getLocksExecuted() {
		return workspace.getLocksExecuted();
	}

	@Override
	public Collection<TaBusinessEntity> getLocksPending() {
		return workspace.getLocksPending();
	}

	@Override
	public Collection<TaBusinessEntity> getUnlocksPending() {
		return workspace.getUnlocksPending();
	}

	@Override
	public List getTransientSavesForAllSavepoints() {
		return workspace.getTransientSavesForAllSavepoints();
	}

	@Override
	public List getPersistentSavesForAllSavepoints() {
		return workspace.getPersistentSavesForAllSavepoints();
	}

	@Override
	public List getAllSavesForAllSavepoints() {
		return workspace.getAllSavesForAllSavepoints();
	}

	@Override
	public List getDeletesAllSavepoints() {
		return workspace.getDeletesAllSavepoints();
	}

	@Override
	public boolean isInvalid() {
		return workspace.isInvalid();
	}

	@Override
	public boolean containsSavepoints() {
		return workspace.containsSavepoints();
	}

	@Override
	public WorkspaceSQLAppender getWorkspaceSQLAppender() {
		return workspace.getWorkspaceSQLAppender();
	}

	@Override
	public void addBONotification(TaBusinessEntity be, List<String> objectsModifiedIds) {
		workspace.addBONotification(be, objectsModifiedIds);
	}

	@Override
	public void save(TaBusinessEntity obo) {
		// Create a new OLD_STANDALONE TX if needed.
		boolean isCreated = createTransactionIfNoActiveExist();
		checkIfCanAttach(isCreated);

		// A reference is resolved to its implementation and anything else is cast; the entity is
		// attached through the manager rather than saved on the workspace.
		BusinessEntity oboImpl = (obo instanceof BusinessEntityRef) ? BusinessEntityInternal.getBoImpl(obo): (BusinessEntity)obo;
		TransactionManagerInternal.attach(transaction, workspace, oboImpl);
	}

	@Override
	public void delete(TaBusinessEntity obo) {
		// Create a new OLD_STANDALONE TX if needed.
		boolean isCreated = createTransactionIfNoActiveExist();
		checkIfCanAttach(isCreated);
		workspace.delete(obo);
	}
	
	@Override
	public void lock(TaBusinessEntity obo) {
		// Create a new OLD_STANDALONE TX if needed.
		boolean isCreated = createTransactionIfNoActiveExist();
		checkIfCanAttach(isCreated);
		workspace.lock(obo);
	}

	@Override
	public void unlock(TaBusinessEntity obo) {
		// unlock neither creates a transaction nor checks attachment.
		workspace.unlock(obo);
	}

	@Override
	public void commitLocks() {
		// A transaction is ensured, but the creation flag is ignored and no attach check follows.
		createTransactionIfNoActiveExist();
		workspace.commitLocks();
	}

	@Override
	public WorkspaceStatus getStatus() {
		return workspace.getStatus();
	}
	
	@Override
	public void setStatus(WorkspaceStatus newStatus) {
		// Only the wrapped workspace changes here; the inherited status field is left as it was.
		workspace.setStatus(newStatus);
	}

	public void invalidate() {
		workspace.invalidate();
	}
	
	public void unregister(TaBusinessEntity obo) {
		boolean isCreated = createTransactionIfNoActiveExist();
		checkIfCanAttach(isCreated);
		workspace.unregister(obo);
	}

	@Override
	public WorkspaceEventSource getWorkspaceEventSource() {
		createTransactionIfNoActiveExist();
		return workspace.getWorkspaceEventSource();
	}

	private boolean createTransactionIfNoActiveExist() {
		boolean transactionCreated = false;
		synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
			// A transaction is created only when none is registered for the wrapped workspace and
			// that workspace is still valid; otherwise the proxy stays as it is and false is
			// returned.
			if (TransactionManagerInternal.getTransaction(workspace) == null && !workspace.isInvalid()) {
				TransactionManagerInternal.createTransactionInternal(workspace, TransactionMode.OLD_STANDALONE);
				// The new transaction is fetched as the active one and the proxy is rebound to it,
				// which may replace the wrapped workspace.
				transaction = TransactionManagerInternal.getActiveTransaction();
				initializeProxy(transaction);
				transactionCreated = true;
			}
		}
		return transactionCreated;
	}

	private void checkIfCanAttach(boolean isCreated) {
		TransactionManagerInternal.checkIfCanAttach(transaction, workspace, isCreated);
	}
	
	private void initializeProxy(Transaction transaction) {
		this.transaction = transaction;
		// ClassCastException if the transaction's workspace is not a WorkspaceClientImpl.
		workspace = (WorkspaceClientImpl)transaction.getWorkspace();
		isClassicWS = workspace.isClassicWS();
		status = workspace.getStatus();
	}

	/**
	 * Package-private; WorkspaceClientProxyInternal re-exposes it publicly.
	 */
	Workspace unwrap() {
		return workspace;
	}
}
