package com.brivelio.ta.jmx;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.jmx.mbeans.CpuInfo;
import com.brivelio.ta.jmx.mbeans.Logging;
import com.brivelio.ta.jmx.mbeans.LoggingMBean;
import com.brivelio.ta.jmx.mbeans.MemoryInfo;
import com.brivelio.ta.stats.DBLogger;
import com.brivelio.ta.stats.Statistics;
import com.brivelio.ta.stats.StatsSnapshot;
import com.brivelio.ta.stats.TAStatsLogger;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *
 * Logs the statistics for the TA updating the stats in the database and also
 * to a log file  for the monitor.
 *<p>
 * The data is updated in the database if the statics logging is enable for the TA (&lt;StatsLogging&gt;&lt;StatsLogging&gt;true&lt;/StatsLogging&gt;&lt;/StatsLogging&gt; application property).
 * The default interval between logging stats and updating the DB is 5 minutes.
 *<p>
 * The value in the database is for stats snapshot in the last logging period.
 * <i>Memory</i><br> and
 * <i>Exceptions</i> will be the total since the VM started
 * <i>Services Snapshot</i> will be for the last logging period.
 *
 */
public class SystemInfoLogger implements Runnable {

  /** The time in milliseconds between this class writing details of memory etc to the log files.*/
  public static int SYSTEM_LOG_PERIOD = 300* 1000; // 5 minutes in milliseconds

  /** Memory snapshot period in minutes */
  public static int DEFAULT_SYSTEM_LOG_PERIOD = 5;

  /** The Default separator to use for the TA  log file */
  public static final String TA_LOG_DEFAULT_SEPARATOR = ", ";
  /** The Default separator to use for Generic monitor log parsing */
  public static final String MONITOR_LOG_DEFAULT_SEPARATOR = " ";

  /** Holds the last time when this process executed. */
  public long lastExecuteTime = 0;

  /** The logger. */
  private static final Logger LOGGER =  Logger.getLogger(LogUtils.loggerName(SystemInfoLogger.class.getName()));
  /** The logger. */
  private static final Logger LOGGER_MONITOR =  Logger.getLogger(LogUtils.loggerNameMonitor(SystemInfoLogger.class.getName()));
  /** The logger. */
  private static final Logger LOGGER_STARTUP =  Logger.getLogger(LogUtils.loggerNameStartUp(SystemInfoLogger.class.getName()));

  /** Constructor.
   *
   */
  public SystemInfoLogger(){

      if (LOGGER.isInfoEnabled()) {
          LOGGER.info(">>SystemInfoLogger()");
      }

  }

  /**
   * Gets the system log period.
   *
   * @return the system log period
   */
  public static int getSystemLogPeriod() {

      // The period is read from the MemoryThread/Time property in minutes on each call, so a
      // change to configuration applies without a restart; a value that is not a number throws
      // NumberFormatException.
      IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration();
      int time = DEFAULT_SYSTEM_LOG_PERIOD;
      int SYSTEM_LOG_PERIOD = 0;
      if (config.getApplicationProperty("MemoryThread", "Time") != null) {
        Integer systemLogPeriod = Integer.valueOf(config.getApplicationProperty("MemoryThread", "Time"));
        time = systemLogPeriod;
      }
      // For example the default 5 minutes becomes 5 * 60 * 1000 = 300000 ms.
      SYSTEM_LOG_PERIOD = time * 60 * 1000; // minutes to milliseconds

      return SYSTEM_LOG_PERIOD;
  }

  /**
   * Triggered periodically and outputs to the log file the information on
   * the memory
   *
   */
  @Override
  public void run() {
    LOGGER.info(">>run()");
    // run may be scheduled more often than the period; it does work only once the period has
    // passed since the last run.
    if (hasLoggerPeriodElapsed()) {

      // start time
      long startExecuteTime = System.currentTimeMillis();
      long endExecuteTime = 0;

      MemoryInfo memoryInfoMBean = new MemoryInfo();
      StringBuffer sb = new StringBuffer();
      Long maxMemory = memoryInfoMBean.getMaxMemory();
      long maxMemoryUsedPercent = memoryInfoMBean.getMaxMemoryUsedPercent();
      long memoryTotal = memoryInfoMBean.getMemoryTotal();
      long  memoryUsed = memoryInfoMBean.getMemoryUsed();
      long numberBOEs = memoryInfoMBean.getNumberBusinessObjectsInMemory();
      long numberTaSessions = memoryInfoMBean.getNumberCurrentTaSessions();
      long numberHttpSessions = memoryInfoMBean.getNumberHTTPSessions();
      long webRequestsCumlativeTotal = memoryInfoMBean.getWebRequestsCumlativeTotal();
      long exceptionCount = memoryInfoMBean.getTAExceptionsCumulativeTotal();
      long webRequestsCumlativeAverageDuration = memoryInfoMBean.getWebRequestsCumlativeAverageDuration();
      long snapshotNoWebReqs = memoryInfoMBean.getWebRequestsSnapshotTotal();
      long snapshotAvgResponse = memoryInfoMBean.getWebRequestsSnapshotAverageDuration();
      long snapshotNoClientResponseTimes = memoryInfoMBean.getWebRequestsClientResponseSnapshotTotal();
      long snapshotAvgClientResponseTime = memoryInfoMBean.getWebRequestsSnapshotAverageClientResponseTime();
      long snapshotPer90ResponseTime = memoryInfoMBean.getWebRequestsSnapshotNinetiethResponseTime();
      long snapshotPer90ClientRespTime = memoryInfoMBean.getWebRequestsSnapshotNinetiethClientResponseTime();

      // Only alerts whose VMID equals this VM's are counted in the snapshot.
      long VMID = Ta.getInstance().getApplication().getVmid();

      long SQLAlertCount = 0;
      long WebAlertCount = 0;
      long WSComposerAlertCount = 0;
      // get alerts
      try {
          // If several alerts have the same type, the last one seen wins; the counts are replaced,
          // not added.
          for (Iterator iterator = StatsSnapshot.getAlerts().keySet().iterator(); iterator.hasNext();) {

              Statistics stats = (Statistics) iterator.next();

              if (stats.getVMID() == VMID) {

                  // alert types: 1 = SQL, 2 = web, 3 = WS composer
                  if (stats.getAlertType() == 1) {
                      Integer value = StatsSnapshot.getAlerts().get(stats);
                      SQLAlertCount = value.intValue();
                  } else if (stats.getAlertType() == 2) {
                      Integer value = StatsSnapshot.getAlerts().get(stats);
                      WebAlertCount = value.intValue();
                  } else if (stats.getAlertType() == 3) {
                      Integer value = StatsSnapshot.getAlerts().get(stats);
                      WSComposerAlertCount = value.intValue();
                  }

              }

          }

          // clear - the alerts are counted once
          StatsSnapshot.getAlerts().clear();

      } catch(Exception e) {
          // A failure here leaves the alert counts at what was read so far, and the map is not
          // cleared.
          LOGGER.warn("Excepiton logging stats snapshot to database", e);
      }

      // final output
      sb.append("VMID=").append(VMID);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append(new DateTime());
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("MaxMemory=").append(maxMemory);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("MaxMemoryUsedPercent=").append(maxMemoryUsedPercent);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("MemoryTotal=").append(memoryTotal);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("MemoryUsed=").append(memoryUsed);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("NumberBOEs=").append(numberBOEs);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("NumberTaSessions=").append(numberTaSessions);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("NumberHTTPSessions=").append(numberHttpSessions);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("CumlativeNoWebReqs=").append(webRequestsCumlativeTotal);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("CumlativeExceptions=").append(exceptionCount);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("CumlativeAvgResponse=").append(webRequestsCumlativeAverageDuration);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("SnapshotNoWebReqs=").append(snapshotNoWebReqs);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("SnapshotAvgResponse=").append(snapshotAvgResponse);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("SnapshotNoClientResponseTimes=").append(snapshotNoClientResponseTimes);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("SnapshotAvgClientResponseTime=").append(snapshotAvgClientResponseTime);

      // get thread count
      ThreadMXBean mBean = ManagementFactory.getThreadMXBean();
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("ThreadCount=").append(mBean.getThreadCount());

      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("NumberOfProcessors=").append(Runtime.getRuntime().availableProcessors());

      // CPU times are read only when the JVM supports and enables thread CPU timing; otherwise N/A
      // is written so the field is still there.
      if (mBean.isThreadCpuTimeSupported() && mBean.isThreadCpuTimeEnabled()) {
          CpuInfo info = new CpuInfo();
          sb.append(TA_LOG_DEFAULT_SEPARATOR).append("CPUTime=").append(info.getCPUTime());
          sb.append(TA_LOG_DEFAULT_SEPARATOR).append("CPUUserTime=").append(info.getCPUUserTime());
      } else {
          sb.append(TA_LOG_DEFAULT_SEPARATOR).append("CPUTime=N/A");
          sb.append(TA_LOG_DEFAULT_SEPARATOR).append("CPUUserTime=N/A");
      }

      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("SnapshotPer90Response=").append(snapshotPer90ResponseTime);
      sb.append(TA_LOG_DEFAULT_SEPARATOR).append("SnapshotPer90ClientResponseTime=").append(snapshotPer90ClientRespTime);

      // calculate the elapsed time
      endExecuteTime = System.currentTimeMillis();
      long elapsedTimeToGenerate = endExecuteTime - startExecuteTime;

      // Log everything
      LOGGER_STARTUP.info(sb.toString());
      // log everything to monitor log
      LOGGER_MONITOR.info(sb.toString().replace(TA_LOG_DEFAULT_SEPARATOR, MONITOR_LOG_DEFAULT_SEPARATOR)); // monitor parsing requires a different logging format to the TA

      // Log statistics - if turned on in application config
      IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration();
      // Stats go to the database unless StatsLogging/StatsLogging is set; any value other than
      // "true" (ignoring case) turns them off.
      boolean statsLogging = true;
      if (config.getApplicationProperty("StatsLogging", "StatsLogging") != null) {
          Boolean statsLoggingOn = Boolean.valueOf(config.getApplicationProperty("StatsLogging", "StatsLogging"));
          statsLogging = statsLoggingOn;
      }

      if (statsLogging) {
          // add data to database
          try {
            TAStatsLogger.logSnapshot(maxMemory, maxMemoryUsedPercent, memoryTotal, memoryUsed, numberBOEs, numberTaSessions,
                    webRequestsCumlativeTotal, exceptionCount, snapshotNoWebReqs, snapshotAvgResponse, snapshotNoClientResponseTimes, snapshotAvgClientResponseTime,
                    elapsedTimeToGenerate, SQLAlertCount, WebAlertCount, WSComposerAlertCount, snapshotPer90ResponseTime, snapshotPer90ClientRespTime, numberHttpSessions);
          } catch(Exception e) {
              LOGGER.warn("Exception logging stats snapshot to database", e);
          }

          // add stats information for service snapshot
          try {
              for (Iterator iterator = StatsSnapshot.getList().iterator(); iterator.hasNext();) {
                Statistics s = (Statistics) iterator.next();

                // Entries without a positive VMID or a service name are skipped but still cleared
                // below.
                if (s.getVMID()>0 && s.getServiceName()!=null) {
                    TAStatsLogger.calculateServicesSnapShot(s);
              }
          }

          // Execute sql to send messages to db
          if (StatsSnapshot.getList().size()>0) {
              // Statements are sent in one batch only when the list had entries.
              DBLogger.executeStatements();
          }
          // The list is cleared only on success; after an exception its entries remain for the
          // next run.
          StatsSnapshot.getList().clear();
          } catch(Exception e) {
              LOGGER.info("Exception logging stats service snapshot to database", e);
          }

          // add exception information for snapshot to database
          try {
              // Each exception entry is sent with its count, then the whole map is cleared so
              // counts start again each period.
              for (Iterator iterator = StatsSnapshot.getExceptionsList().keySet().iterator(); iterator.hasNext();) {

                Statistics stats = (Statistics) iterator.next();
                Integer value = StatsSnapshot.getExceptionsList().get(stats);
                TAStatsLogger.calculateExceptionsSnapShot(stats, value);
              }
                StatsSnapshot.getExceptionsList().clear();
          } catch(Exception e) {
              LOGGER.warn("Exception logging stats exception snapshot to database", e);
          }
      }

      // reset the snapshotwebs request information and client response information
      memoryInfoMBean.resetWebRequestSnapshotCounters();

      // if printing out MBeans for diagnostic purposes turned on
      LoggingMBean logging = new Logging();
      if (logging.isPeriodicLoggingOfMbeansEnabled()) {
          logging.logMBeansDynamicDataToFile();
      }

      // update last execute time
      this.lastExecuteTime = System.currentTimeMillis();
    }
    LOGGER.info("<<run()");
  }

  /**
   * Force logging. Ensures that the {@link #lastExecuteTime lastExecuteTime} is set to 0.
   */
  public void forceLogging() {
      // Setting lastExecuteTime to 0 makes the period check pass, so run does its work at once.
      lastExecuteTime = 0;
      run();
  }

  /**
   * Returns true if enough time has elapsed since this Runnable class last wrote the memory log file.
   * @return True if enough time has elapsed since this Runnable class last wrote the memory log file
   */
  private boolean hasLoggerPeriodElapsed() {

      long currentTime = System.currentTimeMillis();
      boolean hasLoggerPeriodElapsed = false;

      // With lastExecuteTime 0 this is always true for a current clock, so the first run always
      // logs.
      if ((this.lastExecuteTime + getSystemLogPeriod()) <= currentTime) {
          hasLoggerPeriodElapsed = true;
      } else {
          hasLoggerPeriodElapsed = false;
      }

      if (LOGGER.isEnabledFor(Level.INFO)) {
          LOGGER.info("<<hasLoggerPeriodElapsed(), return: " + hasLoggerPeriodElapsed);
      }

      return hasLoggerPeriodElapsed;
  }
}
