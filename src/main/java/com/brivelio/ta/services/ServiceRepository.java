package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Repository for Service objects and Service Wrappers.  
 * 
 * Contains the collection of Services as well as 
 * a collection of active Service Wrappers, i.e. seperate from the references 
 * from the Service collection.  These will be referenced and managed as 
 * needed by the ServiceManager.
 *  
 */
public class ServiceRepository {

    static final Logger logger
            = Logger.getLogger(
                    LogUtils.loggerName(
                            ServiceRepository.class.getName()));
    private ServiceManager serviceManager = null;
    /**
     * Each value is an ArrayList of Services for one type. All reads and writes of this map lock
     * the map itself. This is a different lock from the one on the repository object that guards
     * serviceImpls.
     */
    private Map/*<service-type,list<services>>*/services;
    /**
     * Not synchronized. Calls to setServiceTypeName and getServiceTypeName from different threads
     * need outside ordering.
     */
    private Map/*<service-type,type-name>*/serviceTypes;
    /**
     * Guarded by the repository's own monitor, through the synchronized methods. Each inner map is
     * keyed by service name, and null is allowed as a key.
     */
    private Map/*<service-type,map<name,impl>*/serviceImpls;

    protected ServiceRepository(ServiceManager serviceManager) {
        this.serviceManager = serviceManager;
        services = new HashMap();
        serviceTypes = new HashMap();
        serviceImpls = new HashMap();
    }

    /**
     * Sets up the service type to name Map
     * 
     * @param serviceType the interface of the service type
     * @param serviceTypeName the string name to be used in the Context
     */
    public void setServiceTypeName(Class serviceType, String serviceTypeName) {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(">> setServiceTypeName(serviceType = " + serviceType
                        + ",serviceTypeName=" + serviceTypeName + ")");
        }

        // Calling this again for the same type replaces the earlier name.
        serviceTypes.put(serviceType, serviceTypeName);
    }

    /**
     * Returns the name registered for the given service type.
     * 
     * @param serviceType the interface of the service type
     * @return String the service type name, or null if none is registered
     */
    public String getServiceTypeName(Class serviceType) {

        String retString = (String) serviceTypes.get(serviceType);

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info("<< Return getServiceTypeName() : " + retString);
        }

        return retString;
    }

    /**
     * Gets the specific service based upon the service name
     * 
     * @param serviceType the base type interface to get the Service from
     * @param serviceName the string name of the specific Service
     * @return Service the fully populated Service, or null if not found
     * @throws ServiceException
     */
    public Service getService(Class serviceType, String serviceName)
            throws ServiceException {

        // +++++++++++++++++++++++++
        // Create a Property Set
        // +++++++++++++++++++++++++
        IServiceProperties props = new ServiceProperties();

        // Only the name is set, so the lookup matches any service of the type whose context set
        // contains this name. A null name throws ServicePropertyException.
        props.setServiceName(serviceName);

        return getService(serviceType, props);
    }

    /**
     * Gets the specified Service based upon the Services interface
     * 
     * @param serviceType the base type interface to get the Service from
     * @return Service the fully populated Service
     * @throws ServiceException
     */
    public final Service getService(Class serviceType)
            throws ServiceException {

        return getService(serviceType, (IServiceProperties) null);
    }

    /**
     * Gets the specified Service based upon the Services interface and 
     * additional properties (like the Service Name)
     * 
     * @param serviceType the base type interface to get the Service from
     * @param props the IServiceProperties which will give additional
     *              metadata (like the Service Name)
     * @return Service the fully populated Service
     * @throws ServiceException
     */
    public final Service getService(Class serviceType,
                                    IServiceProperties props)
            throws ServiceException {

        // Locks the same monitor as addService and removeService. The lock can be re-entered, so
        // addService can call this while it already holds the lock.
        synchronized (services) {

            List serviceList = (List) services.get(serviceType);

            if (null != serviceList) {

                // Returns the first match in insertion order. With null props, this is simply the
                // first service added for the type.
                for (int i = 0; i < serviceList.size(); i++) {

                    Service theService = (Service) serviceList.get(i);

                    if (null == props) {
                        if (logger.isEnabledFor(
                                org.apache.log4j.Level.INFO)) {
                            logger.info("<< Return getService() : "
                                    + theService);
                        }

                        return theService;
                    }
                    else if (theService.getServiceProperties().match(props)) {
                        if (logger.isEnabledFor(
                                org.apache.log4j.Level.INFO)) {
                            logger.info("<< Return getService() : "
                                    + theService);
                        }

                        return theService;
                    }
                }
            }

            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info(
                        "<< Return getService() : null since serviceList [services.get("
                        + serviceType + ")] is null ");
            }

            // The same log message is used when a list exists but nothing in it matched.
            return null;
        }
    }

    /**
     * Returns a copy of the list of the Services
     * 
     * @return ArrayList that implements 'Collections.unmodifiableList()'
     */
    public List getServiceList() {

        // Flattens all per-type lists into one new list. The result is a snapshot, so later adds
        // and removes do not show in it.
        ArrayList/*<Services>*/srvList = new ArrayList();

        synchronized (services) {
            ArrayList srvTypeList = new ArrayList(services.values());
            int numTypes = srvTypeList.size();

            for (int i = 0; i < numTypes; i++) {
                List servicesByType = (List) srvTypeList.get(i);

                srvList.addAll(servicesByType);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(" << getServiceList() : " + srvList);
        }

        return Collections.unmodifiableList(srvList);
    }

    /**
     * Adds the specified service to the list for the Service type
     * 
     * @param serviceType the type interface
     * @param theService the fully formed service
     * @throws ServiceException to allow for if adding service fails
     */
    public final void addService(Class serviceType, Service theService)
            throws ServiceException {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(">> addService(serviceType = " + serviceType
                        + ",Service = " + theService + ")");
        }

        synchronized (services) {

            // A service whose properties are matched by one already registered for the type is
            // silently ignored. Because match is a subset check, an entry with a wider set of
            // properties blocks a new entry with fewer properties.
            if (null == getService(serviceType,
                    theService.getServiceProperties())) {

                List serviceList = (List) services.get(serviceType);

                if (null == serviceList) {
                    serviceList = new ArrayList();
                    services.put(serviceType, serviceList);
                }

                serviceList.add(theService);
            }
        }
    }

    /**
     * removes the specified service from the list
     * 
     * @param serviceType the base service type to be removed from
     * @param theService the actual service to be removed
     */
    public final boolean removeService(Class serviceType, Service theService) {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(">> removeService(serviceType = " + serviceType
                        + ",Service = " + theService + ")");
        }

        synchronized (services) {

            List serviceList = (List) services.get(serviceType);

            if (null != serviceList) {
                // Removal uses the Service's equals. An empty list is kept in the map after its
                // last service is removed.
                return serviceList.remove(theService);
            }
        }

        return false;
    }

    /**
     * Add the specific service implementation reference
     */
    public final synchronized void addServiceImpl(Class serviceType,
            ServiceImpl serviceImpl) {

        if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info(">> addServiceImpl(serviceType = " + serviceType
                        + ",ServiceImpl = " + serviceImpl + ")");
        }

        // Entries are keyed by service name only. A second implementation with the same name
        // replaces the first, and a service with no name is stored under null.
        String serviceName =
                serviceImpl.getServiceProperties().getServiceName();
        Map impls = (Map) serviceImpls.get(serviceType);

        if (null == impls) {
            impls = new HashMap();
            serviceImpls.put(serviceType, impls);
        }

        impls.put(serviceName, serviceImpl);
    }

    /**
     * Gets the specific service implementation reference based upon the 
     * base service type and the service name
     *
     * @param serviceType the type-interface to base the search on 
     * @param props the properties to search for (e.g the service-name)
     * @return ServiceImpl the active service implementation 
     */
    public final synchronized ServiceImpl getServiceImpl(Class serviceType,
            IServiceProperties props) {

        Map impls = (Map) serviceImpls.get(serviceType);

        if (null != impls) {

            // Only the service name in props is used; the other properties are ignored. A null
            // props throws NullPointerException.
            String serviceName = props.getServiceName();
            ServiceImpl retService = (ServiceImpl) impls.get(serviceName);

            if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
                logger.info("<< Return getServiceImpl() : " + retService);
            }

            return retService;
        }
        else if (logger.isEnabledFor(org.apache.log4j.Level.INFO)) {
            logger.info("<< Return getServiceImpl() : null since "
                        + "serviceImpls.get(serviceType) is null");
        }

        return null;
    }
}
