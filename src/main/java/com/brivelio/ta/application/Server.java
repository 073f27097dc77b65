package com.brivelio.ta.application;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Stand-alone server entry point. It initialises the framework with a Server, runs it, and always
 * terminates it afterwards.
 */
public class Server extends Application
{
    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Server.class.getName()));
    
    /**
     * The Main method. Create the server, initialise it, and run it.
     * 
     * @param args command line arguments.
     */
    public static void main( String[] args )
    {
        if (LOGGER.isInfoEnabled())
        {
            StringBuffer argsSb = new StringBuffer();
            PrintArrayList.print(argsSb, args, ",");
            LOGGER.info(">>main(String[CORBA ] args="+argsSb.toString());
        }
        // Get the TA instance.
        Ta ta = Ta.getInstance();

        // Initialise TA with the application.
        try
        {
            // run is reached only if initialise completes without throwing.
            ta.initialise( new Server(), args  );

            ta.run();
            
        }
        catch (TaException e)
        {
            // An uncaught exception occurred.
            LOGGER.error(e.getMessage(),e);
            if (LOGGER.isEnabledFor(Level.FATAL))
            {
                LOGGER.fatal("Exception caught in Server.main trying to initialise TA.", e);
            }
        }
        // Now terminate.
        try
        {
            // Terminate runs whether or not initialise or run threw, so partly started services
            // are still shut down. After a start that failed early, parts it never set up (the
            // configuration, the service repository) fail with runtime exceptions: these are
            // logged like the others.
            ta.terminate();
        }
        catch (RuntimeException e2)
        {
            LOGGER.error(e2.getMessage(),e2);
            if (LOGGER.isEnabledFor(Level.FATAL))
            {
                LOGGER.fatal("Exception caught in Server.main trying to terminate TA.", e2);
            }
        }
    }

    /**
     * Initialise the server.
     * @throws TaException if an exception occurs.
     * @see com.brivelio.ta.application.Application#initialise()
     */
    public void initialise() throws TaException 
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>initialise()");
        }
        super.initialise();
        // This runs after super.initialise so that the service helper's configuration and the
        // application name are available. A null name means no daemon threads are started.
        DaemonThreadManager.getInstance().initialise(getServiceHelper().getConfiguration(), this.getName());
    }

    /**
     * Run the server.
     * @throws TaException if an exception occurs.
     * @see com.brivelio.ta.application.Application#run()
     */
    public void run() throws TaException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>run()");
        }
        // Without event handlers, run returns immediately.
        if (getServiceHelper().hasEventHandlers())
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("--- ["+getName() + "] now ready to process requests");
            }
            try
            {
                getServiceHelper().startEventHandlers();
            }
            catch (InterruptedException e)
            {
                if (LOGGER.isEnabledFor(Level.ERROR))
                {
                    LOGGER.error("startEventHandlers interrupted",e);
                }
            }
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<run()");
        }
    }

    /**
     * Terminate the server. Stop any daemon threads and then
     * terminate the application.
     * @throws TaException if an exception occurs.
     * @see com.brivelio.ta.application.Application#terminate()
     */
    public void terminate() throws TaException 
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>terminate");
        }
        // Configured daemon threads are stopped before the application itself terminates.
        DaemonThreadManager.getInstance().terminate();
        super.terminate( true );
    }
    
    
}
