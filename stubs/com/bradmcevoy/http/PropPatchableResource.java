// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import com.bradmcevoy.http.webdav.PropPatchHandler;

/** A resource that accepts PROPPATCH. */
public interface PropPatchableResource extends Resource {
    void setProperties(PropPatchHandler.Fields fields);
}
