/*
 * Exposes JVM heap figures, session counts, business object counts and web request statistics of
 * the running application as a read-only JMX dynamic MBean, and renders the same data as HTML
 * tables or log text. JMX reads and operations arrive through getAttributeInternal and
 * invokeInternal, which map name strings onto the public getters and list methods; setting
 * attributes is refused. Heap figures come from Runtime, request statistics come from static
 * counters on TaServlet, and session and object data come from the TaContext list that LogUtils
 * returns. Each list operation sorts that list with a comparator and hands it to shared static
 * helpers that build tables through a TextFormatter. Public variants use HtmlFormatter, while
 * toLogFileString reuses the same helpers with LogFileFormatter; isHealthy combines several
 * readings into a JSON-like string and clears the StatsSnapshot alert map as a side effect.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.jmx.SystemInfoLogger;
import com.brivelio.ta.kernel.TaCheckedException;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.servlet.TaServlet;
import com.brivelio.ta.session.Session;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.session.SessionUtils;
import com.brivelio.ta.stats.Statistics;
import com.brivelio.ta.stats.StatsSnapshot;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.HtmlFormatter;
import com.brivelio.ta.util.JavaUtils;
import com.brivelio.ta.util.LogFileFormatter;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;
import com.brivelio.ta.util.TextFormatter;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Implements ObjectLogger through toLogFileString so the same figures can be written as plain log
 * text. It has no instance fields, only static constants, so every getter reads live values at the
 * moment it is called.
 */
public class MemoryInfo extends TaDynamicMBean implements MemoryInfoMBean, ObjectLogger
{
	/**
	 * Divisor that turns Runtime byte counts into kilobytes, e.g. 268435456 bytes / 1024 = 262144
	 * KB. The KB getters use it, while the percent getters work on raw bytes because the unit
	 * cancels out.
	 */
	public final static int K = 1024;

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(MemoryInfo.class.getName()));
	/**
	 * Passed as both description arguments when the MBeanInfo is built.
	 */
	private final static String MBEAN_DESC = "MBean to view Memory and BO information.";

	/**
	 *Null constructor
	 */
	public MemoryInfo()
	{
		// The constructor only logs. listTaSessions creates a throwaway instance just to call
		// getNumberCurrentTaSessions, so this line is also logged each time a session table is
		// built.
		if (LOGGER.isInfoEnabled()) {
		  LOGGER.info(">>MemoryInfo()");
		}
	}

	/**
	 * @see TaDynamicMBean#buildDynamicMBeanInfo()
	 */
	protected MBeanInfo buildDynamicMBeanInfo()
	{
		// Attribute and operation metadata come from MemoryInfoMBeanDescription for this class.
		// The actual dispatch is done by the string tests in getAttributeInternal and
		// invokeInternal, so a declared name returns a value only if it matches one of those tests
		// exactly.
		return new MemoryInfoMBeanDescription().buildDynamicMBeanInfo(getClass(), MBEAN_DESC, MBEAN_DESC);
	}

	/**
	 * @see TaDynamicMBean#getAttributeInternal(String)
	 */
	protected Object getAttributeInternal(String attribute_name) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		// Chain of exact, case-sensitive comparisons; each name maps to one getter, and primitive
		// results are autoboxed. Names such as WebRequestsCumlativeTotal follow the getters'
		// spelling, so a JMX client must use that exact spelling.
		if (attribute_name.equals("MaxMemory"))
		{
			return getMaxMemory();
		}

		if (attribute_name.equals("MemoryUsed"))
		{
			return getMemoryUsed();
		}

		if (attribute_name.equals("MemoryTotal"))
		{
			return getMemoryTotal();
		}

		if (attribute_name.equals("MemoryUsedPercent"))
		{
			return getMemoryUsedPercent();
		}

		if (attribute_name.equals("MemoryFree"))
		{
			return getMemoryFree();
		}

		if (attribute_name.equals("MemoryFreePercent"))
		{
			return getMemoryFreePercent();
		}

		if (attribute_name.equals("NumberBusinessObjectsInMemory"))
		{
			return getNumberBusinessObjectsInMemory();
		}

		if (attribute_name.equals("NumberTaSessions"))
		{
			return getNumberTaSessions();
		}

		if (attribute_name.equals("NumberHTTPSessions"))
		{
			return getNumberHTTPSessions();
		}

		if (attribute_name.equals("NumberCurrentTaSessions"))
		{
			return getNumberCurrentTaSessions();
		}

		if (attribute_name.equals("BusinessObjectsByType"))
		{
			return getBusinessObjectsByType();
		}

		if (attribute_name.equals("TAExceptionsCumulativeTotal"))
		{
			return getTAExceptionsCumulativeTotal();
		}

        if (attribute_name.equals("VMID"))
        {
            return getVMID();
        }

		if (attribute_name.equals("WebRequestsCumlativeTotal"))
		{
			return getWebRequestsCumlativeTotal();
		}

		if (attribute_name.equals("WebRequestsSnapshotTotal"))
		{
			return getWebRequestsSnapshotTotal();
		}

		if (attribute_name.equals("WebRequestsCumlativeClientResponseTotal"))
		{
			return getWebRequestsCumlativeClientResponseTotal();
		}

		if (attribute_name.equals("WebRequestsClientResponseSnapshotTotal"))
		{
			return getWebRequestsClientResponseSnapshotTotal();
		}

		if (attribute_name.equals("WebRequestsCumlativeAverageDuration"))
		{
			return getWebRequestsCumlativeAverageDuration();
		}

		if (attribute_name.equals("WebRequestsSnapshotAverageDuration"))
		{
			return getWebRequestsSnapshotAverageDuration();
		}

		if (attribute_name.equals("WebRequestsSnapshotAverageClientResponseTime"))
		{
			return getWebRequestsSnapshotAverageClientResponseTime();
		}

		if (attribute_name.equals("WebRequestsCumulativeAverageClientResponseTime"))
		{
			return getWebRequestsCumulativeAverageClientResponseTime();
		}

		if (attribute_name.equals("SnapshotDuration"))
		{
			return getSnapshotDuration();
		}

		if (attribute_name.equals("WebRequestsSnapshotNinetiethResponseTime"))
		{
			return getWebRequestsSnapshotNinetiethResponseTime();
		}

		if (attribute_name.equals("WebRequestsSnapshotNinetiethClientResponseTime"))
        {
            return getWebRequestsSnapshotNinetiethClientResponseTime();
        }

        // Any name not matched above yields null rather than an exception, so an unknown attribute
        // reads as an empty value on the client side.
        return null;
	}

	/**
	 * @see TaDynamicMBean#setAttributeInternal(Attribute)
	 */
	protected void setAttributeInternal(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
	{
		// Every attribute is read-only: any set request fails with AttributeNotFoundException,
		// whatever its name or value.
		throw new AttributeNotFoundException("No Attributes to set in " + getClass().getName());
	}

	/**
	 * @see TaDynamicMBean#invokeInternal(String, Object[], String[])
	 */
	protected Object invokeInternal(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException
	{
		// OPERATIONS #
		if (operationName.equals("listBusinessObjectsOids"))
		{
			return listBusinessObjectsOids();
		}

		if (operationName.equals("listTaSessionsByBusinessObjects"))
		{
			return listTaSessionsByBusinessObjects();
		}

		if ( operationName.equals("listTaSessionsByNumberRequests"))
		{
			return listTaSessionsByNumberRequests();
		}

		if ( operationName.equals("listTaSessionsBySessionSize"))
		{
			return listTaSessionsBySessionSize();
		}

		if ( operationName.equals("listTaSessionsByLastAccessTime"))
		{
			return listTaSessionsByLastAccessTime();
		}

		if ( operationName.equals("listTaSessionsByCreationTime"))
		{
			return listTaSessionsByCreationTime();
		}

		if ( operationName.equals("listBusinessObjectsByType"))
		{
			return listBusinessObjectsByType();
		}

		if ( operationName.equals("listTaSessionDetail"))
		{
			// The only operation that takes an argument. params[0] is cast to String and the
			// signature array is not consulted, so the caller must pass the TaContext name as the
			// first parameter.
			return listTaSessionDetail((String) params[0]);
		}

		if ( operationName.equals("listAllTaSessions"))
		{
			return listAllTaSessions();
		}

		if ( operationName.equals("IsHealthy"))
        {
            // The health check is dispatched as an operation. Each call clears the StatsSnapshot
            // alert map, so repeated calls do not return the same alert counts.
            return isHealthy();
        }


		// Unknown operation names become a ReflectionException wrapping NoSuchMethodException,
		// unlike unknown attribute names, which return null.
		throw new ReflectionException(new NoSuchMethodException(operationName), "Cannot find the operation " + operationName + " in " + getClass());
	}

	/**
	 * @see MemoryInfoMBean#getMemoryTotal()
	 */
	public long getMemoryTotal()
	{
	    // This is the heap the JVM has currently reserved, in KB. It can grow toward getMaxMemory
	    // as the heap expands, so it is not the ceiling.
	    long totalMemory = Runtime.getRuntime().totalMemory() / K;

	    if (LOGGER.isInfoEnabled()) {
	        LOGGER.info(">>getMemoryTotal() : " + totalMemory);
	    }

		return totalMemory;
	}

    /**
     * @see MemoryInfoMBean#getMaxMemory()
     */
    public Long getMaxMemory()
    {
        // -1 is returned whenever the Java version check fails or the reflective call throws, so
        // callers must treat a negative value as unknown.
        Long maxMemory = new Long(-1L);

        // If we are atleast Java version 5.0
        if (JavaUtils.isCompatible(5))
        {
            // Get the max memory
            try
            {
                Runtime rt = Runtime.getRuntime();
                // maxMemory is looked up and invoked through reflection. Method.invoke returns the
                // primitive long boxed as a Long, which is why the cast below works.
                Method m = rt.getClass().getMethod("maxMemory");
                Long maxMemBytes = (Long) m.invoke(rt);

                // convert to kilobytes
                maxMemory = new Long(maxMemBytes.longValue() / K);
            }
            catch (Exception e)
            {
                // Any reflection failure is logged and swallowed, leaving maxMemory at -1.
                LOGGER.error("Error geting maxMemory", e);
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getMaxMemory() : " + maxMemory);
        }
        
        return maxMemory;
    }

	/**
	 * @see MemoryInfoMBean#getMemoryUsed()
	 */
	public long getMemoryUsed()
	{
	    // Used heap is total minus free, each read in a separate call, so the figure can shift if
	    // the heap changes between the reads. E.g. total 536870912 and free 134217728 bytes give
	    // 402653184 bytes, or 393216 KB.
	    long memoryUsed = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / K;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getMemoryUsed() : " + memoryUsed);
        }
        
		return memoryUsed;
	}
	
	public long getVMID()
    {
        // The VMID is read from the application object reached through the Ta singleton; nothing
        // is computed here.
        long VMID = Ta.getInstance().getApplication().getVmid();

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getVMID() : " + VMID);
        }
        
        return VMID;
    }

	/**
	 * @see MemoryInfoMBean#getMemoryUsedPercent()
	 */
	public long getMemoryUsedPercent()
	{
	    long total = Runtime.getRuntime().totalMemory();
	    long used = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
	    // A percentage of the currently reserved heap, not of the maximum; integer division
	    // truncates. E.g. 966367641 used of 1073741824 bytes gives 89, which still passes the 90
	    // percent test in isHealthy.
	    long memoryUsedPercent = (used * 100) / total;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getMemoryUsedPercent() : " + memoryUsedPercent);
        }
        
        return memoryUsedPercent;
	}
	
	


    /**
     * @see MemoryInfoMBean#getMaxMemoryUsedPercent()
     */
    public long getMaxMemoryUsedPercent()
    {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long used = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        // Uses the same used figure as getMemoryUsedPercent but divides by the heap ceiling from
        // Runtime.maxMemory, called directly. It therefore stays lower while the heap can still
        // grow, e.g. 402653184 used of a 2147483648 maximum gives 18.
        long maxMemoryUsedPercent = (used * 100) / maxMemory;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getMaxMemoryUsedPercent() : " + maxMemoryUsedPercent);
        }
        
        return maxMemoryUsedPercent;
    }


    /**
	 * @see MemoryInfoMBean#getMemoryFree()
	 */
	public long getMemoryFree()
	{
	    // Counts only free space inside the currently reserved heap, in KB. Memory the JVM could
	    // still reserve up to its maximum is not included.
	    long memoryFree = Runtime.getRuntime().freeMemory() / K;

	    if (LOGGER.isInfoEnabled()) {
	        LOGGER.info(">>getMemoryFree() : " + memoryFree);
	    }
	    
		return memoryFree;
	}

	/**
	 * @see MemoryInfoMBean#getMemoryFreePercent()
	 */
	public long getMemoryFreePercent()
	{
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		// Truncates like getMemoryUsedPercent, so the used and free percentages can sum to less
		// than 100. With the figures above, 107374183 free bytes give 10, next to 89 used.
		long memoryFreePercent = (free * 100) / total;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getMemoryFreePercent() : " + memoryFreePercent);
        }
        
		return memoryFreePercent;
	}

	/**
	 * @see MemoryInfoMBean#getNumberBusinessObjectsInMemory()
	 */
	public long getNumberBusinessObjectsInMemory() {
	  // Delegates to a static count kept on TaContext.
	  long numberBOsInMemory =  TaContext.getNumberBusinessObjectsInMemory();

      if (LOGGER.isInfoEnabled()) {
          LOGGER.info(">>getNumberBusinessObjectsInMemory() : " + numberBOsInMemory);
      }

      return numberBOsInMemory;
    }
  /**
   * @see MemoryInfoMBean#getNumberTaSessions()
   */
  public int getNumberTaSessions() {
	// Counts every TaContext, including anonymous ones without a session;
	// getNumberCurrentTaSessions is the count that excludes them.
	int nrTaSessions = TaContext.size();

    if (LOGGER.isInfoEnabled()) {
        LOGGER.info(">>getNumberTaSessions() : " + nrTaSessions);
    }

    return nrTaSessions;
  }

  /**
   * @see MemoryInfoMBean#getNumberCurrentTaSessions()
   */
  public int getNumberCurrentTaSessions() {
    List taContexts = LogUtils.getTAContexts();
    int currentTaContextsSize = 0;
    int taContextsSize = taContexts.size();
    int anonymousCount = 0;
    // Each context's session is fetched with the flag named updateLastAccessedTimeOfSession set to
    // false. Any null session is counted as anonymous and subtracted, e.g. 5 contexts with 2 null
    // sessions give 3.
    for( int i=taContextsSize - 1 ; i >= 0 ; i--  ) {
      TaContext taContext =  (TaContext) taContexts.get( i );
      boolean updateLastAccessedTimeOfSession = false;
      Session session = taContext.getSession( updateLastAccessedTimeOfSession );
      if( null == session ) {
        anonymousCount++;
      }
    }
    // With an empty list the result stays 0, which is what the subtraction would also give.
    if( taContextsSize > 0 ) {
      currentTaContextsSize = taContextsSize - anonymousCount;
    }
    return currentTaContextsSize;
  }

  /**
   * @see MemoryInfoMBean#getNumberHTTPSessions()
   */
  public int getNumberHTTPSessions() {
	// The HTTP session figure is the number of TaContextManager objects in the collection LogUtils
	// returns.
	Collection<TaContextManager> taContextMgrs =  LogUtils.getTaContextManagers();
	return taContextMgrs.size();
  }
  
  /**
   * @see MemoryInfoMBean#isHealthy()
   */
  public String isHealthy() {
	// make sure sysdate is available
	boolean isHealthy = true;
	// The system is marked unhealthy if Ta returns no system date, or if heap use is at or above
	// 90 percent of the currently reserved heap. E.g. 89 passes and 90 fails.
	if ( Ta.getSystemDate(true) == null ) {
		isHealthy = false;
	}
	// memory utilisation at or above 90%
	if ( getMemoryUsedPercent() >= 90 ) {
		isHealthy = false;
	}
	
	long SQLAlertCount = 0;
	long WebAlertCount = 0;
	
	String warning = null;
	try {
		
	    // The alert map is walked by key: a Statistics key with alert type 1 sets the SQL count,
	    // type 2 sets the web count, and other types are ignored. Where several keys share a type,
	    // the value of the last one visited is kept, not a sum. Any exception, including a failed
	    // cast of the map, is caught below.
	    Iterator it = ((AbstractMap) StatsSnapshot.getAlerts()).keySet().iterator();
	    while(it.hasNext()) {
	      Statistics stats = (Statistics)it.next();
	      if (stats.getAlertType() == 1) {
	    	  Integer value =  StatsSnapshot.getAlerts().get(stats);
	    	  SQLAlertCount = value.intValue();
	      }
	      else if (stats.getAlertType() == 2) {
	    	  Integer value =  StatsSnapshot.getAlerts().get(stats);
	    	  WebAlertCount = value.intValue();
	      }
	    }
	    // Clearing the map after reading means a later call reports only alerts added after this
	    // clear.
	    StatsSnapshot.getAlerts().clear();
	}
	catch ( Exception _e ) {
  		// On failure, each count keeps whatever was read before the exception and the map is not
  		// cleared. The message is added to the output as a WARNING field, so the caller still gets
  		// a result.
  		warning = "Excepiton gathering SQLAlertCount and/or WebAlertCount for health check";
  		LOGGER.warn(warning,_e);
	}
	
	
	// build up the return string.
	StringBuilder sb = new StringBuilder();
	// Built by hand as a JSON-like object. The maxMemory field carries getMemoryTotal, the current
	// reserved heap in KB, and every value except the optional warning is written unquoted as a
	// number or boolean.
	sb.append("{");
	sb.append("\"isHealthy\":");
	sb.append(isHealthy);
	sb.append(",\"maxMemory\":");
	sb.append(getMemoryTotal());
	sb.append(",\"maxMemoryUsedPercent\":");
	sb.append(getMaxMemoryUsedPercent());
	sb.append(",\"numberTaSessions\":");
	sb.append(getNumberTaSessions());
	sb.append(",\"numberBOs\":");
	sb.append(getNumberBusinessObjectsInMemory());
	sb.append(",\"snapshotNoWebReqs\":");
	sb.append(getWebRequestsSnapshotTotal());
	sb.append(",\"snapshotAvgResponse\":");
	sb.append(getWebRequestsSnapshotAverageClientResponseTime());
	sb.append(",\"SQLAlertCount\":");
	sb.append(SQLAlertCount);
	sb.append(",\"WebAlertCount\":");
	sb.append(WebAlertCount);
	if ( warning != null ) {
		sb.append( ",\"WARNING\":\"" + warning + "\"");
	}
	
	sb.append("}");
	
	return sb.toString();
  
  }


  /**
   * @see MemoryInfoMBean#getBusinessObjectsByType()
   */
  public Map getBusinessObjectsByType() {
	// Counts every Oid held by every context, so an object held by two contexts is counted twice.
	Map bosByType = getBusinessObjectsByType(getBusinessObjectsOidsInMemory());

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>getBusinessObjectsByType() : " + bosByType);
    }

    return bosByType;
  }


  /**
   * @see MemoryInfoMBean#listTaSessionsByBusinessObjects()
   */
  public String listTaSessionsByBusinessObjects() {
	return listTaSessionsByBusinessObjects( HtmlFormatter.getInstance());
  }

  /**
   * Package-private so toLogFileString can render the same table with LogFileFormatter.
   * Collections.sort reorders the list LogUtils returned in place before it is rendered.
   */
  String listTaSessionsByBusinessObjects( TextFormatter textFormatter)  {
	List taContexts = LogUtils.getTAContexts();

	Collections.sort(taContexts, new TaContextComaratorByBOE() );
	String listTaSessionsByBOs = listTaSessions( taContexts, textFormatter) ;

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>listTaSessionsByBusinessObjects() : " + listTaSessionsByBOs + "TextFormatter:" + textFormatter);
    }

    return  listTaSessionsByBOs;

  }

  /**
   * @see MemoryInfoMBean#listTaSessionsByNumberRequests()
   */
  public String listTaSessionsByNumberRequests() {
	return listTaSessionsByNumberRequests(HtmlFormatter.getInstance());
  }

  /**
   * Follows the same pattern as listTaSessionsByBusinessObjects; across these sorted list
   * variants, only the comparator and the log label change.
   */
  private String listTaSessionsByNumberRequests( TextFormatter textFormatter) {
	List taContexts = LogUtils.getTAContexts();
	Collections.sort(taContexts, new TaContextComaratorByRequests() );
	String listTaSessionsByNumberRequests = listTaSessions( taContexts, textFormatter) ;
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>listTaSessionsByNumberRequests() : " + listTaSessionsByNumberRequests);
    }

    return listTaSessionsByNumberRequests;
  }

  /**
   * @see MemoryInfoMBean#listTaSessionsBySessionSize()
   */
  public String listTaSessionsBySessionSize() {
	return listTaSessionsBySessionSize( HtmlFormatter.getInstance());
  }

  private String listTaSessionsBySessionSize( TextFormatter textFormatter) {
	List taContexts = LogUtils.getTAContexts();
	Collections.sort(taContexts, new TaContextComaratorBySessionSize() );
	String listTaSessionsBySessionSize = listTaSessions( taContexts, textFormatter) ;
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>listTaSessionsBySessionSize() : " + listTaSessionsBySessionSize);
    }

    return listTaSessionsBySessionSize;
  }

  /**
   * @see MemoryInfoMBean#listTaSessionsByLastAccessTime()
   */
  public String listTaSessionsByLastAccessTime() {
	return listTaSessionsByLastAccessTime( HtmlFormatter.getInstance());
  }

  private String listTaSessionsByLastAccessTime( TextFormatter textFormatter) {
	List taContexts = LogUtils.getTAContexts();
	Collections.sort(taContexts, new TaContextComaratorByLastAccessedTime() );
	String listTaSessionsBySessionSize = listTaSessions( taContexts, textFormatter) ;
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>listTaSessionsBySessionSize() : " + listTaSessionsBySessionSize);
    }

    return listTaSessionsBySessionSize;
  }

  /**
   * @see MemoryInfoMBean#listTaSessionsByCreationTime()
   */
  public String listTaSessionsByCreationTime() {
	return listTaSessionByCreationTime( HtmlFormatter.getInstance()) ;
  }

  private String listTaSessionByCreationTime( TextFormatter textFormatter) {
	List taContexts = LogUtils.getTAContexts();
	Collections.sort(taContexts, new TaContextComaratorByCreateTime() );
	String listTaSessionsByCreationTime =  listTaSessions( taContexts, textFormatter);

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>listTaSessionsByCreationTime() : " + listTaSessionsByCreationTime);
    }

	return listTaSessionsByCreationTime;
  }

  /**
   * @see MemoryInfoMBean#listAllTaSessions()
   */
  public String listAllTaSessions() {
	return listAllTaSessions( HtmlFormatter.getInstance()) ;
  }

  private String listAllTaSessions( TextFormatter textFormatter) {
	List taContexts = LogUtils.getTAContexts();
	// Sorted by user and rendered with showAll true, so anonymous contexts, which the other list
	// variants drop, are included. The header count is then the full list size.
	Collections.sort(taContexts, new TaContextComparatorByUser() );
	boolean showAll = true;
	String listTaSessionsByCreationTime =  listTaSessions( taContexts, textFormatter, showAll);

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>listTaSessionsByCreationTime() : " + listTaSessionsByCreationTime);
    }

	return listTaSessionsByCreationTime;
  }

  /**
   * @see MemoryInfoMBean#listBusinessObjectsByType()
   */
  public String listBusinessObjectsByType() {
	return listBusinessObjectsByType( HtmlFormatter.getInstance()) ;
  }

  private String listBusinessObjectsByType( TextFormatter textFormatter) {
    // Builds the type count map from every context's Oids and renders it as a table ordered by
    // count.
    Map bosMap = getBusinessObjectsByType(getBusinessObjectsOidsInMemory());
    String listBOsByType =  doHtmlBusinessObjectsByType( bosMap, textFormatter);

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>listBusinessObjectsByType() : " + listBOsByType);
    }

    return listBOsByType;
  }


  /**
   * @see MemoryInfoMBean#listBusinessObjectsOids()
   */
  public String listBusinessObjectsOids() {
	  return listBusinessObjectsOid( HtmlFormatter.getInstance()) ;
  }

  private String listBusinessObjectsOid( TextFormatter textFormatter) {

	StringBuffer sb = new StringBuffer();
	sb.append (
	     Ta.LS
	  + textFormatter.getBreakReturn()
	  + textFormatter.getBold()
	  + "Busienss Object Oids in Memory"
	  + textFormatter.getBoldEnd()
	  + textFormatter.getBreakReturn());
	sb.append( textFormatter.getBlockQuote());
	// The Oid listing comes from doHtmlBusinessObjectsOids, which writes literal <BR> tags
	// whatever formatter the heading uses.
	sb.append( doHtmlBusinessObjectsOids(getBusinessObjectsOidsInMemory()));
	sb.append( textFormatter.getBlockQuoteEnd());

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>listBusinessObjectsOids() : " + sb.toString());
    }

	return sb.toString();
  }

  /**
   * @see MemoryInfoMBean#listTaSessionDetail(String)
   */
  public String listTaSessionDetail(String taContextId) {
	return listTaSessionDetail(taContextId,HtmlFormatter.getInstance()) ;
  }

  private String listTaSessionDetail(String taContextId,TextFormatter textFormatter) {

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<listTaSessionDetail(String taContextId="+taContextId+")");
    }

	SessionUtils sessionutils = new SessionUtils();
	TaContext taContext = LogUtils.getTaContext(taContextId);
	// An unknown id returns a plain error message instead of throwing, so the JMX caller sees it
	// as the operation result.
	if (taContext==null) return "Error: Not valid TA ID (TaContext name), please run operation again specifying valid TA ID.";
	String strSessionId = "anonymous";
	String sessionSize = "unknown";
	SessionId sessionId = taContext.getSessionId();
	// Without a SessionId the context is shown as anonymous and its serialized size is not
	// computed, leaving unknown.
	if (sessionId != null) {
		strSessionId = sessionId.getId();
		sessionSize = sessionutils.getStrSessionSize(taContext);
	}

	User user =  taContext.getUser();
	String strUser = "anonymous";
	if( null != user ) {
	  strUser = user.getUserId() + "[" + user.getOid() + "]";
	}

	int bosInSession = taContext.getBoContext().size();
	DateTime createTime = taContext.getCreateTime();
	// Elapsed time is measured from the context's creation time.
	String elapsedTime = DateTime.getElapsedTime(createTime);

	StringBuffer sb = new StringBuffer( textFormatter.getBlockQuote()+ Ta.LS);
	textFormatter.appendHeader(sb, "SessionID", strSessionId, true);
	textFormatter.appendHeader(sb, "Serializable Write Size", sessionSize, true);
	textFormatter.appendHeader(sb, "User", strUser, true);
	textFormatter.appendHeader(sb, "Number BOs", String.valueOf(bosInSession), true);
	textFormatter.appendHeader(sb, "Create Time", String.valueOf(createTime), true);
	textFormatter.appendHeader(sb, "Elapsed Time", String.valueOf(elapsedTime), true);
	sb.append(textFormatter.getBlockQuoteEnd());
	sb.append(textFormatter.getBreakReturn());
	sb.append(textFormatter.getBreakReturn());
	// The weak object list is read once and feeds both the per-type table and the raw Oid listing,
	// so both sections are built from the same list.
	List oidsList =  taContext.getBoContext().getWeakObjectList();
	Map bosInSessionMap = getBusinessObjectsByType(oidsList);
	sb.append (doHtmlBusinessObjectsByType( bosInSessionMap, textFormatter));
	sb.append (textFormatter.getBreakReturn());
	textFormatter.appendBold(sb, "Business Objects Oids in Memory");
	sb.append(textFormatter.getBreakReturn());
	sb.append(textFormatter.getBlockQuote());
	sb.append(doHtmlBusinessObjectsOids(oidsList));
	sb.append(textFormatter.getBlockQuoteEnd());

	return sb.toString();
  }

  /**
   * @see ObjectLogger#toLogFileString(boolean)
   */
  public String toLogFileString(boolean dynamicDataOnly)
  {
    StringBuffer logFileString = new StringBuffer();
    String ls = TextUtils.LS;
    LogFileFormatter logFileFormatter = LogFileFormatter.getInstance();


    // TITLE #
    logFileString.append(ls + "MemoryInfo");
    logFileString.append(ls + "**********");

    // STATIC DATA #
    if (!dynamicDataOnly) {
      // Max memory is treated as static data and is left out when only dynamic data is requested.
      logFileString.append(ls + " Memory Max: " + getMaxMemory());
    }

    // DYNAMIC DATA
    logFileString.append(ls + " Memory Total: " + getMemoryTotal());
    logFileString.append(ls + " Memory Used: " + getMemoryUsed());
    logFileString.append(ls + " Max Memory Used %:"+ getMaxMemoryUsedPercent());
    logFileString.append(ls + " Memory Used %:"+ getMemoryUsedPercent());
    logFileString.append(ls + " Memory Free: " + getMemoryFree());
    logFileString.append(ls + " Memory Free %: " + getMemoryFreePercent());
    logFileString.append(ls + " No. Business Objects in memory "+ getNumberBusinessObjectsInMemory());
    logFileString.append(ls + " No. TA Sessions:" + getNumberTaSessions());
    logFileString.append(ls + " No. HTTP Sessions:" + getNumberHTTPSessions());
    logFileString.append(ls + "CumlativeNo Ta Exceptions: " + getTAExceptionsCumulativeTotal());
    logFileString.append(ls + "VMID: " + getVMID());
    logFileString.append(ls + " CumlativeNoWeb Requests: " + getWebRequestsCumlativeTotal());
    logFileString.append(ls + " CumlativeAvg Web Request Duration: " + getWebRequestsCumlativeAverageDuration());
    logFileString.append(ls + " SnapshotNo Web Requests: " + getWebRequestsSnapshotTotal());
    logFileString.append(ls + " SnapshotAvg Web Request Duration: " + getWebRequestsSnapshotAverageDuration());
    // The session and type tables are built with LogFileFormatter through the package-private and
    // private overloads, so they share their logic with the HTML operations.
    logFileString.append(ls + " TaSessions by BusinessObjects: " + ls + listTaSessionsByBusinessObjects(logFileFormatter) + ls + listBusinessObjectsByType(logFileFormatter));

    return logFileString.toString();
  }
  
  /**
   * @see MemoryInfoMBean#getTAExceptionsCumulativeTotal()
   */
  public long getTAExceptionsCumulativeTotal() {
	long taExceptions = TaException.getTAExecptionsCumulativeTotal();
	long checkedExceptions = TaCheckedException.getCheckedExecptionsCumulativeTotal();
	// Sum of the cumulative counters kept by TaException and by TaCheckedException.
	return taExceptions + checkedExceptions;
  }
  
  /**
   * @see MemoryInfoMBean#getWebRequestsCumlativeTotal()
   */
  public long getWebRequestsCumlativeTotal() {
	// This and the following web request getters read straight from static counters on TaServlet;
	// this class keeps no copies of its own.
	return TaServlet.getWebRequestsCumlativeTotal();
  }
  
  /**
   * @see MemoryInfoMBean#getWebRequestsSnapshotTotal()
   */
  public long getWebRequestsSnapshotTotal() {
	return TaServlet.getWebRequestsSnapshotTotal();
  }

  /**
   * @see MemoryInfoMBean#getWebRequestsCumlativeClientResponseTotal()
   */
  public long getWebRequestsCumlativeClientResponseTotal() {
    return TaServlet.getWebRequestsCumlativeClientResponseTotal();
  }
  
  /**
   * @see MemoryInfoMBean#getWebRequestsClientResponseSnapshotTotal()
   */
  public long getWebRequestsClientResponseSnapshotTotal() {
    return TaServlet.getWebRequestsClientResponseSnapshotTotal();
  }
  
  /**
   * @see MemoryInfoMBean#getWebRequestsCumlativeAverageDuration()
   */
  public long getWebRequestsCumlativeAverageDuration() {
	return TaServlet.getWebRequestsCumlativeAverageDuration();
  }

  /**
   * @see MemoryInfoMBean#getWebRequestsSnapshotAverageDuration()
   */
  public long getWebRequestsSnapshotAverageDuration() {
	return TaServlet.getWebRequestsSnapshotAverageDuration();
  }

  /**
   * @see MemoryInfoMBean#getWebRequestsCumulativeAverageClientResponseTime()
   */
  public long getWebRequestsCumulativeAverageClientResponseTime() {
    // The MBean name and the TaServlet method name differ in wording but map one to one.
    return TaServlet.getWebRequestsCumlativeClientResponseAverageDuration();
  }
  
  /**
   * @see MemoryInfoMBean#getWebRequestsSnapshotAverageClientResponseTime()
   */
  public long getWebRequestsSnapshotAverageClientResponseTime() {
    return TaServlet.getWebRequestsClientResponseSnapshotAverageDuration();
  }
  
  /**
   * @see MemoryInfoMBean#getWebRequestsSnapshotNinetiethResponseTime()
   */
  public long getWebRequestsSnapshotNinetiethResponseTime() {
    return TaServlet.getWebRequestsSnapshotNinetiethDuration();
  }
  
  /**
   * @see MemoryInfoMBean#getWebRequestsSnapshotNinetiethClientResponseTime()
   */
  public long getWebRequestsSnapshotNinetiethClientResponseTime() {
    return TaServlet.getWebRequestsClientResponseSnapshotNinetiethDuration();
  }

  /**
   * Resets the web request snapshot counters held by TaServlet.
   */
  public void resetWebRequestSnapshotCounters() {
	// Delegates to TaServlet; this method is not reachable through invokeInternal's name dispatch.
	TaServlet.resetWebRequestSnapshotCounters();
  }

  /**
   * @see MemoryInfoMBean#getSnapshotDuration()
   */
  public long getSnapshotDuration() {
	  // this is in minutes	
	long durationMins = 0;
	// The system log period in milliseconds is converted to whole minutes, e.g. 900000 ms gives 15
	// and 90000 ms gives 1. Zero or negative periods give 0.
	long durationMillis = SystemInfoLogger.getSystemLogPeriod();
	if ( durationMillis > 0 ) {
		durationMins = durationMillis / 1000 / 60;
	}
    return durationMins;
  }
  
  //
  // Private Methods
  //

  /**
   * @param taContexts the TaContexts to list
   * @return a string of html, listing each TaContext
   */
  private static String listTaSessions( List taContexts, TextFormatter textFormatter) {
	// The default listing passes showAll false, so rows for anonymous contexts are left out.
	boolean showAll = false;
    return listTaSessions( taContexts, textFormatter, showAll);
  }

  private static String listTaSessions( List taContexts, TextFormatter textFormatter, boolean showAll) {

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>listTaSessions(List taContexts)");
    }

	StringBuffer sb = new StringBuffer();
	int taContextsSize = 0;
	if(showAll){
	  taContextsSize = taContexts.size();
	}
	else{
	  // The header count comes from a fresh instance's getNumberCurrentTaSessions, which re-reads
	  // the contexts and tests getSession(false) for null. Rows are filtered separately on
	  // getSessionId in doTaContextSummaryRow, so the count and the rows are computed
	  // independently.
	  taContextsSize = new MemoryInfo().getNumberCurrentTaSessions();
	}
	textFormatter.appendTableBegin(sb, "TA Sessions Summary for " + taContextsSize + " sessions");
	String[] tableHeaders = {
	    "UserID",
	    "Client Type",
	    "SessionID",
	    "TA VSession",
	    "Serializable Write Size (KB)",
	    "Number BOEs",
	    "Number Requests",
	    "Creation Time",
	    "Elapsed Time",
	    "Last Accessed Time"
	};
	textFormatter.appendTableHeaders(sb,tableHeaders) ;
	// Rows are emitted from the last list element to the first, so they appear in the reverse of
	// the comparator's order.
	for( int i=taContexts.size() - 1 ; i >= 0 ; i--  ) {
	  TaContext taContext = (TaContext) taContexts.get(i);
	  doTaContextSummaryRow(sb, taContext, textFormatter, showAll);
	}

	textFormatter.appendTableEnd(sb);
	return sb.toString();
  }


  /**
   * Appends the TaContext to sb as a table detail row.
   */
  private static StringBuffer doTaContextSummaryRow( StringBuffer sb, TaContext taContext, TextFormatter textFormatter,boolean showAll ) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>doTaContextSummaryRow(StringBuffer sb, TaContext taContext)");
    }

	// sessionSize is never reassigned in this method, so the size column shows unknown for every
	// row; only listTaSessionDetail computes a size.
	String strSessionId = "anonymous";
	String sessionSize = "unknown";
	String lastAccessTime = "";
	try{
		SessionId sessionId = taContext.getSessionId();
		if (sessionId != null)
		{
			strSessionId = sessionId.getId();
		}

		User user =  taContext.getUser();
		String strUser = "anonymous";
		if( null != user ) {
		  strUser = user.getUserId() + "[" + user.getOid() + "]";
		}
		int bosInSession = taContext.getBoContext().size();
		DateTime time = taContext.getLastAccessedTime();
		// A context with no last access time shows 0 instead of a date.
		if(time==null){
			lastAccessTime="0";
		}
		else{
			lastAccessTime=time.toString();
		}
		DateTime createTime = taContext.getCreateTime();
		String elapsedTime = DateTime.getElapsedTime(createTime);
		String clientType = "";
		// Client type depends only on whether the context is a WebDAV session; anything else is
		// labelled browser.
		if (taContext.isWebDAVVSession())
			clientType = "webDAV";
		else
			clientType = "browser";
		String vsid = taContext.getContextID();
		
		String httpSession = "n/a";
		if(taContext.getSession()!=null) httpSession = taContext.getSession().getSessionId().getId();
		// With showAll, every context gets a row. Otherwise a row is skipped while strSessionId
		// still refers to the initial anonymous literal, which is the case when getSessionId
		// returned null; the test compares references, not text.
		if(showAll){
			String[] rowData = {
					strUser,
					clientType,
					strSessionId,
					vsid,
					sessionSize,
					""+bosInSession,
					""+taContext.getNumberSessionRequests(),
					createTime.toString(),
					elapsedTime,
					lastAccessTime
			};
			textFormatter.appendTableRow(sb,rowData);
		}
		else if(strSessionId!="anonymous"){
				String[] rowData = {
						strUser,
						clientType,
						strSessionId,
						vsid,
						sessionSize,
						""+bosInSession,
						""+taContext.getNumberSessionRequests(),
						createTime.toString(),
						elapsedTime,
						lastAccessTime
				};
				textFormatter.appendTableRow(sb,rowData);
		}
	} catch(Exception e){
		// An exception for one context is printed to standard output and that row is left out; the
		// remaining contexts are still listed.
		System.out.println("taContext number"+taContext.getName()+" : "+e);
	}
	// Returns the same buffer it appended to, so the caller may ignore the return value.
	return sb;
  }

  /**
   * @param oidList list of Oid objects
   * @return a map of class id to the number of Oids of that class in oidList
   */
  static Map getBusinessObjectsByType( List oidList ) {

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>getBusinessObjectsByType(List oidList)");
      LOGGER.debug(" param oidList="+oidList);
    }

	Map boMap = new HashMap();

	Oid oid = null;
	int clsid = 0;

	// A null list yields an empty map rather than an error.
	if ( oidList == null ) {
	  return boMap;

	}
	int oidListSize = oidList.size();
	for( int i=0 ; i < oidListSize; i++  ) {
	  oid = (Oid) oidList.get(i);
	  // Counts are Long values keyed by Integer class id. E.g. Oids with class ids 7, 7 and 3 give
	  // {7=2, 3=1}, and a duplicate Oid is counted each time it appears.
	  clsid = oid.getClassId();

	  Integer clsidInt = new Integer(clsid);
	  Long countLong = (Long) boMap.get( clsidInt );
	  if( null != countLong ) {
		boMap.put( clsidInt, new Long(countLong.longValue() + 1l) );
	  }
	  else {
		boMap.put( clsidInt, new Long(1l) );
	  }
	}


	if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(">>getBusinessObjectsByType(List oidList) return:" + boMap);
    }

	return boMap;
  }

  /**
   * @return the Oids held by all the TaContexts, concatenated into one list
   */
  static List getBusinessObjectsOidsInMemory() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>getBusinessObjectsOidsInMemory()");
    }

	List oidsInMemoryList = new ArrayList();
    List taContexts = LogUtils.getTAContexts();

	int taContextsSize = taContexts.size();
	for( int i=0 ; i < taContextsSize; i++  ) {
	  TaContext taContext = (TaContext) taContexts.get(i);
	  List taContextOids = taContext.getBoContext().getWeakObjectList();
	  // Contexts whose weak object list is null are skipped. The other lists are appended as they
	  // are, so nothing is deduplicated.
	  if( null != taContextOids ) {
		oidsInMemoryList.addAll( taContextOids );
	  }
	}
	return oidsInMemoryList;
  }

  /**
   * @return Html representation of oidsInMemoryMap (number oids by type)
   */
  static String doHtmlBusinessObjectsByType( Map bosMap, TextFormatter textFormatter ) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>doHtmlBusinessObjectsByType(Map bosMap)");
    }

	// sort the counts descending and match each class id to a count slot
	List countsList = new ArrayList(bosMap.values());

	// Counts are sorted in descending order; then each class id is placed at the first slot
	// holding its count, and that slot is marked -1 so the next id with an equal count takes the
	// next slot. E.g. {9=5, 7=2, 3=2} gives slots 5, 2, 2, with 9 first and 7 and 3 in HashMap
	// iteration order.
	Collections.sort(countsList,java.util.Collections.reverseOrder());

	int size = countsList.size();
	int[] clsIds = new int[ size ];
	long[] counts = new long[ size ];
	int i = 0;
	for( i = 0 ; i < size; i++  ) {
	  counts[ i ] = ((Long) countsList.get(i)).longValue();
	}
	Long count = null;
	Integer clsId = null;
	for( Iterator iter = bosMap.keySet().iterator() ; iter.hasNext() ; ) {
	  clsId = (Integer) iter.next();
	  count = (Long) bosMap.get(clsId);
	  long countVal = count.longValue();
	  for( int k=0; k < size ; k++ ) {
		if( counts[k] == countVal ) {
		  clsIds[k] = clsId.intValue();
		  counts[k] = -1;
		  break;
		}
	  }
	}

	StringBuffer sb = new StringBuffer();
	// An empty map gives a table for 0 types, with headers and no rows.
	textFormatter.appendTableBegin( sb, "BusinessObjects in Memory by Type, for " + size + " types");
	String[] tableHeaders = {"ClassID", "Name","Number In Memory"};
	textFormatter.appendTableHeaders( sb, tableHeaders);

	for( i = 0 ; i < size; i++  ) {
	  // Each class id is turned into a display name through Factory.
	  String boName = Factory.getBoClassName(clsIds[i]);
	  // The count column reads countsList rather than the counts array, because the array now
	  // holds the -1 markers.
	  String[] rowData = {
	      ""+clsIds[i],
	      boName,
	      ""+countsList.get(i)
	  };
	  textFormatter.appendTableRow(sb,rowData);
	}
	textFormatter.appendTableEnd(sb);

	return sb.toString();
  }

  static String doHtmlBusinessObjectsOids( List oidList ) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>doHtmlBusinessObjectsOids(List oidList)");
    }

    StringBuffer sb = new StringBuffer();

	// Null and empty lists both render as the word empty. Otherwise each Oid's string form goes on
	// its own line, followed by a literal <BR> tag.
	if ( ( oidList == null ) || (oidList.size() == 0) ) {
	  sb.append("empty");
	} else {
	  int oidListSize = oidList.size();
	  for( int i=0 ; i < oidListSize; i++  ) {
		sb.append(Ta.LS + oidList.get(i)+"<BR>");
	  }
	}

	return sb.toString();
  }
}
