package com.brivelio.ta.kernel;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * This Exception should be used when an expected Context is missing, or is of the wrong type.
 */
public class TaContextException extends TaException {
    
    /**
     * Create a new TA checked exception with an empty resource string.
     */
    public TaContextException() {
        // Each constructor passes straight through to TaException, so the logging and counting it
        // does there apply unchanged.
        super();
    }

    /**
     * Create a new TA checked exception with an empty resource string.
     * @param key empty resource string 
     */
    public TaContextException(String key) {
        super(key);
    }

    /**
     * Create a new TA checked exception.
     * @param msg empty resource string 
     */
    public TaContextException(LocalizedMessage msg) {
        super(msg);
    }

    /**
     * Create a new TA checked exception, which wraps a lower level exception.
     * @param excp lower level exception
     * @param key empty resource string
     */
    public TaContextException(Exception excp, String key) {
        // Only Exception is accepted as the cause here, narrower than Throwable.
        super(excp, key);
    }

    /**
     * Create a new TA checked exception, which wraps a lower level exception.
     * @param excp lower level exception
     * @param msg exception message
     */
    public TaContextException(Exception excp, LocalizedMessage msg) {
        super(excp, msg);
    }
}
