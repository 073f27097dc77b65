/*
 * Orders TaContexts by session size, ascending. A context whose session is null or has null
 * attribute names counts as size 0 and ties with an empty session.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.session.SessionUtils;

import java.util.Comparator;

class TaContextComaratorBySessionSize implements Comparator {

	/*compare by session size*/
	public int compare(Object o1, Object o2){
		// A new SessionUtils is created on every comparison.
		SessionUtils sessUtils = new SessionUtils();
		boolean updateLastAccesedTimeOfSession = false;
		TaContext t1 = (TaContext) o1;
		TaContext t2 = (TaContext) o2;
		double s1 = 0, s2 = 0;
		   	   
		if ((t1.getSession(updateLastAccesedTimeOfSession) != null) &&(t1.getSession(updateLastAccesedTimeOfSession).getAttributeNames()!=null))
		   s1 = sessUtils.getSessionSize(t1);
		   
		if ((t2.getSession(updateLastAccesedTimeOfSession) != null) &&(t2.getSession(updateLastAccesedTimeOfSession).getAttributeNames()!=null))
		   s2 = sessUtils.getSessionSize(t2);
		   		   
		if (s1 < s2) return -1;
		else if (s1 == s2) return 0;
		else return 1;
	}	
}
