/*
 * Receives save events and reports the business entity class id it is tied to.
 */
package com.brivelio.ta.persistence.event;

import java.util.EventListener;

public interface WorkspaceSaveListener extends EventListener {

    public void workspaceSavePerformed(WorkspaceSaveEvent workspaceSaveEvent);

    public int getAssociatedBusinessEntityClassId();

}
