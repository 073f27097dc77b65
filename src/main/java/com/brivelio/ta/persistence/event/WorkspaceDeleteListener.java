/*
 * Receives delete events and reports the business entity class id it belongs to.
 */
package com.brivelio.ta.persistence.event;

import java.util.EventListener;

public interface WorkspaceDeleteListener extends EventListener {

    public void workspaceDeletePerformed(WorkspaceDeleteEvent workspaceDeleteEvent);

    public int getAssociatedBusinessEntityClassId();

}
