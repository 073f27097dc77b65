/*
 * Defines the exception for enum errors. Its constructors take a plain or localized message,
 * optionally with a root cause, and hand them unchanged to TaException.
 */
package com.brivelio.ta.enums.resources;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * EnumException is thrown when an enum related error occurs.
 */

public class EnumException extends TaException {

    public EnumException() {
        super();
    }

    public EnumException(String tmpStr) {
        super(tmpStr);
    }

    /**
     * The root cause comes first and the message second.
     */
    public EnumException(Exception root, String tmpStr) {
        super(root, tmpStr);
    }

    public EnumException(LocalizedMessage messageId) {
        super(messageId);
    }

    public EnumException(Exception root, LocalizedMessage messageId) {
        super(root, messageId);
    }
}
