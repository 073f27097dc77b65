/*
 * Reads the TSTAT* tables with plain SQL on the statistics persistence connection. It checks that
 * one TSTATPROCESS row exists for this VM id with the application's details. It checks that ten
 * timed requests, forced out through SystemInfoLogger, yield one TSTATSERVICESNAPSHOT row with
 * their counts and times. It checks that setting StatsLogging to false adds no
 * TSTATPROCESSSNAPSHOT row. Configuration changes are undone after every test.
 */
package com.brivelio.ta.stats;

import static org.testng.Assert.assertEquals;

import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.jmx.SystemInfoLogger;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.util.LogUtils;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * Statistics logging into the TSTAT* tables: the process row TAStatsLogger writes at start, and the snapshot rows
 * SystemInfoLogger (the TA system thread's logger) writes from the statistics gathered in between.
 */
public class StatsLoggingTest extends TATestRunner {

    @AfterMethod(alwaysRun = true)
    public void rollBackConfiguration() {
        // Discards properties a test created, such as StatsLogging set to false, so the next test
        // logs again.
        Config.getInstance().rollbackConfigUpdates();
    }

    @Test
    public void startWritesTheProcessRowOfThisVm() throws Exception {
        IApplication application = Ta.getInstance().getApplication();
        List<Object[]> rows = select("select APPNAME, APPCONFIGFILE, APPSERVERNAME, APPVERSION, HOSTNAME"
                + " from TSTATPROCESS where VMID = ?", application.getVmid());
        assertEquals(rows.size(), 1);
        // assertEquals on arrays compares element by element; the version is expected as Unknown.
        assertEquals(rows.get(0), new Object[] {application.getName(), application.getConfigFileName(),
                LogUtils.getServerName(), "Unknown", InetAddress.getLocalHost().getHostName()});
    }

    @Test
    public void serviceSnapshotCarriesTheRequestTimesAndTheirNinetiethPercentile() throws Exception {
        TaContext context = TaContext.getCurrentTaContext();
        // ten requests of 100 to 1000 ms, timed as the web tier times them
        for (int i = 1; i <= 10; i++) {
            String requestKey = "StatsLoggingTest_" + i;
            // Request i takes i*100 ms on the server and i*100+5 on the client: times 100 to 1000,
            // average 5500/10 = 550, ninth of ten is 900 (905 on the client).
            Statistics.updateClientResponseStats(context, requestKey, i * 100, i * 100 + 5, "/statsLoggingTest", "GET");
            Statistics.updateStatistics(requestKey, context);
        }
        // Writes the snapshot now, on the test thread, instead of waiting for the system thread.
        new SystemInfoLogger().forceLogging();

        List<Object[]> rows = select("select NOCALLS, MINRESPONSETIME, MAXRESPONSETIME, AVGRESPONSETIME, PER90RESPONSETIME,"
                + " PER90CLIENTRESPTIME, MIDDLEWARETYPE from TSTATSERVICESNAPSHOT where VMID = ? and SERVICENAME = ?",
                Ta.getInstance().getApplication().getVmid(), "/statsLoggingTest");
        assertEquals(rows.size(), 1);
        // Longs, because select turns every Number into a long whatever the column type.
        assertEquals(rows.get(0), new Object[] {10L, 100L, 1000L, 550L, 900L, 905L, "Http"});
    }

    @Test
    public void noSnapshotIsWrittenWithStatsLoggingOff() throws Exception {
        Config.getInstance().createApplicationCategory("StatsLogging").createProperty("StatsLogging", Boolean.FALSE);
        String count = "select count(*) from TSTATPROCESSSNAPSHOT where VMID = ?";
        long vmid = Ta.getInstance().getApplication().getVmid();
        // Compared as Object; select turns both counts into Long, so equals works.
        Object before = select(count, vmid).get(0)[0];
        new SystemInfoLogger().forceLogging();
        assertEquals(select(count, vmid).get(0)[0], before);
    }

    /** Rows of a query on the statistics persistence service (that of class 1000, as DBLogger uses). */
    private static List<Object[]> select(String sql, Object... parameters) throws Exception {
        // The service of class 1000 (OSUser.CLASSID).
        String persistenceName = PersistenceUtils.getPersistenceServiceName(OSUser.CLASSID);
        Connection connection = Factory.getConnectionSupplier().getConnection(persistenceName);
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            List<Object[]> rows = new ArrayList<Object[]>();
            try (ResultSet resultSet = statement.executeQuery()) {
                int columns = resultSet.getMetaData().getColumnCount();
                while (resultSet.next()) {
                    Object[] row = new Object[columns];
                    for (int i = 0; i < columns; i++) {
                        Object value = resultSet.getObject(i + 1);
                        // Integer, BigDecimal and other Number columns become long so they match
                        // Long literals; a fractional part is dropped.
                        row[i] = value instanceof Number ? (Object) ((Number) value).longValue() : value;
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
        finally {
            // Rollback before release, so the read leaves no open transaction on the connection
            // that goes back to the supplier.
            connection.rollback();
            Factory.getConnectionSupplier().releaseConnection(connection);
        }
    }
}
