/*
 * Reads service entries from the shared Config and skips the deprecated types. For each remaining
 * entry it resolves the Java interface by name and asks a ServiceFactory, chosen by middleware
 * type, to build an import, local or export service. The result is registered in the
 * ServiceManager repository under every interface the service reports. loadServices drives the
 * whole pass, and loadServiceType then the two loadServiceInstance overloads form the path for one
 * entry. The repository ties each interface class to one service type name, and a conflicting name
 * stops loading. A separate map of ServiceImpl objects, keyed by class and then by name, is filled
 * by addServiceImpl and read by getServiceImpl.
 */
package com.brivelio.ta.services;

import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.ConfigurationResource;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ServiceLoader {

	final static Logger logger = Logger.getLogger(LogUtils
			.loggerName(ServiceLoader.class.getName()));
	final static Logger loggerStartUp = Logger.getLogger(LogUtils
			.loggerNameStartUp(ServiceLoader.class.getName()));

	private ServiceManager serviceManager = null;
	/**
	 * Created on the first addServiceImpl call and null until then. It maps a Class to an inner
	 * Map from name to ServiceImpl.
	 */
	private Map serviceImpls;

	protected final static String INTERFACE = "Interface";
	protected final static String INSTANCES = "Instances";
	protected final static String PROVIDER_TYPE = "ProviderType";

	protected final static String MIDDLEWARE_TYPE = "MiddlewareType";

	protected final static String SERVICES = "Services";

	protected final static String TYPES = "Types";

	protected final static String CONFIGURATION_MANAGER = "ConfigurationManager";

	protected final static String COMMA_WS = ", ";

	protected final static String SERVICE_SUFFIX = "Service";

	protected final static String SEPARATOR = ".";

	/**
	 * Service types that loadServices passes over, matched by exact, case-sensitive string
	 * equality against getServiceType().
	 */
	private static final List<String> DEPRECATED_SERVICES = Arrays.asList(
			"ConfigurationAdministrator", "ConfigurationManager", "EnumAdmin",
			"Security", "ExecuteScript");

	protected ServiceLoader(ServiceManager serviceManager,
			String applicationName) {
		this.serviceManager = serviceManager;
	}

	/**
	 * A null entry is logged and ignored. The interface is resolved before the lookup name is
	 * checked, so an entry whose interface class cannot be found throws even when it has no lookup
	 * name.
	 */
	public final void loadServiceType(com.brivelio.ta.config.Service serviceType)
			throws ServiceException, ConfigurationException, TaException {

		if (null != serviceType) {
			if (logger.isInfoEnabled())
				logger.info(">> loadServiceType(serviceType = "
						+ serviceType + ")");
		} else {
			if (logger.isInfoEnabled())
				logger
						.info(">> loadServiceType(serviceTypeis null) no instances to load");
			return;
		}

		// For type "Billing" the category is "Billing.Service". getInterfaceClass uses it only for
		// its null check and logging.
		String serviceCategory = ServiceCategoryName(serviceType
				.getServiceType());
		Class interfaceClass = getInterfaceClass(serviceCategory, serviceType
				.getServiceType());
		ServiceManager.getInstance().getConfigurationResource();

		serviceManager.getApplicationName();
		String instances = serviceType.getLookupName();
		// With no lookup name no instance is built, but getInterfaceClass has already recorded the
		// interface's type name in the repository.
		if (null == instances) {
			if (logger.isInfoEnabled())
				logger.info("<< Return loadServiceType() : null ");
			return;
		}
		loadServiceInstance(serviceType, interfaceClass);

	}

	/**
	 * Looks up the INSTANCES property for the given application and category in the configuration
	 * resource.
	 */
	protected static String getInstances(ConfigurationResource configuration,
			String applicationName, String serviceCategory)
			throws ConfigurationException, ServiceException {

		String instances = configuration.getApplicationProperty(
				applicationName, serviceCategory, INSTANCES);
		return instances;
	}

	/**
	 * Entries are loaded in array order with no catch. An exception from one entry ends the pass,
	 * and services registered before it stay in the repository.
	 */
	public final void loadServices() throws ServiceException,
			ConfigurationException, TaException {

		if (logger.isInfoEnabled())
			logger.info(">> loadServices() ");

		serviceManager.getConfigurationResource();

		String applicationName = serviceManager.getApplicationName();

		com.brivelio.ta.config.Service[] services = Config.getInstance()
				.getServices();

		int noServices = services.length;

		for (int i = 0; i < noServices; i++) {
			if (DEPRECATED_SERVICES.contains(services[i].getServiceType()))
				continue;

			loadServiceType((services[i]));
		}

		// The listing is built once, after every entry has loaded, and is written to whichever of
		// the two loggers is enabled.
		if (loggerStartUp.isEnabledFor(Level.DEBUG)
				|| logger.isInfoEnabled()) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			com.brivelio.ta.services.ListServices.listServices(printWriter,
					applicationName);
			printWriter.flush();
			printWriter.close();
			if (loggerStartUp.isEnabledFor(Level.DEBUG))
				loggerStartUp.debug(stringWriter.toString());

			if (logger.isInfoEnabled())
				logger.info(stringWriter.toString());

		}

	}

	/**
	 * Joins the configured service types with a bare comma, so types A, B, C give "A,B,C". An
	 * empty array gives an empty string.
	 */
	protected static String getServiceTypes(String applicationName,
			ConfigurationResource configuration) throws ConfigurationException,
			ServiceException {
		StringBuffer sb = new StringBuffer();

		com.brivelio.ta.config.Service[] services = configuration.getServices();
		for (int i = 0; i < services.length; i++) {
			sb.append(services[i].getServiceType());
			if (i < services.length - 1)
				sb.append(",");
		}

		return sb.toString();

	}

	/**
	 * Takes the deployment and middleware types from the config entry itself and hands them to the
	 * full overload.
	 */
	public final void loadServiceInstance(com.brivelio.ta.config.Service serviceType,
			Class interfaceClass) throws ServiceException,
			ConfigurationException, TaException {

		if (null != serviceType) {
			if (logger.isInfoEnabled())
				logger.info(">> Return loadServiceInstance(serviceType = "
						+ serviceType + ",interfaceClass ="
						+ interfaceClass + ",instanceName = "
						+ serviceType.getLookupName());
		} else {
			if (logger.isInfoEnabled()) {
				logger.info(">> loadServiceInstance(serviceType = "
						+ serviceType + ",interfaceClass ="
						+ interfaceClass);
				logger
						.info(">> loadServiceInstance(serviceType is null, Unable to load interfaceClass ="
								+ interfaceClass);
			}
			return;
		}

		DeploymentType deploymentType = serviceType.getDeploymentType();
		MiddlewareType middlewareType = serviceType.getMiddlewareType();

		loadServiceInstance(serviceType, interfaceClass, deploymentType,
				middlewareType);

	}

	public void loadServiceInstance(com.brivelio.ta.config.Service serviceType,
			Class interfaceClass, DeploymentType deploymentType,
			MiddlewareType middlewareType) throws ServiceException,
			ConfigurationException, TaException {

		if (null != serviceType) {
			if (logger.isInfoEnabled())
				logger.info(">> Return loadServiceInstance(serviceType = "
						+ serviceType + ",interfaceClass ="
						+ interfaceClass + ",deploymentType = "
						+ deploymentType + ",middlewareType = "
						+ middlewareType);
		} else {
			if (logger.isInfoEnabled()) {
				logger
						.info(">>loadServiceInstance(serviceType is null, Unable to load service instance :");
				logger.info(">>    serviceType = "
						+ serviceType + ",interfaceClass ="
						+ interfaceClass + ",deploymentType = "
						+ deploymentType + ",middlewareType = "
						+ middlewareType);
			}
			return;
		}

		// The middleware type selects the factory, so the same interface can be built by different
		// factories depending on configuration.
		ServiceFactory factory = serviceManager.getFactory(middlewareType);

		String registeredTypeName = serviceManager.getRepository()
				.getServiceTypeName(interfaceClass);

		// The first load of an interface records its type name. A later load of the same interface
		// class under a different type, such as an interface recorded as "Billing" loaded from an
		// entry of type "Invoice", throws SRV_FAILED_LOAD_SERVICES before any factory call.
		if (null == registeredTypeName) {
			serviceManager.getRepository().setServiceTypeName(interfaceClass,
					serviceType.getServiceType());
		} else if (!serviceType.getServiceType().equals(registeredTypeName)) {

			String failReason = "registered type: " + registeredTypeName
					+ " & loading type: " + serviceType
					+ " do not match";
			throw new ServiceException(new LocalizedMessage(
					"SRV_FAILED_LOAD_SERVICES", failReason));

		}

		// The properties are filled the same way for all three deployment kinds; only the factory
		// method chosen below differs.
		IServiceProperties serviceProperties = new ServiceProperties();
		serviceProperties.setServiceType(serviceType.getServiceType());
		serviceProperties.setMiddlewareType(middlewareType);
		serviceProperties.setIsUserPersistence(serviceType.isUserPersistence());

		Service service = null;
		// ID_IMPORT builds a client service, ID_LOCAL a local one and ID_EXPORT a server one. Any
		// other id throws before anything is added to the repository.
		switch (deploymentType.getDeploymentId()) {

		case DeploymentType.ID_IMPORT:

			serviceProperties.setServiceName(serviceType
					.getLookupName());
			printInforString(serviceType, serviceProperties);

			service = factory.createClientService(interfaceClass,
					serviceProperties);
			break;
		case DeploymentType.ID_LOCAL:

			serviceProperties.setServiceName(serviceType
					.getLookupName());
			printInforString(serviceType, serviceProperties);
			service = factory.createLocalService(interfaceClass,
					serviceProperties);
			break;
		case DeploymentType.ID_EXPORT:

			serviceProperties.setServiceName(serviceType
					.getLookupName());
			printInforString(serviceType, serviceProperties);
			service = factory.createServerService(interfaceClass,
					serviceProperties);
			break;
		default:
			throw new ServiceException(new LocalizedMessage(
					"SRV_FAILED_LOAD_SERVICES", "Unknown deploymentID"));
		}

		// Register the service under every interface it exposes
		List interfaceClasses = service.getInterfaces();
		// The interfaceClass parameter is reused as the loop variable. The same service object is
		// added once per interface it reports, so one service can be reached through several
		// interface keys.
		int size = interfaceClasses.size();
		for (int i = 0; i < size; i++) {
			interfaceClass = (Class) interfaceClasses.get(i);
			serviceManager.getRepository().addService(interfaceClass, service);
		}
	}

	/**
	 * Builds the two-level map on demand. A second impl with a name already present for that type
	 * throws a ServiceException with an empty message and leaves the existing entry in place.
	 */
	protected void addServiceImpl(ServiceImpl impl, String name, Class type)
			throws ServiceException {

		if (logger.isInfoEnabled())
			logger.info(">> Protected addServiceImpl(serviceImpl = " + impl
					+ ",name = " + name + ",type = " + type);

		if (serviceImpls == null) {
			serviceImpls = new HashMap();
		}

		Map impls = (Map) serviceImpls.get(type);
		if (impls == null) {
			impls = new HashMap();
			serviceImpls.put(type, impls);
		}

		if (impls.containsKey(name)) {
			throw new ServiceException("");
		} else {
			impls.put(name, impl);
		}
	}

	/**
	 * Returns null in three cases: nothing has been added yet, nothing has been added for this
	 * type, or no entry has this name under the type.
	 */
	protected ServiceImpl getServiceImpl(String name, Class type) {

		if (serviceImpls == null) {
			if (logger.isInfoEnabled())
				logger.info("<< Return Protected getServiceImpl(" + name
						+ "," + type + ") : no serviceImpls return null ");
			return null;
		}

		Map impls = (Map) serviceImpls.get(type);
		if (impls == null) {
			if (logger.isInfoEnabled())
				logger.info("<< Return Protected getServiceImpl(" + name
						+ "," + type + ") : impl null for type");
			return null;
		}

		ServiceImpl impl = (ServiceImpl) impls.get(name);
		if (logger.isInfoEnabled())
			logger.info("<< Return Protected getServiceImpl(" + name
					+ "," + type + ") : " + impl);

		return impl;
	}

	/**
	 * Builds the fully qualified name from the package that ServiceManager gives for the type, so
	 * package "com.x" and type "Billing" give "com.x.Billing". It loads the class with
	 * Class.forName and records the type name in the repository before returning. A null argument
	 * or an unloadable class both end in SRV_NO_INTERFACE_CLASS.
	 */
	private Class getInterfaceClass(String serviceCategory, String serviceType)
			throws ServiceException, ConfigurationException {

		if ((null == serviceCategory) || (null == serviceType)) {
			if (logger.isInfoEnabled()) {
				logger.info(">> getInterfaceClass "
						+ "received a null parameter ... serviceCategory = "
						+ serviceCategory + ",serviceType ="
						+ serviceType);
				logger
						.info(">> getInterfaceClass throw Exception");
			}
			throw new ServiceException(new LocalizedMessage(
					"SRV_NO_INTERFACE_CLASS", serviceType));

		}
		if (logger.isInfoEnabled())
			logger.info(">> getInterfaceClass(serviceCategory = "
					+ serviceCategory + ",serviceType ="
					+ serviceType);

		ServiceManager.getInstance().getConfigurationResource();

		if (logger.isInfoEnabled())
			logger.info("use r/t services information for interface name:"
					+ serviceType);

		String packageName = serviceManager
				.getServicePackageName(serviceType);

		String interfaceName = packageName + SEPARATOR + serviceType;

		if (null == interfaceName) {
			throw new ServiceException(new LocalizedMessage("SRV_NO_INTERFACE",
					serviceType));
		}

		try {
			// The class is loaded through Class.forName, so it must be visible to the class loader
			// of this class.
			Class interfaceClass = Class.forName(interfaceName);
			serviceManager.getRepository().setServiceTypeName(interfaceClass,
					serviceType);

			if (logger.isInfoEnabled())
				logger.info("<< Return getInterfaceClass() : " + interfaceClass);

			return interfaceClass;

		}

		catch (ClassNotFoundException e) {
			// The ClassNotFoundException is kept as the cause, so the failing class name stays in
			// the stack trace.
			throw new ServiceException(e, new LocalizedMessage(
					"SRV_NO_INTERFACE_CLASS", serviceType));

		}
	}

	/**
	 * Appends ".Service" to the type with the shared separator. A null type gives "null.Service",
	 * not null.
	 */
	protected static String ServiceCategoryName(String serviceType)

	{
		return serviceType + SEPARATOR + SERVICE_SUFFIX;
	}

	/**
	 * Writes a header and the provider type as two lines to each enabled logger. The category is
	 * built from the service name, the type and ".service", so service name "billingA" and type
	 * "Billing" give "billingA.Billing.service".
	 */
	private void printInforString(com.brivelio.ta.config.Service serviceType,
			IServiceProperties props) {
		String categoryName = props.getServiceName() + "."
				+ serviceType.getServiceType() + ".service";
		String infoString = "name: " + serviceManager.getApplicationName()
				+ " category: " + categoryName + " property: " + PROVIDER_TYPE
				+ " : ";

		if (logger.isInfoEnabled()) {
			logger.info(infoString);
			logger.info(serviceType.getProviderType());
		}
		if (loggerStartUp.isInfoEnabled()) {
			loggerStartUp.info(infoString);
			loggerStartUp.info(serviceType.getProviderType());
		}
	}
}
