package com.brivelio.ta.jmx.mbeans;

import java.io.IOException;

/**
 * MBean interface. Add your methods to this interface if you want them exposed to JMX.
 * 
 */
public interface LoggingMBean {

	/**
	 * JMX Name.
	 */
	public static final String LOGGING_INFO_MBEAN_NAME = "com.brivelio.ta.logging:type=Logging";

	/**
	 * Turn TA Default Stats Logging On.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnTADefaultStatsLoggingOn() throws IOException;

	/**
	 * Turn TA Default Stats Logging Off.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnTADefaultStatsLoggingOff() throws IOException;

	/**
	 * Turn ALL Stats Logging On.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnAllStatsLoggingOn() throws IOException;

	/**
	 * Turn ALL Stats Logging Off.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnAllStatsLoggingOff() throws IOException;

	/**
	 * Turn Web Stats Logging On.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnWebStatsLoggingOn() throws IOException;

	/**
	 * Turn Web Stats Logging Off.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnWebStatsLoggingOff() throws IOException;

	/**
	 * Turn Web Client Stats Logging On.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnWebClientStatsLoggingOn() throws IOException;

	/**
	 * Turn Web Client Stats Logging Off.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnWebClientStatsLoggingOff() throws IOException;

	/**
	 * Turn Web Ajax Stats Logging On.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnWebAjaxStatsLoggingOn() throws IOException;

	/**
	 * Turn Web Ajax Stats Logging Off.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnWebAjaxStatsLoggingOff() throws IOException;

	/**
	 * Turn Services Stats Logging On.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnServices2StatsLoggingOn() throws IOException;

	/**
	 * Turn Services Stats Logging Off.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnServices2StatsLoggingOff() throws IOException;

	/**
	 * Turn Remote Logging on.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnRemoteLoggingOn() throws IOException;

	/**
	 * Turn Remote Logging off.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnRemoteLoggingOff() throws IOException;

	/**
	 * Turn SQL Logging On.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnSQLLoggingOn() throws IOException;

	/**
	 * Turn SQL Logging Off.
	 * 
	 * @throws IOException
	 *             if there is error.
	 */
	public void turnSQLLoggingOff() throws IOException;

	/**
	 * turn stats logging on for specific logger.
	 * 
	 * @param loggerName
	 *            String name of logger to create and update.
	 * @throws IOException
	 *             if there are errors creating logger.
	 */
	public void turnStatsLoggingOnForLogger(String loggerName) throws IOException;

	/**
	 * turn stats logging off for specific logger.
	 * 
	 * @param loggerName
	 *            String name of logger to create and update.
	 * @throws IOException
	 *             if there are errors creating logger.
	 */
	public void turnStatsLoggingOffForLogger(String loggerName) throws IOException;

	/**
	 * @return if TA Default Stats Logging ON.
	 */
	public boolean isTADefaultStatsLoggingOn();

	/**
	 * @return if Web Stats Logging Is On.
	 * @throws IOException
	 *             when logger cannot be created for this name.
	 */
	public boolean isWebStatsLoggingOn() throws IOException;

	/**
	 * @return if Web Client Stats Logging Is On.
	 * @throws IOException
	 *             when logger cannot be created for this name.
	 */
	public boolean isWebClientStatsLoggingOn() throws IOException;

	/**
	 * @return if Web Ajax Stats Logging Is On.
	 * @throws IOException
	 *             when logger cannot be created for this name.
	 */
	public boolean isWebAjaxStatsLoggingOn() throws IOException;

	/**
	 * @return if Services Stats Logging Is On.
	 * @throws IOException
	 *             when logger cannot be created for this name.
	 */
	public boolean isServices2StatsLoggingOn() throws IOException;

	/**
	 * @return if SQL Logging On.
	 */
	public boolean isSQLLoggingOn();

	/**
	 * @return if Remote Logging On.
	 */
	public boolean isRemoteLoggingOn();

	/**
	 * check if passed in logger name is turned to info or debug mode and turns to true or false accordingly.
	 * 
	 * @param loggerName
	 *            String name of logger to turn to debug mode.
	 * 
	 * @return boolean if ta logging is on for the specified logger name
	 */
	public boolean checkIsLoggingOnForLogger(String loggerName);

	/**
	 * turn info logging on for passed in logger name.
	 * 
	 * @param loggerName
	 *            String name of logger to turn to info mode.
	 * 
	 * @throws IOException
	 *             if there are errors creating logger.
	 */
	public void turnInfoLoggingOnForLogger(String loggerName) throws IOException;

	/**
	 * turn debug logging on for passed in logger name.
	 * 
	 * @param loggerName
	 *            String name of logger to turn to debug mode.
	 * @throws IOException
	 *             if there are errors creating logger.
	 */
	public void turnDebugLoggingOnForLogger(String loggerName) throws IOException;

	/**
	 * turn logging off for passed in logger name.
	 * 
	 * @param loggerName
	 *            String name of logger to turn off.
	 * @throws IOException
	 *             if there are errors creating logger.
	 */
	public void turnLoggingOffForLogger(String loggerName) throws IOException;

	/**
	 * Disables all ta loggers defined in ta config file.
	 */
	public void disableAllConfiguredLogging();

	/**
	 * Enables all ta configured loggers that were disabled through the disableAllConfiguredLogging operation.
	 */
	public void enableAllConfiguredLogging();

	/**
	 * @return <code>true</code> if ta loggers have been disabled.
	 */
	public boolean isAllConfiguredLoggingDisabled();

	/**
	 * @return string list of all mbean attributes and operations.
	 */
	public String listLoggingConfiguration();

	/**
	 * Writes all the MBean IDName and all the MBean attributes and values to logs.
	 */
	public void logMBeansToFile();

	/**
	 * Writes all the MBean IDName and all the MBean dynamic attributes and values to logs.
	 */
	public void logMBeansDynamicDataToFile();

	/**
	 * Logs a message to the main stats file. This is useful if you want to mark time or anything before a performance
	 * test.
	 * 
	 * @param msgTobeLogged
	 *            the message to log to the main stats file.
	 */
	public void logMessage(String msgTobeLogged);

	/**
	 * Log all the running JVM threads current stack trace.
	 */
	public void logAllStackTraces();

	/**
	 * @return the absolute path for the ta stats log directory.
	 */
	public String getTaLogDir();

	/**
	 * Turns on the periodic logging of mbeans to disk, useful for long running tests.
	 */
	public void turnOnPeriodicLoggingOfMbeans();

	/**
	 * Turns off the periodic logging of mbeans to disk.
	 */
	public void turnOffPeriodicLoggingOfMbeans();

	/**
	 * @return if the periodic logging of mbeans to disk is enabled.
	 */
	public boolean isPeriodicLoggingOfMbeansEnabled();

	/**
	 * Clears the stats database.
	 * 
	 * @return the result, as a readable string.
	 */
	public String clearStatsDatabaseRecords();

}
