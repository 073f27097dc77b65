/*
 * Supplies built-in configuration defaults through one shared instance backed by a map from dotted
 * keys to string values. A static initializer creates the instance and fills the map once at class
 * load, so getInstance does not return null and every caller reads the same map. Each key joins a
 * section name and an entry name with a dot, matching the public key constants; for example
 * PERF_WARNING_LIMITS_KEY + DOT + SQL_TIME_LIMIT gives
 * "Ta.Performance.WarningLimits.SqlTimeLimit", whose default is "2000". All values are stored as
 * strings, numbers and "True" flags alike.
 */
package com.brivelio.ta.configuration;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DefaultConfigurationValues
{

    private static DefaultConfigurationValues instance;

    /**
     * Concurrent map, so lookups and later puts through getDefaultMap may come from several
     * threads; a ConcurrentHashMap rejects null keys and values, so getDefaultValue(null) throws
     * NullPointerException.
     */
    private static Map<String, Object> defaultProperties;

    /**
     * Section prefix for the performance warning limits; the entry constants below are appended
     * after DOT to form the full keys.
     */
    public static final String PERF_WARNING_LIMITS_KEY = "Ta.Performance.WarningLimits";

    public static final String ENABLED_KEY = "Enabled";

    public static final String THROW_ERROR = "ThrowError";

    public static final String ENABLED = "Enabled";

    public static final String NUM_OBJECTS_RETURNED = "NumberObjectsReturned";

    public static final String WSC_OBJECTS_RETURNED = "WSCNumberObjectsAlert";

    public static final String SQL_TIME_LIMIT = "SqlTimeLimit";

    public static final String MAX_STMTS_TO_LOG = "MaxStatementsToLog";

    public static final String NUM_STMTS_LIMIT = "NumStatementsLimit";

    public static final String WEB_TIME_LIMIT = "WebTimeLimit";

    public static final String GEN_STACK_TRACE = "GeneratedStackTrace";

    public static final String TRUE = "True";

    public static final String FALSE = "False";

    public static final String DOT = ".";

    /**
     * Platform path separator, read once when the class loads; where it is "/" the server config
     * location default becomes "serverrepository/conf/".
     */
    public static final String SEP = System.getProperty("file.separator");

    public static final String MODEL_PARTITIONING = "ModelPartitioning";

    public static final String UNICODE_MAPPING = "UnicodeMapping";

    public static final String UTF_ENABLED = "UtfEnabled";

    public static final String SERVICES2_CONFIGURATION = "Services2Configuration";

    public static final String SERVER_REPOSITORY_LOCATION = "ServerRepositoryLocation";

    public static final String SERVER_CONFIG_LOCATION = "ServerConfigLocation";

    public static final String SERVER_CONFIG_FILENAME = "ServerConfigurationFilename";

    public static final String CLIENT_REPOSITORY_LOCATION = "ClientRepositoryLocation";

    public static final String CLIENT_CONFIG_LOCATION = "ClientConfigLocation";

    public static final String CLIENT_CONFIG_FILENAME = "ClientConfigurationFilename";

    public static final String CLIENT_HTTP_WAIT_REPLY = "ClientHTTPWaitReply";

    public static final String VALIDATE_OUTGOING_MESSAGE = "ValidateOutgoingMessage";

    public static final String VALIDATE_INCOMING_MESSAGE = "ValidateIncomingMessage";

    public static final String INIT_PERSISTENCE_DATA = "InitPersistenceData";

    public static final String INIT_SQL = "InitSql";

    public static final String SQL_STATEMENT = "SqlStatment";

    public static final String RESULT_COUNT_IN_SQL = "ResultCountInSql";

    public static final String FETCHSIZE_IN_SQL = "FetchSizeInSql";

    public static final String NUMBER_OF_CONNECTIONS = "NumberOfConnections";

    public static final String SINGLE_SQL_WITH_COLAN = "SingleSqlWithColan";

    public static final String CONCURRENT_GUARD = "ConcurrentGuard";

    public static final String PERSISTENCE_DOT_WORKSPACE = "Persistence.Workspace";

    public static final String COMMIT_BATCH_SIZE = "CommitBatchSize";

    /**
     * String forms of the statement limits, equal to the values stored under the
     * MaxStatementsToLog and NumStatementsLimit keys in the map.
     */
    public static final String DEFAULT_MAX_STMTS_TO_LOG = "500";

    public static final String DEFAULT_NUM_STMTS_LIMIT = "1000";

    public static final String DEFAULT_FETCH_SIZE = "DefaultFetchSize";

    public static final String COMMIT_WS_CHECK_ON_RELS_THROWS_EXCEPTION = "Commit.WSCheck.On.Rels.ThrowsException";

    public static final String COPYLIVE_IMPORT_DEFAULTS_USERID = "DefaultUserID";

    public static final String COPYLIVE_IMPORT_DEFAULTS_DEPARTMENT_UNIQUEID = "DefaultDepartmentID";

    public static final String COPYLIVE_IMPORT_DEFAULTS_DEPARTMENT_NAME = "DefaultDepartmentName";

    public static final String COPYLIVE_IMPORT_DEFAULTS = "DefaultValuesForCopyLiveImport";

    public static final String SERVLET_RESPONSE = "ServletResponse";

    public static final String HEADER_PROPERTIES = "HeaderProperties";

    /**
     * Built from SEP, which is declared above and so is already set when this initializer runs.
     */
    private static final String DEFAULT_STANDALONE_SERVER_REPOSITORY_LOCATION_VALUE = "serverrepository"
            + SEP;

    private static final String DEFAULT_STANDALONE_SERVER_CONFIG_LOCATION_VALUE = DEFAULT_STANDALONE_SERVER_REPOSITORY_LOCATION_VALUE
            + "conf" + SEP;

    private static final String DEFAULT_STANDALONE_SERVER_CONFIGURATION_FILENAME_VALUE = "axis2.xml";

    private static final String DEFAULT_CLIENT_REPOSITORY_LOCATION_VALUE = "clientrepository"
            + SEP;

    private static final String DEFAULT_CLIENT_CONFIG_LOCATION_VALUE = "conf"
            + SEP;

    private static final String DEFAULT_CLIENT_CONFIGURATION_FILENAME_VALUE = "axis2.xml";

    private static final String DEFAULT_CLIENT_HTTP_WAIT_REPLY = "30";

    private static final String DEFAULT_COMMIT_BATCH_SIZE = "100";

    private static final String COPYLIVE_IMPORT_DEFAULTS_USERID_VALUE = "DEFAULTUSER";

    private static final String COPYLIVE_IMPORT_DEFAULTS_DEPARTMENT_UNIQUEID_VALUE = "acd14760-216f-4b43-9cc2-8943a80b3a63";

    private static final String COPYLIVE_IMPORT_DEFAULTS_DEPARTMENT_NAME_VALUE = "DefaultDepartment";

    private static final String DEFAULT_INIT_SQL = "";

    /**
     * Returns the map's live key view, which reflects later puts into the map.
     */
    public Set<String> getDefaultKeys()
    {
        return defaultProperties.keySet();
    }

    /**
     * Returns the stored string, or null when the key has no default; the key must be the full
     * dotted form, not the bare entry name.
     */
    public Object getDefaultValue(String key)
    {
        return defaultProperties.get(key);
    }

    /**
     * Private, so the only instance is the one built in the static initializer.
     */
    private DefaultConfigurationValues()
    {
    }

    /**
     * The instance is assigned only during class initialization, so every call returns the same
     * object.
     */
    public synchronized static DefaultConfigurationValues getInstance()
    {
        return instance;
    }

    /**
     * Hands out the shared map itself, so a put here changes what getDefaultValue and
     * getDefaultKeys report to every caller.
     */
    public Map<String, Object> getDefaultMap()
    {
        return defaultProperties;
    }

    /**
     * Runs after all the constant initializers above because static initializers execute in
     * textual order, so SEP is already set when the location values use it.
     */
    static
    {
        instance = new DefaultConfigurationValues();
        defaultProperties = new ConcurrentHashMap<>();
        // Performance warning defaults: warnings on, SQL time limit 2000, 1000 objects returned,
        // 50 for the WSC object alert, stack traces generated, web time limit 10000, 500
        // statements to log and a limit of 1000 statements.
        defaultProperties.put("Ta.Performance.WarningLimits.Enabled", "True");
        defaultProperties.put("Ta.Performance.WarningLimits.SqlTimeLimit",
                "2000");
        defaultProperties.put(
                "Ta.Performance.WarningLimits.NumberObjectsReturned", "1000");
        defaultProperties
                .put("Ta.Performance.WarningLimits.WSCNumberObjectsAlert", "50");
        defaultProperties.put(
                "Ta.Performance.WarningLimits.GeneratedStackTrace", "True");
        defaultProperties.put("Ta.Performance.WarningLimits.WebTimeLimit",
                "10000");
        defaultProperties
                .put("Ta.Performance.WarningLimits.MaxStatementsToLog", "500");
        defaultProperties
                .put("Ta.Performance.WarningLimits.NumStatementsLimit", "1000");
        defaultProperties.put("UnicodeMapping.UtfEnabled", "True");
        // Service paths are relative and end with SEP, so a file name can be appended directly;
        // the client config location is "conf" + SEP, with no repository prefix.
        defaultProperties
                .put("Services2Configuration.ServerRepositoryLocation",
                        "serverrepository"
                                + SEP);
        defaultProperties.put("Services2Configuration.ServerConfigLocation",
                "serverrepository" + SEP + "conf" + SEP);
        defaultProperties.put(
                "Services2Configuration.ServerConfigurationFilename",
                "axis2.xml");
        defaultProperties
                .put("Services2Configuration.ClientRepositoryLocation",
                        "clientrepository" + SEP);
        defaultProperties.put("Services2Configuration.ClientConfigLocation",
                "conf" + SEP);
        defaultProperties.put(
                "Services2Configuration.ClientConfigurationFilename",
                "axis2.xml");
        defaultProperties.put("Services2Configuration.ClientHTTPWaitReply",
                "30");
        defaultProperties.put(
                "Services2Configuration.ValidateOutgoingMessage", "True");
        defaultProperties.put(
                "Services2Configuration.ValidateIncomingMessage", "True");
        defaultProperties.put("InitPersistenceData.InitSql", "");
        // Commit batch size defaults to "100" under the section named by
        // PERSISTENCE_DOT_WORKSPACE.
        defaultProperties.put("Persistence.Workspace.CommitBatchSize",
                "100");
        defaultProperties.put("SqlStatment.ResultCountInSql", "True");
        defaultProperties.put("SqlStatment.FetchSizeInSql", "True");
        // The concurrent guard is on and set to throw an error by default; both entries share the
        // ConcurrentGuard prefix.
        defaultProperties.put("ConcurrentGuard.Enabled", "True");
        defaultProperties.put("ConcurrentGuard.ThrowError", "True");
        // Copy-live import defaults sit under the DefaultValuesForCopyLiveImport section, with
        // user, department id and department name entries.
        defaultProperties.put(
                "DefaultValuesForCopyLiveImport.DefaultUserID", "DEFAULTUSER");
        defaultProperties
                .put(
                        "DefaultValuesForCopyLiveImport.DefaultDepartmentID",
                        "acd14760-216f-4b43-9cc2-8943a80b3a63");
        defaultProperties.put(
                "DefaultValuesForCopyLiveImport.DefaultDepartmentName",
                "DefaultDepartment");
    }
}
