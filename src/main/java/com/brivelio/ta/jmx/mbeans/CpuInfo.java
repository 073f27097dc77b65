/*
 * Exposes the JVM's thread statistics as a dynamic MBean by wrapping the platform ThreadMXBean,
 * which the constructor obtains once. JMX reads, writes and operation calls arrive by name in
 * getAttributeInternal, setAttributeInternal and invokeInternal. These dispatch to public methods
 * that mostly forward to the ThreadMXBean and log at info level. The attribute and operation
 * metadata comes from CpuInfoMBeanDescription, so the names matched here must stay in step with
 * that class. Thread descriptions are rendered through createThreadInfo with the HtmlFormatter,
 * while toLogFileString builds a line-separated summary for log files.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.util.HtmlFormatter;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;
import com.brivelio.ta.util.TextFormatter;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class CpuInfo extends TaDynamicMBean implements CpuInfoMBean, ObjectLogger {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(CpuInfo.class.getName()));

    private static final String CONSTRUCTOR_DESC = "MBean to view Thread's information.";

    private static final String MBEAN_DESC = "Cpu and Threads Information";

    /**
     * The platform thread management bean, assigned once in the constructor. Every statistic,
     * setting and operation in this class goes through it, so the class keeps no thread data of
     * its own.
     */
    private ThreadMXBean mBean;

    public CpuInfo() {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>CpuInfo()");
        }
        // ManagementFactory returns the JVM's single ThreadMXBean, so a setting changed through
        // this MBean, such as CPU time measurement, also applies to every other user of that bean
        // in the same JVM.
        mBean = ManagementFactory.getThreadMXBean();

    }

    /**
     * Builds the metadata from CpuInfoMBeanDescription, passing this class and the two
     * descriptions. The attribute and operation names it declares are the strings the three
     * dispatch methods below compare against.
     */
    protected MBeanInfo buildDynamicMBeanInfo() {
        CpuInfoMBeanDescription dc = new CpuInfoMBeanDescription();

        return dc.buildDynamicMBeanInfo(this.getClass(), MBEAN_DESC, CONSTRUCTOR_DESC);
    }

    /**
     * returns the value of the named attribute
     */
    protected Object getAttributeInternal(String attribute_name) throws AttributeNotFoundException, MBeanException,
            ReflectionException {
        // Names are compared exactly and case-sensitively, so each must match the attribute
        // declared in CpuInfoMBeanDescription, including the spelling CurrentThreadCputime.
        // Primitive results are autoboxed into Long, Integer or Boolean.
        if (attribute_name.equals("AllThreadIds")) {
            return getAllThreadIds();
        }
        else if (attribute_name.equals("CPUUserTime")) {
            return getCPUUserTime();
        }
        else if (attribute_name.equals("CPUTime")) {
            return getCPUTime();
        }

        else if (attribute_name.equals("CurrentThreadCpuTimeSupported")) {

            return isCurrentThreadCpuTimeSupported();
        }

        else if (attribute_name.equals("CurrentThreadUserTime")) {

            return getCurrentThreadUserTime();
        }

        else if (attribute_name.equals("CurrentThreadCputime")) {

            return getCurrentThreadCputime();
        }

        else if (attribute_name.equals("DaemonThreadCount")) {
            return getDaemonThreadCount();
        }
        else if (attribute_name.equals("PeakThreadCount")) {
            return getPeakThreadCount();
        }
        else if (attribute_name.equals("ThreadContentionMonitoringEnabled")) {
            return isThreadContentionMonitoringEnabled();
        }

        else if (attribute_name.equals("ThreadContentionMonitoringSupported")) {
            return isThreadContentionMonitoringSupported();
        }

        else if (attribute_name.equals("ThreadCount")) {
            return getThreadCount();
        }
        else if (attribute_name.equals("ThreadCpuTimeEnabled")) {
            return isThreadCpuTimeEnabled();
        }
        else if (attribute_name.equals("ThreadCpuTimeSupported")) {
            return isThreadCpuTimeSupported();
        }
        else if (attribute_name.equals("TotalStartedThreadCount")) {
            return getTotalStartedThreadCount();
        }

        // An attribute name matched by none of the branches yields a null result here rather than
        // an exception, unlike setAttributeInternal.
        return null;
    }

    /**
     * sets the value of the given attribute
     */
    protected void setAttributeInternal(Attribute attribute) throws AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException, ReflectionException {
        String name = attribute.getName();
        Object value = attribute.getValue();
        // Only the two attributes declared writable in CpuInfoMBeanDescription are accepted. Each
        // value must be a non-null Boolean before it is unboxed and passed to the matching setter,
        // and any other name raises AttributeNotFoundException.
        if (name.equals("ThreadContentionMonitoringEnabled")) {
            if (value == null) {
                throw new InvalidAttributeValueException("Cannot set attribute " + name + " to null");
            }
            if (!Boolean.class.isAssignableFrom(value.getClass())) {
                throw new InvalidAttributeValueException("Cannot set attribute " + name + " to a "
                        + value.getClass().getName() + " object, String expected");
            }

            setThreadContentionMonitoringEnabled(((Boolean) value).booleanValue());
        }
        else if (name.equals("ThreadCpuTimeEnabled")) {
            if (value == null) {
                throw new InvalidAttributeValueException("Cannot set attribute " + name + " to null");
            }
            if (!Boolean.class.isAssignableFrom(value.getClass())) {
                throw new InvalidAttributeValueException("Cannot set attribute " + name + " to a "
                        + value.getClass().getName() + " object, String expected");
            }

            setThreadCpuTimeEnabled(((Boolean) value).booleanValue());
        }
        else {
            throw new AttributeNotFoundException("Attribute " + name + " not found in " + this.getClass().getName());
        }
    }

    /**
     * invokes server operation for the operationName
     */
    protected Object invokeInternal(String operationName, Object[] params, String[] signature) throws MBeanException,
            ReflectionException {
        // Operation names are matched exactly. Arguments arrive untyped in params and are cast to
        // Long or Integer, so an argument of another type surfaces as a ClassCastException rather
        // than a ReflectionException.
        if (operationName.equals("resetPeakThreadCount")) {
            resetPeakThreadCount();
            // resetPeakThreadCount is declared void in the metadata, so the JMX result is null.
            return null;
        }

        else if (operationName.equals("getThreadUserTime")) {
            return getThreadUserTime(((Long) params[0]).longValue());
        }

        else if (operationName.equals("findMonitorDeadlockedThreads")) {

            return findMonitorDeadlockedThreads();
        }

        else if (operationName.equals("getThreadInfo")) {
            // Both getThreadInfo overloads share one operation name, so the argument count picks
            // the overload. One argument {id} gives the thread with no stack frames, two arguments
            // {id, maxDepth} limit the trace to maxDepth frames, and any other count is reported
            // as a missing method.
            if (params.length == 1) {
                return getThreadInfo(((Long) params[0]).longValue());
            }

            else if (params.length == 2) {
                return getThreadInfo(((Long) params[0]).longValue(), ((Integer) params[1]).intValue());

            }
            else {
             throw new ReflectionException(new NoSuchMethodException(operationName),
                        "Wrong number of parameters for " + operationName + " in " + this.getClass());
            }
        }

        else if (operationName.equals("getThreadCpuTime")) {
            return getThreadCpuTime(((Long) params[0]).longValue());
        }

        else if (operationName.equals("listAllThreadsInfo")) {
            return listAllThreadsInfo();
        }

        else {
            // Unrecognised names are wrapped in a ReflectionException carrying a
            // NoSuchMethodException, the same form used for a wrong getThreadInfo argument count.
            throw new ReflectionException(new NoSuchMethodException(operationName),
                    "Cannot find the operation " + operationName + " in " + this.getClass());
        }
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getCPUUserTime()
     */
    public long getCPUUserTime() {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>getCPUUserTime()");
        // Sums per-thread user time in nanoseconds over one snapshot of live thread IDs, then
        // converts once to milliseconds. Conversion truncates: for example, 2,500,000 ns plus
        // 1,700,000 ns gives 4,200,000 ns and a result of 4 ms. Converting each thread first would
        // have given 2 + 1 = 3 ms.
        long thrctm = 0;
        long[] thrIds = mBean.getAllThreadIds();
        for (int k = 0; k < thrIds.length; k++) {
            thrctm += mBean.getThreadUserTime(thrIds[k]);
        }
        thrctm = TimeUnit.MILLISECONDS.convert(thrctm, TimeUnit.NANOSECONDS);
        if (LOGGER.isInfoEnabled())
            LOGGER.info("<<getCPUUserTime(), return=" + thrctm);
        return thrctm;
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getCPUTime()
     */
    public long getCPUTime() {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>getCPUTime()");
        // Uses the same snapshot-and-sum pattern and single nanosecond-to-millisecond conversion
        // as getCPUUserTime, but with total CPU time. Total CPU time counts time spent in the
        // system on a thread's behalf as well as user time.
        long thrctm = 0;
        long[] thrIds = mBean.getAllThreadIds();
        for (int k = 0; k < thrIds.length; k++) {
            thrctm += mBean.getThreadCpuTime(thrIds[k]);
        }
        thrctm = TimeUnit.MILLISECONDS.convert(thrctm, TimeUnit.NANOSECONDS);
        if (LOGGER.isInfoEnabled())
            LOGGER.info("<< getCPUTime(), return=" + thrctm);
        return thrctm;
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#findMonitorDeadlockedThreads()
     */
    public String findMonitorDeadlockedThreads() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>findMonitorDeadlockThreads()");
        }
        // The ThreadMXBean returns null when no thread is deadlocked on an object monitor, and
        // this method then returns null too. Integer.MAX_VALUE requests each deadlocked thread's
        // full stack trace.
        long[] deadlockingThreadIds = mBean.findMonitorDeadlockedThreads();
        if (deadlockingThreadIds != null) {
            ThreadInfo[] info = mBean.getThreadInfo(deadlockingThreadIds, Integer.MAX_VALUE);
            StringBuffer sb = new StringBuffer();
            String[] threadsInfo = new String[info.length];
            // Each thread's HTML block is appended in the order the IDs were returned, giving one
            // String for the whole set.
            for (int i = 0; i < info.length; i++) {
                threadsInfo[i] = createThreadInfo(info[i], HtmlFormatter.getInstance());
                sb.append(threadsInfo[i]);
            }
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("<<findMonitorDeadlockThreads(), return=" + sb.toString());
            }
            return sb.toString();
        }
        else {
            return null;
        }
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getAllThreadIds()
     */
    public List getAllThreadIds() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getAllThreadIds()");
        }
        // The primitive IDs are boxed into a List because the AllThreadIds attribute is declared
        // as java.util.List. The list is a snapshot, so threads that start or end afterwards are
        // not reflected.
        long[] ids = mBean.getAllThreadIds();
        int len = ids.length;
        List list = new ArrayList(len);
        for (int index = 0; index < ids.length; index++) {
            list.add(Long.valueOf(ids[index]));
        }
        return list;
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getDaemonThreadCount()
     */
    public int getDaemonThreadCount() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getDaemonThreadCount()," + "return=" + mBean.getDaemonThreadCount());
        }
        return mBean.getDaemonThreadCount();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getPeakThreadCount()
     */
    public int getPeakThreadCount() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getPeakThreadCount()," + "return=" + mBean.getPeakThreadCount());
        }
        return mBean.getPeakThreadCount();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getThreadCount()
     */
    public int getThreadCount() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getThreadCount()," + "return=" + mBean.getThreadCount());
        }
        return mBean.getThreadCount();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getThreadInfo(long)
     */
    public String getThreadInfo(long id) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getThreadInfo(long id)");
        }
        // Without a depth argument the ThreadMXBean captures no stack frames, so the rendered text
        // ends right after the StackTrace: label.
        ThreadInfo info = mBean.getThreadInfo(id);
        return createThreadInfo(info, HtmlFormatter.getInstance());
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getThreadInfo(long, int)
     */
    public String getThreadInfo(long id, int maxDepth) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getThreadInfo(long id=" + id + ", int maxDepth=)" + maxDepth + ")");
        }
        // maxDepth bounds how many frames are captured, counted from the top of the stack. For
        // example, maxDepth 3 renders at most three lines after StackTrace:.
        ThreadInfo info = mBean.getThreadInfo(id, maxDepth);
        return createThreadInfo(info, HtmlFormatter.getInstance());

    }

    /**
     * Builds a text description of the given <code>ThreadInfo</code>.
     *
     * @param info
     *            Thread information
     * @param textFormatter
     *            text Formatter
     * @return String composed of the thread information.
     */

    public String createThreadInfo(ThreadInfo info, TextFormatter textFormatter) {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createThreadInfo(ThreadInfo info,TextFormatter textFormatter)");
        }
        // The layout is a break, the formatter's header, another break, the label StackTrace:, one
        // break-prefixed line per frame and a closing break. For a thread with two frames that is
        // five breaks, besides any the header itself adds.
        StringBuffer sb = new StringBuffer();
        sb.append(textFormatter.getBreakReturn());

        // Values are concatenated as returned. A thread that is not blocked or waiting therefore
        // shows Lock Name=null, Lock OwnerID=-1 and Lock OwnerName=null. The final boolean is
        // passed through to the formatter's appendHeader.
        textFormatter.appendHeader(sb, "ThreadName: \"" + info.getThreadName() + "\" ",
                "Thread id=" + info.getThreadId() + ", Thread State=" + info.getThreadState().toString()
                        + ", Blocked Count=" + info.getBlockedCount() + ", Blocked Time=" + info.getBlockedTime()
                        + ", isNative =" + info.isInNative() + ", Waited Count=" + info.getWaitedCount() + ", Waited Time="
                        + info.getWaitedTime() + ", Lock Name=" + info.getLockName() + ", Lock OwnerID="
                        + info.getLockOwnerId() + ", Lock OwnerName=" + info.getLockOwnerName() + ", isSuspended="
                        + info.isSuspended(), true);
        sb.append(textFormatter.getBreakReturn());
        sb.append("StackTrace:");
        StackTraceElement[] elements = info.getStackTrace();
        // StackTraceElement.toString gives the class, method and source location of each frame,
        // each placed after its own formatter break.
        for (StackTraceElement s : elements) {
            sb.append(textFormatter.getBreakReturn()).append(s.toString());
        }
        sb.append(textFormatter.getBreakReturn());
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<createThreadInfo(), return=" + sb.toString());
        }
        return sb.toString();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getThreadUserTime(long)
     */
    public long getThreadUserTime(long id) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getThreaduserTime(long id=" + id + ")," + "return=" + mBean.getThreadUserTime(id));
        }
        // Returns nanoseconds for a single thread, unlike the millisecond totals of
        // getCPUUserTime. The ThreadMXBean reports -1 when the thread is not alive or CPU time
        // measurement is disabled.
        return mBean.getThreadUserTime(id);
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getTotalStartedThreadCount()
     */
    public long getTotalStartedThreadCount() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getTotalStartedThreadCount(), " + "return=" + mBean.getTotalStartedThreadCount());
        }
        return mBean.getTotalStartedThreadCount();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#isThreadContentionMonitoringEnabled()
     */
    public boolean isThreadContentionMonitoringEnabled() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isThreadContentionMonitoringEnabled(), " + "return=" + mBean.isThreadContentionMonitoringEnabled());
        }
        return mBean.isThreadContentionMonitoringEnabled();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#isThreadContentionMonitoringSupported()
     */
    public boolean isThreadContentionMonitoringSupported() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<isThreadContentionMonitoringSupported(), " + "return="
                    + mBean.isThreadContentionMonitoringSupported());
        }
        return mBean.isThreadContentionMonitoringSupported();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#isThreadCpuTimeEnabled()
     */
    public boolean isThreadCpuTimeEnabled() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isThreadCpuTimeEnabled()," + "return=" + mBean.isThreadCpuTimeEnabled());
        }
        return mBean.isThreadCpuTimeEnabled();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#isThreadCpuTimeSupported()
     */
    public boolean isThreadCpuTimeSupported() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isThreadCpuTimeSupportd()," + "return=" + mBean.isThreadCpuTimeSupported());
        }
        return mBean.isThreadCpuTimeSupported();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#resetPeakThreadCount()
     */
    public void resetPeakThreadCount() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>resetPeakThreadCount()");
        }
        // Resets the JVM-wide peak to the current live count, so every reader of PeakThreadCount
        // in this JVM sees the new value.
        mBean.resetPeakThreadCount();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#setThreadContentionMonitoringEnabled(boolean)
     */
    public void setThreadContentionMonitoringEnabled(boolean enable) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setThreadContentionMonitoringEnabled(enabled= " + enable + ")");
        }
        // Blocked and waited times in ThreadInfo are measured only while contention monitoring is
        // on. While it is off they are reported as -1, which createThreadInfo prints as is.
        mBean.setThreadContentionMonitoringEnabled(enable);
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#setThreadCpuTimeEnabled(boolean)
     */
    public void setThreadCpuTimeEnabled(boolean enable) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setThreadCpuTimeEnabled(enabled=" + enable + ")");
        }
        // Applies to all threads. While measurement is disabled, the per-thread CPU and user time
        // queries return -1.
        mBean.setThreadCpuTimeEnabled(enable);
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getCurrentThreadUserTime()
     */
    public long getCurrentThreadUserTime() {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getCurrentThreadUserTime(), " + "return=" + mBean.getCurrentThreadUserTime());
        }
        return mBean.getCurrentThreadUserTime();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getCurrentThreadCputime()
     */
    public long getCurrentThreadCputime() {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getCurrentThreadCpuUsertime() ," + "return=" + mBean.getCurrentThreadCpuTime());
        }
        // Nanoseconds for the thread executing this call, which under JMX is whichever thread
        // dispatches the attribute read, not a chosen application thread.
        return mBean.getCurrentThreadCpuTime();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#getThreadCpuTime(long)
     */
    public long getThreadCpuTime(long id) {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getThreadCputime(long id=" + id + "), return=" + mBean.getThreadCpuTime(id));
        }
        // Nanoseconds for one thread, including system time. The result is -1 when the thread is
        // not alive or measurement is disabled.
        return mBean.getThreadCpuTime(id);
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#isCurrentThreadCpuTimeSupported()
     */
    public boolean isCurrentThreadCpuTimeSupported() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>isCurrentThreadCpuTimeSupported()," + "return=" + mBean.isCurrentThreadCpuTimeSupported());
        }
        return mBean.isCurrentThreadCpuTimeSupported();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.jmx.mbeans.CpuInfoMBean#listAllThreadsInfo()
     */
    public String listAllThreadsInfo() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>listAllThreadsInfo()");
        }

        // IDs and details are fetched in two calls, so a thread that ends in between yields a null
        // entry. That entry is skipped rather than rendered, and each remaining thread is rendered
        // with its full stack trace.
        long[] ids = mBean.getAllThreadIds();
        ThreadInfo[] info = mBean.getThreadInfo(ids, Integer.MAX_VALUE);
        StringBuffer sb = new StringBuffer();
        String[] threadsInfo = new String[info.length];
        for (int i = 0; i < info.length; i++) {
            if (info[i] == null) {
                continue;
            }
            threadsInfo[i] = createThreadInfo(info[i], HtmlFormatter.getInstance());
            sb.append(threadsInfo[i]);
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<listAllThreadsInfo()," + "return=" + sb.toString());
        }
        return sb.toString();
    }

    /*
     *  (non-Javadoc)
     * @see com.brivelio.ta.util.ObjectLogger#toLogFileString(boolean)
     */
    public String toLogFileString(boolean dynamicDataOnly) {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>toLogFileString()");
        }
        StringBuffer sb = new StringBuffer();
        // Each entry begins with TextUtils.LS, so the text starts with it and has none at the end.
        // The IDs, counts and millisecond CPU totals are always included.
        final String ls = TextUtils.LS;
        sb.append(ls + "CPUInfo");
        sb.append(ls + "********");
        sb.append(ls + " All thread ID's: " + this.getAllThreadIds());
        sb.append(ls + " Live thread count including daemon and non-daemon thread : " + this.getThreadCount());
        sb.append(ls + " Daemon thread count: " + this.getDaemonThreadCount());
        sb.append(ls + " Peak thread count: " + this.getPeakThreadCount());
        sb.append(ls + " Total started thread count: " + this.getTotalStartedThreadCount());
        sb.append(ls + " All thread CPU time: " + this.getCPUTime());
        sb.append(ls + " All thread CPU user time: " + this.getCPUUserTime());

        // When dynamicDataOnly is true, the four supported and enabled flags are left out because
        // they describe JVM settings rather than current thread activity.
        if (!dynamicDataOnly) {
            sb.append(ls + " CPU time enabled: " + this.isThreadCpuTimeEnabled());
            sb.append(ls + " CPU time supported: " + this.isThreadCpuTimeSupported());
            sb.append(ls + " Thread Contention monitoring enabled: " + this.isThreadContentionMonitoringEnabled());
            sb.append(ls + " Thread Contention monitoring supported: " + this.isThreadContentionMonitoringSupported());
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("toLogFileString(),return=" + sb.toString());
        }
        return sb.toString();
    }
}
