package com.brivelio.ta.serviceadmin.services;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.jmx.TaJmxResource;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.test.TATestRunner;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.testng.annotations.Test;

/**
 * The local service ServiceAdmin (TestGarage.xml: Service ServiceAdmin, instance TA; its package from the class
 * repository), loaded by ServiceLoader at start, and its start/stop of a service as the ServicesInfo MBean calls it.
 */
public class ServiceAdminTest extends TATestRunner {

    /**
     * stopService and startService take the instance and the service type as two strings. invoke
     * needs the parameter class names to pick the operation.
     */
    private static final String[] SIGNATURE = {String.class.getName(), String.class.getName()};

    @Test
    public void servicesInfoMBeanStopsAndStartsTheLocalServiceThroughServiceAdmin() throws Exception {
        MBeanServer server = TaJmxResource.getMBeanServer();
        ObjectName servicesInfo = new ObjectName("com.brivelio.ta.services:type=ServicesInfo");
        try {
            assertEquals(state(server, servicesInfo), "Active");
            server.invoke(servicesInfo, "stopService", new Object[] {"TA", "ServiceAdmin"}, SIGNATURE);
            // "Stoped" is the text listDeployedServices shows. The check must match it exactly.
            assertEquals(state(server, servicesInfo), "Stoped");
        }
        finally {
            // Restarted in finally, so later tests find ServiceAdmin running even when a check
            // fails.
            server.invoke(servicesInfo, "startService", new Object[] {"TA", "ServiceAdmin"}, SIGNATURE);
        }
        assertEquals(state(server, servicesInfo), "Active");
    }

    @Test
    public void serviceAdminRefusesAServiceTypeWithoutAPackage() {
        ServiceAdmin serviceAdmin = (ServiceAdmin) Ta.getInstance().getApplication().getServiceHelper()
                .getService("TA", ServiceAdmin.class);
        try {
            serviceAdmin.stopService("TA", "NoSuchService");
            fail("stopped a service of an unknown type");
        }
        catch (ServiceException e) {
            // ServiceManager finds no package for the type in the class repository
            assertTrue(e.getMessage().startsWith("Failed to get an application property: don't know package name: NoSuchService"),
                    e.getMessage());
        }
    }

    /** The state listDeployedServices shows for service TA of type ServiceAdmin. */
    private static String state(MBeanServer server, ObjectName servicesInfo) throws Exception {
        // Depends on the exact cell markup of the HTML table. A missing row fails with the whole
        // page as the message.
        String html = (String) server.invoke(servicesInfo, "listDeployedServices", null, null);
        String row = "<TD align=right>TA</TD><TD align=right>ServiceAdmin</TD><TD align=right>";
        int start = html.indexOf(row);
        assertTrue(start >= 0, html);
        start += row.length();
        // The state is the text up to the next closing cell.
        return html.substring(start, html.indexOf("</TD>", start));
    }
}
