package com.brivelio.ta.ws.composer.marshalling;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * Thrown when a business entity cannot be marshalled for a composed web service.
 */
public class WSComposerMarshallingException extends TaException {

    /**
     * Carries a localized message, e.g. WS_COMPOSER_TOO_MANY_BOS with the service name and limit.
     */
    public WSComposerMarshallingException(LocalizedMessage msg) {
        super(msg);
    }
}
