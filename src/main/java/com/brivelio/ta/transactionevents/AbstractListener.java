/*
 * Gives each listener an integer priority and orders listeners by it, lowest first; prioritySet
 * records whether a priority was ever supplied by the constructor or setter, since the default of
 * zero cannot tell that on its own.
 */
package com.brivelio.ta.transactionevents;

import java.util.EventListener;

/**
 * Base class for listeners. Listeners are ordered by their priority.
 */
public abstract class AbstractListener implements EventListener, Comparable<Object> {
    private int priority = 0;
    private boolean prioritySet = false;

    public AbstractListener(int priorityParam) {
        super();
        this.priority = priorityParam;
        this.prioritySet = true;
    }

    public AbstractListener() {
        super();
    }

    /* Lowest priorities will go first */
    @Override
    public int compareTo(Object o) {
        int result = 0;
        if (o instanceof AbstractListener) {
            AbstractListener otherListener = (AbstractListener) o;
            // For example, priorities 3 and 7 give -4, so the first sorts earlier; any object that
            // is not a listener falls through as 0, equal.
            result = this.getPriority() - otherListener.getPriority();
        }
        return result;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
        this.prioritySet = true;
    }

    public boolean isPrioritySet() {
        return prioritySet;
    }
}
