package com.brivelio.ta.common.configuration;

/**
 * Simple class representing exception thrown by {@link TaPropertiesBuilder}.
 */
public class TaPropertiesException extends RuntimeException {

    /**
     * Please regenerate after any serializable attribute added/removed.
     */
    private static final long serialVersionUID = 7434917858782890369L;

    /**
     * @see java.lang.RuntimeException#RuntimeException()
     */
    public TaPropertiesException() {
        // Unchecked, so builder methods need no throws clause for it.
        super();
    }

    /**
     * @see java.lang.RuntimeException#RuntimeException(String)
     */
    public TaPropertiesException(String message) {
        super(message);
    }

    /**
     * @see java.lang.RuntimeException#RuntimeException(String, Throwable)
     */
    public TaPropertiesException(String message, Throwable cause) {
        // Used by the builder to wrap the original failure, which stays available as the cause.
        super(message, cause);
    }

    /**
     * @see java.lang.RuntimeException#RuntimeException(Throwable)
     */
    public TaPropertiesException(Throwable cause) {
        super(cause);
    }

}
