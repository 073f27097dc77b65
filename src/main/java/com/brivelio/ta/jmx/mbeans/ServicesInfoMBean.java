/*
 * Management interface that ServicesInfo implements, together with the object name under which the
 * MBean is meant to be registered.
 */
package com.brivelio.ta.jmx.mbeans;

public interface ServicesInfoMBean
{

    public final static String SERVICES_INFO_MBEAN_NAME = "com.brivelio.ta.services:type="
            + "ServicesInfo";

    String listConfiguredServices();

    String listDeployedServices();

    void startService(String serviceName, String serviceType);

    void stopService(String serviceName, String serviceType);

}
