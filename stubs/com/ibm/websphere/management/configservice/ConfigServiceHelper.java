// Stand-in for the WebSphere admin client API (IBM only, not on Maven Central), written from the calls in
// configuration/utils/websphere/ServerConfig and jmx/mbeans/WebsphereServerConfig. No deployment manager
// can be reached from it: its factories fail with the checked exceptions those callers handle.
package com.ibm.websphere.management.configservice;

import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public final class ConfigServiceHelper {
    private ConfigServiceHelper() {
    }

    /** A pattern for the config objects of a type, within the config object given by id (null for any). */
    public static ObjectName createObjectName(String configDataId, String type) {
        return createObjectName(configDataId, type, null);
    }

    /** As above, narrowed to the object of that name when name is not null. */
    public static ObjectName createObjectName(String configDataId, String type, String name) {
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put("_Websphere_Config_Data_Type", type);
        if (configDataId != null) {
            keys.put("_Websphere_Config_Data_Id", ObjectName.quote(configDataId));
        }
        if (name != null) {
            keys.put("_Websphere_Config_Data_Display_Name", ObjectName.quote(name));
        }
        try {
            return new ObjectName(new ObjectName("WebSphere", keys).getCanonicalName() + ",*");
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException("Bad config object type " + type, e);
        }
    }
}
