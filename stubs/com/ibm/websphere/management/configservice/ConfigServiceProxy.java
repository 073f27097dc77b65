// Stand-in for the WebSphere admin client API (IBM only, not on Maven Central), written from the calls in
// configuration/utils/websphere/ServerConfig and jmx/mbeans/WebsphereServerConfig. No deployment manager
// can be reached from it: its factories fail with the checked exceptions those callers handle.
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Set;

import javax.management.AttributeList;
import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.QueryExp;

/** The config service of a remote process, reached through the ConfigService MBean of an admin client. */
public class ConfigServiceProxy implements ConfigService {
    private static final String S = Session.class.getName();
    private static final String O = ObjectName.class.getName();

    private final AdminClient client;
    private final ObjectName mbean;

    public ConfigServiceProxy(AdminClient client) throws ConnectorException {
        if (client == null) {
            throw new ConnectorException("No admin client: no deployment manager can be reached");
        }
        this.client = client;
        try {
            Set<?> names = client.queryNames(new ObjectName("WebSphere:type=ConfigService,*"), null);
            if (names.isEmpty()) {
                throw new ConnectorException("No ConfigService MBean is reachable through the admin client");
            }
            mbean = (ObjectName) names.iterator().next();
        } catch (JMException e) {
            throw new ConnectorException(e.getMessage(), e);
        }
    }

    private Object call(String operation, Object[] params, String... signature)
            throws ConfigServiceException, ConnectorException {
        try {
            return client.invoke(mbean, operation, params, signature);
        } catch (JMException e) {
            throw new ConfigServiceException(operation + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query)
            throws ConfigServiceException, ConnectorException {
        return (ObjectName[]) call("queryConfigObjects", new Object[] {session, scope, pattern, query},
                S, O, O, QueryExp.class.getName());
    }

    @Override
    public Object getAttribute(Session session, ObjectName configObject, String attribute)
            throws ConfigServiceException, ConnectorException {
        return call("getAttribute", new Object[] {session, configObject, attribute}, S, O, String.class.getName());
    }

    @Override
    public AttributeList getAttributes(Session session, ObjectName configObject, String[] attributes, boolean all)
            throws ConfigServiceException, ConnectorException {
        return (AttributeList) call("getAttributes", new Object[] {session, configObject, attributes, all},
                S, O, String[].class.getName(), "boolean");
    }

    @Override
    public ObjectName[] resolve(Session session, String containmentPath)
            throws ConfigServiceException, ConnectorException {
        return (ObjectName[]) call("resolve", new Object[] {session, containmentPath}, S, String.class.getName());
    }

    @Override
    public void discard(Session session) throws ConfigServiceException, ConnectorException {
        call("discard", new Object[] {session}, S);
    }
}
