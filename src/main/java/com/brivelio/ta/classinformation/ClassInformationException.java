package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * Exception that is thrown when the problem that can emerge from class information function is raised.
 */
public class ClassInformationException extends ConfigurationException {

    /** default construtor. */
    public ClassInformationException() {

    }

    /**
     * Construct exception with given exception text without a cause.
     * @param excpMessage description of the exception.
     */
    public ClassInformationException(final String excpMessage) {
        // Plain message, no cause. Being a ConfigurationException, callers catching that type also
        // catch this one.
        super(excpMessage);
    }

    /**
     * Construct exception with given exception text without a cause.
     * @param msg description of the exception.
     */
    public ClassInformationException(final LocalizedMessage msg) {
        // Message given as LocalizedMessage, the form the helper uses with keys such as
        // CLSINFO_NOT_FOUND.
        super(msg);
    }

    /**
     * Construct exception with given exception text and cause.
     * @param excp exception.
     * @param key exception message key.
     */
    public ClassInformationException(final Exception excp, final String key) {
        // Wraps a lower-level exception, keeping it as cause.
        super(excp, key);
    }

    /**
     * Construct exception with given exception text and cause.
     * @param excp exception.
     * @param msg exception message
     */
    public ClassInformationException(final Exception excp, final LocalizedMessage msg) {
        // Wraps a cause together with a prepared LocalizedMessage.
        super(excp, msg);
    }

}
