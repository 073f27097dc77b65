// Stand-in for the WebSphere admin client API (IBM only, not on Maven Central), written from the calls in
// configuration/utils/websphere/ServerConfig and jmx/mbeans/WebsphereServerConfig. No deployment manager
// can be reached from it: its factories fail with the checked exceptions those callers handle.
package com.ibm.websphere.management.configservice;

public final class ConfigServiceFactory {
    private ConfigServiceFactory() {
    }

    /** The config service of the local WebSphere process: none here, so null. */
    public static ConfigService getConfigService() {
        return null;
    }
}
