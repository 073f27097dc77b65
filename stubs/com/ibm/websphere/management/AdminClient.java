// Stand-in for the WebSphere admin client API (IBM only, not on Maven Central), written from the calls in
// configuration/utils/websphere/ServerConfig and jmx/mbeans/WebsphereServerConfig. No deployment manager
// can be reached from it: its factories fail with the checked exceptions those callers handle.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/** A JMX connection to a WebSphere process. */
public interface AdminClient {
    Set queryNames(ObjectName name, QueryExp query) throws ConnectorException;

    Object getAttribute(ObjectName name, String attribute) throws ConnectorException, MBeanException,
            AttributeNotFoundException, InstanceNotFoundException, ReflectionException;

    Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
            throws ConnectorException, InstanceNotFoundException, MBeanException, ReflectionException;
}
