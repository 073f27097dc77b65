/*
 * Starts or stops a named service at runtime. The service type string is turned into an interface
 * class by joining the package name that ServiceManager holds for that type with the type itself.
 * The service is then looked up by name and that class through the application's service helper,
 * and its service control is told to start or stop. When the STATS logger is at info level, each
 * call counts its arguments and logs its elapsed time when it returns normally.
 */
package com.brivelio.ta.serviceadmin.services;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.IServiceProperties;
import com.brivelio.ta.services.Service;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.ServiceImpl;
import com.brivelio.ta.services.ServiceManager;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * ServiceAdminImpl class which implements the ServiceAdmin_Operations interface
 * </p>
 * 
 */

public class ServiceAdminImpl extends ServiceImpl implements
        ServiceAdmin_Operations {

    public ServiceAdminImpl() {
        if (logger.isInfoEnabled()) {
            logger.info(">>ServiceAdminImpl()");
        }
    }

    static final Logger logger = Logger
            .getLogger(LogUtils.loggerName(ServiceAdminImpl.class.getName()));

    static final Logger STATS = Logger.getLogger(LogUtils
            .loggerNameStats(ServiceAdminImpl.class.getName()));

    /** {@inheritDoc} */
    public void initialise(IServiceProperties serviceProperties)
            throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">>initialise(" + "serviceProperties="
                    + serviceProperties + ")");
        }
        super.initialise(serviceProperties);
    }

    /** {@inheritDoc} */
    public void startService(String serviceName, String serviceType)
            throws ServiceException, TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">> startService(" + "serviceName = " + serviceName
                    + ", " + "serviceType = " + serviceType + ")");
        }

        // Timing starts before the interface lookup, so the logged time covers class resolution
        // and service lookup as well as the start itself.
        long startTime = System.currentTimeMillis();
        int numberObjsPassed = 0;
        // Stays 0 because the method returns nothing; it exists only to fill the stats log call.
        int numberObjsReturned = 0;
        StringBuffer methodInfo = new StringBuffer();
        // Arguments are counted only when stats logging is on; otherwise the counts stay 0, which
        // is harmless because they are read only inside the later STATS branch.
        if (STATS.isInfoEnabled()) {
            numberObjsPassed += LogUtils.countObjects(serviceName);
            numberObjsPassed += LogUtils.countObjects(serviceType);
        }

        // need look for the interface from the service type
        Class serviceTypeClass = getServiceInterfaceClass(serviceType);
        Service service = Ta.getInstance().getApplication()
                .getServiceHelper().getService(serviceName, serviceTypeClass);

        // Any exception from the lookup or from startService leaves the method here, so the stats
        // exit line is written only for calls that succeed.
        service.getServiceControl().startService();

        // STATS.info ///////////////////////////////////////////////////
        if (STATS.isInfoEnabled()) {
            long exeTime = System.currentTimeMillis() - startTime;
            LogUtils.logStatsMethodExit(STATS, "startService", exeTime,
                    numberObjsPassed, numberObjsReturned, methodInfo);
        }
    }

    /** {@inheritDoc} */
    public void stopService(String serviceName, String serviceType)
            throws ServiceException, TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">> stopService(" + "serviceName = " + serviceName
                    + ", " + "serviceType = " + serviceType + ")");
        }

        long startTime = System.currentTimeMillis();
        int numberObjsPassed = 0;
        int numberObjsReturned = 0;
        StringBuffer methodInfo = new StringBuffer();
        if (STATS.isInfoEnabled()) {
            numberObjsPassed += LogUtils.countObjects(serviceName);
            numberObjsPassed += LogUtils.countObjects(serviceType);
        }
        
        // need look for the interface from the service type
        Class serviceTypeClass = getServiceInterfaceClass(serviceType);
        Service service = Ta.getInstance().getApplication()
                .getServiceHelper().getService(serviceName, serviceTypeClass);

        // As in startService, a failure here skips the stats exit line below.
        service.getServiceControl().stopService();

        // STATS.info ///////////////////////////////////////////////////
        if (STATS.isInfoEnabled()) {
            long exeTime = System.currentTimeMillis() - startTime;
            LogUtils.logStatsMethodExit(STATS, "stopService", exeTime,
                    numberObjsPassed, numberObjsReturned, methodInfo);
        }
    }

    /**
     * Builds the fully qualified interface name from the package registered for the type, for
     * example package "com.a.svc" with type "Foo" gives "com.a.svc.Foo". serviceType must
     * therefore be the simple interface name. A null type, or a name that Class.forName cannot
     * load, ends in a ServiceException with the key SRV_NO_INTERFACE_CLASS.
     */
    private Class getServiceInterfaceClass(String serviceType)
            throws ServiceException, ConfigurationException {
        if (serviceType != null) {
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info(">> getServiceInterfaceClass( serviceType ="
                        + serviceType);
            }
            try {
                String packageName = ServiceManager.getInstance()
                        .getServicePackageName(serviceType);

                String interfaceName;
                interfaceName = packageName + "." + serviceType;
                if (null == interfaceName) {
                    throw new ServiceException(new LocalizedMessage(
                            "SRV_NO_INTERFACE", serviceType));
                }

                // Class.forName loads and initialises the class through this class's class loader;
                // a ClassNotFoundException is wrapped below together with the type that failed.
                Class interfaceClass = Class.forName(interfaceName);
                if (logger.isEnabledFor(Level.INFO)) {
                    logger.info("<< Return getInterfaceClass() : "
                            + interfaceClass);
                }
                return interfaceClass;
            } catch (ClassNotFoundException e) {
                throw new ServiceException(e, new LocalizedMessage(
                        "SRV_NO_INTERFACE_CLASS", serviceType));
            }
        } else {
            if (logger.isEnabledFor(Level.INFO)) {
                logger
                        .info(">> getInterfaceClass received a null parameter ... serviceType ="
                                + serviceType);
                logger.info(">> getInterfaceClass throw Exception");
            }
            // Reached only for a null serviceType; the message key is the same one used when the
            // class cannot be found.
            throw new ServiceException(new LocalizedMessage(
                    "SRV_NO_INTERFACE_CLASS", serviceType));
        }
    }
}
