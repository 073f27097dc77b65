/*
 * Estimates how large a TaContext's session is by serializing each attribute value with standard
 * Java object serialization and adding up the byte counts. getSessionSize fetches the session,
 * walks its attribute names, sums getObjectSize for each value and converts the total to whole
 * kilobytes. getStrSessionSize returns that number as a string.
 */
package com.brivelio.ta.session;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SessionUtils {

	 static final Logger logger = 
			 Logger.getLogger(LogUtils.loggerName(SessionUtils.class.getName()));
	 
	 /**
	  * This function retrieves the session from the
	  * TaContext and returns the size of the session in KB
	  * 
	  * @param tacontext
	  * @return int
	  */
	 public int getSessionSize(TaContext tacontext) {
	
	  int totalSize = 0;
	  int intKB = 1024;
	  int intTotal = 0;
	  boolean updateLastAccessedTime = false;
	
	  Session session;
	  Set names;
	
	  session = tacontext.getSession(updateLastAccessedTime);
	
	  if (session == null) {
	   totalSize = 0;
	
	  }
	
	  else if (session != null) {
	   names = session.getAttributeNames();
	   if (names != null) {
	    // Each value is serialized on its own, so an object reachable from several attributes is
	    // counted once per attribute, and each count includes the stream header.
	    Iterator i = names.iterator();
	
	    while (i.hasNext()) {
	     String name = (String) i.next();
	     Object obect = session.getAttribute(name);
	     intTotal = intTotal + getObjectSize(obect);
	    }
	
	    // Integer division truncates, so 1500 bytes gives 1 and anything under 1024 bytes gives 0.
	    totalSize = intTotal / intKB;
	
	   }
	
	  }
	
	  return totalSize;
	
	 }

	 /**
	  * This function is getting the size of the object
	  * @param obect
	  * @return the serialized size in bytes, or 0 on failure
	  */
	 private int getObjectSize(Object obect) {
	
	  int size = 0;
	  byte[] byteArray = null;
	  if (obect == null) {
	   size = 0;
	  } else {
	
	   ObjectOutputStream objectoutputstream = null;
	   ByteArrayOutputStream byteArrayoutputstream = null;
	
	   try {
	    byteArrayoutputstream =
	     new ByteArrayOutputStream();
	    objectoutputstream =
	     new ObjectOutputStream(byteArrayoutputstream);
	    // A value that cannot be serialized throws here; the catch below logs it and counts it as
	    // 0 bytes.
	    objectoutputstream.writeObject(obect);
	    byteArray = byteArrayoutputstream.toByteArray();
	    size = byteArray.length;
	
	   }
	
	   catch (Exception e) {
	
	    logger.warn("Error trying to get size of session", e);
	    size = 0;
	
	   }
	
	   finally {
	    
	    // Closing the object stream also closes the byte array stream it wraps.
	    if (objectoutputstream != null) {
	     try {
	      objectoutputstream.close();
	     } catch (IOException ioe) {
	      logger.warn(
	       "Error closing ObjectOutputStream getting size of object"
	        + ioe.getMessage());
	     }
	    }
	   
	   
	   }
	   
	  }
	  return size;
	 }
	 public String getStrSessionSize(TaContext tacontext) {
	
	  String strSize = "";
	
	  int iSessionSize = getSessionSize(tacontext);
	  if (logger.isEnabledFor(Level.INFO)) {
	   logger.info(
	    ">>getStrSessionSize() Session Size= " + iSessionSize);
	  }
	
	  strSize = String.valueOf(iSessionSize);
	
	  return strSize;
	
	 }
}
