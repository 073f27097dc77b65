package com.brivelio.ta.jmx.mbeans;

import java.util.List;

public interface CpuInfoMBean {
    /**
     * JMX object name under which this MBean is expected to be registered.
     */
    String CPU_INFO_MBEAN_NAME = "com.brivelio.ta.system:type=CpuInfo";

    /**
     * returns total user CPU time taken by all the threads, in milliseconds.
     */
    public long getCPUUserTime();

    /**
     * returns total CPU time taken by all the threads, in milliseconds.
     */
    public long getCPUTime();

    /**
     * Returns a description of the threads that are deadlocked waiting to
     * acquire object monitors, or null if no threads are deadlocked.
     */
    public String findMonitorDeadlockedThreads();

    /**
     * Returns the IDs of all live threads.
     */
    public List getAllThreadIds();

    /**
     * Returns the current number of live daemon threads.
     */
    public int getDaemonThreadCount();

    /**
     * Returns the peak live count reached since the Java
     * virtual machine started or the peak was reset.
     */
    public int getPeakThreadCount();

    /**
     * Returns the number of live threads including both
     * daemon and non-daemon threads.
     */
    public int getThreadCount();

    /**
     * Returns a description of the thread of the specified ID, with no stack
     * trace.
     */
    public String getThreadInfo(long id);

    /**
     * Returns a description of the thread of the specified ID with a stack
     * trace of at most <code>maxDepth</code> entries.
     */
    public String getThreadInfo(long id, int maxDepth);

    /**
     * Returns the CPU time that a thread of the specified ID
     * has executed in user mode in nanoseconds.
     *
     */

    public long getThreadUserTime(long id);

    /**
     * Returns the CPU time taken for the thread of the
     * specified ID in nanoseconds.
     *
     */
    public long getThreadCpuTime(long id);

    /**
     * Returns the total number of threads created and also
     * started since the Java virtual machine started.
     *
     */
    public long getTotalStartedThreadCount();

    /**
     * Tests if thread contention monitoring is enabled.
     *
     */
    public boolean isThreadContentionMonitoringEnabled();

    /**
     * Tests if the Java virtual machine supports thread
     * contention monitoring.
     *
     */
    public boolean isThreadContentionMonitoringSupported();

    /**
     * Tests if thread CPU time measurement is enabled.
     *
     */
    public boolean isThreadCpuTimeEnabled();

    /**
     * Tests if the Java virtual machine supports CPU time
     * measurement of any thread.
     *
     */
    public boolean isThreadCpuTimeSupported();

    /**
     * Resets the peak thread count to the current number of
     * live threads.
     *
     */
    public void resetPeakThreadCount();

    /**
     * Enables or disables thread contention monitoring.
     */
    public void setThreadContentionMonitoringEnabled(boolean enable);

    /**
     * Enables or disables thread CPU time measurement.
     */
    public void setThreadCpuTimeEnabled(boolean enable);

    /**
     * Returns the CPU time that the <b>current </b> thread
     * has executed in user mode in nanoseconds.
     *
     */
    public long getCurrentThreadUserTime();

    /**
     * Returns the total CPU time taken by <b>current </b>
     * thread in nanoseconds.
     *
     */
    public long getCurrentThreadCputime();

    /**
     * Tests if <b>current</b> thread CPU time measurement is
     * supported.
     *
     */
    public boolean isCurrentThreadCpuTimeSupported();

    /**
     * Returns a description of all the threads.
     *
     */
    public String listAllThreadsInfo();


}
