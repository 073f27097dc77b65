// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

/** Finds the resource for a request URL (the decoded absolute URL); null when there is none. */
public interface ResourceFactory {
    Resource getResource(String host, String url);
}
