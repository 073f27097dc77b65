// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import java.io.InputStream;

/** A resource whose content PUT replaces. */
public interface ReplaceableResource extends Resource {
    /** @param length the request's content length, or null when not given */
    void replaceContent(InputStream in, Long length);
}
