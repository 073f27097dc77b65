package com.brivelio.ta.configuration.server;

import com.brivelio.ta.application.DaemonThread;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LogUtils;

import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for writing the static configuration to the
 * configuration store.
 * 
 */
public class ConfigurationWriter extends DaemonThread {

    private static final Logger LOGGER =
        Logger.getLogger(
            LogUtils.loggerName(ConfigurationWriter.class.getName()));

    /** Period between writes to the configuration store. */
    private int writePeriod;
    /** Interface to the configuration manager service. */
    private IConfigurationManager configuration;

    /**
     * Default ctor.
     */
    public ConfigurationWriter() {
    }

    /**
     * {@inheritDoc}
     *
     * @see DaemonThread#initialise
     */
    public void initialise(final Properties initProps) throws TaException {
        // writePeriod must be a decimal integer; a missing or malformed value makes parseInt throw
        // NumberFormatException.
        writePeriod =
            Integer.parseInt(initProps.getProperty("writePeriod"));

        // lookup the ConfigurationService and save a reference to it for
        // future use
        configuration =
            Ta
                .getInstance()
                .getApplication()
                .getConfiguration();
    }

    /**
     * {@inheritDoc}
     *
     * @see DaemonThread#repeat()
     */
    public void repeat() {
        try {
            // The thread sleeps first, so the first save happens one full period after start.
            Thread.sleep(writePeriod);
        } catch (InterruptedException e) {
            // An interrupt requests a stop, but the write below still runs once on this pass.
            if (LOGGER.isEnabledFor(Level.INFO))
                LOGGER.info(e);
            stop();
        }
        try {
            write();
        } catch (Exception e) {
            // Any failure to save stops the writer for good; later changes are only persisted by
            // the final write in ConfigurationServer.run.
            if (LOGGER.isEnabledFor(Level.INFO))
                LOGGER.info(e);
            stop();
        }
    }

    /**
     * Write the configuration to the permanent store.
     *
     * @throws ConfigurationException if an error occurs getting the changes
     * to be saved or persisting them
     * @throws ServiceException if an error occurs getting the configuration
     * service
     * @throws TaException if an error occurs
     */
    private void write()
            throws ConfigurationException, ServiceException, TaException {
        // Passes false to save on every period.
        configuration.save(false);
    }
}
