package com.brivelio.ta.transaction;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.messages.Message;
import com.brivelio.ta.messages.MessageList;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 *
 * Use for User Transaction Management.
 * <p>
 * In order to implement the Transaction Management the developer should use the transaction management public interface
 * that is implemented in <code>TransactionManager</code> class.
 * <p>
 * A new Transaction is<br>
 * <li>created by a call to the {@link #create()} method
 * -- makes the newly created transaction the active one</li>
 * <li>committed by a call to the {@link #commit()} method</li>
 * <li>rolled back by a call to the {@link #rollback()} method</li>
 *
 * <p>
 * Example:
 * <pre>
 *        try {
 *
 *            TransactionManager.create();
 *
 *            // **** perform business operation
 *
 *            TransactionManager.commit();
 *        }
 *        finally
 *        {
 *                 if(TransactionManager.getTransactionStackDepth() > 0){
 *                       // clean up a transaction that was not committed
 *                       TransactionManager.rollback();
 *                }
 *        }
 * </pre>
 *
 */
public final class TransactionManager {
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(TransactionManager.class.getName()));

    private TransactionManager() {
        // non-instantiable and non-inheritable
    }

    /**
     *
     * Create a new <code>Transaction</code>.
     *
     * @return true if created new Transaction, false if joined an existing
     *         active one
     */
    public static boolean create() {
        return TransactionManagerInternal.create(TransactionMode.NEW_REGULAR);
    }

    /**
     *
     * Variant of create() that starts the new TX in "standalone mode".
     * A standalone TX has to be ended by {@link #commitStandalone()} or
     * {@link #rollbackStandalone()}.
     *
     * Usage example:
     *
     <code>
     com.brivelio.ta.transaction.TransactionManager.createStandalone();
     ...
     com.brivelio.ta.transaction.TransactionManager.commitStandalone();
     </code>
     *
     * @return true if created new Transaction, false if joined an existing
     *         active one
     */
     public static boolean createStandalone(){
        return TransactionManagerInternal.create(TransactionMode.NEW_STANDALONE);
    }

    /**
     *
     * Commit the active transaction.
     *
     * @return true if commited a root transaction, false if at least one transaction in the transaction stack will be left active.
     *
     */
    public static boolean commit() {
        return commit(TransactionMode.NEW_REGULAR);
    }

    /**
     *
     * Analog for commit() for standalone TXs.
     * For more details on standalone TXs see {@link #createStandalone()}.
     *
     *
     * Commit the active transaction.

     *
     * @return true if commited a root transaction, false if at least one transaction in the transaction stack will be left active.
     *
     */
    public static boolean commitStandalone() {
        return commit(TransactionMode.NEW_STANDALONE);
    }

    static boolean commit(TransactionMode txMode) {
        return commit(txMode, null, null);
    }

    static boolean commit(TransactionMode txMode, Transaction tx, WorkspaceClientImpl ws) {
        // All stack reads and changes happen under the session stack lock, so that resolving the
        // target and committing it is one step for the session.
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            Transaction txToCommit = null;
            if (tx != null) {
                // An explicit transaction wins over the workspace and the active stack.
                txToCommit = tx;
            } else if (ws != null) {
                txToCommit = TransactionManagerInternal.getTransaction(ws);
                // A workspace with no owning transaction is committed directly; the mode check
                // below is skipped on this path.
                if (txToCommit == null) {
                    return ws.commit();
                }
            } else {
                // The true argument asks for the active transaction in the strict form; the caller
                // relies on a non-null result, because commit(Transaction) dereferences it.
                txToCommit = TransactionManagerInternal.getActiveTransaction(true);
            }

            // A regular commit may not end a standalone transaction, nor the reverse. A null mode
            // turns the check off for internal callers.
            if (txToCommit != null && txMode != null && txToCommit.getTransactionMode() != txMode) {
                throw new TransactionException(new LocalizedMessage(TransactionException.TX_WRONG_METHOD_USAGE));
            }

            return commit(txToCommit);
        }
    }

    static boolean commit(Transaction tx)
    {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock())
        {
            boolean commitWasTopLevel = false;
            // A transaction marked by setRollbackOnly can only be rolled back; the status is left
            // untouched, so the caller can still roll it back.
            if(tx.getTransactionStatus().equals(TransactionStatus.ROLLBACK_ONLY)){
                throw new TransactionException(new LocalizedMessage(TransactionException.TX_NO_COMMIT_ALLOWED_WHEN_IN_ROLLBACK_ONLY));
            }

            // The status moves to PRECOMMITTING before the commit, so that code run during the
            // commit sees that it is in progress.
            tx.setTransactionStatus(TransactionStatus.PRECOMMITTING);
            commitWasTopLevel = tx.commit();
            // The transaction is removed only after tx.commit returns. If the commit throws, it
            // stays on the stack for the caller's rollback.
            TransactionManagerInternal.removeTransactionFromStack(tx); //commit is always a successful removal from stack
            return commitWasTopLevel;
        }
    }


    /**
     * Registers reserved entities with the active transaction, to be released when it is committed.
     *
     * @param entities entities to be released after current transaction is committed
     */
    public static void addReservationsToClearOnCommit(Map<Oid, BusinessEntity> entities) {
        Transaction currentTransaction = TransactionManagerInternal.getActiveTransaction(true);
        currentTransaction.addReservationsToClearOnCommit(entities);
    }

    /**
     * Registers reserved entities with the active transaction, to be released when it is committed.
     *
     * @param entities entities to be released after current transaction is committed
     */
    public static void addReservationsToClearOnCommit(Collection<BusinessEntity> entities) {
        // An insertion-ordered map keyed by Oid; entities sharing an Oid collapse to the last one
        // given. A null entity fails on getOid.
        Map<Oid, BusinessEntity> notNullEntities = new LinkedHashMap<Oid, BusinessEntity>();

        for (BusinessEntity entity : entities) {
            notNullEntities.put(entity.getOid(), entity);
        }
        addReservationsToClearOnCommit(notNullEntities);
    }

    /**
     * Registers a reserved entity with the active transaction, to be released when it is committed.
     *
     * @param entity entity to be released after current transaction is committed
     */
    public static void addReservationToClearOnCommit(BusinessEntity entity) {
        Map<Oid, BusinessEntity> notNullEntities = new LinkedHashMap<Oid, BusinessEntity>();
        notNullEntities.put(entity.getOid(), entity);
        addReservationsToClearOnCommit(notNullEntities);
    }

    /**
     *
     * Rollback the active transaction.
     *
     * @return true iff rolled back a root transaction, false if at least one transaction in the transaction stack will be left active.
     */
    public static boolean rollback() {
        return rollback(TransactionMode.NEW_REGULAR);
    }

    /**
     *
     * Analog for rollback() for standalone TXs.
     *
     * @return true iff rolled back a root transaction, false if at least one transaction in the transaction stack will be left active.
     */
    public static boolean rollbackStandalone() {
        return rollback(TransactionMode.NEW_STANDALONE);
    }

    static boolean rollback(TransactionMode txMode) {
        return rollback(txMode, null, null);
    }

    static boolean rollback(TransactionMode txMode, Transaction tx, WorkspaceClientImpl ws) {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            Transaction txToRollback = null;
            if (tx != null) {
                txToRollback = tx;
            } else if (ws != null) {
                txToRollback = TransactionManagerInternal.getTransaction(ws);
                if (txToRollback == null) {
                    return ws.rollback();
                }
            } else {
                txToRollback = TransactionManagerInternal.getActiveTransaction(true);
            }

            if (txToRollback != null && txMode != null && txToRollback.getTransactionMode() != txMode) {
                throw new TransactionException(new LocalizedMessage(TransactionException.TX_WRONG_METHOD_USAGE));
            }

            return rollback(txToRollback);
        }
    }

    static boolean rollback(Transaction tx)
    {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock())
        {
            // The rollback result is captured before removal, so the transaction leaves the stack
            // even when it was not a root.
            boolean rv = tx.rollback();
            TransactionManagerInternal.removeTransactionFromStack(tx);
            return rv;
        }
    }

    /**
     * Rollback every active transaction. Clear the transaction stack attribute from the session.
     */
    public static void clear() {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            // Rolls back from the top down until the stack is empty. Each pass removes exactly one
            // transaction, so the loop ends.
            while (getTransactionStackDepth()>0) {
                rollback(TransactionManagerInternal.getActiveTransaction());
            }
            // The stack attribute is dropped from the session only after every transaction has
            // been rolled back.
            TransactionManagerInternal.getSession().removeAttribute(TransactionManagerInternal.getSessionTransactionStackName());
        }
    }


    /**
     * Validate the active transaction.
     *
     * @return a list of transaction validation messages
     */
    public static MessageList<Message> validate() {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            MessageList<Message> messages = new MessageList<Message>();
            // The false argument tolerates having no transaction; in that case an empty list is
            // returned rather than an error.
            Transaction activeTransaction = TransactionManagerInternal.getActiveTransaction(false);
            if (activeTransaction != null) {
                 if (logger.isDebugEnabled()) {
                    logger.debug("Validation of the POJO started.");
                }
                messages.addAll(activeTransaction.validate());
             } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("No active transaction found, skipping validation.");
                }
            }
            return messages;
        }
    }


    /**
     *
     * Returns a text representing the contents of the TransactionStack. Use
     * for logging and troubleshooting.
     *
     */
    static String getTransactionStackContentsForGUI() {
        return getTransactionStackContents(null, true);
    }


    /**
     *
     * Returns a text representing the contents of the TransactionStack. Use
     * for logging and troubleshooting.
     *
     */
    static String getTransactionStackContents(String message) {
        return getTransactionStackContents(message, false);
    }

    /**
     * forGUI leaves out transaction ids from the text and passes the flag on to each transaction's
     * own log output.
     */
    private static String getTransactionStackContents(String message, boolean forGUI) {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            StringBuilder sb = new StringBuilder();

            if (message != null) {
                sb.append(message).append(" - ");
            }

            Stack<Transaction> transactionStack = TransactionManagerInternal.getSessionTransactionStack();

            // A missing stack and an empty stack both produce the same "empty" text.
            if (transactionStack != null && !transactionStack.isEmpty()) {
                sb.append("TX Stack Contents Depth = ").append(transactionStack.size());
                Iterator<Transaction> txIter = transactionStack.iterator();
                // The depth counts up from 1 in iterator order. For a Stack that order is bottom
                // to top, so #1 is the outermost transaction.
                int depth = 0;
                Transaction tx;

                while (txIter.hasNext()) {
                    tx = txIter.next();
                    depth++;

                    sb.append("\n-------\n");
                    sb.append("\n\tTX Depth #").append(depth).append(",  TX #").append(tx.getInstanceNo());

                    if (!forGUI) {
                        sb.append(", TX id ").append(tx.getTransactionId());
                    }

                    //Now for mode
                    switch (tx.getTransactionMode()) {
                        case OLD_REGULAR:
                            sb.append(" [Mode=OLD_REGULAR]");
                            break;
                        case OLD_STANDALONE:
                            sb.append(" [Mode=OLD_STANDALONE]");
                            break;
                        case NEW_REGULAR:
                            sb.append(" [Mode=NEW_REGULAR]");
                            break;
                        case NEW_STANDALONE:
                            sb.append(" [Mode=NEW_STANDALONE]");
                            break;
                    }


                    sb.append(tx.logContents(forGUI));
                }
            } else {
                sb.append("TX Stack Contents is empty");
            }

            return sb.toString();
        }
    }

    /**
     *
     * Returns the depth of the TransactionStack.
     *
     */
    public static int getTransactionStackDepth() {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            // A session with no stack attribute reports depth 0, the same as an empty stack.
            int stackSize = 0;
            Stack<Transaction> transactionStack = TransactionManagerInternal.getSessionTransactionStack();

            if (transactionStack != null) {
                stackSize = transactionStack.size();
            }

            return stackSize;
        }
    }

    public static String getTransactionId() {
        Transaction tx = TransactionManagerInternal.getActiveTransaction(false);
        if (tx != null) {
            return tx.getTransactionId();
        } else {
            return null;
        }
    }


    public static boolean isRootTransaction() {
        // Unlike getTransactionId, this uses the strict lookup, so there must be an active
        // transaction.
        Transaction activeTx = TransactionManagerInternal.getActiveTransaction(true);
        return activeTx.isRootTransaction();
    }

    public static boolean isRollbackOnly() {
        Transaction activeTx = TransactionManagerInternal.getActiveTransaction(true);
        return activeTx.isRollbackOnly();
    }

    /**
     *
     * Marks the current active transaction as rollback only; a later commit of it is refused.
     */
    public static void setRollbackOnly() {
        // The mark applies only to the active transaction. A later commit of it throws
        // TX_NO_COMMIT_ALLOWED_WHEN_IN_ROLLBACK_ONLY.
        Transaction activeTx = TransactionManagerInternal.getActiveTransaction(true);
        activeTx.setRollbackOnly();
    }


    /**
     * Removes the specified entity from the current validation scope of the transaction.
     *
     * @param businessEntity the entity. The systems checks the canAttach property of the Business Entity.
     * If the entity is prevented from attaching nothing will be done.
     *
     */
    public static <T extends BusinessEntity> void removeFromValidationScope(T businessEntity) {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            // If there is no active transaction, or the entity may not attach, nothing is done and
            // no error is raised.
            if (TransactionManagerInternal.getActiveTransaction(false) != null && TransactionManagerInternal.isCanAttachBusinessEntity(businessEntity)) {
                TransactionManagerInternal.getActiveTransaction(false).removeEntityFromValidation(businessEntity);
            }
        }
    }

    /**
     * Adds the specified entity to the current validation scope of the transaction.
     *
     * @param businessEntity the entity. The systems checks the canAttach property of the Business Entity.
     * If the entity is prevented from attaching nothing will be done.
     * @param attachTotransaction true to add the entity to the transaction validation, false to add it to the standalone validation.
     *
     */
    public static <T extends BusinessEntity> void addToValidationScope(T businessEntity, boolean attachTotransaction) {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            // The flag chooses between transaction validation and standalone validation. Both
            // branches need an active transaction and an attachable entity; otherwise nothing
            // happens.
            if (TransactionManagerInternal.getActiveTransaction(false) != null && TransactionManagerInternal.isCanAttachBusinessEntity(businessEntity) && attachTotransaction ) {
                TransactionManagerInternal.getActiveTransaction(false).addEntityToValidation(businessEntity);
            } else if(TransactionManagerInternal.getActiveTransaction(false) != null && TransactionManagerInternal.isCanAttachBusinessEntity(businessEntity) && ! attachTotransaction ) {
                TransactionManagerInternal.getActiveTransaction(false).addEntityToStandaloneValidation(businessEntity);
            }
        }
    }


    /**
     * Checks if a business entity instance is a part of a current to this tx scope
     * @param bo the entity
     */
     public static boolean isInTransactionScope(BusinessEntity bo) {
        synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {
            boolean result = false;
            // A null entity, or an empty stack, gives false without touching the stack.
            if(getTransactionStackDepth() > 0 && bo != null) {
                result = TransactionManagerInternal.getActiveTransaction().isInTransactionScope( bo);
            }
            return result;
        }
    }


    /**
     * Adds the specified entity to the current validation scope of the transaction.
     *
     * @param businessEntity the entity. The systems checks the canAttach property of the Business Entity.
     * If the entity is prevented from attaching nothing will be done.
     *
     */
    public static <T extends BusinessEntity> void addToValidationScope(T businessEntity) {
        addToValidationScope(businessEntity, true);
    }


    public static Set<BusinessEntity> getAllModifiedEntities() {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            // There is no depth check here, unlike in isInTransactionScope, so call this only
            // while a transaction is active. The same applies to the three getters below.
            return TransactionManagerInternal.getActiveTransaction().getAllModifiedEntities();
        }
    }

    public static Set<BusinessEntity> getTransientModifiedEntities() {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            return TransactionManagerInternal.getActiveTransaction().getTransientModifiedEntities();
        }
    }

    public static Set<BusinessEntity> getPersistentModifiedEntities() {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            return TransactionManagerInternal.getActiveTransaction().getPersistentModifiedEntities();
        }
    }

    public static Set<BusinessEntity> getDeletedEntities() {
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            return TransactionManagerInternal.getActiveTransaction().getDeletedEntities();
        }
    }

}
