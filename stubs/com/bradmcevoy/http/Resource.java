// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import java.util.Date;

/** Anything the WebDAV servlet can serve at a URL. */
public interface Resource {
    String getName();
    Date getModifiedDate();
    /** Checks a user's credentials; returns a non-null tag when they are accepted. */
    Object authenticate(String user, String password);
    String getRealm();
    String getUniqueId();
    /** A URL to redirect the client to, or null. */
    String checkRedirect(Request request);
    boolean authorise(Request request, Request.Method method, Auth auth);
}
