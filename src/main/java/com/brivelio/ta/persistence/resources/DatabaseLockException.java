/*
 * Persistence exception for database lock failures. Each constructor passes its message key or
 * localized message to PersistenceException unchanged, with or without the causing exception;
 * DeadlockException extends it.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LocalizedMessage;

public class DatabaseLockException extends PersistenceException {
    public DatabaseLockException() {}

    /**
     * Constructors for DatabaseLockException
     */
    public DatabaseLockException(String msgKey) {
        super(msgKey);
    }
    public DatabaseLockException(LocalizedMessage locMsg) {
        super(locMsg);
    }
    public DatabaseLockException(Exception originalException, String msgKey) {
        super(originalException, msgKey);
    }
    public DatabaseLockException(Exception originalException, LocalizedMessage lozMsg) {
        super(originalException, lozMsg);
    }

}
