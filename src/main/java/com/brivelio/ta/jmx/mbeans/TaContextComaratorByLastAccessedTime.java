/*
 * Orders TaContexts by their session's last-accessed time, oldest first.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.util.DateTime;

import java.util.Comparator;

class TaContextComaratorByLastAccessedTime implements Comparator {
	
	/*compare by last accessed*/
	   
		   public int compare(Object o1, Object o2){
		   	   TaContext t1 = (TaContext) o1;
		   	   TaContext t2 = (TaContext) o2;
		   	   // getSession is passed false through this variable, so that sorting does not
		   	   // register as access to the sessions.
		   	   boolean updateLastAccessedTimeOfSession = false;
		   	   Session session1 = t1.getSession(updateLastAccessedTimeOfSession);
		   	   Session session2 = t2.getSession(updateLastAccessedTimeOfSession);
		   	   long time1, time2;
			   if ((session1 != null) && (session2 != null))
		   	   {
			   	   DateTime dateTime1 = session1.getLastAccessedTime();
			   	   time1 = dateTime1.getTimeInMillis();
			   	   DateTime dateTime2 = session2.getLastAccessedTime();
			   	   time2 = dateTime2.getTimeInMillis();
			   	   if (time1 < time2) return -1;
			   	    else if (time1 == time2) return 0;
			   	    else return 1;
		   	   }
			   else if ((session1 == null) && (session2 == null)) return 0;
			   else if (session1 == null) return -1;
			   else return 1;
		   }
		   
	   }
