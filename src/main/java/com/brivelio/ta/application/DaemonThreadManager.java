package com.brivelio.ta.application;

import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This will create and manage daemon threads of the application
 */
public class DaemonThreadManager {

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DaemonThreadManager.class.getName()));
    
    /**
     * The instance of the DaemonThreadManager.
     */
    private static DaemonThreadManager instance = new DaemonThreadManager();
    
    // Configuration properties read by DaemonThreadManager
    
    /**
     * The category for this class.
     */
    private static final String MANAGER_CFG_CAT = "Ta.DaemonThreadManager";

    /**
     * The configured property for the list of daemon threads.
     */
    private static final String MANAGER_CFG_PRP_INSTANCES = "instances";
    
    
    // Configuration properties read for a DaemonThread
    
    /**
     * The category prefix for each thread instance.
     */
    private static final String THREAD_CFG_CAT_PREFIX = "Ta.DaemonThread.";
    
    /**
     * Name of the configuration property that gives the comma separated name=value
     * properties passed to the daemon thread on initialisation.
     */
    private static final String THREAD_CFG_PRP_INITPROPS = "initProperties";
    
    /**
     * Name of the configuration property that gives the classname of the class that implements
     * this daemon thread.
     */
    private static final String THREAD_CFG_PRP_CLASSNAME = "className";
    
    /**
     * Name of the configuration property that specifies if the thread should be stopped when the application terminates.
     */
    private static final String THREAD_CFG_PRP_STOP_ON_TERMINATE = "stopOnTerminate";
    
   
    /**
     * The managed daemon threads, keyed by thread name.
     */
    private Map daemonThreads;

    /**
     * The list of threads that should be stopped on terminate.
     */
    private List stopThreadsOnTerminate;
    
    /**
     * this will create a new instance.
     */
    public DaemonThreadManager() {
        
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>DaemonThreadManager()");
        }
    }
    
    /**
     * Get the instance of DaemonThreadManager.
     * @return the DaemonThreadManager.
     */
    public static DaemonThreadManager getInstance()
    {
        // Eager singleton, created when the class loads. The constructor is public, so other
        // instances can be made, but they do not share this one's thread map or stop list.
        return instance;
    }
    /**
     * Initialise the daemon threads.
     * @param configuration the instance of ConfigurationManager.
     * @param applicationName  the name of the application to initialise.
     * @throws ServiceException if a problem occurs loading a service required by this manager.
     * @throws TaException an unexpected problem
     * @throws ApplicationException an unhandled exception
     * @throws ConfigurationException an unexpected configuration problem
     */
    public void initialise(IConfigurationManager configuration, String applicationName)
    throws ServiceException, ConfigurationException, ApplicationException, TaException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>initialise(ConfigurationManager configuration="+configuration+", String applicationName="+applicationName+")");
        }
        if (null == applicationName)
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Application name is null, so no DaemonThreads to configure.");
            }
        }
        else {
            // Instance names come from the comma separated "instances" property in the
            // Ta.DaemonThreadManager category. An absent property gives an empty list, so the loop
            // below does nothing.
            List instances = getInstanceNames(configuration, applicationName);
            if (instances.size() > 0) {
                // The map is created only when at least one instance is configured, and is sized
                // to the number of configured instances.
                this.daemonThreads = new HashMap(instances.size());
            }
            
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Initialising DaemonThreads: "+instances);
                if (instances.size() == 0)
                {
                    LOGGER.info("...no DaemonThreads to initialise");
                }
            }
            
            
            // Each instance is read, created, initialised and started in configured order before
            // the next one. An exception from any instance ends the loop and leaves the threads
            // already started running.
            for (int i=0; i<instances.size(); i++) {
                String instanceName = (String)instances.get(i);
                // Every per-instance setting is read from the category "Ta.DaemonThread." plus the
                // instance name. For example, instance "Poller" reads from
                // "Ta.DaemonThread.Poller".
                Properties initProps = getInitProperties(configuration, applicationName, instanceName);
                String className = getDaemonClassName(configuration, applicationName, instanceName);
                DaemonThread daemonThread = createDaemonThread(className);
                initialise(daemonThread, instanceName, initProps, stopOnTerminate(configuration, applicationName, instanceName));
            }
        }
        
        
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<initialise(ConfigurationManager,String)");
        }
    }
    
    /**
     * Initialise the given DaemonThread, and maintain it in the list of
     * daemonThreads.
     * @param daemonThread the thread to be initialised
     * @param instanceName the instance name of the thread (unique for this manager)
     * @param initProps the properties to pass to the thread initialiser.
     * @param stopOnTerminate whether to stop the thread when the application
     * terminates
     * @throws TaException unexpected exception
     */
    public void initialise(DaemonThread daemonThread, String instanceName, Properties initProps, boolean stopOnTerminate)
    throws TaException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>initialise(DaemonThread daemonThread="+daemonThread+", String instanceName="+instanceName+", Properties initProps="+initProps+", boolean stopOnTerminate="+stopOnTerminate+")");
        }
        // The thread is initialised first because the map key below is the name it reports after
        // initialise.
        daemonThread.initialise(instanceName, initProps);
        // The key is the thread's own name, not instanceName. A later thread reporting the same
        // name replaces the earlier map entry, but both stay in the stop list if both asked for
        // it.
        this.daemonThreads.put(daemonThread.getName(), daemonThread);
        if (stopOnTerminate)
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Adding thread"+daemonThread.getName() + " to stopThreadsOnTerminate list.");
            }
            // The list is created only when the first thread asks to be stopped on terminate. It
            // stays null otherwise, which terminate checks for.
            if (this.stopThreadsOnTerminate == null)
            {
                this.stopThreadsOnTerminate = new ArrayList();
            }
            this.stopThreadsOnTerminate.add(daemonThread);
        }
        // Start the thread up.
        daemonThread.start();
    }
    

    
    
    /**
     * Stop the daemon threads that are listed as stopThreadsOnTerminate this
     * should be called once the application terminate call has been made.
     */
    public void terminate() {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>terminate()");
        }
        // Only threads configured with stopOnTerminate are stopped here. All other daemon threads
        // are left running.
        if (this.stopThreadsOnTerminate != null) {
            // Threads are stopped in the order they were started.
            for (int i=0; i<this.stopThreadsOnTerminate.size(); i++) {
                DaemonThread daemonThread = (DaemonThread)this.stopThreadsOnTerminate.get(i);
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER.info("Stopping thread"+daemonThread);
                }
                daemonThread.stop();
            }
        }
    }
    
    /**
     * Tell a daemon thread to stop
     * @param daemonName stop that daemon
     */
    private void stop(String daemonName) {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>stop(String daemonName="+daemonName+")");
        }
        if (this.daemonThreads != null) {
            DaemonThread daemonThread = (DaemonThread)this.daemonThreads.get(daemonName);
            if (LOGGER.isEnabledFor(Level.ERROR) && daemonThread == null) {
                LOGGER.error("Tried to stop thread "+daemonName+" but there is no daemon thread registered for that name.");
            }
            daemonThread.stop();
        }
        if (LOGGER.isEnabledFor(Level.WARN) && this.daemonThreads == null) {
            LOGGER.warn("Tried to stop thread "+daemonName+" but there are no daemon threads registered.");
        }
    }
    
    /**
     * Get the list of instances names specified in the properties
     * @param configuration a ConfigurationManager instance
     * @param applicationName the name of the application
     * @return A list of instance names
     * @throws ServiceException if the configuration service fails
     * @throws ConfigurationException if the configuration cannot be read
     * @throws TaException an unexpected problem
     */
    private List getInstanceNames(IConfigurationManager configuration, String applicationName)
    throws ServiceException, ConfigurationException, TaException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getInstanceNames(ConfigurationManager, String)");
        }
        String instancesProperty 
            = configuration.getApplicationProperty(applicationName, MANAGER_CFG_CAT, MANAGER_CFG_PRP_INSTANCES);
        
        if (instancesProperty == null)
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("<<getInstanceNames(ConfigurationManager,String) return=(empty ArrayList)");
                LOGGER.info("nothing configured.");
            }
            return new ArrayList(0);
        }
        
        // StringTokenizer skips empty tokens and does not trim, so "a,,b" gives [a, b] and "a, b"
        // gives "a" and " b". A name with a leading space then reads a different category.
        StringTokenizer tok = new StringTokenizer(instancesProperty, ",");
        List instanceNames = new ArrayList(tok.countTokens());
        while (tok.hasMoreTokens())
        {
            String instanceName = tok.nextToken();
            instanceNames.add(instanceName);
        }
        if (LOGGER.isInfoEnabled())
        {
            int listSize = instanceNames.size();
            // Names are appended with no separator, so this log line runs them together.
            StringBuilder strb = new StringBuilder("");
            for (int i=0; i<listSize; i++)
            {
                strb.append(instanceNames.get(i).toString());
            }
            LOGGER.info("<<getInstanceNames(ConfigurationManager,String) return="+strb.toString());
        }
        return instanceNames;
    }

    /**
     * Get the list of properties to pass to the instances initialise method.
     * @param configuration configuration a ConfigurationManager instance
     * @param applicationName the name of the application
     * @param instanceName the name of the instance
     * @return a list of properties.
     * @throws ServiceException if the configuration service fails
     * @throws ConfigurationException if the configuration cannot be read
     * @throws TaException an unexpected problem
     */
    private Properties getInitProperties(IConfigurationManager configuration, String applicationName, String instanceName)
    throws ServiceException, ConfigurationException, TaException
    {
        
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getInitProperties(ConfigurationManager,String applicationName, String instanceName="+instanceName+")");
        }
        String initPropString
                = configuration.getApplicationProperty(applicationName, THREAD_CFG_CAT_PREFIX + instanceName,
                        THREAD_CFG_PRP_INITPROPS);
        
        
        // Always returns a Properties object, never null. It is empty when the instance has no
        // initProperties entry.
        Properties initProperties = new Properties();
        if (null != initPropString)
        {
            // Each comma separated token is split at its first '='. For example,
            // "interval=30,mode=fast" gives interval="30" and mode="fast", and "k=a=b" gives
            // k="a=b". A value cannot contain a comma.
            StringTokenizer tokener = new StringTokenizer(initPropString,",");
            while (tokener.hasMoreTokens())
            {
                String initProp = tokener.nextToken();
                int sepIndex = initProp.indexOf('=');
                String propName = initProp.substring(0, sepIndex);
                String propValue = initProp.substring(sepIndex+1);
                initProperties.setProperty(propName, propValue);
            }
        }
        
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getInitProperties(ConfigurationManager,String,String) return ="+initProperties);
        }
        return initProperties;
    }
    

    /**
     * What is the class that implements this thread?
     * @param configuration configuration a ConfigurationManager instance
     * @param applicationName the name of the application
     * @param instanceName the name of the instance
     * @return the className
     * @throws ServiceException if the configuration service fails
     * @throws ConfigurationException if the configuration cannot be read
     * @throws TaException an unexpected problem
     */
    private String getDaemonClassName(IConfigurationManager configuration, String applicationName, String instanceName)
    throws ServiceException, ConfigurationException, TaException
    {
        String className
            = configuration.getApplicationProperty(applicationName, THREAD_CFG_CAT_PREFIX + instanceName,
                    THREAD_CFG_PRP_CLASSNAME);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getDaemonClassName(ConfigurationManager configuration="+configuration+", String applicationName="+applicationName+", String instanceName="+instanceName+") return ="+className);
        }
        return className;
    }
    
    /**
     * Create a DaemonThread instance of the class given.
     * @param className the class to instantiate
     * @return the DaemonThread that was created
     * @throws ApplicationException if the class cannot be found or instantiated.
     */
    private DaemonThread createDaemonThread(String className)throws ApplicationException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>createDaemonThread(String className="+className+")");
        }
        
        Class daemonThreadClass = null;
        DaemonThread daemonThread = null;
        
        try
        {
            // The name must be fully qualified. The one-argument Class.forName loads it through
            // the class loader of this class.
            daemonThreadClass = Class.forName(className);
            
        }
        catch (ClassNotFoundException e)
        {
            throw new ApplicationException(e, new LocalizedMessage("CLASS_NOT_FOUND",className));
        }
        try
        {
            // newInstance needs an accessible no-argument constructor. A loaded class that is not
            // a DaemonThread fails the cast with ClassCastException rather than
            // ApplicationException.
            daemonThread = (DaemonThread)daemonThreadClass.newInstance();
            
        }
        catch (InstantiationException e)
        {
            throw new ApplicationException(e, "");
        }
        catch (IllegalAccessException e)
        {
            throw new ApplicationException(e, "");
        }
        
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<createDaemonThread(String className) return="+daemonThread);
        }
        return daemonThread;
    }
    /**
     * Is the daemon to be stopped when this manager terminates.
     * @param configuration the configuration manager instance
     * @param applicationName the application name
     * @param instanceName the instance name
     * @return if should be stopped on manager terminate
     * @throws ServiceException if the configuration service fails
     * @throws ConfigurationException if the configuration cannot be read
     * @throws TaException an unexpected problem
     */
    private boolean stopOnTerminate(IConfigurationManager configuration, String applicationName, String instanceName)
    throws ServiceException, ConfigurationException, TaException
    {
        String sotProp
            = configuration.getApplicationProperty(applicationName, THREAD_CFG_CAT_PREFIX + instanceName,
                    THREAD_CFG_PRP_STOP_ON_TERMINATE);
        // Boolean.parseBoolean is true only for "true" in any case. An absent property or any
        // other text gives false.
        boolean booleanVal = Boolean.parseBoolean(sotProp);

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<stopOnTerminate(ConfigurationManager,String,String) return="+booleanVal);
        }
        return booleanVal;
    }
}
