/*
 * Supplies the JMX metadata for CpuInfo: fourteen attribute descriptors and seven operation
 * descriptors, provided through overrides of TaMBeanDescription's getAttributeInfo and
 * getOperationInfo. Each name here is the string that CpuInfo's dispatch methods compare against,
 * so renaming one side alone makes that member unreachable. Only ThreadContentionMonitoringEnabled
 * and ThreadCpuTimeEnabled are declared writable, matching the two names setAttributeInternal
 * accepts.
 */
package com.brivelio.ta.jmx.mbeans;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public class CpuInfoMBeanDescription extends TaMBeanDescription {
    /*
     * (non-Javadoc)
     *
     * @see com.brivelio.ta.jmx.mbeans.TaMBeanDescription#getAttributeInfo()
     */
    protected MBeanAttributeInfo[] getAttributeInfo() {
        // The array length must equal the number of slots filled. The three booleans after each
        // description are isReadable, isWritable and isIs, where isIs marks a boolean attribute
        // read through an is-prefixed getter.
        MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[14];
        dAttributes[0] = new MBeanAttributeInfo("AllThreadIds", "java.util.List", "List of all thread ID's.", true,
                false, false); // isReadable
        dAttributes[1] = new MBeanAttributeInfo("CPUUserTime", "long",
                "The sum of user times for all live threads. The user time for a thread is the time spent executing application code only. It excludes the time for OS instructions to execute on the application's behalf e.g. I/O commands",
                true, false, false); // isReadable
        dAttributes[2] = new MBeanAttributeInfo("CPUTime", "long",
                "The sum of CPU times for all live threads. The CPU time for a thread is the sum of the time for running application code and the time for running OS instructions such as I/O operations on the application's behalf. ",
                true, false, false); // isReadable
        dAttributes[3] = new MBeanAttributeInfo("CurrentThreadCpuTimeSupported", "boolean",
                "Flag to indicate if the JVM supports CPU time measurement for the current thread.", true, false, true); // isIs
        dAttributes[4] = new MBeanAttributeInfo("CurrentThreadUserTime", "long",
                "CPU time current thread has executed in user mode.", true, false, false); // isReadable
        // The name CurrentThreadCputime, with a lowercase t, is what CpuInfo.getAttributeInternal
        // matches, so both must change together. Its value is nanoseconds, whereas CPUUserTime and
        // CPUTime are milliseconds.
        dAttributes[5] = new MBeanAttributeInfo("CurrentThreadCputime", "long",
                "Total CPU time taken by the current thread (i.e. ,the thread picked up for application code execution by Thread Scheduler) in nanoseconds.",
                true, false, false); // isReadable
        dAttributes[6] = new MBeanAttributeInfo("DaemonThreadCount", "int", "Total number of live deamon threads.",
                true, false, false); // isReadable
        dAttributes[7] = new MBeanAttributeInfo("PeakThreadCount", "int",
                "Peak thread count reached, since the JVM has started since peak count was reset.", true, false, false); // isReadable
        // This attribute and ThreadCpuTimeEnabled are the only ones with isWritable true, and
        // CpuInfo.setAttributeInternal requires a Boolean value for both.
        dAttributes[8] = new MBeanAttributeInfo("ThreadContentionMonitoringEnabled", "boolean",
                "Flag to indicate if thread contention monitoring is enabled.", true, true, true); // isIs
        dAttributes[9] = new MBeanAttributeInfo("ThreadContentionMonitoringSupported", "boolean",
                "Flag to indicate if thread contention monitoring is supported.", true, false, true); // isIs
        dAttributes[10] = new MBeanAttributeInfo("ThreadCount", "int",
                "Number of live threads including both daemon and non-daemon threads (doesn't include non-alive (dead) threads).",
                true, false, false); // isReadable
        dAttributes[11] = new MBeanAttributeInfo("ThreadCpuTimeEnabled", "boolean",
                "Flag to indicate if CPU time measurement is enabled for all the threads", true, true, true); // isIs
        dAttributes[12] = new MBeanAttributeInfo("ThreadCpuTimeSupported", "boolean",
                "Flag to indicate if CPU time measurement is supported for all the threads.", true, false, true); // isIs
        dAttributes[13] = new MBeanAttributeInfo("TotalStartedThreadCount", "long",
                "The total number of threads created and also started, since the JVM started (includes non-alive threads).",
                true, false, false); // isReadable
        return dAttributes;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.brivelio.ta.jmx.mbeans.TaMBeanDescription#getOperationInfo()
     */
    protected MBeanOperationInfo[] getOperationInfo() {
        // getThreadInfo is declared twice, once per signature. CpuInfo.invokeInternal tells the
        // two apart by argument count, not by the signature array.
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[7];

        // A null parameter array declares an operation without arguments;
        // findMonitorDeadlockedThreads and listAllThreadsInfo are declared the same way.
        dOperations[0] = new MBeanOperationInfo("resetPeakThreadCount",
                "resets the peak thread count to the current number of live threads.", null // no
                // parameters
                , "void", MBeanOperationInfo.ACTION);

        MBeanParameterInfo[] params = new MBeanParameterInfo[1];
        params[0] = new MBeanParameterInfo("id", "long", "thread id");
        dOperations[1] = new MBeanOperationInfo("getThreadUserTime",
                "returns the CPU time that a thread of the specified ID has executed in user "
                        + "mode in nanoseconds.", params, "long", MBeanOperationInfo.ACTION);

        dOperations[2] = new MBeanOperationInfo("findMonitorDeadlockedThreads",
                "returns ThreadInfo's for threads that are deadlocked.", null, "java.lang.String",
                MBeanOperationInfo.ACTION);

        // The type strings long and int correspond to the Long and Integer casts
        // CpuInfo.invokeInternal applies to the incoming arguments, so a type changed here must
        // change there as well.
        MBeanParameterInfo[] params2 = new MBeanParameterInfo[1];
        params2[0] = new MBeanParameterInfo("id", "long", "thread id");
        dOperations[3] = new MBeanOperationInfo("getThreadInfo",
                "returns a threadInfo for a thread of the specified id.", params2, "java.lang.String",
                MBeanOperationInfo.INFO);

        MBeanParameterInfo[] params3 = new MBeanParameterInfo[2];
        params3[0] = new MBeanParameterInfo("id", "long", "thread id");
        // maxDepth is the second parameter, matching the params[1] argument that invokeInternal
        // casts to Integer for the two-argument getThreadInfo.
        params3[1] = new MBeanParameterInfo("maxDepth", "int", "the maximum number of entries in the stack trace to be"
                + " dumped.");

        dOperations[4] = new MBeanOperationInfo("getThreadInfo",
                "returns a threadInfo for a thread of the specified id.", params3, "java.lang.String",
                MBeanOperationInfo.INFO);

        MBeanParameterInfo[] params4 = new MBeanParameterInfo[1];
        params4[0] = new MBeanParameterInfo("id", "long", "thread id");
        dOperations[5] = new MBeanOperationInfo("getThreadCpuTime",
                "returns the total CPU time taken for a thread of the specified ID in nanoseconds.", params4, "long",
                MBeanOperationInfo.ACTION);

        // The result is the concatenated HTML blocks for the live threads, returned as one String.
        dOperations[6] = new MBeanOperationInfo("listAllThreadsInfo", "returns ThreadInfo's for all the threads.", null,
                "java.lang.String", MBeanOperationInfo.INFO);

        return dOperations;
    }

}
