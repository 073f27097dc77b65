/*
 * Orders TaContexts by their number of session requests, ascending, comparing the long values
 * directly.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.kernel.TaContext;

import java.util.Comparator;

class TaContextComaratorByRequests implements Comparator {
	
	/*compare by number of requests*/
	public int compare(Object o1, Object o2){
		TaContext t1 = (TaContext) o1;
		TaContext t2 = (TaContext) o2;
		long s1 = 0, s2 = 0;
		   	   
		s1 = t1.getNumberSessionRequests();
		s2 = t2.getNumberSessionRequests();
		   		   
		if (s1 < s2) return -1;
		else if (s1 == s2) return 0;
		else return 1;
	}	
}
