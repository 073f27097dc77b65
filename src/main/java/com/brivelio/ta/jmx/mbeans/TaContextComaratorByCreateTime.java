/*
 * Orders TaContexts by create time, newest first: if d1 is before d2 it returns 1, so the
 * later-created context sorts ahead.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.DateTime;

import java.util.Comparator;

class TaContextComaratorByCreateTime implements Comparator {

	/*compare by CreateTime*/
	public int compare(Object o1, Object o2){
		TaContext t1 = (TaContext) o1;
		TaContext t2 = (TaContext) o2;
		   	   
		DateTime d1 = t1.getCreateTime();
		DateTime d2 = t2.getCreateTime();
		   		   
		if (d1.before(d2)) return 1;
		else if (d2.before(d1)) return -1;
		else return 0;
	}	
}
