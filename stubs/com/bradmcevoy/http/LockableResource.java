// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

/** A resource that takes LOCK, lock refresh and UNLOCK. */
public interface LockableResource extends Resource {
    LockResult lock(LockTimeout timeout, LockInfo lockInfo);
    LockResult refreshLock(String token);
    void unlock(String tokenId);
    /** The lock held now, or null. */
    LockToken getCurrentLock();
}
