/*
 * Builds LOCAL services by cloning cached prototypes of three classes per service type: an
 * acceptor, an implementation and a wrapper. Their class names are the type's package name, a dot,
 * the type name and a fixed suffix. createLocalService runs the sequence: clone the acceptor,
 * obtain an implementation, initialise the acceptor with it, register the implementation, then
 * clone and initialise the wrapper. Each prototype is created by reflection on first use for a
 * type name and kept in a map, and later requests get a clone. The server, client and
 * process-events entry points always throw UnsupportedOperationException.
 */
package com.brivelio.ta.services.local;

import com.brivelio.ta.application.ProcessEvents;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.IAcceptor;
import com.brivelio.ta.services.IServiceProperties;
import com.brivelio.ta.services.Service;
import com.brivelio.ta.services.ServiceCreator;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.ServiceImpl;
import com.brivelio.ta.services.ServiceManager;
import com.brivelio.ta.services.ServiceWrapper;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Allows factory methods and the other properties of ServiceFactory to be
 * defined generically by this implementation class. Generates Service instances
 * as LOCAL Services
 */
public class ServiceFactory implements com.brivelio.ta.services.ServiceFactory {
    
    /**
     * Every logging call in the class is guarded by isEnabledFor(INFO), so the message strings are
     * only concatenated when INFO is enabled.
     */
    static final Logger logger =
        Logger.getLogger(LogUtils.loggerName(ServiceFactory.class.getName()));
    
    /**
     * Supplies the application name for the context and the repository that maps a service Class
     * to its type name and stores created implementations.
     */
    private ServiceManager serviceManager;
    
    /**
     * The namespace has already been initialised
     */
    private boolean nsInitialised;

    /**
     * Map from Clone service names to clone acceptor Class
     * implementations.
     */
    private Map acceptorClones = null;

    /**
     * Map from ServiceClass name to actual ServiceImpl implementation.
     */
    private Map implClones = null;

    /**
     * Map from Service class names to wrapper Class implementations.
     */
    private Map wrapperClones = null;

    /**
     * Map from service classes to optional ServiceCreator implementations
     */
    private Map creators = null;

    /**
     * The Service context for this Service Factory
     */
    private ServiceContext serviceContext = null;

    /**
     * serviceManager must be non-null, because getApplicationName is called on it here.
     */
    public ServiceFactory(ServiceManager serviceManager)
        throws ServiceException {

        this.serviceManager = serviceManager;

        // All caches start empty and are filled lazily, one entry per type name (or per Class for
        // creators).
        acceptorClones = new HashMap();
        implClones = new HashMap();
        wrapperClones = new HashMap();
        creators = new HashMap();

        // One context, tagged "LOCAL", is shared by every acceptor this factory initialises.
        this.serviceContext = new ServiceContext(serviceManager.getApplicationName(),"LOCAL", serviceManager);

    }

    public Service createLocalService(
        Class serviceType,
        IServiceProperties serviceProperties)
        throws ServiceException, TaException {
    	
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(
                    ">> createLocalService(serviceType = "
                    + serviceType
                    + ", serviceProperties = "
                    + serviceProperties
                    + ")");
        }

        Service service = null;
        // For a type named Billing in package p, the classes used are p.BillingAcceptor,
        // p.BillingImpl (unless a creator is set) and p.Billing_Service.
        String serviceTypeName =
            serviceManager.getRepository().getServiceTypeName(serviceType);
        // Clone acceptor prototype
        IAcceptor acceptor = cloneAcceptorPrototype(serviceTypeName);
        
        // Create service impl and initialise the acceptor with it
        ServiceImpl serviceImpl = createServiceImpl(serviceType, serviceProperties);
        // The implementation must exist before this call, so createServiceImpl has to run first.
        acceptor.initialise(serviceContext, serviceProperties, serviceImpl);
        
        // Append the new Service implementation to the repository
        getManager().getRepository().addServiceImpl(serviceType, serviceImpl);


        // Clone the wrapper prototype
        service = cloneWrapperPrototype(serviceTypeName);
        
        // The control is named from the type and instance name, e.g. "Billing/main" for a service
        // named main.
        ServiceControl srvCtrl = new ServiceControl(serviceTypeName + "/" + serviceProperties.getServiceName());

        // Now initialise with the Service Control implementation
        service.initialise(acceptor,srvCtrl);
        
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<< Return createLocalService() : " + service);
        }

        return service;
    }
    
    /**
     * Only createLocalService builds services in this factory; callers needing server or client
     * services must use another ServiceFactory implementation.
     */
    public Service createServerService(
        Class serviceType,
        IServiceProperties serviceProperties)
        throws ServiceException, TaException {
        
        // THIS CALL IS NOT VALID ON LOCAL SERVICE FACTORY
        throw new UnsupportedOperationException("Can't call createServerService from local ServiceFactory");
    }

     
    public Service createClientService(
        Class serviceType,
        IServiceProperties serviceProperties)
        throws ServiceException, TaException {
        
        // THIS CALL IS NOT VALID ON LOCAL SERVICE FACTORY
        throw new UnsupportedOperationException("Can't call createClientService from local ServiceFactory");
    }

     
    /**
     * Keyed by the Class itself, not its type name; a second call for the same Class replaces the
     * first, and storing null makes createServiceImpl fall back to prototype cloning.
     */
    public void setServiceCreator(Class serviceType, ServiceCreator creator) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(
                    ">> setServiceCreator(serviceType = "
                    + serviceType
                    + ", creator = "
                    + creator);
        }
        creators.put(serviceType, creator);
    }
    



     
    public com.brivelio.ta.services.ServiceContext getServiceContext() {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<< Return getServiceContext() : " + serviceContext);
        }
        return serviceContext;
    }

    @SneakyThrows
    protected IAcceptor cloneAcceptorPrototype(String serviceType)
        throws ServiceException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(
                    ">> protected cloneAcceptorPrototype(serviceType = "
                    + serviceType
                    + ")");
        }

        String packageName = getServicePackageName(serviceType);

        IAcceptor acceptorClone = (IAcceptor) acceptorClones.get(serviceType);

        if (null == acceptorClone) {

            String acceptorClassName =
                packageName + "." + serviceType + "Acceptor";
            
            // Instantiation failures surface as ServiceException from instantiate, and nothing is
            // cached in that case, so the next call retries.
            acceptorClone = (IAcceptor) instantiate(acceptorClassName);

            acceptorClones.put(serviceType, acceptorClone);
        }

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<< Return protected cloneAcceptorPrototype() : returns clone of acceptor ");
        }
        // Callers get a clone rather than the cached prototype, so initialising one acceptor does
        // not touch the stored instance.
        return (IAcceptor) acceptorClone.clone();
    }

    /**
     * Create a service implementation from properties.
     * 
     * Note: Used cloning to create ServiceImpl instances
     */
    private ServiceImpl cloneServiceImplPrototype(
        String serviceType,
        IServiceProperties serviceProperties)
        throws ServiceException {

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(
                    ">> private cloneServiceImplPrototype(serviceType = "
                    + serviceType
                    + "serviceProperties = "
                    + serviceProperties
                    + ")");
            logger.info("TODO: lookup impl clone based on instance name");
        }
        //TODO: lookup impl clone based on instance name
        ServiceImpl implClone = (ServiceImpl) implClones.get(serviceType);

        if (null == implClone) {
            String implClassName =
                getServicePackageName(serviceType)
                + "."
                + serviceType
                + "Impl";
            // The Impl class needs a public no-argument constructor, because instantiate uses
            // newInstance.
            implClone = (ServiceImpl) instantiate(implClassName);

            implClones.put(serviceType, implClone);
        }

        return (ServiceImpl) implClone.clone();
    }

    protected Service cloneWrapperPrototype(String serviceType)
        throws ServiceException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(
                    ">> protected cloneWrapperPrototype(serviceType = "
                    + serviceType
                    + ")");
        }

        String packageName = getServicePackageName(serviceType);

        ServiceWrapper serviceClone =
            (ServiceWrapper) wrapperClones.get(serviceType);

        if (null == serviceClone) {

            // Wrappers use the "_Service" suffix, unlike the "Acceptor" and "Impl" suffixes used
            // for the other two prototypes.
            String wrapperClassName =
                packageName + "." + serviceType + "_Service";

            serviceClone = (ServiceWrapper) instantiate(wrapperClassName);

            wrapperClones.put(serviceType, serviceClone);
        }

        return (Service) serviceClone.clone();
    }

    /**
     * Loads the class with Class.forName and builds it with its no-argument constructor; the
     * result is returned uncast and the callers cast it to the expected type.
     */
    protected Object instantiate(String className) throws ServiceException {

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(
                    ">> protected instantiate(className = " + className + ")");
        }
        try {
            Class serviceTypeClass =
                Class.forName(className);
            
            Object object =
            	serviceTypeClass.newInstance();
            
            return object;

        } catch (RuntimeException e) {
            // Unchecked exceptions, including ClassCastException-free failures from the
            // constructor, propagate unchanged rather than being wrapped.
            throw e;

        } catch (Exception e) {
            // Class.newInstance passes on checked exceptions thrown by the constructor without
            // wrapping them, so a ServiceException from a constructor is rethrown as is here.
            if(e instanceof ServiceException) {
                throw (ServiceException)e;
            }
            Object[] info = null;
            // Other checked failures such as ClassNotFoundException or IllegalAccessException are
            // wrapped with the SRV_CANNOT_CREATE message and no arguments, keeping the original as
            // the cause.
            throw new ServiceException(
                e,
                new LocalizedMessage("SRV_CANNOT_CREATE", info));
        }
    }

    final protected String getServicePackageName(String serviceType)
    throws ServiceException {
    	// The package name comes from the ServiceManager singleton, not from the serviceManager
    	// field passed to the constructor.
    	String retPkgName = ServiceManager.getInstance().getServicePackageName(serviceType);
    	if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<< Return protected getServicePackageName() : " + retPkgName);
        }    	
    	return retPkgName;
    }
    
    final protected ServiceManager getManager() {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(
                    "<< Return protected getManager() : " + serviceManager);
        }   	
    	return serviceManager;
    }
    
    
    /**
     * Create a ServiceImpl of the specified type and with specified properties,
     * by the ServiceCreator set for the type if there is one.
     */
    final protected ServiceImpl createServiceImpl(
        Class serviceType,
        IServiceProperties properties)
        throws ServiceException {
    	
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(
                    ">> protected createServiceImpl(serviceType = "
                    + serviceType
                    + ",properties = "
                    + properties
                    + ")");
        }
        // The type name is resolved up front because the prototype path is keyed by name, while
        // the creator lookup below uses the Class.
        ServiceImpl serviceImpl = null;
        String serviceTypeName =
            serviceManager.getRepository().getServiceTypeName(serviceType);

        ServiceCreator creator = (ServiceCreator) creators.get(serviceType);
        if (null != creator) {
            // A registered creator receives the manager and properties and bypasses the
            // implementation prototype cache entirely.
            serviceImpl = creator.createServiceImpl(serviceManager, properties);
        } else {
            serviceImpl = cloneServiceImplPrototype(serviceTypeName, properties);
        }

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(
                    "<< Return protected createServiceImpl() : " + serviceImpl);
        }
         return serviceImpl;
    }
    
    
    /**
     * Local factories have no process events, so this always throws.
     */
    public com.brivelio.ta.application.ProcessEvents getProcessEvents(){
        // THIS CALL IS NOT VALID ON LOCAL SERVICE FACTORY
        throw new UnsupportedOperationException("Can't call ProcessEvents from a local Service Factory ");
    }

}
