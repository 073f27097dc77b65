// Stand-in for the WebSphere admin client API (IBM only, not on Maven Central), written from the calls in
// configuration/utils/websphere/ServerConfig and jmx/mbeans/WebsphereServerConfig. No deployment manager
// can be reached from it: its factories fail with the checked exceptions those callers handle.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Properties;

public final class AdminClientFactory {
    private AdminClientFactory() {
    }

    /** Always fails: this stand-in has no SOAP or RMI connector to a deployment manager. */
    public static AdminClient createAdminClient(Properties props) throws ConnectorException {
        throw new ConnectorException("No WebSphere " + props.getProperty("type") + " connector available: cannot reach"
                + " the deployment manager at " + props.getProperty("host") + ":" + props.getProperty("port"));
    }
}
