package com.brivelio.ta.services.proprietary.services;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceException;

/**
 * Operations as the implementation sees them, without a request context.
 */
public interface ProprietaryIntegrationService_Operations
{



    /**
     * This operation will take a text message, containing the request payload
     * to be processed according to the activity that the message represents.
     */
    String handleProprietaryMessage(String textMessage)
            throws ServiceException,
                         TaException;
}
