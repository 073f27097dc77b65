// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import java.util.Date;

/** A lock held on a resource: its id (sent to clients as opaquelocktoken:id), what it is and how long it lasts. */
public class LockToken {
    public String tokenId;
    public LockInfo info;
    public LockTimeout timeout;
    private Date from;

    public LockToken(String tokenId, LockInfo info, LockTimeout timeout) {
        this.tokenId = tokenId;
        this.info = info;
        this.timeout = timeout;
        this.from = new Date();
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return "LockToken[" + tokenId + " from " + from + " " + timeout + " " + info + "]";
    }
}
