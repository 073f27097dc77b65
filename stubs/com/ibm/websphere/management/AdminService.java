// Stand-in for the WebSphere admin client API (IBM only, not on Maven Central), written from the calls in
// configuration/utils/websphere/ServerConfig and jmx/mbeans/WebsphereServerConfig. No deployment manager
// can be reached from it: its factories fail with the checked exceptions those callers handle.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.exception.ConnectorException;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/** The admin service of the WebSphere process the code runs in. */
public interface AdminService {
    AdminClient getDeploymentManagerAdminClient() throws AdminException;

    ObjectName getLocalServer() throws ConnectorException;

    Object getAttribute(ObjectName name, String attribute) throws ConnectorException, MBeanException,
            AttributeNotFoundException, InstanceNotFoundException, ReflectionException;
}
