// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import javax.servlet.ServletConfig;

/** The servlet's configuration handed to HttpManager.init. */
public class ApplicationConfig {
    private final ServletConfig config;

    public ApplicationConfig(ServletConfig config) {
        this.config = config;
    }

    public String getInitParameter(String name) {
        return config == null ? null : config.getInitParameter(name);
    }
}
