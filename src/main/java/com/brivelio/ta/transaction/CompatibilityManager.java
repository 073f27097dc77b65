package com.brivelio.ta.transaction;

import com.brivelio.ta.persistence.Workspace;

/**
*
* Compatibility Manager facilitates workspace compatibility API usage in transaction
 * aware environment. Basically its purpose is to connect all
 *         workspace functionality to the current active transaction.
 */
public final class CompatibilityManager {

    /**
     * Returns a workspace bound to the current active transaction.
     *
     * @return workspace, or null if there is no active transaction.
     *
     */
    public static Workspace getWorkspace() {
        // Stays null when no transaction is active, so callers must check the result before use.
        Workspace result = null;
        Transaction tx = TransactionManagerInternal.getActiveTransaction(false);
            if (tx != null) {
                // A new proxy is built on every call; it wraps the transaction found here rather
                // than whichever is active later.
                result = new WorkspaceClientProxy(tx);
            }
        return result;
    }

}
