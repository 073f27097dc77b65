package com.brivelio.ta.transaction;

/**
 * Enumeration defining the possible transaction modes.
 * <p/>
 */
public enum TransactionMode {
// ------------------------------ FIELDS ------------------------------

    /**
     * Regular transaction of the non-classic kind;
     */
    NEW_REGULAR,
    /**
     * Standalone transaction of the non-classic kind;
     */
    NEW_STANDALONE,
    /**
     * Regular classic transaction;
     */
    OLD_REGULAR,
    /**
     * Standalone classic transaction;
     */
    OLD_STANDALONE,
}
