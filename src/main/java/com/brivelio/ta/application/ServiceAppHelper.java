package com.brivelio.ta.application;

import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.Service;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.ServiceManager;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class ServiceAppHelper {
    public static final String PERSISTENCE_SRV = "Persistence";

    private static final Logger LOGGER = Logger.getLogger(LogUtils
            .loggerName(ServiceAppHelper.class.getName()));

    private final IApplication application;

    private List handlers;

    private List mainHandlers;

    private String[] args;

    /**
     * Construct a new instance of a ServiceAppHelper
     * 
     * @param app
     *            application that is in receipt of this helper class
     */
    public ServiceAppHelper(final IApplication app) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>ServiceAppHelper(IApplication app=" + app
                            + ")");
        }
        this.application = app;
    }

    public ServiceManager getServiceManager() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getServiceManager()");
        }
        return ServiceManager.getInstance();
    }

    public IConfigurationManager getConfiguration() throws ServiceException,
            ConfigurationException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getConfiguration()");
        }
        return this.application.getConfiguration();
    }

    /**
     * Retrieve a service of a particular type and name
     * 
     * @param serviceName
     *            name of service to get
     * @param serviceType
     *            type of service to get
     * @return Service instance of requested service
     * @throws ServiceException
     *             e
     * @deprecated
     */
    @Deprecated
    public Service getService(final String serviceName, final Class serviceType)
            throws ServiceException {
        Service service = getServiceManager().getService(serviceType,
                serviceName);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getService(String serviceName=" + serviceName
                    + ",Class serviceType=" + serviceType + ") " + "return="
                    + service);
        }
        return service;
    }

    /**
     * Retrieve a service of a particular type
     * 
     * @param serviceType
     *            type of service to get
     * @return Service instance of requested service
     * @throws ServiceException
     *             e
     * @deprecated
     */
    @Deprecated
    public Service getService(final Class serviceType) throws ServiceException {
        Service service = getServiceManager().getService(serviceType);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getService(Class serviceType=" + serviceType + ") "
                    + "return=" + service);
        }
        return service;
    }

    /**
     * Load the services configured by the Service Manager's configuration file
     * 
     * @param load
     *            indicates if services should be loaded and initialised
     * @throws TaException
     *             e
     */
    public void loadServices(final boolean load) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>loadServices");
        }
        if (load) {
            getServiceManager().loadServices();
        }
    }

    /**
     * Load the services configured by the Service Manager's configuration file
     * 
     * @throws TaException
     *             e
     */
    public void loadServices() throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>loadServices");
        }
        getServiceManager().loadServices();
    }

    /**
     * Start the independent threaded services.
     * 
     * @throws TaException
     *             e
     */
    public void startServices() throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>startServices()");
        }
        getServiceManager().startServices();
    }

    /**
     * Stops all threaded services.
     * 
     * @throws TaException
     *             e
     */
    public void stopServices() throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>startServices()");
        }
        getServiceManager().stopServices();
    }

    /**
     * Lists all services.
     * 
     * @return List of all services
     * @throws TaException
     *             e
     */
    public List listServices() throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>startServices()");
        }
        return getServiceManager().listServices();
    }

    /**
     * Load the configuration file and set the environment
     * 
     * @param configFile
     *            name of configuration file
     * @param environment
     *            environment to load
     * @throws TaException
     *             e
     */
    public void loadConfiguration(final String configFile,
            final String environment) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>loadConfigurationService(String configFiles="
                            + configFile + ", String environment="
                            + environment + ")");
        }
        getServiceManager().initialise(environment, configFile);
    }

    /**
     * Load the configuration files and set the environment
     * 
     * @param configFiles
     *            names of configuration files
     * @param environment
     *            environment to load
     * @throws TaException
     *             e
     */

    public void loadConfiguration(final String environment,
            final String... configFiles) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>loadConfigurationService(String configFiles="
                            + Arrays.toString(configFiles)
                            + ", String environment=" + environment + ")");
        }
        getServiceManager().initialise(environment, configFiles);
    }

    /**
     * Add an event handler to be executed via a thread. <br>
     * <br>
     * Note: All events handlers registered by this method <strong>must</strong>
     * implement the {@link java.lang.Runnable}interface.
     * 
     * @param eventHandler
     *            instance of {@link ProcessEvents}
     */
    public void registerEventHandler(final ProcessEvents eventHandler) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>registerEventHandler(ProcessEvents eventHandler="
                            + eventHandler + ")");
        }
        if (null == handlers) {
            handlers = new ArrayList();
        }
        handlers.add(eventHandler);
    }

    /**
     * Add an event handler that will be driven in the main thread.
     * 
     * @param eventHandler
     *            instance of {@link ProcessEvents}
     */
    public void registerMainEventHandler(final ProcessEvents eventHandler) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>registerMainEventHandler(ProcessEvents eventHandler="
                            + eventHandler + ")");
        }
        if (null == mainHandlers) {
            mainHandlers = new ArrayList();
        }
        mainHandlers.add(eventHandler);
    }

    /**
     * Start the processing of registered event handlers without a time limit.
     * 
     * @throws InterruptedException
     *             if the thread is interrupted
     */
    public void startEventHandlers() throws InterruptedException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>startEventHandlers()");
        }
        startEventHandlers(-1);
    }

    /**
     * Start the processing of registered event handlers with the specified
     * number of milliseconds of processing time. If the processing time is less
     * than 0, then it will block until the handler threads have exited. <br>
     * <br>
     * Note: Handlers registered by {@link #registerEventHandler(ProcessEvents)}
     * will be driven in separate threads, whereas those registered by
     * {@link #registerMainEventHandler(ProcessEvents)} will be run in the
     * current thread.
     * 
     * @param timeout
     *            processing time (in milliseconds)
     * @throws InterruptedException
     *             if the thread is interrupted
     */
    public void startEventHandlers(final long timeout)
            throws InterruptedException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>startEventHandlers(long timeout=" + timeout + ")");
        }

        // A null list counts as zero main handlers, so main-thread processing is skipped entirely
        // when registerMainEventHandler was never called.
        int noMainEventLoops = null == mainHandlers ? 0 : mainHandlers.size();

        if (LOGGER.isInfoEnabled()) {

            LOGGER.info("noMainEventLoops=" + noMainEventLoops);
        }

        // Worker threads are started before the main handlers run, so with main handlers present
        // they run concurrently with the current thread.
        Thread threads[] = startEventHandlerThreads();

        // The clock starts after the threads are launched, so thread start-up time is not charged
        // against the timeout.
        long startTime = System.currentTimeMillis();

        if (noMainEventLoops > 0) {
            // With a negative timeout this call may never return: one main handler blocks in
            // run(), and several are looped over forever, so the join below is then never reached.
            processMainEvents(timeout, startTime);
        }

        // A negative timeout waits for every handler thread to finish on its own; nothing is
        // interrupted on this path.
        if (timeout < 0) {// => wait for the threads to exit
            int threadCount = threads.length;
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("timeout < 0 (" + timeout + "), waiting until all "
                        + threadCount + " event handler threads exit");
            }
            if (LOGGER.isDebugEnabled()) {
                StringBuffer strb = new StringBuffer("Threads:");
                PrintArrayList.print(strb, threads, ",");
                LOGGER.debug(strb.toString());
            }
            for (int i = 0; i < threadCount; i++) {
                // Joins run in registration order; a thread that never exits blocks the caller
                // indefinitely, and an interrupt here propagates as InterruptedException with
                // later threads left unjoined.
                threads[i].join();

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("join() return from Thread :" + i);
                }

            }
        } else {// sleep
            // Time already spent in processMainEvents is subtracted and clamped at zero. For
            // example, timeout 1000 with 1200 ms spent on main handlers gives a sleep of 0, not a
            // negative value that sleep would reject.
            long timeoutRemaining = Math.max(0L,
                    timeout - (System.currentTimeMillis() - startTime));
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(">>Sleep for " + timeoutRemaining);
            }
            // sleep is static, so this always pauses the calling thread regardless of the
            // reference used.
            Thread.currentThread().sleep(timeoutRemaining);

            int threadCount = threads.length;
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("timeout expired, interrupting all " + threadCount
                        + " event handler threads.");
            }
            if (LOGGER.isDebugEnabled()) {
                StringBuffer strb = new StringBuffer("Threads:");
                PrintArrayList.print(strb, threads, ",");
                LOGGER.debug(strb.toString());
            }
            for (int i = 0; i < threadCount; i++) {
                // Interrupting only requests a stop: handlers that ignore the interrupt keep
                // running after this method returns, and the threads are not joined.
                threads[i].interrupt();

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("interrupt() issused to Thread :" + i);
                }

            }

        }
    }

    /**
     * Returns <code>true</code> if there are events handlers that have been
     * registered for processing.
     * 
     * @return <code>true</code> if there are registered handlers
     */
    public boolean hasEventHandlers() {
        // A null list means no handler was ever registered, which is treated the same as an empty
        // list.
        boolean threadHandlers = null == handlers ? false : handlers.size() > 0;
        boolean mainHandlers = hasMainEventHandlers();

        boolean hasEventHandlers = threadHandlers || mainHandlers;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<hasEventHandlers() return=" + hasEventHandlers);
        }

        return hasEventHandlers;
    }

    /**
     * Returns <code>true</code> if there are event handlers that have been
     * registered to be run in the main thread processing.
     * 
     * @return <code>true</code> if there are registered main handlers
     */
    public boolean hasMainEventHandlers() {
        boolean hasMainEventHandlers = null == mainHandlers ? false
                : mainHandlers.size() > 0;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<hasMainEventHandlers() return=" + hasMainEventHandlers);
        }

        return hasMainEventHandlers;
    }

    /**
     * Get the command line arguments.
     * 
     * @return array of arguments
     */
    public String[] getArguments() {
        return args;
    }

    /**
     * Set the arguments.
     * 
     * @param theArgs
     *            array of arguments
     */
    public void setArguments(final String[] theArgs) {
        this.args = theArgs;
    }

    /**
     * Return a String representation of this class instance.
     * 
     * @return a String representation of this class instance.
     */
    public String toString() {
        StringBuffer strb = new StringBuffer(super.toString());
        strb.append(" handlers:");
        if (handlers == null) {
            strb.append("(null)");
        } else {
            PrintArrayList.print(strb, handlers, ",");
        }

        strb.append(" mainHandlers:");
        if (mainHandlers == null) {
            strb.append("(null)");
        } else {
            PrintArrayList.print(strb, mainHandlers, ",");
        }
        return strb.toString();
    }

    /**
     * Start the threads for solely event based processing.
     * 
     * @return array of started threads
     */
    private Thread[] startEventHandlerThreads() {
        Thread threads[];

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>startEventHandlerThreads()");
        }

        // With no registered handlers an empty array is returned, so callers can loop over it and
        // skip null checks.
        threads = null == handlers ? new Thread[0] : new Thread[handlers.size()];

        // A new group is created on each call, so repeated starts produce separate groups.
        ThreadGroup handlerGroup = new ThreadGroup("TA-EventHandler Group");

        // Start each registered handler in its own thread
        for (int i = 0; i < threads.length; i++) {
            // The cast enforces the Runnable requirement from registerEventHandler: a handler that
            // does not implement it fails here with ClassCastException, and threads already
            // started keep running.
            Runnable handler = (Runnable) handlers.get(i);
            Thread thread = new Thread(handlerGroup, handler);
            threads[i] = thread;
            thread.start();
        }

        if (LOGGER.isInfoEnabled()) {
            StringBuffer strb = new StringBuffer("Thread[]:");
            PrintArrayList.print(strb, threads, ",");
            LOGGER.info("<<startEventHandlerThreads() return=" + strb.toString());
        }

        return threads;
    }

    /**
     * Process the events that may have been registered to be driven in the main
     * thread. With a negative timeout a single handler is run directly, while
     * several handlers are iterated over indefinitely.
     * <i>Note</i>:It is imperative that if the implmenenter wishes to make use
     * of this facility, then they must also staisfy the
     * {@link ProcessEvents#performWork()}contract.
     * 
     * @param timeout
     *            maximum amount of time to process
     * @param startTime
     *            start time of this processing cycle
     * @throws InterruptedException
     *             if the thread is interrupted
     */
    private void processMainEvents(final long timeout, final long startTime)
            throws InterruptedException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER
                    .info(">>processMainEvents(long timeout=" + timeout
                            + ", long startTime=" + startTime + ")");
        }

        if (timeout < 0) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("");
            }

            // Reached only when mainHandlers is non-empty, since startEventHandlers calls this
            // only if the count is above zero.
            int noMainEventLoops = mainHandlers.size();
            if (noMainEventLoops == 1) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Calling blocking API");
                }
                // Run the API call that blocks
                Runnable processEvents = (Runnable) mainHandlers
                        .get(0);
                // A single handler is given the thread through its own run(), which is expected to
                // block; it must implement Runnable or this cast fails.
                processEvents.run();
            } else {
                // With several handlers and no timeout there is no exit condition; only an
                // exception such as InterruptedException from iterateMainHandlers leaves this
                // loop.
                boolean forever = true;
                while (forever) {
                    iterateMainHandlers();
                }
            }
        } else {
            // currentTime starts equal to startTime, so with a positive timeout at least one pass
            // over the handlers always runs. A timeout of 0 runs none.
            long currentTime = startTime;

            if (LOGGER.isInfoEnabled()) {
                LOGGER
                        .info("Iterating over main handlers until currentTime - startTime < timout");
                LOGGER.info("currentTime=startTime=" + startTime + " timeout="
                        + timeout);
            }

            // The deadline is checked only between full passes, so a slow performWork can overrun
            // the timeout by up to one pass.
            while (currentTime - startTime < timeout) {
                iterateMainHandlers();

                currentTime = System.currentTimeMillis();

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("currentTime=" + currentTime);
                }
            }
        }
    }

    /**
     * Iterate over the registered main handlers triggering the processing of
     * any work.
     * 
     * @throws InterruptedException
     *             if the thread is interrupted
     */
    private void iterateMainHandlers() throws InterruptedException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>iterateMainHandlers()");
        }

        if (LOGGER.isDebugEnabled()) {
            StringBuffer strb = new StringBuffer("mainHandlers:");
            PrintArrayList.print(strb, mainHandlers, ",");
            LOGGER.debug(strb.toString());
        }

        for (int i = 0; i < mainHandlers.size(); i++) {
            ProcessEvents iteration = (ProcessEvents) mainHandlers.get(i);

            // performWork is called only when workPending reports work, per the ProcessEvents
            // contract.
            if (iteration.workPending()) {
                iteration.performWork();
            }
            // Yielding after each handler gives the worker threads a chance to run during this
            // busy polling loop.
            Thread.yield();
        }
    }
}
