package com.brivelio.ta.bo;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * InvalidAttributeException is thrown if a TaBusinessEntity does not contain a valid attribute.
 */

public class InvalidAttributeException extends BOException {
    /**
     * Thrown when a TaBusinessEntity attribute fails checks; plain or localized message.
     */
    public InvalidAttributeException() {}
    
    public InvalidAttributeException( String s ) {
        super( s );
    }

    public InvalidAttributeException(LocalizedMessage msg) {
        super( msg );
    }
}
