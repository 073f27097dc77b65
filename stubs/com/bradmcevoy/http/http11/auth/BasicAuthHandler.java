// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http.http11.auth;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.Resource;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

/** HTTP Basic authentication: reads the Authorization header and checks it with Resource.authenticate. */
public class BasicAuthHandler {

    public BasicAuthHandler() {
    }

    /** Whether this handler may authenticate requests for the resource. */
    public boolean isCompatible(Resource resource) {
        return true;
    }

    /** The accepted credentials of the request, or null when it has none or the resource refuses them. */
    public Auth authenticate(Resource resource, HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String user = decoded.substring(0, colon);
        Object tag = resource.authenticate(user, decoded.substring(colon + 1));
        return tag == null ? null : new Auth(user, tag);
    }

    /** The WWW-Authenticate challenge sent with a 401. */
    public String getChallenge(Resource resource) {
        String realm = resource.getRealm();
        return "Basic realm=\"" + (realm == null ? "WebDAV" : realm) + "\"";
    }
}
