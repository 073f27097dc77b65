package com.brivelio.ta.transaction;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * Each constant is a message key passed in a LocalizedMessage, not display text. The key for the
 * rollback-only refusal differs from its constant name, so look it up by the value, not the name.
 */
public class TransactionException extends TaException {

    /**
     * No active transaction to end
     */
    public static final String TX_END_NO_ACTIVE_TRANSACTION = "TX_END_NO_ACTIVE_TRANSACTION";

    /**
     * No commit allowed when set for roll back only
     */
    public static final String TX_NO_COMMIT_ALLOWED_WHEN_IN_ROLLBACK_ONLY = "TX_NO_COMMIT_ALLOWED_WHEN_IN_SET_ROLLBACK_ONLY";

    /**
     * Workspace is not active
     */
    public static final String TX_WORKSPACE_IS_NOT_ACTIVE_WS = "TX_WORKSPACE_IS_NOT_ACTIVE_WS";

    /**
     * Workspace is not active - rollback error
     */
    public static final String TX_WORKSPACE_IS_NOT_ACTIVE_WS_ROLLBACK = "TX_WORKSPACE_IS_NOT_ACTIVE_WS_ROLLBACK";

    /**
     *  No active vsession found
     */
    public static final String TX_NO_ACTIVE_VSESSION = "TX_NO_ACTIVE_VSESSION";

    /**
     * No active transaction workspace
     */
    public static final String TX_NO_ACTIVE_TRANSACTION_NO_WORKSPACE = "TX_NO_ACTIVE_TRANSACTION_NO_WORKSPACE";

    /**
     * Cannot attach to an inactive transaction
     */
    public static final String TX_CAN_NOT_ATTACH_TO_INACTIVE_TRANSACTION = "TX_CAN_NOT_ATTACH_TO_INACTIVE_TRANSACTION";

    /**
     * TransactionManager commit, rollback, etc. not corresponding to method mode
     */
    public static final String TX_WRONG_METHOD_USAGE = "TX_WRONG_METHOD_USAGE";

    /**
     * no transaction, corresponding to this workspace
     */
    public static final String TX_NO_TRANSACTION_FOR_WORKSPACE = "TX_NO_TRANSACTION_FOR_WORKSPACE";

    /**
     * @param e the localized error message
     */
    public TransactionException(LocalizedMessage e) {
        // Only a localized message is accepted; no cause is carried, so wrap lower-level failures
        // before throwing.
        super(e);
    }

}
