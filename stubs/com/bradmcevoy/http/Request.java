// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import javax.servlet.http.HttpServletRequest;

/** The request as resources see it in authorise and checkRedirect. */
public class Request {

    /** The HTTP methods served; the names are the HTTP method names. */
    public enum Method { GET, HEAD, PUT, PROPFIND, PROPPATCH, LOCK, UNLOCK, OPTIONS }

    private final HttpServletRequest request;
    private final Method method;

    public Request(HttpServletRequest request, Method method) {
        this.request = request;
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    public String getAbsoluteUrl() {
        return request.getRequestURL().toString();
    }

    public String getRequestHeader(String name) {
        return request.getHeader(name);
    }

    @Override
    public String toString() {
        return method + " " + getAbsoluteUrl();
    }
}
