// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

/** Credentials accepted by an authentication handler: the user and the tag Resource.authenticate returned. */
public class Auth {
    private final String user;
    private final Object tag;

    public Auth(String user, Object tag) {
        this.user = user;
        this.tag = tag;
    }

    public String getUser() {
        return user;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "Auth[" + user + "]";
    }
}
