package com.brivelio.ta.stats;

import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.jmx.TaHttpConnector;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.DateTimeFormat;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ManifestInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Updates the statistics data in the Database, for the monitoring application.
 * 
 */
public class TAStatsLogger {
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(IApplication.class.getName()));
	private static String persistenceName;
	private static int dbType = -1;
	/** Last execution time. */
	public static long lastExecuteTime = 0;

	/** The version of TA */
	private static String taVersion;
	/** The version of the front office. */
	private static String FoVersion;
	/** The name of the application server. */
	private static String serverName;
	/** The name of the application. */
	private static String appName;
	/** The configuration file of the application. */
	private static String configFile;
	/** JMX port of the ta  */
	private static int jmxPort;
	/** local host name */
	private static String localHostName;
	/** local host IP */
	private static String hostIp;

	/**
	 * Collects the version, server and host details of this process and logs
	 * its startup.
	 * 
	 */
	public static void calculateStartup() {
 		// The persistence name and database type are looked up once, on the first call; -1 means
 		// not yet known.
 		if (dbType == -1){
 			persistenceName = PersistenceUtils.getPersistenceServiceName(OSUser.CLASSID);
 			dbType = com.brivelio.ta.persistence.resources.PersistenceUtils.getDatabaseType(persistenceName);
 		}
		String timestampStr = getTimeStampStr(Ta.getSystemDate());
		taVersion = ManifestInfo.getImplementationVersion();
		FoVersion = ManifestInfo.getFoVersion("com.brivelio.frontoffice.util.WhichFrontOfficeVersion");
		serverName = LogUtils.getServerName();
		if (serverName != null && serverName.length() > 100) {
			// substring(0, 99) keeps the first 99 characters, so a 150-character server name
			// becomes 99 characters long.
			serverName = serverName.substring(0, 99);
		}
		int start = 0;
		appName = Ta.getInstance().getApplication().getName();
		// keep only the last 100 characters
		if(appName.length() > 100) {
			// For a 130-character name, start is 30 and characters 30 to 129 are kept.
			start = appName.length() - 100;
			appName = appName.substring(start, appName.length());
		}
		configFile = Ta.getInstance().getApplication().getConfigFileName();
		if(configFile.length() > 100) {
			start = configFile.length() - 100;
			configFile = configFile.substring(start, configFile.length());
		}
		jmxPort = TaHttpConnector.portToUse;
		try
		{
		localHostName = InetAddress.getLocalHost().getHostName();
		hostIp = InetAddress.getLocalHost().getHostAddress();
		}catch(UnknownHostException ee)
		{
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("Unable to get local host name", ee);
			}
			// When the host cannot be resolved, both name and IP are stored as null and startup
			// logging still goes ahead.
			localHostName = null;
			hostIp = null;
		}
		logProcessStartup(timestampStr, taVersion, FoVersion, serverName, appName, configFile, jmxPort, localHostName, hostIp);
	}
	/**
	 * Logs the startup of the application.
	 * 
	 * @param timestampStr
	 *            the time stamp.
	 * @param taVersion
	 *            the ta version
	 * @param FoVersion
	 *            the front office version
	 * @param serverName
	 *            the appication server name
	 * @param appName
	 *            the application name
	 * @param configFile
	 *            the application configuration file
	 * @param jmxPort
	 *            the jmx port to connect from remote tools
	 * @param localHostName
	 *            the local host name
	 * @param hostIp
	 *            the local host IP
	 */
	protected static void logProcessStartup(String timestampStr, String taVersion, String FoVersion, String serverName, String appName, String configFile, int jmxPort, String localHostName, String hostIp) {
		DBLogger.logProcessStartup(timestampStr, taVersion, FoVersion,	serverName, appName, configFile, jmxPort, localHostName, hostIp);
	}

	/**
	 * Calculates the averages for the statistics of a service method and
	 * logs them.
	 * 
	 * @param statsObject
	 *            the statistics object for a web service method
	 */
	public static void calculateServicesSnapShot(Statistics statsObject) {
		// If this runs before calculateStartup, persistenceName is still null when passed to
		// getDatabaseType.
		if (dbType == -1) {
			dbType = com.brivelio.ta.persistence.resources.PersistenceUtils.getDatabaseType(persistenceName);
		}
		
		String timestampStr = getTimeStampStr(Ta.getSystemDate());
		long maxServerResponseTime = statsObject.getMaxServerResponseTime();
		long minServerResponseTime = statsObject.getMinServerResponseTime();
		long totalServerResponseTime = statsObject.getTotalServerResponseTime();
		long maxClientResponseTime = statsObject.getMaxClientResponseTime();
		long minClientResponseTime = statsObject.getMinClientResponseTime();
		long totalClientResponseTime = statsObject.getTotalClientResponseTime();
		int calls = statsObject.noCalls;
		int noClientResponseTimes = statsObject.noClientResponses;

		long avgServerResponseTime = 0;
		// The average is only computed when the total is positive; calls is not checked, so a
		// positive total with zero calls throws ArithmeticException.
		if (totalServerResponseTime > 0)
		{
			// Integer division: a total of 250 over 3 calls gives 83.
			avgServerResponseTime = totalServerResponseTime / calls;
		}
		long avgClientResponseTime = 0;
		// Both the total and the count must be positive, so this division never divides by zero.
		if (totalClientResponseTime > 0 && noClientResponseTimes > 0)
		{
			avgClientResponseTime = totalClientResponseTime / noClientResponseTimes;
		}
		long marshallingTime = statsObject.getMarshallingTime();
		long avgMarshallingTime = 0;
		// The marshalling time is divided by calls, giving a per-call average: 90 over 4 calls
		// gives 22.
		if (marshallingTime > 0) {
			avgMarshallingTime = marshallingTime / calls;
		}
		long VMID = statsObject.getVMID();
		String serviceName = statsObject.getServiceName();
		String serviceMethod = statsObject.getServiceMethod();
		String middlewareType = statsObject.getMiddlewareType();

		String appData = statsObject.appData;
		String taData = statsObject.taData;

		int queries = statsObject.getQueries();
		int customQueries = statsObject.getCustomQueries();
		int reads = statsObject.getReads();
		int readRels = statsObject.getReadRels();
		int commits = statsObject.getCommits();
		int customCommits = statsObject.getCustomCommits();
		long per90ResponseTime = statsObject.getNinetiethServerResponseTime();
		long per90ClientRespTime = statsObject.getNinetiethClientResponseTime();
		logServicesSnapShot(VMID, timestampStr, serviceName,
				middlewareType, serviceMethod, calls, minServerResponseTime , maxServerResponseTime,
				noClientResponseTimes,minClientResponseTime, maxClientResponseTime, 
				avgServerResponseTime, avgClientResponseTime, avgMarshallingTime, reads, readRels,
				commits, customCommits, queries, customQueries, appData, taData, per90ResponseTime, per90ClientRespTime);
	}

	/**
	 * Logs the count of an exception type.
	 * 
	 * @param statsObject
	 *            the statistics object holding the exception type
	 * @param value
	 *            the number of occurrences
	 */
	public static void calculateExceptionsSnapShot(Statistics statsObject, int value) {
		if (dbType == -1) {
			dbType = com.brivelio.ta.persistence.resources.PersistenceUtils.getDatabaseType(persistenceName);
		}
		String timestampStr = getTimeStampStr(Ta.getSystemDate());
		String exceptionType = statsObject.getExceptionType();
		long VMID = statsObject.getVMID();
		int count = value;
        logExceptionsSnapshot(VMID, timestampStr, exceptionType, count);
	}

	/**
	 * Logs the statistics of a web service method.
	 */
	protected static void logServicesSnapShot(long VMID, String timestampStr, String serviceName,
			String middlewareType, String serviceMethod, int calls,
			long minServerResponseTime, long maxServerResponseTime, 
				int noClientResponseTimes, long minClientResponseTime, 
			long maxClientResponseTime, long avgServerResponseTime,
			long avgClientResponseTime, long avgMarshallingTime, int reads, int readRels, 
			int commits, int customCommits, int queries, int customQueries, String appData, String taData, 
			long per90ResponseTime, long per90ClientRespTime) {
		DBLogger.logServicesSnapShot(VMID, timestampStr, serviceName, middlewareType, serviceMethod, calls,	
				minServerResponseTime, maxServerResponseTime, noClientResponseTimes,
				minClientResponseTime, maxClientResponseTime, avgServerResponseTime, avgClientResponseTime,
				avgMarshallingTime, reads, readRels, commits, customCommits, queries, customQueries, appData, taData,
				per90ResponseTime, per90ClientRespTime);
	}

	/**
	 * Logs the count of an exception type.
	 */
	protected static void logExceptionsSnapshot(long VMID, String timestampStr, String exceptionType, int count) {
		DBLogger.logExceptionsSnapShot(VMID,timestampStr,exceptionType, count);
	}

	/**
	 * Logs a snapshot of the memory, session, request and alert figures.
	 */
	public static void logSnapshot(
			Long maxMemory,
			long maxMemoryUsedPercent,
			long memoryTotal,
			long memoryUsed,
			long numberBOEs,
			long numberTaSessions,
			long webRequestsCumlativeTotal,
			long exceptionCount,
			long snapshotNoWebReqs,
			long snapshotAvgResponse,
			long snapshotNoClientResponseTimes,
			long snapshotAvgClientResponseTime,
            long elapsedTimeToGenerate,
            long SQLAlerts,
            long webAlerts,
            long wsAlerts,
            long snapshotPer90ResponseTime,
            long snapshotPer90ClientRespTime,
            long numberHttpSessions) {
            DBLogger.logSnapshot(maxMemory, maxMemoryUsedPercent, memoryTotal, memoryUsed, numberBOEs, numberTaSessions,
					webRequestsCumlativeTotal, exceptionCount, snapshotNoWebReqs,
					snapshotAvgResponse,  snapshotNoClientResponseTimes, snapshotAvgClientResponseTime,
                    elapsedTimeToGenerate, SQLAlerts, webAlerts, wsAlerts, snapshotPer90ResponseTime, snapshotPer90ClientRespTime, numberHttpSessions);
	}

	/**
	 * Adds the count of an exception to the current snapshot.
	 * 
	 * @param name
	 *            the exception type
	 * @param value
	 *            the number of occurrences
	 */
	public static void logException(String name, int value) {
		try {
			// A fresh Statistics object is made only to read the VMID, which is then used to build
			// the key for the exception count.
			Statistics stats = new Statistics();
			long VMID = stats.getVMID();
			Statistics Key = new Statistics(VMID, name);
			StatsSnapshot.addException(Key, value);

		} catch (Exception e) {
			logger.warn("Excepiton logging exception ", e);
		}
	}
	
	public static void logBatchSnapshot(
			long VMID,
			String lastUpdateDateString, 
			String appName, 
			String hostName,
			String appConfigFile, 
			String hostIP, 
			long noOfObjectsProcessedSuccessfully, 
			long noOfObjectsFailingProcessing, 
			long noOfObjectsSkippedProcessing,
			long averageTimeProcessingEachObject,
			long ninetiethPercentileProcTime,
			int  noOfGetObjectsToProcessPhases,
			long totalGetObjectsToProcessPhaseTime,
			int  noOfLockProcessPhases,
			long totalLockProcessPhaseTime,
			long totalTimeSpentSleepingWhileLockingProcess,
			int  timedInterval,
			long noOfTimedIntervalsRecorded,
			long noOfObjectsProcessedAtTimedInterval,
			long timeSpentProcessingObject,
			long startBatchMillis,
			long overallBatchTime,
			long averageNoOfObjectsProcessedPerHour,
			long averageGetObjectsToProcessPhaseTime,
			long averageLockProcessPhaseTime,
			long averageTimeSpentSleepingWhileLockingProcess,
			long maxMemory,
			long maxMemoryUsedPercent,
			long memoryTotal,
			long memoryUsed,
			long numberBOEs,
			int  threadCount,
			int  numberOfProcessors,
			long cpuTime,
			long cpuUserTime,
			double percentageTimeProcessing
   ){
		if (logger.isEnabledFor(Level.INFO))
			logger.info(">>logBatchSnapShot()");
		DBLogger.logBatchSnapshot(
			VMID,
			lastUpdateDateString,
			appName,
			hostName,
			appConfigFile,
			hostIP,
			noOfObjectsProcessedSuccessfully,
			noOfObjectsFailingProcessing,
			noOfObjectsSkippedProcessing,
			averageTimeProcessingEachObject,
			ninetiethPercentileProcTime,
			noOfGetObjectsToProcessPhases,
			totalGetObjectsToProcessPhaseTime,
			noOfLockProcessPhases,
			totalLockProcessPhaseTime,
			totalTimeSpentSleepingWhileLockingProcess,
			timedInterval,
			noOfTimedIntervalsRecorded,
			noOfObjectsProcessedAtTimedInterval,
			timeSpentProcessingObject,
			startBatchMillis,
			overallBatchTime,
			averageNoOfObjectsProcessedPerHour,
			averageGetObjectsToProcessPhaseTime,
			averageLockProcessPhaseTime,
			averageTimeSpentSleepingWhileLockingProcess,
			maxMemory,
			maxMemoryUsedPercent,
			memoryTotal,
			memoryUsed,
			numberBOEs,
			threadCount,
			numberOfProcessors,
			cpuTime,
			cpuUserTime,
			percentageTimeProcessing
			);
		
		if (logger.isEnabledFor(Level.INFO))
			logger.info("<<logBatchSnapShot()");
	}

	/**
	 * Returns the application name
	 * @return specified application parameter
	 */
	public static String getAppName() {
		if (logger.isEnabledFor(Level.INFO))
			logger.info("<<getAppName(), return=" + appName);
		return appName;
	}

	/**
	 * Returns the configuration file name specified
	 * @return configuration file.
	 */
	public static String getConfigFile() {
		if (logger.isEnabledFor(Level.INFO))
			logger.info("<<configFile(), return=" + configFile);
		return configFile;
	}

	/**
	 * Returns the local host name if exists
	 * @return  local host name
	 */
	public static String getLocalHostName()
	{
		if (logger.isEnabledFor(Level.INFO))
			logger.info("<<getLocalHostName(), return=" + localHostName);
		return localHostName;
	}
	/**
	 * Return the host IP if exists
	 * @return the hostIP
	 */
	public static String getHostIp()
	{
		if (logger.isEnabledFor(Level.INFO))
			logger.info("<<getHostIp(), return=" + hostIp);
		return hostIp;
	}

	/**
	 * Returns the formatted timestamp for this date time
	 * @param dateTime
	 *            the date time to be formatted
	 * @return timeStampStr.
	 */
	public static String getTimeStampStr(DateTime dateTime) {
		// Formats the date with millisecond precision for the current database type; before the
		// type is known, dbType is still -1.
		String timeStampStr = DateTimeFormat.toDBString(dateTime, Calendar.MILLISECOND, dbType);
                if (logger.isEnabledFor(Level.INFO))
			logger.info("<<getTimeStampStr(), return=" + timeStampStr);
		return timeStampStr;
	}
}
