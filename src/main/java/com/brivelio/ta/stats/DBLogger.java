/*
 * Builds SQL INSERT and DELETE text for the statistics tables and sends it to the statistics
 * persistence service, which is resolved once when the class loads. Process, snapshot, exception
 * and batch rows are each written at once through Workspace.executeAndCommitUpdate. Service rows
 * are only queued in a shared static list, so callers call logServicesSnapShot for each service
 * and then executeStatements to run the queue on one connection. Values are spliced straight into
 * the SQL text: strings go through escape and are wrapped in quotes, while timestamp strings and
 * numbers are inserted as given. The database type read at load time picks the date arithmetic
 * used when old rows are purged.
 */
package com.brivelio.ta.stats;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.DateTimeFormat;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Writes statistics snapshots out to the statistics database.
 * <p/>
 * This class contains methods for each of the various statistics data types, each beginning with a
 * log[type]Snapshot method. Most of them write their row immediately; the service snapshot statements
 * are queued by logServicesSnapShot() and written together by executeStatements().
 */
public class DBLogger {
    /**
     * Used for the INFO entry and exit traces and for error reports; its name is derived from this
     * class's name by LogUtils.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(DBLogger.class.getName()));
    static final Logger loggerConn = Logger.getLogger(LogUtils.loggerNameConn(PersistenceUtils.class.getName()));
    static final Logger loggerSQL = Logger.getLogger(LogUtils.loggerNameSQL(PersistenceUtils.class.getName()));

    /**
     * Resolved once at class load from the persistence service name tied to OSUser.CLASSID. Every
     * statement in this class goes to this service, and executeStatements borrows its connection
     * under this name.
     */
    private static String persistenceName = com.brivelio.ta.persistence.services.PersistenceUtils.getPersistenceServiceName(OSUser.CLASSID);
    /**
     * Database type for that service, also fixed at class load. logSnapshot passes it to
     * DateTimeFormat so the timestamp text suits the database, and clearStatsTable switches on it
     * to build the purge condition.
     */
    private static int dbType = com.brivelio.ta.persistence.resources.PersistenceUtils.getDatabaseType(persistenceName);
    /**
     * Shared queue of pending service snapshot statements, held as StringBuffer objects and turned
     * into text only when executeStatements runs. It is static, so every caller in the process
     * adds to the same queue.
     */
    private static List serviceStmts = new ArrayList();


    /**
     * Doubles single quotes so a value can be placed inside an SQL string literal.
     */
    private static String escape(String value) {
        // Null stays null, and the callers then append it as the text null between quotes, so a
        // null value is stored as the word null rather than as SQL NULL. Example: it's becomes
        // it''s, which the database reads back as it's.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Log a row in the process table
     */
    public static void logProcessStartup(String timestampStr,
                                         String taVersion, String FoVersion, String serverName, String appName,
                                         String configFile, int jmxPort, String localHostName, String hostIp) {
        // The VM id comes from the running application, unlike the service, exception and batch
        // methods, which receive it as a parameter. The application must therefore be initialised
        // before this is called.
        long VMID = Ta.getInstance().getApplication().getVmid();
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>logProcessStartup()");

        // build an SQL insert statement with data from the process snapshot
        StringBuilder insertDomainStmt = new StringBuilder("INSERT INTO TSTATPROCESS " +
                "(VMID,TAVERSION,APPVERSION,APPSERVERNAME,TASTARTTIME," +
                "HOSTNAME,HOSTIP,APPNAME,APPCONFIGFILE,JMXPORT) VALUES (" +
                VMID + ',');
        // Each string is escaped and wrapped in single quotes, while timestampStr and the numbers
        // are appended bare, so timestampStr must already be a complete SQL date literal or
        // expression for the target database. Values follow the column list exactly: FoVersion
        // fills APPVERSION, and appName comes after hostIp.
        insertDomainStmt.append("'").append(escape(taVersion)).append("'").append(',').append("'").append(escape(FoVersion)).append("'").append(',')
                .append("'").append(escape(serverName)).append("'").append(',')
                .append(timestampStr).append(',')
                .append("'").append(escape(localHostName)).append("'").append(',')
                .append("'").append(escape(hostIp)).append("'").append(',')
                .append("'").append(escape(appName)).append("'").append(',')
                .append("'").append(escape(configFile)).append("'").append(',')
                .append(jmxPort)
                .append(")");

        // persist data if required
        Workspace.executeAndCommitUpdate(persistenceName, insertDomainStmt.toString());

        if (logger.isEnabledFor(Level.INFO)) logger.info("<<logProcessStartup()");
    }

    /**
     * Save the snapshot entry to the statistics table
     */
    public static void logSnapshot(Long maxMemory, long maxMemoryUsedPercent, long memoryTotal,
                                   long memoryUsed, long numberBOEs, long numberTaSessions,
                                   long webRequestsCumlativeTotal, long exceptionCount,
                                   long snapshotNoWebReqs, long snapshotAvgResponse,
                                   long snapshotNoClientResponseTimes, long snapshotAvgClientResponseTime,
                                   long elapsedTimeToGenerate, long SQLAlerts, long webAlerts, long wsAlerts,
                                   long snapshotPer90ResponseTime, long snapshotPer90ClientRespTime, long numberHttpSessions) {

        if (logger.isEnabledFor(Level.INFO)) logger.info(">>logSnapshot()");

        // get snapshot date
        String timestampStr = DateTimeFormat.toDBString(Ta.getSystemDate(), Calendar.MILLISECOND, dbType);
        // The row is stamped with Ta.getSystemDate at millisecond precision, formatted for dbType.
        // maxMemory is the only boxed parameter, and string concatenation turns a null into the
        // bare word null, which the database reads as SQL NULL. Values follow column order rather
        // than parameter order; for example, exceptionCount comes before the three alert counts
        // and numberTaSessions after them.
        long VMID = Ta.getInstance().getApplication().getVmid();

        // build an SQL insert statement with data from the process snapshot
        String insertDomainStmt = "INSERT INTO TStatProcessSnapshot (VMID,LASTUPDATEDATE,MAXMEMORY,MAXMEMORYUSEDPERCENT," +
                "MEMORYTOTAL,MEMORYUSED,NUMBERBOES,EXCEPTIONCOUNT," +
                "SQLALERTCOUNT,WEBALERTCOUNT,WSCOMPOSERALERTCOUNT," +
                "NUMBERTASESSIONS," +
                "SNAPSHOTNOWEBREQUESTS,SNAPSHOTAVGRESPONSETIME,SNAPSHOTNOCLIENTRESPTIMES,SNAPSHOTAVGCLIENTRESPTIME," +
                "ELAPSEDTIMETOGENERATE,SNAPSHOTPER90RESPONSETIME,SNAPSHOTPER90CLIENTRESPTIME,NUMBERHTTPSESSIONS" +
                ") VALUES (" +
                VMID + ',' +
                timestampStr + ',' +
                maxMemory + ',' +
                maxMemoryUsedPercent + ',' +
                memoryTotal + ',' +
                memoryUsed + ',' +
                numberBOEs + ',' +
                exceptionCount + ',' +
                SQLAlerts + ',' +
                webAlerts + ',' +
                wsAlerts + ',' +
                numberTaSessions + ',' +
                snapshotNoWebReqs + ',' +
                snapshotAvgResponse + ',' +
                snapshotNoClientResponseTimes + ',' +
                snapshotAvgClientResponseTime + ',' +
                elapsedTimeToGenerate + ',' +
                snapshotPer90ResponseTime + ',' +
                snapshotPer90ClientRespTime + ',' +
                numberHttpSessions +
                ")";

        // persist data if required
        Workspace.executeAndCommitUpdate(persistenceName, insertDomainStmt);

        if (logger.isEnabledFor(Level.INFO)) logger.info("<<logSnapshot()");
    }

    /**
     * Builds one TSTATSERVICESNAPSHOT insert and adds it to the shared queue without touching the
     * database; nothing is stored until executeStatements runs. timestampStr is appended unquoted,
     * so it must already be valid SQL date text.
     */
    public static void logServicesSnapShot(long VMID, String timestampStr, String serviceName, String middlewareType,
                                           String serviceMethod, int calls, long minServerResponseTime,
                                           long maxServerResponseTime, int noClientResponseTimes, long minClientResponseTime,
                                           long maxClientResponseTime, long avgServerResponseTime,
                                           long avgClientResponseTime, long avgMarshallingTime,
                                           int reads, int readRels, int commits, int customCommits, int queries, int customQueries,
                                           String appData, String taData, long per90ResponseTime, long per90ClientRespTime) {

        if (logger.isEnabledFor(Level.INFO)) logger.info(">>logServicesSnapshot()");

        // build an SQL insert statement with data from the service snapshot;
        // a client time of -1 leaves its column out of the statement
        StringBuffer insertDomainStmt = new StringBuffer("INSERT INTO TSTATSERVICESNAPSHOT (");
        insertDomainStmt.append("VMID").append(',')
                .append("LASTUPDATEDATE").append(',')
                .append("SERVICENAME").append(',')
                .append("MIDDLEWARETYPE").append(',')
                .append("SERVICEMETHOD").append(',')
                .append("MINRESPONSETIME").append(',')
                .append("MAXRESPONSETIME").append(',');
        // -1 means no client time was recorded. The same test guards both the column name here and
        // its value below, which keeps the two lists the same length and order. Example: min -1,
        // max 40, avg 25 puts MAXCLIENTRESPONSETIME and AVGCLIENTRESPONSETIME in the columns and
        // 40 and 25 in the matching value places, with MINCLIENTRESPONSETIME absent from both.
        if (minClientResponseTime != -1)
            insertDomainStmt.append("MINCLIENTRESPONSETIME").append(',');
        if (maxClientResponseTime != -1)
            insertDomainStmt.append("MAXCLIENTRESPONSETIME").append(',');
        // The server average sits between the max and average client columns, so its value below
        // must be appended at the same spot.
        insertDomainStmt.append("AVGRESPONSETIME").append(',');
        if (avgClientResponseTime != -1)
            insertDomainStmt.append("AVGCLIENTRESPONSETIME").append(',');
        // PER90CLIENTRESPTIME has no -1 guard, so per90ClientRespTime is always written as given.
        insertDomainStmt.append("AVGMARSHALLINGTIME").append(',')
                .append("NOCALLS").append(',')
                .append("NOCLIENTRESPONSETIMES").append(',')
                .append("NOREADS").append(',')
                .append("NOREADRELS").append(',')
                .append("NOCOMMITS").append(',')
                .append("NOCUSTOMCOMMITS").append(',')
                .append("NOQUERIES").append(',')
                .append("NOCUSTOMQUERIES").append(',')
                .append("TADATA").append(',')
                .append("APPDATA").append(',')
                .append("PER90RESPONSETIME").append(',')
                .append("PER90CLIENTRESPTIME");
        insertDomainStmt.append(")").append(" VALUES (");
        // Values follow column order rather than parameter order: calls goes into NOCALLS after
        // the marshalling time, and taData comes before appData to match TADATA and APPDATA,
        // although the parameters list appData first.
        insertDomainStmt.append(VMID).append(',')
                .append(timestampStr).append(',')
                .append("'").append(escape(serviceName)).append("'").append(',')
                .append("'").append(escape(middlewareType)).append("'").append(',')
                .append("'").append(escape(serviceMethod)).append("'").append(',')
                .append(minServerResponseTime).append(',')
                .append(maxServerResponseTime).append(',');
        // Each value guard mirrors the column guard above. Changing one without the other would
        // shift every later value into the wrong column.
        if (minClientResponseTime != -1)
            insertDomainStmt.append(minClientResponseTime).append(',');
        if (maxClientResponseTime != -1)
            insertDomainStmt.append(maxClientResponseTime).append(',');
        insertDomainStmt.append(avgServerResponseTime).append(',');
        if (avgClientResponseTime != -1)
            insertDomainStmt.append(avgClientResponseTime).append(',');
        insertDomainStmt.append(avgMarshallingTime).append(',')
                .append(calls).append(',')
                .append(noClientResponseTimes).append(',')
                .append(reads).append(',')
                .append(readRels).append(',')
                .append(commits).append(',')
                .append(customCommits).append(',')
                .append(queries).append(',')
                .append(customQueries).append(',')
                .append("'").append(escape(taData)).append("'").append(',')
                .append("'").append(escape(appData)).append("'").append(',')
                .append(per90ResponseTime).append(',')
                .append(per90ClientRespTime);
        insertDomainStmt.append(")");

        // queue the statement; it is run by executeStatements()
        serviceStmts.add(insertDomainStmt);

        if (logger.isEnabledFor(Level.INFO)) logger.info("<<logSnapshot()");
    }

    /**
     * Returns the live shared queue itself, so the reads and the clear in executeStatements act on
     * the same list that logServicesSnapShot fills.
     */
    private static List getListStmts() {
        return serviceStmts;
    }

    /**
     * Runs every queued service snapshot statement on one connection and commits them together. If
     * the driver supports batches they are sent as one batch, otherwise one at a time. SQL
     * failures are logged and not rethrown, and the queue is emptied afterwards unless no
     * connection could be had.
     */
    public static void executeStatements() {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>executeStatements(String persistenceName=" + persistenceName + ")");
        // The count is read once and sets both the loop bound and the length of updateCount.
        int size = getListStmts().size();
        int[] updateCount = new int[size];
        boolean batchSupport = false;
        String sql = null;
        Connection conn = null;
        Statement stmt = null;


        try {
            // The connection comes from the connection supplier under the statistics persistence
            // name. If getMetaData or supportsBatchUpdates fails after the connection is obtained,
            // the handlers below leave batchSupport false with conn set, so the statements still
            // run one at a time.
            conn = Factory.getConnectionSupplier().getConnection(persistenceName);
            DatabaseMetaData dmd = conn.getMetaData();
            batchSupport = dmd.supportsBatchUpdates();
        } catch (AbstractMethodError ame) {
            if (logger.isEnabledFor(Level.WARN)) {
                logger.warn("Batch updates are not supported by this JDBC driver. Ignoring exception...");
                logger.warn(ame);
            }
        } catch (SQLException se) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("Exception occurred while getting database metadata. Ignoring exception...", se);

        } catch (NullPointerException npe) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error("NullPointerException occurred which was thrown by the DatabaseMetaData.supportsBatchUpdates() method. "
                        + "Ignoring exception...", npe);
        }
        if (conn == null) {
            // no connection was obtained; the queued statements are kept for the next call
            return;
        }
        try {

            // One Statement carries every queued SQL text, either collected with addBatch or run
            // on the spot with executeUpdate.
            stmt = conn.createStatement();
            for (int i = 0; i < size; i++) {
                sql = getListStmts().get(i).toString();
                if (batchSupport) {
                    stmt.addBatch(sql);
                } else {
                    // The JDBC driver does not support batch updates. Execute each update individually.
                    updateCount[i] = stmt.executeUpdate(sql);
                }
            }

            if (batchSupport) {
                // executeBatch sends all collected statements together and returns one update
                // count per statement, in queue order.
                updateCount = stmt.executeBatch();
                stmt.clearBatch();
            }
            stmt.close();
            // Commit is reached only when every queued statement succeeded, because any
            // SQLException jumps to the handler first and skips both the close and the commit.
            conn.commit();
        }
        catch (SQLException dbEx) {
            // The return here still runs the finally block, so on this path too the queue is
            // emptied and the connection released.
            logger.error("SQLException when executing statements. Ignoring exception...", dbEx);
            return;
        }
        finally {
            // Reached whenever a connection was obtained, whether the statements succeeded or
            // failed.
            getListStmts().clear();
            Factory.getConnectionSupplier().releaseConnection(conn);
            conn = null;
        }
    }

    /**
     * Log a row in the exception snapshot table
     */
    public static void logExceptionsSnapShot(long VMID, String timestampStr, String exceptionType, int count) {
        // build an SQL insert statement with data from the exception snapshot
        String insertDomainStmt = "INSERT INTO TSTATEXCEPTIONSNAPSHOT (" +
                "VMID,LASTUPDATEDATE,EXCEPTIONTYPE,EXCEPTIONCOUNT) VALUES (" +
                VMID + ',' +
                timestampStr + ',' +
                "'" + escape(exceptionType) + "'" + ',' +
                count +
                ")";

        // persist data
        Workspace.executeAndCommitUpdate(persistenceName, insertDomainStmt);
    }

    /**
     * Deletes statistics rows older than 30 days. On unsupported database types nothing is deleted.
     */
    public static boolean clearTStatTables() {
        // Tables are purged in this order, and the first exception stops the sequence, so later
        // tables are not attempted. The exception is logged and reported as false instead of being
        // propagated.
        try {
            // TSTATPROCESS is aged by its start time column; the other tables are aged by
            // LASTUPDATEDATE.
            clearStatsTable("TSTATPROCESS", "TASTARTTIME");
            clearStatsTable("TSTATPROCESSSNAPSHOT", "LASTUPDATEDATE");
            clearStatsTable("TSTATSERVICESNAPSHOT", "LASTUPDATEDATE");
            clearStatsTable("TSTATEXCEPTIONSNAPSHOT", "LASTUPDATEDATE");
            clearStatsTable("TSTATBATCHSNAPSHOT", "LASTUPDATEDATE");
            return true;
        }
        catch (Exception e) {
            logger.error("Failed to Clear TStat Tables ", e);
            return false;
        }

    }

    /**
     * Builds the date condition for dbType. Example on Oracle with TSTATPROCESS: delete from
     * TSTATPROCESS where TASTARTTIME < (CURRENT_DATE - 30 ).
     */
    private static void clearStatsTable(String tableName, String dateColumn) {
        StringBuffer deleteStatement = new StringBuffer("delete from ");
        deleteStatement.append(tableName);
        deleteStatement.append(" where ");
        switch (dbType) {
            case ServerManager.DATABASE_DB2:
                // The DB2 labeled duration subtracts 30 days from the current timestamp, so rows
                // stamped before that instant are removed.
                deleteStatement.append(dateColumn).append("  < CURRENT TIMESTAMP - 30 days");
                break;
            case ServerManager.DATABASE_ORACLE:
                // Oracle date arithmetic subtracts 30 days from CURRENT_DATE. CURRENT_DATE carries
                // the session's time of day, so the cutoff is exactly 30 days back rather than at
                // midnight.
                deleteStatement.append(dateColumn).append(" < (CURRENT_DATE - 30 )");
                break;
            case ServerManager.DATABASE_MS_SQL:
                // DATEDIFF with day counts the midnight boundaries crossed. With > 30, rows from
                // 31 or more calendar days ago are removed whatever their time of day, and a row
                // from exactly 30 calendar days earlier is kept.
                deleteStatement.append(" DATEDIFF(day, ").append(dateColumn).append(", GETDATE()) > 30");
                break;
            default:
                // 1=2 is never true, so on database types other than DB2, Oracle and MS SQL the
                // delete matches no rows and nothing is removed.
                deleteStatement.append(" 1=2;");
                break;

        }
        // Each table's delete is sent as its own update call, and an exception from it propagates
        // to clearTStatTables.
        Workspace.executeAndCommitUpdate(persistenceName, deleteStatement.toString());
    }

    /**
     * Save the snapshot entry to the statistics table
     */
    public static void logBatchSnapshot(long VMID, String lastUpdateDateString, String appName, String hostName, String appConfigFile,
                                        String hostIP, long noOfObjectsProcessedSuccessfully, long noOfObjectsFailingProcessing,
                                        long noOfObjectsSkippedProcessing, long averageTimeProcessingEachObject,
                                        long ninetiethPercentileProcTime, int noOfGetObjectsToProcessPhases, long totalGetObjectsToProcessPhaseTime,
                                        int noOfLockProcessPhases, long totalLockProcessPhaseTime, long totalTimeSpentSleepingWhileLockingProcess,
                                        int timedInterval, long noOfTimedIntervalsRecorded, long noOfObjectsProcessedAtTimedInterval,
                                        long timeSpentProcessingObject, long startBatchMillis, long overallBatchTime,
                                        long averageNoOfObjectsProcessedPerHour, long averageGetObjectsToProcessPhaseTime, long averageLockProcessPhaseTime,
                                        long averageTimeSpentSleepingWhileLockingProcess, long maxMemory, long maxMemoryUsedPercent,
                                        long memoryTotal, long memoryUsed,
                                        long numberBOEs, int threadCount, int numberOfProcessors, long cpuTime, long cpuUserTime,
                                        double percentageTimeProcessing) {

        // Unlike logSnapshot, both the VM id and the timestamp text come from the caller, and
        // lastUpdateDateString is appended unquoted. Values are appended in exactly the column
        // order: the four string fields are escaped and quoted, and the rest are bare numbers.
        // percentageTimeProcessing is a double written in Java's standard text form, so 12.5
        // appears as 12.5 and 0.0001 as 1.0E-4.
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>logBatchSnapShot()");

        // build an SQL insert statement with data from the batch snapshot
        StringBuilder insertDomainStmt = new StringBuilder("INSERT INTO TStatBatchSnapshot (")
                .append("VMID").append(',')
                .append("LastUpdateDate").append(',')
                .append("AppName").append(',')
                .append("HostName").append(',')
                .append("AppConfigFile").append(',')
                .append("HostIP").append(',')
                .append("NoOfObjsProcessedSuccessful").append(',')
                .append("NoOfObjsFailingProcessing").append(',')
                .append("NoOfObjsSkippedProcessing").append(',')
                .append("AvgTimeProcessingEachObj").append(',')
                .append("NinetiethPercentileProcTime").append(',')
                .append("NoOfGetObjsToProcessPhases").append(',')
                .append("TotalGetObjsToProcessPhaseTime").append(',')
                .append("NoOfLockProcessPhases").append(',')
                .append("TotalLockProcessPhaseTime").append(',')
                .append("TotalSleepTimeLockingProcess").append(',')
                .append("TimedInterval").append(',')
                .append("NoOfTimedIntervalsRecorded").append(',')
                .append("NoOfObjsProcedAtTimedInterval").append(',')
                .append("TimeSpentProcessingObj").append(',')
                .append("StartBatchMillis").append(',')
                .append("OverallBatchTime").append(',')
                .append("AvgNoOfObjsProcessedPerHour").append(',')
                .append("AvgGetObjsToProcessPhaseTime").append(',')
                .append("AvgLockProcessPhaseTime").append(',')
                .append("AvgSleepTimeLockingProcess").append(',')
                .append("MaxMemory").append(',')
                .append("MaxMemoryUsedPercent").append(',')
                .append("MemoryTotal").append(',')
                .append("MemoryUsed").append(',')
                .append("NumberBOEs").append(',')
                .append("ThreadCount").append(',')
                .append("NumberOfProcessors").append(',')
                .append("CPUTime").append(',')
                .append("CPUUserTime").append(',')
                .append("PercentageTimeProcessing")
                .append(")").append(" VALUES (")
                .append(VMID).append(',')
                .append(lastUpdateDateString).append(',')
                .append("'").append(escape(appName)).append("'").append(',')
                .append("'").append(escape(hostName)).append("'").append(',')
                .append("'").append(escape(appConfigFile)).append("'").append(',')
                .append("'").append(escape(hostIP)).append("'").append(',')
                .append(noOfObjectsProcessedSuccessfully).append(',')
                .append(noOfObjectsFailingProcessing).append(',')
                .append(noOfObjectsSkippedProcessing).append(',')
                .append(averageTimeProcessingEachObject).append(',')
                .append(ninetiethPercentileProcTime).append(',')
                .append(noOfGetObjectsToProcessPhases).append(',')
                .append(totalGetObjectsToProcessPhaseTime).append(',')
                .append(noOfLockProcessPhases).append(',')
                .append(totalLockProcessPhaseTime).append(',')
                .append(totalTimeSpentSleepingWhileLockingProcess).append(',')
                .append(timedInterval).append(',')
                .append(noOfTimedIntervalsRecorded).append(',')
                .append(noOfObjectsProcessedAtTimedInterval).append(',')
                .append(timeSpentProcessingObject).append(',')
                .append(startBatchMillis).append(',')
                .append(overallBatchTime).append(',')
                .append(averageNoOfObjectsProcessedPerHour).append(',')
                .append(averageGetObjectsToProcessPhaseTime).append(',')
                .append(averageLockProcessPhaseTime).append(',')
                .append(averageTimeSpentSleepingWhileLockingProcess).append(',')
                .append(maxMemory).append(',')
                .append(maxMemoryUsedPercent).append(',')
                .append(memoryTotal).append(',')
                .append(memoryUsed).append(',')
                .append(numberBOEs).append(',')
                .append(threadCount).append(',')
                .append(numberOfProcessors).append(',')
                .append(cpuTime).append(',')
                .append(cpuUserTime).append(',')
                .append(percentageTimeProcessing)
                .append(")");

        // persist data if required
        Workspace.executeAndCommitUpdate(persistenceName, insertDomainStmt.toString());
        // The exit trace is written only when the insert call returns normally, so a missing exit
        // line points to a failure in executeAndCommitUpdate.
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<logBatchSnapShot()");


    }

}
