package com.brivelio.ta.configuration.server;

import com.brivelio.ta.application.DaemonThread;
import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.application.ITa;
import com.brivelio.ta.application.Server;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.ConfigurationResource;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceManager;
import com.brivelio.ta.util.LogUtils;

import java.util.List;
import java.util.Properties;

import org.apache.avalon.excalibur.cli.CLArgsParser;
import org.apache.avalon.excalibur.cli.CLOption;
import org.apache.avalon.excalibur.cli.CLOptionDescriptor;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Server responsible for hosting the configuration service.
 * It also runs a service for saving changes made to this configuration as
 * it is updated.
 */
public class ConfigurationServer extends Server {

    private static final Logger
        LOGGER = Logger.getLogger(
            LogUtils.loggerName(ConfigurationServer.class.getName()));

    /** Configuration category for the configuration manager service. */
    public static final String CTG_CFG_SERVICE = "ConfigurationManagerService";
    /** Configuration property name for write period. */
    public static final String PRP_WRITE_PERIOD = "WritePeriod";

    /** Options -c (configuration file) and -x (persistence configuration file). */
    private static final CLOptionDescriptor[] options = {
        new CLOptionDescriptor("config_file",
                               CLOptionDescriptor.ARGUMENT_REQUIRED,
                               (int) 'c',
                               "file to use for o2k configuration"),
        new CLOptionDescriptor("persistence_config_file", CLOptionDescriptor.ARGUMENT_REQUIRED, (int) 'x',
                               "file to use for the persistence configuration")
    };

    /** Name of the configuration file. */
    private String configurationFile;
    /** Name of the persistence configuration file. */
    private String persistenceConfigurationFile = "Persistence.xml";
    /** Configuration object. */
    private ConfigurationResource configuration;
    /** Daemon thread to write the configuration. */
    private DaemonThread writer;
    /** Command line args. */
    private String[] args;

    /**
     * Starting point for launching this program.
     * @param args command line args
     */
    public static void main(final String[] args) {
        // The lifecycle runs in order: initialise parses the arguments and calls initialise here,
        // run blocks until the server stops, and terminate follows only when run returns normally.
        try {
            IApplication app = new ConfigurationServer();
            ITa ta = Ta.getInstance();
            ta.initialise(app, args);
            ta.run();
            ta.terminate();
        } catch (TaException e) {
            // A TaException anywhere in the lifecycle ends main after printing, and terminate is
            // skipped.
            System.err.println("Error: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Return the name of this application.
     * 
     * @return the name of this application. <code>String</code>
     */
    public String getName() {
        return "ConfigurationManager Server";
    }

    /**
     * Validate the remaining command line arguments.
     * 
     * @param args arguments passed in via the command line, less those consumed by the
     * <code>Ta</code> class
     * @return a command line arguments parser <code>CLArgsParser</code>
     * @throws TaException if an error occurs
     */
    public CLArgsParser processArguements(final String[] args)
        throws TaException {
        if (LOGGER.isInfoEnabled())
            LOGGER.info("=== processArguments ===");
        // The same options also serve the server's start (super.initialise).
        super.processArguements(args);

        CLArgsParser parser = new CLArgsParser(args, options);

        // Print errors, if any
        if (null != parser.getErrorString()) {
            if (LOGGER.isEnabledFor(Level.ERROR))
                LOGGER.error(">>Error while parsing: "
                        + parser.getErrorString());
        }

        // walk the arguments in order
        List clOptions = parser.getArguments();
        int size = clOptions.size();
        // Options are applied in command line order, so a repeated option leaves the last value
        // given.
        for (int i = 0; i < size; i++) {
            CLOption option = (CLOption) clOptions.get(i);
            switch (option.getId()) {
                case 'c':
                    configurationFile = option.getArgument();
                    if (LOGGER.isInfoEnabled())
                        LOGGER.info(" configurationFile: " + configurationFile);
                    break;

                case 'x':
                    persistenceConfigurationFile = option.getArgument();
                    if (LOGGER.isInfoEnabled())
                        LOGGER.info(" persistenceConfigurationFile: " +
                                persistenceConfigurationFile);
                    break;

                default:
                    break;
            }
        }

        // The arguments are kept as passed in, whether or not they parsed cleanly.
        this.args = args;

        return parser;
    }

    /**
     * Initialise the configuration service.
     * 
     * @throws TaException if an error is encountered
     */
    public void initialise() throws TaException {
        // The server's own start: TA properties, configuration, persistence, services.
        super.initialise();

        // Was a config file name presented on the command line?
        if (configurationFile != null) {
            // Initialise the configuration
            ConfigurationResource cm = new ConfigurationResource();
            // environment is the one Application read from ta.env.
            configuration = cm.getInstance(environment, configurationFile,
                    persistenceConfigurationFile);

            // register ConfigurationService
            ServiceManager.getInstance().initialise(getName(), configuration);
        }
    }

    /**
     * Run a new thread to write changes to the configuration.
     * 
     * @throws TaException if an error occurs
     */
    public void run() throws TaException {

        // write changes to config
        startWriter();

        super.run();

        // The writer is stopped before the final write so the periodic save and the last full
        // write do not overlap.
        stopWriter();

        // write config
        if (configuration != null) {
            configuration.writeConfiguration();
        }
    }

    /**
     * Begin writing changes in the configuration to persistent store
     * 
     * @throws TaException if an error is encountered
     */
    private void startWriter() throws TaException {
        writer = createWriter();
        writer.start();
    }

    /**
     * Stop writing changes in the configuration to persistent store
     */
    private void stopWriter() {
        writer.stop();
    }

    /**
     * Create a new writer.
     *
     * @return  a configuration writer <code>DaemonThread</code>
     * @throws TaException if an error occurs
     */
    private DaemonThread createWriter() throws TaException {

        // find the interval to write the configuration
        // if the property does not exist provide a default
        String writePeriod = String.valueOf(10000);
        // identify the service by the name of the current application
        String name = Ta.getInstance().getApplication().getName();
        // The period is looked up under the running application's name, category
        // ConfigurationManagerService, property WritePeriod; only a non-null value replaces the
        // default.
        String value =
            getConfiguration().getApplicationProperty(
                name,
                CTG_CFG_SERVICE,
                PRP_WRITE_PERIOD);
        if (value != null)
            writePeriod = value;

        // initialise the writer
        Properties initProperties = new Properties();
        initProperties.setProperty(
            "writePeriod",
            writePeriod);
        initProperties.setProperty(
            "configuration",
            environment);
        DaemonThread writer = new ConfigurationWriter();
        String daemonName = "ConfigurationWriter." + environment;
        writer.initialise(daemonName, initProperties);
        return writer;
    }
}
