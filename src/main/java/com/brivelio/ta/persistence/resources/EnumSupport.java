package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.enums.bo.ODomainInstance;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.EnumSubsetInfo;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.ListHolder;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.MapHolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class implements support methods for loading enums.
 */
class EnumSupport {
    /** logger */
    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(EnumSupport.class.getName()));
    private static final String DOMAIN_TABLE = "TODOMAIN";
    private static final String INSTANCES_TABLE = "TODOMAININSTANCE";
    private static final String SUBSET_TABLE = "TODOMAINSUBSET";
    private static final String SUBSET_INSTANCES_TABLE = "TOSUBSETINSTANCE";
    private static final String RETURNS_TABLE = "TORETURNSDINSTANCES";

    private static final String C_INSTANCES = "C_ODOM_INSTS";
    private static final String I_INSTANCES = "I_ODOM_INSTS";
    private static final String I_DOMAIN_SUBSET = "I_ODOM_SUBSTS";
    private static final String I_SUBSET_INSTANCE = "I_ODSB_SINSTS";
    private static final String I_RETURNS_SUBSET = "I_OSIN_RETRNS";

    private static final String DOM_INST_FULL_ID = "DINSTFULLID";
    private static final String NAME = "NAME";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String DORDER = "DORDER";
    private static final String DINSTDORDER = "DINSTDORDER";
    private static final String RETIRED = "RETIRED";
    private static final String START_DATE = "STARTDATE";
    private static final String END_DATE = "ENDDATE";
    private static final String ISEDITABLE = "ISEDITABLE";
    private static final String ALPHASORT = "ALPHASORT";
    private static final String DEFAULTFIRST = "DEFAULTFIRST";

    /**
     * Private constructor, to prevent accidental creation.
     */
    private EnumSupport() {
    }

    /**
     * Loads an enum.
     *
     * @param persistenceName The persistence name to use.
     * @param fullId Find the enum containing this full Id.
     * @return the enum instance with this fullId, including the enum sub-set information.
     * @throws PersistenceException if a problem occurs loading from the data source.
     * @throws TaException if a problem creating persistent objects on load.
     */
    static TaEnum load(String persistenceName, long fullId) throws PersistenceException, TaException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>load(String persistenceName=" + persistenceName + ",long fullId=" + fullId + ")");
        }

        ListHolder allInstancesHolder = new ListHolder();
        MapHolder subsetsHolder = new MapHolder();
        MapHolder inactiveSubsetsHolder = new MapHolder();
        List<EnumSubsetInfo> subsetInfos = new LinkedList<EnumSubsetInfo>();
        // Result objects
        DomainDetails domainDetails = queryEnum(persistenceName, fullId, allInstancesHolder, subsetsHolder,
                inactiveSubsetsHolder, subsetInfos);
        if (null == domainDetails) {
            return null;
        }
        // The holders were filled by queryEnum; the instances list holds every row of the domain,
        // active or not, in DORDER order.
        List allEnumInstances = allInstancesHolder.getValue();
        Map subsets = subsetsHolder.getValue();
        Map inactiveSubsets = inactiveSubsetsHolder.getValue();

        int allInstancesSize = allEnumInstances.size();
        // querySubsets always returns a map, so this guard only matters if the holder was left
        // unset; it keeps the TaEnum constructor from receiving a null subset map.
        if (subsets == null) {
            subsets = new HashMap();
        }
        // Create the result objects.
        ArrayList instances = new ArrayList();
        ArrayList inactiveInstances = new ArrayList();
        // Every rebuilt instance shares the same instances, inactiveInstances, subsets and
        // subsetInfos objects, so filling the lists after construction is seen by all of them.
        for (int i = 0; i < allInstancesSize; i++) {
            TaEnum tmpEnum = (TaEnum)allEnumInstances.get(i);
            // The temporary instances were built against a list holding only active entries; each
            // is rebuilt here so that it references the final shared collections.
            TaEnum enumInst = new TaEnum(tmpEnum.getName(), tmpEnum.getDomainName(), tmpEnum.getDomainId(),
                    tmpEnum.getFullId(), tmpEnum.getDOrder(), tmpEnum.isRetired(), tmpEnum.getStartDate(),
                    tmpEnum.getEndDate(), tmpEnum.isEditable(), tmpEnum.isAlphaSort(), tmpEnum.isDefaultFirst(),
                    tmpEnum.getDomainDescription(), instances, inactiveInstances, subsets, inactiveSubsets,
                    subsetInfos);
            if (logger.isEnabledFor(Level.DEBUG)) {
                logger.debug("EnumImpl" + i + ":" + enumInst);
            }
            // Activity is read from the temporary instance, and the rebuilt one goes into exactly
            // one of the two lists, keeping the DORDER order within each.
            if (tmpEnum.isActive()) {
                instances.add(enumInst);
            } else {
                inactiveInstances.add(enumInst);
            }
        }

        // If there is no explicit active instances create a default instance for unknown active instance so that the
        // enum can be used
        TaEnum enumResult = null;
        // The first active instance by DORDER stands for the whole domain; inactive instances are
        // never returned from here while an active one exists.
        if (instances.size() > 0) {
            enumResult = (TaEnum)instances.get(0);
        } else {
            // Create an explicit element named "Unknown" so that a defined enum
            // domain with no instances does not cause an error.
            enumResult = new TaEnum("Unknown", domainDetails.domainName, (int)domainDetails.domainIndexId, fullId, 0,
                    false, DateTime.getLowDate(), DateTime.getLowDate(), domainDetails.isEditable,
                    domainDetails.isAlphaSort, domainDetails.isDefaultFirst, domainDetails.description, instances,
                    new ArrayList(), // An empty inactive instance.
                    subsets, new HashMap(), // An empty map of inactive subsets.
                    subsetInfos);
            // Adding the fallback to the same list it references keeps its instance list
            // consistent with what it reports.
            instances.add(enumResult);
            if (logger.isEnabledFor(Level.WARN)) {
                logger.warn("The domain for enum full id " + fullId
                        + " exists but has no explicit instances. Creating a default enum instance:" + enumResult);
            }
        }

        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<load(), return:" + enumResult);
        }
        return enumResult;
    }

    /**
     * Loads an enum instance only. This will not load the other instances of the domain or
     * any sub-sets etc. For a similar method that does retrieve everything see {@link #load(String, long)}.
     *
     * @param persistenceName The persistence name to use.
     * @param fullId The full Id of the enum instance to load.
     * @return the created enum instance. If the instance could not be found returns null. This method will never
     *  create a default enum instance when no instance is found although in some case this default instance may be
     *  returned (see {@link #load(String, long)}).
     * @throws PersistenceException if a problem occurs loading from the data source.
     * @throws TaException if a problem creating persistent objects on load.
     */
    static TaEnum loadInstance(String persistenceName, long fullId) throws PersistenceException, TaException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>loadInstance(String persistenceName=" + persistenceName + ",long fullId=" + fullId + ")");
        }

        int databaseType = PersistenceUtils.getDatabaseType(persistenceName);
        Connection conn = null;
        TaEnum te = null;
        try {
            // Get a connection to the database
            conn = Factory.getConnectionSupplier().getConnection(persistenceName);

            // Prepare the SQL Statement
            SQLStatement sel = new SQLStatement(SQLStatement.SELECT, databaseType);

            // The domain id is the full ID divided by 32000.
            int domainId = (int)(fullId / EnumCache.DOMAIN_LIMIT);

            DBTable instTable = new DBTable(INSTANCES_TABLE);
            sel.addFrom(instTable);
            sel.addColumn(instTable, "I"); // full id
            sel.addColumn(instTable, NAME);
            sel.addColumn(instTable, DORDER);
            sel.addColumn(instTable, RETIRED);
            sel.addColumn(instTable, START_DATE);
            sel.addColumn(instTable, END_DATE);
            // Class id and full id of the instance.
            sel.addWhere(new Criterion(instTable, "C", Integer.valueOf(ODomainInstance.CLASSID)));
            sel.addWhere(new Criterion(instTable, "I", Long.valueOf(fullId)));

            // Execute the SQL.
            try (PreparedStatement stmt = sel.getSql().getPreparedStatement(conn);
                    ResultSet reader = stmt.executeQuery();) {
                // Only the first row is used; if nothing matches, null is returned and no default
                // instance is created.
                while (reader.next()) {
                    TaEnum enumTmp = new TaEnum(reader.getString(NAME), domainId, fullId, reader.getInt(DORDER),
                            reader.getBoolean(RETIRED), getDateTime(reader.getDate(START_DATE)),
                            getDateTime(reader.getDate(END_DATE)));
                    te = enumTmp;
                    break; // only interested in the first one.
                }
            }

        } catch (java.sql.SQLException dbEx) {
            String extraInfo = "Exception thrown while looking up Instance with FullId " + fullId;
            throw new PersistenceException(dbEx, new LocalizedMessage("PERS_EXECUTESQL_FAILED",
                    extraInfo));
        } finally {
            // This runs on every path, including failure, so the connection is rolled back and
            // released; the read leaves nothing to commit.
            Factory.getConnectionSupplier().rollbackAndReleaseConnection(conn);
        }
        return te;
    }

    /**
     * Loads a DomainId associated with the specified domain name.
     *
     * @param persistenceName The persistence name to use.
     * @param domainName the name of the domain to look up the id for.
     * @return the Id the specified DomainName or 0 if not found.
     * @throws PersistenceException if a problem occurs loading from the data source.
     * @throws TaException if a problem occurs.
     */
    static int loadDomainId(String persistenceName, String domainName) throws PersistenceException, TaException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>loadDomainId(" + persistenceName + "," + domainName + ")");
        }
        // It stays 0 when no domain matches the name.
        int domainId = 0;

        int databaseType = PersistenceUtils.getDatabaseType(persistenceName);
        Connection conn = null;
        try {
            // Get a connection to the database
            conn = Factory.getConnectionSupplier().getConnection(persistenceName);

            // Prepare the SQL Statement
            SQLStatement sel = new SQLStatement(SQLStatement.SELECT, databaseType);
            DBTable domainTable = new DBTable(DOMAIN_TABLE);
            sel.addFrom(domainTable);
            // add constraints
            sel.addWhere(domainTable.getAlias() + "." + NAME, 0, domainName, false);
            // Execute the SQL.
            try (PreparedStatement stmt = sel.getSql().getPreparedStatement(conn);
                    ResultSet reader = stmt.executeQuery();) {
                // When several domains share the name, the last row read wins, and the row order
                // is not fixed by this query.
                while (reader.next()) {
                    domainId = reader.getInt("I");
                }
            }
        } catch (java.sql.SQLException dbEx) {
            String extraInfo = "Exception thrown while looking up Domain Id for Domain Name " + domainName;
            throw new PersistenceException(dbEx, new LocalizedMessage("PERS_EXECUTESQL_FAILED",
                    extraInfo));
        } finally {
            Factory.getConnectionSupplier().rollbackAndReleaseConnection(conn);
        }

        return domainId;
    }
    
    /**
     * Like loadDomainId, but every matching domain id is returned in read order, and the list is
     * empty when none match.
     */
    static List<Integer> loadDomainsId(String persistenceName, String domainName) throws PersistenceException, TaException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>loadDomainId(" + persistenceName + "," + domainName + ")");
        }        
        List<Integer> arrDomainsId = new ArrayList<Integer>();
        int databaseType = PersistenceUtils.getDatabaseType(persistenceName);        

        SQLStatement sel = new SQLStatement(SQLStatement.SELECT, databaseType);
        DBTable domainTable = new DBTable(DOMAIN_TABLE);
        sel.addFrom(domainTable);
        // add constraints
        sel.addWhere(domainTable.getAlias() + "." + NAME, 0, domainName, false);
        // The connection is taken outside the try, so a failure here skips the release in finally,
        // and the statement is built before any connection is used.
        Connection conn = Factory.getConnectionSupplier().getConnection(persistenceName);
        try {
            try (PreparedStatement stmt = sel.getSql().getPreparedStatement(conn);
                    ResultSet reader = stmt.executeQuery();) {
                while (reader.next()) {
                	arrDomainsId.add(Integer.valueOf(reader.getInt("I")));
                }
            }
        } catch (java.sql.SQLException dbEx) {
            String extraInfo = "Exception thrown while looking up Domain Id for Domain Name " + domainName;
            throw new PersistenceException(dbEx, new LocalizedMessage("PERS_EXECUTESQL_FAILED",
                    extraInfo));
        } finally {
            Factory.getConnectionSupplier().rollbackAndReleaseConnection(conn);
        }

        return arrDomainsId;
    }

    /**
     * Get a dateTime for the given Date.
     *
     * @param date Date to create a dateTime for.
     * @return DateTime The created object. Will be a LOW_DATE if input is null.
     */
    private static DateTime getDateTime(Date date) {
        DateTime dateTime;
        // A null column becomes the low date instead of a null DateTime, so later date checks
        // never see null.
        if (date == null) {
            dateTime = DateTime.getLowDate();
        } else {
            dateTime = new DateTime(date);
        }
        return dateTime;
    }

    /**
     * Queries the domain and instances data into the object graph for an EnumDomain. The main enum object graph is
     * initialised with this data.
     *
     * @param persistenceName
     *            The persistence name to use.
     * @param fullId
     *            to find the domain for.
     * @param instancesHolder A holder to be used to store all of the enum instances found for the domain in question.
     * @param subsetsHolder a holder to be used to store all the sub-sets found within the domain.
     * @param inactiveSubsetsHolder A holder that will be used to to store only the fully inactive sub-sets.
     * @param subsetInfos The list of sub-set information instances that are created as sub-sets are loaded.
     * @return the domain details loaded from the database. This information is not available through the TA apis and is
     *         for internal use only.
     * @throws PersistenceException if a problem occurs loading from the data source.
     */
    private static DomainDetails queryEnum(String persistenceName, long fullId, ListHolder instancesHolder,
            MapHolder subsetsHolder, MapHolder inactiveSubsetsHolder, List<EnumSubsetInfo> subsetInfos)
            throws PersistenceException {

        DomainDetails domainDetails = null;

        // Prepare the SQL Statement
        int databaseType = PersistenceUtils.getDatabaseType(persistenceName);
        // One statement object is reused by every query step below; each step calls reset first,
        // so the order of the steps matters.
        SQLStatement sel = new SQLStatement(SQLStatement.SELECT, databaseType);

        // Load the domain details for the domain of the full id.
        int domainId = (int)(fullId / EnumCache.DOMAIN_LIMIT);
        domainDetails = queryDomainDetails(persistenceName, domainId, sel);
        if (null == domainDetails) {

            if (logger.isEnabledFor(Level.INFO)) {
                logger.info("No enums were found!");
                logger.info("<<load(),return:null");
            }
            return null;
        }

        /*
         * Fetch all the enum instances of the domain.
         */
        List allEnumInstances = queryInstances(persistenceName, sel, domainDetails, instancesHolder);
        instancesHolder.setValue(allEnumInstances);
        /*
         * Fetch all the enum subsets
         */
        Map subsets = querySubsets(persistenceName, sel, domainDetails, allEnumInstances, inactiveSubsetsHolder,
                subsetInfos);
        subsetsHolder.setValue(subsets);

        return domainDetails;
    }

    /**
     * Queries the domain details.
     *
     * @param persistenceName
     * @param domainId
     * @param sel The SQL statement to use.
     * @return the domain details or null if no domain can be found.
     * @throws PersistenceException if the query fails.
     */
    private static DomainDetails queryDomainDetails(String persistenceName, int domainId, SQLStatement sel)
            throws PersistenceException {

        /*
         * Fetch the domain related information here.
         */
        DBTable domTable = new DBTable(DOMAIN_TABLE);
        // This is the first use of sel, so no reset is done; a later step must reset it before
        // adding its own table.
        sel.addFrom(domTable);
        sel.addColumn(domTable, "C"); // full class id
        sel.addColumn(domTable, "I"); // full id
        sel.addColumn(domTable, "NAME");
        sel.addColumn(domTable, ISEDITABLE);
        sel.addColumn(domTable, DESCRIPTION);
        sel.addColumn(domTable, ALPHASORT);
        sel.addColumn(domTable, DEFAULTFIRST);
        sel.addWhere(new Criterion(domTable, "I", Integer.valueOf(domainId)));

        DomainDetails domainDetails = null;
        SqlResultSet result = QueryHelper.executeQuery(persistenceName, sel.getSql());
        // Only the first matching domain row is read; extra rows are ignored.
        if (result.next()) {
            int domainClassId = result.getInt("C");
            long domainIndexId = result.getLong("I");
            String domainName = result.getString("NAME");
            boolean isEditable = result.getBoolean(ISEDITABLE);
            String description = result.getString(DESCRIPTION);
            boolean alphaSort = result.getBoolean(ALPHASORT);
            boolean defaultFirst = result.getBoolean(DEFAULTFIRST);
            domainDetails = new DomainDetails(domainClassId, domainIndexId, domainName, isEditable, description, alphaSort, defaultFirst);
        }
        return domainDetails;
    }

    /**
     * Loads the instances of the domain using the info from the domain details.
     *
     * @param persistenceName the persistence name to use.
     * @param sel the SQL statement to use.
     * @param domainDetails the details if the domain.
     * @param instancesHolder A holder to be used to store all of the enum instances found for the domain in question.
     * The list returned by this parameter will ONLY contain active instances.
     * @return all the persistent enum instances of the domain. The returned list could contain no elements if the
     * domain has no instances.
     * @throws PersistenceException
     */
    private static List queryInstances(String persistenceName, SQLStatement sel, DomainDetails domainDetails,
            ListHolder instancesHolder) throws PersistenceException {
        // Clears the domain query left in the shared statement.
        sel.reset();
        DBTable instTable = new DBTable(INSTANCES_TABLE);
        sel.addFrom(instTable);
        sel.addColumn(instTable, "I"); // full id
        sel.addColumn(instTable, NAME);
        sel.addColumn(instTable, DORDER);
        sel.addColumn(instTable, RETIRED);
        sel.addColumn(instTable, START_DATE);
        sel.addColumn(instTable, END_DATE);

        sel.addWhere(new Criterion(instTable, C_INSTANCES, Integer.valueOf(domainDetails.domainClassId)));
        sel.addWhere(new Criterion(instTable, I_INSTANCES, Long.valueOf(domainDetails.domainIndexId)));

        instTable.getAlias();
        // The rows come back in DORDER order, so the first active instance in load is the
        // lowest-ordered active one.
        sel.addOrder(DORDER);

        // Set up a List for the enum instances of this domain
        ArrayList enumInstances = new ArrayList();
        List allEnumInstances = new ArrayList();
        // Execute the SQL.
        SqlResultSet result = QueryHelper.executeQuery(persistenceName, sel.getSql());
        while (result.next()) {
            // Each temporary instance references enumInstances, the active-only list, and has no
            // inactive instances or subsets; load replaces these instances before returning.
            TaEnum enumTmp = new TaEnum(result.getString(NAME), domainDetails.domainName, (int)domainDetails.domainIndexId,
                    result.getLong("I"), result.getInt(DORDER), result.getBoolean(RETIRED),
                    result.getDateTime(START_DATE), result.getDateTime(END_DATE), domainDetails.isEditable, domainDetails.isAlphaSort,
                    domainDetails.isDefaultFirst,
                    domainDetails.description, enumInstances, null,
                    null,
                    null);
            if (enumTmp.isActive()) {
                // only load active instances in enumInstances
                enumInstances.add(enumTmp);
            }

            // Every row, active or not, goes into the returned list so that subset lookups can
            // find inactive members.
            allEnumInstances.add(enumTmp);

        }
        instancesHolder.setValue(enumInstances);
        return allEnumInstances;
    }

    /**
     * Queries sub-sets and there related instances..
     *
     * @param persistenceName the persistence name to use.
     * @param sel the SQL statement to use.
     * @param domainDetails the details if the domain.
     * @param allEnumInstances all the enum instances for the domain.
     * @param inactiveSubsetsHolder A holder that will store any completely inactive sub-sets (ones for which not
     * instance is active) found by the queries.
     * @param subsetInfos The list of sub-set information instances that are created as sub-sets are loaded.
     * @return the sub-sets found within the domain, which could be no subsets if the domain has no sub-sets defined
     * for it.
     * @throws PersistenceException
     */
    private static Map querySubsets(String persistenceName, SQLStatement sel, DomainDetails domainDetails,
            List allEnumInstances, MapHolder inactiveSubsetsHolder, List<EnumSubsetInfo> subsetInfos)
            throws PersistenceException {
        sel.reset();
        DBTable dbTable = new DBTable(SUBSET_TABLE);
        sel.addFrom(dbTable);
        sel.addColumn(dbTable, "I"); // full id
        sel.addColumn(dbTable, NAME);
        sel.addColumn(dbTable, DESCRIPTION);
        sel.addColumn(dbTable, ISEDITABLE);
        // Subsets are matched by the domain index id; the class id is not part of this filter.
        sel.addWhere(I_DOMAIN_SUBSET, 0, Long.valueOf(domainDetails.domainIndexId));

        SqlResultSet subsetResult = QueryHelper.executeQuery(persistenceName, sel.getSql());
        Map subsets = new HashMap();
        Map inactiveSubsets = new HashMap();
        while (subsetResult.next()) {
            String subsetName = subsetResult.getString(NAME);
            long subsetIValue = subsetResult.getLong("I");
            // Every subset gets an active list, even an empty one, so the get below never returns
            // null; inactive lists are created only on first need.
            subsets.put(subsetName, new ArrayList());

            String description = subsetResult.getString(DESCRIPTION);
            boolean editable = subsetResult.getBoolean(ISEDITABLE);
            EnumSubsetInfo subsetInfo = new EnumSubsetInfo(subsetName, description, editable);
            subsetInfos.add(subsetInfo);

            // Resetting here drops the subset query, which is safe because its whole result was
            // already fetched into subsetResult.
            sel.reset();
            dbTable = new DBTable(SUBSET_INSTANCES_TABLE);
            sel.addFrom(dbTable);
            sel.addColumn(dbTable, "I"); // full id
            sel.addWhere(I_SUBSET_INSTANCE, 0, Long.valueOf(subsetIValue));

            SqlResultSet subsetInstanceResultRel = QueryHelper.executeQuery(persistenceName, sel.getSql());
            while (subsetInstanceResultRel.next()) {
                long subsetInstanceRelValue = subsetInstanceResultRel.getLong("I");

                sel.reset();
                dbTable = new DBTable(RETURNS_TABLE);
                sel.addFrom(dbTable);
                sel.addColumn(dbTable, DOM_INST_FULL_ID);
                sel.addWhere(I_RETURNS_SUBSET, 0, Long.valueOf(subsetInstanceRelValue));
                // Members are returned in DINSTDORDER order, so each subset list keeps that order
                // and not the domain's DORDER.
                sel.addOrder(dbTable, DINSTDORDER);

                SqlResultSet subsetInstanceResult = QueryHelper.executeQuery(persistenceName, sel.getSql());
                while (subsetInstanceResult.next()) {
                    List inst_list = null;
                    long returninstId = subsetInstanceResult.getLong(DOM_INST_FULL_ID);
                    TaEnum e = null;
                    // A linear search over all instances for each member, so the cost grows with
                    // the domain size times the number of members.
                    for (int i = 0; i < allEnumInstances.size(); i++) {
                        TaEnum candidate = (TaEnum)allEnumInstances.get(i);
                        if (candidate.getFullId() == returninstId) {
                            e = candidate;
                            break;
                        }
                    }
                    // if instance exists
                    if (null != e) {
                        // if instance is active
                        if (e.isActive()) {
                            inst_list = (List)subsets.get(subsetName);
                            // instance is active should be added to active instances
                            inst_list.add(e);
                        } else {
                            // A subset shows up in the inactive map only once it has at least one
                            // inactive member.
                            if (inactiveSubsets.containsKey(subsetName)) {
                                inst_list = (List)inactiveSubsets.get(subsetName);
                                // instance is inactive should be added to inactive instances
                                inst_list.add(e);
                            } else {
                                inst_list = new ArrayList();
                                // instance is inactive should be added to inactive instances
                                inst_list.add(e);
                                inactiveSubsets.put(subsetName, inst_list);
                            }

                        }
                    }
                }
            }
        }
        // The inactive map is handed back through the holder because the method's return value
        // carries the active subsets.
        inactiveSubsetsHolder.setValue(inactiveSubsets);
        return subsets;
    }

    /**
     * Helper class to encapsulate details associated with a domain.
     */
    private static class DomainDetails {

        /**
         * Values from the domain row; domainIndexId is cast to int where the instances are built.
         */
        public final int domainClassId;
        public final long domainIndexId;
        public final String domainName;
        public final String description;
        public final boolean isEditable;
        public final boolean isAlphaSort;
        public final boolean isDefaultFirst;

        public DomainDetails(int domainClassId, long domainIndexId, String domainName, boolean isEditable,
                String description, boolean isAlphaSort, boolean isDefaultFirst) {
            this.domainClassId = domainClassId;
            this.domainIndexId = domainIndexId;
            this.domainName = domainName;
            this.isEditable = isEditable;
            this.description = description;
            this.isAlphaSort = isAlphaSort;
            this.isDefaultFirst = isDefaultFirst;
        }
    }

    /**
     * This is a class which is used to hold the name and oid of an enum item.
     */
    static class EnumEntry {

        String name;
        Oid oid;

        /**
         * Constructor.
         *
         * @param name the name of the enum item.
         * @param oid the oid of the item.
         */
        public EnumEntry(String name, Oid oid) {
            // Every construction is logged at INFO, when that level is enabled.
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info(">>EnumEntry(String name=" + name + ",Oid oid=" + oid + ")");
            }
            this.name = name;
            this.oid = oid;
        }
    }

}
