package teststubs.com.brivelio.ta.persistence.event;

import com.brivelio.ta.persistence.event.WorkspacePreCommitEvent;
import com.brivelio.ta.persistence.event.WorkspacePreCommitListener;

/**
 * Pre-commit listener for tests: records whether its pre-commit ran. The id only tells two
 * listeners of the same pre-commit name apart.
 */
public class WorkspacePreCommitListenerStub implements WorkspacePreCommitListener {

    private final String preCommitName;
    private final String id;
    /**
     * Set once a pre-commit reaches this listener and never reset, so it cannot tell one
     * pre-commit from several.
     */
    private boolean commitPerformed;

    public WorkspacePreCommitListenerStub(String preCommitName, String id) {
        this.preCommitName = preCommitName;
        this.id = id;
    }

    @Override
    public void preCommitPerformed(WorkspacePreCommitEvent preCommitEvent) {
        // The event itself is not examined.
        commitPerformed = true;
    }

    @Override
    public String getPreCommitName() {
        return preCommitName;
    }

    public boolean hasCommitBeenPerformed() {
        return commitPerformed;
    }

    @Override
    public String toString() {
        // Listeners with the same pre-commit name differ here only by id.
        return "WorkspacePreCommitListenerStub[" + preCommitName + ", " + id + "]";
    }
}
