package com.brivelio.ta.classinformation;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * Exception that is thrown when the problem that can emerge from persistence functions.
 */
public class ClassExtensionException extends TaException {
    /** default construtor. */
    public ClassExtensionException() {

    }

    /**
     * Construct exception with given exception text without a cause.
     * @param excpMessage description of the exception.
     */
    public ClassExtensionException(final String excpMessage) {
        // Carries only a message text; no cause is chained.
        super(excpMessage);
    }

    /**
     * Construct exception with given exception text without a cause.
     * @param msg exception text.
     */
    public ClassExtensionException(final LocalizedMessage msg) {
        // Same as the String form but with a LocalizedMessage that is resolved later.
        super(msg);
    }

    /**
     * Construct exception with given exception text and cause.
     * @param excp exception.
     * @param key exception message key.
     */
    public ClassExtensionException(final Exception excp, final String key) {
        // Chains the caught exception as cause; key identifies the message text.
        super(excp, key);
    }

    /**
     * Construct exception with given exception text and cause.
     * @param excp exception.
     * @param msg exception text.
     */
    public ClassExtensionException(final Exception excp, final LocalizedMessage msg) {
        // Chains the cause together with a prepared LocalizedMessage.
        super(excp, msg);
    }

}
