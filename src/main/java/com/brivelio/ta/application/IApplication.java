package com.brivelio.ta.application;

import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.ISecurity;

import org.apache.avalon.excalibur.cli.CLArgsParser;

/**
 * Defines a large number of constants used by all applications, that the
 * application must ensure are set in the same way.
 * 
 * A typical application should start like this :
 * 
 * private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(MyClass.class.getName()));
 * 
 * public static void main(String[] args)
 * {
 *     IApplication application = null;
 *     
 *     application = new [MyApplicationClass]();;
 *     
 *     // Initialise the application.
 *     try
 *     {
 *         application.initialise();
 *     }
 *     catch (TaException e)
 *     {
 *         e.printStackTrace();
 *         if (LOGGER.isEnabledFor(Level.FATAL))
 *         {
 *             LOGGER.fatal("Exception caught in main trying to initialise application.", e);
 *         }
 *     }
 * 
 *     // Now run the application.
 *     try 
 *     {
 *         application.run();
 *     }
 *     catch (TaException e)
 *     {
 *         e.printStackTrace();
 *         if (LOGGER.isEnabledFor(Level.FATAL))
 *         {
 *             LOGGER.fatal("Exception caught in main trying to run application.", e);
 *         }
 *     }
 *     
 *     // Now terminate it.
 *     try
 *     {
 *         if (application != null)
 *         {
 *             application.terminate();
 *         }
 *     }
 *     catch (TaException e)
 *     {
 *         e.printStackTrace();
 *         if (LOGGER.isEnabledFor(Level.FATAL))
 *         {
 *             LOGGER.fatal("Exception caught in main trying to terminate application.", e);
 *         }
 *     }
 *     if (LOGGER.isInfoEnabled())
 *     {
 *         LOGGER.info("<<main(String[] args)");
 *     }
 * }
 */

public interface IApplication {

    /// These are the System.getProperty() names for those configuration options.

    /**
     * This is the system property name for the configuration file.
     */
    public static final String CONFIG_CONFIGURATION = "configuration";
    /**
     * The system property name for persistence configuration file.
     */
    public static final String CONFIG_PERSISTENCE_CONFIGURATION = "persistence" + "." + CONFIG_CONFIGURATION;
    /**
     * This is the system property name for the environment identifier.
     */
    public static final String CONFIG_ENVIRONMENT = "environment";
    
    /**
     * This is the system property name for the application name.
     */
    public static final String CONFIG_APP_NAME = "name";

    
    
    /**
     * Same value as ITa.TA_ENV; the two must stay equal.
     */
    public static final String TA_ENV = "ta.env";

    /**
     * The system property excluding the prefix for system validation.
     */
    public static final String TA_VALIDATE = "ta.validate";

    /**
     * The system property excluding the prefix for system strict validation that
     * looks for unknown configuration.
     */
    public static final String TA_STRICT_VALIDATE = "ta.strict.validate";   

    /**
     * The system property excluding the prefix for the java directory.
     */
    public static final String TA_HOME = "ta.home";

    /**
     * This is the location of the configuration xml option.
     */
    public static final String TA_CONFIGURATION = CONFIG_CONFIGURATION;

    /**
     * This is the location of the TA configuration jar.
     */
    public static final String TA_CONFIG_JAR = "ta.config.jar";
    /**
     * This is the location where print output from TA should be logged.
     */
    public static final String TA_LOG_DIR = "ta.log.dir";

    /**
     * The system property for overriding the timezone.
     */
    public static final String TA_TIMEZONE_OVERRIDE = "ta.timezone.override";
    
    // ***************************************************************
    // Application Type
    // ***************************************************************
    
    /**
     * Unknown application type.
     */
    public static final int AT_UNKNOWN = 0;
	/**
	 * The Application is a stand-alone java VM application.
	 */
	public static final int AT_APPLICATION = 1;
	/**
	 * The Application is a servlet running on a servlet container.
     */
	public static final int AT_SERVLET = 2;
	/**
	 * The Application is an applet.
	 */
	public static final int AT_APPLET = 3;
	/**
	 * The Application is a server embedded in a container.
	 */
	public static final int AT_EMBEDDED_SERVER = 4;     
    
    /**
     * Initialise this application.
     * @throws TaException if a problem occurs initialising this application.
     */
    void initialise() throws TaException;

    /**
     * Terminate this application.
     * @throws TaException if a problem occurs terminating this application.
     */
    void terminate() throws TaException;

    /**
     * Run this application.
     * This method should not return unless an unrecoverable exception is
     * encountered, or until shutDown is called.
     * @throws TaException if a problem occurs running this application.
     */
    void run() throws TaException;
    
    /**
     * Process the command line arguments.
     * @param argsv command line arguments.
     * @return CLArgsParser a parser of the line arguments.
     * @throws TaException if an invalid option or argument is specified.
     */
    public CLArgsParser processArguements(String[] argsv) throws TaException;

    /**
     * Get the type of application.
     * @return get the type of the application. The alues are defined above.
     */
    public int getApplicationType();

    /**
     * Log a message using the application. This allows that application to log
     * events to a dedicated application log, or possibly forward the events to
     * a server. In certain cases, (e.g TaServer) it might be appropriate to
     * just log the message in a default log.
     * @param message the message to be logged.
     * @throws TaException if failed to log the message.
     */
    public void logMessage(String message) throws TaException;

    /**
     * Log an error using the application. This allows that application to log
     * events to a dedicated application log, or possibly forward the events to
     * a server. In certain cases, (e.g TaServer) it might be appropriate to
     * just log the message in a default log.
     * @param message the message to be logged.
     */
    public void logError(String message);

    /**
     * Authenticate the logging on of the current user.
     * Return true if the user has logged on, false if the user cancelled the
     * dialog.
     * @return true if the user has logged on successfully, false if the user
     * cancelled the dialog.
     * @throws TaException if a problem occurs preventing the users logging on.
     */
    public boolean securityLogon() throws TaException;

    /**
     * Load the services that are required by this application. Services should
     * only be loaded if ny required.
     * @throws TaException if a problem occurs loading services.
     */
    public void loadServices() throws TaException;

    /**
     * Get a reference to the configuration manager.
     * @return the configuration manager.
     * @throws TaException if a problem occurs getting the configuration manager.
     */
    public IConfigurationManager getConfiguration()
    throws TaException;
    
    /**
     * Get the name of this application.
     * @return the name of this application.
     */
    public String getName();

    /**
     * Get the name of the configuration properties file name.
     * 
     * @return the name of the configuration file name.
     */
    public String getConfigFileName();
 
    /**
     * Return the current logged in User for this application.
     * 
     * @return the current logged in User for this application.
     */
    public User getLoggedInUser();
    
    /**
     * Get the VMID of this application.
     * @return myVmid
     */
    public long getVmid();
    
    /**
     * Return the security service.
     * 
     * @return security service
     * @throws TaException if problem getting security service
     */
    public ISecurity getSecurityService() throws TaException;
    
    
    /**
     * Get a reference to the ServiceAppHelper
     * @return the ServiceAppHelper
     */
    public ServiceAppHelper getServiceHelper();
    
    
    public void clearEnumCache();

    public void clearEnumCache(int type);

    public void setLockingPolicy(String className, int policy);

    public int getLockingPolicy(String className);

    public void clearConfigurationCache();

    public int save(boolean async);

    public String getProperty(String key);

    public String getJmxHost();

    public int getJmxPort();

    /**
     * Server.terminate calls this with restartServices set to true after its daemon threads have
     * been stopped.
     */
    void terminate(boolean restartServices) throws TaException;
}
