package com.brivelio.ta.transaction;

/**
 * Enumeration defining the possible transaction statuses.
 *
 */
public enum TransactionStatus {
// ------------------------------ FIELDS ------------------------------

    /**
     * Transaction object was just created, no current operation or state change happened.
     */
    CREATED,
    /**
     * Transaction is in the process of applying save/delete operations to the underlying datastore.
     */
    PRECOMMITTING,
    /**
     * Transaction was successfully committed.
     */
    COMMITTED,
    /**
     * Transaction was rolled back.
     */
    ROLLEDBACK,

    /**
     * Transaction is marked so that it can only be rolled back.
     */
    ROLLBACK_ONLY,
    /**
     * The lone semicolon ends the constant list; members added after it will compile without
     * touching the constants.
     */
    ;
}
