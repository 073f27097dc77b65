/*
 * Declares the four operations that UsersLoginInfo dispatches in invokeInternal. Attributes,
 * notifications and the constructor entry come from TaMBeanDescription.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

/**
 * Builds operations description for MBean {@link UsersLoginInfo} class.
 *
 */
public class UsersLoginInfoMBeanDescription extends TaMBeanDescription {

    /**
     * Gets list of all MBean operation descriptors.
     *
     * @return List of all MBean operation descriptors.
     */
    protected MBeanOperationInfo[] getOperationInfo() {
        // The array size and each name must match the operation names handled in invokeInternal,
        // or JMX clients would see operations that fail or miss ones that work.
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[4];

        MBeanParameterInfo[] params = new MBeanParameterInfo[1];
        // Declaring the parameter as java.lang.String routes remote calls to the String overload
        // of isUserLoggedIn.
        params[0] = new MBeanParameterInfo("userid", "java.lang.String", "User Id");
        dOperations[0] = new MBeanOperationInfo("isUserLoggedIn",
                "Determines if the user against the passed id is currently logged in.",
                params,
                "boolean",
                MBeanOperationInfo.ACTION);
        // A null signature is treated by MBeanOperationInfo as an empty one, so these operations
        // take no parameters.
        dOperations[1] = new MBeanOperationInfo("getAllUsersIdsLoggedIn",
                "Gets the list of user ids for all the logged in users.",
                null,
                "java.util.List",
                MBeanOperationInfo.ACTION);
        dOperations[2] = new MBeanOperationInfo("getNumberOfLoggedInUsers",
                "Returns the number of currently logged in users.",
                null,
                "int",
                MBeanOperationInfo.ACTION);
        dOperations[3] = new MBeanOperationInfo("logActiveEnabledUsersInPreviousYear",
                "Get the list of user ids who logged in last year. Detailed results will appear in ta.log.",
                null,
                "java.util.List",
                MBeanOperationInfo.ACTION);

        return dOperations;
    }
}
