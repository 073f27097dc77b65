package com.brivelio.ta.services;

import com.brivelio.ta.application.Application;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.ConfigurationResource;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.io.PrintWriter;

import org.apache.log4j.Logger;

/**
 * Lists the services loaded from the configuration information.
 */
public class ListServices
    {
    // Type-safe logger
    static final Logger logger
    = Logger.getLogger(LogUtils.loggerName(ListServices.class.getName()));

    /**
     * Application which wraps a ListServices.
     */
    public static class ListServicesApplication extends Application
        {
        //---------------------------------------------------------------------
        /**
         * Get the Application name.
         * @return String           Application Name.
         */
        public  String getName()
            {
            return "ListServices";
            }


        //---------------------------------------------------------------------
        /**
         * Initialise ListServices.
         * @throws TaException
         */
        public void initialise() throws TaException
            {
            // Configuration must be loaded before services, as loadServices relies on it.
            getServiceHelper().loadConfiguration(this.environment,
                    this.configFile, this.persistenceConfigFile);
            // The false argument is passed through unchanged to the service helper.
            getServiceHelper().loadServices(false);
            // Ta.initialise then reads the database date through the first persistence service.
            com.brivelio.ta.persistence.PersistenceManager.getInstance().loadPersistenceServices(
                    com.brivelio.ta.config.repository.Config.getInstance().getPersistenceResourceNames());
            }

        //-------------------------------------------------------------------------
        /**
         * Main run loop for ListServices.
         * Lists the services to standard output, using the application name.
         * @throws TaException
         */
        public void run() throws TaException
            {
            if (ListServices.logger.isInfoEnabled())
                {
                ListServices.logger.info("=== run ===");
                }

            // Autoflush is on, so each println reaches standard output immediately.
            PrintWriter printWriter = new PrintWriter(System.out, true);

            try
                {
                // Uses the application name from the base class, not the one returned by getName
                // above.
                ListServices.listServices(printWriter, super.getName());
                printWriter.flush();
                }
            finally
                {
                // Closing this writer also closes System.out, so nothing else can print to
                // standard output after run returns.
                printWriter.close();
                }
            }
        }

    /** Separates the configuration manager from the other service names. */
    private static final String COMMA_WS = ", ";

    /**
     * Used only as labels in the listing, not as lookup keys.
     */
    private static final String PROVIDER_PROP = "ProviderType";
    private static final String MIDDLEWARE_PROP = "MiddlewareType";

    /**
     * Four spaces per indent level in the listing.
     */
    private static final String TAB = "    ";

    // loaded by service manager
    private static final String CONFIGURATION_MANAGER = "ConfigurationManager";

    /** The name of the Application that these services are associated with. */
    private final String applicationName;

    private final ConfigurationResource configurationManager;

    //-------------------------------------------------------------------------
    /**
     * Construct.
     * @param applicationName   The name of the Application.
     * @param configurationManager The configuration manager.
     */
    public ListServices(final String applicationName,
                        final ConfigurationResource configurationManager)
        {
        this.applicationName = applicationName;
        this.configurationManager = configurationManager;
        }

    //-------------------------------------------------------------------------
    /**
     * Lists the services and their properties ProviderType and MiddlewareType
     * from the ConfigurationManager.
     * @param printWriter       Where to write the listing.
     * @param applicationName   The name of the Application.
     * @throws ConfigurationException
     * @throws ServiceException
     */
    public static void listServices(PrintWriter printWriter,
                                    final String applicationName)
                                        throws ConfigurationException,
                                               ServiceException
        {
        // get the configuration manager
        ConfigurationResource configurationManager =
        ServiceManager.getInstance().getConfigurationResource();

        // A fresh lister per call, so the static entry point holds no state between calls.
        ListServices lister = new ListServices(applicationName, configurationManager);
        lister.listServices(printWriter);
        }

    //-------------------------------------------------------------------------
    /**
     * Lists the services and their properties ProviderType and MiddlewareType
     * from the ConfigurationManager.
     * @param printWriter       Where to write the listing.
     */
    public void listServices(PrintWriter printWriter)
                                        throws ConfigurationException,
                                               ServiceException
        {
        // The header is printed before any lookup, so it appears even if a lookup below throws.
        printWriter.println("Listing services loaded for application " + applicationName);

        // The result is discarded here; showServices calls getServices again for its own line.
        getServices();

        showServices(printWriter);
        // Runs after the services list, so the ORB line is always last.
        showORBVendorClassName(printWriter);
        }

    //-------------------------------------------------------------------------
    /**
     * Shows the ORB Vendor class name as a config property.
     * @param printWriter       Where to write the listing.
     * @throws ConfigurationException
     * @throws ServiceException
     */
    private void showORBVendorClassName(PrintWriter printWriter)
                                                    throws ConfigurationException,
                                                           ServiceException
        {
        String vendorClassName = configurationManager.getApplicationProperty(
                IServicesConfig.CTG_ORB, IServicesConfig.PRP_ORB_VENDOR);
        // A missing vendor property is silent rather than an error.
        if (null != vendorClassName)
            {
            printWriter.println("ORB class>" + vendorClassName);
            printWriter.println(TAB + "category:" + IServicesConfig.CTG_ORB
        + " property:" + IServicesConfig.PRP_ORB_VENDOR);
            }
        }

    //-------------------------------------------------------------------------
    /**
     * Gets the list of services.
     * @return String           The list of services.
     * @throws ConfigurationException
     * @throws ServiceException
     */
    private String getServices() throws ConfigurationException, ServiceException
        {
        String services = ServiceLoader.getServiceTypes(applicationName,
                                                        configurationManager);

        // The configuration manager always leads the list, e.g. "ConfigurationManager, A, B"; with
        // no other services it stands alone.
        String servicesList = CONFIGURATION_MANAGER;

        if (null != services)
            {
            servicesList += COMMA_WS + services;
            }
        return servicesList;
        }

    //-------------------------------------------------------------------------
    /**
     * Shows the list of services.
     * @param printWriter       Where to write the listing.
     * @throws ConfigurationException
     * @throws ServiceException
     */
    private void showServices(PrintWriter printWriter)
                                    throws ConfigurationException,
                                           ServiceException
        {
        // The array is assumed non-null; each entry's middleware type is also dereferenced without
        // a null check.
        com.brivelio.ta.config.Service[] services =
                                                configurationManager.getServices();

        printWriter.println("Services>" + getServices());
        printWriter.println();
        for (int i = 0; i < services.length; i++)
            {
            com.brivelio.ta.config.Service xmlService = services[i];
            printWriter.println("Service>" + xmlService.getServiceType());

            // A service with no package property prints the placeholder text instead of failing
            // the whole listing.
            String packageName = getServicePackageName(xmlService.getServiceType());
            printWriter.println(TAB + "Service-Package>" + packageName);
            printWriter.println(TAB + TAB + "instance>" + xmlService.getName());
            printWriter.println(TAB + TAB + TAB + PROVIDER_PROP
                        + ">" + xmlService.getProviderType());

            printWriter.println(TAB + TAB + TAB + MIDDLEWARE_PROP + ">" +  xmlService.getMiddlewareType().getStringValue());
            printWriter.println();
            }
        }

    //-------------------------------------------------------------------------
    /**
     * Get the package name for the specified service.
     * @param serviceType       The type of the service.
     * @return String           The package name of the service.
     */
    private String getServicePackageName(String serviceType)
                                                            throws ServiceException
        {
        // Default kept when the lookup fails with the missing-property key; any other
        // ServiceException propagates.
        String packageName = "PACKAGE NOT DEFINED";
        try
            {
            packageName = ServiceManager.getServicePackageName(serviceType,
                                                               configurationManager);
            }
        catch (ServiceException e)
            {
            // a missing package property leaves the default package name
            if (!e.getKey().equals("CFG_FAILED_GET_APP_PROPERTY")) throw e;
            }
        return packageName;
        }

    //-------------------------------------------------------------------------
    /**
     * The entry point for the ListServices class.
     * @param args              Command-line arguments.
     */
    public static void main(String[] args)
        {
        try
            {
            // Initialise, run and terminate are run strictly in this order; an exception skips
            // terminate.
            Ta.getInstance().initialise(new ListServicesApplication(), args);
            Ta.getInstance().run();
            Ta.getInstance().terminate();
            }
        catch (TaException taExcp)
            {
            System.err.println("Error: " + taExcp.toString());
            taExcp.printStackTrace();
            // Exits with status 1 on any TaException so scripts can detect the failure.
            System.exit(1);
            }
        }
    }
