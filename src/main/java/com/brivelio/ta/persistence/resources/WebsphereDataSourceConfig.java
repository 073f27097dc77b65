package com.brivelio.ta.persistence.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Connection pool settings of the application's WebSphere data sources. Reading them needs the
 * WebSphere administration API, which is not available to this build, so no data source is
 * reported.
 */
public class WebsphereDataSourceConfig
{
    /**
     * @return data source name to (property to value); always empty
     */
    public static Map<String, Map<String, String>> getDataSourceInfo()
    {
        // Returns a new empty map on each call, so a caller may modify it freely.
        return new HashMap<String, Map<String, String>>();
    }
}
