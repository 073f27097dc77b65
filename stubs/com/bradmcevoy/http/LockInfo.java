// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

/** What a LOCK request asks for, or what a held lock is. */
public class LockInfo {

    public enum LockScope { EXCLUSIVE, SHARED }

    public enum LockType { WRITE }

    public enum LockDepth { ZERO, INFINITY }

    public LockScope scope;
    public LockType type;
    public String owner;
    public LockDepth depth;
    /** The user holding the lock, as shown to clients. */
    public String lockedByUser;

    public LockInfo(LockScope scope, LockType type, String owner, LockDepth depth) {
        this.scope = scope;
        this.type = type;
        this.owner = owner;
        this.depth = depth;
    }

    @Override
    public String toString() {
        return "LockInfo[" + scope + " " + type + " owner=" + owner + " depth=" + depth + "]";
    }
}
