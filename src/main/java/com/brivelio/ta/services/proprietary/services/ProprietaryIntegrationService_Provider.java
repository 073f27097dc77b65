package com.brivelio.ta.services.proprietary.services;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.services.ServiceException;

/**
 * Operations as the acceptor receives them: the same message plus the caller's RequestContext.
 */
public interface ProprietaryIntegrationService_Provider
{



    /**
     * This operation will take a text message, containing the request payload
     * to be processed according to the activity that the message represents.
     */
    String handleProprietaryMessage(String textMessage, RequestContext requestContext) throws ServiceException, TaException;
}
