package com.brivelio.ta.transactionevents;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.session.SessionManager;
import com.brivelio.ta.transaction.TransactionException;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.util.LocalizedMessage;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Holds global and transaction scoped listeners. Listeners are kept sorted by
 * their priority. A priority can be reserved by only one listener at a time,
 * shared across all scopes; transaction scoped listeners are stored in the
 * session.
 * </p>
 */
class ListenerList {
    /**
     * Session attribute keys; each holds a map from transaction id to that transaction's
     * listeners.
     */
    private static final String LOC_TR_LIS = "LOCAL_TRANSACTION_LISTENERS";
    private static final String LOC_EN_IN_LIS = "LOCAL_ENTITY_INSTANCE_LISTENERS";
    private static final String LOC_EN_CL_LIS = "LOCAL_ENTITY_CLASS_LISTENERS";
    /**
     * Static, so priorities are shared by every ListenerList instance and every session, not only
     * by this holder.
     */
    private static final PriorityStack ENTITY_PRIORITIES = new PriorityStack();
    private static final PriorityStack TRANSACTION_PRIORITIES = new PriorityStack();

    /**
     * Global entity listeners, keyed by class id and shared by all sessions.
     */
    private Map<Integer, SortedSet<EntityListener<? extends BusinessEntity>>> globalEntityListeners = new ConcurrentHashMap<Integer, SortedSet<EntityListener<? extends BusinessEntity>>>();

    /**
     * TreeSet orders by compareTo, so two listeners with equal priority collapse into one entry.
     */
    private SortedSet<TransactionListener> globalTransactionListeners = new TreeSet<TransactionListener>();

    /**
     * Default constructor. Initializes an empty listener holder.
     */
    public ListenerList() {

    }

    private Map<Integer, SortedSet<EntityListener<? extends BusinessEntity>>> getGlobalEntityListener() {
        return globalEntityListeners;
    }

    private Set<TransactionListener> getGlobalTransactionListener() {
        return globalTransactionListeners;
    }

    @SuppressWarnings("unchecked")
    private Map<Integer, SortedSet<EntityListener<? extends BusinessEntity>>> getLocalEntityClassListener(
            String transactionId) {
        Map<String, Map<Integer, SortedSet<EntityListener<? extends BusinessEntity>>>> map = null;
        // Creates the per-session map lazily on first use; the check-then-put is not atomic across
        // concurrent callers in one session.
        if (getSession().getAttribute(LOC_EN_CL_LIS) != null) {
            map = (Map<String, Map<Integer, SortedSet<EntityListener<? extends BusinessEntity>>>>) getSession()
                    .getAttribute(LOC_EN_CL_LIS);
        } else {
            map = new ConcurrentHashMap<String, Map<Integer, SortedSet<EntityListener<? extends BusinessEntity>>>>();
            getSession().putValue(LOC_EN_CL_LIS, map);
        }
        // Creates an empty per-transaction map on first access, so reads for an unknown id also
        // leave an empty entry behind.
        if (!map.containsKey(transactionId)) {
            ConcurrentHashMap<Integer, SortedSet<EntityListener<? extends BusinessEntity>>> value = new ConcurrentHashMap<Integer, SortedSet<EntityListener<? extends BusinessEntity>>>();
            map.put(transactionId, value);
        }

        return map.get(transactionId);
    }

    @SuppressWarnings("unchecked")
    private Map<Oid, SortedSet<EntityListener<? extends BusinessEntity>>> getLocalEntityInstanceListener(
            String transactionId) {
        Map<String, Map<Oid, SortedSet<EntityListener<? extends BusinessEntity>>>> map = null;
        if (getSession().getAttribute(LOC_EN_IN_LIS) != null) {
            map = (Map<String, Map<Oid, SortedSet<EntityListener<? extends BusinessEntity>>>>) getSession()
                    .getAttribute(LOC_EN_IN_LIS);
        } else {
            map = new ConcurrentHashMap<String, Map<Oid, SortedSet<EntityListener<? extends BusinessEntity>>>>();
            getSession().putValue(LOC_EN_IN_LIS, map);
        }
        if (!map.containsKey(transactionId)) {
            ConcurrentHashMap<Oid, SortedSet<EntityListener<? extends BusinessEntity>>> value = new ConcurrentHashMap<Oid, SortedSet<EntityListener<? extends BusinessEntity>>>();
            map.put(transactionId, value);
        }

        return map.get(transactionId);
    }

    @SuppressWarnings("unchecked")
    private Set<TransactionListener> getLocalTransactionListener(
            String transactionId) {
        Map<String, Set<TransactionListener>> map = null;
        if (getSession().getAttribute(LOC_TR_LIS) != null) {
            map = (Map<String, Set<TransactionListener>>) getSession()
                    .getAttribute(LOC_TR_LIS);
        } else {
            map = new ConcurrentHashMap<String, Set<TransactionListener>>();
            getSession().putValue(LOC_TR_LIS, map);
        }
        if (!map.containsKey(transactionId)) {
            TreeSet<TransactionListener> value = new TreeSet<TransactionListener>();
            map.put(transactionId, value);
        }

        return map.get(transactionId);
    }

    /**
     * Every session-scoped operation needs an active session; without one this throws rather than
     * returning null.
     */
    static Session getSession() {
        Session session = SessionManager.getInstance().getSession();
        if (session == null) {
            throw new TransactionException(new LocalizedMessage(
                    "TX_NO_ACTIVE_VSESSION"));
        }

        return session;
    }

    /**
     * Adds a new EntityListener for a particular BO instance. Listeners are
     * kept sorted by priority.
     * 
     * 
     * @param listener
     *            the listener to be registered
     * @param bo
     *            the entity to which this listener is being registered
     * @param transactionId
     *            unique identifier of the transaction
     */
    public void add(EntityListener<? extends BusinessEntity> listener,
            BusinessEntity bo, String transactionId) {
        // Transaction-scoped listeners are refused when no transaction is open.
        if (TransactionManager.getTransactionStackDepth() == 0) {
            Object[] params = { listener.getClass().getName() };
            throw new TransactionException(new LocalizedMessage(
                    "NOT_POSSIBLE_TO_ADD_LISTENER_WHEN_NO_ACTIVE_TX", params));
        } else {
            Oid oid = bo.getOid();

            // A transient entity inside the transaction is keyed by its reserved persistent oid,
            // so later lookups for the same entity must apply the same rule to find it.
            if (bo.isTransient() && TransactionManager.isInTransactionScope(bo)) {
                oid = EntityHelper.reservePersistentOid(bo);
            }

            SortedSet<EntityListener<? extends BusinessEntity>> byInstance = getLocalEntityInstanceListener(
                    transactionId).get(oid);
            if (byInstance == null) {
                // The empty set is stored before the priority check, so a rejected listener still
                // leaves an empty entry and makes contains report true.
                byInstance = new TreeSet<EntityListener<? extends BusinessEntity>>();
                getLocalEntityInstanceListener(transactionId).put(oid,
                        byInstance);
            }

            // Reservation is global across all entity scopes: a priority taken by a listener in
            // any other transaction or the global scope makes this fail.
            boolean available = ENTITY_PRIORITIES.reserve(listener);
            if (!available) {
                Object[] params = { listener.getPriority(),
                        listener.getClass().getName() };
                throw new TransactionException(
                        new LocalizedMessage(
                                "TWO_LISTENERS_WITH_SAME_PRIORITY_ARE_PROHIBITED",
                                params));
            }

            byInstance.add(listener);
        }
    }

    /**
     * Adds a new EntityListener for a particular BO class id within a
     * transaction. Listeners are kept sorted by priority.
     * 
     * 
     * @param listener
     *            the listener to be registered
     * @param classid
     *            the BO class id to which this listener is being registered
     * @param transactionId
     *            unique identifier of the transaction
     */
    public void add(EntityListener<? extends BusinessEntity> listener,
            int classid, String transactionId) {
        if (TransactionManager.getTransactionStackDepth() == 0) {
            Object[] params = { listener.getClass().getName() };
            throw new TransactionException(new LocalizedMessage(
                    "NOT_POSSIBLE_TO_ADD_LISTENER_WHEN_NO_ACTIVE_TX", params));
        } else {
            SortedSet<EntityListener<? extends BusinessEntity>> byClassId = getLocalEntityClassListener(
                    transactionId).get(classid);
            if (byClassId == null) {
                byClassId = new TreeSet<EntityListener<? extends BusinessEntity>>();
                getLocalEntityClassListener(transactionId).put(classid,
                        byClassId);
            }

            boolean available = ENTITY_PRIORITIES.reserve(listener);
            if (!available) {
                Object[] params = { listener.getPriority(),
                        listener.getClass().getName() };
                throw new TransactionException(
                        new LocalizedMessage(
                                "TWO_LISTENERS_WITH_SAME_PRIORITY_ARE_PROHIBITED",
                                params));
            }

            byClassId.add(listener);
        }
    }

    /**
     * Adds a new EntityListener for a particular BO class id in the global
     * scope. Listeners are kept sorted by priority.
     * 
     * 
     * @param listener
     *            the listener to be registered
     * @param classid
     *            the class id to which this listener is being registered
     */
    public void add(EntityListener<? extends BusinessEntity> listener,
            int classid) {
        SortedSet<EntityListener<? extends BusinessEntity>> byClassId = getGlobalEntityListener()
                .get(classid);
        if (byClassId == null) {
            byClassId = new TreeSet<EntityListener<? extends BusinessEntity>>();
            getGlobalEntityListener().put(classid, byClassId);
        }

        boolean available = ENTITY_PRIORITIES.reserve(listener);
        if (!available) {
            Object[] params = { listener.getPriority(),
                    listener.getClass().getName() };
            throw new TransactionException(new LocalizedMessage(
                    "TWO_LISTENERS_WITH_SAME_PRIORITY_ARE_PROHIBITED", params));
        }

        byClassId.add(listener);
    }

    /**
     * Adds a transaction scope listener. Must be done inside a transaction.
     * 
     * @param listener
     *            the listener to be registered
     * @param transactionId
     *            unique identifier of the transaction
     */
    public void add(TransactionListener listener, String transactionId) {
        // Transaction listeners use a separate priority table from entity listeners, so the same
        // number may be used once in each.
        if (TransactionManager.getTransactionStackDepth() == 0) {
            Object[] params = { listener.getClass().getName() };
            throw new TransactionException(new LocalizedMessage(
                    "NOT_POSSIBLE_TO_ADD_LISTENER_WHEN_NO_ACTIVE_TX", params));
        } else {
            Set<TransactionListener> listeners = getLocalTransactionListener(transactionId);

            boolean available = TRANSACTION_PRIORITIES.reserve(listener);
            if (!available) {
                Object[] params = { listener.getPriority(),
                        listener.getClass().getName() };
                throw new TransactionException(
                        new LocalizedMessage(
                                "TWO_LISTENERS_WITH_SAME_PRIORITY_ARE_PROHIBITED",
                                params));
            }

            listeners.add(listener);
        }
    }

    /**
     * Adds a new TransactionListener to all the transactions (global scope).
     * 
     * @param listener
     *            the TransactionListener to be registered
     */
    public void add(TransactionListener listener) {
        // Global registration needs no active transaction.
        Set<TransactionListener> listeners = getGlobalTransactionListener();
        boolean available = TRANSACTION_PRIORITIES.reserve(listener);
        if (!available) {
            Object[] params = { listener.getPriority(),
                    listener.getClass().getName() };
            throw new TransactionException(new LocalizedMessage(
                    "TWO_LISTENERS_WITH_SAME_PRIORITY_ARE_PROHIBITED", params));
        }

        listeners.add(listener);
    }

    /**
     * Removes a EntityListener for that specific BusinessEntity instance.
     * Transaction must be active.
     * 
     * @param listener
     *            the listener to be removed
     * @param bo
     *            the BusinessEntity to listen
     * @param transactionId
     *            unique identifier of the transaction
     */
    public void remove(EntityListener<? extends BusinessEntity> listener,
            BusinessEntity bo, String transactionId) {
        if (TransactionManager.getTransactionStackDepth() == 0) {
            Object[] params = { listener.getClass().getName() };
            throw new TransactionException(new LocalizedMessage(
                    "NOT_POSSIBLE_TO_REMOVE_LISTENER_WHEN_NO_ACTIVE_TX",
                    params));
        } else {
            Oid oid = bo.getOid();

            if (bo.isTransient() && TransactionManager.isInTransactionScope(bo)) {
                oid = EntityHelper.reservePersistentOid(bo);
            }

            Set<EntityListener<? extends BusinessEntity>> byInstance = getLocalEntityInstanceListener(
                    transactionId).get(oid);
            if (byInstance != null) {
                byInstance.remove(listener);
            }

            // The priority is released even when the listener was not found, which can free a
            // priority held by another listener.
            ENTITY_PRIORITIES.remove(listener.getPriority());
        }
    }

    /**
     * Removes a EntityListener for that specific BusinessEntity class id.
     * Transaction must be active.
     * 
     * @param listener
     *            the listener to be removed
     * @param classid
     *            the BusinessEntity class id
     * @param transactionId
     *            unique identifier of the transaction
     */
    public void remove(EntityListener<? extends BusinessEntity> listener,
            int classid, String transactionId) {
        if (TransactionManager.getTransactionStackDepth() == 0) {
            Object[] params = { listener.getClass().getName() };
            throw new TransactionException(new LocalizedMessage(
                    "NOT_POSSIBLE_TO_REMOVE_LISTENER_WHEN_NO_ACTIVE_TX",
                    params));
        } else {
            Set<EntityListener<? extends BusinessEntity>> byClassId = getLocalEntityClassListener(
                    transactionId).get(classid);
            if (byClassId != null) {
                byClassId.remove(listener);
            }

            ENTITY_PRIORITIES.remove(listener.getPriority());
        }
    }

    /**
     * Removes a global scope EntityListener for all BusinessEntities of the
     * same class id.
     * 
     * @param listener
     *            the listener to be removed
     * @param classid
     *            the BusinessEntity class id
     */
    public void remove(EntityListener<? extends BusinessEntity> listener,
            int classid) {
        Set<EntityListener<? extends BusinessEntity>> byClassId = getGlobalEntityListener()
                .get(classid);
        if (byClassId != null) {
            byClassId.remove(listener);
        }

        ENTITY_PRIORITIES.remove(listener.getPriority());
    }

    /**
     * Removes all EntityListeners of that particular transaction Id.
     *
     * @param transactionId
     *            unique identifier of the transaction
     */
    public void removeEntityListeners(String transactionId) {
        // Priorities are released first because clearing the maps would lose the listeners needed
        // to find them.
        if (TransactionManager.getTransactionStackDepth() == 0) {
            throw new TransactionException(
                    new LocalizedMessage(
                            "NOT_POSSIBLE_TO_REMOVE_LISTENERS_WHEN_NO_ACTIVE_TX"));
        } else {
            Map<Integer, SortedSet<EntityListener<? extends BusinessEntity>>> localEntityClassListener = getLocalEntityClassListener(transactionId);
            Map<Oid, SortedSet<EntityListener<? extends BusinessEntity>>> localEntityInstanceListener = getLocalEntityInstanceListener(transactionId);

            for (Integer classId : localEntityClassListener.keySet()) {
                Set<EntityListener<? extends BusinessEntity>> set = localEntityClassListener
                        .get(classId);
                if (set != null) {
                    for (EntityListener<? extends BusinessEntity> entityListener : set) {
                        ENTITY_PRIORITIES.remove(entityListener.getPriority());
                    }
                }
            }

            for (Oid oid : localEntityInstanceListener.keySet()) {
                Set<EntityListener<? extends BusinessEntity>> set = localEntityInstanceListener
                        .get(oid);
                if (set != null) {
                    for (EntityListener<? extends BusinessEntity> entityListener : set) {
                        ENTITY_PRIORITIES.remove(entityListener.getPriority());
                    }
                }
            }

            localEntityClassListener.clear();
            localEntityInstanceListener.clear();
        }
    }

    /**
     * Removes all TransactionListeners of that particular transaction Id.
     *
     * @param transactionId
     *            unique identifier of the transaction
     */
    public void removeTransactionListeners(String transactionId) {
        if (TransactionManager.getTransactionStackDepth() == 0) {
            throw new TransactionException(
                    new LocalizedMessage(
                            "NOT_POSSIBLE_TO_REMOVE_LISTENERS_WHEN_NO_ACTIVE_TX"));
        } else {
            // An empty id is ignored so no empty-keyed entry is created.
            if (!StringUtils.isEmpty(transactionId)) {
                Set<TransactionListener> localTransactionListener = getLocalTransactionListener(transactionId);
                for (TransactionListener transactionListener : localTransactionListener) {
                    TRANSACTION_PRIORITIES.remove(transactionListener
                            .getPriority());
                }
                localTransactionListener.clear();
            }
        }
    }

    /**
     * Removes a TransactionListener from the particular transaction current
     * listeners.
     * 
     * @param listener
     *            the listener to be removed
     * @param transactionId
     *            unique identifier of the transaction
     */
    public void remove(TransactionListener listener, String transactionId) {
        if (TransactionManager.getTransactionStackDepth() == 0) {
            Object[] params = { listener.getClass().getName() };
            throw new TransactionException(new LocalizedMessage(
                    "NOT_POSSIBLE_TO_REMOVE_LISTENER_WHEN_NO_ACTIVE_TX",
                    params));
        } else {
            getLocalTransactionListener(transactionId).remove(listener);

            TRANSACTION_PRIORITIES.remove(listener.getPriority());
        }
    }

    /**
     * Removes a TransactionListener from the global scope.
     * 
     * @param listener
     *            the listener to remove
     */
    public void remove(TransactionListener listener) {
        getGlobalTransactionListener().remove(listener);
        TRANSACTION_PRIORITIES.remove(listener.getPriority());
    }

    /**
     * Clears every scope and both priority tables; only this session's local listeners are
     * dropped, but global state is wiped for all.
     */
    void removeAll() {
        getSession().removeAttribute(LOC_EN_CL_LIS);
        getSession().removeAttribute(LOC_EN_IN_LIS);
        getSession().removeAttribute(LOC_TR_LIS);

        getGlobalEntityListener().clear();
        getGlobalTransactionListener().clear();

        ENTITY_PRIORITIES.removeAll();
        TRANSACTION_PRIORITIES.removeAll();
    }

    /**
     * Checks whether any EntityListener is registered for the particular
     * BusinessEntity in the transaction.
     * 
     * @param listener
     *            the listener
     * @param bo
     *            the BusinessEntity listened by the listener
     * @param transactionId
     *            unique identifier of the transaction
     * @return true if listeners are registered for that BusinessEntity
     */
    public boolean contains(EntityListener<? extends BusinessEntity> listener,
            BusinessEntity bo, String transactionId) {
        Oid oid = bo.getOid();

        if (bo.isTransient() && TransactionManager.isInTransactionScope(bo)) {
            oid = EntityHelper.reservePersistentOid(bo);
        }

        // Answers whether any listener is registered for the entity, not whether this particular
        // listener is.
        return getLocalEntityInstanceListener(transactionId).containsKey(oid);
    }

    /**
     * Checks whether any EntityListener is registered for the particular
     * BusinessEntity class id in the transaction.
     * 
     * @param listener
     *            the listener
     * @param classid
     *            the BusinessEntity class id listened by the listener
     * @param transactionId
     *            unique identifier of the transaction
     * @return true if listeners are registered for that class id
     */
    public boolean contains(EntityListener<? extends BusinessEntity> listener,
            int classid, String transactionId) {
        // Checks only for a class id entry; the listener argument is not consulted.
        return getLocalEntityClassListener(transactionId).containsKey(classid);
    }

    /**
     * Checks whether any global EntityListener is registered for the
     * particular BusinessEntity class id.
     * 
     * @param listener
     *            the listener
     * @param classid
     *            the BusinessEntity class id listened by the listener
     * @return true if listeners are registered for that class id
     */
    public boolean contains(EntityListener<? extends BusinessEntity> listener,
            int classid) {
        return getGlobalEntityListener().containsKey(classid);
    }

    /**
     * Checks whether the TransactionListener is registered in the
     * transaction.
     * 
     * @param listener
     *            the listener
     * @param transactionId
     *            unique identifier of the transaction
     * @return true if the listener is registered
     */
    public boolean contains(TransactionListener listener, String transactionId) {
        return getLocalTransactionListener(transactionId).contains(listener);
    }

    /**
     * Checks whether the TransactionListener is registered in the global
     * scope.
     * 
     * @param listener
     *            the listener
     * @return true if the listener is registered
     */
    public boolean contains(TransactionListener listener) {
        return getGlobalTransactionListener().contains(listener);
    }

    /**
     * Gets the EntityListeners of a business entity for the specific
     * transaction, including the ones registered for its class id.
     * 
     * @param bo
     *            the BusinessEntity listened by the listener
     * @param transactionId
     *            unique identifier of the transaction
     * @return the listeners collection
     */
    public Set<EntityListener<? extends BusinessEntity>> get(BusinessEntity bo,
            String transactionId) {
        // Results are merged into one TreeSet, so ordering is by priority across all three scopes;
        // priorities are unique, so nothing merges away.
        SortedSet<EntityListener<? extends BusinessEntity>> set = new TreeSet<EntityListener<? extends BusinessEntity>>();
        if (bo != null && !StringUtils.isEmpty(transactionId)) {
            Oid oid = bo.getOid();
            if (bo.isTransient() && TransactionManager.isInTransactionScope(bo)) {
                oid = EntityHelper.reservePersistentOid(bo);
            }
            Set<EntityListener<? extends BusinessEntity>> setByInstanceInTransaction = getLocalEntityInstanceListener(
                    transactionId).get(oid);
            Set<EntityListener<? extends BusinessEntity>> setByClassIdInTransaction = getLocalEntityClassListener(
                    transactionId).get(oid.getClassId());
            Set<EntityListener<? extends BusinessEntity>> setByClassIdInApplication = getGlobalEntityListener()
                    .get(oid.getClassId());

            if (setByInstanceInTransaction != null) {
                set.addAll(setByInstanceInTransaction);
            }
            if (setByClassIdInTransaction != null) {
                set.addAll(setByClassIdInTransaction);
            }
            if (setByClassIdInApplication != null) {
                set.addAll(setByClassIdInApplication);
            }
        }
        return set;
    }

    /**
     * Gets the EntityListeners of a business entity class id for the
     * specific transaction.
     * 
     * @param classId
     *            the BusinessEntity class listened by the listener
     * @param transactionId
     *            unique identifier of the transaction
     * @return the listeners collection
     */
    public Set<EntityListener<? extends BusinessEntity>> get(int classId,
            String transactionId) {
        SortedSet<EntityListener<? extends BusinessEntity>> set = new TreeSet<EntityListener<? extends BusinessEntity>>();
        if (!StringUtils.isEmpty(transactionId)) {
            Set<EntityListener<? extends BusinessEntity>> setByClassIdInTransaction = getLocalEntityClassListener(
                    transactionId).get(classId);
            Set<EntityListener<? extends BusinessEntity>> setByClassIdInApplication = getGlobalEntityListener()
                    .get(classId);
            if (setByClassIdInTransaction != null) {
                set.addAll(setByClassIdInTransaction);
            }
            if (setByClassIdInApplication != null) {
                set.addAll(setByClassIdInApplication);
            }
        }

        return set;
    }

    /**
     * Get all TransactionListeners for current transaction
     *
     * @param transactionId
     *            unique identifier of the transaction
     * @return all TransactionListeners for current transaction
     */
    public Set<TransactionListener> get(String transactionId) {
        SortedSet<TransactionListener> set = new TreeSet<TransactionListener>();
        if (!StringUtils.isEmpty(transactionId)) {
            Set<TransactionListener> transactionSet = getLocalTransactionListener(transactionId);
            Set<TransactionListener> globalSet = getGlobalTransactionListener();

            // Never null here, since the getter creates the set on demand.
            if (transactionSet != null) {
                set.addAll(transactionSet);
            }
            if (globalSet != null) {
                set.addAll(globalSet);
            }
        }
        return set;
    }

    /**
     * Merge transaction listeners between two transaction scopes.
     * 
     * @param fromTransactionId
     *            merge from transaction id. Its listeners are cleared.
     * @param toTransactionId
     *            merge to transaction id. This one gets all listeners that
     *            fromTransaction had.
     */
    public void mergeTransactionListeners(String fromTransactionId,
            String toTransactionId) {
        Set<TransactionListener> localFromSet = getLocalTransactionListener(fromTransactionId);
        Set<TransactionListener> localToSet = getLocalTransactionListener(toTransactionId);

        // Listeners move without touching priority reservations, so priorities stay held under the
        // target transaction.
        localToSet.addAll(localFromSet);
        localFromSet.clear();
    }

    /**
     * Merge entity listeners between two transaction scopes.
     * 
     * @param fromTransactionId
     *            merge from transaction id. Its listeners are cleared.
     * @param toTransactionId
     *            merge to transaction id. This one gets all listeners that
     *            fromTransaction had.
     */
    public void mergeEntityListeners(String fromTransactionId,
            String toTransactionId) {
        Map<Integer, SortedSet<EntityListener<? extends BusinessEntity>>> localEntityClassListenerFrom = getLocalEntityClassListener(fromTransactionId);
        Map<Oid, SortedSet<EntityListener<? extends BusinessEntity>>> localEntityInstanceListenerFrom = getLocalEntityInstanceListener(fromTransactionId);
        Map<Integer, SortedSet<EntityListener<? extends BusinessEntity>>> localEntityClassListenerTo = getLocalEntityClassListener(toTransactionId);
        Map<Oid, SortedSet<EntityListener<? extends BusinessEntity>>> localEntityInstanceListenerTo = getLocalEntityInstanceListener(toTransactionId);

        for (Integer classId : localEntityClassListenerFrom.keySet()) {
            if (localEntityClassListenerTo.containsKey(classId)) {
                localEntityClassListenerTo.get(classId).addAll(
                        localEntityClassListenerFrom.get(classId));
            } else {
                // The source set object itself is shared into the target; it is not emptied
                // afterwards, only the source map is cleared.
                localEntityClassListenerTo.put(classId,
                        localEntityClassListenerFrom.get(classId));
            }
        }

        for (Oid entity : localEntityInstanceListenerFrom.keySet()) {
            if (localEntityInstanceListenerTo.containsKey(entity)) {
                localEntityInstanceListenerTo.get(entity).addAll(
                        localEntityInstanceListenerFrom.get(entity));
            } else {
                localEntityInstanceListenerTo.put(entity,
                        localEntityInstanceListenerFrom.get(entity));
            }
        }

        localEntityClassListenerFrom.clear();
        localEntityInstanceListenerFrom.clear();
    }

    /**
     * Maps each reserved priority to the listener that holds it; one listener per priority per
     * table.
     */
    static class PriorityStack {
        private final Map<Integer, AbstractListener> priorities;

        public PriorityStack() {
            priorities = new ConcurrentHashMap<Integer, AbstractListener>();
        }

        /**
         * Reserves priority for the listener.
         * 
         * @param listener
         *            the listener whose priority is reserved
         * @return true, if priority is reserved
         */
        public boolean reserve(AbstractListener listener) {
            // A listener without an explicit priority is rejected outright.
            boolean available = false;

            if (!listener.isPrioritySet()) {
                Object[] params = { listener.getClass().getName() };
                throw new TransactionException(new LocalizedMessage(
                        "PRIORITY_MUST_BE_SET_ON_LISTENER", params));
            }

            // containsKey followed by put is not atomic, so two threads may both reserve the same
            // priority.
            if (!priorities.containsKey(listener.getPriority())) {
                available = true;
            }

            if (available) {
                priorities.put(listener.getPriority(), listener);
            } else {
                // same listener can be reused
                if (priorities.get(listener.getPriority()).equals(listener)) {
                    available = true;
                }
            }

            return available;
        }

        /*
         * remove all priorities
         */
        public void removeAll() {
            priorities.clear();
        }

        /**
         * Removes reserved priority.
         * 
         * @param priority
         *            the priority to release
         */
        public void remove(int priority) {
            priorities.remove(priority);
        }
    }
}
