/*
 * Declares the read-only management contract that ServerInfo implements: host, OS, environment,
 * thread and processor getters, the listThreadDump operation, and its object-name constant.
 */
package com.brivelio.ta.jmx.mbeans;

import java.util.Map;

public interface ServerInfoMBean {

    public static final String SERVER_INFO_MBEAN_NAME = "com.brivelio.ta.system:type=ServerInfo";

    public String getOSVersion();

    public String getOSName();

    public String getOSArch();

    public String getHostName();

    public String getHostAddress();

    public Map getOSEnvironment();

    public Integer getActiveThreadCount();

    public Integer getActiveThreadGroupCount();

    public Integer getAvailableProcessors();

    public String listThreadDump();

    public String getWebsphereServerName();

}
