package com.brivelio.ta.jmx;

import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.util.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

import org.apache.log4j.Logger;

/**
 * A java class to start and stop the BRIVELIO Technical Architectures default Jmx
 * RMI Connector. <br>
 * <br>
 * When a new instance of this TaRmiConnector is started, this TaRmiConnector
 * will
 * <li>obtain the {@link MBeanServer} through
 * {@link TaJmxResource#getMBeanServer()} </li>
 * <li>bind an RMIConnectorServer for the URL read from configuration<br>
 * if not configured, default URL is: rmi://localhost:1099/brivelio</li>
 * <li>accept only clients that give the User and Password of its configuration
 * category, as the Http Connector does</li>
 *
 */
public final class TaRmiConnector {
	/** Configuration category for the Ta Jmx Rmi Connector {@value} */
	public static final String CONFIG_JMX_RMI_CONNECTOR = "Ta.Jmx.Rmi.Connector";
	/** {@value} */
	public static final String CONFIG_JMX_RMI_CONNECTOR_START = "Start";
	/** {@value} */
	public static final String CONFIG_JMX_RMI_CONNECTOR_URL = "java.naming.provider.url";
	/** {@value} */
	public static final String CONFIG_JMX_RMI_CONNECTOR_USER = "User";
	/** {@value} */
	public static final String CONFIG_JMX_RMI_CONNECTOR_PASSWORD = "Password";
	/**
	 * Default provider url, only used if not found in configuration
	 * {@value}
	 */
	public static final String DEFAULT_PROVIDER_URL = "rmi://localhost:1099/brivelio";

	/** Prefix of the JMX service url, followed by the provider url {@value} */
	public static final String RMI_SERVERURL = "service:jmx:rmi:///jndi/";

	/** Host reported when the connector is not running {@value} */
	public static final String UNKNOWN_HOST = "Unknown host";

	/** Logger instance for this class */
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(TaRmiConnector.class.getName()));
	/** Logger instance used at startup & shutdown */
	private static final Logger LOGGER_STARTUP = Logger
			.getLogger(LogUtils.loggerNameStartUp(TaRmiConnector.class.getName()));

	/** Flag tracking if the server is started or stopped */
	private static boolean isRunning = false;
	/** Jmx RMI Server */
	private static RMIConnectorServer rmiConnectorServer;

	/**
	 * A private contructor to enforce static nature of this final class.
	 *
	 */
	private TaRmiConnector() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>TaRmiConnector()");
		}
	}

	/**
	 * Initialise the TA JMX Rmi Connector if it is set to start = true in the
	 * configuration
	 * 
	 */
	public static void init() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>init()");
		}
		ApplicationPropertyReader propReader = ApplicationPropertyReader.getReader();
		boolean startRmiConnector = propReader.getBoolean(
				CONFIG_JMX_RMI_CONNECTOR, CONFIG_JMX_RMI_CONNECTOR_START, false);
		if (startRmiConnector) {
			String url = propReader.getString(CONFIG_JMX_RMI_CONNECTOR,
					CONFIG_JMX_RMI_CONNECTOR_URL, DEFAULT_PROVIDER_URL);
			try {
				start(url);
			} catch (Exception ex) {
				LOGGER_STARTUP
						.error(
								"Error initialising BRIVELIO TA JMX RMI Connector, check rmiregistry is running for port",
								ex);
			}
		}
	}

	/**
	 * Terminate the TA Jmx Rmi Connector if it is running.<br>
	 * 
	 */
	public static void terminate() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>terminate()");
		}
		if (isRunning()) {
			try {
				stop();
			} catch (Exception ex) {
				LOGGER.error("Exception terminating TA JMX RMI Connector", ex);
			}
		}
	}

	/**
	 * Is the server is started or stopped.
	 *
	 * @return boolean isRunning or not
	 */
	public static boolean isRunning() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isRunning() : " + isRunning);
		}
		return isRunning;
	}

	/**
	 * Obtain an RMI Connector and start it
	 *
	 * @param url
	 *            = the jmx rmi url to bind to
	 *
	 * @throws Exception
	 *             if you cannot start the JMX Server
	 */
	public synchronized static void start(String url) throws Exception {
		try {
			LOGGER_STARTUP.info("Starting BRIVELIO TA JMX RMI Connector:");
			LOGGER_STARTUP.info("    URL: '" + url + "'");

			if (isRunning) {
				LOGGER
						.warn("Start detected RMI Connector running, will stop before starting");
				try {
					stop();
				} catch (Exception ex) {
					LOGGER.error("Exception stopping TA JMX RMIConnector", ex);
				}
			}

			MBeanServer server = TaJmxResource.getMBeanServer();
			JMXServiceURL addr = new JMXServiceURL(RMI_SERVERURL + url);
			ApplicationPropertyReader propReader = ApplicationPropertyReader.getReader();
			final String user = propReader.getString(CONFIG_JMX_RMI_CONNECTOR, CONFIG_JMX_RMI_CONNECTOR_USER);
			final String psswd = propReader.getString(CONFIG_JMX_RMI_CONNECTOR, CONFIG_JMX_RMI_CONNECTOR_PASSWORD);
			Map<String, Object> env = new HashMap<String, Object>();
			env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
				String[] given = credentials instanceof String[] ? (String[]) credentials : null;
				if (given == null || given.length != 2 || !user.equals(given[0]) || !psswd.equals(given[1])) {
					throw new SecurityException("Invalid JMX user or password");
				}
				return new Subject(true, Collections.singleton(new JMXPrincipal(user)),
						Collections.emptySet(), Collections.emptySet());
			});
			rmiConnectorServer = new RMIConnectorServer(addr, env, server);
			rmiConnectorServer.start();
			isRunning = true;
		} catch (Exception e) {
			LOGGER
					.error(
							"Error initialising BRIVELIO TA JMX JMI Connector, check rmiregistry is running for port",
							e);
			throw e;
		}

	}

	/**
	 * Stop the TA Jmx Rmi Connector from a graceful shutdown
	 *
	 * @throws Exception
	 */
	public synchronized static void stop() throws Exception {
		LOGGER_STARTUP.info("Stopping BRIVELIO TA JMX RMI Connector.");
		try {
			isRunning = false;
			if (rmiConnectorServer != null) {
				rmiConnectorServer.stop();
			}
		} catch (Exception e) {
			LOGGER.error("Exception stopping TA JMX RMI Connector", e);
			LOGGER_STARTUP.error("Exception stopping TA JMX RMI Connector", e);
			throw e;
		}

	}

	/**
	 * Get the TA Jmx RMI Connector current status
	 *
	 * @return String representing the current status of the RMI Connector
	 */
	public static String getStatusDescription() {
		StringBuffer sb = new StringBuffer();
		if (!isRunning) {
			sb.append("Stopped");
		} else {
			sb.append("Running " + rmiConnectorServer.getAddress());
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getStatusDescription() : " + sb);
		}
		return sb.toString();
	}

	/**
	 * Get the TA Jmx RMI Connector host
	 *
	 *
	 * @return String representing the current running host of the RMI Connector
	 */
	public static String getJmxHost() {
		String host = null;
		if (isRunning) {
			host = rmiConnectorServer.getAddress().getHost();
		} else {
			host = UNKNOWN_HOST;
		}
		return host;

	}

	/**
	 * Get the TA Jmx RMI Connector port
	 *
	 * @return int port or -1 if RMI is not running
	 */
	public static int getJmxPort() {
		int jmxPort = -1;
		if (isRunning) {
			jmxPort = rmiConnectorServer.getAddress().getPort();
		}
		return jmxPort;
	}

}
