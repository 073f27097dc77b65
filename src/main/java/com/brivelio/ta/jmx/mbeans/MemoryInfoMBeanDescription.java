/*
 * Builds the JMX metadata for a memory and session monitoring MBean. It declares twenty-four
 * read-only attributes covering heap figures, session and business-object counts, an exception
 * total and web-request timings, plus ten report operations that return strings. Both methods make
 * new arrays on each call and keep no state. Each attribute name is a getter of the
 * MemoryInfoMBean interface with the get prefix removed; for example, MemoryUsed maps to
 * getMemoryUsed. Renaming either side therefore breaks the link a JMX client relies on. Every
 * operation is declared INFO, meaning it only reports and changes nothing.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class MemoryInfoMBeanDescription extends TaMBeanDescription {

    /**
     * Only calls the superclass constructor; the class has no fields, and its descriptions come
     * entirely from the two methods below.
     */
    public MemoryInfoMBeanDescription() {
        super();
    }

    /**
     * Returns a new 24-slot array filled at fixed indices 0 to 23. Every entry is readable, not
     * writable, and has is-getter false. Clients therefore read each value through a get-prefixed
     * getter and cannot set any of them. Numeric attributes use primitive type names ("long",
     * "int"). Inserting an entry in the middle means renumbering every later index and raising the
     * array length.
     */
    protected MBeanAttributeInfo[] getAttributeInfo(){
        MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[24];

        // Its description names Runtime.getRuntime().maxMemory(), which reports bytes, while
        // MemoryUsed, MemoryTotal and MemoryFree below are described in kilobytes.
        dAttributes[0] = new MBeanAttributeInfo("MaxMemory",
                "long",
                "Returns Runtime.getRuntime().maxMemory()", true,
                false,
                false);

        dAttributes[1] = new MBeanAttributeInfo("MemoryUsed",
                        "long",
                        "Returns the amount of used memory in kilobytes.", true,
                        false,
                        false);

        dAttributes[2] = new MBeanAttributeInfo("MemoryTotal",
                "long",
                "Returns the total amount of memory in the Java Virtual Machine in kilobytes", true,
                false,
                false);

        // Declared as long, so these percentages are whole numbers; a value such as 37.5 cannot be
        // expressed through this type.
        dAttributes[3] = new MBeanAttributeInfo("MemoryUsedPercent",
                        "long",
                        "Returns the percentage of memory used.", true,
                        false,
                        false);
        dAttributes[4] = new MBeanAttributeInfo("MemoryFree",
                        "long",
                        "Returns the amount of free memory in kilobytes.", true,
                        false,
                        false);

        dAttributes[5] = new MBeanAttributeInfo("MemoryFreePercent",
                        "long",
                        "Returns the amount of free memory as % of total memory in Java Virtual Machine.", true,
                        false,
                        false);

        dAttributes[6] = new MBeanAttributeInfo("NumberBusinessObjectsInMemory",
                        "long",
                        "Returns total number of Business Objects in memory", true,
                        false,
                        false);

        dAttributes[7] = new MBeanAttributeInfo("NumberTaSessions",
                        "int",
                        "Returns total number of TaContexts/sessions including the anonymous and timed out sessions", true,
                        false,
                        false);

        dAttributes[8] = new MBeanAttributeInfo("NumberCurrentTaSessions",
                "int",
                "Returns number of current TaContexts/sessions", true,
                false,
                false);

        dAttributes[9] = new MBeanAttributeInfo("NumberHTTPSessions",
                "int",
                "Returns total number of individual HTTP Sessions", true,
                false,
                false);

        // Declared by the raw interface name java.util.Map, so the type string carries no key or
        // value types. Only the description states that keys are BO class IDs and values are
        // counts.
        dAttributes[10] = new MBeanAttributeInfo("BusinessObjectsByType",
                        "java.util.Map",
                        "Returns map where key is BO class ID and value is count of BOs in memory", true,
                        false,
                        false);
        dAttributes[11] = new MBeanAttributeInfo("TAExceptionsCumulativeTotal",
                "long",
                "Returns cumlative number of TA exceptions since TA startup", true,
                false,
                false);
        dAttributes[12] = new MBeanAttributeInfo("VMID",
                "long",
                "Returns unique ID of current VM", true,
                false,
                false);

        // Snapshot attributes cover the time since the last memory thread invocation, while
        // cumulative ones cover the time since startup. SnapshotDuration reports the length of
        // that snapshot period.
        dAttributes[13] = new MBeanAttributeInfo("WebRequestsCumlativeTotal",
                "long",
                "Returns cumlative number web requests invoked since TA startup.", true,
                false,
                false);
        dAttributes[14] = new MBeanAttributeInfo("WebRequestsSnapshotTotal",
                "long",
                "Returns number web requests invoked since last memory thread invocation.", true,
                false,
                false);
        dAttributes[15] = new MBeanAttributeInfo("WebRequestsCumlativeClientResponseTotal",
                "long",
                "Returns cumlative number Client Response times received invoked since TA startup.", true,
                false,
                false);
        dAttributes[16] = new MBeanAttributeInfo("WebRequestsClientResponseSnapshotTotal",
                "long",
                "Returns number of Client Response times received since last memory thread invocation.", true,
                false,
                false);

        dAttributes[17] = new MBeanAttributeInfo("WebRequestsCumlativeAverageDuration",
                "long",
                "Returns average duration for web requests since last TA startup.", true,
                false,
                false);
        dAttributes[18] = new MBeanAttributeInfo("WebRequestsSnapshotAverageDuration",
                "long",
                "Returns average duration for web requests since last memory thread invocation.", true,
                false,
                false);        

        dAttributes[19] = new MBeanAttributeInfo("WebRequestsCumulativeAverageClientResponseTime",
                "long",
                "Returns average client response time since last TA startup", true,
                false,
                false);
        dAttributes[20] = new MBeanAttributeInfo("WebRequestsSnapshotAverageClientResponseTime",
                "long",
                "Returns average client response time for web requests since last memory thread invocation.", true,
                false,
                false);

        // Its description gives the unit as minutes, not the milliseconds or seconds a caller
        // might assume.
        dAttributes[21] = new MBeanAttributeInfo("SnapshotDuration",
                "long",
                "Returns the SnapShot duration specified in Minutes", true,
                false,
                false);

        // This and the next entry describe 90th percentile values for the current snapshot only;
        // no cumulative percentile is declared.
        dAttributes[22] = new MBeanAttributeInfo("WebRequestsSnapshotNinetiethResponseTime",
                "long",
                "Returns 90th percentile duration for web requests since last memory thread invocation.", true,
                false,
                false);

        dAttributes[23] = new MBeanAttributeInfo("WebRequestsSnapshotNinetiethClientResponseTime",
                "long",
                "Returns 90th percentile client response time for web requests since last memory thread invocation.", true,
                false,
                false);

        return dAttributes;
    }

    /**
     * Fills a ten-slot array through the post-incremented counter i, so the statement order is the
     * order clients see. Adding an operation requires raising the size, or the store throws
     * ArrayIndexOutOfBoundsException. All entries return java.lang.String, and all except
     * listTaSessionDetail take no parameters; a null signature is treated as an empty one.
     */
    protected MBeanOperationInfo[] getOperationInfo(){
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo [10];

        int i = 0;

        dOperations[i++] = new MBeanOperationInfo(
                "listBusinessObjectsOids",
                "Returns simple html report of all BOs Oids in memory",
                null,
                "java.lang.String",
                MBeanOperationInfo.INFO);

        // These sorted-list entries differ only in the ordering their descriptions give for the
        // same kind of HTML table.
        dOperations[i++] = new MBeanOperationInfo("listTaSessionsByBusinessObjects",
                "This method returns html table, where each row is summary information about TaContexts/sessions. Table is ordered by number of BOEs",
                null,
                "java.lang.String",
                MBeanOperationInfo.INFO);

        dOperations[i++] = new MBeanOperationInfo("listTaSessionsByNumberRequests",
                "This method returns html table, where each row is summary information about TaContexts/sessions. Table is ordered by number of requests per session",
                null,
                "java.lang.String",
                MBeanOperationInfo.INFO);

        dOperations[i++] = new MBeanOperationInfo("listTaSessionsBySessionSize",
                "This method returns html table, where each row is summary information about TaContexts/sessions. Table is ordered by session size.",
                null,
                "java.lang.String",
                MBeanOperationInfo.INFO);
        dOperations[i++] = new MBeanOperationInfo("listTaSessionsByLastAccessTime",
                "This method returns html table, where each row is summary information about TaContexts/sessions. Table is ordered by last time session was accessed.",
                null,
                "java.lang.String",
                MBeanOperationInfo.INFO);

        dOperations[i++] = new MBeanOperationInfo("listTaSessionsByCreationTime",
                "This method returns html table, where each row is summary information about TaContexts/sessions. Table is ordered by session creation time.",
                null,
                "java.lang.String",
                MBeanOperationInfo.INFO);

        dOperations[i++] = new MBeanOperationInfo(
                "listBusinessObjectsByType",
                "Does html report showing types of all BOEs in memory and number of instances of each type",
                null,
                "java.lang.String",
                MBeanOperationInfo.INFO);

        // The single parameter is the TaContext name; it is the only parameter declared in this
        // class.
        MBeanParameterInfo[] params = new MBeanParameterInfo[1];
        params[0] = new MBeanParameterInfo("taContextId", "java.lang.String",
                        "the name of TaContext for which the report is sought");
        dOperations[i++] = new MBeanOperationInfo("listTaSessionDetail",
                "Does html report for specified TaContext/session. The report includes listing of BOs by type in TaContext/session",
                params,
                "java.lang.String",
                MBeanOperationInfo.INFO);

        dOperations[i++] = new MBeanOperationInfo("listAllTaSessions",
                "This method returns all the TaContexts/Sessions including the anonymous and timed out sessions",
                null,
                "java.lang.String",
                MBeanOperationInfo.INFO);

        // Its description gives the result as JSON, unlike the HTML reports returned by the list
        // operations above.
        dOperations[i++] = new MBeanOperationInfo("IsHealthy",
                "This method returns health stats and an isHealthy boolean in JSON format",
                null,
                "java.lang.String",
                MBeanOperationInfo.INFO);

        // i is now 10, so every slot is filled before the array is returned.
        return dOperations;
    }

}
