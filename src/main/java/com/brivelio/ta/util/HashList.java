package com.brivelio.ta.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * HashList is extends ArrayList but performs faster contains checks as a HashSet is used internally
 * To use, just substitute Hashlist for an ArrayList in your existing code. 
 * Adding and removing values from the list is a little slower as overhead is added to maintain the set.
 */
public class HashList extends ArrayList
{
		/**
		 * Every list mutation must also update hashSet, because contains() consults only the set.
		 */
		static final Logger logger = Logger.getLogger(LogUtils.loggerName(HashList.class.getName()));
	  private Set hashSet = new HashSet();

	  public HashList(int initialCapacity)
	  {
	    super(initialCapacity);
		  		if (logger.isInfoEnabled())
		      			logger.info(">>HashLIst(int "+initialCapacity+")");

	 }

	  public HashList()
	  {
	    super(10);
	    		if (logger.isInfoEnabled())
	    			logger.info(">>HashLIst()");

	  }

	  public HashList(Collection c)
	  {
	    super(c);
	    hashSet.addAll(c);
	    		if (logger.isInfoEnabled())
	    			logger.info(">>HashLIst(Collection C)");

	  }
/**
 * Duplicate collection-like (with added set) behaviour.
 */
	  public boolean contains(Object elem)
	  {
	    // Only the set is consulted, so this is true after a matching element has been added and
	    // until it is removed.
	    return hashSet.contains(elem);
	  }
	  
	 
	  public Object clone()
	  {
	  	if (logger.isInfoEnabled())
      			logger.info(">>clone()");
	    HashList list = (HashList)super.clone();
	    // The set is copied so that the clone and the original do not share membership state.
	    Set set = (Set)((HashSet)hashSet).clone();
	    list.hashSet = set;
	    return list;
	  }
	  
	  public Object set(int index, Object element)
	  {
	  	if (logger.isInfoEnabled())
      			logger.info(">>set(int "+index+", Object element)");
	    Object oldValue= super.set(index, element);
	    // The replaced value leaves the set once no copy of it remains in the list.
	    if (!super.contains(oldValue))
	      hashSet.remove(oldValue);
	    hashSet.add(element);
	    return oldValue;
	  }
	  
	  public boolean add(Object o)
	  {
	    if (logger.isInfoEnabled())
      			logger.info(">>add(Object o)");
	    super.add(o);
	    hashSet.add(o);
	    return true;
	  }
	  
	  public void add(int index,Object element)
	  {
	    if (logger.isInfoEnabled())
      			logger.info(">>add(int "+index+", Object element)");
	    super.add(index, element);
	    hashSet.add(element);
	  }
	  
	  
	  public Object remove(int index)
	  {
	  	if (logger.isInfoEnabled())
      			logger.info(">>remove(index "+index+")");
	    Object oldValue = super.remove(index);
	    // With duplicates, the value stays in the set while another copy is still in the list.
	    if (!super.contains(oldValue))
	      hashSet.remove(oldValue);
	    return oldValue;
	  }
	  

	  public boolean remove(Object o)
	  {
	  	if (logger.isInfoEnabled())
      			logger.info(">>remove(Object o)");
	  	// The value leaves the set only when no other copies remain in the list.
	  	boolean removed = super.remove(o);
	  	if (!super.contains(o))
	  	  hashSet.remove(o);
	    return removed;
	  }
	  
	  public boolean removeAll(Collection c)
	  {
	  	if (logger.isInfoEnabled())
      			logger.info(">>removeAll(Collection c)");
	    hashSet.removeAll(c);
	    return super.removeAll(c);
	  }
	  
	  public boolean retainAll(Collection c)
	  {
	  	if (logger.isInfoEnabled())
      			logger.info(">>retainAll(Collection c)");
	    hashSet.retainAll(c);
	    return super.retainAll(c);
	  }
	  
	  public void clear()
	  {
	  	if (logger.isInfoEnabled())
      			logger.info(">>clear()");
	    super.clear();
	    hashSet.clear();
	  }



	  public boolean addAll(Collection c)
	  {
	  	if (logger.isInfoEnabled())
      			logger.info(">>addAll(Collection c)");
	    boolean retValue = super.addAll(c);
	    Iterator i = c.iterator();
	    while(i.hasNext())
	      hashSet.add(i.next());
	    return retValue;
	  }
	  
	 public boolean addAll(int index, Collection c)
	  {
	    if (logger.isInfoEnabled())
      			logger.info(">>addAll(int "+index+", Collection c)");
	    boolean retValue = super.addAll(index, c);
	    Iterator i = c.iterator();
	    while(i.hasNext())
	     hashSet.add(i.next());
	    return retValue;
	  }
	  
	 

}//HashList
