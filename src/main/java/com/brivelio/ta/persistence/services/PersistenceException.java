/*
 * A ServiceException subtype whose constructors with arguments pass a plain or localized message,
 * and optionally a cause, unchanged to the matching ServiceException constructor.
 */
package com.brivelio.ta.persistence.services;

import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LocalizedMessage;

public class PersistenceException extends ServiceException {
    public PersistenceException() {
    }

    public PersistenceException(String s) {
        super(s);
    }

    public PersistenceException(LocalizedMessage msg) {
        super(msg);
    }

    public PersistenceException(Exception ex, String s) {
        super(ex, s);
    }

    public PersistenceException(Exception ex, LocalizedMessage msg) {
        super(ex, msg);
    }
}
