// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

/** A byte range of a GET. Ranges are not served by this stand-in: sendContent always gets null. */
public class Range {
}
