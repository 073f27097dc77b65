package com.brivelio.ta.application;

import com.brivelio.ta.bo.BusinessEntityRefresher;
import com.brivelio.ta.bo.EntityCustomiserManager;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.OriginalAttributesTrackingConfig;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.common.configuration.TaPropertiesBuilder;
import com.brivelio.ta.common.util.Action2;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.config.resources.ConfigUpdatePoller;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.injection.InstanceManager;
import com.brivelio.ta.injection.guice.GuiceSingleton;
import com.brivelio.ta.jmx.TaHttpConnector;
import com.brivelio.ta.jmx.TaJmxManager;
import com.brivelio.ta.jmx.TaRmiConnector;
import com.brivelio.ta.jmx.mbeans.Logging;
import com.brivelio.ta.jmx.mbeans.LoggingMBean;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.PersistenceManager;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.event.WorkspaceEventSourceImpl;
import com.brivelio.ta.persistence.resources.LocksCollection;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.persistence.xml.XMLConverterFactory;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.SecurityImpl;
import com.brivelio.ta.security.TASecurity;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.control.LicenseUtils;
import com.brivelio.ta.security.ui.Logon;
import com.brivelio.ta.stats.TAStatsLogger;
import com.brivelio.ta.util.DateTimeHolder;
import com.brivelio.ta.util.IntegerHolder;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;
import com.brivelio.ta.util.UserHolder;
import com.brivelio.ta.xml.StaxUtils;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.apache.avalon.excalibur.cli.CLArgsParser;
import org.apache.avalon.excalibur.cli.CLOption;
import org.apache.avalon.excalibur.cli.CLOptionDescriptor;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is the default implementation of the IApplication interface. Ta uses this
 * class as its main application class. Subclasses implement {@link #run()} and may override
 * the provided extension points.
 */
public abstract class Application implements IApplication {

    /**
     * Command line argument to specify the name of the application specific XML Config file.
     */
    protected static final char CONFIGFILE_OPTION_ID = 'c';

    /**
     * Command line argument to specify the name of Persistence.xml.
     */
    protected static final char PERSISTENCE_CONFIGFILE_OPTION_ID = 'x';


    /** The supported command line options. */
    protected static final CLOptionDescriptor[] options = new CLOptionDescriptor[]{
            new CLOptionDescriptor("config_file", CLOptionDescriptor.ARGUMENT_REQUIRED, CONFIGFILE_OPTION_ID,
                    "file to use for configuration"),
            new CLOptionDescriptor("persistence_config_file", CLOptionDescriptor.ARGUMENT_REQUIRED,
                    PERSISTENCE_CONFIGFILE_OPTION_ID, "file to use for persistence configuration")};

    /** The LOGGER. */
    private static final Logger LOGGER = Logger
            .getLogger(LogUtils.loggerName(Application.class.getName()));

    private static final Logger LOGGER_STARTUP = Logger
            .getLogger(LogUtils.loggerNameStartUp(Application.class.getName()));

    private static final Logger LOGGER_MONITOR = Logger
            .getLogger(LogUtils.loggerNameMonitor(Application.class.getName()));

    private static final String ABANDONED_SESSION_TIMEOUT_APPLICATION_CATEGORY = "AbandonedSessionTimeoutManagement";

    private static final String HEARBEAT_ENABLED_PROPERTY = "Enabled";


    /** The current PROCESS ID of this application instance. */
    private static long vmid;

    /** The configuration file. */
    protected String configFile;

    protected String persistenceConfigFile = "Persistence.xml";

    /** The environment. */
    protected String environment;

    /** Command line argument count. */
    protected int counter;

    /** The currently logged in user. */
    private User loggedInUser;

    private ServiceAppHelper serviceAppHelper;

    private ConfigurationCache configCache;

    /**
     * The Constructor. Note that constructing the Application prior to calling the
     * initialise() method is expected. Throws a TaException if no environment (ta.env) is specified.
     */
    public Application() {
        // The constructor reads ta.env from TaProperties, so the environment must already be
        // present there before initialise() reloads the properties.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>Application()");
        }
        // Jar versions are scanned only when the startup log is at info level, because scanning
        // walks every META-INF on the classpath.
        if (LOGGER_STARTUP.isInfoEnabled()) {
            logJarVersions();
        }

        // use the TaProperties class
        this.environment = TaProperties.getInstance().getProperty("ta.env");
        // A missing ta.env throws here, so no instance exists without an environment, and
        // serviceAppHelper is always set on a constructed instance.
        if (this.environment != null) {

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("environment: " + this.environment);
            }
            if (LOGGER_STARTUP.isInfoEnabled()) {
                LOGGER_STARTUP.info("environment: " + this.environment);
            }

            this.serviceAppHelper = new ServiceAppHelper(this);

        } else {
            final LocalizedMessage localizedMessage = new LocalizedMessage(
                    "No Environment specified");
            final TaException rtException = new TaException(localizedMessage);

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("environment is null", rtException);
            }
            throw rtException;
        }
    }

    /**
     * Initialises the application: properties, time zone, configuration, persistence, services,
     * dependency injection, statistics logging, JMX and user connections.
     * Implementations can override this method to modify the default behaviour of this method.
     *
     * @throws TaException the application exception
     */
    @Override
    public void initialise() throws TaException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>initialise()");
        }

        //we require UTF-8 as default platform encoding for correct
        //operation of Word Services
        checkUTF8Encoding();

        //only load TA properties for the default application type (1)
        if (this.getApplicationType() == IApplication.AT_APPLICATION) {
            initTAProperties();
        }

        //optional override of the default time zone
        initTimeZoneOverride();

        // initialise configuration, persistence, services
        initConfiguration();
        loadServices();

        // Persistence services are loaded from the resource names in the loaded configuration, so
        // this must follow initConfiguration() and loadServices().
        PersistenceManager.getInstance().loadPersistenceServices(
                Config.getInstance().getPersistenceResourceNames());

        // Class information, entity customisers, instances and XML converters depend on the loaded
        // configuration and persistence services, so they are set up only after both.
        initPostConfiguration();

        // Included config categories are read only after the main configuration and persistence
        // are available; workspace events and original-attribute tracking below depend on them.
        Config.getInstance().initialiseIncludedConfigCategories();

        this.initPostIncludedConfiguration();

        // Dependency injection is started after all configuration stages so bindings see the final
        // configuration; a failure here stops initialisation.
        this.initGuiceDependencyInjection();

        // These checks only log warnings. They never stop startup.
        this.checkConcurrentGuardIsDisabled();
        this.checkHeartBeatEnabledPropertyIsEnabled();

        // Creating the poller starts watching for config updates; terminate() stops it again.
        ConfigUpdatePoller.instance();
        LicenseUtils.initLicenseOnStartup();

        // generic extension point
        this.getServiceHelper().startServices();

        // Stats logging reads a process sequence from persistence, so it must come after
        // persistence services are loaded.
        this.initStatsLogging();

        // start JMX listening.
        TaJmxManager.initialiseJMX();

        // Opens and releases one connection per user persistence name only to resolve each
        // datasource early. Failures are logged and startup continues.
        this.initUserConnections();

        // Initialise the Business Entity Refresher
        BusinessEntityRefresher.initialise();

        StaxUtils.logStaxParsersInfo();

        // write out the current values for all JMX MBeans as a file only - useful for debugging
        // configuration
        final LoggingMBean logging = new Logging();
        // Writes the current MBean values to a file, so JMX must already be initialised.
        logging.logMBeansDynamicDataToFile();

        LOGGER.info("System.getCharacterEncoding()" + System.getProperty("file.encoding"));

        if (LOGGER_STARTUP.isInfoEnabled()) {
            // This must be the last message to be printed for the initialisation of TA
            LOGGER_STARTUP.info("SMEE. BRIVELIO TA initialisation complete.");
        }
        if (LOGGER_MONITOR.isInfoEnabled()) {
            // This must be the last message to be printed for the initialisation of TA
            LOGGER_MONITOR.info("SMEE. BRIVELIO TA initialisation complete.");
        }
    }

    private void checkUTF8Encoding() {

        Charset defaultCharset = Charset.defaultCharset();

        if (defaultCharset.equals(Charsets.UTF_8)) {
            LOGGER_STARTUP.info(String.format("Default character set is [%s] as expected",defaultCharset.name()));
            LOGGER.info(String.format("Default character set is [%s] as expected",defaultCharset.name()));
        } else {
            StringBuilder msg = new StringBuilder();

            msg.append("\n\n\n")
                    .append("*********************************************************************************************************\n")
                    .append("The Default Character set / file encoding was expected to be set to \"UTF-8\" but found \"")
                    .append(defaultCharset.name()).append("\"\n")
                    .append(" < This may affect Word Services document production >\n")
                    .append(" < Action: Start the application with -Dfile.encoding=UTF-8 >\n")
                    .append("*********************************************************************************************************\n\n\n");

            LOGGER_STARTUP.warn(msg.toString());
            LOGGER.warn(msg.toString());
        }

    }

    /**
     * Allows the default TimeZone to be overridden through the ta.timezone.override property.
     * An unrecognised TimeZone id results in a TaException.
     */
    private void initTimeZoneOverride() {
        String timeZoneOverrideId = TaProperties.getInstance().getProperty("ta.timezone.override");

        // A null or empty value leaves the JVM default time zone unchanged. Surrounding whitespace
        // is trimmed before the id is matched.
        if (timeZoneOverrideId != null && timeZoneOverrideId.length() > 0) {

            List<String> availableIds = Arrays.asList(TimeZone.getAvailableIDs());

            // Only exact ids from TimeZone.getAvailableIDs() are accepted. TimeZone.getTimeZone()
            // would otherwise fall back to GMT silently for an unknown id.
            if (!availableIds.contains(timeZoneOverrideId.trim())) {

                StringBuilder strb = new StringBuilder(150);
                strb.append("Unrecognised TimeZone Id [").append(timeZoneOverrideId.trim()).append("] specified in property [")
                        .append("ta.timezone.override").append("] - Allowed values:");
                for (String availableId : availableIds) {
                    strb.append("\n\t").append(availableId);
                }
                // The full list of valid ids is logged at fatal level so the property can be
                // corrected from the log alone.
                LOGGER.fatal(strb.toString());

                LocalizedMessage localizedMessage = new LocalizedMessage("Unrecognised TimeZone Id [" + timeZoneOverrideId.trim()
                        + "] specified in property [" + "ta.timezone.override" + "]");
                final TaException rtException = new TaException(localizedMessage);
                throw rtException;

            } else {

                TimeZone timeZoneOverride = TimeZone.getTimeZone(timeZoneOverrideId.trim());
                // This changes the default time zone for the whole JVM, not only for this
                // application.
                TimeZone.setDefault(timeZoneOverride);

                LOGGER.warn("TimeZone explicitly overridden in property [ta.timezone.override] to [" + timeZoneOverride + "]");
            }
        } else {
            LOGGER_STARTUP.info("TimeZone detected as [" + TimeZone.getDefault().getID() + "]");
        }
    }

    private void checkConcurrentGuardIsDisabled() {
        try {
            // Only a readable value of false produces the banner. An unreadable property is
            // ignored below.
            boolean enabled = ApplicationPropertyReader.getReader().getBoolean("ConcurrentGuard", "Enabled");
            if (enabled == false) {
                StringBuilder message = new StringBuilder(System.lineSeparator());
                message.append(System.lineSeparator());
                message.append(System.lineSeparator());
                message.append(System.lineSeparator());
                message.append(
                        "*****************************************************************************************************************************************************");
                message.append(System.lineSeparator());
                message.append(
                        "*****************************************************************************************************************************************************");
                message.append(System.lineSeparator());
                message.append(
                        "* The ConcurrentGuard feature has been disabled in XML Config. The application may not work as expected until this is corrected. **");
                message.append(System.lineSeparator());
                message.append(
                        "*****************************************************************************************************************************************************");
                message.append(System.lineSeparator());
                message.append(
                        "*****************************************************************************************************************************************************");
                message.append(System.lineSeparator());

                LOGGER_STARTUP.info(message.toString());
            }
        } catch (ConfigurationException ce) {
            // property not readable - nothing to report
        }
    }

    private void initGuiceDependencyInjection() throws TaException {
        try {
            GuiceSingleton.getInstance();
        } catch (TaException taEx) {
            String errorMessage = "Failed to initialise Guice Dependency Injection";
            LOGGER_STARTUP.fatal(errorMessage, taEx);
            LOGGER.fatal(errorMessage, taEx);
            throw taEx;
        }
    }

    private void checkHeartBeatEnabledPropertyIsEnabled() {
        Config.getInstance();
        Property heartBeatEnabledProperty =
                Config.getPropertyFromCategory(ABANDONED_SESSION_TIMEOUT_APPLICATION_CATEGORY, HEARBEAT_ENABLED_PROPERTY);
        // A missing property counts as false, so both an absent and a false heartbeat setting
        // produce the warning.
        boolean isHeartBeatEnabled = heartBeatEnabledProperty == null ? false : heartBeatEnabledProperty.getBoolean();
        if (!isHeartBeatEnabled) {
            LOGGER_STARTUP.warn("\n\n\n*****************************************************************************************************************************************************\n"
                    + "*****************************************************************************************************************************************************\n"
                    + "* There was an issue reading XML Configuration properties. The property "
                    + ABANDONED_SESSION_TIMEOUT_APPLICATION_CATEGORY + "." + HEARBEAT_ENABLED_PROPERTY
                    + " should not be false. This may result in long living http sessions on the server. **\n"
                    + "*****************************************************************************************************************************************************\n"
                    + "***************************************************************************************************************************************************** \n");
        }
        
    }
    private void initStatsLogging() {
        // initialise vmid
        setVmid();

        // Determine if statsLogging is switched on.
        IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration();
        // Stats logging is on by default. Only an explicit value other than "true" (case ignored)
        // turns it off, as Boolean.valueOf treats every other string as false.
        if (config.getApplicationProperty("StatsLogging", "StatsLogging") == null) {
            TAStatsLogger.calculateStartup();
        } else {
            Boolean statsLoggingOn = Boolean.valueOf(config.getApplicationProperty("StatsLogging", "StatsLogging"));
            if (statsLoggingOn) {
                TAStatsLogger.calculateStartup();
            }
        }

        if (LOGGER_STARTUP.isInfoEnabled()) {
            LOGGER_STARTUP.info(
                    "If STATS logging is used, format is:, STATS, methodName, executionTime,numberObjsPassed, numberObjsReturned, classId, instanceId, relName, faultRel,domainId, instanceId, sequenceName");
        }
    }

    private void initUserConnections() {
        String[] names = Config.getInstance().getUserPeristenceNames();
        for (String name : names) {
            if (LOGGER_STARTUP.isInfoEnabled()) {
                LOGGER_STARTUP.info("Attempting to get a user connection, this should resolve the datasource for the " + name
                        + " user connection");
            }

            try {
                Connection connection = Workspace.getUserConnection(name);
                Factory.getConnectionSupplier().releaseConnection(connection);
            } catch (Exception e) {
                LOGGER.error("Cannot get connection at start up, " + e.getMessage());
            }

        }
    }

    /**
     * Initialise TA properties. We should fail fast here if the required properties are not set.
     * These are the minimum ta.* properties that we require regardless of which extra properties
     * are loaded.
     */
    private void initTAProperties() {

        // Logs each property source as it loads. The main log gets a formatted listing and the
        // startup log gets the raw Properties.
        final Action2<TaPropertiesBuilder.PropertyFile, Properties> handlePropertiesLoad
                = new Action2<TaPropertiesBuilder.PropertyFile, Properties>() {
            @Override
            public void apply(TaPropertiesBuilder.PropertyFile taPropertyFile, Properties properties) {
                String taPropertyFileName = taPropertyFile.getName();

                if (LOGGER.isInfoEnabled()) {
                    StringBuffer propertiesAsString = new StringBuffer();

                    // print to a StringBuffer instead of a PrintWriter
                    PrintArrayList.print(propertiesAsString, properties);
                    LOGGER.info("TA properties read from [" + taPropertyFileName + "] " + propertiesAsString.toString());
                }

                if (LOGGER_STARTUP.isInfoEnabled()) {
                    LOGGER_STARTUP.info("TA properties read from [" + taPropertyFileName + "] " + properties);
                }
            }
        };

        // Any failure on a property file is mapped to a localized key by exception type and
        // rethrown as a ConfigurationException, which stops initialisation. FileNotFoundException
        // is checked first because it is a subclass of IOException.
        final Action2<TaPropertiesBuilder.PropertyFile, Exception> handlePropertiesError
                = new Action2<TaPropertiesBuilder.PropertyFile, Exception>() {
            @Override
            public void apply(TaPropertiesBuilder.PropertyFile taPropertyFile, Exception exception) {
                String taPropertyFileName = taPropertyFile.getName();

                final String errorMessage;
                final String localizedMessageKey;

                if (exception instanceof FileNotFoundException) {
                    errorMessage = "Cannot locate TA properties file: " + taPropertyFileName;
                    localizedMessageKey = "APPLCT_MISSING_INIT_PROPERTIES";
                } else if (exception instanceof IOException) {
                    errorMessage="Cannot read TA properties file: " + taPropertyFileName;
                    localizedMessageKey = "APPLCT_READ_FAIL_INIT_PROPERTIES";
                } else {
                    errorMessage="Unknown error while loading TA properties file: " + taPropertyFileName;
                    localizedMessageKey = "APPLCT_UNKNW_FAIL_INIT_PROPERTIES";
                }

                LOGGER_STARTUP.error(errorMessage,exception);
                LOGGER.fatal(errorMessage, exception);

                final LocalizedMessage lmsg = new LocalizedMessage(localizedMessageKey,taPropertyFileName);
                throw new ConfigurationException(exception, lmsg);
            }
        };

        LOGGER_STARTUP.info("Initializing TA Properties");

        // attempt to load the TA properties from all sources and save them
        final Properties properties = TaPropertiesBuilder
                .builder()
                .fromDefaultFile()
                .fromTestFile()
                .fromEnvironment()
                .fromJvm()
                .fromDevFile()
                .onLoad(handlePropertiesLoad)
                .onError(handlePropertiesError)
                .build();

        // Replaces the whole property set used by TaProperties, including the ta.env read in the
        // constructor.
        TaProperties.getInstance().setProperties(properties);

        // these must exist for TA to function correctly
        final String taHome = TaProperties.getInstance().getProperty("ta.home");
        final String persistenceConfigFile = TaProperties.getInstance().getProperty("persistence.configuration");
        final String configFile = TaProperties.getInstance().getProperty("configuration");
        final String environment = TaProperties.getInstance().getProperty("ta.env");

        // ta.home, configuration and ta.env are required. persistence.configuration is logged and
        // reported but may be null.
        if (taHome == null || configFile == null || environment == null) {
            LOGGER_STARTUP.error("Initialisation parameters are invalid. They are: ");
            LOGGER_STARTUP.error("ta.home=" + taHome);
            LOGGER_STARTUP.error("persistence.configuration=" + persistenceConfigFile);
            LOGGER_STARTUP.error("configuration=" + configFile);
            LOGGER_STARTUP.error("ta.env=" + environment);
            final String errorMessage = String.format("<<initTAProperties(), taHome=%s, configFile=%s, "
                            + "environment=%s, persistenceConfigFile=%s",
                    taHome,
                    configFile,
                    environment,
                    persistenceConfigFile);
            LOGGER.fatal(errorMessage);

            // Make LocalizedMessage of "APPLCT_INVALID_INIT_ARGS",(taHome, configFile, environment, persistenceConfigFile)
            Object[] errorArray = {taHome, configFile, environment, persistenceConfigFile};
            final LocalizedMessage lmsg = new LocalizedMessage("APPLCT_INVALID_INIT_ARGS", errorArray);
            throw new ConfigurationException(lmsg);
        }

    }

    /**
     * Load the application configuration.
     */
    private void initConfiguration() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>initConfiguration()");
        }

        // The environment was fixed in the constructor, and configFile and persistenceConfigFile
        // come from processArguements() or their defaults, so arguments must be processed before
        // initialise() for a command-line config file to take effect.
        this.getServiceHelper().loadConfiguration(this.environment, this.configFile, this.persistenceConfigFile);
        // Runs only after loadConfiguration(), because the cache reads the application name from
        // the loaded configuration.
        this.getConfigurationCache().init();
    }

    /**
     * Initialise post configuration.
     */
    private void initPostConfiguration() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>initPostConfiguration()");
        }

        ClassInformationManagerImpl.loadClassInfoManager();
        EntityCustomiserManager.getInstance();
        InstanceManager.getInstance();

        XMLConverterFactory.getInstance();
    }

    private void initPostIncludedConfiguration() {

        // start the listening to events
        WorkspaceEventSourceImpl.init();
        OriginalAttributesTrackingConfig.initTrackOriginalAttributes();//initialise original Attributes Tracking
    }

    // ---------------------------------------------------------------------------------------------
    // Getters / Setters
    // ---------------------------------------------------------------------------------------------

    /**
     * Gets the service helper.
     *
     * @return serviceAppHelper
     */
    @Override
    public ServiceAppHelper getServiceHelper() {
        if (this.serviceAppHelper != null) {
            return this.serviceAppHelper;
        } else {
            final LocalizedMessage localizedMessage = new LocalizedMessage(
                    "ServiceAppHelper is null");

            throw new TaException(localizedMessage);
        }
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#terminate()
     */
    @Override
    public void terminate() throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>terminate");
        }

        this.terminate(false);
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#terminate(boolean)
     */
    @Override
    public void terminate(final boolean logoff) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>terminate (" + logoff + ")");
        }

        // If requested and we have a logged on user then log out.
        if (logoff && this.loggedInUser != null) {

            try {
                this.getSecurityService().logoffUser(this.loggedInUser.getUserId());
            } catch (TaException e) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info(">> failed to logoff user " + this.loggedInUser.getUserId(), e);
                }
            }
        }

        // Services stop first, then JMX, then the configuration cache is cleared, and polling
        // stops last.
        this.getServiceHelper().stopServices();
        TaJmxManager.terminateJMX();

        // clear the configuration
        this.getConfigurationCache().clearApplicationCache();

        // Stop polling for Config changes
        ConfigUpdatePoller.instance().stopPolling();
    }

    /**
     * Run the user interface.
     *
     * @throws TaException the application exception
     */
    @Override
    public abstract void run() throws TaException;

    /**
     * Utility method to process the command line arguments. Supports config_file (-c) and
     * persistence_config_file (-x).
     * <p>
     * Subclasses can override getCLOptions() to support their argument types
     *
     * @param args the arguements to process (converted to CLArgsParser for ease of use)
     * @return the cL args parser, or null if the arguments could not be parsed
     * @throws TaException the ta exception
     */
    @Override
    public CLArgsParser processArguements(final String[] args) throws TaException {
        // parse the command line arguements into an options structure

        this.getServiceHelper().setArguments(args);

        // Subclasses may supply more options through getCLOptions(). Option ids other than c and x
        // are accepted and left to the subclass.
        final CLOptionDescriptor[] allOptions = getCLOptions();
        if (LOGGER.isInfoEnabled()) {
            final StringBuffer argsSb = new StringBuffer("");
            PrintArrayList.print(argsSb, args, ",");
            LOGGER.info(">>processArguments(String[] args=" + argsSb.toString() + ")");
        }
        final CLArgsParser parser = new CLArgsParser(args, allOptions);

        // check that the command line is ok
        if (null != parser.getErrorString()) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(">>Error while parsing: " + parser.getErrorString());
            }

            return null;
        }

        final List clOptions = parser.getArguments();
        final int size = clOptions.size();
        CLOption option;

        for (int i = 0; i < size; i++) {
            option = (CLOption) clOptions.get(i);

            switch (option.getId()) {

                case CONFIGFILE_OPTION_ID:

                    this.configFile = option.getArgument();
                    // counter counts recognised options, so a repeated option is counted once per
                    // occurrence, and the last value given wins.
                    this.counter++;
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("configFile: " + this.configFile);
                    }
                    if (LOGGER_STARTUP.isInfoEnabled()) {
                        LOGGER_STARTUP.info("configFile: " + this.configFile);
                    }

                    break;

                case PERSISTENCE_CONFIGFILE_OPTION_ID:

                    this.persistenceConfigFile = option.getArgument();
                    // check name
                    if (!this.persistenceConfigFile.toLowerCase().endsWith("persistence.xml")) { throw new TaException(
                            "The name of the persistence config file - "
                                    + this.persistenceConfigFile
                                    + " does not follow the required naming convention. The file name and extension must end with persistence.xml."); }
                    this.counter++;
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("persistenceConfigFile: " + this.persistenceConfigFile);
                    }
                    if (LOGGER_STARTUP.isInfoEnabled()) {
                        LOGGER_STARTUP.info("persistenceConfigFile: " + this.persistenceConfigFile);
                    }

                    break;
                default:
                    break;
            }
        }

        return parser;
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#getApplicationType()
     */
    @Override
    public int getApplicationType() {
        // The application type is always 1, which is the type for which initialise() loads the TA
        // properties.
        int retValue = IApplication.AT_APPLICATION;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getApplicationType(): return=1");
        }

        return IApplication.AT_APPLICATION;
    }

    /**
     * Sets the vmid from the next value of the process sequence.
     */
    private static void setVmid() {
        // The persistence service is resolved for id 1000 and used to draw the sequence value.
        final String persistenceName = PersistenceUtils.getPersistenceServiceName(OSUser.CLASSID);
        vmid = Workspace.getNextSequenceId("SSTATPROCESS", persistenceName);

        if (LOGGER_STARTUP.isInfoEnabled()) {
            LOGGER_STARTUP.info("<< setVmid() VMID set to : " + vmid);
        }
        if (LOGGER_MONITOR.isInfoEnabled()) {
            LOGGER_MONITOR.info("<< setVmid() VMID set to : " + vmid);
        }
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#getVmid()
     */
    @Override
    public long getVmid() {
        return vmid;
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#logMessage(java.lang.String)
     */
    @Override
    public void logMessage(final String msg) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(msg);
        }
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#logError(java.lang.String)
     */
    @Override
    public void logError(final String msg) {
        if (LOGGER.isEnabledFor(Level.ERROR)) {
            LOGGER.error(msg);
        }
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#getConfiguration()
     */
    @Override
    public IConfigurationManager getConfiguration() throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getConfiguration()");
        }

        return this.getConfigurationCache();
    }

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------

    /**
     * Gets the config file.
     *
     * @return the configFile
     */
    public String getConfigFile() {
        return this.configFile;
    }

    /**
     * Sets the config file.
     *
     * @param configFile the configFile to set
     */
    public void setConfigFile(final String configFile) {
        this.configFile = configFile;
    }

    /**
     * Load application services.
     *
     * @throws TaException the application exception
     */
    @Override
    public void loadServices() throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>loadServices()");
        }

        // embedded servers choose their connection supplier before services are loaded
        if (this instanceof EmbeddedServer) {
            ((EmbeddedServer) this).selectConnectionSupplier();
        }

        this.getServiceHelper().loadServices();
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#securityLogon()
     */
    @Override
    public boolean securityLogon() throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>securityLogon");
        }

        boolean ret = false;
        final ISecurity validator = this.getSecurityService();
        // A null security service throws with the key NO_SEC_SRV instead of returning false.
        if (validator == null) { throw new TaException("NO_SEC_SRV"); }

        // Display logon form
        this.loggedInUser = Logon.showLogonDialog(new JFrame("Temp"), validator);
        if (this.loggedInUser != null) {
            // the dialog logs on in the event thread: the user is current there, not yet here
            TaContext.getCurrentTaContext().setUser(this.loggedInUser);
            ret = true;
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("<<securityLogon() return=" + ret);
            }
        }

        return ret;
    }

    /**
     * Logs on the given user without a password check.
     *
     * @param userName the user name
     * @return true if the logon succeeded
     * @throws TaException the ta exception
     */
    public boolean securityLogon(final String userName) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>securityLogon(String userName=" + userName + ")");
        }

        boolean ret = false;

        final UserHolder user = new UserHolder();
        final DateTimeHolder lastLogon = new DateTimeHolder();
        final IntegerHolder unsuccessful = new IntegerHolder();
        final boolean update = true;

        // The holders are filled by loginUser. With update true, logon details are written back
        // for the user.
        final short status = TASecurity.loginUser(userName, user, lastLogon, unsuccessful, update);
        // 0 indicates a successful login
        if (status == 0) {
            this.loggedInUser = user.getValue();
            ret = true;
        } else {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Failed to log on user [" + userName + "], error: \n" + ISecurity.LOGIN_MESSAGES[status]);
            }
            ret = false;
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<securityLogon(String,String) return=" + ret);
        }

        return ret;
    }

    /**
     * Do a security logon for the given user. The supplied password is ignored.
     *
     * @throws TaException
     * @deprecated Use the securityLogon(userName) method instead
     */
    @Deprecated
    public boolean securityLogon(String userName, String password) throws TaException {
        return securityLogon(userName);
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#getName()
     */
    @Override
    public String getName() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getName()");
        }

        String appName = null;

        // If the configuration cache is present, then we can use this directly
        if (this.configCache != null) {
            // A cache already in place means configuration was loaded, so the name comes from the
            // cache without touching Config again.
            appName = this.configCache.getApplicationName();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("<<getName() return=" + appName + "{ConfigurationCache}");
            }

            return appName;
        } else {
            // The first call resolves the name through Config and builds the configuration cache
            // as a side effect, so later calls take the branch above.
            appName = Config.getInstance().getApplicationName();
            this.configCache = ConfigurationCache.instance(appName, this.environment);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("<<getName() return=" + appName + "{ConfigurationManager}");
            }
            return appName;
        }
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#getConfigFileName()
     */
    @Override
    public String getConfigFileName() {
        if (this.configFile != null) {
            return this.configFile;
        } else {
            // "?" stands for an unset config file, so callers never receive null.
            return "?";
        }
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#setLockingPolicy(java.lang.String, int)
     */
    @Override
    public final void setLockingPolicy(final String persistenceService, final int policy) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setLockingPolicy(String persistenceService=" + persistenceService + ", int policy=" + policy + ")");
        }
        // The policy is stored in the configuration cache, while getLockingPolicy reads from
        // LocksCollection.
        this.getConfigurationCache().putLockingPolicy(persistenceService, policy);
    }

    @Override
    public final int getLockingPolicy(final String persistenceService) {
        return LocksCollection.getLockingPolicy(persistenceService);
    }

    /**
     * Gets the logged in user.
     *
     * @return the loggedInUser
     */
    @Override
    public User getLoggedInUser() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getLoggedInUser() return=" + this.loggedInUser);
        }
        return this.loggedInUser;
    }

    /**
     * Sets the logged in user.
     *
     * @param user the loggedInUser to set
     */
    protected void setLoggedInUser(final User user) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setLoggedInUser(User user=" + user + ")");
        }
        this.loggedInUser = user;
    }

    /**
     * Checks for logged in user.
     *
     * @return true, if successful
     * @throws TaContextException the ta context exception
     */
    public boolean hasLoggedInUser() throws TaContextException {
        final boolean hasUser = (this.getLoggedInUser() != null);
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<hasLoggedInUser(), return=" + hasUser);
        }
        return hasUser;
    }

    /**
     * Gets the persistence.
     *
     * @param persistence the persistence
     * @return IPersistence
     */
    public IPersistence getPersistenceService(final String persistence) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getPersistenceService(String persistence=" + persistence + ")");
        }

        return PersistenceManager.getInstance().getPersistenceService(persistence);
    }

    /**
     * Gets the security service.
     *
     * @return the security service
     * @throws ApplicationException the application exception
     */
    @Override
    public ISecurity getSecurityService() throws ApplicationException {
        return SecurityImpl.getInstance();
    }

    /**
     * Gets the security service.
     *
     * @param securityServiceName the security service name
     * @return the security service
     * @throws ApplicationException the application exception
     * @deprecated Use the getSecurityService() method instead
     */
    @Deprecated
    public final ISecurity getSecurityService(final String securityServiceName) throws ApplicationException {
        return this.getSecurityService();
    }

    /**
     * Clear the application reflection enum cache.
     */
    @Override
    public void clearEnumCache() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>clearEnumCache()");
        }
        EnumCache.instance().clear();
    }

    /**
     * Clear the application reflection enum cache for a single domain.
     *
     * @param domainId the domain id
     */
    @Override
    public void clearEnumCache(final int domainId) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>clearEnumCache(int domainId=" + domainId + ")");
        }
        EnumCache.instance().remove(domainId);
    }

    /**
     * Clear the application config cache by purging the category cache.
     */
    @Override
    public void clearConfigurationCache() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>clearConfigurationCache()");
        }
        this.getConfigurationCache().purgeCategoryCache();
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#save(boolean)
     */
    @Override
    public int save(boolean param) {
        throw new UnsupportedOperationException("Method save(...) not yet implemented.");
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.application.IApplication#getProperty(java.lang.String)
     */
    @Override
    public String getProperty(String property) {
        return TaProperties.getInstance().getProperty(property);
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        final StringBuilder strb = new StringBuilder(100);
        strb.append(super.toString());
        strb.append(" configFile:").append(this.configFile);
        strb.append(" environment:").append(this.environment);
        strb.append(" loggedInUser:").append(this.loggedInUser);
        strb.append(" serviceAppHelper:").append(this.serviceAppHelper);
        return strb.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Protected methods
    // ---------------------------------------------------------------------------------------------

    /**
     * The CLOptions to use.
     *
     * @return the CL options
     */
    protected CLOptionDescriptor[] getCLOptions() {
        return options;
    }


    /**
     * Gets the configuration cache.
     *
     * @return the configuration cache
     */
    private ConfigurationCache getConfigurationCache() {
        // Returns the cached instance once set. Otherwise the cache is built from getName(), which
        // may itself set configCache while resolving the name from Config; the assignment below
        // then replaces it with an instance for the same name and environment.
        if (this.configCache != null) {
            return this.configCache;
        }

        ConfigurationCache configCache = this.configCache;
        // getName() is called before the environment is used, so Config must already hold the
        // application name at this point; initConfiguration() therefore calls this only after
        // loadConfiguration().
        this.configCache = ConfigurationCache.instance(this.getName(), this.environment);
        return this.configCache;

    }

    /**
     * Get the JMX Host
     */
    @Override
    public String getJmxHost() {
        // The HTTP connector takes priority over RMI. With neither running the host is "Unknown
        // host" and the port is -1.
        String jmxHost = "Unknown host";
        if (TaHttpConnector.isRunning()) {
            jmxHost = TaHttpConnector.getJmxHost();
        } else if (TaRmiConnector.isRunning()) {
            jmxHost = TaRmiConnector.getJmxHost();
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getJmxHost(), return = " + jmxHost);
        }
        return jmxHost;
    }

    /**
     * Get the JMX Port
     */
    @Override
    public int getJmxPort() {
        int jmxPort = -1;
        if (TaHttpConnector.isRunning()) {
            jmxPort = TaHttpConnector.getJmxPort();
        } else if (TaRmiConnector.isRunning()) {
            jmxPort = TaRmiConnector.getJmxPort();
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getJmxPort(), return = " + jmxPort);
        }
        return jmxPort;
    }

    /**
     * Creates a log file entry with information regarding the brivelio_ta Jar files currently in the classpath,
     * identified by a jar path containing brivelio_ta
     */
    private void logJarVersions() {

        StringBuilder outputstrBuilder = new StringBuilder(40);
        outputstrBuilder.append("\nBRIVELIO TA Library Versions:\n");

        // process all of the META-INF in the classpath
        final String prefix = "brivelio_ta";
        try {
            // Each jar on the classpath contributes a META-INF URL. For a jar the path looks like
            // "file:/lib/brivelio_ta_x.jar!/META-INF".
            Enumeration<URL> enumURLs = this.getClass().getClassLoader().getResources("META-INF");

            // parse the path to isolate the jar file location
            Pattern pattern = Pattern.compile("(.*?)!/META-INF");

            // find each resource object ending in META-INF
            while (enumURLs.hasMoreElements()) {

                // isolate the path of the URL
                URL url = enumURLs.nextElement();

                // extract the jar path information only
                Matcher matcher = pattern.matcher(url.getPath());

                // find regex data for the jar path and look for brivelio_ta prefix
                if (matcher.find() && matcher.group(1).contains(prefix)) {

                    // add the jar info
                    outputstrBuilder = addJarInfo(URLDecoder.decode(
                        matcher.group(1).replace("file:", "").replace("+", "%2B"), "UTF-8"), outputstrBuilder);
                }
            }
        } catch (Exception ex) {
            // Any scan failure is logged and the partial listing is still written out.
            LOGGER_STARTUP.info(ex.toString());
        }

        // write to start up log file
        LOGGER_STARTUP.info(outputstrBuilder.toString());
    }

    /**
     * Helper method to extract and format the version information from the manifest
     * @param location
     * @param outputStringBuilder
     * @return The updated StringBuilder
     */
    private StringBuilder addJarInfo(final String location, StringBuilder outputStringBuilder) {
        // get the manifest and print relevant records
        try (JarFile jarFile = new JarFile(location)) {

            Manifest manifest = jarFile.getManifest();

            // field and line lengths
            int columnSize = 45;

            // if manifest exists extract info
            if (null != manifest) {

                // indent
                outputStringBuilder.append("    ");

                // write out the name of the jar to the start of buffer
                File myFile = new File(location);
                String jarName = myFile.getName();

                // construct name field and append to buffer
                StringBuilder column1Value = new StringBuilder();
                column1Value.append("Name: [" + jarName + "]");

                // make sure column is at least the minimum width
                while (column1Value.length() < columnSize) {

                    // pad columns with spaces
                    column1Value.append(" ");
                }

                // write the first field in the line
                outputStringBuilder.append(column1Value);

                // add the version and date built
                outputStringBuilder = addColumnValue(outputStringBuilder, "Implementation-Version", columnSize, manifest, "Version");
                outputStringBuilder = addColumnValue(outputStringBuilder, "Implementation-Date", columnSize, manifest, "Date Built");

                // end of line
                outputStringBuilder.append("\n");
            }
        } catch (IOException ex) {
            outputStringBuilder.append(ex.toString());
        }

        return outputStringBuilder;
    }

    /**
     * add a single code line to the startup log with the specified attribute value
     * @param writeBuffer
     * @param manifestAttribute
     * @param columnSize
     * @param manifest
     * @param logName
     * @return The updated StringBuilder
     */
    private StringBuilder addColumnValue(StringBuilder writeBuffer, final String manifestAttribute, int columnSize, Manifest manifest, String logName) {

        // get all the attributes from the manifest
        Attributes attribs = manifest.getMainAttributes();

        // convert attributes to a parsable structure
        Object[] entries = attribs.entrySet().toArray();

        // used to only print values that contain Version or Date Built entries
        boolean foundAttribute = false;

        // search through attributes for elements that match manifest attribute
        for (Object entry : entries) {

            // create a string each line from manifest
            String manifestLine = String.valueOf(entry);

            // split on equals sign to parse out the right hand side of the equation
            String[] parts = manifestLine.split("=");

            // extract the value
            String value = parts[1];

            // write the parsed line to the output
            if (manifestLine.contains(manifestAttribute)) {

                // create the column line
                StringBuilder columnValue = new StringBuilder();
                columnValue.append(logName).append(": [").append(value).append("]");

                // make sure the column is at least the minimum width
                while (columnValue.length() < columnSize) {

                    // pad columns with spaces
                    columnValue.append(" ");
                }

                // write to output buffer
                writeBuffer.append(columnValue);

                // yes, I found the value
                foundAttribute = true;
            }
        }

        // if we did not find the value indicate this for logging
        if (!foundAttribute) {

            // create default column line
            StringBuilder columnValue = new StringBuilder();
            columnValue.append(logName).append(": [Unknown]");

            // make sure the column is at least the minimum width
            while (columnValue.length() < columnSize) {

                // pad columns with spaces
                columnValue.append(" ");
            }

            // write entry
            writeBuffer.append(columnValue);
        }

        return writeBuffer;
    }

}
