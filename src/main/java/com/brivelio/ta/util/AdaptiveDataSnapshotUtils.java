/*
 * Compares and copies object graphs deeply. Each public call recurses through arrays, maps, sets,
 * other collections and the fields ClassResolver reports for a class, and stops at JDK values and
 * enums. Two identity maps on the instance carry state between calls. The compare map only holds
 * pairs while their comparison runs. The copy map keeps every copy, so a later getCopy on the same
 * instance returns the copy it already made for a given original.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.reflection.ClassResolver;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Snapshots of adaptive data (the objects held by XmlObject attributes): deep comparison and deep
 * copy over the fields that make up their state
 * ({@link ClassResolver#getAllFieldsForAdaptiveDataClass(Class)}). JDK values (strings, numbers,
 * enums, ...) are compared with equals and shared; dates, arrays, collections and maps are copied.
 */
public class AdaptiveDataSnapshotUtils
{
    /** Copies made so far, so shared references and cycles are copied once. */
    private final Map<Object, Object> copies = new IdentityHashMap<Object, Object>();

    /** Pairs already being compared (a cycle compares as equal). */
    private final Map<Object, Object> comparing = new IdentityHashMap<Object, Object>();

    /**
     * True if both values hold the same data.
     */
    public boolean areEqual(Object a, Object b)
    {
        // Same reference, including both null, is equal without further work.
        if (a == b) {
            return true;
        }
        // The runtime classes must match exactly, so an ArrayList and a LinkedList with the same
        // elements compare as unequal.
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        if (isValue(a)) {
            return a.equals(b);
        }
        // The pair is already being compared further up the stack, so a cycle answers true here
        // and the recursion ends.
        if (comparing.get(a) == b) {
            return true;
        }
        comparing.put(a, b);
        try {
            if (a.getClass().isArray()) {
                // Arrays must have the same length; their elements are then compared pairwise by
                // index.
                int length = Array.getLength(a);
                if (length != Array.getLength(b)) {
                    return false;
                }
                for (int i = 0; i < length; i++) {
                    if (!areEqual(Array.get(a, i), Array.get(b, i))) {
                        return false;
                    }
                }
                return true;
            }
            if (a instanceof Map) {
                Map<?, ?> ma = (Map<?, ?>) a;
                Map<?, ?> mb = (Map<?, ?>) b;
                if (ma.size() != mb.size()) {
                    return false;
                }
                // Keys are matched through the other map's own lookup, by equals and hashCode.
                // Only the values are compared deeply.
                for (Map.Entry<?, ?> entry : ma.entrySet()) {
                    if (!mb.containsKey(entry.getKey()) || !areEqual(entry.getValue(), mb.get(entry.getKey()))) {
                        return false;
                    }
                }
                return true;
            }
            if (a instanceof Set) {
                // Each element of a removes the first deep-equal element from a working copy of b,
                // so duplicates pair off one to one. For {x, y} against {y2, x2}, x takes x2 and y
                // takes y2.
                Collection<?> remaining = new ArrayList<Object>((Set<?>) b);
                if (((Set<?>) a).size() != remaining.size()) {
                    return false;
                }
                for (Object element : (Set<?>) a) {
                    boolean found = false;
                    for (Iterator<?> ib = remaining.iterator(); ib.hasNext();) {
                        if (areEqual(element, ib.next())) {
                            ib.remove();
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return false;
                    }
                }
                return true;
            }
            if (a instanceof Collection) {
                Collection<?> ca = (Collection<?>) a;
                Collection<?> cb = (Collection<?>) b;
                if (ca.size() != cb.size()) {
                    return false;
                }
                // Other collections compare in iteration order, so the lists [1, 2] and [2, 1] are
                // unequal.
                for (Iterator<?> ia = ca.iterator(), ib = cb.iterator(); ia.hasNext();) {
                    if (!areEqual(ia.next(), ib.next())) {
                        return false;
                    }
                }
                return true;
            }
            // Plain objects compare field by field. setAccessible opens private fields.
            for (Field field : ClassResolver.getAllFieldsForAdaptiveDataClass(a.getClass())) {
                field.setAccessible(true);
                if (!areEqual(field.get(a), field.get(b))) {
                    return false;
                }
            }
            return true;
        }
        catch (IllegalAccessException e) {
            // The reflective failure becomes unchecked, so callers need not declare it.
            throw new IllegalStateException(e);
        }
        finally {
            // The pair is dropped when its comparison ends, so a later comparison of the same
            // objects runs again rather than being short-circuited to true.
            comparing.remove(a);
        }
    }

    /**
     * A deep copy of the value.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object getCopy(Object o)
    {
        // Null and JDK values are returned as they are and shared with the original.
        if (o == null || isValue(o)) {
            return o;
        }
        // An original copied before returns its earlier copy, so two references to one object
        // still point to one copy.
        Object copy = copies.get(o);
        if (copy != null) {
            return copy;
        }
        try {
            Class<?> type = o.getClass();
            if (o instanceof Date) {
                copy = ((Date) o).clone();
                copies.put(o, copy);
            }
            else if (type.isArray()) {
                int length = Array.getLength(o);
                copy = Array.newInstance(type.getComponentType(), length);
                // The copy is registered before it is filled, so a cycle back to this array
                // resolves to the copy under construction.
                copies.put(o, copy);
                for (int i = 0; i < length; i++) {
                    Array.set(copy, i, getCopy(Array.get(o, i)));
                }
            }
            else if (o instanceof Map) {
                // The map keeps its own class when that class has a no-argument constructor,
                // otherwise it becomes a HashMap. Keys are deep-copied as well as values.
                Map map = (Map) newInstance(type, HashMap.class);
                copies.put(o, map);
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    map.put(getCopy(entry.getKey()), getCopy(entry.getValue()));
                }
                copy = map;
            }
            else if (o instanceof Collection) {
                // Sets fall back to HashSet and other collections to ArrayList. For example, a
                // list from Arrays.asList has no no-argument constructor, so its copy is an
                // ArrayList.
                Collection collection = (Collection) newInstance(type, o instanceof Set ? HashSet.class
                    : ArrayList.class);
                copies.put(o, collection);
                for (Object element : (Collection<?>) o) {
                    collection.add(getCopy(element));
                }
                copy = collection;
            }
            else {
                // No fallback here, so a class without a usable no-argument constructor ends in
                // the IllegalStateException below.
                copy = newInstance(type, null);
                copies.put(o, copy);
                for (Field field : ClassResolver.getAllFieldsForAdaptiveDataClass(type)) {
                    field.setAccessible(true);
                    field.set(copy, getCopy(field.get(o)));
                }
            }
            return copy;
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to copy " + o.getClass().getName(), e);
        }
    }

    /**
     * JDK values (and enums) that are compared by equals and shared rather than copied.
     */
    private static boolean isValue(Object o)
    {
        // Enums and Class objects count as values and are shared.
        if (o instanceof Enum || o instanceof Class) {
            return true;
        }
        // The package prefix decides: java. and javax. classes are shared unless they are
        // collections, maps, dates or arrays. A String or Integer is shared; a HashMap is copied.
        String name = o.getClass().getName();
        return (name.startsWith("java.") || name.startsWith("javax."))
            && !(o instanceof Collection || o instanceof Map || o instanceof Date || o.getClass().isArray());
    }

    /**
     * An instance of the class through its no-argument constructor; a JDK collection without one
     * gets the fallback class (the unmodifiable and singleton ones, for instance).
     */
    private static Object newInstance(Class<?> type, Class<?> fallback) throws ReflectiveOperationException
    {
        try {
            // getDeclaredConstructor also finds private constructors, and setAccessible makes them
            // callable.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        catch (ReflectiveOperationException | RuntimeException e) {
            // Runtime failures are caught too, such as refused access to a JDK class. Without a
            // fallback, the original exception propagates.
            if (fallback == null) {
                throw e;
            }
            return fallback.getDeclaredConstructor().newInstance();
        }
    }
}
