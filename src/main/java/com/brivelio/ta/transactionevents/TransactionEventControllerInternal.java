/*
 * Static registry and dispatcher for commit listeners, backed by one shared ListenerList. Entity
 * listeners attach either to a single entity or to a class id, and transaction listeners attach to
 * no target. Methods without the ApplicationScope suffix tag the registration with the id returned
 * by TransactionManagerInternal.getActiveTransactionId(false), while the ApplicationScope variants
 * register without an id. The fire methods look up the listener set for a transaction id, and for
 * an entity where one is given, then call preCommit or postCommit on each listener.
 * registerGlobalListeners builds listeners from classes by reflection and adds them at application
 * scope.
 */
package com.brivelio.ta.transactionevents;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.reflections.ReflectionsHelper;
import com.brivelio.ta.transaction.TransactionException;
import com.brivelio.ta.transaction.TransactionManagerInternal;
import com.brivelio.ta.util.LocalizedMessage;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

/**
 * An internal hub for managing transaction and entity listeners (create, remove and fire).
 */
public final class TransactionEventControllerInternal
{
    /**
     * Every member is static, and the private constructor blocks instantiation.
     */
    private TransactionEventControllerInternal()
    {
    }

    /**
     * Single store shared by every method here and by every caller. Each remove and contains
     * variant passes the same arguments as its add counterpart, so a listener added with one scope
     * and target is looked up again with that same scope and target.
     */
    private static final ListenerList LISTENERS = new ListenerList();

    /**
     * Scoped to the active transaction. The id is read at call time, so the same call made under a
     * different active transaction registers under a different id.
     */
    public static <T extends BusinessEntity> void addEntityListener(T entity,
        EntityListener<T> listener)
    {
        LISTENERS.add(listener, entity, TransactionManagerInternal.getActiveTransactionId(false));
    }

    public static <T extends BusinessEntity> void addEntityListenerApplicationScope(int classid,
        EntityListener<T> listener)
    {
        LISTENERS.add(listener, classid);
    }

    public static <T extends BusinessEntity> void addEntityListener(int classid,
        EntityListener<T> listener)
    {
        LISTENERS.add(listener, classid, TransactionManagerInternal.getActiveTransactionId(false));
    }

    public static void addTransactionListenerApplicationScope(TransactionListener listener)
    {
        LISTENERS.add(listener);
    }

    public static void addTransactionListener(TransactionListener listener)
    {
        LISTENERS.add(listener, TransactionManagerInternal.getActiveTransactionId(false));
    }

    public static <T extends BusinessEntity> void removeEntityListener(
        EntityListener<T> listener, T entity)
    {
        LISTENERS.remove(listener, entity, TransactionManagerInternal.getActiveTransactionId(false));
    }

    public static <T extends BusinessEntity> void removeEntityListener(
        EntityListener<T> listener, int classId)
    {
        LISTENERS.remove(listener, classId, TransactionManagerInternal.getActiveTransactionId(
            false));
    }

    public static <T extends BusinessEntity> void removeEntityListenerApplicationScope(
        EntityListener<T> listener, int classId)
    {
        LISTENERS.remove(listener, classId);
    }

    /**
     * Takes the transaction id explicitly instead of reading the active one, so the entity
     * listeners of any given transaction id can be dropped.
     */
    public static <T extends BusinessEntity> void removeEntityListeners(String transactionId)
    {
        LISTENERS.removeEntityListeners(transactionId);
    }

    public static <T extends TransactionListener> void removeTransactionListener(T listener)
    {
        LISTENERS.remove(listener, TransactionManagerInternal.getActiveTransactionId(false));
    }

    public static <T extends TransactionListener> void removeTransactionListenerApplicationScope(
        T listener)
    {
        LISTENERS.remove(listener);
    }

    public static void removeTransactionListeners(String transactionId)
    {
        LISTENERS.removeTransactionListeners(transactionId);
    }

    /**
     * Delegates to the one shared store, so the effect reaches every caller of this class, not
     * just the current transaction.
     */
    public static void removeAllListeners()
    {
        LISTENERS.removeAll();
    }

    public static <T extends BusinessEntity> boolean containsEntityListener(
        EntityListener<T> listener, T entity)
    {
        return LISTENERS.contains(listener, entity, TransactionManagerInternal.getActiveTransactionId(
            false));
    }

    public static <T extends BusinessEntity> boolean containsEntityListenerApplicationScope(
        EntityListener<T> listener, int classId)
    {
        return LISTENERS.contains(listener, classId);
    }

    public static <T extends BusinessEntity> boolean containsEntityListener(
        EntityListener<T> listener, int classId)
    {
        return LISTENERS.contains(listener, classId, TransactionManagerInternal.getActiveTransactionId(
            false));
    }

    public static <T extends TransactionListener> boolean containsTransactionListenerApplicationScope(
        T listener)
    {
        return LISTENERS.contains(listener);
    }

    public static <T extends TransactionListener> boolean containsTransactionListener(T listener)
    {
        return LISTENERS.contains(listener, TransactionManagerInternal.getActiveTransactionId(
                false));
    }

    /**
     * Unlike the other methods, this one does not touch LISTENERS; it records the entity and the
     * modified ids on the active transaction's workspace.
     */
    public static <T extends BusinessEntity> void addBONotification(T be,
        List<String> objectsModifiedIds)
    {
        TransactionManagerInternal.getActiveWorkspace().addBONotification(be, objectsModifiedIds);
    }

    /**
     * Both merge methods delegate with the ids in from-then-to order, so swapping the arguments
     * changes which transaction's registrations are the source.
     */
    public static void mergeTransactionListeners(String fromTransactionId, String toTransactionId)
    {
        LISTENERS.mergeTransactionListeners(fromTransactionId, toTransactionId);
    }

    public static void mergeEntityListeners(String fromTransactionId, String toTransactionId)
    {
        LISTENERS.mergeEntityListeners(fromTransactionId, toTransactionId);
    }

    public static Set<TransactionListener> getListeners(String transactionId)
    {
        return LISTENERS.get(transactionId);
    }

    public static Set<EntityListener<? extends BusinessEntity>> getListeners(
        BusinessEntity entity, String transactionId)
    {
        return LISTENERS.get(entity, transactionId);
    }

    public static void fireEntityPreCommitListeners(BusinessEntity entity, String transactionId)
    {
        Set<EntityListener<? extends BusinessEntity>> listeners = getListeners(entity,
            transactionId);

        // The loop variable uses the raw EntityListener type so that a BusinessEntity can be
        // passed to preCommit; with the wildcard element type the compiler would reject the call.
        // Listeners run in the iteration order of the returned set, and an exception from one of
        // them ends the loop before the rest run.
        for (EntityListener entityListener : listeners)
        {
            entityListener.preCommit(entity);
        }

    }

    public static void fireEntityPostCommitListeners(BusinessEntity entity, String transactionId)
    {
        Set<EntityListener<? extends BusinessEntity>> listeners = getListeners(entity,
            transactionId);

        // Same lookup and loop as the pre-commit variant, so the same raw-type reason and
        // exception behaviour apply.
        for (EntityListener entityListener : listeners)
        {
            entityListener.postCommit(entity);
        }

    }

    public static void fireTransactionPreCommitListeners(String transactionId)
    {
        Set<TransactionListener> listeners = getListeners(transactionId);

        // Calls preCommit on each listener in the set for this id; a listener that throws ends the
        // loop, and the exception reaches the caller.
        for (TransactionListener transactionListener : listeners)
        {
            transactionListener.preCommit();
        }

    }

    public static void fireTransactionPostCommitListeners(String transactionId)
    {
        Set<TransactionListener> listeners = getListeners(transactionId);

        // Calls postCommit in the same way; an exception from one listener skips the remaining
        // ones.
        for (TransactionListener transactionListener : listeners)
        {
            transactionListener.postCommit();
        }

    }

    /**
     * Entries are tested against EntityListener first, so a class assignable to both types goes
     * only through entity registration. Null entries and classes assignable to neither type are
     * skipped without error.
     */
    public static void registerGlobalListeners(Set<Class<?>> listenerClasses)
    {
        for (Class<?> listenerClass : listenerClasses)
        {
            if (listenerClass == null)
            {
                continue;
            }
            else if (EntityListener.class.isAssignableFrom(listenerClass))
            {
                registerEntityListener(listenerClass);
            }
            else if (TransactionListener.class.isAssignableFrom(listenerClass))
            {
                registerTransactionListener(listenerClass);
            }
        }
    }

    private static void registerTransactionListener(Class<?> listenerClass)
    {
        // The priority comes from the class's Listener annotation, and the new instance is added
        // at application scope with no transaction id.
        Listener listenerAnnotation = listenerClass.getAnnotation(Listener.class);
        TransactionListener listener = (TransactionListener) ReflectionsHelper.instantiateClass(
            listenerClass);
        listener.setPriority(listenerAnnotation.priority());
        addTransactionListenerApplicationScope(listener);
    }

    private static void registerEntityListener(Class<?> listenerClass)
    {
        // A listener class whose entity type resolves to null is skipped silently, with no
        // registration and no exception.
        Type genericType = ReflectionsHelper.getEntityListenerGenericType(listenerClass);
        int classId = 0;
        EntityListener<?> listener = null;
        Object[] params = null;
        if (genericType != null)
        {
            // A failure while instantiating, resolving the class id or reading the priority is
            // captured as the class name plus the exception message.
            try
            {
                listener = (EntityListener<?>) ReflectionsHelper.instantiateClass(listenerClass);
                // The resolved generic type is cast to Class to look up the class id the listener
                // is registered under.
                classId = ClassInformationHelper.getBoClassId((Class)genericType);
                Listener listenerAnnotation = listenerClass.getAnnotation(Listener.class);
                listener.setPriority(listenerAnnotation.priority());
                addEntityListenerApplicationScope(classId, listener);
            }
            catch (Exception e)
            {
                params = new Object[] {listenerClass.getName(), e.getMessage()};
            }
            // The throw sits outside the try, so this TransactionException is not itself caught by
            // the catch of Exception above.
            if (params != null)
            {
                throw new TransactionException(new LocalizedMessage(
                    "IMPOSSIBLE_TO_REGISTER_LISTENER", params));
            }
        }
    }

}
