package com.brivelio.ta.transaction;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.internal.InternalPersistenceHelper;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.session.SessionManager;
import com.brivelio.ta.util.LocalizedMessage;

import java.util.Iterator;
import java.util.Stack;

/**
 * All state lives in session attributes, so every transaction stack is per session; a nested
 * transaction is created on top of the session stack with the current top as its outer
 * transaction.
 */
public final class TransactionManagerInternal {

// ------------------------------ FIELDS ------------------------------

    private static final String SESSION_TRANSACTION_STACK_NAME = "SESSION_TRANSACTION_STACK";

    /**
     * Key of the session attribute holding the lock object that guards the stack; every stack read
     * and write that must be atomic synchronizes on that object.
     */
    private static final String SESSION_TRANSACTION_STACK_MONITOR_NAME = "SESSION_TRANSACTION_STACK_MONITOR";

// -------------------------- STATIC METHODS --------------------------

    /**
     * Creates a new regular transaction.
     *
     * @return <code>true</code> if a new root transaction was created (regular or standalone, one at a time), <code> false</code> if 
     *         the transaction created above is a nested one.
     */
    public static boolean create() {
        return create(TransactionMode.OLD_REGULAR);
    }

    /**
     * Creates a new standalone transaction.
     *
     * @return <code>true</code> if a new root transaction was created (regular or standalone, one at a time), <code> false</code> if 
     *         the transaction created above is a nested one.
     */

    public static boolean createStandalone() {
        return create(TransactionMode.OLD_STANDALONE);
    }

    /**
     * Creates a new standalone transaction with the given locking flag.
     *
     * @param noLocking The locking flag passed to the new transaction.
     * @return <code>true</code> if a new root transaction was created (regular or standalone, one at a time), <code> false</code> if 
     *         the transaction created above is a nested one.
     */
    public static boolean createStandalone(boolean noLocking) {
        return create(TransactionMode.OLD_STANDALONE, noLocking);
    }

    //--------------------Internals-----------------------

    /**
     * Creates a new transaction.
     *
     * @param txMode The mode for the new transaction.
     * @return <code>true</code> if a new root transaction was created (regular or standalone, one at a time), <code> false</code> if 
     *         the transaction created above is a nested one.
     */
    static boolean create(TransactionMode txMode) {
        return create(txMode, false);
    }

    /**
     * Creates a new transaction on the session transaction stack.
     *
     * @param txMode    The mode for the new transaction.
     * @param noLocking The locking flag passed to the new transaction.
     * @return <code>true</code> if a new root transaction was created (regular or standalone, one at a time), <code> false</code> if 
     *         the transaction created above is a nested one.
     */
    private static boolean create(TransactionMode txMode, boolean noLocking) {
        // The public entry points funnel into this method, so a transaction is always pushed on
        // the session stack and never created free-standing.
        boolean isTopLevelTransaction = false;
        synchronized (getSessionTransactionStackLock()) {
            Stack<Transaction> transactionStack = getSessionTransactionStack();
            isTopLevelTransaction = createTransactionInternal(transactionStack, txMode, noLocking);
        }
        return isTopLevelTransaction;
    }

    /**
     * Creates a new transaction on top of the given transaction stack.
     *
     * @param transactionStack The transaction stack to use.
     * @param txMode the mode for the new transaction.
     * @return <code>true</code> if a new top-level transaction was created (regular or standalone, one at a time), <code> false</code> 
     *         if the transaction created above is a nested one and calling it top-level transaction doesn't make sense.
     */
    static boolean createTransactionInternal(Stack<Transaction> transactionStack, TransactionMode txMode, boolean noLocking) {
        boolean isTopLevelTransaction = false;

        // The lock is reentrant, so taking it again here and in the nested overload costs nothing
        // when called from create.
        synchronized (getSessionTransactionStackLock()) {
            Transaction outerTransaction = null;
            if (transactionStack == null) // the stack wasn't created yet - the new transaction will be a top-level one
            {
                outerTransaction = null;
            }
            else {
                // take the transaction on the top of the stack as the outer one
                outerTransaction = transactionStack.peek();
            }

            // Passing null makes the new transaction a root, which is what the returned true
            // reports.
            isTopLevelTransaction = createTransactionInternal(outerTransaction, txMode, noLocking);

        }
        return isTopLevelTransaction;
    }

    /**
     * Creates a new transaction (method with <em>outerTransaction</em> as parameter).
     *
     * @param outerTransaction The outer transaction to be used to create the new inner transaction.
     * @param txMode           the mode for the new transaction.
     * @return <code>true</code> if a new top-level transaction was created (regular or standalone, one at a time), <code> false</code> 
     *         if the transaction created above is a nested one and calling it top-level transaction doesn't make sense.
     */
    static boolean createTransactionInternal(Transaction outerTransaction, TransactionMode txMode, boolean noLocking) {
        boolean isTopLevelTransaction = false;
        synchronized (getSessionTransactionStackLock()) {
            // Create a new transaction with the specified mode and put it into stack
            Transaction tx = null;
            if (outerTransaction == null) {
                isTopLevelTransaction = true;
                tx = new Transaction(null, txMode, noLocking);
            }
            else {
                tx = new Transaction(outerTransaction, txMode, noLocking);
            }

            // Pushing before setting the mode means the transaction is already visible as active
            // when its mode is set; both happen under the lock, so no other thread sees it half
            // set up.
            addTransactionToStack(tx);
            tx.setTransactionMode(txMode);
        }
        return isTopLevelTransaction;
    }

    /**
     * Creates a new transaction for the specified workspace.
     *
     * @param userWS The workspace to create the transaction on.
     * @param txMode The transaction mode to use for the new transaction.
     * @return <code>true</code> if a new top-level transaction was created (regular or standalone, one at a time), <code> false</code> 
     *         if the transaction created above is a nested one and calling it top-level transaction doesn't make sense.
     */
    public static boolean createTransactionInternal(WorkspaceClientImpl userWS, TransactionMode txMode) {
        // Same flow as the overload that takes an outer transaction, but the new transaction is
        // bound to the caller's workspace; locking is always enabled (noLocking is false).
        boolean isTopLevelTransaction = false;
        synchronized (getSessionTransactionStackLock()) {
            Stack<Transaction> transactionStack = getSessionTransactionStack();
            Transaction outerTransaction = null;
            if (transactionStack == null) {
                // the stack doesn't exists yet - the new transaction will be a top-level one
                outerTransaction = null;
            }
            else {
                // take the transaction on the top of the stack as the outer one
                outerTransaction = transactionStack.peek();
            }

            Transaction tx = null;
            if (outerTransaction == null) {
                // the given transaction is top-level
                isTopLevelTransaction = true;
                tx = new Transaction(null, userWS, txMode, false);
            }
            else {
                // the given transaction is inner indeed
                tx = new Transaction(outerTransaction, userWS, txMode, false);
            }

            addTransactionToStack(tx);
            tx.setTransactionMode(txMode);
        }
        return isTopLevelTransaction;
    }


    //----------------------- End Create ---------------------

    // -------------------Commits---------------------------

    /**
     * Commits the active transaction.
     *
     * @return The result of the commit.
     */
    static boolean commit() {
        return TransactionManager.commit(TransactionMode.OLD_REGULAR);
    }

    /**
     * Commits the active standalone transaction.
     *
     * @return The result of the commit.
     */
    public static boolean commitStandalone() {
        return TransactionManager.commit(TransactionMode.OLD_STANDALONE);
    }

    /**
     * Commits the transaction for the specified workspace.
     *
     * @param workSpace The workspace to work with.
     * @return The result of the commit.
     */
    public static boolean commit(WorkspaceClientImpl workSpace) {
        return commit(null, workSpace);
    }

    //Internals


    /**
     * Commits the given transaction. A classic transaction may not be committed while a different, non-classic
     * transaction is the active one.
     *
     * @param transaction The transaction to commit.
     * @param workSpace   The workspace passed on to the commit.
     * @return The result of the commit.
     */
    static boolean commit(Transaction transaction, WorkspaceClientImpl workSpace) {
        // A null transaction gives a null mode, which skips the mixing check and leaves the choice
        // of transaction to TransactionManager, such as committing by workspace alone.
        TransactionMode txMode = (transaction != null ? transaction.getTransactionMode() : null);
        if (txMode != null && (txMode.equals(TransactionMode.OLD_REGULAR) || txMode.equals(TransactionMode.OLD_STANDALONE))) {
            // A classic transaction may not be committed from beneath a non-classic active one,
            // since that would end an outer scope while a new-style inner one is still open.
            // Example: stack [OLD_REGULAR A, NEW_REGULAR B]; commit(A) throws
            // TX_WRONG_METHOD_USAGE.
            Transaction activeTX = getActiveTransaction(false);
            if (transaction != null && activeTX != null && !activeTX.equals(transaction)) {
                TransactionMode activeTxMode = activeTX.getTransactionMode();
                if (activeTxMode.equals(TransactionMode.NEW_REGULAR) || activeTxMode.equals(TransactionMode.NEW_STANDALONE)) {
                    throw new TransactionException(new LocalizedMessage("TX_WRONG_METHOD_USAGE"));
                }
            }
        }
        // if the TX met all validity requirements - go ahead and commit it
        return TransactionManager.commit(txMode, transaction, workSpace);
    }

    // --------------------Rollbacks -------------
    /**
     * Rolls back the active regular transaction.
     *
     * @return The result of the rollback.
     */
    static boolean rollback() {
        return TransactionManager.rollback(TransactionMode.OLD_REGULAR);
    }

    /**
     * Rollbacks the transaction of the specified workspace.
     *
     * @param workSpace The workspace to work with.
     * @return The result of the rollback.
     */
    public static boolean rollback(WorkspaceClientImpl workSpace) {
        return rollback(null, workSpace);
    }

    /**
     * Rolls back the given transaction, or leaves the choice to TransactionManager when it is
     * null; the classic/non-classic rule is the same as in commit.
     */
    static boolean rollback(Transaction transaction, WorkspaceClientImpl workSpace) {
        TransactionMode txMode = (transaction != null ? transaction.getTransactionMode() : null);
        if (txMode != null && (txMode.equals(TransactionMode.OLD_REGULAR) || txMode.equals(TransactionMode.OLD_STANDALONE))) {
            Transaction activeTX = getActiveTransaction(false);
            if (transaction != null && activeTX != null && !activeTX.equals(transaction)) {
                TransactionMode activeTxMode = activeTX.getTransactionMode();
                if (activeTxMode.equals(TransactionMode.NEW_REGULAR) || activeTxMode.equals(TransactionMode.NEW_STANDALONE)) {
                    throw new TransactionException(new LocalizedMessage("TX_WRONG_METHOD_USAGE"));
                }
            }
        }
        // if the TX met all validity requirements - go ahead and rollback it
        return TransactionManager.rollback(txMode, transaction, workSpace);
    }
    

    /**
     * Rollbacks the active standalone transaction.
     *
     * @return The result of the rollback.
     */
    public static boolean rollbackStandalone() {
        return TransactionManager.rollback(TransactionMode.OLD_STANDALONE);
    }

    //----------------------- Workspace, Transaction, etc. Getters ------------

    /**
     * Returns the Workspace associated with the active transaction.
     *
     * @return The Workspace associated with the active transaction. If there is no active transaction running, an
     *         exception is thrown.
     */
    public static Workspace getActiveWorkspace() {
        return getActiveWorkspace(true);
    }

    /**
     * Returns the Workspace associated with the active transaction.
     *
     * @param shouldThrowTransactionException Indicates whether an exception should be thrown, if there is no active
     *                                        transaction.
     * @return The Workspace associated with the active transaction.
     */
    public static Workspace getActiveWorkspace(boolean shouldThrowTransactionException) {
        Workspace workSpace = null;
        // Passing false means a missing transaction is never reported here as
        // TX_END_NO_ACTIVE_TRANSACTION; the workspace-specific message below is used instead.
        Transaction tx = getActiveTransaction(false); // transaction may not exist - this is not an exception
        if (tx == null && shouldThrowTransactionException) {
            throw new TransactionException(new LocalizedMessage("TX_NO_ACTIVE_TRANSACTION_NO_WORKSPACE"));
        }

        if (tx != null) {
            workSpace = tx.getWorkspace();
        }

        return workSpace;
    }

    /**
     * Returns the ID of the active transaction.
     *
     * @param shouldThrowException Flag indicating whether an exception should be thrown, when there is no active
     *                             transaction.
     * @return The ID of the active transaction. If there is no active transaction, then:
     *         <ul>
     *         <li> if the parameter <b>shouldThrowException</b> is true, an exception is thrown</li>
     *         <li>if the parameter <b>shouldThrowException</b> is false, a null value is returned</li>
     *         </ul>
     */
    public static String getActiveTransactionId(boolean shouldThrowException) {
        Transaction transaction = getActiveTransaction(shouldThrowException);
        return transaction != null ? transaction.getTransactionId() : null;
    }

    /**
     * Returns the mode of the active transaction.
     *
     * @return The mode of the active transaction. Any exceptions possibly thrown by this method should be handled by
     *         the implementation calling this method, as the meaning of not being able to get the transaction mode is
     *         context-related. A possible case of such an exception is operation being executed outside the scope of a
     *         transaction.
     */
    public static TransactionMode getActiveTransactionMode() {
        return getActiveTransaction().getTransactionMode();
    }

    /**
     * Returns the mode of the active transaction.
     *
     * @param shouldThrowException Flag indicating whether an exception should be thrown, when there is no active
     *                             transaction.
     * @return The mode of the active transaction.
     */
    public static TransactionMode getActiveTransactionMode(boolean shouldThrowException) {
        TransactionMode txMode = null;

        Transaction activeTransaction = getActiveTransaction(shouldThrowException);
        if (activeTransaction != null) {
            txMode = activeTransaction.getTransactionMode();
        }

        return txMode;
    }

    /**
     * Returns the active transaction.
     *
     * @return The active transaction.
     */
    public static Transaction getActiveTransaction() {
        return getActiveTransaction(true);
    }

    /**
     * Returns the active transcation.
     *
     * @param shouldThrowException Flag indicating whether an exception should be thrown, when there is no active
     *                             transaction.
     * @return The active transaction.
     */
    static Transaction getActiveTransaction(boolean shouldThrowException) {
        Transaction tx = null;
        Stack<Transaction> sessionTXStack = getSessionTransactionStack();
        if (sessionTXStack != null) {
            // The active transaction is always the top of the stack, the most recently created one
            // still open.
            tx = sessionTXStack.peek();
        }
        if (shouldThrowException && tx == null) {
            // exceptional cases here
            throw new TransactionException(new LocalizedMessage("TX_END_NO_ACTIVE_TRANSACTION"));
        }

        return tx;
    }

    /**
     * Checks that a transaction exists for the given transaction or workspace. If not, throws an exception.
     *
     * @param tx          The transaction to check.
     * @param workSpace   The workspace to check.
     * @param isInitTrans <code>true</code> if the operation which called the method performs a transaction or
     *                    workspace initialization.
     */
    static void checkIfCanAttach(Transaction tx, Workspace workSpace, boolean isInitTrans) {
        // An explicit transaction wins; otherwise the workspace is searched on the stack. During
        // initialization, a missing transaction is allowed.
        Transaction currTfx = (tx == null ? getTransaction(workSpace) : tx);

        if (!isInitTrans && currTfx == null) {
            throw new TransactionException(new LocalizedMessage("TX_NO_TRANSACTION_FOR_WORKSPACE"));
        }
    }

//----------------------- Attach ----------

/**
 * Attaches the Business Entity instance to the active transaction. An exception is thrown if there is no active
 * transaction.
 *
 * @param theBO The Business Entity instance to be attached to the transaction scope.
 */
public static <T extends TaBusinessEntity> void attach(T theBO) {
    attach(null, null, theBO, true);
}

/**
 * Attaches the Business Entity instance to the active transaction.
 *
 * @param theBO             The Business Entity instance to be attached to the transaction scope.
 * @param shouldThowExcepti <code>true<code>if an exception should be thrown when there is no active transaction at the moment,
 *                          <code>false</code> otherwise
 */
public static <T extends TaBusinessEntity> void attach(T theBO, boolean shouldThowExcepti) {
    attach(null, null, theBO, shouldThowExcepti);
}

/**
 * Attaches the Business Entity instance to the given transaction, or to the transaction of the specified workspace.
 *
 * @param currentTx      The transaction to attach the object to; may be null.
 * @param workSpace      The workspace whose transaction is used when no transaction is given.
 * @param businessEntity The Business Entity instance to be attached to the transaction scope.
 */
static <T extends TaBusinessEntity> void attach(Transaction currentTx, WorkspaceClientImpl workSpace, T businessEntity) {
    attach(currentTx, workSpace, businessEntity, true);
}

/**
 * Attaches the Business Entity instance to the given transaction, to the transaction of the specified workspace, or
 * to the active transaction.
 *
 * @param transaction    The transaction to attach the object to; may be null.
 * @param workSpace      The workspace whose transaction is used when no transaction is given.
 * @param businessEntity The Business Entity instance to be attached to the transaction scope.
 * @param throwException <code>true<code>if an exception should be thrown when there is no active transaction at the moment,
 *                          <code>false</code> otherwise
 */
private static <T extends TaBusinessEntity> void attach(Transaction transaction, WorkspaceClientImpl workSpace, T businessEntity, boolean throwException) {
    synchronized (getSessionTransactionStackLock()) {

        // Order of lookup: the explicit transaction, then the workspace's transaction, then the
        // stack top. A workspace that matches nothing always throws, whatever throwException says.
        Transaction tx = transaction;
        // locate the current transaction (to attach the business entity to)
        if (tx == null && workSpace != null) {
            // find a transaction on the stack which is associated with the given workspace
            tx = getTransaction(workSpace);

            // the current workspace doesn't take part in any transactions
            if (tx == null) {
                throw new TransactionException(new LocalizedMessage("TX_NO_TRANSACTION_FOR_WORKSPACE"));
            }
        }
        else if (tx == null) {
            // take the active transaction - the one on the top of the application context transactions stack
            tx = getActiveTransaction(throwException);
        }

        // Reached with null only when no workspace was given and throwException is false; the
        // entity is then silently not attached.
        if (tx != null) // no transaction found and no exception requested - nothing to attach to, otherwise
        {
            // attach the object
            tx.attach(businessEntity);
        }
    }
}

/**
 * Retrieves the transaction associated with a given workspace.
 *
 * @param workSpace The workspace to verify.
 * @return The transaction associated with the given workspace, or null if there is no such active transaction.
 */
public static Transaction getTransaction(Workspace workSpace) {
    synchronized (getSessionTransactionStackLock()) {
        Transaction transaction = null;

        if (workSpace != null) {
            Stack<Transaction> transactionStack = getSessionTransactionStack();
            if (transactionStack != null) {
                int iStackSize = transactionStack.size();
                Workspace wsToUse = workSpace;

                // Stack entries hold unwrapped workspaces, so a proxy must be unwrapped before the
                // equals comparison, or it would never match.
                if (workSpace instanceof WorkspaceClientProxy) {
                    wsToUse = unwrap(workSpace);
                }

                // iterate in seek of the transaction associated with the workspace (from top to bottom)
                for (int i = (iStackSize - 1); i >= 0; i--) // i going from the top of the stack to the bottom of it

                {
                    Transaction theTx = transactionStack.get(i);
                    Workspace theWorkSpace = theTx.getWorkspace();
                    if (theWorkSpace.equals(wsToUse)) {
                        transaction = theTx;
                        break;
                    }
                }
            }
        }

        return transaction;
    }
}

/**
 * Method to identify whether the current workspace is Classic.
 *
 * @param workSpace The workspace to be tested.
 * @return <code>true</code> if the workspace is classic, <code>false</code> otherwise.
 */
public static boolean isClassicWorkspace(Workspace workSpace) {
    // With no matching transaction and a null workspace, the default is classic.
    boolean isTestedWorkspaceIsClassicWorkspace = true;

    Transaction tx = getTransaction(workSpace);
    if (tx != null) {
        // verify the transaction mode to identify whether the transaction is classic
        isTestedWorkspaceIsClassicWorkspace = TransactionMode.OLD_STANDALONE.equals(tx.getTransactionMode()) ||
                TransactionMode.OLD_REGULAR.equals(tx.getTransactionMode());
    }
    else if (workSpace != null) {
        // the workspace is not aware of any transactions - maybe it has been created outside of a transaction
        // context. In any case, get it's information from the workspace itself
        isTestedWorkspaceIsClassicWorkspace = workSpace.isClassicWS();
    }

    return isTestedWorkspaceIsClassicWorkspace;
}

/**
 * Method to identify whether the current transaction is classic.
 *
 * @param tx The transaction to be tested.
 * @return <code>true</code> if the transaction is classic, <code>false</code> otherwise.
 */
public static boolean isClassicTransaction(Transaction tx) {
    boolean isTestedTransactionClassic = true;

    if (tx != null) {
        // verify the transaction mode to identify whether the transaction is classic... btw a null tx is
        // treated as classic as well
        isTestedTransactionClassic = TransactionMode.OLD_STANDALONE.equals(tx.getTransactionMode()) ||
                TransactionMode.OLD_REGULAR.equals(tx.getTransactionMode());
    }

    return isTestedTransactionClassic;
}

/**
 * <p> Adds a newly created business entity to the active transaction (via the active workspace). By using this method
 * the newly created business entity will be taken into account when validations are performed, although it won't go
 * through the normal attach methods. <p> This method is provided only for backward compatibility and uses should be
 * avoided unless deemed necessary.
 *
 * @param theBO The new business entity to be added to the active workspace.
 */
@Deprecated
public static <T extends TaBusinessEntity> void addToValidationScope(T theBO) {
    synchronized (getSessionTransactionStackLock()) {
        // Checking for an active transaction first matters because isCanAttachBusinessEntity
        // dereferences the active transaction without a null check.
        if (getActiveTransaction(false) != null && isCanAttachBusinessEntity(theBO)) {
            getActiveTransaction(false).getEntitiesToValidate().add(theBO);
        }
    }
}

/**
 * Verifies if the passed in business entity can be attached to the currently active workspace or not.
 */
static <T extends TaBusinessEntity> boolean isCanAttachBusinessEntity(T businessEntityToAttach) {
    synchronized (getSessionTransactionStackLock()) {
        if (businessEntityToAttach == null || getActiveTransaction(false).getWorkspace().isInvalid() ||
                (getActiveTransaction(false).getWorkspace().isReadOnly() && !businessEntityToAttach.isTransient())) {
            return false;
        }

        Iterator<?> i = getActiveTransaction(false).getWorkspace().getAllSaves().iterator();
        // An empty save set accepts any entity. Otherwise only the first saved entity is compared,
        // so an entity can be added only if it shares that entity's persistence service name.
        if (i != null && !i.hasNext()) {
            return true;
        }

        boolean canAttach = true;

        TaBusinessEntity entityToAttachWith = (TaBusinessEntity) i.next();

        String corePersistenceNameForTheAttachedEntity = InternalPersistenceHelper.getPersistenceServiceName(businessEntityToAttach.getClass());
        String corePersistenceNameForCandidateEntity = InternalPersistenceHelper.getPersistenceServiceName(entityToAttachWith.getClass());

        // are these ENTITIES (actually core persistence names) the same?
        if (!(corePersistenceNameForCandidateEntity.equals(corePersistenceNameForTheAttachedEntity))) {
            canAttach = false;
        }

        return canAttach;
    }
}

/**
 * Verifies whether the given transaction is the active transaction (on top of the transactions stack).
 *
 * @param transactionToCheck The transaction to check.
 * @return <code>true</code> if the given parameter and the active transaction are the same instance.
 */
static boolean isActiveTransaction(Transaction transactionToCheck) {
    if (transactionToCheck == null) {
        return false;
    }
    synchronized (getSessionTransactionStackLock()) {
        boolean isActiveTX = false;
        Transaction activeTransaction = getActiveTransaction(false);
        if (activeTransaction != null) {
            isActiveTX = activeTransaction.equals(transactionToCheck);
        }

        return isActiveTX;
    }
}

/**
 * Verifies whether the given user workspace is linked to a parent transaction somewhere in the transactions stack.
 *
 * @param userWS The user workspace to check for nested parent transactions.
 * @return <code>true</code> if more than one transaction exists, and is linked to the given workspace.
 */
public static boolean hasNestedTransactions(Workspace userWS) {
    synchronized (getSessionTransactionStackLock()) {
        boolean hasNestedTransactions = false;

        Stack<Transaction> transactionStack = getSessionTransactionStack();
        if (transactionStack != null) {
            boolean outerTXFound = false;
            // Iterates from bottom to top. The result is true only when some transaction on
            // another workspace lies above one bound to userWS. Example: [W1, W2] for W1 gives
            // true, while [W2, W1] gives false.
            for (Transaction transaction : transactionStack) {
                if (!unwrap(userWS).equals(transaction.getWorkspace())) {
                    if (outerTXFound) {
                        hasNestedTransactions = true;
                    }
                    continue;
                }
                outerTXFound = true;
            }
        }

        return hasNestedTransactions;
    }
}

/**
 * Returns the workspace wrapped by the given WorkspaceClientProxy. If the given workspace is not a proxy, it is
 * returned as is.
 *
 * @return The unwrapped workspace
 */

private static Workspace unwrap(Workspace wsToUnwrap) {
    Workspace rv = null;
    if (wsToUnwrap instanceof WorkspaceClientProxy) {
        WorkspaceClientProxy wcProxy = (WorkspaceClientProxy) wsToUnwrap;
        rv = WorkspaceClientProxyInternal.unwrap(wcProxy);
    }
    else {
        rv = wsToUnwrap;
    }
    return rv;
}

/**
 * Operation that should be used in emergencies. Try to rollback all outstanding transactions and if that fails, clear
 * the stack. You probably lost your data if you are calling this method.
 */
public static void clearNoException() {
    synchronized (getSessionTransactionStackLock()) {
        // Each rollback, successful or failed, pops one entry, so the loop ends; the final clear
        // discards whatever state remains.
        while (TransactionManager.getTransactionStackDepth() > 0) {
            rollbackNoException();
        }
        TransactionManager.clear();
    }
}

/**
 * Performs the rollback operation making sure no exception is thrown back to the caller.
 */
public static boolean rollbackNoException() {
    synchronized (getSessionTransactionStackLock()) {
        boolean rollbackResult = false;
        Transaction tx = null;
        try {
            // Using the throwing getter means an empty stack leads to the catch with tx null, so
            // nothing is popped and false is returned.
            tx = getActiveTransaction();
            rollbackResult = TransactionManager.rollback(tx);
        }
        catch (Exception e) {
            // After a failed rollback the transaction is still popped, so the callers' loops
            // always progress; if the transaction already reached ROLLEDBACK, the rollback is
            // assumed to have removed it.
            if (tx != null && !tx.getTransactionStatus().equals(TransactionStatus.ROLLEDBACK)) {
                removeTransactionFromStack();
            }
        }

        return rollbackResult;
    }
}

/**
 * Performs a best-effort attempt to commit all in-flight transactions. If an in-flight transaction cannot be committed
 * it will be discarded and the next transaction will be committed. This method does not throw an exception. <b>PLEASE
 * NOTE:</b> If there are not-yet-committed transactions when this operation is attempted, this operation will
 * <b>DISCARD</b> those transactions and it's very hard to debug the application because of that because all exceptions
 * that might have prevented these transactions from being committed will be swallowed. The application will behave in a
 * way that will be very hard to debug. You have been warned.
 */
public static void commitAll() {
    synchronized (getSessionTransactionStackLock()) {

        // tx persists across iterations, so if getActiveTransaction throws, the previous
        // transaction's status is the one checked.
        Transaction tx = null;
        while (TransactionManager.getTransactionStackDepth() > 0) {
            try {
                tx = getActiveTransaction();
                TransactionManager.commit(tx);
            }
            catch (Exception e) {
                // A transaction whose commit failed is popped and discarded, so the loop moves on
                // to its outer transaction instead of retrying forever.
                if (tx != null && !tx.getTransactionStatus().equals(TransactionStatus.COMMITTED)) {
                    removeTransactionFromStack();
                }
            }
        }

        // Drops the stack attribute in case the loop left an empty stack behind.
        getSession().removeAttribute(SESSION_TRANSACTION_STACK_NAME);
    }
}

// -------------------------- TRANSACTIONS STACK MANAGEMENT AND SYNCHRONIZATION --------------------------

/**
 * Returns an object to be used as a lock on the session transaction stack. The lock object is created and stored in
 * the session on first use.
 *
 * @return An object which will be used to lock upon when performing transaction management operations.
 */
public static synchronized Object getSessionTransactionStackLock() {
    // verify if there a session transaction monitor object in the session - if not create one
    Object monitorObj = getSession().getAttribute(SESSION_TRANSACTION_STACK_MONITOR_NAME);
    if (monitorObj == null) {
        monitorObj = new Object();
        getSession().setAttribute(SESSION_TRANSACTION_STACK_MONITOR_NAME, monitorObj);
    }

    return monitorObj;
}

/**
 * Retrieves the current transaction stack for the session.
 *
 * @return The transaction stack associated with the session, or null if there is none.
 */
static Stack<Transaction> getSessionTransactionStack() {
    // Null, never an empty stack, stands for "no transactions" in this session; callers test for
    // null before peeking.
    Stack<Transaction> stack = null;
    if (getSession().getAttribute(SESSION_TRANSACTION_STACK_NAME) != null) {
        stack = (Stack<Transaction>) getSession().getAttribute(SESSION_TRANSACTION_STACK_NAME);
    }
    return stack;
}

/**
 * Removes the active transaction from the session transaction stack.
 */
static void removeTransactionFromStack() {
    removeTransactionFromStack(null);
}

/**
 * Removes given transaction from stack. If transaction is null than takes transaction at stack top
 */
static void removeTransactionFromStack(Transaction tx) {
    synchronized (getSessionTransactionStackLock()) {
        Stack<Transaction> stack = getSessionTransactionStack();
        if (stack != null) {
            if (tx == null) {
                // With no explicit transaction the top is popped; removing by index lets an
                // inner-first order be broken when a specific transaction is given.
                stack.pop();
            }
            else {
                int stackLevel = stack.indexOf(tx);
                if (stackLevel != -1) {
                    stack.remove(stackLevel);
                }
            }
        }
        // Removing the attribute once the stack is empty keeps the rule that an existing stack is
        // never empty.
        if (stack != null && stack.isEmpty()) {
            getSession().removeAttribute(SESSION_TRANSACTION_STACK_NAME);
        }
    }
}

/**
 * Adds a transaction on the transactions stack.
 *
 * @param tx The transaction to be added to the stack.
 */
static void addTransactionToStack(Transaction tx) {
    synchronized (getSessionTransactionStackLock()) {
        Stack<Transaction> stack = null;
        // The stack is created lazily by the first push, matching its removal when it becomes
        // empty.
        if (getSession().getAttribute(SESSION_TRANSACTION_STACK_NAME) != null) {
            stack = (Stack<Transaction>) getSession().getAttribute(SESSION_TRANSACTION_STACK_NAME);
            stack.push(tx);
        }
        else {
            // create the transaction stack and add the first transaction to it
            stack = new Stack<Transaction>();
            stack.push(tx);
            getSession().setAttribute(SESSION_TRANSACTION_STACK_NAME, stack);
        }
    }
}

/**
 * Retrieves the Session for current thread.
 *
 * @throws TransactionException if there is no session for the current thread.
 */
static Session getSession() {
    Session session = SessionManager.getInstance().getSession();
    if (session == null) {
        throw new TransactionException(new LocalizedMessage("TX_NO_ACTIVE_VSESSION"));
    }

    return session;
}

/**
 * Backups a boxo for a nested transaction in all tx and committed tx set of parent workspaces
 *
 * @param boxo :
 *             bolikeobject to be backed up
 */
public static void backupBoxo(BusinessEntity boxo) {
    Transaction currentTX = getActiveTransaction(false);
    // Every enclosing transaction's savepoint gets its own clone, so a rollback at any nesting
    // level can restore the entity independently.
    if (currentTX != null) {
        ((WorkspaceClientImpl) currentTX.getWorkspace()).getSavepoint().addBoxo(boxo, (BusinessEntity) boxo.clone());
        if (!TransactionManager.isRootTransaction()) {
            currentTX = currentTX.getOuterTransaction();
            while (currentTX != null) {
                ((WorkspaceClientImpl) currentTX.getWorkspace()).getSavepoint().addBoxo(boxo, (BusinessEntity) boxo.clone());
                currentTX = currentTX.getOuterTransaction();
            }
        }
    }
}

static String getSessionTransactionStackName() {
    return SESSION_TRANSACTION_STACK_NAME;
}

static String getSessionTransactionStackMonitorName() {
    return SESSION_TRANSACTION_STACK_MONITOR_NAME;
}

public static String getTransactionStackContents(String messageInformation) {
    return TransactionManager.getTransactionStackContents(messageInformation);
}

public static String getTransactionStackContentsForGUI() {
    return TransactionManager.getTransactionStackContentsForGUI();
}
}
