/*
 * Describes the services-info MBean's operations for JMX clients: two read-only listings returning
 * String, and two actions that each take a service name and type.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class ServicesInfoMBeanDescription extends TaMBeanDescription
{

    protected MBeanOperationInfo[] getOperationInfo()
    {
        // The four entries match the four operation names that ServicesInfo.invokeInternal
        // dispatches.
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[4];

        dOperations[0] = new MBeanOperationInfo("listConfiguredServices",
                "Lists all Services defined in Configuration XML", null,
                "java.lang.String", MBeanOperationInfo.INFO);

        dOperations[1] = new MBeanOperationInfo("listDeployedServices",
                "Lists all Services currently deployed in the BRIVELIO Server",
                null, "java.lang.String", MBeanOperationInfo.INFO);

        // Both actions share this single parameter array, and the order matters because
        // invokeInternal reads params[0] as the name and params[1] as the type.
        MBeanParameterInfo[] params = new MBeanParameterInfo[2];
        params[0] = new MBeanParameterInfo("serviceName", "java.lang.String",
                "Service Instance Name");
        params[1] = new MBeanParameterInfo("serviceType", "java.lang.String",
                "Service Type (e.g. Persistence)");

        dOperations[2] = new MBeanOperationInfo("startService",
                "Starts a Deployed Service", params, "java.lang.String",
                MBeanOperationInfo.ACTION);

        dOperations[3] = new MBeanOperationInfo("stopService",
                "Stops a Deployed Service", params, "java.lang.String",
                MBeanOperationInfo.ACTION);

        return dOperations;
    }

}
