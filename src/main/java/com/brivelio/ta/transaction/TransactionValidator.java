package com.brivelio.ta.transaction;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.messages.Message;
import com.brivelio.ta.messages.MessageList;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.validation.BRIVELIOValidator;
import com.brivelio.ta.validation.BRIVELIOValidatorFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is internal helper class to classify the entities by root and sub transactions, 
 * and based on that provide Bean Validation messages. 
 */
class TransactionValidator<T extends TaBusinessEntity> {
	/**
	 * Reference to the transaction this validator is bound.
	 */
    private Transaction transaction;

    /**
     * Root entities are held weakly, so an entity no longer referenced elsewhere leaves the set
     * without any explicit removal. Iteration and bulk changes must hold this set's lock.
     */
    private Set<T> rootTransactionEntitiesForValidaton = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<T, Boolean>()));
    /**
     * Sub-transaction entities are held strongly and only move into the root set when a standalone
     * transaction validates.
     */
    private Set<T> subTransactionEntitiesForValidaton = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
    private static final BRIVELIOValidator beanValidator = BRIVELIOValidatorFactory.getValidator();

    TransactionValidator(Transaction transactionImpl) {
        transaction = transactionImpl;
    }

    /**
     * Validates every root entity and returns the combined messages. Deleted entities are dropped
     * from the root set instead of being validated, so a deleted entity never yields messages.
     */
    MessageList<Message> validate() {
        MessageList<Message> messages = new MessageList<Message>();

        // this is a buffer to keep track of the entities to remove them from the validation list
        Set<T> deletes = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());

        // The same monitor guards addRootEntity and removeRootEntity, so the set cannot change
        // while it is being iterated.
        synchronized(rootTransactionEntitiesForValidaton) {
            TransactionMode mode = transaction.getTransactionMode();
            // Only standalone transactions merge in their sub-transaction entities. Regular modes
            // validate the root set alone.
            if (TransactionMode.NEW_STANDALONE.equals(mode)
            		|| TransactionMode.OLD_STANDALONE.equals(mode)) {
                rootTransactionEntitiesForValidaton.addAll(subTransactionEntitiesForValidaton);
            }
            Iterator<T> iterator = rootTransactionEntitiesForValidaton.iterator();
            while (iterator.hasNext()) {
                T entity = iterator.next();

                // there are two cases when an entity could be deleted:
                // either the entity itself is deleted or the entity has been registered to delete
                // in Workspace.

                // when the entity is marked as deleted or marked as to delete in workspace, its
                // relationships are no longer to be checked. If we don't remove these, then
                // objects which are purposely deleted can be incorrectly regarded as having
                // an invalid relationship.
                boolean remove = false;

                if (entity.isDeleted())
                    remove = true;
                else {
                    Workspace workspace = transaction.getWorkspace();

                    // getDeletes may return null or be empty; both cases skip the contains check.
                    Collection<?> workspaceDeletes = workspace.getDeletes();
                    if (workspaceDeletes!= null && !workspaceDeletes.isEmpty() && workspaceDeletes.contains(entity))
                        remove = true;
                }

                if (remove)
                    // schedule the entity for removal from the validation list.
                    deletes.add(entity);
                else {
                    // read the entity first if it has not been loaded yet
                    if (entity.isNeedToRead()) {
                    	// preAccess needs a reference, so a plain BusinessEntity is converted
                    	// through ref().
                    	BusinessEntityRef ref = entity instanceof BusinessEntityRef ? (BusinessEntityRef)entity : ((BusinessEntity)entity).ref();
                    	Factory.getBusinessEntityManager().preAccess(ref, true);
                    }
                    messages.addAll(beanValidator.validate(entity));
                }
            }

            // removing all the entities marked for deletion from the validation list.
            if (!deletes.isEmpty())
                rootTransactionEntitiesForValidaton.removeAll(deletes);

		}

        return messages;
    }

    /**
     * Clearing is not done under the root set's lock, so it can run concurrently with validate().
     */
    void clear() {
        rootTransactionEntitiesForValidaton.clear();
        subTransactionEntitiesForValidaton.clear();
    }

    void addRootEntity(T businessEntity) {
    	synchronized(rootTransactionEntitiesForValidaton) {
    		rootTransactionEntitiesForValidaton.add(businessEntity);
		}
    }
    
    void removeRootEntity(T businessEntity) {
    	synchronized(rootTransactionEntitiesForValidaton) {
    		rootTransactionEntitiesForValidaton.remove(businessEntity);
    	}
    }
    
    /**
     * This is a read-only view, not a copy. Callers iterating it should hold its lock.
     */
    Set<T> getRootEntities() {
        return Collections.unmodifiableSet(rootTransactionEntitiesForValidaton);
    }

    void addSubEntity(T businessEntity) {
        subTransactionEntitiesForValidaton.add(businessEntity);
    }

    /**
     * This returns the live set, so callers can change what is validated.
     */
    Set<T> getSubEntities() {
        return subTransactionEntitiesForValidaton;
    }
}
