/*
 * Runs against the JMX connectors that the framework starts. The HTTP tests call the mx4j adaptor
 * through plain HttpURLConnection with basic authentication. The RMI tests create a registry on a
 * free port, switch the connector on in configuration, start it, and connect a standard JMX
 * client. rollBackConfiguration runs after every method, even a failed one, and undoes the
 * configuration changes and stops the RMI connector, so the next test does not inherit them.
 */
package com.brivelio.ta.jmx;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.test.TATestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * JMX as TaJmxManager starts it with the framework (TestGarage.xml, category Ta.Jmx.Http.Connector): the mx4j
 * HTTP adaptor on 127.0.0.1 with basic authentication, and the MBeans registered at start. The RMI connector is
 * off in the configuration; these tests switch it on, with its user and password, in their session's configuration
 * and start it with TaRmiConnector.init, as the start does.
 */
public class TaJmxManagerTest extends TATestRunner {

    private static final String JAVA_INFO = "com.brivelio.ta.system:type=JavaInfo";

    @AfterMethod(alwaysRun = true)
    public void rollBackConfiguration() {
        Config.getInstance().rollbackConfigUpdates();
        TaRmiConnector.terminate();
    }

    @Test
    public void httpAdaptorServesTheMBeansRegisteredAtStart() throws Exception {
        assertTrue(TaHttpConnector.isRunning());
        assertEquals(TaHttpConnector.getJmxHost(), "127.0.0.1");
        // The reply is read as XML, and the JavaVersion attribute must carry this JVM's own
        // java.version.
        HttpURLConnection connection = get("/mbean?objectname=" + JAVA_INFO + "&template=identity", "jmx:jmx");
        assertEquals(connection.getResponseCode(), HttpURLConnection.HTTP_OK);
        String xml = read(connection.getInputStream());
        assertTrue(xml.contains("name=\"JavaVersion\" strinit=\"true\" type=\"java.lang.String\" value=\""
                + System.getProperty("java.version") + "\""), xml);
        // The server listing must name each MBean below as an objectname attribute.
        String server = read(get("/serverbydomain?template=identity", "jmx:jmx").getInputStream());
        for (String name : new String[] {"com.brivelio.ta.system:type=SystemInfo", "com.brivelio.ta.system:type=MemoryInfo",
                "com.brivelio.ta.services:type=ServicesInfo", "com.brivelio.ta.logging:type=Logging",
                "com.brivelio.ta.enum:type=EnumAdmin", "brivelio.ta.persistence.Garage:type=TaConnectionPoolInfo"}) {
            assertTrue(server.contains("objectname=\"" + name + "\""), name);
        }
    }

    @Test
    public void httpAdaptorRefusesRequestsWithoutTheConfiguredCredentials() throws Exception {
        // A request with no Authorization header must get 401, and one with a wrong password must
        // get 403.
        assertEquals(get("/mbean?objectname=" + JAVA_INFO, null).getResponseCode(), HttpURLConnection.HTTP_UNAUTHORIZED);
        assertEquals(get("/mbean?objectname=" + JAVA_INFO, "jmx:wrong").getResponseCode(), HttpURLConnection.HTTP_FORBIDDEN);
    }

    @Test
    public void rmiConnectorServesTheSameMBeansOnlyToAJmxClientWithTheConfiguredCredentials() throws Exception {
        // The registry must exist on the port before init; the last test shows that init leaves
        // the connector stopped when no registry runs there.
        int port = freePort();
        Registry registry = LocateRegistry.createRegistry(port);
        try {
            String url = "rmi://127.0.0.1:" + port + "/brivelio";
            switchOnRmiConnector(url);
            TaRmiConnector.init();
            assertTrue(TaRmiConnector.isRunning());
            // The JMX service URL is the connector's RMI prefix followed by the registry URL.
            JMXServiceURL address = new JMXServiceURL(TaRmiConnector.RMI_SERVERURL + url);
            // A null environment and a wrong password must both be refused with a
            // SecurityException. fail throws an AssertionError, which this catch does not take, so
            // a successful connect still fails the test.
            for (Map<String, ?> environment : new Map[] {null, credentials("jmx", "wrong")}) {
                try {
                    JMXConnectorFactory.connect(address, environment).close();
                    fail("connected with " + environment);
                }
                catch (SecurityException expected) {
                    // refused
                }
            }

            // With the configured user and password the client must see the system MBeans,
            // including CpuInfo, a JavaVersion matching this JVM, and a MaxMemory above zero.
            JMXConnector client = JMXConnectorFactory.connect(address, credentials("jmx", "jmx"));
            try {
                MBeanServerConnection connection = client.getMBeanServerConnection();
                Set<ObjectName> names = connection.queryNames(new ObjectName("com.brivelio.ta.system:*"), null);
                assertTrue(names.contains(new ObjectName("com.brivelio.ta.system:type=CpuInfo")), names.toString());
                assertEquals(connection.getAttribute(new ObjectName(JAVA_INFO), "JavaVersion"),
                        System.getProperty("java.version"));
                assertTrue((Long) connection.getAttribute(new ObjectName("com.brivelio.ta.system:type=MemoryInfo"),
                        "MaxMemory") > 0);
            }
            finally {
                client.close();
            }
        }
        finally {
            // The connector is stopped before the registry is unexported; passing true forces the
            // unexport even if calls are still in progress.
            TaRmiConnector.terminate();
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @Test
    public void rmiConnectorStaysOffWhenNoRegistryRunsOnThePort() throws Exception {
        // The port from freePort was closed again, so nothing listens there, and init must leave
        // the connector off with the status "Stopped".
        switchOnRmiConnector("rmi://127.0.0.1:" + freePort() + "/brivelio");
        TaRmiConnector.init();
        assertFalse(TaRmiConnector.isRunning());
        assertEquals(TaRmiConnector.getStatusDescription(), "Stopped");
    }

    private static void switchOnRmiConnector(String url) {
        // The properties go into an application category of the configuration, which
        // rollbackConfigUpdates undoes after the test.
        Category category = Config.getInstance().createApplicationCategory(TaRmiConnector.CONFIG_JMX_RMI_CONNECTOR);
        category.createProperty(TaRmiConnector.CONFIG_JMX_RMI_CONNECTOR_START, Boolean.TRUE);
        category.createProperty(TaRmiConnector.CONFIG_JMX_RMI_CONNECTOR_URL, url);
        category.createProperty(TaRmiConnector.CONFIG_JMX_RMI_CONNECTOR_USER, "jmx");
        category.createProperty(TaRmiConnector.CONFIG_JMX_RMI_CONNECTOR_PASSWORD, "jmx");
    }

    private static Map<String, ?> credentials(String user, String password) {
        // JMXConnector.CREDENTIALS holding a two-element String array of user and password is the
        // form standard JMX authenticators read.
        return Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] {user, password});
    }

    /**
     * credentials is "user:password", Base64-encoded into a Basic Authorization header; null sends
     * no header. The request only goes out when getResponseCode or getInputStream is called.
     */
    private static HttpURLConnection get(String path, String credentials) throws Exception {
        URL url = new URL("http://127.0.0.1:" + TaHttpConnector.getJmxPort() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (credentials != null) {
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return connection;
    }

    private static String read(InputStream in) throws Exception {
        // try-with-resources closes the stream after it has been read whole.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed at once, so the port is
        // free at that moment but stays unreserved until the test uses it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
