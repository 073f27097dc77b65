/*
 * Defines the checked exception for business-object failures as a TaException; each constructor
 * passes its plain message, localized message, or cause with a message straight to the matching
 * superclass constructor.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

public class BOException extends TaException {

    /**
     * Constructor for BOException.
     */
    public BOException() {
        super();
    }

    /**
     * Constructor for BOException.
     * @param message
     */
    public BOException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param msg
     */
    public BOException(LocalizedMessage msg) {
        super(msg);
    }
    
    /**
     * Keeps the caught exception as the cause alongside a message key, both handled by
     * TaException.
     */
    public BOException(Exception e, String key) {
        super(e, key);
    }
    
    public BOException(Exception e, LocalizedMessage msg) {
        super(e, msg);
    }
}
