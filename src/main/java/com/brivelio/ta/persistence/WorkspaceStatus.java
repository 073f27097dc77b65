package com.brivelio.ta.persistence;

/**
 * This literal represents the current Status of the workspace.
 */
public enum WorkspaceStatus {

    // When you create a new workspace this is set.
    STATUS_CREATED(0), 

    // Precommit is in progress.
    STATUS_PRECOMMITTING(1),

    // Precommit has been completed.
    STATUS_PRECOMMITTED(2),

    // The workspace has been committed.
    STATUS_COMMITTED(3), 

    // Postcommit is in progress.
    STATUS_POSTCOMMITTING(4), 

    // Postcommit has been completed.
    STATUS_POSTCOMMITTED(5),

    // rollback has been called.
    STATUS_ROLLEDBACK(6),

    // Savepoint set in the workspace.
    STATUS_SAVEPOINT_POSTCOMMITED(7);

    /**
     * These numbers are fixed by the constructor arguments, not by declaration order. Keep them in
     * step with the cases in getValueAsText.
     */
    private int value;

    private WorkspaceStatus(int theValue) {
        value = theValue;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps the numeric value back to a name; any other value gives "UNKNOWN". The text for 1 is
     * spelled differently from the constant's name, so name() and this method do not always agree.
     */
    public String getValueAsText() {
        String statusAsText = "UNKNOWN";

        switch (value) {
        case 0:
            statusAsText = "STATUS_CREATED";
            break;

        case 1:
            statusAsText = "STATUS_PRECOMMITING";
            break;

        case 2:
            statusAsText = "STATUS_PRECOMMITTED";
            break;

        case 3:
            statusAsText = "STATUS_COMMITTED";
            break;

        case 4:
            statusAsText = "STATUS_POSTCOMMITTING";
            break;

        case 5:
            statusAsText = "STATUS_POSTCOMMITTED";
            break;

        case 6:
            statusAsText = "STATUS_ROLLEDBACK";
            break;

        case 7:
            statusAsText = "STATUS_SAVEPOINT_POSTCOMMITED";
            break;

        }
        return statusAsText;
    }

};
