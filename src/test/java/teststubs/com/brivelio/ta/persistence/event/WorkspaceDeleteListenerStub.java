/*
 * Test listener for workspace deletes whose handler does nothing; it reports only the class id
 * given at construction, and its toString shows that id plus an optional label so tests can tell
 * registered listeners apart.
 */
package teststubs.com.brivelio.ta.persistence.event;

import com.brivelio.ta.persistence.event.WorkspaceDeleteEvent;
import com.brivelio.ta.persistence.event.WorkspaceDeleteListener;

/**
 * Delete listener for tests, bound to one class id; it ignores the deletes it is told of.
 */
public class WorkspaceDeleteListenerStub implements WorkspaceDeleteListener {

    private final int classId;
    private final String id;

    public WorkspaceDeleteListenerStub(int classId) {
        // Without a label the id stays null and toString prints "null" in its place.
        this(classId, null);
    }

    public WorkspaceDeleteListenerStub(int classId, String id) {
        this.classId = classId;
        this.id = id;
    }

    @Override
    public void workspaceDeletePerformed(WorkspaceDeleteEvent workspaceDeleteEvent) {
    }

    @Override
    public int getAssociatedBusinessEntityClassId() {
        return classId;
    }

    @Override
    public String toString() {
        return "WorkspaceDeleteListenerStub[" + classId + ", " + id + "]";
    }
}
