package com.brivelio.ta.application;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * 
 * Exceptions thrown by this package.
 * 
 */
public class ApplicationException extends TaException {
    /**
     * Creates a new ApplicationException instance with no detail message.
     */
    public ApplicationException() {
        super();
    }

    /**
     * Creates a new ApplicationException instance with a detail message.
     * 
     * @param message description of the exception.
     */
    public ApplicationException(String message) {
        super(message);
    }

    /**
     * Creates an instance whose detail is carried as a localized message rather than a plain
     * string.
     */
    public ApplicationException(LocalizedMessage msg) {
        super(msg);
    }

    /**
     * Creates a new ApplicationException instance with an underlying cause and
     * a message key.
     * 
     * @param excp the cause.
     * @param key the message key.
     */
    public ApplicationException(Exception excp, String key) {
        super(excp, key);
    }

    /**
     * Keeps the underlying cause and attaches a localized message describing the failure at this
     * level.
     */
    public ApplicationException(Exception excp, LocalizedMessage msg) {
        super(excp, msg);
    }
}
