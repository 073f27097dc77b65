package com.brivelio.ta.application;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.resources.ContainerConnectionSupplierImpl;
import com.brivelio.ta.persistence.resources.TaConnectionSupplierImpl;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for establishing the TaServer
 * as a Embeddable Server running in a container.
 */
public class EmbeddedServer extends Application {

    //CONFIG PARAMETERS
    public static final String CONTAINER_SERVER_CONFIG = "ContainerServerConfig";
    /**
     * Value "TA" selects the framework's own pooled connections; anything else, or no value,
     * selects the container's.
     */
    public static final String CONNECTION_SUPPLIER = "ConnectionSupplier";
    public static final String TRANSACTIONS_TYPE = "TransactionsType";
    
    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(EmbeddedServer.class.getName()));
    private static final Logger LOGGER_STARTUP = Logger.getLogger(LogUtils.loggerNameStartUp(EmbeddedServer.class.getName()));


    /**
     * Holds some relevant reference to how the TA server has started.
     */

    private static EmbeddedServer server = null;

    /**
     * The InitialContext selected for this server.
     */
    private static InitialContext initialContext = null;

    /**
     * Blank no arg constructor.
     */

    public EmbeddedServer()
    {
    }
    

    /**
     * This method is used to start an EmbeddedServer from a commandline.
     * 
     * @param argsv  
     *            , array of arguments.
     */
    public static void main(String[] argsv)
    {
        for (int a = 0; a < argsv.length; a++)
        {
            LOGGER.info("args[" + a + "] = " + argsv[a]);
            
        }
        

        new EmbeddedServer();

        /*
         * Start the Server
         */
        try
        {
            EmbeddedServer.start(argsv);
        }
        catch (TaException tae)
        {
            LOGGER.info("StartupException:: " + tae);
        }

    }

    /**
     * Start the EmbeddedServer with the given command line arguments,
     * unless it has already been started.
     * 
     * @param args the command line arguments
     * @return true if the server was started, false if it had already been initialised
     * @throws TaException 
     * 
     */

    public static synchronized boolean start(String args[]) throws TaException
    {
        
        // Turns the framework's default logging off only when configuration asks for it and it is
        // currently on.
        if (LogUtils.isTaDefaultLoggingConfiguredOff() && LogUtils.isTaDefaultLoggingOn())
        {        
            LogUtils.turnOffTaDefaultLogging();
        }
        
        if (LOGGER.isInfoEnabled())
        {
            StringBuilder strb = new StringBuilder();
            for (int i=0; i<args.length; i++)
            {
                strb.append(" ").append(args[i]);
            }
            LOGGER.info(">> Start(args = "+strb.toString()+")");
        }
        // server is assigned only after initialise and run both succeed. A start that throws
        // leaves it null, so a later call tries again. Both start overloads are static
        // synchronized, so they share the class lock and cannot run at the same time.
        if (server == null)
        {
            EmbeddedServer embeddedServer = new EmbeddedServer();
            Ta.getInstance().initialise(embeddedServer, args);
            embeddedServer.run();
            server = embeddedServer;
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("<< return Start : Successfull Start ");
            }
            return true;
        }
        if (LOGGER.isEnabledFor(Level.WARN))
        {
            LOGGER.warn(" EmbeddedServer has already been initialised");
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<< return Start : false ");
        }
        return false;
    }

    /**
     * Start the EmbeddedServer from a map holding the configuration entry, which is turned into
     * the -c command line argument. The environment is ta.env and the name comes from the
     * configuration file: the parser has no option for either.
     * 
     * @param args the map of startup values
     * @return true if the server was started, false if it had already been initialised
     * @throws TaException 
     */
    public static synchronized boolean start(Map args) throws TaException
    {
        
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">> Start(args = "+args+")  ");
        }
        
        // The map value is appended directly to the option flag. For example, configuration
        // "app.xml" gives "-capp.xml", and a missing key gives "-cnull".
        String configFile = "-c"+args.get(IApplication.CONFIG_CONFIGURATION);

        String[] taArgs = { configFile };
        return start(taArgs);        
    }

    /**
     * Run the EmbeddedServer.
     * @throws TaException 
     */
    public void run() throws TaException
    {
        String msg = "\nTA EmbeddedServer has been initialised and TA Services made available ... ";
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">> run() , "+msg);
        }
    }

    /**
     * Select the connection supplier.
     */
    public void selectConnectionSupplier() throws TaException
    {
        IConfigurationManager config = this.getConfiguration();
        String initContextFactory = config.getApplicationProperty(CONTAINER_SERVER_CONFIG, "java.naming.factory.initial");
        String url = config.getApplicationProperty(CONTAINER_SERVER_CONFIG, "java.naming.provider.url");
        String connSupplier = config.getApplicationProperty(CONTAINER_SERVER_CONFIG, CONNECTION_SUPPLIER);
        String transactionsType = config.getApplicationProperty(CONTAINER_SERVER_CONFIG, TRANSACTIONS_TYPE);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("java.naming.factory.initial = "+initContextFactory);
            LOGGER.info("java.naming.provider.url = "+url);
            LOGGER.info(CONNECTION_SUPPLIER+" = "+connSupplier);
            LOGGER.info(TRANSACTIONS_TYPE+" = "+transactionsType);
        }
        
        Properties env = null;
        boolean useDefaultInitialContext = true;
        // An explicit InitialContext is built only when both the provider URL and the factory are
        // non-empty. The context is built even if the TA supplier is then chosen.
        if (url != null  && !"".equals(url) && initContextFactory != null && !"".equals(initContextFactory))
        {
            useDefaultInitialContext = false;
            env = new Properties();
            env.put("java.naming.factory.initial", initContextFactory);
            env.put("java.naming.provider.url", url);
            LOGGER_STARTUP.info("Using InitialContext with properties: "+env);
            
            try {
                initialContext = new InitialContext( env );
            }
            catch (NamingException ne)
            {
                throw new TaException(ne, new LocalizedMessage("SRV_EJB_INITIAL_CTX", "Couldn't create"));
            }
            
        }
        
        // "TA" is matched ignoring case. Any other value, or no value, selects the container
        // supplier.
        if (connSupplier != null && connSupplier.equalsIgnoreCase("TA"))
        {
            LOGGER_STARTUP.info("Using connection supplier from: TA, with its default pooling");
            Factory.setConnectionSupplier(TaConnectionSupplierImpl.getInstance());
        }
        else
        {
            LOGGER_STARTUP.info("Using connection supplier from: Container");
            // The default InitialContext is built only for the container supplier when no explicit
            // one was built above. With the TA supplier and no explicit settings, initialContext
            // keeps whatever value it already had.
            if ( useDefaultInitialContext)
            {
                LOGGER_STARTUP.info("Using default InitialContext()");
                try {
                    initialContext = new InitialContext();
                } catch ( NamingException ne ) {
                    throw new TaException( ne  ,
                                          new LocalizedMessage("SRV_EJB_INITIAL_CTX", "Couldn't create"));
                }
            }
            Factory.setConnectionSupplier(ContainerConnectionSupplierImpl.getInstance());
        }
        
        // Logging only: a failure to read the namespace name is logged as a warning and does not
        // stop startup.
        if (null != initialContext && LOGGER_STARTUP.isEnabledFor(Level.INFO))
        {
            try
            {
                LOGGER_STARTUP.info("    InitialContext.getNameInNamespace()=" + initialContext.getNameInNamespace());
                
            }
            catch (NamingException ne)
            {
                LOGGER.warn("Excepiton calling initialContext.getNameInNamespace()", ne);
            }
        }
    }
    
    /**
     * Get the InitialContext selected for this server.
     * @return the InitialContext
     */
    public static InitialContext getInitialContext() {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<< Return getInitialContext() : "+initialContext);
        }
        // The context is static and shared by every EmbeddedServer. It is null until
        // selectConnectionSupplier builds one.
        return initialContext;
    }
    
    /**
     * Get the application type for EmbeddedServer, which is AT_EMBEDDED_SERVER.
     * @return the appluication type, AT_EMBBEDDED_SERVER as defined in IApplication.
     * @see IApplication#AT_EMBEDDED_SERVER
     */
    public int getApplicationType()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<< Return getApplicationType() :"+IApplication.AT_EMBEDDED_SERVER);
        }
        return IApplication.AT_EMBEDDED_SERVER;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brivelio.ta.application.Application#getLoggedInUser()
     */
    public User getLoggedInUser() {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getLoggedInUser()");
        }
        User user = null;
        try
        {
            // If there is no current context, the user stays null. A context failure is logged,
            // and null is returned instead of throwing.
            TaContext context = TaContext.getCurrentTaContext(false);

            if ( context != null )
            {
                user = context.getUser();
            }

        }
        catch (TaContextException tae)
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
            {
                LOGGER.error("Exception trying to get logged in user (ignoring and continuing)", tae);
            }
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getLoggedInUser(), return: "+user);
        }
        return user;
    }
}
