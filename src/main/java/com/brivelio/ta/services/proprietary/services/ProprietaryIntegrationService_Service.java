/*
 * Exposes the integration service to callers and routes each text message to the wrapper's
 * provider together with a request context. getInterfaces adds this service's interface to those
 * the wrapper reports. Each call obtains a request context, activates it, invokes the provider,
 * and deactivates it in a finally block, so the context is released on both return and exception.
 */
package com.brivelio.ta.services.proprietary.services;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.services.Service;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.ServiceWrapper;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

public class ProprietaryIntegrationService_Service
        extends ServiceWrapper
        implements Service, ProprietaryIntegrationService
{
    // Logger
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ProprietaryIntegrationService_Service.class.getName()));

    public ProprietaryIntegrationService_Service()
    {
        super();
        if (logger.isInfoEnabled())
        {
            logger.info(">>ProprietaryIntegrationService_Service()");
        }

    }


    // Operations
    /**
     * Returns the interfaces of the wrapper, plus ProprietaryIntegrationService
     */
    public List getInterfaces()
    {
        List     interfaceList;

        interfaceList = super.getInterfaces();
        // Adds ProprietaryIntegrationService to the list the superclass returns, so the list
        // reports this interface besides the wrapper's own.
        interfaceList.add(ProprietaryIntegrationService.class);

        if (logger.isInfoEnabled())
        {
            logger.info("<< getInterfaces() : " + interfaceList);
        }
        return interfaceList;
    }

    /**
     * Operation  for handleProprietaryMessage
     */
    public  String  handleProprietaryMessage(String textMessage)
            throws ServiceException,
                         TaException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>handleProprietaryMessage(textMessage=" + textMessage + ")");
        }

        // A provider that does not implement ProprietaryIntegrationService_Provider makes this
        // cast throw ClassCastException before any context is activated.
        ProprietaryIntegrationService_Provider service =
                (ProprietaryIntegrationService_Provider) getProvider();


        // Get the request context associated with the object

        RequestContext  requestContext = getRequestContext(true);

        activateRequestContext(requestContext);

        try
            {
                String   retValue =
                        service.handleProprietaryMessage
                        (
                                 textMessage,
                                requestContext
                        )
                    ;

                if (logger.isInfoEnabled())
                {
                    logger.info("<< handleProprietaryMessage() : " + retValue + "   ");
                }
                return retValue;
            }
        finally
        {
            // Runs whether the provider returns or throws, pairing each successful activation with
            // a deactivation.
            deactivateRequestContext(requestContext);
        }
    }

}
