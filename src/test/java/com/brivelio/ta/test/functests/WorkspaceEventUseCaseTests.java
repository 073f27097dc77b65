package com.brivelio.ta.test.functests;

import com.brivelio.ta.persistence.event.WorkspaceDeleteEvent;
import com.brivelio.ta.persistence.event.WorkspaceDeleteListener;
import com.brivelio.ta.persistence.event.WorkspacePreCommitEvent;
import com.brivelio.ta.persistence.event.WorkspacePreCommitListener;
import com.brivelio.ta.persistence.event.WorkspaceSaveEvent;
import com.brivelio.ta.persistence.event.WorkspaceSaveListener;
import com.brivelio.ta.test.garage.bo.Person;

/**
 * Workspace listeners named in the test configuration (categories Workspace.SaveListeners,
 * Workspace.DeleteListeners and Workspace.PreCommitListeners, by binary name, e.g.
 * com.brivelio.ta.test.functests.WorkspaceEventUseCaseTests$SaveListenerImpl). The workspace
 * creates them with their no-argument constructors; the flags are static so a test can see that
 * one of those instances ran.
 */
public final class WorkspaceEventUseCaseTests {

    /**
     * Never instantiated. The class only groups the listener types that the configuration names.
     */
    private WorkspaceEventUseCaseTests() {
    }

    /** Save listener configured for Person (3009) and Employee (3006). */
    public static class SaveListenerImpl implements WorkspaceSaveListener {

        /**
         * volatile, so a flag set on the thread that runs the workspace save is visible to the
         * test thread that reads it.
         */
        private static volatile boolean savePerformed;

        @Override
        public void workspaceSavePerformed(WorkspaceSaveEvent workspaceSaveEvent) {
            savePerformed = true;
        }

        @Override
        public int getAssociatedBusinessEntityClassId() {
            // Returns Person's id, 3009, as the entity class this listener is tied to.
            return Person.CLASSID;
        }

        public static boolean hasSavePerformed() {
            return savePerformed;
        }

        /**
         * The flag is static and outlives a single test. A test clears it before the save it
         * checks.
         */
        public static void resetFlags() {
            savePerformed = false;
        }
    }

    /** Delete listener configured for Person (3009). */
    public static class DeleteListenerImpl implements WorkspaceDeleteListener {

        @Override
        public void workspaceDeletePerformed(WorkspaceDeleteEvent workspaceDeleteEvent) {
        }

        @Override
        public int getAssociatedBusinessEntityClassId() {
            return Person.CLASSID;
        }
    }

    /** Pre-commit listener configured under the name PRE_COMMIT_TEST_LISTENER2. */
    public static class PreCommitListenerImpl implements WorkspacePreCommitListener {

        @Override
        public void preCommitPerformed(WorkspacePreCommitEvent preCommitEvent) {
        }

        @Override
        public String getPreCommitName() {
            // Must match the name under which this listener is configured.
            return "PRE_COMMIT_TEST_LISTENER2";
        }
    }
}
