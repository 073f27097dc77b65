package com.brivelio.ta.util;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntityContextImpl;
import com.brivelio.ta.bo.BusinessEntityManager;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.common.util.CommonLogUtils;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextManager;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.logging.sql.SQLStatementTokenizer;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.SQLStatement;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragment;
import com.brivelio.ta.services.RequestContext;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Logging utilities of the framework: the logger names of CommonLogUtils plus the statistics
 * message formats, SQL scrubbing, container detection and the default log files.
 */
public final class LogUtils extends CommonLogUtils
{
    private static final Logger LOGGER = Logger.getLogger(loggerName(LogUtils.class.getName()));

    private static final String LS = System.getProperty("line.separator");

    /** TaProperties key that switches development mode on (values are logged unscrubbed). */
    private static final String DEV_MODE_PROPERTY = "DevMode";

    /** Start times of the methods entered through logStatsMethodEntry, per thread. */
    private static final ThreadLocal<Deque<Long>> STATS_START_TIMES = ThreadLocal.withInitial(ArrayDeque::new);

    private LogUtils()
    {
    }

    /**
     * Development mode: TaProperties property <code>DevMode</code> is "true" (trimmed, any case).
     * Outside it, values are scrubbed from the logs.
     */
    public static boolean isDevMode()
    {
        String value = TaProperties.getInstance().getProperty(DEV_MODE_PROPERTY);
        return value != null && Boolean.parseBoolean(value.trim());
    }

    /**
     * The text of SQL for the logs: a string, an SQL statement or a fragment container with its
     * parameter values, a query, or a collection or array of them. Outside development mode every
     * quoted literal and every parameter value is scrubbed, so no data values reach the log.
     */
    public static String getSqlLog(Object sql)
    {
        if (sql instanceof Collection || sql instanceof Object[]) {
            Collection<?> items = sql instanceof Collection ? (Collection<?>) sql : Arrays.asList((Object[]) sql);
            StringBuilder sb = new StringBuilder("[");
            for (Object item : items) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(getSqlLog(item));
            }
            return sb.append(']').toString();
        }
        if (sql instanceof SQLStatement) {
            try {
                // built with its parameter values
                sql = ((SQLStatement) sql).getSql();
            }
            catch (PersistenceException e) {
                return e.getMessage();
            }
        }
        if (sql instanceof ISqlFragment) {
            ISqlFragment fragment = (ISqlFragment) sql;
            List<Object> params = fragment.getParameterValues();
            String text = getSqlLog(fragment.getSql());
            return params.isEmpty() ? text : text + " params=" + (isDevMode() ? params : params.size() + " scrubbed");
        }
        String text = String.valueOf(sql);
        if (sql == null || isDevMode()) {
            return text;
        }
        return SQLStatementTokenizer.obfuscateSql(text);
    }

    /**
     * Logs the entry of a method to a stats logger (debug) and remembers its start time for
     * {@link #logStatsMethodExit(String, Logger)}.
     */
    public static void logStatsMethodEntry(String methodName, Logger stats)
    {
        STATS_START_TIMES.get().push(Long.valueOf(System.currentTimeMillis()));
        if (stats.isDebugEnabled()) {
            stats.debug(">>" + methodName + ", STATS:");
        }
    }

    /**
     * Logs the exit of a method entered through {@link #logStatsMethodEntry(String, Logger)},
     * with the time since that entry.
     */
    public static void logStatsMethodExit(String methodName, Logger stats)
    {
        Deque<Long> starts = STATS_START_TIMES.get();
        long exeTime = starts.isEmpty() ? 0 : System.currentTimeMillis() - starts.pop().longValue();
        logStatsMethodExit(stats, methodName, exeTime, 0, 0, null);
    }

    /**
     * Logs the exit of a method in the {@link #STATS_FORMAT} order.
     */
    public static void logStatsMethodExit(Logger stats, String methodName, long exeTime,
        int numberObjsPassed, int numberObjsReturned, StringBuffer methodInfo)
    {
        if (stats.isInfoEnabled()) {
            StringBuilder sb = new StringBuilder("<<").append(methodName).append(", STATS:, ")
                .append(exeTime).append(", ").append(numberObjsPassed).append(", ")
                .append(numberObjsReturned);
            if (methodInfo != null && methodInfo.length() > 0) {
                sb.append(", ").append(methodInfo);
            }
            stats.info(sb.toString());
        }
    }

    /**
     * Logs the exit of a method that took no object parameters.
     */
    public static void logStatsMethodExit(Logger stats, String methodName, long exeTime,
        int numberObjsReturned, StringBuffer methodInfo)
    {
        logStatsMethodExit(stats, methodName, exeTime, 0, numberObjsReturned, methodInfo);
    }

    /**
     * Logs the end of a web request: method, URI, query string and execution time.
     */
    public static void logStatsMethodExitForWeb(Logger stats, String uri, String queryString,
        String method, long exeTime)
    {
        if (stats.isInfoEnabled()) {
            stats.info("<<" + method + ", STATS:, " + exeTime + ", " + webRequest(uri, queryString));
        }
    }

    /**
     * Logs the times of a web request as seen by the client.
     */
    public static void logStatsMethodExitForWebClient(Logger stats, String uri, String queryString,
        String method, String taContextName, String requestCID, long serverTime, long clientTime)
    {
        if (stats.isInfoEnabled()) {
            stats.info("<<" + method + ", STATS:, " + serverTime + ", " + webRequest(uri, queryString)
                + ", " + taContextName + ", " + requestCID + ", " + clientTime);
        }
    }

    /**
     * Logs the start of a web request (debug).
     */
    public static void logDebugMethodEntryForWeb(Logger stats, String uri, String queryString, String method)
    {
        if (stats.isDebugEnabled()) {
            stats.debug(">>" + method + ", STATS:, " + webRequest(uri, queryString));
        }
    }

    private static String webRequest(String uri, String queryString)
    {
        return queryString == null ? uri : uri + "?" + queryString;
    }

    /**
     * The number of objects a value stands for: 0 for null, the size of a collection, map or
     * object array, else 1.
     */
    public static int countObjects(Object o)
    {
        if (o == null) {
            return 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).size();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).size();
        }
        if (o instanceof Object[]) {
            return ((Object[]) o).length;
        }
        return 1;
    }

    /**
     * The call stack of the current thread (caller first), one frame a line.
     */
    public static String getMethodStack()
    {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // frame 0 is getStackTrace, frame 1 this method
        for (int i = 2; i < stack.length; i++) {
            sb.append(LS).append("\tat ").append(stack[i]);
        }
        return sb.toString();
    }

    /**
     * Where a class was loaded from: its code source, else the URL of its class file.
     */
    public static URL getClassLocation(Class<?> clazz)
    {
        CodeSource source = clazz.getProtectionDomain().getCodeSource();
        if (source != null && source.getLocation() != null) {
            return source.getLocation();
        }
        return clazz.getResource("/" + clazz.getName().replace('.', '/') + ".class");
    }

    /**
     * The elements of an array separated by ", " ("null" for a null array).
     */
    public static String getCommaSeparatedString(Object[] objects)
    {
        if (objects == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(objects[i]);
        }
        return sb.toString();
    }

    /**
     * The entries of a map as <code>{key=value, ...}</code>.
     */
    public static StringBuffer mapToStringBuffer(Map<?, ?> map)
    {
        StringBuffer sb = new StringBuffer();
        if (map == null) {
            return sb.append("null");
        }
        sb.append('{');
        for (Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<?, ?> entry = it.next();
            sb.append(entry.getKey()).append('=').append(entry.getValue());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append('}');
    }

    /**
     * The oids of the business entities of a list (or Rel), comma separated; other elements as
     * they print.
     */
    public static String getOids(List<?> list)
    {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (Object element : list) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(element instanceof TaBusinessEntity ? ((TaBusinessEntity) element).getOid() : element);
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ TaContexts

    /**
     * A new list of all the TaContexts.
     */
    public static List getTAContexts()
    {
        return TaContext.getTaContexts();
    }

    /**
     * The TaContext of the given name (its TA ID), null if there is none.
     */
    public static TaContext getTaContext(String id)
    {
        for (Object taContext : TaContext.getTaContexts()) {
            if (((TaContext) taContext).getName().equals(id)) {
                return (TaContext) taContext;
            }
        }
        return null;
    }

    /**
     * The TaContextManagers of the HTTP sessions.
     */
    public static Collection<TaContextManager> getTaContextManagers()
    {
        return TaContextManager.getTaContextManagers();
    }

    /**
     * Pushes the nested diagnostic context of the request on the current thread's TaContext, in
     * {@link #NDC_FORMAT} order: server, client host, client application, user, session, request id,
     * TaContext, number of TaContexts, VM id.
     */
    public static void pushNDC()
    {
        TaContext taContext = TaContext.getCurrentTaContext(false);
        if (taContext == null) {
            return;
        }
        RequestContext requestContext = taContext.getRequestContext();
        RequestContext.ApplicationDetails client = requestContext == null ? null : requestContext.getApplication();
        User user = taContext.getUser();
        long vmid = Ta.getInstance().isInitialised() ? Ta.getInstance().getApplication().getVmid() : 0;
        NDC.push(getServerName() + ", " + (client == null ? null : client.getHost()) + ", "
            + (client == null ? null : client.getName()) + ", " + (user == null ? null : user.getUserId()) + ", "
            + taContext.getSessionId() + ", " + taContext.getRequestId() + ", " + taContext.getName() + ", "
            + TaContext.getTaContexts().size() + ", " + vmid);
    }

    /**
     * Pops the context pushed by {@link #pushNDC()}; the thread's NDC is removed once empty.
     */
    public static void removeNDC()
    {
        NDC.pop();
        if (NDC.getDepth() == 0) {
            NDC.remove();
        }
    }

    /**
     * Logs the business object context of every TaContext, and the shared one when asked and
     * configured; each business object in full when detailed, else its oid.
     */
    public static void logBOC(Logger logger, Level level, boolean detailed, boolean includeShared)
    {
        for (Object taContext : TaContext.getTaContexts()) {
            logger.log(level, "TaContext " + ((TaContext) taContext).getName() + ": "
                + ((TaContext) taContext).getBoContext().toString(detailed));
        }
        BusinessEntityManager manager = Factory.getBusinessEntityManager();
        if (includeShared && manager.isSharedCache()) {
            logger.log(level, ((BusinessEntityContextImpl) manager.getSharedBOContext()).toString(detailed));
        }
    }

    // ------------------------------------------------------------------ containers

    /**
     * True in a WebSphere server (system property <code>was.install.root</code> set).
     */
    public static boolean runnningInWebsphere()
    {
        return System.getProperty(WEBSPHERE_INSTALL_ROOT_SYSPROP) != null;
    }

    /**
     * True in a WebLogic server: system property <code>weblogic.Name</code>, or the server info
     * of the context (the event may be null).
     */
    public static boolean runningInWeblogic(ServletContextEvent event)
    {
        return System.getProperty("weblogic.Name") != null || serverInfoContains(event, "WebLogic");
    }

    /**
     * True in a JBoss / WildFly server.
     */
    public static boolean runningInJBoss()
    {
        return System.getProperty("jboss.home.dir") != null || System.getProperty("jboss.server.name") != null;
    }

    /**
     * True in a Tomcat server (server info of the context).
     */
    public static boolean runningInTomcat(ServletContextEvent event)
    {
        return serverInfoContains(event, "Tomcat");
    }

    /**
     * True while the current thread serves a SOAP (Axis) request.
     */
    public static boolean runningInSoap()
    {
        try {
            return org.apache.axis.MessageContext.getCurrentContext() != null;
        }
        catch (LinkageError e) {
            return false;
        }
    }

    private static boolean serverInfoContains(ServletContextEvent event, String name)
    {
        if (event == null || event.getServletContext() == null) {
            return false;
        }
        String info = event.getServletContext().getServerInfo();
        return info != null && info.contains(name);
    }

    public static void logWebsphereContainerInfo(ServletContextEvent event)
    {
        logContainerInfo("WebSphere", event, WEBSPHERE_INSTALL_ROOT_SYSPROP, "user.install.root");
        LOGGER_ALWAYS_LOG.info("WebSphere Server Name - " + getWebsphereServerName()
            + ", Log Dir - " + getWebsphereLogDir());
    }

    public static void logWeblogicContainerInfo(ServletContextEvent event)
    {
        logContainerInfo("WebLogic", event, "weblogic.Name", "weblogic.home");
    }

    public static void logJBossContainerInfo()
    {
        logContainerInfo("JBoss", null, "jboss.home.dir", "jboss.server.name");
    }

    public static void logTomcatContainerInfo(ServletContextEvent event)
    {
        logContainerInfo("Tomcat", event, "catalina.home", "catalina.base");
    }

    private static void logContainerInfo(String container, ServletContextEvent event, String... properties)
    {
        ServletContext context = event == null ? null : event.getServletContext();
        if (context != null) {
            LOGGER_ALWAYS_LOG.info(container + " Server Info - " + context.getServerInfo()
                + ", Context - " + context.getServletContextName());
        }
        for (String property : properties) {
            LOGGER_ALWAYS_LOG.info(container + " " + property + " - " + System.getProperty(property));
        }
    }

    /**
     * The name of the WebSphere server this runs in, null outside WebSphere.
     */
    public static String getWebsphereServerName()
    {
        if (!runnningInWebsphere()) {
            return null;
        }
        try {
            // WebSphere's runtime API, present only inside the server
            Class<?> serverName = Class.forName("com.ibm.websphere.runtime.ServerName");
            return (String) serverName.getMethod("getDisplayName").invoke(null);
        }
        catch (Exception | LinkageError e) {
            LOGGER.debug("WebSphere server name not available", e);
            return null;
        }
    }

    /**
     * The log directory of the WebSphere server (<code>&lt;profile&gt;/logs/&lt;server&gt;</code>),
     * null outside WebSphere.
     */
    public static String getWebsphereLogDir()
    {
        if (!runnningInWebsphere()) {
            return null;
        }
        String profileDir = System.getProperty("user.install.root");
        if (profileDir == null) {
            profileDir = System.getProperty(WEBSPHERE_INSTALL_ROOT_SYSPROP);
            if (WAS6_PROFILE != null) {
                profileDir = profileDir + File.separator + WEBSPHERE_PROFILES_DIR + File.separator + WAS6_PROFILE;
            }
        }
        String logDir = profileDir + File.separator + WEBSPHERE_LOGS_DIR;
        String server = getWebsphereServerName();
        return server == null ? logDir : logDir + File.separator + server;
    }

    /**
     * The directory of the framework's log files: system property <code>ta.log.dir</code>, else
     * the WebSphere log directory, else the working directory.
     */
    public static String getTaLogDir()
    {
        String dir = System.getProperty("ta.log.dir");
        if (dir == null) {
            dir = getWebsphereLogDir();
        }
        return dir != null ? dir : System.getProperty("user.dir");
    }

    /**
     * The name of this server: the WebSphere server name, else the host name.
     */
    public static String getServerName()
    {
        String name = getWebsphereServerName();
        if (name == null) {
            initHost();
            name = HOST;
        }
        return name;
    }

    private static synchronized void initHost()
    {
        if (HOST == null) {
            try {
                InetAddress address = InetAddress.getLocalHost();
                HOST = address.getHostName();
                HOST_ADDRESS = address.getHostAddress();
            }
            catch (IOException e) {
                HOST = "localhost";
                HOST_ADDRESS = "127.0.0.1";
            }
        }
    }

    /**
     * A description of the host, operating system, JVM and memory, one item a line.
     */
    public static String getSystemInfo()
    {
        initHost();
        Runtime rt = Runtime.getRuntime();
        return "Server Name = " + getServerName() + LS
            + "Host = " + HOST + " (" + HOST_ADDRESS + ")" + LS
            + "OS = " + System.getProperty("os.name") + " " + System.getProperty("os.version")
            + " (" + System.getProperty("os.arch") + ")" + LS
            + "Java = " + System.getProperty("java.version") + " " + System.getProperty("java.vendor")
            + ", " + System.getProperty("java.home") + LS
            + "Processors = " + rt.availableProcessors() + LS
            + "Memory (max/total/free) = " + rt.maxMemory() + "/" + rt.totalMemory() + "/" + rt.freeMemory() + LS
            + "Working Dir = " + System.getProperty("user.dir") + LS
            + "Log Dir = " + getTaLogDir() + LS
            + "Log4j Configuration = " + System.getProperty(LOG_SYSTEM_CONFIG, DEFAULT_INIT_FILE) + LS;
    }

    // ------------------------------------------------------------------ default log files

    /**
     * Gives the <code>datamove</code> loggers their own file, <code>ta_datamove.log</code> in the
     * log directory, unless they already have an appender.
     */
    public static synchronized void initialiseDatamoveLogging()
    {
        Logger datamove = Logger.getLogger(LOGGER_DATAMOVE);
        if (datamove.getAllAppenders().hasMoreElements()) {
            return;
        }
        try {
            RollingFileAppender appender = new RollingFileAppender(new PatternLayout(DATAMOVE_LAYOUT),
                new File(getTaLogDir(), DATAMOVE_LOGFILE).getPath(), true);
            appender.setMaximumFileSize(MAX_LOGFILE_SIZE);
            appender.setMaxBackupIndex(MAX_BACKUP_INDEX);
            datamove.addAppender(appender);
            if (datamove.getLevel() == null) {
                datamove.setLevel(Level.INFO);
            }
        }
        catch (IOException e) {
            LOGGER.error("Unable to open the datamove log file " + DATAMOVE_LOGFILE, e);
        }
    }

    /**
     * True when system property <code>ta.disable.default.logging</code> is "true".
     */
    public static boolean isTaDefaultLoggingConfiguredOff()
    {
        return Boolean.parseBoolean(System.getProperty(TA_DISABLE_DEFAULT_LOGGING));
    }

    /**
     * True when the framework's loggers write to the default <code>ta.log</code> file.
     */
    public static boolean isTaDefaultLoggingOn()
    {
        return defaultLogAppenders(Logger.getLogger(COM_BRIVELIO_TA)).hasNext()
            || defaultLogAppenders(Logger.getRootLogger()).hasNext();
    }

    /**
     * Removes the <code>ta.log</code> appenders from the framework's and the root logger.
     */
    public static void turnOffTaDefaultLogging()
    {
        for (Logger logger : new Logger[] { Logger.getLogger(COM_BRIVELIO_TA), Logger.getRootLogger() }) {
            for (Iterator<Appender> it = defaultLogAppenders(logger); it.hasNext();) {
                Appender appender = it.next();
                logger.removeAppender(appender);
                appender.close();
            }
        }
        LOGGER_ALWAYS_LOG.info("TA default logging (" + DEFAULT_TA_LOG + ") turned off");
    }

    private static Iterator<Appender> defaultLogAppenders(Logger logger)
    {
        Collection<Appender> result = new java.util.ArrayList<Appender>();
        for (Enumeration<?> e = logger.getAllAppenders(); e.hasMoreElements();) {
            Object appender = e.nextElement();
            if (appender instanceof FileAppender) {
                String file = ((FileAppender) appender).getFile();
                if (file != null && new File(file).getName().equals(DEFAULT_TA_LOG)) {
                    result.add((Appender) appender);
                }
            }
        }
        return result.iterator();
    }
}
