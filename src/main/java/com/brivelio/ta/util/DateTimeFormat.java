package com.brivelio.ta.util;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.persistence.services.PersistenceUtils;

import java.util.Calendar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * class to return a format string for a DateTime type for a particular data store type.
 *
 */
public class DateTimeFormat
{

    static final Logger logger = Logger
            .getLogger(LogUtils.loggerName(DateTimeFormat.class.getName()));

    private static final String DASH = "-";
    private static final String DOT = ".";

    /**
     * Regex for a literal dot, because String.split takes a pattern in which a bare "." would
     * match any character.
     */
    private static final String FILE_EXTENSION_PATTERN = "\\.";
    /**
     * Returns the current date time value in string form for DB
     * @return string
     */
    public static String getSystemDateFunction(String persistenceName)
    {
        if (logger.isInfoEnabled())
            logger
                    .info(">>getSystemDateFunction(String "
                            + persistenceName
                            + ")");

        // Fallback returned when the database type is unknown or the lookup fails.
        String ret = "Date";

        // Stays -1 if the persistence lookup throws, so the switch keeps the "Date" fallback.
        int dbType = -1;
        try {
            IPersistence ipers = PersistenceUtils
                    .getPersistenceService(persistenceName);
            dbType = ipers.getDatabaseType();
        }
        catch (TaException pe) {

            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error(pe);
            }
        }

        // Type codes match the toDBString switch below; any other code leaves ret as "Date".
        switch (dbType)
        {
        case ServerManager.DATABASE_MS_SQL: // MS SQL Server
            ret = "GETDATE()";
            break;
        case ServerManager.DATABASE_MYSQL: // MySQL
            ret = "SYSDATE()";
            break;
        case ServerManager.DATABASE_DB2: // DB2
            ret = "CURRENT TIMESTAMP";
            break;
        case ServerManager.DATABASE_ORACLE: // Oracle
            ret = "SYSTIMESTAMP";
            break;
        }

        if (logger.isInfoEnabled())
            logger
                    .info(">>getSystemDateFunction() ret= "
                            + ret);

        return ret;
    }

    /**
     * Returns a String representation of the DateTime value that can be used in
     * an SQL String supports DB2, MS SQL Server, MySQL and Oracle only. Line
     * below is an example of a String returned for each database:
     *
     * Oracle: TO_DATE('02/02/2005 12:10:13', 'DD/MM/YYYY HH24:MI:SS')
     * MySQL: '2005-02-02 12:10:13' MS SQL Server:
     * CONVERT(datetime,'2004-06-04 00:00:00') DB2:
     * TIMESTAMP('2005-02-02-12.10.13.000')
     *
     * @param persistenceName
     *            The name of the persistence object.
     * @return The DateTime String
     *
     */
    public static String toDBString(DateTime dt, String persistenceName)
    {
        if (logger.isInfoEnabled())
            logger
                    .info(">>toDBString(DateTime "
                            + dt
                            + ", String "
                            + persistenceName
                            + ")");

        // Defaults to second precision, so no milliseconds are written.
        return toDBString(dt, Calendar.SECOND, persistenceName);
    }

    /**
     * Returns a String representation of the DateTime value that can be used in
     * an SQL String supports DB2, MS SQL Server, MySQL and Oracle only. Line
     * below is an example of a String returned for each database:
     *
     * Oracle: TO_DATE('02/02/2005 12:10:13', 'DD/MM/YYYY HH24:MI:SS')
     * MySQL: '2005-02-02 12:10:13:000' MS SQL Server:
     * CONVERT(datetime,'2004-06-04 00:00:00:000') DB2:
     * TIMESTAMP('2005-02-02-12.10.13.000')
     *
     * @param persistenceName
     *            The name of the persistence object.
     * @param datePrecision
     *            The precision to which dates are truncated
     *            (Calendar.MILLISECOND, Calendar.SECOND, Calendar.DATE)
     * @return The DateTime String
     *
     */
    public static String toDBString(DateTime dt, int datePrecision,
            String persistenceName)
    {
        if (logger.isInfoEnabled())
            logger
                    .info(">>toDBString(DateTime "
                            + dt
                            + ", int "
                            + datePrecision
                            + ", String "
                            + persistenceName
                            + ")");

        // Stays -1 when the lookup throws, which sends the value to the default "#...#" branch of
        // the formatter.
        int dbType = -1;
        try {
            IPersistence ipers = PersistenceUtils
                    .getPersistenceService(persistenceName);
            dbType = ipers.getDatabaseType();
        }
        catch (TaException pe) {

            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error(pe);
            }
        }

        return toDBString(dt, datePrecision, dbType);
    }

    /*
     * Returns an SQL format String. (See above method for better doc)
     *
     * @param dt
     *            - The DateTime
     * @param datePrecision
     *            - The precision (Calendar.MILLISECOND, Calendar.SECOND, Calendar.DATE)
     * @param dbType
     *            - The data store type.
     * @return
     */
    public static String toDBString(DateTime dt, int datePrecision,
            int dbType)
    {
        if (logger.isInfoEnabled())
            logger
                    .info(">>toDBString(DateTime "
                            + dt
                            + ", int "
                            + datePrecision
                            + ", int "
                            + dbType
                            + ")");

        // Only Calendar fields are read, so the output uses the calendar's own fields as they
        // stand, with no time-zone shift.
        int day = dt.get(Calendar.DAY_OF_MONTH);
        int month = dt.get(Calendar.MONTH) + 1; // java months run from 0..11
        int year = dt.get(Calendar.YEAR);

        // make sure these are 2 chars
        String sbDay = null;
        String sbMonth = null;
        boolean ignoreTime = false;

        // Day and month are zero-padded to two digits, for example 2 becomes "02".
        if (day < 10)
        {
            sbDay = "0" + day;
        }
        else
        {
            sbDay = String.valueOf(day);
        }

        if (month < 10)
        {
            sbMonth = "0" + month;
        }
        else
        {
            sbMonth = String.valueOf(month);
        }

        String sbHour = null;
        String sbMinute = null;
        String sbSecond = null;
        String sbMillis = null;

        // DB2 always needs a full timestamp, so Calendar.DATE precision drops the time only for
        // the other types; for DB2 the time fields are still filled in.
        if (datePrecision == Calendar.DATE
                && dbType != ServerManager.DATABASE_DB2)
        {
            // ignore time portion of DateTime
            ignoreTime = true;
        }
        else
        {
            // These are filled only when time is kept; otherwise they stay null and each branch
            // checks ignoreTime before appending them.
            int hour = dt.get(Calendar.HOUR_OF_DAY);
            int minute = dt.get(Calendar.MINUTE);
            int second = dt.get(Calendar.SECOND);
            int millis = dt.get(Calendar.MILLISECOND);

            // make sure these values are two characters
            if (hour < 10)
            {
                sbHour = "0" + hour;
            }
            else
            {
                sbHour = String.valueOf(hour);
            }
            if (minute < 10)
            {
                sbMinute = "0" + minute;
            }
            else
            {
                sbMinute = String.valueOf(minute);
            }
            if (second < 10)
            {
                sbSecond = "0" + second;
            }
            else
            {
                sbSecond = String.valueOf(second);
            }

            // Milliseconds are built for DB2 at any precision, because its branch always appends
            // them.
            if (datePrecision == Calendar.MILLISECOND
                    || dbType == ServerManager.DATABASE_DB2)
            {
                // DB2 Requires that time and decimal point fields be separated
                // by '.'
                // Format as a three digit value.
                if (millis < 10)
                {
                    sbMillis = "00" + millis;
                }
                else if (millis < 100 && millis >= 10)
                {
                    sbMillis = "0" + millis;
                }
                else
                {
                    sbMillis = String.valueOf(millis);
                }
            }
        }

        StringBuffer sb = new StringBuffer();
        switch (dbType)
        {
        case ServerManager.DATABASE_ORACLE: // Oracle

            // The mask has no millisecond part, so Oracle output always stops at seconds, even at
            // MILLISECOND precision.
            String dateMask = ignoreTime ? "DD/MM/YYYY" : "DD/MM/YYYY HH24:MI:SS";

            sb.append("TO_DATE('");
            sb.append(sbDay).append("/");// dd
            sb.append(sbMonth).append("/");// mm
            sb.append(year);// yyyy

            if (!ignoreTime)
            {

                sb.append(" ").append(sbHour).append(":");// hh24
                sb.append(sbMinute).append(":");// mi
                sb.append(sbSecond);// ss
            }
            sb.append("', '").append(dateMask).append("')");
            break;

        case ServerManager.DATABASE_MYSQL: // MySQL

            sb.append("'");
            sb.append(year).append("-");// yyyy
            sb.append(sbMonth).append("-");// mm
            sb.append(sbDay); // dd
            if (!ignoreTime)
            {
                sb.append(" ").append(sbHour).append(":");// hh24
                sb.append(sbMinute).append(":");// mi
                sb.append(sbSecond);// ss

                if (datePrecision == Calendar.MILLISECOND)
                {
                    // Appended only at MILLISECOND precision, when sbMillis has been set.
                    sb.append(".").append(sbMillis);// mssss
                }
            }
            sb.append("'");
            break;

        case ServerManager.DATABASE_MS_SQL: // MS SQL Server

            sb.append("CONVERT(datetime,'");
            sb.append(year).append("-");// yyyy
            sb.append(sbMonth).append("-");// mm
            sb.append(sbDay);// dd
            if (!ignoreTime)
            {

                sb.append(" ").append(sbHour).append(":");// hh24
                sb.append(sbMinute).append(":");// mi
                sb.append(sbSecond);// ss
                if (datePrecision == Calendar.MILLISECOND)
                {
                    sb.append(":").append(sbMillis);// mssss
                }
            }
            sb.append("')");
            break;

        // This branch has no ignoreTime check; it relies on the time fields and millis always
        // being set for DB2.
        case ServerManager.DATABASE_DB2: // DB2

            sb.append("TIMESTAMP('");
            sb.append(year).append("-");// yyyy
            sb.append(sbMonth).append("-");// mm
            sb.append(sbDay);// dd
            sb.append("-").append(sbHour).append(".");// hh24
            sb.append(sbMinute).append(".");// mi
            sb.append(sbSecond);// ss
            sb.append(".").append(sbMillis);// mssss
            sb.append("')");
            break;

        // Unknown types, including -1 from a failed lookup, get a "#dd/mm/yyyy hh:mi:ss#" literal.
        default:
            sb.append("#");// use Java format
            sb.append(sbDay).append("/");
            sb.append(sbMonth).append("/");
            sb.append(year);
            if (!ignoreTime)
            {

                sb.append(" ").append(sbHour).append(":");// hh24
                sb.append(sbMinute).append(":");// mi
                sb.append(sbSecond);// ss

                if (datePrecision == Calendar.MILLISECOND)
                {
                    sb.append(":").append(sbMillis);// mssss
                }
            }
            sb.append("#");
            break;
        }

        String dbDateStr = sb.toString();

        if (logger.isEnabledFor(Level.INFO))
        {
            logger.info("DateTimeFormat.toDBString(" + dt
                    + ",ignoreTime=" + ignoreTime +
                    ", dbType=" + dbType + ") returning : "
                    + dbDateStr);
        }

        if (logger.isInfoEnabled())
            logger.info(">>toDBString() ret="
                    + dbDateStr);

        return dbDateStr;
    }

    /**
     * A method to take a fileName and append the dateTime to it.
     * Input: fileName (String) - The name of the existing file.
     * Output : The same fileName, except, between the first and second word,
     * an additional amount of text is appended, based on the user's date, i.e.,
     * dd-mm-yyyy-hh-mi-ss format.
     *
     * @param fileName to be appended with dateTime
     * @return fileName with dateTime appended
     */
    public static String appendDateTimeToFile(String fileName)
    {
        if (logger.isInfoEnabled())
            logger.info(">>appendDateTimeToFile(String fileName = "
            + fileName + ")");

        // Uses the current time; the parts are not zero-padded, so 5 March at 09:07:03 gives
        // "-5-3-...-9-7-3".
        DateTime dateTime = new DateTime();
        int day = dateTime.get(Calendar.DAY_OF_MONTH);
        int month = dateTime.get(Calendar.MONTH) + 1;
        int year = dateTime.get(Calendar.YEAR);
        int hour = dateTime.get(Calendar.HOUR_OF_DAY);
        int minute = dateTime.get(Calendar.MINUTE);
        int second = dateTime.get(Calendar.SECOND);

        StringBuffer sb = new StringBuffer();
        sb.append(DASH).append(day);
        sb.append(DASH).append(month);
        sb.append(DASH).append(year);
        sb.append(DASH).append(hour);
        sb.append(DASH).append(minute);
        sb.append(DASH).append(second);

        // The date goes before the first dot, or at the end when there is no dot, so "a.b.c"
        // becomes "a-<date>.b.c".
        String[] splitFileName = fileName.split(FILE_EXTENSION_PATTERN, 2);

        if (logger.isInfoEnabled())
            logger.info(">>appendDateTimeToFile(String fileName = "
            + fileName + ")");

        String ret = splitFileName.length > 1
                ? splitFileName[0] + sb.toString() + DOT + splitFileName[1]
                : fileName + sb.toString();

        if (logger.isInfoEnabled())
            logger.info(">>appendDateTimeToFile(String fileName = "
            + fileName + "), return = " + ret);

        return ret;
    }

    /**
     * main method for testing purpose.
     *
     * @param args
     */
    public static void main(String[] args)
    {
        try
        {
            DateTime dt = new DateTime();
            System.out.println("oracle: "
                    + toDBString(dt, Calendar.DATE, ServerManager.DATABASE_ORACLE));
            System.out
                    .println("oracle: "
                            + toDBString(dt, Calendar.MILLISECOND, ServerManager.DATABASE_ORACLE));

            System.out.println("mysql: "
                    + toDBString(dt, Calendar.DATE, ServerManager.DATABASE_MYSQL));
            System.out
                    .println("mysql: "
                            + toDBString(dt, Calendar.MILLISECOND, ServerManager.DATABASE_MYSQL));

            System.out.println("ms sql: "
                    + toDBString(dt, Calendar.DATE, ServerManager.DATABASE_MS_SQL));
            System.out
                    .println("ms sql: "
                            + toDBString(dt, Calendar.MILLISECOND, ServerManager.DATABASE_MS_SQL));

            System.out.println("db2: "
                    + toDBString(dt, Calendar.DATE, ServerManager.DATABASE_DB2));
            System.out
                    .println("db2: "
                            + toDBString(dt, Calendar.MILLISECOND, ServerManager.DATABASE_DB2));

            System.out.println("other: "
                    + toDBString(dt, Calendar.DATE, 99));
            System.out.println("other: "
                    + toDBString(dt, Calendar.MILLISECOND, 99));
        }
        catch (Exception e)
        {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }
}
