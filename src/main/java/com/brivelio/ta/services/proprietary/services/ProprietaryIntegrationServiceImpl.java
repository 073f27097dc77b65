/*
 * Supplies the base implementation of the text-message operation, which subclasses are expected to
 * replace. initialise logs and then forwards the properties to ServiceImpl; the acceptor calls it
 * after setting the service context. The base handleProprietaryMessage always ends by throwing
 * UnsupportedOperationException, so a deployment must use a subclass that overrides it.
 */
package com.brivelio.ta.services.proprietary.services;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.IServiceProperties;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.ServiceImpl;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public  class ProprietaryIntegrationServiceImpl
        extends ServiceImpl
        implements ProprietaryIntegrationService_Operations
{
    public ProprietaryIntegrationServiceImpl()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>ProprietaryIntegrationServiceImpl()");
        }

    }


    // Logger
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ProprietaryIntegrationServiceImpl.class.getName()));

    // Stats  logger
    static final Logger STATS = Logger.getLogger
            (LogUtils.loggerNameStats(ProprietaryIntegrationServiceImpl.class.getName()));

    /**
     * implementation of the initialise method which is part
     * of the extended class
     */
    public void initialise
            (

                    IServiceProperties  serviceProperties)
                        throws ServiceException

    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>initialise(serviceProperties=" + serviceProperties +
                    ")");
        }
        super.initialise(serviceProperties);
    }
        /**
         * Operation for handleProprietaryMessage; subclasses must override it.
         */
        public  String  handleProprietaryMessage
            (
                    String  textMessage
                    )
                throws ServiceException ,
                         TaException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> handleProprietaryMessage(textMessage = " + textMessage + ")");
        }

        long     startTime = System.currentTimeMillis();  // For stats measurement
        int      numberObjsPassed  = 0;               // Starting point for stats
        int      numberObjsReturned = 0;              // Starting point for stats

        StringBuffer  statsText = new StringBuffer();

        // The message is scanned for its object count only when the stats logger is at INFO, so
        // the counting cost is skipped otherwise and numberObjsPassed stays 0.
        if (STATS.isInfoEnabled())   {
            numberObjsPassed = LogUtils.countObjects(textMessage);
        }
        String     retValue     = null;
    // Reached on every call after the optional counting, so the base class never returns a value.
    throw new UnsupportedOperationException("Please Override handleProprietaryMessage in subclass");
    }
}
