// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import java.util.List;

/** A folder: PROPFIND at depth 1 lists its children. */
public interface CollectionResource extends Resource {
    Resource child(String name);
    List<? extends Resource> getChildren();
}
