// Stand-in for the WebSphere admin client API (IBM only, not on Maven Central), written from the calls in
// configuration/utils/websphere/ServerConfig and jmx/mbeans/WebsphereServerConfig. No deployment manager
// can be reached from it: its factories fail with the checked exceptions those callers handle.
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.exception.AdminException;

import java.util.Hashtable;
import java.util.Vector;

/** Application management of a WebSphere cell. */
public interface AppManagement {
    /** The names of the installed applications. */
    Vector listApplications(Hashtable preferences, String workspaceId) throws AdminException;
}
