/*
 * Runs the MX4J HTTP adaptor that serves this server's MBeans over HTTP, working out its host and
 * port from the "Ta.Jmx.Http.Connector" configuration section. init reads the settings and calls
 * start; start registers the adaptor and its XSLT processor on first use, then tries up to 16
 * ports on the configured host and then the same ports on "localhost". Static flags (running,
 * httpMBeanRegistered) and the recorded jmxHost/jmxPort carry state between calls. start and stop
 * are synchronized because both act on the single adaptor registered under
 * "Http:name=HttpAdaptor". terminate stops the adaptor only while running is true.
 */
package com.brivelio.ta.jmx;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.XmlUtils;

import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import mx4j.tools.adaptor.http.HttpAdaptor;
import mx4j.tools.adaptor.http.XSLTProcessor;

import org.apache.log4j.Logger;

public final class TaHttpConnector {

	/**
	 * Configuration section name; the keys below are read from it by init and configureSecurity.
	 */
	public static final String CONFIG_JMX_HTTP_CONNECTOR = "Ta.Jmx.Http.Connector";
	public static final String CONFIG_JMX_HTTP_CONNECTOR_START = "Start";
	public static final String CONFIG_JMX_HTTP_CONNECTOR_HOST = "Host";
	public static final String CONFIG_JMX_HTTP_CONNECTOR_USER = "User";
	public static final String CONFIG_JMX_HTTP_CONNECTOR_PASSWORD = "Password";
	public static final String CONFIG_JMX_HTTP_CONNECTOR_BASE_PORT = "BasePort";
	public static final String CONFIG_JMX_HTTP_CONNECTOR_OFFSET = "BasePortOffset";
	public static final String CONFIG_JMX_HTTP_CONNECTOR_APPNAME = "AppName";

	public static final String XSLT_PROCESSOR_JMX_MBEAN_NAME = "Http:name=XSLTProcessor";

	public static final int DEFAULT_BASE_PORT = 8082;

	/**
	 * Rewritten on every port attempt in start, so after a fully failed search it holds the last
	 * port tried (port + 15).
	 */
	public static int portToUse;

	/**
	 * Offsets added to the base port, one per known application name. Because start tries 16 ports
	 * (offset to offset + 15), a spacing of 20 keeps the ranges apart: 8082-8097, 8102-8117,
	 * 8122-8137 and 8142-8157 with the default base.
	 */
	public static final int DEFAULT_FRONTOFFICE_BASE_PORT = 0;

	public static final int DEFAULT_WEBSERVICES_BASE_PORT = 20;

	public static final int DEFAULT_REPORTSMANAGER_BASE_PORT = 40;

	public static final int DEFAULT_CLAIM_BASE_PORT = 60;


	public static final String FRONT_OFFICE_APP_NAME = "FrontOffice Web";

	public static final String WEBSERVICES_APP_NAME = "BRIVELIO Services Server";

	public static final String REPORTING_MANAGER_APP_NAME = "BRIVELIO ReportingService Server";

	public static final String CLAIM_APP_NAME = "Claimant Viewpoint";


	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(TaHttpConnector.class.getName()));

	private static final Logger LOGGER_STARTUP = Logger
			.getLogger(LogUtils.loggerNameStartUp(TaHttpConnector.class
					.getName()));

	private static final String HTTP_OBJECTNAME = "Http:name=HttpAdaptor";

	/**
	 * running is set by start and cleared by stop; httpMBeanRegistered becomes true only after
	 * registerHttpMBean completes without an exception.
	 */
	private static boolean running = false;
	private static boolean httpMBeanRegistered = false;
	/**
	 * Applied to the XSLT processor in registerHttpMBean, and only when non-null.
	 */
	private static String path;
	private static String pathInJar;

	private TaHttpConnector() {
	}
	
	/**
	 * Initialisation.
	 */
	public static void init() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>init()");
		}

		ApplicationPropertyReader propReader = ApplicationPropertyReader
				.getReader();

		// Fallback values used if the configuration reader throws before the corresponding value
		// is read.
		boolean startHttpConnector = true;
		String host = TaJmxResource.getHost();
		int basePort = DEFAULT_BASE_PORT;
		int defaultOffset = 0;
		int offset = 0;
		int port = 0;
		String appName = Ta.getInstance().getApplication().getName();

		try {
			startHttpConnector = propReader.getBoolean(
					CONFIG_JMX_HTTP_CONNECTOR,
					CONFIG_JMX_HTTP_CONNECTOR_START, true);
			LOGGER.info("JMX - configuration value for ["
					+ CONFIG_JMX_HTTP_CONNECTOR + "->"
					+ CONFIG_JMX_HTTP_CONNECTOR_START + "] returned: "
					+ startHttpConnector);
			host = propReader.getString(CONFIG_JMX_HTTP_CONNECTOR,
					CONFIG_JMX_HTTP_CONNECTOR_HOST, TaJmxResource.getHost());
			appName = propReader.getString(CONFIG_JMX_HTTP_CONNECTOR,
					CONFIG_JMX_HTTP_CONNECTOR_APPNAME, appName);
			// An application name other than the four known ones keeps defaultOffset at 0.
			if (appName.equals(FRONT_OFFICE_APP_NAME)) {
				defaultOffset = DEFAULT_FRONTOFFICE_BASE_PORT;
			} else if (appName.equals(WEBSERVICES_APP_NAME)) {
				defaultOffset = DEFAULT_WEBSERVICES_BASE_PORT;
			} else if (appName.equals(REPORTING_MANAGER_APP_NAME)) {
				defaultOffset = DEFAULT_REPORTSMANAGER_BASE_PORT;
			} else if (appName.equals(CLAIM_APP_NAME)) {
				defaultOffset = DEFAULT_CLAIM_BASE_PORT;
			}
			// Example: appName "BRIVELIO Services Server" with no BasePort or BasePortOffset set
			// gives 8082 + 20 = 8102.
			basePort = propReader.getInteger(CONFIG_JMX_HTTP_CONNECTOR,
					CONFIG_JMX_HTTP_CONNECTOR_BASE_PORT, DEFAULT_BASE_PORT);
			offset = propReader.getInteger(CONFIG_JMX_HTTP_CONNECTOR,
					CONFIG_JMX_HTTP_CONNECTOR_OFFSET, defaultOffset);
			port = basePort + offset;


		} catch (ConfigurationException ce) {
			// Whatever values were read before the exception are kept, and the rest stay at their
			// defaults. If it is thrown on the first read, the result is startHttpConnector true
			// and port 8082 + 0.
			LOGGER
					.info("JMX - ConfigurationException getting ["
							+ CONFIG_JMX_HTTP_CONNECTOR + "->"
							+ CONFIG_JMX_HTTP_CONNECTOR_START
							+ "], defaulting to true");
			LOGGER_STARTUP.info("JMX Http Connector - auto starting");
			port = basePort + offset;

		}
		// Exceptions from start are logged here and not passed on, so a failed start does not stop
		// the caller's startup.
		if (startHttpConnector) {
			try {
				start(host, port);
			} catch (Exception ex) {
				LOGGER_STARTUP
						.error("Exception calling TaHttpConnector.start(host="
								+ host + ",port=" + port + ")", ex);
			}
		} else {
			LOGGER_STARTUP
					.info("BRIVELIO TA JMX Http Connector - not starting as configured OFF");
		}
	}

	/**
	 * Called on Application Shutdown.
	 */
	public static void terminate() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>terminate()");
		}

		// Calls stop only when running is true, and stop's exceptions are logged rather than
		// thrown, so shutdown continues.
		if (isRunning()) {
			try {
				stop();
			} catch (Exception ex) {
				LOGGER.error("Exception terminating TA JMX HttpConnector", ex);
			}
		}
	}

	/**
	 * Stops the TA JMX Http Connector.
	 *
	 * @throws Exception if the connector cannot be stopped
	 */
	public static synchronized void stop() throws Exception {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>stop() : Stopping BRIVELIO TA JMX Http Connector.");
		}

		try {
			// Cleared before any MBean call, so running stays false even if reading attributes or
			// invoking stop fails below.
			running = false;
			final ObjectName serverName = new ObjectName(HTTP_OBJECTNAME);

			final MBeanServer server = TaJmxResource.getMBeanServer();
			Object portStr = server.getAttribute(serverName, "Port");
			Object hostStr = server.getAttribute(serverName, "Host");
			LOGGER_STARTUP.info("Stopping BRIVELIO TA JMX Http Connector "
					+ "running on port [" + portStr + "] of host [" + hostStr
					+ "]");
			// The logged port and host are read before this call, so they show what the adaptor
			// was using when it was stopped.
			server.invoke(serverName, "stop", null, null);
		} catch (Exception e) {
			LOGGER.error("Exception stopping TA JMX HttpConnector", e);
			LOGGER_STARTUP.error("Exception stopping TA JMX HttpConnector", e);
			throw e;
		}

	}

	/**
	 * Used internally to start the TA JMX Http Connector by the {@link #init}.
	 *
	 * @throws Exception if the connector cannot be started
	 */
	public static synchronized void start(String host, int port)
			throws Exception {

		LOGGER_STARTUP.info("Starting BRIVELIO TA JMX Http Connector, host["
				+ host + "] port[" + port + "]");

		try {

			// only one Http Connector can exist at objectName
			// 'Http:name=HttpAdaptor', so stop it before starting
			if (running) {
				LOGGER
						.warn("Start detected Http Connector running, will stop before starting");
				try {
					stop();
				} catch (Exception ex) {
					LOGGER
							.error("Exception stopping TA JMX HttpConnector",
									ex);
				}
			}

			// register the HttpAdaptor and XSLTProcessor MBeans before starting the Adaptor
			if (!httpMBeanRegistered) {
				// Registration happens once. If registerHttpMBean failed, the flag stays false and
				// the next start retries; meanwhile the setAttribute below fails and the exception
				// is logged and rethrown.
				registerHttpMBean();
			}

			final ObjectName serverName = new ObjectName(HTTP_OBJECTNAME);

			final MBeanServer server = TaJmxResource.getMBeanServer();

			// Host is set once here, but tryToStart passes "localhost" to the log and to jmxHost
			// without changing this attribute.
			server.setAttribute(serverName, new Attribute("Host", host));

			// iterate to find a port that works
			for (int i = 0; i <= 15; i++) {

				// Tries port, port+1 up to port+15; for example 8102 through 8117. The first
				// attempt that tryToStart reports as bound ends the loop.
				portToUse = port + i;
				running = tryToStart(server, serverName, host, portToUse);
				if (running) {
					break;
				}
			}

			// if you couldn't start on host defined, try 'localhost'
			if (!running) {
				// Second pass over the same 16 ports, recording "localhost" as the host.
				for (int i = 0; i <= 15; i++) {
					portToUse = port + i;
					running = tryToStart(server, serverName, "localhost",
							portToUse);
					if (running) {
						break;
					}
				}
			}

			//none of the host and port works, just log it.
			if(!running) {
				// A failed search is only logged: start returns normally with running false, so
				// init and initialiseJMX carry on.
				String msg = "Unable to find port to start BRIVELIO TA JMX HttpConnector";
				LOGGER.error(msg);
				LOGGER_STARTUP.info(msg);
			}

		} catch (Exception e) {
			LOGGER.error("Exception calling TaHttpConnector.start(host=" + host
					+ ",port=" + port + ")", e);
			// Only exceptions that escape the port search reach here, such as non-bind
			// MBeanExceptions from tryToStart or a failed setAttribute.
			throw e;
		}
	}

	/**
	 * Sets the port, invokes "start" and, on success, records host and port for getJmxHost and
	 * getJmxPort. Only an MBeanException wrapping a BindException counts as "port in use" and
	 * returns false; any other exception propagates to start.
	 */
	private static boolean tryToStart(MBeanServer server,
			ObjectName serverName, String host, int port) throws AttributeNotFoundException,
			InvalidAttributeValueException, InstanceNotFoundException,
			MBeanException, ReflectionException {
		try {
			server.setAttribute(serverName, new Attribute("Port", new Integer(
					port)));
			server.invoke(serverName, "start", null, null);
			LOGGER_STARTUP
					.info("    BRIVELIO TA JMX Http Connector running on host ["
							+ host + "] port [" + port + "]");
			jmxHost = host;
			jmxPort = port;
			return true;
		} catch(MBeanException ex) {
			// The adaptor's start failure arrives wrapped in an MBeanException, so the cause is
			// unwrapped to tell a busy port from other errors.
			Exception realException = ex.getTargetException();
			if(realException instanceof BindException) {
				String errMsg = "    Exception starting JMX HttpAdaptor " +
						"on host [" + host + "] port [" + port + "]";
				LOGGER.error(errMsg);
				LOGGER_STARTUP.info(errMsg);
				// Stops the adaptor after a failed bind before the next port is tried; an
				// exception from this call also propagates to start.
				server.invoke(serverName, "stop", null, null);
				return false;
			} else {
				throw ex;
			}
		}
	}


	public static final String UNKNOWN_HOST = "Unknown host";
	/**
	 * Stays at this sentinel until a tryToStart call succeeds.
	 */
	private static String jmxHost = UNKNOWN_HOST;

	/**
	 * Returns the host that the JMX service started on.
	 *
	 * @return String host
	 * 			  "Unknown host" if the JMX hasn't been started.
	 */
	public static String getJmxHost() {
		return jmxHost;
	}

	public static final int UNKNOWN_PORT = -1;
	/**
	 * Stays -1 until a successful tryToStart; it is not reset by stop.
	 */
	private static int jmxPort = UNKNOWN_PORT;

	/**
	 * The port that the JMX service started on.
	 *
	 * @return int port
	 * 			  UNKNOWN_PORT if the JMX hasn't been started.
	 */
	public static int getJmxPort() {
		return jmxPort;
	}


	/**
	 * Create the HttpAdaptor MBean.
	 */
	private static void registerHttpMBean() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>registerHttpMBean()");
		}

		try {
			final MBeanServer server = TaJmxResource.getMBeanServer();

			final HttpAdaptor adapter = new HttpAdaptor();

			// Authentication is configured on the adaptor before it is registered with the MBean
			// server.
			configureSecurity(adapter);

			final ObjectName serverName = new ObjectName(HTTP_OBJECTNAME);

			// Fails if an MBean is already registered under this name; the exception is only
			// logged here and httpMBeanRegistered stays false.
			server.registerMBean(adapter, serverName);

			ObjectName processorName = switchXsltProcessorJmxBean(server);

			if (path != null) {
				server
						.setAttribute(processorName, new Attribute("File",
								path));
			}
			if (pathInJar != null) {
				server.setAttribute(processorName, new Attribute("PathInJar",
								pathInJar));
			}

			// Links the adaptor to the XSLT processor registered just above, so pages are rendered
			// through it.
			server.setAttribute(serverName, new Attribute("ProcessorName",
					processorName));

			httpMBeanRegistered = true;

		} catch (Exception e) {
			LOGGER.error("Exception registering JMX HttpConnector", e);
			LOGGER_STARTUP.error("Exception registering JMX HttpConnector", e);
		}
	}

	/**
	 * Registers a new Services2XSLTProcessor under "Http:name=XSLTProcessor", replacing any
	 * existing one, and returns that name. It runs both from registerHttpMBean and from
	 * TaJmxManager.registerServices2MBeans, so the replace step lets it be called repeatedly.
	 */
	protected static ObjectName switchXsltProcessorJmxBean(MBeanServer server)
			throws Exception {

		ObjectName processorName = null;

		boolean runningWebsphere = false;
		String initialSystemProp = null;
		try {
			// under WebSphere the transformer factory property is switched
			// temporarily and reverted in the finally block
			if (LogUtils.runnningInWebsphere()) {
				initialSystemProp = XmlUtils
						.setTransformerFactoryPropertyForTa(LOGGER_STARTUP);
				runningWebsphere = true;
			}
			XSLTProcessor xsltProcessor = new Services2XSLTProcessor();

			processorName = new ObjectName(XSLT_PROCESSOR_JMX_MBEAN_NAME);

			// Unregisters first because registering a second MBean under the same name throws
			// InstanceAlreadyExistsException.
			if (server.isRegistered(processorName)) {
				server.unregisterMBean(processorName);
			}

			LOGGER_STARTUP
					.debug("    registering BRIVELIO TA JMX MBeans Services2XSLTProcessor with MBeanServer . . .");
			server.registerMBean(xsltProcessor, processorName);
		}finally {
			// Runs even when construction or registration throws, so the system property is
			// restored on every path where it was changed.
			if(runningWebsphere) {
				XmlUtils.revertTransformerFactoryPropertyForTa(initialSystemProp,LOGGER_STARTUP);
			}
		}
		return processorName;
	}

	/**
	 * Add security information to the adaptor so that the adaptor can require
	 * authentication.
	 *
	 */
	private static void configureSecurity(final HttpAdaptor adapter) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>configureSecurity(HttpAdaptor " + adapter + ")");
		}

		// set the authentication type for the adaptor
		adapter.setAuthenticationMethod("basic");

		// get the prop file specific to this app

		ApplicationPropertyReader propReader = ApplicationPropertyReader
				.getReader();

		// Read with no default value, unlike the other settings in init.
		String user = propReader.getString(CONFIG_JMX_HTTP_CONNECTOR,
				CONFIG_JMX_HTTP_CONNECTOR_USER);
		String psswd = propReader.getString(CONFIG_JMX_HTTP_CONNECTOR,
				CONFIG_JMX_HTTP_CONNECTOR_PASSWORD);

		// add Authorization to the adaptor

		adapter.addAuthorization(user, psswd);
		// Only the user id is written to the log; the password is masked.
		LOGGER_STARTUP
				.info("    TA JMX Http Adaptor: Adding User - userid=[" + user
						+ "] " + "passwd=[***]");
	}

	/**
	 * Returns the Http Connector running status.
	 *
	 * @return boolean
	 */
	public static boolean isRunning() {
		LOGGER.info(">>isRunning() : " + running);
		return running;
	}

	/**
	 * Gives "Stopped" or a "Running" text with the adaptor's current host and port. If reading
	 * those attributes fails, the error is logged and they appear as "null".
	 */
	public static String getStatusDescription() {

		StringBuffer sb = new StringBuffer();

		if (!running) {
			sb.append("Stopped");
		} else {
			sb.append("Running ");

			Object portStr = null;
			Object hostStr = null;
			try {
				final ObjectName serverName = new ObjectName(HTTP_OBJECTNAME);
				final MBeanServer server = TaJmxResource.getMBeanServer();
				portStr = server.getAttribute(serverName, "Port");
				hostStr = server.getAttribute(serverName, "Host");
			} catch (Exception e) {
				LOGGER.error("Error getting status, ignoring",e);
			}

			sb.append(" - host: [" + hostStr + "], port: [" + portStr + "]");

		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getStatusDescription() : " + sb);
		}

		return sb.toString();
	}


	/**
	 * Obtain machine name.
	 */
	static String getHost() {

		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			try {
			host = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e1) {
				host = "0.0.0.0";
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getHost() : " + host);
		}

		return host;
	}

}
