/*
 * Receives pre-commit events; getPreCommitName is the key for lookup, removal and replacement.
 */
package com.brivelio.ta.persistence.event;

import java.util.EventListener;

public interface WorkspacePreCommitListener extends EventListener {

    public void preCommitPerformed(WorkspacePreCommitEvent preCommitEvent);

    public String getPreCommitName();

}
