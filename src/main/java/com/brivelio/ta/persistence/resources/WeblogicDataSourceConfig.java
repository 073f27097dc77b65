package com.brivelio.ta.persistence.resources;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Connection pool settings of a WebLogic data source. Reading them needs the WebLogic
 * management API, which is not available to this build, so no data source is reported.
 */
public class WeblogicDataSourceConfig
{
    /**
     * @param conn a connection taken from the data source
     * @return data source name to (property to value); always empty
     */
    public static Map<String, Map<String, String>> getDataSourceInfo(Connection conn)
    {
        // Returns a new empty map on each call; conn is neither used nor closed, so the caller
        // still owns it.
        return new HashMap<String, Map<String, String>>();
    }
}
