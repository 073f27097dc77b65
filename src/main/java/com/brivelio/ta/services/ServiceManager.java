/*
 * Process-wide singleton that owns the service repository, the service loader and a per-middleware
 * cache of service factories. initialise(environment, files...) records the file names and
 * environment, reads the application name from a ConfigurationResource, then builds the repository
 * and loader; until then getRepository and getLoader return null, and getService or loadServices
 * throw NullPointerException. Factories are created lazily by reflection, and each receives this
 * manager in its constructor. startServices and stopServices walk the repository's service list
 * and log per-service failures instead of propagating them. Package-name lookups go through a
 * ConfigurationResource built lazily from the recorded environment and file names.
 */
package com.brivelio.ta.services;

import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.ConfigurationResource;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ServiceManager
{
	
    /**
     * Static so the static getServicePackageName overload can log through the same logger as the
     * instance methods.
     */
    static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(ServiceManager.class.getName()));

	
	/**
	 * Volatile so the unsynchronized null check in getInstance sees a fully constructed manager.
	 * It is written only inside the synchronized initServiceManagerInstance.
	 */
	private static volatile ServiceManager instance;
	
	// every manager has 1 repository where all services are stored/register
	private ServiceRepository serviceRepository;
	// every manager has 1 loader which must comply with the loading algorithm for the type of service
	private ServiceLoader serviceLoader;
	// the manager caches the factories which are created depending on the types of middlewares to be used
	Map serviceFactories;

	/**
	 * Set from the first configuration file passed to initialise(String, String...).
	 */
	private String configurationFileName = null;
		
	/**
	 * Set from the second configuration file, and left null when only one file is given.
	 */
	private String persistenceConfigurationFileName = null;
                
	private String environmentName = null;
    /**
     * Taken from ConfigurationResource.getApplicationName during initialise(String, String...).
     */
    private String applicationName = null;			

	/**
	 * initialise does not fill this field; getConfigurationResource builds it on first use from
	 * the environment and file names recorded there.
	 */
	ConfigurationResource configResource=null;
	
	/**
	 * Synchronized so the lookup and put on the plain HashMap happen as one step. Each middleware
	 * type's factory is therefore built at most once per manager. If loading throws, nothing is
	 * cached and the next call tries again.
	 */
	public synchronized ServiceFactory getFactory(MiddlewareType middlewareType) throws ServiceException
	{
		if(logger.isEnabledFor(Level.INFO))
			logger.info(">> getFactory(middlewareType = "+middlewareType);
			
		// get the factory name for the middleware
		// see if that factory has been lazy fetched

		ServiceFactory serviceFactory = (ServiceFactory) serviceFactories.get(middlewareType);

		if (null == serviceFactory)
		{
			// not cached, fetch the factory for that middleware & cache it
			String serviceFactoryClassName =  getServiceFactoryName(middlewareType);
			// For example, an EJB type resolves to the ejb ServiceFactory class name, which is
			// instantiated here and then stored under that type.
			serviceFactory = loadServiceFactory(serviceFactoryClassName);
			serviceFactories.put(middlewareType, serviceFactory);		
		}
	
		if(logger.isEnabledFor(Level.INFO))
		logger.info("<< Return getFactory() :"+serviceFactory);
	
		return serviceFactory;
	
	}
	
	
	/**
	 * Compares getId() against five known ids in turn, and any other id falls back to the local
	 * factory. A null middlewareType throws NullPointerException at the first getId call.
	 */
	private String getServiceFactoryName(MiddlewareType middlewareType)
	{
	
		if (middlewareType.getId() == MiddlewareType.CORBA_ID)
		{
			if(logger.isEnabledFor(Level.INFO))
						logger.info("<< Private Return getServiceFactoryName(middlewareType = "+middlewareType+" :" 
							+"com.brivelio.ta.services.corba.orbixweb.ServiceFactory");
			return "com.brivelio.ta.services.corba.orbixweb.ServiceFactory";
		}
	
		else if (middlewareType.getId()
				 == MiddlewareType.CORBA2_3_ID)
		{
			if(logger.isEnabledFor(Level.INFO))
						logger.info("<< Private Return getServiceFactoryName(middlewareType = "+middlewareType+" : "
						 	+"com.brivelio.ta.services.corba.corba2_3.ServiceFactory");
			return "com.brivelio.ta.services.corba.corba2_3.ServiceFactory";
		}
	
		else if (middlewareType.getId()
				 == MiddlewareType.EJB_ID)
		{
			if(logger.isEnabledFor(Level.INFO))
						logger.info("<< Private Return getServiceFactoryName(middlewareType = "+middlewareType+" : "
							+"com.brivelio.ta.services.ejb.ServiceFactory");
			return "com.brivelio.ta.services.ejb.ServiceFactory";
		}
	
    	else if (middlewareType.getId()
    		 == MiddlewareType.SOAP_ID)
    	{
    		if(logger.isEnabledFor(Level.INFO))
    					logger.info("<< Private Return getServiceFactoryName(middlewareType = "+middlewareType+" : "
    						+"com.brivelio.ta.services.soap.ServiceFactory");
    		return "com.brivelio.ta.services.soap.ServiceFactory";
    	}
        	else if (middlewareType.getId()
            		 == MiddlewareType.MDB_ID)
            	{
            		if(logger.isInfoEnabled())
            					logger.info("<< Private Return getServiceFactoryName(middlewareType = "+middlewareType+" : "
            						+"com.brivelio.ta.services.mdb.ServiceFactory");
            		return "com.brivelio.ta.services.mdb.ServiceFactory";
            	}
	else
		{
			// unknown middleware types fall back to the local factory
			if(logger.isEnabledFor(Level.INFO))
						logger.info("<< Private Return getServiceFactoryName(middlewareType = "+middlewareType+" unknown ) use local : " 
						 	+"com.brivelio.ta.services.local.ServiceFactory");
			return "com.brivelio.ta.services.local.ServiceFactory";
		}
	}

	/**
	 * The class must have a public constructor whose only parameter is a ServiceManager. Each
	 * reflection failure is wrapped in a ServiceException with key SRV_FAILED_LOAD_FACTORY and a
	 * short reason.
	 */
	private ServiceFactory loadServiceFactory(String className) throws ServiceException
	{

		if(logger.isEnabledFor(Level.INFO))
			logger.info(">> private loadServiceFactory(className ="+className+")");

		Constructor ctor = null;
		   try
		   {
		         Class cls = Class.forName(className);
		         Class[] ctorTypes = new Class[1];
		         ctorTypes[0] = ServiceManager.class;
		         // getConstructor matches only public constructors whose parameter list is exactly
		         // (ServiceManager).
		         ctor = cls.getConstructor(ctorTypes);
		   }
		   catch(ClassNotFoundException e)
		   {
		         throw new ServiceException(e,new LocalizedMessage("SRV_FAILED_LOAD_FACTORY","No class"));
		   }
		   catch(NoSuchMethodException e)
		   {
		         throw new ServiceException(e,new LocalizedMessage("SRV_FAILED_LOAD_FACTORY","No method"));
		   }

		  Object[] ctorParams = new Object[1];
		   
		  // Passing this manager gives the new factory access to the repository, loader and
		  // configuration held here.
		  ctorParams[0] = this;
         
           ServiceFactory factory = null;
           try
           {
                 // If the loaded class does not implement ServiceFactory, the cast throws
                 // ClassCastException, which none of the catch blocks below handle.
                 factory = (ServiceFactory)ctor.newInstance(ctorParams);
                 
       		   if(logger.isEnabledFor(Level.INFO))
					logger.info("<< Return private loadServiceFactory() : " + factory);

                 return factory;
           }
           catch(InvocationTargetException e)
           {
                 // InvocationTargetException here carries an exception thrown by the factory's own
                 // constructor.
                 throw new ServiceException(e,new LocalizedMessage("SRV_FAILED_LOAD_FACTORY","Reflection error"));
           }
           catch(IllegalAccessException e)
           {
                 throw new ServiceException(e,new LocalizedMessage("SRV_FAILED_LOAD_FACTORY","Illegal Access"));
           }
           catch(InstantiationException e)
           {
                 throw new ServiceException(e,new LocalizedMessage("SRV_FAILED_LOAD_FACTORY","Couldn't instantiate factory"));
           }
           
       	
    }

	/**
	 * Returns null until one of the initialise methods has run.
	 */
	public ServiceRepository getRepository()
	{
		if(logger.isEnabledFor(Level.INFO))
					logger.info("<< Return getRepository() " + serviceRepository);

		return serviceRepository;
	}

	/**
	 * Returns null until one of the initialise methods has run.
	 */
	public ServiceLoader getLoader()
	{
		if(logger.isEnabledFor(Level.INFO))
					logger.info("<< Return getLoader() " + serviceLoader);

		return serviceLoader;		
	}

	public Service getService(Class serviceType) throws ServiceException
	{	
		if(logger.isInfoEnabled())
			logger.info(" >> getService(serviceType = " + serviceType+")");
	    
		// Passes null properties straight through to the repository lookup.
		return  getService(serviceType,(IServiceProperties) null);
	}

    public Service getService(Class serviceType, String serviceName) throws ServiceException
    {   
		if(logger.isInfoEnabled())
					logger.info(" >> getService(serviceType = " + serviceType+", serviceName "+serviceName+")");

        // Wraps the name in a fresh ServiceProperties, so only the service name is set.
        IServiceProperties props = new ServiceProperties();
        props.setServiceName(serviceName);
  	    return  getService(serviceType,props);
    }
    

	public Service getService(Class serviceType, IServiceProperties props) throws ServiceException
	{
	
		if(logger.isEnabledFor(Level.INFO))
					logger.info("<< Return getService() -> serviceRepository.getService() ");

	    // Throws NullPointerException if the manager has not been initialised yet.
	    return serviceRepository.getService(serviceType, props);
	}

	public void loadServices() throws ServiceException, ConfigurationException, TaException
	{
	
		if(logger.isEnabledFor(Level.INFO))
					logger.info(">> loadServices() -> serviceLoader.loadServices() ");
	
		// Delegates to the loader created in initialise(String, ConfigurationResource), which is
		// bound to the application name.
		serviceLoader.loadServices();
	}

	
	/**
	 * Starts only the services whose isServerService is true. An exception from startService is
	 * caught and logged, so one failing service does not prevent the others from starting, and the
	 * method still returns normally.
	 */
	public void startServices() throws TaException
	{
		if(logger.isInfoEnabled())
			logger.info(">>startServices()");
		
		List srvList=getRepository().getServiceList();
		int numSrvs=srvList.size();

		if(logger.isDebugEnabled())
			logger.debug(" Services Loaded : "+srvList);

		// Walks the list in its stored order. The size is read once, so the list must not shrink
		// while the loop runs, or get(i) will fail.
		for (int i=0;i<numSrvs;i++)
		  {
			  Service srv=(Service)srvList.get(i);
			  if(logger.isDebugEnabled())
			  	logger.debug(" Service "+srv+" is ServerService ? "+srv.isServerService());
			
     
			  if(srv.isServerService())
			  {
				 try
				{
				  srv.getServiceControl().startService();
				}
				catch(Exception e)
				{
				  logger.error(" Couldn't Start Service "+srv+" Reason "+e);				
				}
			  }
		  }
		
	}
	
	/**
	 * Stops services in the same order they were started, not in reverse. Stop failures are logged
	 * and skipped just like start failures.
	 */
	public void stopServices() throws TaException
	{
		if(logger.isInfoEnabled())
			logger.info(">>stopServices()");

		List srvList=getRepository().getServiceList();
		int numSrvs=srvList.size();

		if(logger.isDebugEnabled())
				logger.debug(" Services Loaded : "+srvList);

		for (int i=0;i<numSrvs;i++)
		  {
			  Service srv=(Service)srvList.get(i);

			  if(logger.isDebugEnabled())
			  		logger.debug(" Service "+srv+" is ServerService ? "+srv.isServerService());

			  if(srv.isServerService())
			  {
				try
				{
				  srv.getServiceControl().stopService();
				}
				catch(Exception e)
				{
				   logger.error(" Couldln't Stop Service "+srv+" Reason "+e);				  	
				}
			  }
		}
		
	}
	
	public List listServices() throws TaException
	{
		if(logger.isInfoEnabled())
		logger.info(">>listServices()");

		return getRepository().getServiceList();
	}
	
	/**
	 * Double-checked creation: the unlocked null test avoids taking the lock once the instance
	 * exists. initServiceManagerInstance checks again under the class lock, so racing threads
	 * create only one manager.
	 */
	public static ServiceManager getInstance()
	{
		if (null == instance)
		{
			initServiceManagerInstance();	
		}
		
		if(logger.isEnabledFor(Level.DEBUG))
			logger.debug("<< Return getInstance() : "+instance);
		return instance;
	}

	private static synchronized void initServiceManagerInstance()
	{
		if (null == instance)
		{
			instance = new ServiceManager();	
		}
	}
	
	/**
	 * A null environment, a null file array or an empty file array fails with a ServiceException
	 * whose arguments are the label, then each file, then the environment. For example, files
	 * ("a.xml","b.xml") with a null environment give ["applicationName","a.xml","b.xml",null].
	 * With no files the array has two slots, and the environment overwrites slot 1.
	 */
	public void initialise(String environment, String... configurationFiles) throws ServiceException
	{
		if(logger.isEnabledFor(Level.INFO))
					logger.info(">> initialise(applicationName = "+applicationName+", configFile = "+configurationFiles+", environment = "+environment+")");

		if (null == configurationFiles || null == environment || configurationFiles.length == 0  )
		{
            int cfgFileNumber =  configurationFiles == null?0:configurationFiles.length;
			Object [] info = new Object[cfgFileNumber+2];
			   info[0]="applicationName";
            if (cfgFileNumber==0) {
                info[1] = configurationFiles;
            } else {
                for (int cfgFileIdx=0;cfgFileIdx<cfgFileNumber;cfgFileIdx++) {
                    info[cfgFileIdx+1]=configurationFiles[cfgFileIdx];
                }
            }
            info[(cfgFileNumber+2)-1]=environment;
            throw new ServiceException( new LocalizedMessage("SRV_MANAGER_INITIALISE", info));
		}
		
		// The first file is the main configuration and the second is the persistence
		// configuration. Any further files reach only ConfigurationResource.getInstance.
		setConfigurationFileName( configurationFiles[0]);
		if (configurationFiles.length>1) {
		    setPersistenceConfigurationFileName(configurationFiles[1]);
		}
		// These setters run before the configuration is read, so a later failure still leaves the
		// names and environment recorded, while the repository and loader stay unbuilt.
		setEnvironmentName(	environment);
		ConfigurationResource configImpl=null;
		try {
			// A ServiceException here is rewrapped with the same argument layout as the validation
			// error above. A ConfigurationException becomes a TaException with key
			// CFG_UNKNOWN_APPLICATION.
			configImpl = ConfigurationResource.getInstance(environment, configurationFiles);
			setApplicationName(configImpl.getApplicationName());
		} catch (ServiceException e) {
            Object [] info = new Object[configurationFiles.length+2];
			   info[0]="applicationName";
			   for (int cfgFileIdx=0;cfgFileIdx<configurationFiles.length;cfgFileIdx++) {
				   info[cfgFileIdx+1]=configurationFiles[cfgFileIdx];
              }
            info[(configurationFiles.length+2)-1]=environment;
            throw new ServiceException(e, new LocalizedMessage("SRV_MANAGER_INITIALISE", info));
		} catch (ConfigurationException econfig) {
			throw new TaException(new LocalizedMessage("CFG_UNKNOWN_APPLICATION"));
		}
		
		// Only the application name from the configuration is passed on; the two-argument overload
		// merely logs configImpl.
		initialise(getApplicationName(), configImpl); 	

	}
	
	/**
	 * Builds a new repository and loader on every call, replacing any earlier ones. The cached
	 * factories are not cleared.
	 */
	public void  initialise(String applicationName, ConfigurationResource configuration) throws ServiceException
	{
		if(logger.isEnabledFor(Level.INFO))
					logger.info(">> initialise(applicationName = "+applicationName+", configurationMgr = "+configuration+")");

		serviceRepository = new ServiceRepository(this);
		serviceLoader = new ServiceLoader(this, applicationName);	
	}


	private void setConfigurationFileName(String configurationFile) 
	{
		configurationFileName = configurationFile;
	}
	
	private void setPersistenceConfigurationFileName(String persistenceConfigurationFile) 
	{
		persistenceConfigurationFileName = persistenceConfigurationFile;
	}
	
	private void setEnvironmentName(	String environment) 
    {
        environmentName = environment;
    }
	private void setApplicationName(String applicationName) 
	{
		this.applicationName = applicationName;
	}
	
	public String getConfigurationFileName()
	{
		if(logger.isEnabledFor(Level.INFO))
					logger.info("<< Return getConfigurationFileName() : " + configurationFileName);

		return configurationFileName;
	}

	public String getPersistenceConfigurationFileName()
	{
		if(logger.isEnabledFor(Level.INFO))
					logger.info("<< Return getPersistenceConfigurationFileName() : " + persistenceConfigurationFileName);

		return persistenceConfigurationFileName;
	}
	
	public String getApplicationName()
	{
		if(logger.isEnabledFor(Level.DEBUG))
					logger.debug("<< Return getApplicationName() : " + applicationName);

		return applicationName;
	}
	
	public String getEnvironmentName()
	{
		if(logger.isEnabledFor(Level.INFO))
					logger.info("<< Return getEnvironmentName() : " + environmentName);

		return environmentName;
	}

	public String getServicePackageName(String serviceType) throws ServiceException
	{
		if(logger.isEnabledFor(Level.INFO))
					logger.info(">> getServicePackageName(String serviceType = "+serviceType+")");

		// Uses the lazily cached resource, so initialise(String, String...) must have recorded the
		// environment and file names first.
		ConfigurationResource configuration = getConfigurationResource();
		 
		
		String packageName = getServicePackageName(serviceType,configuration);		
		if(logger.isEnabledFor(Level.INFO))
					logger.info("<< getServicePackageName() : " + packageName);

		return packageName;
		
		
	}

	/**
	 * Static, so it works with any ConfigurationResource; a null configuration throws
	 * NullPointerException. ConfigurationException is wrapped in a ServiceException with key
	 * CFG_FAILED_GET_APP_PROPERTY.
	 */
	static String getServicePackageName(String serviceType, ConfigurationResource configuration) throws ServiceException
	{

		if(logger.isEnabledFor(Level.INFO))
					logger.info(">> getServicePackageName(serviceType = " + serviceType+",ConfigurationManager configuration="+configuration+")");

	    String packageName = null;	
	  
	    try
		{
		    packageName = configuration.getServicePackageName(serviceType);
				    
		}
	    catch(ConfigurationException ce)
	    {
	        String errReason = "Couldn't get package name for serviceType " +serviceType;
		    throw new ServiceException(ce, new LocalizedMessage("CFG_FAILED_GET_APP_PROPERTY", errReason));	    
	    }
	   
	    // When no package is configured, only the "ConfigurationAdministrator" type falls back to
	    // a fixed package. Every other type fails with a ServiceException naming the type.
	    if (null == packageName)
	    {
	    	
	    	// is this the IService Info Service ?
	        // means we are using the "run-time" service information service
	    	if (serviceType.equals("ConfigurationAdministrator"))
	    	{   
	    		if(logger.isEnabledFor(Level.INFO))
					logger.info("Use r/t service information service: " + serviceType);

	    		packageName="com.brivelio.ta.configuration.services";	    		  		    			
	    	}
	    	else
	    	{    
			    throw new ServiceException(new LocalizedMessage("CFG_FAILED_GET_APP_PROPERTY","don't know package name: "+serviceType));
	    	}
	    	
	    }
	    
		if(logger.isEnabledFor(Level.INFO))
					logger.info("<< getServicePackageName(String,ConfigurationManager) ="+packageName);

		
	    return packageName;
	    
	}
		
	
	
	private ServiceManager()
	{
		// Raw map from MiddlewareType to ServiceFactory, keyed by the type object, so lookups rely
		// on its equals and hashCode. It is touched only inside the synchronized getFactory.
		serviceFactories = new HashMap();
	}

	public ConfigurationResource getConfigurationResource()
			throws ServiceException {

	   	// Built once from the recorded names; the persistence file name is null when only one file
	   	// was given. Later calls return the same resource even if initialise runs again.
	   	if (null == configResource)
        {
			configResource = ConfigurationResource.getInstance(
					getEnvironmentName(), getConfigurationFileName(),
					getPersistenceConfigurationFileName());

        }

		if(logger.isEnabledFor(Level.INFO))
					logger.info("<< Return getConfigResource() : " + configResource);

		return configResource;
	}
}
