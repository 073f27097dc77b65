package com.brivelio.ta.stats;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class that provides a simple static API for updating Statistics transaction information
 * for a service and method invoked in an application's tests.
 * 
 * This class uses a TaContext object, so it is intended for use in the same
 * thread as the test cases that are invoking the boes,  or adjusting their
 * state.
 */
public class TaSoapServiceMethodStatsManager {
    private static final Logger logger = 
    	Logger.getLogger(
    			LogUtils.loggerName(
    					TaSoapServiceMethodStatsManager.class.getName()));
    
    /**
     * Initialises statistic collection and creates a new set of stats in the TaContext
     * for the invocation of this service and method. 
     * 
     * @param serviceName The name of the service for which transactions are being performed
     * @param methodName The name of the service method for which transactions are being performed
     */
    public static void begin(String serviceName, String methodName) {
    	if (logger.isInfoEnabled()) {
    		logger.info("begin(serviceName=" + serviceName + ", methodName="
    				+ methodName + ") - start");
    	}
    	// A new RequestStats replaces whatever the current context held, so stats begun earlier on
    	// this thread but never ended are lost.
    	RequestStats requestStats = new RequestStats();
    	TaContext.getCurrentTaContext().setServiceStats(requestStats);
    	
    	 
    	String appData = requestStats.getAppData();
    	// Truncation keeps 1023 characters, not 1024: a 2000-character value becomes 1023 long.
    	if (appData != null && appData.length() > 1024) {
    		logger.warn("appData field is truncated to max length 1024");
            appData =appData.substring(0, 1023);
          }
    	String taData = requestStats.getTaData();
    	if (taData != null && taData.length() > 1024) {
    		logger.warn("taData field is truncated to max length 1024");
            taData =taData.substring(0, 1023);
          }
    	Statistics stats = new Statistics();
    	long VMID = stats.getVMID();
        // The current thread is recorded on the bean; StatsSnapshot clears it when the bean is
        // first stored in the shared list.
        stats.setThread(Thread.currentThread());
        stats.setServiceName(serviceName);
        // The VMID is read from a fresh Statistics and written back to the same bean.
        stats.setVMID(VMID);
        stats.setServiceMethod(methodName);
        stats.setMiddlewareType("SOAP");
        stats.setAppData(appData);
        stats.setTaData(taData);
        
        // The bean is added after the data fields are set, so it is complete when listed.
        requestStats.add(stats);
        
    	if (logger.isInfoEnabled()) {
    		logger.info("begin(serviceName, methodName) - end"); 
    	}
    } 
    
    /**
     * Finds and returns the statistics bean for a particular method of a given
     * service if it exists. It will return null if no bean can be found.
     * @param serviceName The name of the service for which transactions are being performed
     * @param methodName The name of the service method for which transactions are being performed
     * @return the created stats object or null if not found
     */
    public static Statistics getServiceMethodStats(String serviceName, String methodName){
    	if (logger.isInfoEnabled()) {
    		logger.info("getServiceMethodStats(serviceName=" + serviceName + ", methodName="
    				+ methodName + ") - start");
    	}
    	Statistics returnStat = null;
        RequestStats requestStats = TaContext.getCurrentTaContext().getServiceStats();
        
        // A probe bean built with the same fields as begin, found via Statistics.equals; the VMID
        // here comes from the application, not from a fresh Statistics.
        Statistics stat = new Statistics();
        stat.setVMID(Ta.getInstance().getApplication().getVmid());
        stat.setThread(Thread.currentThread());
        stat.setServiceName(serviceName);
        stat.setServiceMethod(methodName);
        stat.setMiddlewareType("SOAP");
        
        List statsList = requestStats.getStatsList();
        
        // contains followed by indexOf searches the list twice; the index check guards the get
        // call.
        if (statsList.contains(stat)) {
			int index = statsList.indexOf(stat);
			if (index >= 0) {
				returnStat = (Statistics) statsList.get(index);
			}
        }
        if (logger.isInfoEnabled()) {
    		logger.info("getServiceMethodStats(serviceName, StrimethodNameng) - end : " + returnStat); 
    	}
        return returnStat;
    }
    
    /**
     * Ends a transaction and moves the statistics held in the current
     * TaContext into the StatsSnapshot.
     * 
     * @param serviceName The name of the service for which transactions are being performed
     * @param methodName The name of the service method for which transactions are being performed
     */
    public static void end(String serviceName, String methodName) {
    	if (logger.isInfoEnabled()) {
    		logger.info("end(serviceName=" + serviceName + ", methodName="
    				+ methodName + ") - start");
    	}
    	
    	// Moves every bean from this thread's context into the shared snapshot and clears the
    	// context; the service and method names are only logged.
    	StatsSnapshot.addStatisticsFromTaContext(TaContext.getCurrentTaContext());
    	
    	if (logger.isInfoEnabled()) {
    		logger.info("end(serviceName, methodName) - end");
    	}
    }
}
