package com.brivelio.ta.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CollectionFactory factory.
 */
public class CollectionFactory {

    /**
     * Private so that this class is used only through its static factory methods.
     */
    private CollectionFactory() {
    } // Never called

    /**
     * Create a new empty List. The implementation of this list may not necessarily be thread safe, and will allow null
     * values to be stored.
     * 
     * @param <E> The type of object to be stored in the list
     * @return A new empty List
     */
    public static <E> List<E> newLocalList() {
        return new ArrayList<E>();
    }

    /**
     * Create a new List of objects from the input collection. Because the implementation of a List is not known, it is
     * safest to wrap the input collection as an new collection, so that it can then be used to update the List. The
     * implementation of this list may not necessarily be thread safe, and will allow null values to be stored.
     * 
     * @param <E> The type of object to be stored in the list
     * @param c The Collection to initialise the new List with
     * @return A new List containing the objects from c
     */
    public static <E> List<E> newLocalList(Collection<? extends E> c) {
        // A null input collection yields an empty list rather than an exception.
        List<E> list = newLocalList();
        return internalAddAll(c, list);
    }

    /**
     * Create a new List of objects from the input Object[]
     * 
     * @param <E> The type of object to be stored in the list
     * @param a The array of elements which will be added to the newly created List
     * @return A new immutable List containing the objects from a
     */
    @SafeVarargs
    public static <E> List<E> newImmutableList(E... a) {
        // The result is backed by the varargs array. Writes to that array by the caller show
        // through, although the list itself rejects changes.
        return Collections.unmodifiableList(Arrays.asList(a));
    }

    /**
     * Create a new immutable List of objects from the input Collection
     * 
     * @param <E> The type of object to be stored in the list
     * @param c The collection of elements which will be added to the newly created List
     * @return A new immutable List containing the objects from c
     */
    public static <E> List<E> newImmutableList(Collection<? extends E> c) {
        // Copying first means later changes to c do not affect the returned list.
        List<E> list = newLocalList(c);
        return Collections.unmodifiableList(list);
    }

    /**
     * Create a new empty List. The implementation of this list is guaranteed to be thread safe. Within this
     * implementation, null values will be allowed, however areas calling the calling list elsewhere may place limits on
     * implementation
     * 
     * @param <E> The type of object to be stored in the list
     * @return A new empty List
     */
    public static <E> List<E> newSynchronizedList() {
        // Callers must still synchronize on the list themselves while iterating over it.
        return Collections.synchronizedList(new ArrayList<E>());
    }

    /**
     * Create a new List of objects from the input collection. Because the implementation of a List is not known, it is
     * safest to wrap the input collection as an new collection, so that it can then be used to update the List. The
     * implementation of this list is guaranteed to be thread safe. Within this implementation, null values will be
     * allowed, however areas calling the calling list elsewhere may place limits on implementation
     * 
     * @param <E> The type of object to be stored in the list
     * @param c The Collection to initialise the new List with
     * @return A new List containing the objects from c
     */
    public static <E> List<E> newSynchronizedList(Collection<? extends E> c) {
        List<E> list = newSynchronizedList();
        return internalAddAll(c, list);
    }

    /**
     * Create a new empty List. The implementation of this list is guaranteed to be thread safe.
     * 
     * @param <E> The type of object to be stored in the list
     * @return A new empty List
     */
    public static <E> List<E> newConcurrentList() {
        // Every write copies the whole backing array. This suits lists that are read far more
        // often than they are written.
        return new CopyOnWriteArrayList<E>();
    }

    /**
     * Create a new List of objects from the input collection. Because the implementation of a List is not known, it is
     * safest to wrap the input collection as an new collection, so that it can then be used to update the List. The
     * implementation of this list is guaranteed to be thread safe.
     * 
     * @param <E> The type of object to be stored in the list
     * @param c The Collection to initialise the new List with
     * @return A new List containing the objects from c
     */
    public static <E> List<E> newConcurrentList(Collection<? extends E> c) {
        List<E> list = newConcurrentList();
        return internalAddAll(c, list);
    }

    /**
     * Create a new empty local Map. The implementation of this Map may not necessarily be thread safe, and will allow
     * null values to be stored.
     * 
     * @param <K> The type of object that will be used for the Map keys
     * @param <V> The type of object that will be used for the Map values
     * @return A new empty Map
     */
    public static <K, V> Map<K, V> newLocalMap() {
        // Lookups that return null cannot tell a null value from a missing key.
        return new HashMap<K, V>();
    }

    /**
     * Create a new local Map of objects from the input Map. The implementation of this Map may not necessarily be
     * thread safe, and will allow null values to be stored.
     * 
     * @param <K> The type of object that will be used for the Map keys
     * @param <V> The type of object that will be used for the Map values
     * @param m The Map to initialise the new Map with
     * @return A new local Map containing the objects from m
     */
    public static <K, V> Map<K, V> newLocalMap(Map<? extends K, ? extends V> m) {
        Map<K, V> map = newLocalMap();
        // A null source map gives an empty map. The same rule holds for every Map copy method
        // here.
        if (m != null) {
            map.putAll(m);
        }
        return map;
    }

    /**
     * Create a new immutable Map of objects from the input Map.
     * 
     * @param <K> The type of object that will be used for the Map keys
     * @param <V> The type of object that will be used for the Map values
     * @param m The Map to initialise the new Map with
     * @return A new immutable Map containing the objects from m
     */
    public static <K, V> Map<K, V> newImmutableMap(Map<? extends K, ? extends V> m) {
        Map<K, V> map = newLocalMap(m);
        // The copy is taken before wrapping, so the result does not track later changes to m.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Create a new empty synchronized weak hash map.
     * 
     * @param <K> The type of object that will be used for the Map keys
     * @param <V> The type of object that will be used for the Map values
     * @return A new empty weak hash map
     */
    public static <K, V> Map<K, V> newWeakMap() {
        // Entries vanish once their keys are no longer strongly reachable elsewhere, so size and
        // contents can change without any call. Keys are compared with equals, not identity.
        return Collections.synchronizedMap(new WeakHashMap<K, V>());
    }

    /**
     * Create a new synchronized weak hash map of objects from the input Map.
     * 
     * @param <K> The type of object that will be used for the Map keys
     * @param <V> The type of object that will be used for the Map values
     * @param m The Map to initialise the new Map with
     * @return A new weak hash map containing the objects from m
     */
    public static <K, V> Map<K, V> newWeakMap(Map<? extends K, ? extends V> m) {
        Map<K, V> map = newWeakMap();
        if (m != null) {
            map.putAll(m);
        }
        return map;
    }

    /**
     * Create a new empty synchronized Map. The Map will allow null values to be stored.
     * 
     * @param <K> The type of object that will be used for the Map keys
     * @param <V> The type of object that will be used for the Map values
     * @return A new empty Map
     */
    public static <K, V> Map<K, V> newSynchronizedMap() {
        return Collections.synchronizedMap(new HashMap<K, V>());
    }

    /**
     * Create a new Synchronized Map of objects from the input Map. The Map will allow null values to be stored.
     * 
     * @param <K> The type of object that will be used for the Map keys
     * @param <V> The type of object that will be used for the Map values
     * @param m The Map to initialise the new Map with
     * @return A new Synchronized Map containing the objects from m
     */
    public static <K, V> Map<K, V> newSynchronizedMap(Map<? extends K, ? extends V> m) {
        Map<K, V> map = newSynchronizedMap();
        if (m != null) {
            map.putAll(m);
        }
        return map;
    }

    /**
     * Create a new empty thread safe Map. The Map will not allow null keys or values to be stored.
     * 
     * @param <K> The type of object that will be used for the Map keys
     * @param <V> The type of object that will be used for the Map values
     * @return A new empty Map
     */
    public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
        // ConcurrentHashMap throws NullPointerException on a null key or value.
        return new ConcurrentHashMap<K, V>();
    }

    /**
     * Create a new thread safe Map of objects from the input Map. The Map will not allow null keys or values to be
     * stored.
     * 
     * @param <K> The type of object that will be used for the Map keys
     * @param <V> The type of object that will be used for the Map values
     * @param m The Map to initialise the new Map with
     * @return A new ConcurrentMap containing the objects from m
     */
    public static <K, V> ConcurrentMap<K, V> newConcurrentMap(Map<? extends K, ? extends V> m) {
        ConcurrentMap<K, V> map = newConcurrentMap();
        if (m != null) {
            // putAll throws if m holds any null key or value. Entries copied before that one
            // remain in the map, but the map is not returned.
            map.putAll(m);
        }
        return map;
    }

    /**
     * Create a new empty Set. The implementation of this Set may not necessarily be thread safe, and will allow null
     * values to be stored.
     * 
     * @param <E> The type of object that will be stored in the Set
     * @return A new empty Set
     */
    public static <E> Set<E> newLocalSet() {
        return new HashSet<E>();
    }

    /**
     * Create a new Set of objects from the input collection. Because the implementation of a Set is not known, it is
     * safest to wrap the input collection as an new collection, so that it can then be used to update the Set. The
     * implementation of this Set may not necessarily be thread safe, and will allow null values to be stored.
     * 
     * @param <E> The type of object that will be stored in the Set
     * @param c The Collection to initialise the new Set with
     * @return A new Set containing the objects from c
     */
    public static <E> Set<E> newLocalSet(Collection<? extends E> c) {
        Set<E> set = newLocalSet();
        return internalAddAll(c, set);
    }

    /**
     * Create a new immutable Set of objects from the input collection. As with newLocalSet(), the implementation of
     * the Set is not known, and so the function first creates a local Set then wraps it as an Immutable Set.
     * 
     * @param <E> The type of object that will be stored in the Set
     * @param c The Collection to initialise the new Set with
     * @return A new immutable Set containing the objects from c
     */
    public static <E> Set<E> newImmutableSet(Collection<? extends E> c) {
        // Copying into a HashSet drops duplicate elements of c.
        Set<E> set = newLocalSet(c);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Create a new immutable Set of objects from the input Iterator. As with newLocalSet(), the implementation of the
     * Set is not known, and so the function first creates a local Set then wraps it as an Immutable Set.
     * 
     * @param <E> The type of object that will be stored in the Set
     * @param c The Iterator to initialise the new Set with
     * @return A new immutable Set containing the objects from c
     */
    public static <E> Set<E> newImmutableSet(Iterator<? extends E> c) {
        Set<E> set = newLocalSet();
        // The iterator is consumed, and a null iterator throws.
        while (c.hasNext()) {
            set.add(c.next());
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Create a new empty synchronized Weak Set.
     * 
     * @param <E> The type of object that will be stored in the Set
     * @return A new empty Weak Set
     */
    public static <E> Set<E> newWeakSet() {
        Map<E, Boolean> map = CollectionFactory.newWeakMap();
        // Set elements are held weakly, like the keys of newWeakMap.
        return Collections.newSetFromMap(map);
    }

    /**
     * Create a new synchronized Weak Set of objects from the input collection. Because the implementation of a Set is
     * not known, it is safest to wrap the input collection as an new collection, so that it can then be used to update
     * the Set.
     * 
     * @param <E> The type of object that will be stored in the Set
     * @param c The Collection to initialise the new Set with
     * @return A new Set containing the objects from c
     */
    public static <E> Set<E> newWeakSet(Collection<? extends E> c) {
        Set<E> set = newWeakSet();
        return internalAddAll(c, set);
    }

    /**
     * Create a new empty synchronized Set. The Set will allow null values to be stored.
     * 
     * @param <E> The type of object that will be stored in the Set
     * @return A new empty Set
     */
    public static <E> Set<E> newSynchronizedSet() {
        Map<E, Boolean> map = CollectionFactory.newSynchronizedMap();
        // Backed by a synchronized HashMap. Iteration still needs external locking on the set.
        return Collections.newSetFromMap(map);
    }

    /**
     * Create a new synchronized Set of objects from the input collection. Because the implementation of a Set is not
     * known, it is safest to wrap the input collection as an new collection, so that it can then be used to update the
     * Set. The Set will allow null values to be stored.
     * 
     * @param <E> The type of object that will be stored in the Set
     * @param c The Collection to initialise the new Set with
     * @return A new Set containing the objects from c
     */
    public static <E> Set<E> newSynchronizedSet(Collection<? extends E> c) {
        Set<E> set = newSynchronizedSet();
        return internalAddAll(c, set);
    }

    /**
     * Create a new empty thread safe Set. The implementation of this Set is guaranteed to be thread safe, and will not
     * allow null values to be stored.
     * 
     * @param <E> The type of object that will be stored in the Set
     * @return A new empty Set
     */
    public static <E> Set<E> newConcurrentSet() {
        Map<E, Boolean> map = newConcurrentMap();
        // A null element throws NullPointerException, because the backing map is a
        // ConcurrentHashMap.
        return Collections.newSetFromMap(map);
    }

    /**
     * Create a new thread safe Set of objects from the input collection. Because the implementation of a Set is not
     * known, it is safest to wrap the input collection as an new collection, so that it can then be used to update the
     * Set. The Set will not allow null values to be stored.
     * 
     * @param <E> The type of object that will be stored in the Set
     * @param c The Collection to initialise the new Set with
     * @return A new ConcurrentSet containing the objects from c
     */
    public static <E> Set<E> newConcurrentSet(Collection<? extends E> c) {
        Set<E> set = newConcurrentSet();
        return internalAddAll(c, set);
    }

    /**
     * Private internal function for adding a collection of objects with another collection. Iterates over the entries
     * of c, adding them to the "toCollection", return "toCollection" after completion.
     * 
     * @param <E> Type of object held in the Collection types
     * @param <T> The implementation of the toCollection, must be a Collection<E>
     * @param c Input collection to be added to "toCollection"
     * @param toCollection The Collection to add the objects to
     * @return "toCollection" after adding all objects from the input collection c
     */
    private static <E, T extends Collection<E>> T internalAddAll(Collection<? extends E> c, T toCollection) {
        if (c != null) {
            // toArray takes a snapshot of c, so c changing during the copy cannot cause a
            // ConcurrentModificationException in this loop. If the target rejects nulls, a null
            // element throws part way through.
            for (Object o : c.toArray()) {

                // The cast is unchecked, but every element came from a Collection of E, so it
                // holds.
                @SuppressWarnings("unchecked")
                E e = (E) o;
                toCollection.add(e);
            }
        }

        return toCollection;
    }
}
