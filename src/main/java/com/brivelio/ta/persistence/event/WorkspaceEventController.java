package com.brivelio.ta.persistence.event;

import com.brivelio.ta.bo.TaBusinessEntity;

/**
 * Lets the Workspace class interact with the underlying WorkspaceEventSource implementation.
 */
public interface WorkspaceEventController {
    /**
     * Processes all the pre commit listeners.
     */
    public abstract void handlePreCommit();

    /**
     * Processes all the save listeners.
     * @param tabe the business entity that was saved.
     */
    public abstract void handleSave(TaBusinessEntity tabe);

    /**
     * Processes all the delete listeners.
     * @param tabe the business entity that was deleted.
     */
    public abstract void handleDelete(TaBusinessEntity tabe);

    /**
     * Processes all the post commit listeners.
     *
     */
    public abstract void handlePostCommit();

    /**
     * Resets the eventSource.
     */
    public abstract void reset();
}
