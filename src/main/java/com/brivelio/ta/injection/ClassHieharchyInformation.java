package com.brivelio.ta.injection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A node in a class tree whose children are keyed by weight, so two classes at one level need
 * different weights.
 */
class ClassHieharchyInformation {
	
	private Class<?> clazz;
	
	//done to allow for duplicates at the same level in a tree to exists, i.e. the woven class and the old legacy class at level one
	private int weight=0;

	/**
	 * Keyed by weight; adding a child with an existing weight replaces the earlier child.
	 */
	private Map<Integer, ClassHieharchyInformation> subChild = new HashMap<Integer, ClassHieharchyInformation>();
	
	public ClassHieharchyInformation(Class<?> clazz){
		setClazz(clazz);
	}
	

	/**
	 * Is this the parent/interface level of the class
	 * @return
	 */
	public boolean isParent(){
		// Weight 0 marks the top (parent or interface) level.
		if (this.weight == 0){
			return true;
		}
		return false;
	}
	
	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public Map<Integer,ClassHieharchyInformation> getSubChild() {
		return subChild;
	}
	
	public void addSubChild(ClassHieharchyInformation child) {
		
		getSubChild().put(child.getWeight(), child);
	}
	
	
	/**
	 * returns true if there is a duplicate class at the same level in the hierarchy 
	 * @param child
	 * @return
	 */
	public boolean isDuplicateSubClass(ClassHieharchyInformation child) {
		
		// A duplicate here means the same weight, not the same class.
		return getSubChild().keySet().contains(child.getWeight());
	}
	
	/**
	 * get the sub child under the last weight in the key set iteration
	 * @return
	 */
	public ClassHieharchyInformation getImpl() {
		
		// HashMap key order is not insertion order, so "last" is the last key iterated, not the
		// last child added.
		Iterator<Integer> iter = getSubChild().keySet().iterator();
		int n = 0;
		while (iter.hasNext()) {
			n = iter.next();
		}
		// With no children n stays 0, so the child at weight 0 is returned, or null if there is
		// none.
		return getSubChild().get(n);
	}
	
}
