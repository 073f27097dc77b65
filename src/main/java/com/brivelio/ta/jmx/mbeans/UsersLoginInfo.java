/*
 * Reports, over JMX, which users count as logged in, and logs a year of login statistics from the
 * security database. The base class calls buildDynamicMBeanInfo for the metadata, and every
 * operation call goes through invokeInternal, which dispatches by name to the public methods. Each
 * logged-in check loads the enabled, non-deleted, non-external users with one query. For each of
 * them it fetches the User from the security service and compares its last logon and logoff times
 * with the system date. logActiveEnabledUsersInPreviousYear runs two raw SQL queries and writes a
 * summary to the always-on logger. getInstance returns one lazily created shared instance.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.control.LicenseException;
import com.brivelio.ta.security.control.LicenseTool;
import com.brivelio.ta.security.control.LicenseUtils;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.Logger;

/**
 * DynamicMBean implementation to access user login information.
 * All Methods are maintained on the interface.
 *
 * @see UsersLoginInfoMBean
 */
public class UsersLoginInfo extends TaDynamicMBean implements UsersLoginInfoMBean, ObjectLogger {
    /** Standard LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(UsersLoginInfo.class.
            getName()));

    /** LOGGER_ALWAYS_LOG. */
    private static final Logger LOGGER_ALWAYS_LOG = Logger.getLogger(LogUtils.
            loggerNameAlwaysOn(LicenseUtils.class.getName()));

    /** MBean Description. */
    private static final String MBEAN_DESC = "MBean to access user login information.";

    /**
     * Method to get data in user friendly form.
     *
     * @param dynamicDataOnly if descriptions of static properties are required
     * or only dynamic data.
     *
     * @return formatted string with current MBean parameters.
     */
    public String toLogFileString(boolean dynamicDataOnly) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>toLogFileString(" + dynamicDataOnly + ")");
        }
        // Only the full report has content; a request for dynamic data alone gets an empty string.
        if (dynamicDataOnly) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            String ls = TextUtils.LS;
            sb.append(ls + "UsersLoginInfo");
            sb.append(ls + "********");
            // This value comes from a live query plus one security-service lookup per enabled
            // user, so building the report hits the database.
            sb.append(ls + " GetNumberOfLoggedInUsers: " + getNumberOfLoggedInUsers());

            return sb.toString();
        }
    }

    /**
     * For DynamicMBean interface implementation control information building.
     *
     * @return dynamic mbean info
     */
    protected MBeanInfo buildDynamicMBeanInfo() {
        // The same text serves as both the MBean and the constructor description. The description
        // class builds constructor info from the first public constructor of getClass().
        return new UsersLoginInfoMBeanDescription().
                buildDynamicMBeanInfo(getClass(),
                    MBEAN_DESC,
                    MBEAN_DESC);
    }

    /**
     * For DynamicMBean interface implementation control not used attribute getting.
     *
     * @param attribute_name NA.
     */
    protected Object getAttributeInternal(String attribute_name)
            throws AttributeNotFoundException, MBeanException, ReflectionException {

        // The description class keeps the inherited empty attribute list, so any attribute read is
        // rejected here.
        throw new AttributeNotFoundException("No attributes in " + getClass());
    }

    /**
     * For DynamicMBean interface implementation control not used attribute setting.
     *
     * @param attribute NA.
     */
    protected void setAttributeInternal(Attribute attribute) throws AttributeNotFoundException,
        InvalidAttributeValueException, MBeanException, ReflectionException {

        throw new AttributeNotFoundException("No attributes in " + getClass().getName());
    }

    /**
     * For DynamicMBean interface implementation controls
     * that the called methods are implemented and correctly mapped in <code>UsersLoginInfoMBean</code>.
     *
     * @param operationName Operation to invoke.
     * @param params Parameter values for the operation.
     * @param signature Signature of the operation.
     *
     * @see UsersLoginInfoMBean
     */
    protected Object invokeInternal(String operationName, Object[] params,
            String[] signature) throws MBeanException, ReflectionException {
        // Dispatch uses the operation name alone and ignores the signature. These names must match
        // the ones declared in UsersLoginInfoMBeanDescription exactly.
        if (operationName.equals("isUserLoggedIn")) {
            // The cast selects the String overload, not the Oid one; a non-String argument fails
            // with ClassCastException.
            return isUserLoggedIn((String) params[0]);

        } else if (operationName.equals("getAllUsersIdsLoggedIn")) {
            return getAllUsersIdsLoggedIn();

        } else if (operationName.equals("getNumberOfLoggedInUsers")) {
            return getNumberOfLoggedInUsers();

        } else if (operationName.equals("logActiveEnabledUsersInPreviousYear")) {
            return logActiveEnabledUsersInPreviousYear();

        } else {
            // An unknown name is wrapped as a NoSuchMethodException inside a ReflectionException,
            // the usual JMX signal for a missing operation.
            throw new ReflectionException(new NoSuchMethodException(operationName),
                    "Cannot find the operation "
                        + operationName
                        + " in " + getClass());
        }
    }

    /**
     * The id is resolved through the security service; an id it cannot find yields null, which
     * isUserLoggedin reports as not logged in.
     */
    public boolean isUserLoggedIn(String id) {
        ISecurity sec = Ta.getInstance().getApplication().getSecurityService();
        User user = sec.getUserById(id);
        return (isUserLoggedin(user));
    }


    /**
     * Walks the enabled users in query order, refetches each User by oid and keeps the user IDs of
     * those that pass the logged-in test. The cost is one query plus one lookup per enabled user.
     */
    public List<String> getAllUsersIdsLoggedIn() {
        List<OSUser> usersAll = getEnabledUsers();
        List<String> usersEnabled = new ArrayList<String>();

        for (OSUser user : usersAll) {
            if (isUserLoggedIn(user.getOid())) {
                usersEnabled.add(user.getUserID());
            }
        }

        return usersEnabled;
    }

    /**
     * The count is taken by building the whole id list, so it costs as much as
     * getAllUsersIdsLoggedIn.
     */
    public int getNumberOfLoggedInUsers() {
        return getAllUsersIdsLoggedIn().size();
    }

    public boolean isUserLoggedIn(Oid oid) {
        ISecurity sec = Ta.getInstance().getApplication().getSecurityService();
        User user = sec.getUserByOid(oid);

        return (isUserLoggedin(user));
    }

    /**
     * Same selection as getAllUsersIdsLoggedIn, but it returns the OSUser objects. It is not among
     * the dispatched operations, so only direct Java callers reach it.
     */
    public List<OSUser> getAllUsersLoggedIn() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getAllUsersLoggedIn() ... ");
        }
        List<OSUser> usersAll = getEnabledUsers();
        List<OSUser> usersEnabled = new ArrayList<OSUser>();

        for (OSUser user : usersAll) {
            if (isUserLoggedIn(user.getOid())) {
                usersEnabled.add(user);
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getAllUsersLoggedIn() returns: " + usersEnabled.toString());
        }

        return usersEnabled;
    }

    private boolean isUserLoggedin(User user) {
        if (LOGGER.isInfoEnabled()) {
            String userid = user != null ? user.getUserId() : null;
            LOGGER.info(">>isUserLoggedin(" + userid + ")");
        }

        // A user the security service cannot find is passed in as null and is not logged in.
        if (user == null) {
            return false;
        }
        DateTime dLogon = user.getLastLogon();
        DateTime dLogoff = user.getLastLogoff();
        DateTime dCurrent = Ta.getSystemDate();

        boolean bLoggedIn = false;

        // A usable logoff time decides the result by itself: the user counts as logged in only
        // while the system date lies between the last logon and the last logoff.
        if (isValidDate(dLogoff)) {
            bLoggedIn = dCurrent.between(dLogon, dLogoff);
        } else if (isValidDate(dLogon)) {
            bLoggedIn = !DateTime.isLowDate(dLogon) && !DateTime.isHighDate(dLogon) ? sameDay(dLogon, dCurrent) : false;
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<isUserLoggedin() returns: " + bLoggedIn);
        }

        return bLoggedIn;
    }

    /**
     * A null value and the low and high sentinel dates all count as having no value.
     */
    private boolean isValidDate(DateTime d) {
        return d != null && !DateTime.isLowDate(d) && !DateTime.isHighDate(d);
    }

    private final List<OSUser> getEnabledUsers() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getEnabledUsers() ... ");
        }

        // Column names are resolved for the same type code as the query, so the filters apply to
        // the Users table of that type.
        Query<OSUser> q = Factory.createQuery(1000, "Users");
        String COL_ISDELETED = Workspace.getColumnName("IsDeleted", 1000);
        String COL_USERENABLED = Workspace.getColumnName("UserEnabled", 1000);
        String COL_EXTERNALUSER = Workspace.getColumnName("ExternalUser", 1000);

        // The parentheses keep each null-or-zero test as one condition when it is combined with
        // the other where clauses.
        q.addWhere("(" + COL_ISDELETED + " IS NULL OR " + COL_ISDELETED + "= 0)");
        q.addWhere(COL_USERENABLED + " = 1");
        //Do not process External users
        q.addWhere("(" + COL_EXTERNALUSER + " IS NULL OR " + COL_EXTERNALUSER + "= 0)");

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> Invoking query on TOSUser: " + q.toString());
        }

        return Workspace.query(q);
    }

    /**
     * Both day of year and year must match; comparing the day of year alone would treat day 45 of
     * two different years as the same day.
     */
    private final boolean sameDay(DateTime logon, DateTime now) {
        int d1 = logon.get(Calendar.DAY_OF_YEAR);
        int y1 = logon.get(Calendar.YEAR);

        int d2 = now.get(Calendar.DAY_OF_YEAR);
        int y2 = now.get(Calendar.YEAR);

        return d1 == d2 && y1 == y2;
    }

    public List<String> logActiveEnabledUsersInPreviousYear() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>logActiveEnabledUsersInPreviousYear() ... ");
        }

        String COL_USERID = Workspace.getColumnName("UserID", 1000);
        String COL_USERENABLED = Workspace.getColumnName("UserEnabled", 1000);
        String COL_EXTERNALUSER = Workspace.getColumnName("ExternalUser", 1000);
        // The username column is resolved for a different type code than the other columns; the
        // join below matches the event's username column against the user's UserID column.
        String COL_USERNAME = Workspace.getColumnName("Username", 1018);

        // build query
        List<String> usersEnabled = new ArrayList<String>();
        // The period runs from the current date minus one year to the current date. Both strings
        // carry no time of day, so each bound is the start of its day.
        FastDateFormat f = FastDateFormat.getInstance("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        String year = f.format(c.getTime());
        c.add(Calendar.YEAR, -1);
        String previous_year = f.format(c.getTime());
        String QUERY_BETWEEN_DATES = new String();
        // Database type code 4 gets CONVERT(DATETIME, ...) with explicit >= and <= bounds; every
        // other type gets to_date with BETWEEN.
        if (Workspace.getDatabaseType("Security") == 4) {
            QUERY_BETWEEN_DATES = " where te.LASTUPDATEDATE >= CONVERT(DATETIME,'" + previous_year + "')"
                    + " and te.LASTUPDATEDATE <= CONVERT(DATETIME,'" + year + "')";
        } else {
            QUERY_BETWEEN_DATES = " where te.LASTUPDATEDATE BETWEEN to_date('" + previous_year
            + "', 'yyyy/mm/dd') AND to_date('" + year + "', 'yyyy/mm/dd')";
        }
        try {
            // Both raw queries run on the persistence service registered for the user type code,
            // not through the Query API.
            String securityPersistenceName =
                PersistenceUtils.getPersistenceServiceName(1000);

            // count(*) counts the joined event rows per enabled non-external user in the period;
            // the listing below reports that number as logins. Rows come grouped and ordered by
            // name.
            String SQL_QUERY = new StringBuilder()
                    .append("select ").append(COL_USERNAME).append(", count(*) from tosuser tu")
                    .append(" join tosevent te on te.").append(COL_USERNAME)
                    .append(" = tu.").append(COL_USERID)
                    .append(QUERY_BETWEEN_DATES)
                    .append(" and tu.").append(COL_USERENABLED).append(" = '1'")
                    .append(" and ( tu.").append(COL_EXTERNALUSER).append(" is null or tu.")
                    .append(COL_EXTERNALUSER).append(" = '0' )")
                    .append(" group by ").append(COL_USERNAME)
                    .append(" order by ").append(COL_USERNAME)
                    .toString();

            SqlResultSet result = Workspace.executeQuery(securityPersistenceName, SQL_QUERY);

            // external users query
            SQL_QUERY = new StringBuilder()
                    .append("select ").append(COL_USERNAME).append(" from tosuser tu")
                    .append(" join tosevent te on te.").append(COL_USERNAME)
                    .append(" = tu.").append(COL_USERID)
                    .append(QUERY_BETWEEN_DATES)
                    .append(" and tu.").append(COL_USERENABLED).append(" = '1'")
                    .append(" and ( tu.").append(COL_EXTERNALUSER).append(" = '1' )")
                    .append(" group by ").append(COL_USERNAME)
                    .toString();

            SqlResultSet result_external = Workspace.executeQuery(securityPersistenceName, SQL_QUERY);

            // print first part of output
            LOGGER_ALWAYS_LOG.info("");
            LOGGER_ALWAYS_LOG.info(
                    "Licensed user statistics for period [" + previous_year + "] to [" + year + "]:");
            LOGGER_ALWAYS_LOG.info(
                    "    Enabled users .................................... "
                    + LicenseUtils.getNumberEnabledUsers()
                    + "/" + LicenseTool.getNumberLicensedUsers());
            // After last(), the row number is the number of grouped users; the check below relies
            // on it being 0 when there are no rows.
            result.last();
            LOGGER_ALWAYS_LOG.info(
                    "    Enabled users logged in last year ................ " + result.getRow());
            LOGGER_ALWAYS_LOG.info(
                    "    Enabled external users ........................... "
                    + LicenseUtils.getNumberEnabledExternalUsers());
            result_external.last();
            LOGGER_ALWAYS_LOG.info(
                    "    Enabled external users logged in last year ....... " + result_external.getRow());

            // list enabled users logged in last year and count logins
            if (result.getRow() != 0) {
                LOGGER_ALWAYS_LOG.info("");
                LOGGER_ALWAYS_LOG.info(
                        "    Enabled users (" + result.getRow() + ") that were logged in last year:");
                // first() rewinds after last(), and do-while reads that first row before next(),
                // so no row is skipped.
                result.first();
                do {
                    LOGGER_ALWAYS_LOG.info(
                            "      * '" + result.getString(1)
                            + "' logged in " + result.getString(2) + " times");
                    // The returned list holds only non-external user names, in name order;
                    // external users are counted but never listed.
                    usersEnabled.add(result.getString(1));
                } while (result.next());
            }
            LOGGER_ALWAYS_LOG.info("");
            LOGGER_ALWAYS_LOG.info("");

            return usersEnabled;

        } catch (TaException tae) {
            // A query failure is logged to the ordinary logger and rethrown as a LicenseException
            // with a localized message key.
            LOGGER.error("Exception trying to logDatabaseLogins()", tae);
            throw new LicenseException(tae, new LocalizedMessage("LIC_ERROR_ENABLED_USERS"));
        }
    }

    /**
     * Class instance is singleton.
     *
     * @return return <code>UsersLoginInfo</code> instance.
     */
    public static UsersLoginInfo getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily and
        // only once under the JVM's class-initialisation rules.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Support class for singleton implementation.
     */
    private static class SingletonHolder {

        public static final UsersLoginInfo INSTANCE = new UsersLoginInfo();
    }
}
