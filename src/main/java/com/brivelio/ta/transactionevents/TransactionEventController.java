package com.brivelio.ta.transactionevents;

import com.brivelio.ta.bo.BusinessEntity;

import java.util.List;

/**
 * <p>
 * The main controller class - able to add and remove listeners on the fly.
 * EntityListener objects are stored in different scopes - global and session
 * (local).
 * </p>
 */
public final class TransactionEventController {
    /**
     * Static facade only; not to be instantiated.
     */
    private TransactionEventController() {

    }

    /**
     * Adds a new listener for a particular entity instance.
     * 
     * @param entity
     *            an instance of a certain entity
     * @param listener
     *            the listener to be attached
     */
    public static <T extends BusinessEntity> void addEntityListener(T entity,
            EntityListener<T> listener) {
        // All operations delegate to TransactionEventControllerInternal, which supplies the
        // transaction id and scope.
        TransactionEventControllerInternal.addEntityListener(entity, listener);
    }

    /**
     * Adds a new listener for a class of entities.
     * 
     * @param classid
     *            a class of certain entity
     * @param listener
     *            the listener to be attached
     */
    public static <T extends BusinessEntity> void addEntityListener(int classid,
            EntityListener<T> listener) {
        TransactionEventControllerInternal
                .addEntityListener(classid, listener);
    }

    /**
     * Adds a new transaction listener.
     * 
     * @param listener
     *            the listener to be attached
     */
    public static void addTransactionListener(TransactionListener listener) {
        // Registers in whatever scope the internal controller chooses for the current context.
        TransactionEventControllerInternal
                .addTransactionListener(listener);
    }

    /**
     * Removes a listener of an entity instance.
     * 
     * @param listener
     *            the listener to be removed
     * @param entity
     *            the instance of the entity
     */
    public static <T extends BusinessEntity> void removeEntityListener(
            EntityListener<T> listener, T entity) {
        TransactionEventControllerInternal.removeEntityListener(listener,
                entity);
    }

    /**
     * Removes a listener of a class of entities.
     * 
     * @param listener
     *            the listener to be removed
     * @param classId
     *            the class id of the entity
     */
    public static <T extends BusinessEntity> void removeEntityListener(
            EntityListener<T> listener, int classId) {
        TransactionEventControllerInternal.removeEntityListener(listener,
                classId);
    }

    /**
     * Removes a transaction listener.
     * 
     * @param listener
     *            the listener to be removed
     */
    public static <T extends TransactionListener> void removeTransactionListener(
            T listener) {
        TransactionEventControllerInternal.removeTransactionListener(listener);
    }

    /**
     * Checks if the listener is registered for the entity instance.
     * 
     * @param listener
     *            the listener
     * @param entity
     *            the instance of the entity
     * @return true if contains
     */
    public static <T extends BusinessEntity> boolean containsEntityListener(
            EntityListener<T> listener, T entity) {
        return TransactionEventControllerInternal.containsEntityListener(
                listener, entity);
    }

    /**
     * Checks if the listener is registered for the class of entities.
     * 
     * @param listener
     *            the listener
     * @param classId
     *            the class id of the entity
     * @return true if contains
     */
    public static <T extends BusinessEntity> boolean containsEntityListener(
            EntityListener<T> listener, int classId) {
        return TransactionEventControllerInternal.containsEntityListener(
                listener, classId);
    }

    /**
     * Checks if the transaction listener is registered.
     * 
     * @param listener
     *            the listener
     * @return true if contains
     */
    public static <T extends TransactionListener> boolean containsTransactionListener(
            T listener) {
        return TransactionEventControllerInternal
                .containsTransactionListener(listener);
    }

    /**
     * Sends a notification about modified BOs.
     * 
     * @param objectsModifiedIds
     *            the ids of the modified objects
     * @param be
     *            the BusinessEntity to listen
     */
    public static <T extends BusinessEntity> void addBONotification(T be,
            List<String> objectsModifiedIds) {
        // Reports the ids of objects modified together with the given entity so listeners can be
        // notified.
        TransactionEventControllerInternal.addBONotification(be,
                objectsModifiedIds);
    }

}
