package com.brivelio.ta.messages;

/**
 * <ul>
 * <li>INFO - represents process success information
 * <li>WARN - represents a warning that disrupts normal process execution
 * <li>ERROR - represents stop process execution
 * <li>DEFERRED - represents a deferred message
 * </ul>
 */
public enum MessageSeverity {

    /**
     * The values are not ordered by seriousness (WARN is -1, ERROR is 1), so never compare
     * severities by value.
     */
    INFO(2), WARN(-1), ERROR(1), DEFERRED(-2);

    private int value;

    private MessageSeverity(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Gets the severity for a value; unknown values map to INFO.
     * @param severityLevel the severity value
     * @return {@link MessageSeverity}
     */
    public static MessageSeverity getSeverityByValue(int severityLevel) {

        MessageSeverity severity = null;

        if (severityLevel == MessageSeverity.ERROR.getValue()) {
            severity = MessageSeverity.ERROR;
        } else if (severityLevel == MessageSeverity.WARN.getValue()) {
            severity = MessageSeverity.WARN;
        } else if (severityLevel == MessageSeverity.DEFERRED.getValue()) {
            severity = MessageSeverity.DEFERRED;
        } else {
            severity = MessageSeverity.INFO;
        }

        return severity;
    }

}
