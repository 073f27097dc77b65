// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/** A resource with content served by GET. */
public interface GetableResource extends Resource {
    void sendContent(OutputStream out, Range range, Map<String, String> params, String contentType)
            throws IOException, NotAuthorizedException;
    /** The content type to send, chosen from the client's Accept list (may be null). */
    String getContentType(String accepts);
    Long getMaxAgeSeconds(Auth auth);
    /** Length in bytes, or null when unknown. */
    Long getContentLength();
}
