/*
 * Base for workspace events; keeps the workspace as EventObject source and casts it back.
 */
package com.brivelio.ta.persistence.event;

import com.brivelio.ta.persistence.Workspace;

import java.util.EventObject;

abstract class WorkspaceEventObject extends EventObject {

    WorkspaceEventObject(Workspace source) {
        super(source);
    }

    public Workspace getWorkspace() {
        return (Workspace) getSource();
    }

}
