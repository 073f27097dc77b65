/*
 * Scans the Security persistence for rows whose keys point at rows that do not exist, and removes
 * them. Each find method runs a SQL query that left-joins a table to the table its key should
 * reference and keeps rows with no match; doCorruptDataCheck or doCorruptDataCheckMM turn each
 * result row into a SecurityDataIntegrityCheckEntry that holds the row's own key pair and the
 * dangling key pair. Each fix method first calls its matching find method, then removes what it
 * reports. Entity rows are deleted through a locked Workspace; rows of the ROSPVHOLDOSLIMITLIMITS
 * relation table are deleted with raw SQL DELETE statements.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.TableRowType;
import com.brivelio.ta.persistence.TableRowWithDanglingFK;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.LockFailException;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSGroupProfile;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.bo.OSPrivilegeHolderLink;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.bo.OSUserProfile;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Provides utility functions for administrative tools that find and fix
 * corrupt Security data.
 */
public class SecurityAdminHelper {

    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(SecurityAdminHelper.class.getName()));

    /**
     * The Security Persistence name used to run queries on.
     */
    private static final String PERSISTENCE_NAME = "Security";
    /**
     * Side labels written into the description string built by doCorruptDataCheckMM: TO when the
     * limit end of a relation row dangles, FROM when the privilege holder end dangles.
     */
    private static final String TO = "TO";
    private static final String FROM = "FROM";
    /**
     * Table names are spliced straight into the join queries and passed as the reported table
     * name, so they must match the real table names in the Security persistence.
     */
    private static final String LIMIT_TABLE_NAME = "TOSLIMIT";
    private static final String GROUP_TABLE_NAME = "TOSGROUP";
    private static final String GROUP_PROFILE_TABLE_NAME = "TOSGROUPPROFILE";
    private static final String USER_TABLE_NAME = "TOSUSER";
    private static final String USER_PROFILE_TABLE_NAME = "TOSUSERPROFILE";
    /**
     * Result column names read by doCorruptDataCheck; every query passed to it selects t1.c and
     * t1.i first.
     */
    private static final String C_VAL = "C";
    private static final String I_VAL = "I";
    /**
     * Result column names read by doCorruptDataCheckMM; both relation queries select exactly
     * t1.c_from, t1.i_from, t1.c_to and t1.i_to.
     */
    private static final String C_FROM = "C_FROM";
    private static final String I_FROM = "I_FROM";
    private static final String C_TO = "C_TO";
    private static final String I_TO = "I_TO";

    /**
     * Searches the Security data and returns a List of corrupted data found.
     * 
     * @return List of corrupt records found.
     * @throws TaException
     *             if an error occurs.
     */
    static public List<SecurityDataIntegrityCheckEntry> findCorruptSecurityData() throws ServiceException, TaException {

        if (logger.isInfoEnabled()) {
            logger.info(">> findCorruptSecurityData()");
        }

        List<SecurityDataIntegrityCheckEntry> retValue = null;
        // The five checks run one after another, each with its own query, and their entries are
        // appended in this order. If any check throws, the entries gathered so far are discarded
        // along with the partial list.
        try {

            retValue = new ArrayList<SecurityDataIntegrityCheckEntry>();

            /*
             * check that all limits have a valid osSecuredAction
             */
            retValue.addAll(findLimitsRellToNonExistantAction());

            /*
             * check that all privilege holder links from side
             */
            retValue.addAll(findFromSideNonExistantPrivilegeHolder());

            /*
             * check that all privilege holder links to side
             */
            retValue.addAll(findToSideNonExistantPrivilegeHolder());

            /*
             * check that all limits aren't linked to privilege holders that
             * don't exist.
             */
            retValue.addAll(findLimitWithNonExistantPrivilegeHolder());

            /*
             * check that all Privilege holder links aren't linked to Osimits
             * that don't exist.
             */
            retValue.addAll(findPrivilegeHolderWithNonExistantLimit());

            return retValue;

        } catch (Exception e) {
            // Catching Exception wraps every failure, including a TaException thrown by a check,
            // in a new TaException carrying the subsystem-check message key.
            if (logger.isEnabledFor(Level.ERROR)) {
                logger.error("Exception when checking Security Database Integrity: ", e);
            }
            LocalizedMessage lm = new LocalizedMessage("MC_SECURITY_SUBSYSTEM_CHECK");
            throw new TaException(e, lm);
        }

    }

    /**
     * Loads every OSLimit and keeps those whose getPrivileges() collection is empty. Nothing is
     * changed or deleted, and because all limits are materialised, the cost grows with the size of
     * the limit table.
     */
    static public List<OSLimit> getLimitsWithNoDepts() {

        if (logger.isInfoEnabled()) {
            logger.info(">>getOrphanedLimits()"); //$NON-NLS-1$
        }

        Factory.createWorkspace();
        Query limitsQuery = Factory.createQuery(OSLimit.CLASSID, "limits"); //$NON-NLS-1$
        List<OSLimit> alllimits = Workspace.query(limitsQuery);
        List<OSLimit> orphanedLimits = new ArrayList<OSLimit>();
        for (OSLimit limit : alllimits) {
            if (limit.getPrivileges().size() == 0) {
                orphanedLimits.add(limit);
            }
        }
        return orphanedLimits;
    }

    /**
     * Find those Osimits that don't have a valid OSSecuredAction.
     * 
     * @return List of corrupt records found.
     * @throws TaException
     */
    public static List<SecurityDataIntegrityCheckEntry> findLimitsRellToNonExistantAction() throws TaException {

        if (logger.isInfoEnabled()) {
            logger.info(">>findLimitsRellToNonExistantAction()"); //$NON-NLS-1$
        }

        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = new ArrayList<SecurityDataIntegrityCheckEntry>();

        // The left join keeps every limit row. Where the pair C_OSSECACT_LIMITS and
        // I_OSSECACT_LIMITS matches no secured action, t2.c and t2.i are null, so only limits with
        // a missing action remain.
        String query = "select t1.c, t1.i from toslimit t1 left join tossecuredaction t2 on t1.C_OSSECACT_LIMITS = t2.c and t1.I_OSSECACT_LIMITS = t2.i where t2.c is null and t2.i is null";

        // Only t1.c and t1.i are selected, so reading the two key columns named here may fail
        // inside doCorruptDataCheck. In that case the dangling key is left null and the limit is
        // still reported. The empty join table name keeps the reported table as plain TOSLIMIT.
        corruptRecordsList.addAll(SecurityAdminHelper.doCorruptDataCheck(query, LIMIT_TABLE_NAME,
                InconsistencyType.OSLIMIT_WITH_REL_TO_NON_EXISTANT_SECURED_ACTION, "C_OSSECACT_LIMITS",
                "I_OSSECACT_LIMITS", ""));

        return corruptRecordsList;
    }

    /**
     * Re-runs the limit check and deletes every reported OSLimit as whole objects. It returns the
     * entries found before the deletion.
     */
    public static List<SecurityDataIntegrityCheckEntry> fixLimitsRellToNonExistantAction() throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>findLimitsRellToNonExistantAction()"); //$NON-NLS-1$
        }

        // The check is run again here rather than taking a list from the caller, so only rows that
        // are still corrupt at this moment are removed.
        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = SecurityAdminHelper
                .findLimitsRellToNonExistantAction();
        List<OSLimit> limitsToRemove = new ArrayList<OSLimit>();

        for (SecurityDataIntegrityCheckEntry entry : corruptRecordsList) {
            // Rebuilds the object id from the row's own c and i values. The dangling key is not
            // needed because the whole limit is removed.
            Oid limitOid = new Oid("PE", entry.getTableRow().getC(), entry.getTableRow().getI());
            OSLimit limit = (OSLimit) Factory.getObject(limitOid);// Returns a
                                                                  // materialised
                                                                  // instance
            limitsToRemove.add(limit);

        }

        // A single workspace holds all the locks and deletions, so they are committed together.
        Workspace ws = Factory.createWorkspace();

        for (OSLimit osLimit : limitsToRemove) {
            // Every limit is locked before anything is deleted. If any lock cannot be taken,
            // commitLocks throws before the delete loop runs, and no limit is removed.
            ws.lock(osLimit);
        }

        try {
            ws.commitLocks();

            for (OSLimit osLimit : limitsToRemove) {
                if (logger.isInfoEnabled()) {
                    logger.info(">>removing" + osLimit.getOid());
                }

                // Deletions are only staged in the workspace and take effect on the commit below.
                ws.delete(osLimit);
            }
            ws.commit();
        } catch (LockFailException lfe) {
            // A lock failure is turned into a TaException that carries the lock failure's own
            // localized message.
            throw new TaException(lfe, lfe.getLocalizedMessage());
        }

        return corruptRecordsList;

    }

    /**
     * Find those PVLinks that have a from side Privilege holder that doesn't
     * exist.
     * 
     * @return List of corrupt records found.
     */
    public static List<SecurityDataIntegrityCheckEntry> findFromSideNonExistantPrivilegeHolder() {

        if (logger.isInfoEnabled()) {
            logger.info(">>findFromSideNonExistantPrivilegeHolder()"); //$NON-NLS-1$
        }

        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = new ArrayList<SecurityDataIntegrityCheckEntry>();

        // tableNames and classIds are parallel arrays: entry i of each must describe the same
        // privilege holder type. The loop is bounded by classIds.length, so both arrays must keep
        // the same length and order.
        String[] tableNames = { GROUP_TABLE_NAME, GROUP_PROFILE_TABLE_NAME, USER_TABLE_NAME, USER_PROFILE_TABLE_NAME };

        int[] classIds = { OSGroup.CLASSID, OSGroupProfile.CLASSID, OSUser.CLASSID, OSUserProfile.CLASSID };

        for (int i = 0; i < classIds.length; i++) {

            String tableName = tableNames[i];
            int classId = classIds[i];

            // The where clause on C_OSPVHOLD_FROM limits each pass to links whose from-side class
            // id equals this table's class id. Each link is therefore joined only against the
            // table of its own type. Links whose from-side class id is in neither array are never
            // reported.
            String query = "select t1.c, t1.i, t1.C_OSPVHOLD_FROM, t1.I_OSPVHOLD_FROM from tosprivilegeholderlink t1 "
                        + "left join " + tableName + " t2 on t1.C_OSPVHOLD_FROM = t2.c and t1.I_OSPVHOLD_FROM = t2.i "
                        + "where t1.C_OSPVHOLD_FROM = " + classId + " and t2.c is null and t2.i is null";

            // The reported name becomes, for example, TOSPRIVILIDGEHOLDERLINK,joinTable=TOSGROUP.
            // The dangling key pair is read from the C_OSPVHOLD_FROM and I_OSPVHOLD_FROM columns
            // that this query selects.
            corruptRecordsList.addAll(SecurityAdminHelper.doCorruptDataCheck(query, "TOSPRIVILIDGEHOLDERLINK",
                    InconsistencyType.PRIVILEGEHOLDER_WITH_REL_TO_NON_EXISTANT_PRIVELEGEHOLDER, "C_OSPVHOLD_FROM",
                    "I_OSPVHOLD_FROM", tableName));

        }

        return corruptRecordsList;
    }

    /**
     * Same find, lock, delete and commit sequence as fixLimitsRellToNonExistantAction, applied to
     * whole OSPrivilegeHolderLink objects whose from-side holder is missing.
     */
    public static List<SecurityDataIntegrityCheckEntry> fixFromSideNonExistantPrivilegeHolder() throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>fixFromSideNonExistantPrivilegeHolder()"); //$NON-NLS-1$
        }

        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = SecurityAdminHelper
                .findFromSideNonExistantPrivilegeHolder();
        List<OSPrivilegeHolderLink> linksToRemove = new ArrayList<OSPrivilegeHolderLink>();

        for (SecurityDataIntegrityCheckEntry entry : corruptRecordsList) {
            // The row's own c and i values identify the link itself, not the missing holder it
            // refers to.
            Oid limitOid = new Oid("PE", entry.getTableRow().getC(), entry.getTableRow().getI());
            OSPrivilegeHolderLink link = (OSPrivilegeHolderLink) Factory.getObject(limitOid);// Returns
                                                                                            // a
                                                                                            // materialised
                                                                                            // instance
            linksToRemove.add(link);

        }

        Workspace ws = Factory.createWorkspace();

        for (OSPrivilegeHolderLink link : linksToRemove) {
            ws.lock(link);
        }

        try {
            // Locks are committed for the whole batch before any delete is staged, so a single
            // lock failure leaves every link in place.
            ws.commitLocks();

            for (OSPrivilegeHolderLink link : linksToRemove) {
                if (logger.isInfoEnabled()) {
                    logger.info(">>removing" + link.getOid());
                }

                ws.delete(link);
            }

            ws.commit();

        } catch (LockFailException lfe) {
            throw new TaException(lfe, lfe.getLocalizedMessage());
        }

        return corruptRecordsList;
    }

    /**
     * Find those PVLinks that have a to side Privilege holder that doesn't
     * exist.
     * 
     * @return List of corrupt records found.
     */
    public static List<SecurityDataIntegrityCheckEntry> findToSideNonExistantPrivilegeHolder() {

        if (logger.isInfoEnabled()) {
            logger.info(">>findToSideNonExistantPrivilegeHolder()"); //$NON-NLS-1$
        }

        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = new ArrayList<SecurityDataIntegrityCheckEntry>();

        // The to side is checked only against the group and group profile tables. Links whose
        // to-side class id matches neither table are never reported.
        String[] tableNames = { GROUP_TABLE_NAME, GROUP_PROFILE_TABLE_NAME };

        int[] classIds = { OSGroup.CLASSID, OSGroupProfile.CLASSID };

        for (int i = 0; i < classIds.length; i++) {

            String tableName = tableNames[i];
            int classId = classIds[i];

            // Only t1.c and t1.i are selected, so the C_OSPVHOLD_TO and I_OSPVHOLD_TO columns read
            // by doCorruptDataCheck may be absent from the result. In that case the dangling key
            // is recorded as null.
            String query = "select t1.c, t1.i from tosprivilegeholderlink t1 " + "left join " + tableName
                    + " t2 on t1.C_OSPVHOLD_TO = t2.c and t1.I_OSPVHOLD_TO = t2.i "
                    + "where t1.C_OSPVHOLD_TO = " + classId + " and t2.c is null and t2.i is null";

            corruptRecordsList.addAll(SecurityAdminHelper.doCorruptDataCheck(query, "TOSPRIVILEGEHOLDERLINK",
                    InconsistencyType.PRIVILEGEHOLDER_WITH_REL_TO_NON_EXISTANT_PRIVELEGEHOLDER, "C_OSPVHOLD_TO",
                    "I_OSPVHOLD_TO", tableName));
        }

        return corruptRecordsList;
    }

    /**
     * Deletes every link reported by findToSideNonExistantPrivilegeHolder through one locked
     * workspace, and returns the entries that were found.
     */
    public static List<SecurityDataIntegrityCheckEntry> fixToSideNonExistantPrivilegeHolder() throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">>fixToSideNonExistantPrivilegeHolder()");
        }

        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = SecurityAdminHelper
                .findToSideNonExistantPrivilegeHolder();
        List<OSPrivilegeHolderLink> linksToRemove = new ArrayList<OSPrivilegeHolderLink>();

        for (SecurityDataIntegrityCheckEntry entry : corruptRecordsList) {
            Oid limitOid = new Oid("PE", entry.getTableRow().getC(), entry.getTableRow().getI());
            OSPrivilegeHolderLink link = (OSPrivilegeHolderLink) Factory.getObject(limitOid);// Returns
                                                                                            // a
                                                                                            // materialised
                                                                                            // instance
            linksToRemove.add(link);

        }

        Workspace ws = Factory.createWorkspace();

        for (OSPrivilegeHolderLink link : linksToRemove) {
            ws.lock(link);
        }

        try {
            ws.commitLocks();

            for (OSPrivilegeHolderLink link : linksToRemove) {
                if (logger.isInfoEnabled()) {
                    logger.info(">>removing" + link.getOid());
                }
                // All links are deleted in one commit after every lock has been taken.
                ws.delete(link);
            }

            ws.commit();
        } catch (LockFailException lfe) {
            throw new TaException(lfe, lfe.getLocalizedMessage());
        }

        return corruptRecordsList;
    }

    /**
     * Find those OSLimits that are linked to Privilege holders that don't
     * exist.
     * 
     * @return List of corrupt records found.
     */
    public static List<SecurityDataIntegrityCheckEntry> findLimitWithNonExistantPrivilegeHolder() {

        if (logger.isInfoEnabled()) {
            logger.info(">>findLimitWithNonExistantPrivilegeHolder()"); //$NON-NLS-1$
        }

        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = new ArrayList<SecurityDataIntegrityCheckEntry>();

        // The array order differs from the from-side check, but the two arrays are still paired
        // index by index, so user goes with TOSUSER, group with TOSGROUP, and so on.
        String[] tableNames = { USER_TABLE_NAME, GROUP_TABLE_NAME, USER_PROFILE_TABLE_NAME, GROUP_PROFILE_TABLE_NAME };

        int[] classIds = { OSUser.CLASSID, OSGroup.CLASSID, OSUserProfile.CLASSID, OSGroupProfile.CLASSID };

        for (int i = 0; i < classIds.length; i++) {

            String tableName = tableNames[i];
            int classId = classIds[i];

            // The relation table has no id of its own; each row is identified by its four key
            // columns. The from pair names the privilege holder and the to pair names the limit.
            // The filter on c_from matches each holder type against its own table.
            String query = "select t1.c_from, t1.i_from, t1.c_to, t1.i_to from " 	+ "ROSPVHOLDOSLIMITLIMITS t1 "
						+ "left join " + tableName + " t2 on t1.c_from = t2.c and t1.i_from = t2.i "
						+ "where t1.c_from = " + classId + " and t2.c is null and t2.i is null";

            // toSide is false, so each entry's row key is the limit (to) pair and its dangling key
            // is the holder (from) pair.
            corruptRecordsList.addAll(SecurityAdminHelper.doCorruptDataCheckMM(query, "ROSPVHOLDOSLIMITLIMITS",
                    false, InconsistencyType.OSLIMIT_WITH_REL_TO_NON_EXISTANT_PRIVELEGEHOLDER));
        }

        return corruptRecordsList;
    }

    /**
     * Removes only the relation rows, not the limits, using one raw DELETE per entry found by
     * findLimitWithNonExistantPrivilegeHolder. No workspace, locking or commit is used, and
     * nothing is returned.
     */
    public static void fixLimitWithNonExistantPrivilegeHolder() {

        if (logger.isInfoEnabled()) {
            logger.info(">>fixLimitWithNonExistantPrivilegeHolder()");
        }

        List<SecurityDataIntegrityCheckEntry> entries = SecurityAdminHelper
                .findLimitWithNonExistantPrivilegeHolder();

        // Each entry comes from doCorruptDataCheckMM with toSide false. getC and getI give the
        // limit end, and getCorruptFK_C and getCorruptFK_I give the missing holder end.
        for (SecurityDataIntegrityCheckEntry entry : entries) {

            int osLimitC = entry.getTableRow().getC(); // the actual limit
                                                                // that is
                                                                // linked to a
                                                                // privilege
                                                                // holder that
                                                                // doesn't
                                                                // exist
            long osLimitI = entry.getTableRow().getI();
            int c_corrupt = entry.getTableRow().getCorruptFK_C(); // these
                                                                             // are
                                                                             // the
                                                                             // privilege
                                                                             // holder
                                                                             // that
                                                                             // don't
                                                                             // exist
            long i_corrupt = entry.getTableRow().getCorruptFK_I();

            // Matching all four key columns removes only that one link. For example, limit 9,12
            // and holder 5,77 give DELETE FROM ROSPVHOLDOSLIMITLIMITS WHERE C_TO=9 AND I_TO=12 AND
            // C_FROM=5 AND I_FROM=77.
            String sql = "DELETE FROM ROSPVHOLDOSLIMITLIMITS" + " WHERE C_TO=" + osLimitC + " AND " + "I_TO="
                    + osLimitI + " AND" + " C_FROM=" + c_corrupt + " AND " + "I_FROM=" + i_corrupt;

            if (logger.isInfoEnabled()) {
                logger.info("Remove inconsistency");
                logger.info(sql);
            }

            // Statements run one at a time in the order of the entries. If one throws, the
            // remaining entries are left untouched.
            Workspace.executeQuery(PERSISTENCE_NAME, sql);
        }
    }

    /**
     * Find those OSPVLinks that end at privilege Limits that don't exist
     * 
     * @return List of corrupt records found.
     */
    public static List<SecurityDataIntegrityCheckEntry> findPrivilegeHolderWithNonExistantLimit() {

        if (logger.isInfoEnabled()) {
            logger.info(">>findPrivilegeHolderWithNonExistantLimit()"); //$NON-NLS-1$
        }

        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = new ArrayList<SecurityDataIntegrityCheckEntry>();

        // Unlike the holder-side check, there is no class filter here: every relation row whose to
        // pair matches no toslimit row is reported, whatever the holder type.
        String query = "select t1.c_from, t1.i_from, t1.c_to, t1.i_to from " 	+ "ROSPVHOLDOSLIMITLIMITS t1 "
					+ "left join toslimit t2 on t1.c_to = t2.c and t1.i_to = t2.i "
			 		+ "where t2.c is null and t2.i is null";

        // toSide is true, so each entry's row key is the holder (from) pair and its dangling key
        // is the missing limit (to) pair.
        corruptRecordsList.addAll(SecurityAdminHelper.doCorruptDataCheckMM(query, "ROSPVHOLDOSLIMITLIMITS",
                true, InconsistencyType.PRIVELEGEHOLDER_WITH_REL_TO_NON_EXISTANT_OSLIMIT));

        return corruptRecordsList;
    }

    /**
     * Removes relation rows whose limit is missing, issuing one raw DELETE per entry, with no
     * workspace or locking.
     */
    public static void fixPrivilegeHolderWithNonExistantLimit() {

        if (logger.isInfoEnabled()) {
            logger.info(">>fixPrivilegeHolderWithNonExistantLimit()");
        }

        List<SecurityDataIntegrityCheckEntry> entries = SecurityAdminHelper
                .findPrivilegeHolderWithNonExistantLimit();

        for (SecurityDataIntegrityCheckEntry entry : entries) {
            // The entry was built with toSide true, so getC and getI hold the from (holder) pair,
            // and the corrupt key holds the to (limit) pair.
            int osPrivC = entry.getTableRow().getC(); // the
                                                                // actual
                                                                // Priv
                                                                // Holder
                                                                // that is
                                                                // linked
                                                                // to a
                                                                // limit
                                                                // that
                                                                // doesn't
                                                                // exists
            long osPrivI = entry.getTableRow().getI();
            int c_corrupt = entry.getTableRow().getCorruptFK_C(); // these
                                                                             // are
                                                                             // the
                                                                             // limits
                                                                             // that
                                                                             // don't
                                                                             // exist
            long i_corrupt = entry.getTableRow().getCorruptFK_I();

            // The column mapping is the mirror of fixLimitWithNonExistantPrivilegeHolder. Holder
            // 5,77 linked to missing limit 9,12 gives DELETE FROM ROSPVHOLDOSLIMITLIMITS WHERE
            // C_FROM=5 AND I_FROM=77 AND C_TO=9 AND I_TO=12.
            String sql = "DELETE FROM ROSPVHOLDOSLIMITLIMITS" + " WHERE C_FROM=" + osPrivC + " AND "
                    + "I_FROM=" + osPrivI + " AND" + " C_TO=" + c_corrupt + " AND " + "I_TO=" + i_corrupt;

            if (logger.isInfoEnabled()) {
                logger.info("removing inconsistency");
                logger.info(sql);
            }

            Workspace.executeQuery(PERSISTENCE_NAME, sql);

        }

        if (logger.isInfoEnabled()) {
            logger.info("<<fixPrivilegeHolderWithNonExistantLimit()");
        }
    }

    /**
     * Does a Corrupt data check for mtom relations. toSide is true when we
     * check privilege holders linked to limits that don't exist and false when
     * we check limits linked to privilege holders that don't exist.
     */
    private static List<SecurityDataIntegrityCheckEntry> doCorruptDataCheckMM(String query, String tableName,
            boolean toSide, InconsistencyType inconsistencyType) {
        ArrayList<SecurityDataIntegrityCheckEntry> corruptRecordsList = new ArrayList<SecurityDataIntegrityCheckEntry>();

        // The query runs against the Security persistence as given. Callers build it so that it
        // yields the four relation columns read below.
        SqlResultSet corruptRecords = Workspace.executeQuery(PERSISTENCE_NAME, query);

        try {

            while (corruptRecords.next()) {
                String record = null;
                String side = null;
                // The side only labels the description string. Which pair is treated as the row
                // key is decided again when the entry is built.
                if (toSide) {
                    side = TO;
                } else {
                    side = FROM;
                }
                // All four key columns are read for every row, because the relation row is
                // identified only by both pairs together.
                Integer cFrom = corruptRecords.getInt(C_FROM);
                Long iFrom = corruptRecords.getLong(I_FROM);
                Integer cTo = corruptRecords.getInt(C_TO);
                Long iTo = corruptRecords.getLong(I_TO);
                record = tableName + ", " + cFrom + ", " + iFrom + ", " + cTo + ", " + iTo + ", " + side;

                SecurityDataIntegrityCheckEntry entry = null;

                // With toSide true the from pair is the surviving row key and the to pair is the
                // dangling key. For example, a row 5,77,9,12 becomes row 5,77 with dangling key
                // 9,12.
                if (toSide) {
                    entry = new SecurityDataIntegrityCheckEntry(new 
                            TableRowWithDanglingFK(tableName, TableRowType.MM_TABLE_ROW_WITH_FROM_KEY,
                            cFrom, iFrom, cTo, iTo), inconsistencyType);
                } else {
                    // With toSide false the pairs swap. The same row 5,77,9,12 becomes row 9,12
                    // with dangling key 5,77, so fix methods always read the surviving end from
                    // getC and getI.
                    entry = new SecurityDataIntegrityCheckEntry(new 
                            TableRowWithDanglingFK(tableName, TableRowType.MM_TABLE_ROW_WITH_TO_KEY,
                            cTo, iTo, cFrom, iFrom), inconsistencyType);
                }
                corruptRecordsList.add(entry);
            }

            return corruptRecordsList;
        } catch (TaException e) {
            throw e;
        }

    }

    /**
     * Does a Corrupt data Check on the passed in table name.
     * 
     * Adds to a List one entry for each separate piece of corrupted Security
     * data.
     */
    private static List<SecurityDataIntegrityCheckEntry> doCorruptDataCheck(String query, String tableName,
            InconsistencyType inconsistencyType, String corruptCKey, String curruptIKey, String joinTableName) {
        // Each result row becomes one NORMAL_ROW entry. Rows are read in the order the query
        // returns them, and an empty result gives an empty list.
        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = new ArrayList<SecurityDataIntegrityCheckEntry>();
        SqlResultSet corruptRecords = Workspace.executeQuery(PERSISTENCE_NAME, query);

        try {
            while (corruptRecords.next()) {

                String record = null;

                // Every query passed here must select t1.c and t1.i. These give the row's own key
                // and are what the fix methods use to rebuild the Oid.
                Integer cValue = corruptRecords.getInt(C_VAL);
                Long iValue = corruptRecords.getLong(I_VAL);
                Integer c_corrupt_Key = null;
                Long i_corrupt_key = null;

                // Some callers' queries do not select the key columns they name. A
                // NoSuchElementException from the lookup is logged and the key stays null, so the
                // row is still reported.
                try {
                    c_corrupt_Key = corruptRecords.getInt(corruptCKey);
                } catch (NoSuchElementException ex) {
                    if (logger.isInfoEnabled()) {
                        logger.info("colum: " + corruptCKey + " is null");
                    }
                }

                try {
                    i_corrupt_key = corruptRecords.getLong(curruptIKey);
                } catch (NoSuchElementException ex) {
                    if (logger.isInfoEnabled()) {
                        logger.info("colum: " + curruptIKey + " is null");
                    }
                }

                // An empty or null join table name leaves the plain table name, for example
                // TOSLIMIT. Otherwise the result reads like
                // TOSPRIVILIDGEHOLDERLINK,joinTable=TOSUSERPROFILE.
                StringBuffer tableInfo = new StringBuffer(tableName);
                if (joinTableName != null && joinTableName.length() > 0) {
                    tableInfo.append(",joinTable=");
                    tableInfo.append(joinTableName);
                }

                // Either dangling key part may be null here, when its column could not be read.
                SecurityDataIntegrityCheckEntry entry = new SecurityDataIntegrityCheckEntry(new 
                        TableRowWithDanglingFK(tableInfo.toString(), TableRowType.NORMAL_ROW,
                        cValue, iValue, c_corrupt_Key, i_corrupt_key), inconsistencyType);

                corruptRecordsList.add(entry);
            }

            return corruptRecordsList;

        } catch (TaException e) {
            throw e;
        }

    }

    /**
     * Reports links with a null pair on either side. A side is matched only when both its c and i
     * columns are null, and a link with all four columns null matches both queries and is listed
     * twice.
     */
    public static List<SecurityDataIntegrityCheckEntry> findAllPriviledgeHolderLinksWithNullReferences() {
        if (logger.isInfoEnabled()) {
            logger.info(">>findAllPriviledgeHolderLinksWithNullReferences()");
        }

        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = new ArrayList<SecurityDataIntegrityCheckEntry>();

        // For links whose to pair is null, the to columns are named as the dangling key. They are
        // not in the select list, so they may be recorded as null.
        String query = "select t1.c, t1.i, t1.C_OSPVHOLD_FROM, t1.I_OSPVHOLD_FROM from tosprivilegeholderlink t1 "
                + "where " + "t1.C_OSPVHOLD_TO is null and t1.I_OSPVHOLD_TO is null";
        corruptRecordsList.addAll(SecurityAdminHelper.doCorruptDataCheck(query, "TOSPRIVILIDGEHOLDERLINK",
                InconsistencyType.PRIVILEGEHOLDER_WITH_REL_TO_NON_EXISTANT_PRIVELEGEHOLDER, "C_OSPVHOLD_TO",
                "I_OSPVHOLD_TO", ""));

        // The mirror case: links whose from pair is null, with the from columns named as the
        // dangling key.
        query = "select t1.c, t1.i, t1.C_OSPVHOLD_TO, t1.I_OSPVHOLD_TO from tosprivilegeholderlink t1 " + "where "
                + "t1.C_OSPVHOLD_FROM is null and t1.I_OSPVHOLD_FROM is null";
        corruptRecordsList.addAll(SecurityAdminHelper.doCorruptDataCheck(query, "TOSPRIVILIDGEHOLDERLINK",
                InconsistencyType.PRIVILEGEHOLDER_WITH_REL_TO_NON_EXISTANT_PRIVELEGEHOLDER, "C_OSPVHOLD_FROM",
                "I_OSPVHOLD_FROM", ""));

        return corruptRecordsList;
    }

    /**
     * Deletes every link reported by findAllPriviledgeHolderLinksWithNullReferences, using the
     * same lock-then-delete workspace sequence as the other link fixes. It returns nothing.
     */
    public static void fixAllPriviledgeHolderLinksWithNullReferences() {
        if (logger.isInfoEnabled()) {
            logger.info(">>fixAllPriviledgeHolderLinksWithNullReferences()");
        }

        List<SecurityDataIntegrityCheckEntry> corruptRecordsList = SecurityAdminHelper
                .findAllPriviledgeHolderLinksWithNullReferences();
        List<OSPrivilegeHolderLink> linksToRemove = new ArrayList<OSPrivilegeHolderLink>();

        // Each link is loaded through its own c and i values, which are always selected. The null
        // references themselves are never used to find the object.
        for (SecurityDataIntegrityCheckEntry entry : corruptRecordsList) {
            Oid limitOid = new Oid("PE", entry.getTableRow().getC(), entry.getTableRow().getI());
            OSPrivilegeHolderLink link = (OSPrivilegeHolderLink) Factory.getObject(limitOid);// Returns
                                                                                            // a
                                                                                            // materialised
                                                                                            // instance
            linksToRemove.add(link);

        }

        Workspace ws = Factory.createWorkspace();

        for (OSPrivilegeHolderLink link : linksToRemove) {
            ws.lock(link);
        }

        try {
            // If any link cannot be locked, the exception is raised before any deletion is staged.
            ws.commitLocks();

            for (OSPrivilegeHolderLink link : linksToRemove) {
                if (logger.isInfoEnabled()) {
                    logger.info(">>removing" + link.getOid());
                }
                ws.delete(link);
            }
            ws.commit();

        } catch (LockFailException lfe) {
            throw new TaException(lfe, lfe.getLocalizedMessage());
        }
    }

    /**
     * Runs five fixes in sequence. Each one re-runs its own check, so later steps see the data
     * left by the earlier deletions. The first three remove whole objects through workspaces, and
     * the last two delete relation rows with raw SQL. An exception in any step stops the remaining
     * steps.
     */
    public static void fixPrincipleInconsistencies() {
        fixFromSideNonExistantPrivilegeHolder();
        fixToSideNonExistantPrivilegeHolder();
        fixLimitsRellToNonExistantAction();
        fixPrivilegeHolderWithNonExistantLimit();
        fixLimitWithNonExistantPrivilegeHolder();
    }

}
