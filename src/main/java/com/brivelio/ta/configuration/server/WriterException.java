package com.brivelio.ta.configuration.server;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * Exception to be used when a failure occurs persisting the configuration.
 *
 */
public class WriterException extends TaException {

    /**
     * Ctor.
     *
     */
    public WriterException() {
        // Each constructor passes its arguments unchanged to the matching TaException constructor.
        super();
    }

    /**
     * Ctor.
     *
     * @param   message exception message
     */
    public WriterException(final String message) {
        super(message);
    }

    /**
     * Ctor.
     *
     * @param   message exception message
     */
    public WriterException(final LocalizedMessage message) {
        super(message);
    }

    /**
     * Ctor.
     *
     * @param   e   throwable
     * @param   message exception message
     */
    public WriterException(final Exception e, final String message) {
        super(e, message);
    }

    /**
     * Ctor.
     *
     * @param   e   throwable
     * @param   message exception message
     */
    public WriterException(final Exception e, final LocalizedMessage message) {
        // Keeps the cause together with a localised message, so the original failure stays
        // attached.
        super(e, message);
    }
}
