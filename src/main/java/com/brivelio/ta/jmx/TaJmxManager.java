/*
 * Starts and stops the JMX support and registers the application's MBeans with the MBean server
 * from TaJmxResource. At startup initialiseJMX starts the memory thread and the HTTP and RMI
 * connectors in that order, then registers the system, logging, configuration, connection pool and
 * JDBC MBeans only if at least one connector is running. registerServices2MBeans is a separate
 * entry point: it takes an Axis2 configuration, re-registers the XSLT processor and adds one MBean
 * for the services summary and one per service. terminateJMX shuts the HTTP and then the RMI
 * connector down.
 */
package com.brivelio.ta.jmx;

import com.brivelio.ta.bo.TaMemoryThread;
import com.brivelio.ta.jmx.mbeans.ConfigurationInfo;
import com.brivelio.ta.jmx.mbeans.CpuInfo;
import com.brivelio.ta.jmx.mbeans.EnumAdmin;
import com.brivelio.ta.jmx.mbeans.JBossServerConfig;
import com.brivelio.ta.jmx.mbeans.JDBCConnection;
import com.brivelio.ta.jmx.mbeans.JavaInfo;
import com.brivelio.ta.jmx.mbeans.Logging;
import com.brivelio.ta.jmx.mbeans.MemoryInfo;
import com.brivelio.ta.jmx.mbeans.ServerInfo;
import com.brivelio.ta.jmx.mbeans.Service2;
import com.brivelio.ta.jmx.mbeans.Services2Info;
import com.brivelio.ta.jmx.mbeans.ServicesInfo;
import com.brivelio.ta.jmx.mbeans.SystemInfo;
import com.brivelio.ta.jmx.mbeans.TaConnectionPoolInfo;
import com.brivelio.ta.jmx.mbeans.UsersLoginInfo;
import com.brivelio.ta.jmx.mbeans.WebsphereServerConfig;
import com.brivelio.ta.persistence.resources.sql.ConnectionPool;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;

import org.apache.axis2.engine.AxisConfiguration;
import org.apache.log4j.Logger;

public final class TaJmxManager {

	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(TaJmxManager.class.getName()));
	private static final Logger LOGGER_STARTUP = Logger.getLogger(LogUtils
			.loggerNameStartUp(TaJmxManager.class.getName()));



	/**
	 * Throwing here also blocks instances created through reflection, not just direct calls.
	 */
	private TaJmxManager() {
		super();
		throw new java.lang.UnsupportedOperationException(
				"Not allowed to intantiate " + TaJmxManager.class.getName());
	}

	/**
	 * Method to initialise the JMX at startup time.
	 */
	public static void initialiseJMX() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>initialiseJMX()");
		}

		// This is called at startup time
		try {

			// Initialise the memory thread
			TaMemoryThread.instance();

			// Initialise the HTTP connector if configured
			TaHttpConnector.init();

			// Initialise the RMI connector if configured
			TaRmiConnector.init();

			// MBeans are registered only when a connector could expose them; if both connectors
			// failed or are configured off, nothing is registered.
			if (TaHttpConnector.isRunning() || TaRmiConnector.isRunning()) {
				registerMBeansAtStartup(TaJmxResource.getMBeanServer());
			}

		} catch (Exception e) {
			LOGGER.error("Exception calling TaJmxManager.initialiseJMX()", e);
			LOGGER_STARTUP.error(
					"Exception calling TaJmxManager.initialiseJMX()", e);
		}
	}

	/**
	 * Method to shutdown the JMX at termination time
	 */
	public static void terminateJMX() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>terminateJMX()");
		}

		// TaHttpConnector.terminate catches exceptions from stopping the adaptor, so the RMI
		// connector is still terminated afterwards.
		TaHttpConnector.terminate();
		TaRmiConnector.terminate();
	}	

	/**
	 * Register the MBeans
	 *
	 */
	private static void registerMBeansAtStartup(final MBeanServer server)
			throws InstanceAlreadyExistsException, MBeanRegistrationException,
			NotCompliantMBeanException, MalformedObjectNameException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info(">>registerMBeans(MBeanServer server)");
		}

		// UsersLoginInfo is taken from getInstance, while each of the other MBeans here is newly
		// constructed.
		SystemInfo systemInfo = new SystemInfo();
		MemoryInfo memoryInfo = new MemoryInfo();
		JavaInfo javaInfo = new JavaInfo();
		ServerInfo serverInfo = new ServerInfo();

		ServicesInfo servicesInfo = new ServicesInfo();
		Logging logging = new Logging();
		EnumAdmin enumAdmin = new EnumAdmin();

		ConfigurationInfo configurationInfo = new ConfigurationInfo();
		CpuInfo cpuinfo = new CpuInfo();
		UsersLoginInfo userLoginInfo = UsersLoginInfo.getInstance();

		// Any exception from these fixed registrations leaves this method and skips everything
		// after it; initialiseJMX then logs it.
		TaJmxResource.registerMBean(server, systemInfo,
				"com.brivelio.ta.system:type=SystemInfo");
		TaJmxResource.registerMBean(server, memoryInfo,
				"com.brivelio.ta.system:type=MemoryInfo");
		TaJmxResource.registerMBean(server, javaInfo,
				"com.brivelio.ta.system:type=JavaInfo");
		TaJmxResource.registerMBean(server, serverInfo,
				"com.brivelio.ta.system:type=ServerInfo");
		
		TaJmxResource.registerMBean(server, servicesInfo,
				"com.brivelio.ta.services:type=ServicesInfo");	
		TaJmxResource.registerMBean(server, logging,
				"com.brivelio.ta.logging:type=Logging");
		TaJmxResource.registerMBean(server, enumAdmin,
				"com.brivelio.ta.enum:type=EnumAdmin");
		
		TaJmxResource.registerMBean(server, configurationInfo,
				"com.brivelio.ta.config:ConfigurationInfo=ConfigurationInfo");
		TaJmxResource.registerMBean(server, cpuinfo,
				"com.brivelio.ta.system:type=CpuInfo");
		TaJmxResource.registerMBean(server, userLoginInfo,
				"com.brivelio.ta.system:type=UsersLoginInfo");

		// WebSphere is checked first, so at most one server configuration MBean is registered.
		if(LogUtils.runnningInWebsphere()) {
			// Websphere
			WebsphereServerConfig wasConfig = new WebsphereServerConfig();
			TaJmxResource.registerMBean(server, wasConfig,
					"com.brivelio.ta.config:WebpshereServerConfig=WebsphereServerConfig");
		} else if (LogUtils.runningInJBoss()) {
			// JBoss
			JBossServerConfig jBossConfig = new JBossServerConfig();
			TaJmxResource.registerMBean(server, jBossConfig,
					"com.brivelio.ta.system:type=JBossServer");
		}

		LOGGER_STARTUP
		.debug("    registering BRIVELIO TA JMX MBeans TaConnectionPoolInfo with MBeanServer . . .");
		// Each pool is registered inside its own try, so one failure is logged and the remaining
		// pools are still registered.
		List taPools = TaConnectionPoolInfo.getTaConnectionPools();
		for (int i=0;i<taPools.size();i++) {
			try {
				ConnectionPool pool = (ConnectionPool)taPools.get(i);
				TaConnectionPoolInfo perMBean = new TaConnectionPoolInfo(pool);

				String perName = pool.getShortPoolName();
				// The pool's short name becomes the object name domain; for example, short name
				// "main" gives "brivelio.ta.persistence.main:type=TaConnectionPoolInfo".
				TaJmxResource.registerMBean(server, perMBean,
						"brivelio.ta.persistence." + perName + ":type=TaConnectionPoolInfo");
			}catch(Exception e) {
				LOGGER.error("Could not register Mbean for ConnectionPool with name: " +
						((ConnectionPool)taPools.get(i)).getShortPoolName(),e);
			}
		}
		
		LOGGER_STARTUP.debug("    registering BRIVELIO TA JMX MBeans JDBCConnection with MBeanServer . . .");
		// Same per-entry handling as the pools: a failing name is logged and the loop moves on to
		// the next one.
		String[] persistenceNames = JDBCConnection.getPersistenceServicesNames();
        for (int i=0;i<persistenceNames.length;i++) {
        	try {
        		JDBCConnection jdbcConnection = new JDBCConnection(persistenceNames[i]);
        		TaJmxResource.registerMBean(server, jdbcConnection,
        				"brivelio.ta.persistence." + persistenceNames[i] + ":type=JDBCConnection");
        	}catch(Exception e) {
        		LOGGER.error("Could not register Mbean for PersistenceService with name: " + persistenceNames[i],e);
        	}
        }
	}

	/**
	 * Registers the XSLT processor again and the MBeans for the Axis2 services; every exception is
	 * caught and logged, so the caller is never interrupted.
	 */
	public static void registerServices2MBeans(AxisConfiguration axisConfiguration) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>registerServices2MBeans(AxisConfiguration axisConfiguration)");
		}
		
		try {

			final MBeanServer server = TaJmxResource.getMBeanServer();
			
			// re-register the XSLTProcessor MBean
			TaHttpConnector.switchXsltProcessorJmxBean(server);

			// The constructed object is not kept; the code uses whatever Services2Info.getInstance
			// returns, and a null result skips registration and logging.
			new Services2Info(axisConfiguration);	
			Services2Info services2Info =  Services2Info.getInstance();
		
			if ( services2Info!= null) {
				// As at startup, MBeans are registered only if a connector is running;
				// logServiceInformation below runs either way.
				if (TaHttpConnector.isRunning() || TaRmiConnector.isRunning()) {
					LOGGER_STARTUP.debug("    registering BRIVELIO TA JMX MBeans Services2Info with MBeanServer . . .");
					TaJmxResource.registerMBean(
							services2Info, "com.brivelio.ta.services2.main:type=Services2Info");
				
					for (Service2 srv : services2Info.getServices()) {
						LOGGER_STARTUP.debug("    registering BRIVELIO TA JMX MBeans Services2 for service " + 
								srv.getService().getName() + " with MBeanServer . . .");
				
						// Uses the overload without an explicit server and the name that each
						// service supplies; the first failure ends the loop and is logged below.
						TaJmxResource.registerMBean(srv,srv.getMBeanName());
				 
					}
				}
				logServiceInformation(services2Info);
			}
		} catch (InstanceAlreadyExistsException e) {
			// Each of these handlers logs the same message as the final Exception handler.
			LOGGER.error("Could not register MBean", e);
		} catch (MBeanRegistrationException e) {
			LOGGER.error("Could not register MBean", e);
		} catch (NotCompliantMBeanException e) {
			LOGGER.error("Could not register MBean", e);
		} catch (MalformedObjectNameException e) {
			LOGGER.error("Could not register MBean", e);
		} catch (InstanceNotFoundException e) {
			LOGGER.error("Could not register MBean", e);
		} catch (Exception ex) {
			LOGGER.error("Could not register MBean", ex);
		}

	}

	/**
	 * Writes the summary line first and then one line per service, in the order getServices
	 * returns them.
	 */
	private static void logServiceInformation(Services2Info services2Info) {
		LOGGER_STARTUP.info(services2Info.toLogFileString(false));

		for (Service2 service : services2Info.getServices()) {
			LOGGER_STARTUP.info(service.toLogFileString(false));
		}
	}
		

}
