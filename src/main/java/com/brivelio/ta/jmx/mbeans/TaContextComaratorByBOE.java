/*
 * Orders TaContexts by the size of their BO context, smallest first; equal sizes compare as 0.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.kernel.TaContext;

import java.util.Comparator;

class TaContextComaratorByBOE implements Comparator {

	/*compare by number of BOs*/
	public int compare(Object o1, Object o2){
		TaContext t1 = (TaContext) o1;
		TaContext t2 = (TaContext) o2;
		int s1 = 0, s2 = 0;
		   	   
		s1 = t1.getBoContext().size();
		s2 = t2.getBoContext().size();
		   		   
		if (s1 < s2) return -1;
		else if (s1 == s2) return 0;
		else return 1;
	}	
}
