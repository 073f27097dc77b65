/*
 * Pre-commit event carrying only the workspace; only this package can construct it.
 */
package com.brivelio.ta.persistence.event;

import com.brivelio.ta.persistence.Workspace;

public final class WorkspacePreCommitEvent extends WorkspaceEventObject {

    WorkspacePreCommitEvent(Workspace workspace) {
        super(workspace);
    }

}
