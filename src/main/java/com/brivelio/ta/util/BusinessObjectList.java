package com.brivelio.ta.util;

import com.brivelio.ta.bo.TaBusinessEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * <code>{@link com.brivelio.ta.util.BusinessObjectList}</code>
 * is a synchronized List that is type-cast aware when
 * adding new objects. It implements the <code>java.util.List</code> interface and
 * is built on top of the <code>java.util.ArrayList class</code>.
 * <p>
 * This implementation does not guarantee that one element will remain
 * unique to the List.
 *
 * @see         java.util.ArrayList
 *
 */
 public class BusinessObjectList implements List, Cloneable, Serializable {

	/** The Logger.  */
	static final Logger logger =
		Logger.getLogger(LogUtils.loggerName(BusinessObjectList.class.getName()));


	/** 'list' to which method calls are delegated */
	private List list = null;

	/** Type that every element must have. */
	private Class valueClass = TaBusinessEntity.class;

	/**
	 * Constructs an empty list
	 * with the specified initial capacity and value type
	 * of <code>TaBusinessEntity</code>
	 * @param initialCapacity integer value representing the number of
	 *                        elements to initially allocate space for
	 */
	public BusinessObjectList(int initialCapacity) {
		if(logger.isInfoEnabled()) {
			logger.info(">>BusinessObjectList(int "+initialCapacity+")");
		}
		// Every constructor finally wraps a new ArrayList in Collections.synchronizedList;
		// iterators and subList views still need external locking.
		list = Collections.synchronizedList( new ArrayList(initialCapacity));
	}

	/**
	 * Constructs an empty list
	 * with the default initial capacity and value type
	 * of <code>TaBusinessEntity</code>
	 */
	public BusinessObjectList() {
		// Delegates with a capacity of 10, which is the usual ArrayList default.
		this(10);
		if (logger.isInfoEnabled()) logger.info(">>BusinessObjectList()");
	}

	/**
	 * Constructs an empty list
	 * with the default initial capacity and value type of
	 * specified Class.
	 * @param boClass value type of Class
	 */
	public BusinessObjectList(Class boClass) {
		this(10);
		// valueClass is replaced after the delegating constructor runs; a null boClass makes every
		// later add or set fail with a NullPointerException.
		valueClass = boClass;
		if (logger.isInfoEnabled()) {
			String strClass = (boClass != null)?boClass.getName():null;
			logger.info(">>BusinessObjectList(Class "+strClass+")");
		}
	}

	/**
	 * Constructs an empty list
	 * with the specified initial capacity and value type of
	 * specified Class.
	 * @param boClass value type of Class
	 * @param initialCapacity integer value representing the number of
	 *                        elements to initially allocate space for
	 */
	public BusinessObjectList(Class boClass, int initialCapacity) {
		this(initialCapacity);
		valueClass = boClass;
		if (logger.isInfoEnabled()) {
			String strClass = (boClass != null)?boClass.getName():null;
			logger.info(">>BusinessObjectList(Class "+strClass+", int "+initialCapacity+")");
		}
	}

	/**
	 * Constructs a list containing the elements of the specified
	 * collection, in the order they are returned by the collection's iterator.
	 *
	 * @param c the collection whose elements are to be placed into this List.
	 */
	public BusinessObjectList(Collection c) {
		if (logger.isInfoEnabled()) logger.info(">>BusinessObjectList(Collection c)");
		// Every element is type-checked before copying, so a single bad element rejects the whole
		// collection and the list is left unassigned.
		checkTypeCollection(c);
		list = Collections.synchronizedList( new ArrayList(c));
	}

	/** @see List#size() */
	public int size() {
		int ret = list.size();
		if (logger.isInfoEnabled()) logger.info(">>size() ret="+ret);
		return ret;
	}

	/** @see List#isEmpty() */
	public boolean isEmpty() {
		// Reads the size directly instead of calling isEmpty, so the logged result and the return
		// value are the same one reading.
		boolean ret  = ((list.size()==0)?true:false);
		if (logger.isInfoEnabled()) logger.info(">>isEmpty() ret="+ret);
		return ret;
	}

	/** @see List#contains(Object)  */
	public boolean contains(Object elem) {
		boolean ret  = list.contains(elem);
		if (logger.isInfoEnabled()) logger.info(">>contains(Object elm) ret="+ret);
		return ret;
	}

	/** @see List#indexOf(Object) */
	public int indexOf(Object elem) {
		int ret  = list.indexOf(elem);
		if (logger.isInfoEnabled()) logger.info(">>indexOf(Object elm) ret="+ret);
		return ret;
	}

	/** @see List#lastIndexOf(Object)*/
	public int lastIndexOf(Object elem) {
		int ret  = list.lastIndexOf(elem);
		if (logger.isInfoEnabled()) logger.info(">>lastIndexOf(Object elm) ret="+ret);
		return ret;
	}


	/** @see Object#clone()  */
	public Object clone() {
		if (logger.isInfoEnabled()) logger.info(">>clone()");
		try {
			BusinessObjectList v = (BusinessObjectList) super.clone();
			v.list = Collections.synchronizedList(new ArrayList(list));
			v.valueClass = valueClass;
			return v;
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			throw new InternalError();
		}
	}

	/**
	 * String representation of List.
	 * Note: May be lengthy.
	 * @return 'String' of objects in this List.
	 */
	public String toString() {
		return toString(true);
	}

	/**
	 * String representation of List.
	 * @param detailed boolean specifying whether each element's
	 *        toString() should be depicted or just the oid of each
	 *        element.
	 * @return 'String' of objects in this List.
	 */
	public String toString(boolean detailed) {
		StringBuffer sb = new StringBuffer("BusinessObjectHashList->");
		sb.append("BoClass[").append(valueClass).append("]");
		sb.append(", size[").append(list.size()).append("]\n");

		int counter=0;
		TaBusinessEntity bo;
		for (Iterator i=list.iterator(); i.hasNext(); ) {
			// Every element is cast to TaBusinessEntity, so a list built with another valueClass
			// throws ClassCastException when it is printed.
			bo = (TaBusinessEntity)i.next();
			sb.append("(").append(counter).append("]");
			if (detailed) sb.append(bo);
			else sb.append(bo.getOid());
			sb.append("\n");
			counter++;
		}
		return sb.toString();
	}

	/** @see List#toArray() */
	public Object[] toArray() {
		if (logger.isInfoEnabled()) logger.info(">>toArray()");
		return list.toArray();
	}

	/** @see List#toArray(Object[])  */
	public Object[] toArray(Object[] a) {
		if (logger.isInfoEnabled()) logger.info(">>toArray(Object a[])");
		return list.toArray(a);
	}

	/** @see List#get(int)   */
	public Object get(int index){
		if (logger.isInfoEnabled()) logger.info(">>get(int "+index+")");
		return list.get(index);
	}

	/** @see List#set(int, Object)  */
	public Object set(int index, Object element) {
		if (logger.isInfoEnabled()) logger.info(">>set(int "+index+"Object element)");
		// A null element fails this check, so set and add never store a null.
		if (!valueClass.isInstance(element)) {
			throw new ClassCastException("BusinessObjectList: Can only add objects of type ["+valueClass+"]");
		}
		return list.set(index, element);
	}

	/**
	 * @see List#add(Object)
	 */
	public boolean add(Object o) {
		if (logger.isInfoEnabled()) logger.info(">>add(Object o)");
		if (!valueClass.isInstance(o)) {
			throw new ClassCastException("BusinessObjectList: Can only add objects of type ["+valueClass+"]");
		}
		return list.add(o);
	}

	/** @see List#add(int, Object)   */
	public void add(int index, Object element) {
		if (logger.isInfoEnabled()) logger.info(">>add(int "+index+"Object element)");
		if (!valueClass.isInstance(element)) {
			throw new ClassCastException("BusinessObjectList: Can only add objects of type ["+valueClass+"]");
		}
		list.add(index, element);
	}

	/** @see List#remove(int)  */
	public Object remove(int index) {
		Object ret = list.remove(index);
		if (logger.isInfoEnabled()) logger.info(">>remove(int "+index+")");
		return ret;
	}

	/** @see List#remove(Object) */
	public boolean remove(Object o) {
		boolean ret = list.remove(o);
		if (logger.isInfoEnabled()) logger.info(">>remove(Object o)");
		return ret;
	}

	/** @see List#clear()   */
	public void clear() {
		if (logger.isInfoEnabled()) logger.info(">>clear()");
		list.clear();
	}

	/** @see List#addAll(Collection)         */
	public boolean addAll(Collection c) {
		if (logger.isInfoEnabled()) logger.info(">>addAll(Collection c)");
		// The whole collection is checked before anything is added, so a failed addAll leaves the
		// list unchanged.
		checkTypeCollection(c);
		return list.addAll(c);
	}

	/** @see List#addAll(int, Collection) */
	public boolean addAll(int index, Collection c) {
		if (logger.isInfoEnabled()) logger.info(">>addAll(int "+index+"Collection c)");
		checkTypeCollection(c);
		return list.addAll(index, c);
	}

	/** @see List#removeAll(Collection) */
	public boolean removeAll(Collection c) {
		if (logger.isInfoEnabled()) logger.info(">>removeAll(Collection c)");
		return list.removeAll(c);
	}

	/** Not supported; always throws <code>UnsupportedOperationException</code>. */
	public boolean retainAll(Collection c){
		if (logger.isInfoEnabled()) logger.info(">>retainAll(Collection c)");
		// Always refused, for every argument, including an empty collection.
		throw new UnsupportedOperationException("BusinessObjectList doesn't support retainAll(Collection c)");
	}

	/** @see List#containsAll(Collection)    */
	public boolean containsAll(Collection c) {
		boolean ret = list.containsAll(c);
		if (logger.isInfoEnabled()) logger.info(">>containsAll(Collection c) ret="+ret);
		return ret;
	}

	/** @see List#listIterator()  */
	public ListIterator listIterator() {
		// The iterator and the subList view write straight into the list and bypass the type
		// checks in add and set.
		ListIterator ret = list.listIterator();
		if (logger.isInfoEnabled()) logger.info(">>listIterator() ");
		return ret;
	}

	/** @see List#listIterator(int)   */
	public ListIterator listIterator(int index) {
		if (logger.isInfoEnabled()) logger.info(">>listIterator(int "+index+")");
		return list.listIterator(index);
	}

	/** @see List#iterator() */
	public Iterator iterator() {
		Iterator ret = list.iterator();
		if (logger.isInfoEnabled()) logger.info(">>iterator()");
		return ret;
	}

	/** @see List#subList(int,int)   */
	public List subList(int fromIndex, int toIndex){
		List ret = list.subList(fromIndex, toIndex);
		if (logger.isInfoEnabled()) logger.info(">>subList(int "+fromIndex+", int "+toIndex+")");
		return ret;
	}

	/** Sorts the elements in the List by their natural ordering. */
	public void sort() {
		if (logger.isInfoEnabled()) logger.info(">>sort()");
		// Elements must implement Comparable; otherwise Collections.sort throws
		// ClassCastException.
		Collections.sort(list);
	}

	/** @see List#sort(Comparator) */
	public void sort(Comparator c) {
		if (logger.isInfoEnabled()) logger.info(">>sort(Comparator c)");
		Collections.sort(list, c);
	}

	/**
	 * All additions to the list need to be of the specified valueClass
	 * and this must hold for all Collection elements.
	 *
	 * @param c Collection to be checked for same type.
	 */
	private void checkTypeCollection(Collection c) {
		if (logger.isInfoEnabled()) logger.info(">>checkTypeCollection(Collection c)");
		// A null collection throws NullPointerException here; an empty one passes with nothing
		// checked.
		Iterator i = c.iterator();
		Object nextBo = null;
		while(i.hasNext()) {
			nextBo = i.next();
			if (!valueClass.isInstance(nextBo)) {
				throw new ClassCastException("BusinessObjectList: Can only add objects of type ["+valueClass+"]");
			}
		}
	}

  }
