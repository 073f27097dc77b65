/*
 * Lock exception for deadlocks, so handlers that catch DatabaseLockException also receive it.
 * Every constructor forwards its message key or localized message, and optionally the cause,
 * unchanged to DatabaseLockException.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LocalizedMessage;

public class DeadlockException extends DatabaseLockException {
    public DeadlockException() {}

    /**
     * Constructors for DeadlockException
     */
    public DeadlockException(String msgKey) {
        super(msgKey);
    }
    public DeadlockException(LocalizedMessage locMsg) {
        super(locMsg);
    }
    public DeadlockException(Exception originalException, String msgKey) {
        super(originalException, msgKey);
    }
    public DeadlockException(Exception originalException, LocalizedMessage locMsg) {
        super(originalException, locMsg);
    }

}
