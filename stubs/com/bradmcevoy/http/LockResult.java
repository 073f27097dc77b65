// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

/** The outcome of LockableResource.lock or refreshLock. */
public class LockResult {

    /** Why a lock failed; status is the HTTP status sent for it. */
    public enum FailureReason {
        ALREADY_LOCKED(Response.Status.SC_LOCKED), PRECONDITION_FAILED(Response.Status.SC_PRECONDITION_FAILED);

        public Response.Status status;

        FailureReason(Response.Status status) {
            this.status = status;
        }
    }

    private final LockToken lockToken;
    private final FailureReason failureReason;

    private LockResult(LockToken lockToken, FailureReason failureReason) {
        this.lockToken = lockToken;
        this.failureReason = failureReason;
    }

    public static LockResult success(LockToken token) {
        return new LockResult(token, null);
    }

    public static LockResult failed(FailureReason reason) {
        return new LockResult(null, reason);
    }

    public boolean isSuccessful() {
        return failureReason == null;
    }

    public LockToken getLockToken() {
        return lockToken;
    }

    public FailureReason getFailureReason() {
        return failureReason;
    }

    @Override
    public String toString() {
        return isSuccessful() ? "LockResult[success " + lockToken + "]" : "LockResult[failed " + failureReason + "]";
    }
}
