package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.kernel.TaContext;

import java.util.Comparator;

/**
 * A context without a user counts as "anonymous" and sorts first. Other user IDs are in descending
 * order.
 */
class TaContextComparatorByUser implements Comparator {

	/*compare by user*/
	public int compare(Object o1, Object o2){
		String ANON="anonymous";
		TaContext t1 = (TaContext) o1;
		TaContext t2 = (TaContext) o2;
		String s1 = ANON, s2= ANON;
		   	   
		if (t1.getUser()!= null) 
		   s1 = t1.getUser().getUserId();
		   
		if (t2.getUser()!= null) 
		   s2 = t2.getUser().getUserId();
		   		   
		// Anonymous contexts sort first; two anonymous contexts compare as equal,
		// which keeps the symmetry a Comparator is expected to have.
		if (s1.equals(ANON)) return s2.equals(ANON) ? 0 : -1;
		else if (s2.equals(ANON)) return 1;
		else return s2.compareTo(s1);
	}	
}
