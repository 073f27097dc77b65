// Stand-in for the WebSphere admin client API (IBM only, not on Maven Central), written from the calls in
// configuration/utils/websphere/ServerConfig and jmx/mbeans/WebsphereServerConfig. No deployment manager
// can be reached from it: its factories fail with the checked exceptions those callers handle.
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.management.JMException;
import javax.management.ObjectName;

public final class AppManagementProxy {
    private AppManagementProxy() {
    }

    /** Application management reached through the AppManagement MBean of an admin client. */
    public static AppManagement getJMXProxyForClient(AdminClient client) throws ConnectorException {
        if (client == null) {
            throw new ConnectorException("No admin client: no deployment manager can be reached");
        }
        return (preferences, workspaceId) -> {
            try {
                Set<?> names = client.queryNames(new ObjectName("WebSphere:type=AppManagement,*"), null);
                if (names.isEmpty()) {
                    throw new AdminException("No AppManagement MBean is reachable through the admin client");
                }
                return (Vector) client.invoke((ObjectName) names.iterator().next(), "listApplications",
                        new Object[] {preferences, workspaceId},
                        new String[] {Hashtable.class.getName(), String.class.getName()});
            } catch (JMException | ConnectorException e) {
                throw new AdminException("listApplications failed: " + e.getMessage(), e);
            }
        };
    }
}
