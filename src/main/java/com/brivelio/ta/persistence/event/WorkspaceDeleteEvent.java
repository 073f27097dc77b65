/*
 * Carries the workspace and the business entity whose deletion is being announced. The constructor
 * is package-private, so only code in this package can create one.
 */
package com.brivelio.ta.persistence.event;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.Workspace;

public final class WorkspaceDeleteEvent extends WorkspaceEventObject {

    private TaBusinessEntity businessEntityDeleted = null;

    WorkspaceDeleteEvent(Workspace workspace, TaBusinessEntity businessEntityDeleted) {
        super(workspace);
        this.businessEntityDeleted = businessEntityDeleted;
    }

    public TaBusinessEntity getBusinessEntityDeleted() {
        return businessEntityDeleted;
    }

}
