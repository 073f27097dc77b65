package com.brivelio.ta.jmx.mbeans;

import java.util.Map;

/**
 * Management interface registered under MEMORY_INFO_MBEAN_NAME. Getter names here must match the
 * attribute names in MemoryInfoMBeanDescription, minus the "get" prefix.
 */
public interface MemoryInfoMBean {
    /**
     * ObjectName string in the domain:key=value form. Clients look the bean up by this exact
     * value.
     */
    public static final String MEMORY_INFO_MBEAN_NAME = "com.brivelio.ta.system:type=MemoryInfo";

    public long getMemoryTotal();

    /**
     * Boxed Long, unlike the other primitive long getters.
     */
    public Long getMaxMemory();

    public long getVMID();

    public long getMemoryUsed();

    public long getMemoryUsedPercent();

    public long getMaxMemoryUsedPercent();

    public long getMemoryFree();

    public long getMemoryFreePercent();

    /**
     * Total count of business objects. getBusinessObjectsByType breaks the same figure down per
     * class ID.
     */
    public long getNumberBusinessObjectsInMemory();

    public int getNumberTaSessions();

    public int getNumberHTTPSessions();


    /**
     * Counts only current sessions. getNumberTaSessions also counts anonymous and timed-out ones.
     */
    public int getNumberCurrentTaSessions();

    /**
     * Raw Map keyed by business object class ID, with counts as values.
     */
    public Map getBusinessObjectsByType();

    public long getTAExceptionsCumulativeTotal();

    /**
     * @return number web requests invoked since last TA startup.
     */
    public long getWebRequestsCumlativeTotal();

    /**
     * @return number web requests invoked since last memory thread invocation.
     */
    public long getWebRequestsSnapshotTotal();

    /**
     * @return cumlative number Client Response times received invoked since TA startup.
     */
    public long getWebRequestsCumlativeClientResponseTotal();

    /**
     * @return number of Client Response times received since last memory thread invocation.
     */
    public long getWebRequestsClientResponseSnapshotTotal();

    /**
     * @return average duration for web requests since TA startup.
     */
    public long getWebRequestsCumlativeAverageDuration();

    /**
     * @return average duration for web requests since last memory thread invocation.
     */
    public long getWebRequestsSnapshotAverageDuration();

    /**
     * @return average Client Response Time since last TA startup.
     */
    public long getWebRequestsCumulativeAverageClientResponseTime();

    /**
     * @return average Client Response Time since last memory thread invocation.
     */
    public long getWebRequestsSnapshotAverageClientResponseTime();

    /**
     * @return the Snap Shot period (duration) in Minutes
     */
    public long getSnapshotDuration();


    /**
     * Returns an html report, like the other list... methods.
     */
    public String listBusinessObjectsOids();

    /**
     * @return html table, where each row is summary information about TaContexts/sessions.
     * Table is ordered by number of BOEs
     */
    public String listTaSessionsByBusinessObjects();
    /**
     * @return html table, where each row is summary information about TaContexts/sessions. Table is
     * ordered by number of requests per session
     */
    public String listTaSessionsByNumberRequests();
    /**
     * @return html table, where each row is summary information about TaContexts/sessions. Table is
     * ordered by session creation time.
     */
    public String listTaSessionsByCreationTime();
    /**
     * @return All TaContexts/Sessions
     */
    public String listAllTaSessions();
    /**
     * @return html table, where each row is summary information about TaContexts/sessions. Table is
     * ordered by session size.
     */
    public String listTaSessionsBySessionSize();
    /**
     * @return html table, where each row is summary information about TaContexts/sessions. Table is
     * ordered by last time session was accessed.
     */
    public String listTaSessionsByLastAccessTime();

    /**
     * Html form of the counts exposed by getBusinessObjectsByType.
     */
    public String listBusinessObjectsByType();

    /**
     * @param taContextId the name of TaContext for which the report is sought
     * @return html report for specified TaContext/session. The report includes listing of BOs by
     * type in TaContext/session
     */
    public String listTaSessionDetail(String taContextId);


    /**
     * @return 90th percentile response time for web requests since last memory thread invocation.
     */
    public long getWebRequestsSnapshotNinetiethResponseTime();

    /**
     * @return 90th percentile client response time for web requests since last memory thread invocation.
     */
    public long getWebRequestsSnapshotNinetiethClientResponseTime();

    /**
     * @return health stats and an isHealthy boolean value in JSON format.
     */
    public String isHealthy();



}
