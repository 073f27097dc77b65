/*
 * Carries the workspace and the business entity that was saved. The constructor is
 * package-private, which limits creation to this package, while the getter is public.
 */
package com.brivelio.ta.persistence.event;

import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.Workspace;

public class WorkspaceSaveEvent extends WorkspaceEventObject {

    private TaBusinessEntity businessEntitySaved = null;

    WorkspaceSaveEvent(Workspace workspace, TaBusinessEntity businessEntity) {
        super(workspace);
        this.businessEntitySaved = businessEntity;
    }

    public TaBusinessEntity getBusinessEntitySaved() {
        return businessEntitySaved;
    }

}
