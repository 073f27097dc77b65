/*
 * Receives post-commit events and names the business entity class id it is tied to.
 */
package com.brivelio.ta.persistence.event;

import java.util.EventListener;

public interface WorkspacePostCommitListener extends EventListener {

    public void postCommitPerformed(WorkspacePostCommitEvent postCommitEvent);

    public int getAssociatedBusinessEntityClassId();

}
