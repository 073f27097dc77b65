/*
 * Lets JMX clients change log4j logging while the application runs. JMX reads and operations
 * arrive by name at getAttributeInternal and invokeInternal, which pass them to public methods.
 * Those methods switch named loggers to INFO for "on" and ERROR for "off" through setLoggingLevel,
 * and report their state through isLoggingOn. Other operations list the logger configuration as
 * HTML, write MBean contents, thread stacks or a free message to fixed loggers, and clear the
 * stats database tables when few sessions are active. Apart from one static periodic-logging flag,
 * all state lives in the shared log4j logger hierarchy, so changes reach every other user of those
 * loggers.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.jmx.TaJmxResource;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.stats.DBLogger;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Dynamic MBean whose attribute and operation names are matched as literal strings in the dispatch
 * methods below, so renaming a public method also needs its string changed there and in the MBean
 * description.
 */
public class Logging extends TaDynamicMBean implements LoggingMBean {

	public static final String MBEAN_LOGGING_DYNAMIC_INFORMATION = " MBEAN LOGGING DYNAMIC INFORMATION ";
	public static final String MBEAN_LOGGING_INFORMATION = " MBEAN LOGGING INFORMATION ";
	/**
	 * Logger names are built by LogUtils from this class name, so each of the five class loggers
	 * can be given its own level and appender in the log4j configuration.
	 */
	private static final Logger LOGGER_ALWAYS_LOG = Logger
			.getLogger(LogUtils.loggerNameAlwaysOn(Logging.class.getName()));
	/**
	 * Unlike the other class loggers, this name comes from the servlet package rather than from
	 * this class, so messages land under the stats logger tree.
	 */
	private static final Logger LOGGER_STATS_LOG = Logger.getLogger(LogUtils
			.loggerNameStats("com.brivelio.ta.servlet"));
	private static final Logger LOGGER_DATA_MOVE = Logger
			.getLogger(LogUtils.loggerNameDatamove(Logging.class.getName()));
	private static final Logger LOGGER_SQL = Logger.getLogger(LogUtils
			.loggerNameSQL(Logging.class.getName()));
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(Logging.class.getName()));

	/**
	 * Returned to the JMX caller instead of thrown, so the client sees the text as the operation
	 * result.
	 */
	private static final String FAIL_CLEAR_STAT_SESSION = "Failed: This should only be peformed during a quite period of activity (i.e. #Sessions < 10)";

	private static final String FAIL_CLEAR_STATS = "Failed: Couldn't Clear Stats DB, Reason :";

	private static final String SUCCCESS_CLEAR_STATS = "Success: Stats Data Cleared for data older than 30 days";

	private static final String MBEAN_DESC = 
		"MBean that allows TA log4j logging to be configured at runtime.";
	// jmx information is not periodically logged by default
	private static boolean isPeriodicLoggingOfMbeansEnabled = false;

	/**
	 * Builds no state; the constructor only records that it was created.
	 */
	public Logging() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>Logging()");
		}
	}

	/**
	 * Passes the same description text for both description arguments of the builder.
	 */
	protected MBeanInfo buildDynamicMBeanInfo() {
		return new LoggingMBeanDescription().buildDynamicMBeanInfo(getClass(),
				MBEAN_DESC, MBEAN_DESC);
	}

	protected Object getAttributeInternal(String attribute_name)
			throws AttributeNotFoundException, MBeanException,
			ReflectionException {
		// Each boolean result is autoboxed to Boolean for the JMX reply.
		if (attribute_name.equals("AllConfiguredLoggingDisabled")) {
			return isAllConfiguredLoggingDisabled();
		} else if (attribute_name.equals("RemoteLoggingOn")) {
			return isRemoteLoggingOn();
		} else if (attribute_name.equals("SQLLoggingOn")) {
			return isSQLLoggingOn();
		} else if (attribute_name.equals("TADefaultStatsLoggingOn")) {
			return isTADefaultStatsLoggingOn();
		} else if (attribute_name.equals("WebStatsLoggingOn")) {
			return isWebStatsLoggingOn();
		} else if (attribute_name.equals("WebClientStatsLoggingOn")) {
			return isWebClientStatsLoggingOn();
		} else if (attribute_name.equals("WebAjaxStatsLoggingOn")) {
			return isWebAjaxStatsLoggingOn();
		} else if (attribute_name.equals("Services2StatsLoggingOn")) {
			return isServices2StatsLoggingOn();
		} else if (attribute_name.equals("PeriodicLoggingOfMbeansEnabled")) {
			return isPeriodicLoggingOfMbeansEnabled();
		} else {
			// An unknown attribute name yields null instead of an AttributeNotFoundException.
			return null;
		}
	}

	protected void setAttributeInternal(Attribute attribute)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {
		// All attributes are read-only, so every JMX write is refused no matter which name it
		// carries.
		throw new AttributeNotFoundException("No attributes to set in "
				+ getClass().getName());
	}

	/**
	 * Operations that take a parameter read it from params[0] as a String, and operations without
	 * a return value answer null. A missing or non-String parameter raises an unchecked exception,
	 * not an MBeanException.
	 */
	protected Object invokeInternal(String operationName, Object[] params,
			String[] signature) throws MBeanException, ReflectionException {
		try {
			if (operationName.equals("turnTADefaultStatsLoggingOn")) {
				turnTADefaultStatsLoggingOn();
				return null;
			} else if (operationName.equals("turnTADefaultStatsLoggingOff")) {
				turnTADefaultStatsLoggingOff();
				return null;
			} else if (operationName.equals("turnAllStatsLoggingOn")) {
				turnAllStatsLoggingOn();
				return null;
			} else if (operationName.equals("turnAllStatsLoggingOff")) {
				turnAllStatsLoggingOff();
				return null;
			} else if (operationName.equals("turnStatsLoggingOnForLogger")) {
				turnStatsLoggingOnForLogger((String) params[0]);
				return null;
			} else if (operationName.equals("turnStatsLoggingOffForLogger")) {
				turnStatsLoggingOffForLogger((String) params[0]);
				return null;
			} else if (operationName.equals("turnWebStatsLoggingOn")) {
				turnWebStatsLoggingOn();
				return null;
			} else if (operationName.equals("turnWebStatsLoggingOff")) {
				turnWebStatsLoggingOff();
				return null;
			} else if (operationName.equals("turnWebClientStatsLoggingOn")) {
				turnWebClientStatsLoggingOn();
				return null;
			} else if (operationName.equals("turnWebClientStatsLoggingOff")) {
				turnWebClientStatsLoggingOff();
				return null;
			} else if (operationName.equals("turnWebAjaxStatsLoggingOn")) {
				turnWebAjaxStatsLoggingOn();
				return null;
			} else if (operationName.equals("turnWebAjaxStatsLoggingOff")) {
				turnWebAjaxStatsLoggingOff();
				return null;
			} else if (operationName.equals("turnServices2StatsLoggingOn")) {
				turnServices2StatsLoggingOn();
				return null;
			} else if (operationName.equals("turnServices2StatsLoggingOff")) {
				turnServices2StatsLoggingOff();
				return null;
			} else if (operationName.equals("turnSQLLoggingOn")) {
				turnSQLLoggingOn();
				return null;
			} else if (operationName.equals("turnSQLLoggingOff")) {
				turnSQLLoggingOff();
				return null;
			} else if (operationName.equals("turnRemoteLoggingOn")) {
				turnRemoteLoggingOn();
				return null;
			} else if (operationName.equals("turnRemoteLoggingOff")) {
				turnRemoteLoggingOff();
				return null;
			} else if (operationName.equals("checkIsLoggingOnForLogger")) {
				return checkIsLoggingOnForLogger((String) params[0]);
			} else if (operationName.equals("turnInfoLoggingOnForLogger")) {
				turnInfoLoggingOnForLogger((String) params[0]);
				return null;
			} else if (operationName.equals("turnDebugLoggingOnForLogger")) {
				turnDebugLoggingOnForLogger((String) params[0]);
				return null;
			} else if (operationName.equals("turnLoggingOffForLogger")) {
				turnLoggingOffForLogger((String) params[0]);
				return null;
			} else if (operationName.equals("disableAllConfiguredLogging")) {
				disableAllConfiguredLogging();
				return null;
			} else if (operationName.equals("enableAllConfiguredLogging")) {
				enableAllConfiguredLogging();
				return null;
			} else if (operationName.equals("listLoggingConfiguration")) {
				return listLoggingConfiguration();
			} else if (operationName.equals("logMBeansToFile")) {
				logMBeansToFile();
				return null;
			} else if (operationName.equals("logMBeansDynamicDataToFile")) {
				logMBeansDynamicDataToFile();
				return null;
			} else if (operationName.equals("logAllStackTraces")) {
				logAllStackTraces();
				return null;
			} else if (operationName.equals("logMessage")) {
				logMessage((String) params[0]);
				return null;
			} else if (operationName.equals("getTaLogDir")) {
				return getTaLogDir();
			} else if (operationName.equals("turnOnPeriodicLoggingOfMbeans")) {
				turnOnPeriodicLoggingOfMbeans();
				return null;
			} else if (operationName.equals("turnOffPeriodicLoggingOfMbeans")) {
				turnOffPeriodicLoggingOfMbeans();
				return null;
			} else if (operationName.equals("clearStatsDatabaseRecords")) {
				return clearStatsDatabaseRecords();
			} else {
				// An unknown name is reported as a NoSuchMethodException wrapped in a
				// ReflectionException, the JMX way to signal a missing operation.
				throw new ReflectionException(new NoSuchMethodException(
						operationName), "No operations in " + getClass());
			}
		} catch (IOException ex) {
			// IOException can only come from setLoggingLevel, when opening a new log file fails.
			// It is wrapped so the JMX client gets a standard MBeanException.
			throw new MBeanException(ex, "IOException in " + getClass());
		}
	}

	/**
	 * @return Is TA default logging level for Usage Statistics switched on.
	 */
	public boolean isTADefaultStatsLoggingOn() {
		// True only when all five listed loggers are enabled at INFO. The chain stops at the first
		// false, so the later checks (and their log lines) are skipped. The services2 logger,
		// which turnTADefaultStatsLoggingOn also switches, is not among the five.
		boolean isStatsOn = isLoggingOn("stats.com.brivelio.ta.servlet",
				Level.INFO);
		if (isStatsOn) {
			isStatsOn = isLoggingOn("stats.web.com.brivelio.ta.servlet",
					Level.INFO);
		}
		if (isStatsOn) {
			isStatsOn = isLoggingOn("stats.web.client.com.brivelio.ta.servlet",
					Level.INFO);
		}
		if (isStatsOn) {
			isStatsOn = isLoggingOn("stats.web.ajax.com.brivelio.ta.servlet",
					Level.INFO);
		}
		if (isStatsOn) {
			isStatsOn = isLoggingOn("stats.com.brivelio.ta.persistence",
					Level.INFO);
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isStatsLoggingOn() : " + isStatsOn);
		}
		return isStatsOn;
	}

	/**
	 * @return Is TA default logging level for Usage Statistics switched off.
	 */
	private boolean isTADefaultStatsLoggingOff() {

		// True only when none of the five loggers is enabled at INFO. This is not the negation of
		// isTADefaultStatsLoggingOn: with the web logger on and the others off, both methods
		// return false.
		boolean isStatsOff = !isLoggingOn("stats.com.brivelio.ta.servlet", Level.INFO);
		if (isStatsOff) {
			isStatsOff = !isLoggingOn("stats.web.com.brivelio.ta.servlet",
					Level.INFO);
		}
		if (isStatsOff) {
			isStatsOff = !isLoggingOn(
					"stats.web.client.com.brivelio.ta.servlet", Level.INFO);
		}

		if (isStatsOff) {
			isStatsOff = !isLoggingOn("stats.web.ajax.com.brivelio.ta.servlet",
					Level.INFO);
		}
		if (isStatsOff) {
			isStatsOff = !isLoggingOn("stats.com.brivelio.ta.persistence",
					Level.INFO);
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isStatsLoggingOff() : " + isStatsOff);
		}
		return isStatsOff;
	}

	/**
	 * @return is 'web' level stats logging turned on
	 */
	public boolean isWebStatsLoggingOn() {
		// isEnabledFor in isLoggingOn uses the effective level, so a logger with no level of its
		// own reports the level inherited from "stats" or from root.
		boolean isStatsOn = isLoggingOn("stats.web.com.brivelio.ta.servlet",
				Level.INFO);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isWebStatsLoggingOn() : " + isStatsOn);
		}
		return isStatsOn;
	}


	/**
	 * @return is 'web.client' level stats logging turned on
	 */
	public boolean isWebClientStatsLoggingOn() {
		boolean isStatsOn = isLoggingOn("stats.web.client.com.brivelio.ta.servlet",
				Level.INFO);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isWebClientStatsLoggingOn() : " + isStatsOn);
		}
		return isStatsOn;
	}

	/**
	 * @return is 'web.ajax' level stats logging turned on
	 */
	public boolean isWebAjaxStatsLoggingOn() {
		boolean isStatsOn = isLoggingOn("stats.web.ajax.com.brivelio.ta.servlet",
				Level.INFO);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isWebAjaxStatsLoggingOn() : " + isStatsOn);
		}
		return isStatsOn;
	}

	/**
	 * @return is 'services2' level stats logging turned on
	 */
	public boolean isServices2StatsLoggingOn() {
		// Checks only the services2 stats logger, independently of the servlet loggers.
		boolean isStatsOn = isLoggingOn("stats.com.brivelio.ta.services2",
				Level.INFO);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isServices2StatsLoggingOn() : " + isStatsOn);
		}
		return isStatsOn;
	}

	/**
	 * @return Is SQL Logging switched on
	 */
	public boolean isSQLLoggingOn() {
		// "sql" and "remote" are plain top-level logger names, not derived from a class, so they
		// inherit directly from root unless set explicitly.
		boolean isSqlOn = isLoggingOn("sql", Level.INFO);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isSQLLoggingOn() : " + isSqlOn);
		}
		return isSqlOn;
	}

	/**
	 * @return Is ta.log level logging switched on
	 */
	public boolean isRemoteLoggingOn() {
		boolean isRemoteOn = isLoggingOn("remote", Level.INFO);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isRemoteLoggingOn() : " + isRemoteOn);
		}
		return isRemoteOn;
	}

	/**
	 * TA default logging for Usage Statistics will be switched on.
	 */
	public void turnTADefaultStatsLoggingOn() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnTADefaultStatsLoggingOn()");
		}
		// Both loggers target the same stats file path from getLoggingDir. A file appender is only
		// created if the logger has no appender yet.
		setLoggingLevel("stats.com.brivelio.ta.servlet", Level.INFO,
				getLoggingDir("taSTATS_SQL.log"));
		setLoggingLevel("stats.com.brivelio.ta.persistence", Level.INFO,
				getLoggingDir("taSTATS_SQL.log"));

		// The remaining four loggers are switched through their own methods, so each entry is
		// logged separately. If any step throws IOException, the loggers already switched stay
		// switched.
		turnWebStatsLoggingOn();
		turnWebClientStatsLoggingOn();
		turnWebAjaxStatsLoggingOn();
		turnServices2StatsLoggingOn();
	}

	/**
	 * TA default logging for Usage Statistics will be switched off.
	 */
	public void turnTADefaultStatsLoggingOff() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnTADefaultStatsLoggingOff()");
		}
		setLoggingLevel("stats.com.brivelio.ta.servlet", Level.ERROR,
				getLoggingDir("taSTATS_SQL.log"));
		setLoggingLevel("stats.com.brivelio.ta.persistence", Level.ERROR,
				getLoggingDir("taSTATS_SQL.log"));

		turnWebStatsLoggingOff();
		turnWebClientStatsLoggingOff();
		turnWebAjaxStatsLoggingOff();
		turnServices2StatsLoggingOff();
	}

	/**
	 * All Statistics will be logged.
	 */
	public void turnAllStatsLoggingOn() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnAllStatsLoggingOn()");
		}
		// Sets only the parent "stats" logger. Child stats loggers that already have an explicit
		// level, for example ERROR from turnWebStatsLoggingOff, keep it, because log4j uses the
		// nearest explicit level in the name hierarchy.
		setLoggingLevel("stats", Level.INFO, getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * All Statistics logging will be turned off.
	 */
	public void turnAllStatsLoggingOff() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnAllStatsLoggingOff()");
		}
		// ERROR is the level used for "off" throughout, so ERROR and FATAL messages on these
		// loggers still get through.
		setLoggingLevel("stats", Level.ERROR, getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * Stats will be switched on.
	 */
	public void turnWebStatsLoggingOn() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnWebStatsLoggingOn()");
		}
		// Same path as the other stats methods: the stats file in the websphere log directory when
		// one is known, otherwise the bare file name relative to the working directory.
		setLoggingLevel("stats.web.com.brivelio.ta.servlet", Level.INFO,
				getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * Stats logging will be switched off.
	 */
	public void turnWebStatsLoggingOff() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnWebStatsLoggingOff()");
		}
		setLoggingLevel("stats.web.com.brivelio.ta.servlet", Level.ERROR,
				getLoggingDir("taSTATS_SQL.log"));
	}
	
	/**
	 * Web client stats will be switched on.
	 */
	public void turnWebClientStatsLoggingOn() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnWebClientStatsLoggingOn()");
		}
		setLoggingLevel("stats.web.client.com.brivelio.ta.servlet", Level.INFO,
				getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * Stats logging will be switched off.
	 */
	public void turnWebClientStatsLoggingOff() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnWebClientStatsLoggingOff()");
		}
		setLoggingLevel("stats.web.client.com.brivelio.ta.servlet", Level.ERROR,
				getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * Web ajax stats will be switched on.
	 */
	public void turnWebAjaxStatsLoggingOn() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnWebAjaxStatsLoggingOn()");
		}
		setLoggingLevel("stats.web.ajax.com.brivelio.ta.servlet", Level.INFO,
				getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * Stats logging will be switched off.
	 */
	public void turnWebAjaxStatsLoggingOff() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnWebAjaxStatsLoggingOff()");
		}
		setLoggingLevel("stats.web.ajax.com.brivelio.ta.servlet", Level.ERROR,
				getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * Stats for Services2 will be switched on.
	 */
	public void turnServices2StatsLoggingOn() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnServices2StatsLoggingOn()");
		}
		setLoggingLevel("stats.com.brivelio.ta.services2", Level.INFO,
				getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * Stats logging for Services2 will be switched off.
	 */
	public void turnServices2StatsLoggingOff() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnServices2StatsLoggingOff()");
		}
		setLoggingLevel("stats.com.brivelio.ta.services2", Level.ERROR,
				getLoggingDir("taSTATS_SQL.log"));
	}	
	
	/**
	 * specified stats logger will be switched on.
	 */
	public void turnStatsLoggingOnForLogger(String loggerStr)
			throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnStatsLoggingOnForLogger(String loggerStr="
					+ loggerStr + ")");
		}
		// Any logger name is accepted, and Logger.getLogger creates the logger if it does not
		// exist yet. A new logger without appenders gets the stats file appender.
		setLoggingLevel(loggerStr, Level.INFO, getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * specified stats logger will be switched off.
	 */
	public void turnStatsLoggingOffForLogger(String loggerStr)
			throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnStatsLoggingOffForLogger(String loggerStr="
					+ loggerStr + ")");
		}
		// Switching a logger off still creates a file appender if it has none, because
		// setLoggingLevel always attaches one to an appender-less logger.
		setLoggingLevel(loggerStr, Level.ERROR, getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * SQL Logging will be switched on.
	 */
	public void turnSQLLoggingOn() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnSQLLoggingOn()");
		}
		// SQL logging shares the stats log file rather than having its own.
		setLoggingLevel("sql", Level.INFO, getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * SQL Logging switched off.
	 */
	public void turnSQLLoggingOff() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnSQLLoggingOff()");
		}
		setLoggingLevel("sql", Level.ERROR, getLoggingDir("taSTATS_SQL.log"));
	}

	/**
	 * ta.log logging will be switched on.
	 */
	public void turnRemoteLoggingOn() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnRemoteLoggingOn()");
		}
		// The file name goes through getLoggingDir here.
		setLoggingLevel("remote", Level.INFO, getLoggingDir("ta.log"));
	}

	/**
	 * ta.log logging will be switched off.
	 */
	public void turnRemoteLoggingOff() throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnRemoteLoggingOff()");
		}
		// The bare name is passed here, unlike turnRemoteLoggingOn. setLoggingLevel then uses the
		// websphere directory only if the file already exists there.
		setLoggingLevel("remote", Level.ERROR, "ta.log");
	}

	/**
	 * @param loggerStr
	 *            name of the logger to check
	 * @return is logging turned on for specified logger
	 */
	public boolean checkIsLoggingOnForLogger(String loggerStr) {
		// Checks at INFO, so a logger set to DEBUG also counts as on, while one set to WARN or
		// ERROR counts as off.
		boolean isOn = isLoggingOn(loggerStr, Level.INFO);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<checkIsLoggingOnForLogger(String loggerStr="
					+ loggerStr + ") : " + isOn);
		}
		return isOn;
	}

	/**
	 * Sets INFO level for the specified logger, logging to ta.log.
	 */
	public void turnInfoLoggingOnForLogger(String loggerStr)
			throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnInfoLoggingOnForLogger(String loggerStr="
					+ loggerStr + ")");
		}
		// Named loggers switched through this method and the next two go to "ta.log", unresolved,
		// unless that file already exists in the websphere log directory.
		setLoggingLevel(loggerStr, Level.INFO, "ta.log");
	}

	/**
	 * Sets DEBUG level for the specified logger, logging to ta.log.
	 */
	public void turnDebugLoggingOnForLogger(String loggerStr)
			throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnDebugLoggingOnForLogger(String loggerStr="
					+ loggerStr + ")");
		}
		// DEBUG output can be much larger than INFO on busy loggers. The rolling appender caps
		// each file at LogUtils.MAX_LOGFILE_SIZE with ten backups.
		setLoggingLevel(loggerStr, Level.DEBUG, "ta.log");
	}

	/**
	 * Sets ERROR level for the specified logger, logging to ta.log.
	 */
	public void turnLoggingOffForLogger(String loggerStr) throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnLoggingOffForLogger(String loggerStr="
					+ loggerStr + ")");
		}
		// Same ERROR level as the stats "off" methods, but any new appender is created for
		// "ta.log" instead of the stats file.
		setLoggingLevel(loggerStr, Level.ERROR, "ta.log");
	}

	/**
	 * All logging configured will be disabled.
	 */
	public void disableAllConfiguredLogging() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>disableAllConfiguredLogging()");
		}
		// Affects only loggers that inherit from root. Loggers given an explicit level by the
		// other operations, such as "sql" or "remote", keep logging at that level.
		Logger.getRootLogger().setLevel(Level.ERROR);
	}

	/**
	 * All defined configured logging level defined will be enabled.
	 */

	public void enableAllConfiguredLogging() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>enableAllConfiguredLogging()");
		}
		// Sets root to INFO rather than restoring an earlier root level, so a root previously at
		// DEBUG or WARN ends up at INFO.
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	/**
	 * @return Is all configured logging disabled.
	 */
	public boolean isAllConfiguredLoggingDisabled() {
		Level theLevel = Logger.getRootLogger().getLevel();
		// Counts as disabled only if root is at ERROR or above and each later check also finds its
		// logger off. Example: root at ERROR but "sql" switched on with turnSQLLoggingOn gives
		// false at the SQL check.
		boolean isDisabled = theLevel.isGreaterOrEqual(Level.ERROR);
		if (isDisabled) {
			isDisabled = !isRemoteLoggingOn();
		}
		if (isDisabled) {
			isDisabled = !isSQLLoggingOn();
		}
		if (isDisabled) {
			// The "stats" parent can report on through inheritance even when none of the specific
			// stats loggers was switched.
			isDisabled = !isLoggingOn("stats", Level.INFO);
		}
		if (isDisabled) {
			// The five default stats loggers must also all be off. One of them left at INFO after
			// "stats" is off still makes the result false.
			isDisabled = isTADefaultStatsLoggingOff();
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isAllConfiguredLoggingDisabled() : " + isDisabled);
		}
		return isDisabled;
	}

	
	public void turnOnPeriodicLoggingOfMbeans() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnOnPeriodicLoggingOfMbeans()");
		}
		
		// The flag is static, so every instance of this class sees the same value. Nothing in this
		// class acts on it beyond storing and reporting it.
		isPeriodicLoggingOfMbeansEnabled = true;

	}
	
	public void turnOffPeriodicLoggingOfMbeans() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>turnOffPeriodicLoggingOfMbeans()");
		}

		isPeriodicLoggingOfMbeansEnabled = false;
	}	
	
	/**
	 * Served as the PeriodicLoggingOfMbeansEnabled attribute through getAttributeInternal.
	 */
	public boolean isPeriodicLoggingOfMbeansEnabled() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isPeriodicLoggingOfMbeansEnabled()");
		}
		return isPeriodicLoggingOfMbeansEnabled;
	}
	
	
	protected static boolean isLoggingOn(String loggerStr, Level level) {
		// Logger.getLogger creates the named logger if absent, so checking an unknown name
		// registers a new logger that inherits its level.
		Logger logger = Logger.getLogger(loggerStr);
		boolean isLoggingOn = false;
		// isEnabledFor compares the requested level with the logger's effective level and the
		// repository threshold, not just a level set on this logger.
		if (logger.isEnabledFor(level)) {
			isLoggingOn = true;
		}

		// The trace line goes through the checked logger itself, not LOGGER, so it lands in that
		// logger's own output when that logger allows INFO.
		if (logger.isInfoEnabled()) {
			logger.info("<<isLoggingOn(String loggerStr=" + loggerStr
					+ ",Level level=" + level + ") : " + isLoggingOn);
		}
		return isLoggingOn;
	}

	/**
	 * Sets the level of the logger; a logger without appenders also gets a
	 * rolling file appender for the given log file.
	 */
	protected static void setLoggingLevel(String loggerStr, Level level, String logFile)
			throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setLoggingLevel(String loggerStr=" + loggerStr
					+ ",Level level=" + level + ", String logfile=" + logFile
					+ ")");
		}
		// Creates the logger if it does not exist. The logFile argument only matters when the
		// logger has no appender of its own.
		Logger logger = Logger.getLogger(loggerStr);

		Enumeration appendersEnum = logger.getAllAppenders();

		// getAllAppenders lists only appenders attached directly to this logger, not inherited
		// ones. So a child of a logger with a file appender still gets its own new appender here.
		if (appendersEnum != null && appendersEnum.hasMoreElements()) {
			// With existing appenders only the level changes, and the logFile argument is ignored.
			logger.setLevel(level);
		} else {
			// Pattern gives date, level padded to five characters, logger name, thread and nested
			// diagnostic context, then the message.
			Layout layout = new PatternLayout(
					"[%d] %-5p %c {%t %x} - %m%n");
			
			// Use the websphere log dir if the log file already exists there
			String websphereLogsDir = LogUtils.getWebsphereLogDir();
			// The combined path is used only when it names an existing regular file. A logFile
			// that getLoggingDir already prefixed gets the directory added a second time for this
			// check, and the given path is kept unless that doubled path exists.
			if (websphereLogsDir != null) {
				String wasLogFile = websphereLogsDir + File.separator + logFile;
				File file = new File(wasLogFile);
				
				if (file.isFile()) {
					logFile=wasLogFile;
				} 
			}					

			// Append mode keeps earlier content. The constructor opens the file at once, which is
			// where an IOException can come from.
			RollingFileAppender appender = new RollingFileAppender(layout,
					logFile, true);
			// Size is capped by LogUtils.MAX_LOGFILE_SIZE, and with ten backups at most eleven
			// files exist per appender before the oldest is dropped.
			appender.setMaximumFileSize(LogUtils.MAX_LOGFILE_SIZE);
			appender.setMaxBackupIndex(10);
			logger.setLevel(level);
			// Additivity off keeps messages out of parent appenders, so they appear only in this
			// file and not also in the root logger's output.
			logger.setAdditivity(false);
			logger.addAppender(appender);		
			
		}
	}

	/**
	 * @return list the current logging configuration
	 */
	public String listLoggingConfiguration() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>listLoggingConfiguration()");
		}

		// Output is HTML: a bold heading, then one line per logger ending in a br tag and the line
		// separator.
		StringBuffer sb = new StringBuffer();
		sb.append("<b>Logging Configuration for all Loggers</b><br>"
				+ Ta.LS);

		// load in the loggers and sort them by Name
		Set loggersSet = new TreeSet();
		// The root logger is added explicitly because LogManager.getCurrentLoggers does not return
		// it.
		Logger rootCategory = Logger.getRootLogger();
		List allCategories = new ArrayList();
		allCategories.add(rootCategory);
		Enumeration categoriesEnum = LogManager.getCurrentLoggers();
		while (categoriesEnum.hasMoreElements()) {
			allCategories.add(categoriesEnum.nextElement());
		}

		for (int i = 0; i < allCategories.size(); i++) {
			Logger logger = (Logger) allCategories.get(i);
			Level level = logger.getLevel();
			// Only loggers with an explicit level are listed. Loggers that merely inherit a level
			// are left out.
			if (level != null) {
				StringBuffer sb2 = new StringBuffer();
				sb2.append(logger.getName() + "=" + level);
				Enumeration enumAppenders = logger.getAllAppenders();
				while (enumAppenders.hasMoreElements()) {
					Appender appender = (Appender) enumAppenders.nextElement();
					// Only file-based appenders show a path, RollingFileAppender included as a
					// subclass. Other appender types add nothing to the line.
					if (appender instanceof FileAppender) {
						FileAppender fileAppender = (FileAppender) appender;
						sb2.append(" [" + fileAppender.getFile() + "]");
					}
				}
				sb2.append("<br>" + Ta.LS);
				// The TreeSet sorts lines as strings, which starts with the logger name, and
				// merges identical lines. Example: "remote=ERROR [ta.log]<br>" sorts before
				// "sql=INFO [taSTATS_SQL.log]<br>".
				loggersSet.add(sb2.toString());
			}
		}

		for (Iterator iter = loggersSet.iterator(); iter.hasNext();) {
			sb.append(iter.next());
		}
		return sb.toString();
	}

	/**
	 * Full MBean contents, written as one entry on the always-on logger.
	 */
	public void logMBeansToFile() {
		logMBeansToFile(false);
	}

	/**
	 * Only the dynamic part of each MBean, under a separate heading.
	 */
	public void logMBeansDynamicDataToFile() {
		logMBeansToFile(true);
	}

	/**
	 * Logs all MBeans that are object loggers, optionally only their dynamic
	 * data.
	 * 
	 * @param onlyDynamicData
	 *            log only the dynamic data
	 */
	private void logMBeansToFile(boolean onlyDynamicData) {
		StringBuffer logString = new StringBuffer();
		// Only registered MBeans that implement ObjectLogger are written. With none, the entry
		// holds just the heading.
		List mbeans = TaJmxResource.getMBeans();
		for (Iterator mbeansIterator = mbeans.iterator(); mbeansIterator
				.hasNext();) {
			Object testObject = mbeansIterator.next();
			if (testObject instanceof ObjectLogger) {
				ObjectLogger objectLogger = (ObjectLogger) testObject;
				// Each MBean's text starts on a new line, so the whole dump is one log event of
				// many lines.
				logString.append(TextUtils.LS
						+ objectLogger.toLogFileString(onlyDynamicData));
			}
		}
		// The heading tells which kind of dump follows, so the two can be told apart in the log.
		if (onlyDynamicData) {
			LOGGER_ALWAYS_LOG.info(TextUtils.LS + MBEAN_LOGGING_DYNAMIC_INFORMATION
					+ logString.toString());
		} else {
			LOGGER_ALWAYS_LOG.info(TextUtils.LS + MBEAN_LOGGING_INFORMATION
					+ logString.toString());
		}
	}

	/**
	 * @param message
	 *            message written to each of the class loggers
	 */
	public void logMessage(String message) {
		// Each logger filters by its own level, so the message can appear in some of the five
		// outputs and not in others.
		LOGGER.info(message);
		LOGGER_ALWAYS_LOG.info(message);
		LOGGER_STATS_LOG.info(message);
		LOGGER_DATA_MOVE.info(message);
		LOGGER_SQL.info(message);
	}

	public void logAllStackTraces() {
		LOGGER_ALWAYS_LOG.info(">>" + "logAllStackTraces()");

		// Snapshot of all live threads taken at the time of the call. Threads that start or end
		// afterwards are not reflected.
		Map<Thread, StackTraceElement[]> stackTracesMap = Thread
				.getAllStackTraces();

		Iterator<Thread> keyIterator = stackTracesMap.keySet().iterator();
		while (keyIterator.hasNext()) {
			Thread thread = keyIterator.next();
			StackTraceElement[] elementArray = stackTracesMap.get(thread);
			// The thread line and each stack frame are separate INFO entries, so output from other
			// threads can fall between them.
			LOGGER_ALWAYS_LOG.info(thread);
			for (int i = 0; i < elementArray.length; i++) {
				LOGGER_ALWAYS_LOG.info(elementArray[i]);
			}
		}

		LOGGER_ALWAYS_LOG.info("<<" + "logAllStackTraces()");
	}

	/**
	 * @param logfile
	 *            name of the log file
	 * @return the log file path, in the websphere log dir if there is one
	 */
	private String getLoggingDir(String logfile) {
		// If websphere log dir exists then add it to the logfile
		String websphereLogDir = LogUtils.getWebsphereLogDir();
		// With no websphere log directory the bare file name is returned, which a file appender
		// resolves against the working directory.
		if (websphereLogDir == null) {
			websphereLogDir = logfile;
		} else {
			websphereLogDir = websphereLogDir + File.separator + logfile;
		}
		return websphereLogDir;
	}

	/**
	 * @return directory where ta logs are written to
	 */
	public String getTaLogDir() {
		// Only reports the directory from LogUtils. It does not change where appenders write.
		return LogUtils.getTaLogDir();
	}

	/**
	 * Clearing Stats DB stat tables, if active sessions are less than 10.
	 */
	public String clearStatsDatabaseRecords() {
		String retString;
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("No of Active TA Sessions is "+TaContext.size());
		}		
		// Strict limit: 9 active sessions allows clearing, 10 refuses. The size is read again for
		// each log line, so the logged count can differ from the one compared.
		if (TaContext.size()<10){
			try {
				// Any exception from the clear, checked or unchecked, is turned into the failure
				// text with the exception's string appended, so nothing propagates to the JMX
				// caller.
				DBLogger.clearTStatTables();
				retString = SUCCCESS_CLEAR_STATS;
			} catch (Exception e) {
				retString = FAIL_CLEAR_STATS + e;
			}
		} else {
			// The refusal is logged on the always-on logger at WARN, so it is recorded even when
			// the class logger is quiet.
			if (LOGGER_ALWAYS_LOG.isEnabledFor(Level.WARN)) {
				LOGGER_ALWAYS_LOG.warn("Don't clear stats DB tables (#Sessions should be <10): Number of TA Sessions is "+TaContext.size());
			}				
			retString = FAIL_CLEAR_STAT_SESSION;
		}			
		return retString;	
	}
}
