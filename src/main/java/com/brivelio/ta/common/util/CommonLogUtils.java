package com.brivelio.ta.common.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Utilities for logging and exception Handling.
 *
 */
public abstract class CommonLogUtils {

  /** The logger used by the deprecated category name methods. */
  private static Logger CAT_LOGGER = Logger.getLogger(
      CommonLogUtils.class.getName());

  /**
   * The Logger for logging output.
   */
  private static Logger LOGGER = Logger.getLogger(
      CommonLogUtils.class.getName());


  /** LOGGER for Always On messages. */
  public static final Logger LOGGER_ALWAYS_LOG = Logger.getLogger(
      loggerNameAlwaysOn(CommonLogUtils.class.getName()));

  /**
   * The <code>ta.log</code> logfile name.
   *
   */
  public static final String DEFAULT_TA_LOG = "ta.log";

  /**
   * The <code>monitor.log</code> logfile name.
   *
   */
  public static final String DEFAULT_MONITOR_LOG = "monitor.log";

  /**
   * The <code>taSTATS_SQL.log</code> logfile name.
   *
   */
  public static final String DEFAULT_TA_STATS_LOGFILE = "taSTATS_SQL.log";

  /**
   * The <code>ta_datamove.log</code> logfile name.
   *
   */
  public static final String DATAMOVE_LOGFILE = "ta_datamove.log";

  /**
   * The <code>taBO_Access.log</code> logfile name.
   *
   */
  public static final String BOACCESS_LOGFILE = "taBO_Access.log";

  /**
   * The default log file layout.
   *
   */
  public static final String DEFAULT_LAYOUT
    = "[%d] %-5p %c {%t %x} - %m%n";

  /**
   * The datamove log file layout.
   *
   */
  public static final String DATAMOVE_LAYOUT
    = "[%d] %-5p {%t %x} - %m%n";

  /**
   * The constant indicating the Was Install root system property name.
   */
  public static final String WEBSPHERE_INSTALL_ROOT_SYSPROP
      = "was.install.root";

  /**
   * The constant indicating the WebSphere logs directory name.
   */
  public static final String WEBSPHERE_LOGS_DIR = "logs";

  /**
   * The constant indicating the WebSphere profiles directory name.
   */
  public static final String WEBSPHERE_PROFILES_DIR = "profiles";

  /**
   * The size below which the logfile, or backup of logfile for rolling logfiles
   * will grow. If the logfile size exceeds this value, file rolling will occur.
   *
   */
  public static long MAX_LOGFILE_SIZE = 150 * 1024 * 1024; // 150MB

  /**
   * The index of the backup file count below which file rolling will occur. If
   * the logfile will roll to a count above this index, the file is deleted.
   *
   */
  public static int MAX_BACKUP_INDEX = 20;

  /**
   * String for Nested Diagnostic Context
   */
  public static final String NDC_FORMAT = "Server, Client, App, User, "
      + "Session, RequestId, TaContext, NumberTaContexts, VMID";

  /**
   * String explainer of the Assemble Case File Service Services2 Request
   * appended info.
   */
  public static final String ASSEMBLE_CASE_FILE_STATS_SUMMARY_FORMAT =
      "For Assemble Case File Service calls the following is appended to "
          + "Services2 Request logging: Total Internal Assembly Time (ms), "
          + "Assemble Case File Zip Name, Triggering Case Number, "
          + "Requesting User, Total Number of Case Files Requested, Total Time "
          + "for Case Files (ms), Total Number of Eforms Requested, Total Time "
          + "for Eforms (ms), Total Number of DMS Documents Requested, Total "
          + "Time for DMS Documents (ms), Time for Zip Creation (ms), Time "
          + "for Zip Save to DMS (ms)";

  /**
   * The format of Services2 request logging
   */
  public static final String SERVICES2_STATS_FORMAT = ">>Services2 Request:, "
      + "serviceName, STATS:, operationName, exeTime, bytesPassed, " +
      " bytesReturned, [methodInfo]);";

  /**
   * The format of the statistics message.
   */
  public static final String STATS_FORMAT = "Execution Time, # Object Parameters,"
      + " # Returned Objects,"
      + "classId, instanceId, relName, faultRel, domainId, full Id, "
      + "sequenceName, clientResponseTime" ;

  /**
   * The name of the default init file, from which the logger
   * configuration will be obtained.
   */
  public static final String DEFAULT_INIT_FILE          = "log4j.properties";

  /**
   * The name of the system property which holds the log system
   * configuration information, and corresponds to the name of the
   * log system configuration file, plus path or URI.
   */
  public static final String LOG_SYSTEM_CONFIG          = "log4j.configuration";

  /**
   * Flag to disable default logging.
   */
  public static final String TA_DISABLE_DEFAULT_LOGGING = "ta.disable.default.logging";

  /**
   * Full Stop Character for use when constructing logger names.
   */
  public static final char FULL_STOP = '.';

  /**
   * The constant for the SQL category name.
   */
  public static final String CAT_SQL = "sql";

  /**
   * The constant for the SQL logger name.
   */
  public static final String LOGGER_SQL = "sql";

  /**
   * The constant for the Remote category name.
   */
  public static final String CAT_REMOTE = "remote";

  /**
   * The constant for the Remote logger name.
   */
  public static final String LOGGER_REMOTE = "remote";

  /**
   * The constant for the Connection Remote category name.
   */
  public static final String CAT_CONN = "conn";

  /**
   * The constant for the Connection logger name.
   */
  public static final String LOGGER_CONN = "conn";

  /**
   * The constant for the Stats category name.
   */
  public static final String CAT_STATS = "stats";

  /**
   * The constant for the Stats logger name.
   */
  public static final String LOGGER_STATS = "stats";

  /**
   * The constant for the Web Stats  (According to a naming convention used,
   * this string extends LOGGER_STATS)
   */
  public static final String LOGGER_STATSWEB= "stats.web";

  /**
   * The constant for the Web Client Stats  (According to a naming convention
   *  used, this string extends LOGGER_STATS)
   */
  public static final String LOGGER_STATSWEBCLIENT= "stats.web.client";

  /**
   * The constant for the WebDAV Stats  (According to a naming convention used,
   * this string extends LOGGER_STATS)
   */
  public static final String LOGGER_STATSWEBDAV= "stats.webdav";

  /**
   * The constant for the Web Ajax Stats  (According to a naming convention
   * used, this string extends LOGGER_STATS)
   */
  public static final String LOGGER_STATSWEBAJAX= "stats.web.ajax";  
      
  /**
   * The constant for the BOAccess logger name.
   */
  public static final String LOGGER_BOACCESS = "boaccess";

  /**
   * The constant for the Startup category name.
   */
  public static final String CAT_STARTUP = "startup";

  /**
   * The constant for the Startup logger name.
   */
  public static final String LOGGER_STARTUP = "startup";

  /**
   * The constant for the datamove category name.
   */
  public static final String CAT_DATAMOVE = "datamove";

  /**
   * The constant for the datamove logger name.
   */
  public static final String LOGGER_DATAMOVE = "datamove";

  /**
   * The constant for the alwayslog category name.
   */
  public static final String CAT_ALWAYSLOG = "alwayslog";

  /**
   * The constant for the alwayslog logger name.
   */
  public static final String LOGGER_ALWAYSLOG = "alwayslog";

  /**
   * The constant for the monitor logger name.
   */
  public static final String LOGGER_MONITOR = "monitor";

  /**
   * The constant for the brivelio ta logger name.
   */
  public static final String COM_BRIVELIO_TA = "com.brivelio.ta";

  /**
   * The constant for the persistence package logger name.
   */
  public static final String LOGGER_PERSISTENCE = "com.brivelio.ta.persistence";

  /**
   * The constant for the servlet package logger name.
   */
  public static final String LOGGER_SERVLET = "com.brivelio.ta.servlet";

  /**
   * The constant for the services2 package logger name.
   */
  public static final String LOGGER_SERVICES2 = "com.brivelio.ta.services2";

  /**
   * The constant for the exception package category name.
   */
  public static final String CAT_EXCEPTION = "exception";

  /**
   * The constant for the exception package logger name.
   */
  public static final String LOGGER_EXCEPTION = "exception";

  /**
   * The constant for the Exception category name.
   */
  public static final String CAT_NAME_EXCEPTION = "exception.com.brivelio.ta";

  /**
   * The constant for the Exception logger name.
   */
  public static final String LOGGER_NAME_EXCEPTION = "exception.com.brivelio.ta";


  /**
   * The host on which this server is running.
   */
  protected static String HOST = null;

  /**
   * The host address on which this server is running.
   */
  protected static String HOST_ADDRESS = null;

  /**
   * The Log4J configuration file for this server.
   */
  protected static String LOG4J_CONFIG = null;

  /**
   * The WebSphere 6 profile for this server.
   */
  protected static String WAS6_PROFILE = null;

  /**
   * Integer representation for 1
   */
  protected static String INT_ONE = "1";

  /**
   * Method for calculating a category name for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the category name.
   * @deprecated use the loggerName method.
   */
  @Deprecated
  public static String categoryName(String fullClassName)
  {
    // Category names are the class name unchanged; the debug call only records the mapping.
    if (CAT_LOGGER.isEnabledFor(Priority.DEBUG)) {
      CAT_LOGGER.debug("<<categoryName(String fullClassName="
          + fullClassName + ")"
          + ", return: "
          + fullClassName);
    }
    return fullClassName;
  }

  /**
   * Method for calculating a logger name for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerName(final String fullClassName) {

    // LOGGER is declared before LOGGER_ALWAYS_LOG. That initializer calls this method through
    // loggerNameAlwaysOn, so LOGGER is already assigned when it runs during class initialization.
    if (LOGGER.isEnabledFor(Level.DEBUG)) {
      LOGGER.debug("<<loggerName(String fullClassName=" + fullClassName + ")"
          + ", return: " + fullClassName);
    }
    // The identity mapping keeps logger names equal to class names, so log4j's dot hierarchy
    // follows the package structure.
    return fullClassName;

  }

  /**
   * Method for calculating a sql category name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the category name.
   * @deprecated use loggerNameSQL instead.
   */
  @Deprecated
  public static String categoryNameSQL(String fullClassName)
  {
    // Example: "a.B" gives "sql.a.B".
    return CAT_SQL + FULL_STOP + categoryName(fullClassName);
  }

  /**
   * Method for calculating a sql logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameSQL(final String fullClassName) {
    // Example: "a.B" gives "sql.a.B". The prefix places every SQL logger under one "sql" parent,
    // so all of them can be configured together.
    return LOGGER_SQL + FULL_STOP + loggerName(fullClassName);
  }

  /**
   * Method for calculating a Remote category name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the category name.
   * @deprecated use loggerNameRemote instead.
   */
  @Deprecated
  public static String categoryNameRemote(final String fullClassName)
  {
    // Example: "a.B" gives "remote.a.B".
    return CAT_REMOTE + FULL_STOP + categoryName(fullClassName);
  }

  /**
   * Method for calculating a Remote logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameRemote(final String fullClassName) {
    // Example: "a.B" gives "remote.a.B", a child of the "remote" logger.
    return LOGGER_REMOTE + FULL_STOP + loggerName(fullClassName);
  }

  /**
   * Method for calculating a Connection Remote category name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the category name.
   * @deprecated use loggerNameConn instead.
   */
  @Deprecated
  public static String categoryNameConn(final String fullClassName)
  {
    // Example: "a.B" gives "conn.a.B".
    return CAT_CONN + FULL_STOP + categoryName(fullClassName);
  }

  /**
   * Method for calculating a Connection Remote logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameConn(final String fullClassName) {
    // Example: "a.B" gives "conn.a.B", a child of the "conn" logger.
    return LOGGER_CONN + FULL_STOP + loggerName(fullClassName);
  }

  /**
   * Method for calculating a Stats category name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the category name.
   * @deprecated use loggerNameStats instead.
   */
  @Deprecated
  public static String categoryNameStats(final String fullClassName)
  {
    // Example: "a.B" gives "stats.a.B".
    return CAT_STATS + FULL_STOP + categoryName(fullClassName);
  }

  /**
   * Method for calculating a Stats logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameStats(final String fullClassName) {
    // Example: "a.B" gives "stats.a.B". Settings on "stats" also cover the web, web client, WebDAV
    // and AJAX stats loggers below it.
    return LOGGER_STATS + FULL_STOP + loggerName(fullClassName);
  }

  /**
   * Method for calculating a Web Stats logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameWebStats(final String fullClassName) {
    // Example: "a.B" gives "stats.web.a.B", which inherits from both "stats.web" and "stats".
    return LOGGER_STATSWEB + FULL_STOP + loggerName(fullClassName);
  }

  /**
   * Method for calculating a Web Client Stats logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameWebClientStats(final String fullClassName) {
    // Example: "a.B" gives "stats.web.client.a.B", a descendant of "stats.web".
    return LOGGER_STATSWEBCLIENT + FULL_STOP + loggerName(fullClassName);
  }

  /**
   * Method for calculating a WebDAV Stats logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameWebDAVStats(final String fullClassName) {
    // Example: "a.B" gives "stats.webdav.a.B". It sits under "stats" but not under "stats.web".
    return LOGGER_STATSWEBDAV + FULL_STOP + loggerName(fullClassName);
  }
      
  /**
   * Method for calculating a Web AJAX Stats logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameWebAjaxStats(final String fullClassName) {
    // Example: "a.B" gives "stats.web.ajax.a.B", a descendant of "stats.web".
    return LOGGER_STATSWEBAJAX + FULL_STOP + loggerName(fullClassName);
  }

  /**
   * Method for calculating a Start Up category name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the category name.
   * @deprecated use loggerNameStartUp instead.
   */
  @Deprecated
  public static String categoryNameStartUp(final String fullClassName)
  {
    // Example: "a.B" gives "startup.a.B".
    return CAT_STARTUP + FULL_STOP + categoryName(fullClassName);
  }

  /**
   * Method for calculating a Start Up logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameStartUp(final String fullClassName) {
    // Example: "a.B" gives "startup.a.B", a child of the "startup" logger.
    return LOGGER_STARTUP + FULL_STOP + loggerName(fullClassName);
  }

  /**
   * Method for calculating the Always On category name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the category name.
   * @deprecated use loggerNameAlwaysOn instead.
   */
  @Deprecated
  public static String categoryNameAlwaysOn(final String fullClassName)
  {
    // Example: "a.B" gives "alwayslog.a.B".
    return CAT_ALWAYSLOG + FULL_STOP + categoryName(fullClassName);
  }

  /**
   * Method for calculating the Always On logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameAlwaysOn(final String fullClassName) {
    // Example: "a.B" gives "alwayslog.a.B". LOGGER_ALWAYS_LOG is built with this method during
    // class initialization.
    return LOGGER_ALWAYSLOG + FULL_STOP + loggerName(fullClassName);
  }

  /**
   * Method for calculating the datamove category name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the category name.
   * @deprecated use loggerNameDatamove instead.
   */
  @Deprecated
  public static String categoryNameDatamove(final String fullClassName)
  {
    // Example: "a.B" gives "datamove.a.B".
    return CAT_DATAMOVE + FULL_STOP + categoryName(fullClassName);
  }

  /**
   * Method for calculating the Monitor logger name for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameMonitor(String fullClassName) {
    // Example: "a.B" gives "monitor.a.B", a child of the "monitor" logger.
    return LOGGER_MONITOR + FULL_STOP + loggerName(fullClassName);
  }

  /**
   * Method for calculating a datamove logger name
   * for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameDatamove(final String fullClassName) {
    // Example: "a.B" gives "datamove.a.B", the same name that categoryNameDatamove gives.
    return LOGGER_DATAMOVE + FULL_STOP + loggerName(fullClassName);
  }

  /**
   *  Method for calculating a BOAccess logger name for a class.
   *
   * @param fullClassName  the fully qualified class name.
   * @return               the logger name.
   */
  public static String loggerNameBOAccess(String fullClassName) {
    // Example: "a.B" gives "boaccess.a.B", a child of the "boaccess" logger.
    return LOGGER_BOACCESS + FULL_STOP + loggerName(fullClassName);
  }
}
