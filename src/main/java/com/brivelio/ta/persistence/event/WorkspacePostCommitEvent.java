/*
 * Post-commit event holding only its workspace; unlike its siblings, its constructor is public.
 */
package com.brivelio.ta.persistence.event;

import com.brivelio.ta.persistence.Workspace;

public class WorkspacePostCommitEvent extends WorkspaceEventObject {

    private static final long serialVersionUID = 1L;

    public WorkspacePostCommitEvent(Workspace ws) {
        super(ws);
    }

}
