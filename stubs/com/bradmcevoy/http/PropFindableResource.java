// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import java.util.Date;

/** A resource whose properties PROPFIND lists. */
public interface PropFindableResource extends Resource {
    Date getCreateDate();
}
