package com.brivelio.ta.jmx;

import com.brivelio.ta.util.LogUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * TaJmxResource is a java static final class to hold generic Jmx resources from
 * the BRIVELIO Technical Architecture.<br>
 * <br>
 * JNDI NAME for JMX RMI connector:<br>
 * <code>
 * rmi://localhost:1099/brivelio
 * </code><br>
 * <br>
 * <b>To start rmiregistry:</b><br>
 * <br>
 * cd java home/bin
 * <br>
 * <br>
 * <code>
 * rmiregistry -J-Dcom.sun.management.jmxremote [&lt;port&gt;]
 * </code>
 * <p>
 * &nbsp;Default rmi registry port = 1099
 * </p>
 */
public final class TaJmxResource {
	/** Logger instance for this class */
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(TaJmxResource.class.getName()));
	/** Logger instance used at startup & shutdown */
	private static final Logger LOGGER_STARTUP = Logger
			.getLogger(LogUtils.loggerNameStartUp(TaJmxResource.class.getName()));

	/**
	 * If you want to specify your own {@link MBeanServer} implementation, set
	 * this system property to the fully qualified class name of your builder
	 * e.g. com.acme.AcmeMBeanServerBuilder
	 */
	private static final String JAVAX_MGMT_BUILDER_INITIAL = "javax.management.builder.initial";

	/**
	 * The fully qualified name of the Default {@link MBeanServer} builder used
	 * by the JVM if a {@link #JAVAX_MGMT_BUILDER_INITIAL} system property is not
	 * configured.
	 */
	private static final String JAVAX_MGMT_MBEANSERVERBUILDER = "javax.management.MBeanServerBuilder";

	/** Maintain a list of all MBeans for TA */
	private static ArrayList<Object> mbeans = new ArrayList<Object>();

	/**
	 * Singleton instance of an {@link MBeanServer} for the Technical
	 * Architecture.
	 */
	private static MBeanServer taMBeanServer;

	/**
	 * A private contructor to enforce static nature of this final class.
	 *
	 */
	private TaJmxResource() {
		// Throwing here means even reflective instantiation fails, so the class stays purely
		// static.
		throw new UnsupportedOperationException(
				"Not allowed to intantiate " + TaJmxResource.class.getName());
	}

	/**
	 * Register an MBean with the {@link MBeanServer} obtained from
	 * {@link #getMBeanServer()}
	 *
	 * @param mBean
	 *            - the mbean to register
	 * @param mbeanName
	 *            - the string name of the mbean to register in format
	 *            domain:key=value e.g.<br>
	 *            "com.brivelio.ta:Toolkit=Trace2"
	 * @throws InstanceAlreadyExistsException
	 * @throws MBeanRegistrationException
	 * @throws NotCompliantMBeanException
	 * @throws MalformedObjectNameException
	 * @see #registerMBean(MBeanServer, Object, String)
	 * @see #getMBeanServer()
	 */
	public static void registerMBean(final Object mBean, final String mbeanName)
			throws InstanceAlreadyExistsException, MBeanRegistrationException,
			NotCompliantMBeanException, MalformedObjectNameException {
		// The shared server is created on the first registration if nothing has asked for it yet.
		registerMBean(getMBeanServer(), mBean, mbeanName);
	}

	/**
	 * Register an MBean instance to a specific {@link MBeanServer}. An MBean
	 * already registered under the name is logged and otherwise ignored.
	 *
	 * @param server
	 *            - the server to register to.
	 * @param mBean
	 *            - the MBean instance to register to the MBeanServer instance
	 * @param mbeanName
	 *            - the string name of the mbean to register in format<br>
	 *
	 *            <code>com.brivelio.ta:Toolkit=Trace2</code>
	 *
	 * @throws InstanceAlreadyExistsException
	 * @throws MBeanRegistrationException
	 * @throws NotCompliantMBeanException
	 * @throws MalformedObjectNameException
	 * @see #getMBeanServer()
	 */
	public static void registerMBean(final MBeanServer server,
			final Object mBean, final String mbeanName)
			throws InstanceAlreadyExistsException, MBeanRegistrationException,
			NotCompliantMBeanException, MalformedObjectNameException {
		// A null mBean fails here with a NullPointerException, before anything is registered or
		// logged.
		final String registerMsg = "    registering BRIVELIO TA JMX MBean ["
				+ mBean.getClass().getName() + "] with name [" + mbeanName
				+ "] to MBeanServer [" + server + "]";
		LOGGER_STARTUP.info(registerMsg);
		LOGGER.info(registerMsg);
		try {
			// A malformed name makes the ObjectName constructor throw
			// MalformedObjectNameException, which propagates to the caller. The instance is added
			// to the list only after the server accepts it, so a duplicate or a failure never
			// enters the list.
			server.registerMBean(mBean, new ObjectName(mbeanName));
			mbeans.add(mBean);
		} catch (final InstanceAlreadyExistsException iae) {
			// A duplicate name is swallowed rather than rethrown, so callers never see
			// InstanceAlreadyExistsException from this method. It is logged at info on the startup
			// log and at warn on the class log.
			final String alreadyRegisteredMsg = "  -----  BRIVELIO TA JMX MBean ["
					+ mBean.getClass().getName()
					+ "] with name ["
					+ mbeanName
					+ "] ALREADY Registered to MBeanServer [" + server + "]";
			LOGGER_STARTUP.info(alreadyRegisteredMsg);
			LOGGER.warn(alreadyRegisteredMsg);
		} catch (final NotCompliantMBeanException nce) {
			final String nonCompMsg = "  -----  BRIVELIO TA JMX MBean ["
					+ mBean.getClass().getName() + "] with name [" + mbeanName
					+ "] is non compliant";
			LOGGER_STARTUP.error(nonCompMsg);
			LOGGER.error(nonCompMsg);
			// Non-compliant MBeans are logged and rethrown. MBeanRegistrationException is not
			// caught and propagates unlogged.
			throw nce;
		}
	}

	/**
	 * ArrayList of all mbeans registered to the MBeanServer
	 *
	 * @return the list of all MBeans registered to the TA MBeanServer via
	 *         {@link #registerMBean(Object, String)}
	 */
	public static ArrayList<Object> getMBeans() {
		// This returns the same list instance that registerMBean appends to, not a copy.
		return mbeans;
	}

	/**
	 * Obtain the singleton instance of an {@link MBeanServer} for the technical
	 * architecture, creating it on first use.<br>
	 * <br>
	 * When running in WebSphere, the builder system property is temporarily
	 * switched to the default {@link MBeanServer} builder while the server is
	 * created, and restored afterwards.
	 *
	 * @return an {@link MBeanServer MBeanServer} instance
	 *
	 * @throws InstanceAlreadyExistsException
	 * @throws MBeanRegistrationException
	 * @throws NotCompliantMBeanException
	 * @throws MalformedObjectNameException
	 */
	public synchronized static MBeanServer getMBeanServer()
			throws InstanceAlreadyExistsException, MBeanRegistrationException,
			NotCompliantMBeanException, MalformedObjectNameException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getMBeanServer()");
		}
		// The check runs inside a synchronized static method, so at most one server is ever
		// created and stored.
		if (taMBeanServer == null) {
			LOGGER_STARTUP
			.info("MBeanServer (mserver==null) : will create MBeanServer");
			// This stays null outside WebSphere or when no builder is set, and the finally block
			// then restores nothing.
			String initialSystemProp = null;
			try {
				if (LogUtils.runnningInWebsphere()) {
					initialSystemProp = System
							.getProperty(JAVAX_MGMT_BUILDER_INITIAL);
					LOGGER_STARTUP.info(JAVAX_MGMT_BUILDER_INITIAL
							+ " for Jmx MBeanServer: " + initialSystemProp);
					// override the system property in Websphere so the default
					// MBeanServerBuilder is used
					if (initialSystemProp != null) {
						// The property is overridden only when a builder is already configured.
						// When it is unset, the JVM already falls back to the default builder.
						System.setProperty(JAVAX_MGMT_BUILDER_INITIAL,
								JAVAX_MGMT_MBEANSERVERBUILDER);
						LOGGER_STARTUP.info(JAVAX_MGMT_BUILDER_INITIAL
								+ " after change: "
								+ System.getProperty(JAVAX_MGMT_BUILDER_INITIAL));
					}
				}
				// If creation throws, taMBeanServer stays null and the next call tries again. The
				// finally block still restores the property.
				taMBeanServer = MBeanServerFactory.createMBeanServer();
			} finally { // revert the system property back to original value
				// The property is restored only when it was changed above, so an unset property is
				// never written.
				if (LogUtils.runnningInWebsphere() && initialSystemProp != null) {
					LOGGER_STARTUP
					.info("Reverting javax.management.builder.initial back to original value: "
							+ initialSystemProp);
					// This literal is the same property name as JAVAX_MGMT_BUILDER_INITIAL.
					System.setProperty("javax.management.builder.initial",
							initialSystemProp);
				}
			}
		}
		LOGGER.info("<<getMBeanServer() : " + taMBeanServer);
		return taMBeanServer;
	}


	/**
	 * gets the hostname, falling back to the host address and then to
	 * 0.0.0.0.
	 * @return hostname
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
