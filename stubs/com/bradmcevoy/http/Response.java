// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

/** Holds the response statuses a resource can choose. */
public final class Response {

    public enum Status {
        SC_FORBIDDEN(403), SC_PRECONDITION_FAILED(412), SC_LOCKED(423);

        public final int code;

        Status(int code) {
            this.code = code;
        }
    }

    private Response() {
    }
}
