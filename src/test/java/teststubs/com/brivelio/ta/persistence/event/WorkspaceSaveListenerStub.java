/*
 * Test listener for workspace saves whose handler does nothing; it reports only the class id given
 * at construction, and its toString shows that id plus an optional label so tests can tell
 * registered listeners apart.
 */
package teststubs.com.brivelio.ta.persistence.event;

import com.brivelio.ta.persistence.event.WorkspaceSaveEvent;
import com.brivelio.ta.persistence.event.WorkspaceSaveListener;

/**
 * Save listener for tests, bound to one class id; it ignores the saves it is told of.
 */
public class WorkspaceSaveListenerStub implements WorkspaceSaveListener {

    private final int classId;
    private final String id;

    public WorkspaceSaveListenerStub(int classId) {
        // Without a label the id stays null and toString prints "null" in its place.
        this(classId, null);
    }

    public WorkspaceSaveListenerStub(int classId, String id) {
        this.classId = classId;
        this.id = id;
    }

    @Override
    public void workspaceSavePerformed(WorkspaceSaveEvent workspaceSaveEvent) {
    }

    @Override
    public int getAssociatedBusinessEntityClassId() {
        return classId;
    }

    @Override
    public String toString() {
        return "WorkspaceSaveListenerStub[" + classId + ", " + id + "]";
    }
}
