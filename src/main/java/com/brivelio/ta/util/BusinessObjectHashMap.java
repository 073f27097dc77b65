package com.brivelio.ta.util;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <code>{@link com.brivelio.ta.util.BusinessObjectHashMap}</code>
 * is a synchronized Map that is type-cast aware when
 * adding new objects.
 * It implements the <code>java.util.Map</code> interface and
 * is built on top of the <code>java.util.HashMap class</code>.
 * <p>
 * This implementation does not guarantee that the
 * keys are in any particular order.
 *
 * @see         java.util.HashMap
 *
 */
 public class BusinessObjectHashMap
		 implements Map, Cloneable, Serializable {

	/** The Logger.  */
	static final Logger logger =
		Logger.getLogger(LogUtils.loggerName(BusinessObjectList.class.getName()));

	/** Synchronized map to which method calls are delegated. */
	private Map map = null;

	/** Type that every key must have. */
	private Class keyClass  = null;

	/** Type that every value must have. */
	private Class valueClass = null;

	/**
	 * Construct an empty
	 * map with the default capacity, key type of <code>Oid</code>, and
	 * value type of <code>TaBusinessEntity</code>
	 */
	public BusinessObjectHashMap() {
		// Every instance wraps a fresh HashMap in Collections.synchronizedMap, so single calls are
		// atomic but iterating a view still needs the caller to lock on that wrapper.
		if (logger.isInfoEnabled()) logger.info(">>BusinessObjectHashMap()");
		map = Collections.synchronizedMap(new HashMap());
		keyClass = Oid.class;
		valueClass = TaBusinessEntity.class;
	}

	/**
	 * Construct an empty
	 * map with the default capacity and the specified valueClass
	 * @param valueClass Class that represents the type of object
	 */
	public BusinessObjectHashMap(Class valueClass) {
		if (logger.isInfoEnabled()) {
			String strClass = (valueClass != null)?valueClass.getName():null;
			logger.info(">>BusinessObjectHashMap(Class "+strClass+")");
		}
		map = Collections.synchronizedMap(new HashMap());
		keyClass = Oid.class;
		// A null valueClass is stored as given; every later put then fails with a
		// NullPointerException from valueClass.isInstance.
		this.valueClass = valueClass;
	}

	/**
	 * Constructs an empty map
	 * with the specified capacity, key type of <code>Oid</code>,
	 * and value type of <code>TaBusinessEntity</code>
	 * @param initialCapacity integer value representing the number of
	 *                        elements to initially allocate space for
	 */
	public BusinessObjectHashMap(int initialCapacity) {
		if (logger.isInfoEnabled()) logger.info(">>BusinessObjectHashMap(int "+initialCapacity+")");
		// An initial capacity below zero makes HashMap throw IllegalArgumentException here, before
		// any key or value type is set.
		map = Collections.synchronizedMap(new HashMap(initialCapacity, 0.75f));
		keyClass = Oid.class;
		valueClass = TaBusinessEntity.class;
	}

	/**
	 * Constructs an empty map
	 * with the specified capacity, key type of <code>Oid</code>,
	 * and the specified value type
	 * @param initialCapacity integer value representing the number of
	 *                        elements to initially allocate space for
	 * @param valueClass Class that represents the type of object
	 */
	public BusinessObjectHashMap(int initialCapacity, Class valueClass) {
		if (logger.isInfoEnabled()) {
			String strClass = (valueClass != null)?valueClass.getName():null;
			logger.info(">>BusinessObjectHashMap(int "+initialCapacity+", Class "+strClass+")");
		}
		map = Collections.synchronizedMap(new HashMap(initialCapacity, 0.75f));
		keyClass = Oid.class;
		this.valueClass = valueClass;
	}

	/** @see Map#size() */
	public int size() {
		if (logger.isInfoEnabled()) logger.info(">>size()");
		return map.size();
	}

	/** @see Map#isEmpty() */
	public boolean isEmpty() {
		if (logger.isInfoEnabled()) logger.info(">>isEmpty()");
		return map.isEmpty();
	}

	/** @see Map#containsKey(Object) */
	public boolean  containsKey(Object oid) {
		if (logger.isInfoEnabled()) logger.info(">>containsKey(Object oid)");
		// Null keys are refused outright, although the backing HashMap itself would accept them.
		if (oid == null) throw new NullPointerException();
		// Lookups with a key that is not an Oid raise ClassCastException rather than returning
		// false.
		if (!keyClass.isInstance(oid)) {
			throw new ClassCastException("BusinessObjectHashMap Key must be of type ["+keyClass+"]");
		}
		return map.containsKey(oid);
	}

	/** @see Map#containsValue(Object) */
	public boolean  containsValue(Object bo) {
		if (logger.isInfoEnabled()) logger.info(">>containsValue(Object oid)");
		return map.containsValue(bo);
	}

	/** @see Map#get(Object) **/
	public Object get(Object oid) {
		if (logger.isInfoEnabled()) logger.info(">>get(Object oid)");
		if (oid == null) throw new NullPointerException();
		if (!keyClass.isInstance(oid)) {
			throw new ClassCastException("BusinessObjectHashMap Key must be of type ["+keyClass+"]");
		}
		return map.get(oid);
	}

	/**
	 * @see Map#put(Object, Object)
	 *
	 * @param oid Object instance key for this Map entry
	 * @param bo Object instance of the business object being added to the Map
	 */
	public Object put(Object oid, Object bo) {
		if (logger.isInfoEnabled()) logger.info(">>put(Object oid, Object bo)");
		// Neither null keys nor null values can be stored, so a null from get always means the key
		// is absent.
		if (oid == null || bo == null) throw new NullPointerException();  // checked Nulls
		if (!keyClass.isInstance(oid)) {
			throw new ClassCastException("BusinessObjectHashMap Key must be of type ["+keyClass+"]");
		}
		if (!valueClass.isInstance(bo)) {
			throw new ClassCastException("BusinessObjectHashMap Value must be of type ["+valueClass+"]");
		}
		// Returns the value previously held under this key, or null when the key is new.
		return map.put(oid, bo);
	}

	/**
	 * Puts a <code>TaBusinessEntity</code> instance into the Map.
	 *
	 * @param bo Object instance of the business object being added to the map
	 */
	public Object put(Object bo) {
		if (logger.isInfoEnabled()) logger.info(">>put(Object bo)");
		if (bo == null) throw new NullPointerException();  // checked for Null
		if (!valueClass.isInstance(bo)) {
			throw new ClassCastException("BusinessObjectHashMap Value must be of type ["+valueClass+"]");
		}
		// The value is indexed under its own getOid(); the cast works only when valueClass is
		// TaBusinessEntity or a subtype, otherwise a ClassCastException is thrown here.
		return put(((TaBusinessEntity)bo).getOid(), bo);
	}

	/** @see Map#remove(Object) */
	public Object remove(Object key) {
		if (logger.isInfoEnabled()) logger.info(">>remove(Object key)");
		// Unlike get and containsKey, remove checks neither null nor the key type.
		return map.remove(key);
	}

	/** @see Map#putAll(Map) */
	public void putAll(Map t) {
		if (logger.isInfoEnabled()) logger.info(">>putAll()");
		// Bulk insertion is refused so that no entry can enter without the per-entry type checks
		// in put.
		throw new UnsupportedOperationException();
	}

	/** @see Map#clear()   */
	public void clear() {
		if (logger.isInfoEnabled()) logger.info(">>clear()");
		map.clear();
	}

	/** @see Map#keySet() */
	public Set keySet() {
		// The returned view is backed by the map, so changes to it write through without any type
		// checks.
		Set ret = map.keySet();
		if (logger.isInfoEnabled()) logger.info(">>values()");
		return ret;
	}

	/** @see Map#values() */
	public Collection values() {
		Collection ret = map.values();
		if (logger.isInfoEnabled()) logger.info(">>values()");
		return ret;
	}

	/** @see Map#entrySet() */
	public Set entrySet() {
		Set ret = map.entrySet();
		if (logger.isInfoEnabled()) logger.info(">>entrySet()");
		return ret;
	}

	/** @see Map#equals(Object) */
	public boolean equals(Object o) {
		// Equality and hash are delegated to the inner map, so this object equals any Map that
		// holds the same entries.
		return(map.equals(o));
	}

	/** @see Map#hashCode() */
	public int hashCode() {
		return map.hashCode();
	}

	/**
	 * String representation of map.
	 * @return 'String' of values in this map.
	 */
	public String toString() {
		String toStr = "BusinessObjectHashMap->";
		int counter=0;
		// The counter only numbers the output lines; keys are not shown.
		for (Iterator i=map.values().iterator(); i.hasNext(); counter++) {
			toStr += "MapEntry["+counter+"]"+(i.next())+"\n";
		}
		return toStr;
	}

	/**
	 * Copies the actual map into the clone.
	 * @see Object#clone()
	 */
	public Object clone() {
		if (logger.isInfoEnabled()) logger.info(">>clone()");
		try {
			BusinessObjectHashMap boMap = (BusinessObjectHashMap)super.clone();
			// The copy gets its own backing HashMap, so the two maps do not share structure,
			// though the stored keys and values are shared.
			boMap.map = (map == null) ? null : Collections.synchronizedMap(new HashMap(map));
			boMap.keyClass = keyClass;
			boMap.valueClass = valueClass;
			return boMap;
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			throw new InternalError();
		}
	}


  }
