package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Common configuration elements for the services/providers framework.
 */
public interface IServicesConfig
    {
    // Type-safe logger
    static final Logger logger
        = Logger.getLogger(LogUtils.loggerName(IServicesConfig.class.getName()));

    // Configuration manager properties common to all services.
    public static final String PRP_PROVIDER_TYPE = "ProviderType";
    /**
     * Category name under which the configuration manager keeps per-service settings such as
     * ProviderType.
     */
    public static final String CTG_CONFIGURATION_SERVICE = "ConfigurationManager.Service";

    // ProviderType key values for configuration manager
    public static final String PRV_REMOTE = "remote";
    /**
     * Recognised values of the ProviderType property, compared as plain strings.
     */
    public static final String PRV_EXPORT = "export";
    public static final String PRV_LOCAL = "local";

    // Configuration manager properties for ORB
    public static final String CTG_ORB = "ORB";
    /**
     * Read with the ORB category to find the vendor class name; ListServices prints it only when
     * present.
     */
    public static final String PRP_ORB_VENDOR = "ORB_Vendor";
    }
