// Stand-in for the WebSphere admin client API (IBM only, not on Maven Central), written from the calls in
// configuration/utils/websphere/ServerConfig and jmx/mbeans/WebsphereServerConfig. No deployment manager
// can be reached from it: its factories fail with the checked exceptions those callers handle.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.exception.ConnectorException;

import javax.management.ObjectName;

public final class AdminServiceFactory {

    private static final String NOT_IN_WEBSPHERE = "This process does not run in a WebSphere server";

    /** This process is no WebSphere server: its admin service reaches no deployment manager and no local server. */
    private static final AdminService LOCAL = new AdminService() {
        @Override
        public AdminClient getDeploymentManagerAdminClient() throws AdminException {
            throw new AdminException(NOT_IN_WEBSPHERE + ": no deployment manager can be reached");
        }

        @Override
        public ObjectName getLocalServer() throws ConnectorException {
            throw new ConnectorException(NOT_IN_WEBSPHERE + ": there is no local server MBean");
        }

        @Override
        public Object getAttribute(ObjectName name, String attribute) throws ConnectorException {
            throw new ConnectorException(NOT_IN_WEBSPHERE + ": cannot read " + attribute + " of " + name);
        }
    };

    private AdminServiceFactory() {
    }

    public static AdminService getAdminService() {
        return LOCAL;
    }
}
