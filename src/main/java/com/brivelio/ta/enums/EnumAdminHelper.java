package com.brivelio.ta.enums;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.enums.bo.ODomain;
import com.brivelio.ta.enums.bo.ODomainInstance;
import com.brivelio.ta.enums.bo.ODomainSubset;
import com.brivelio.ta.enums.bo.OReturnsDInstances;
import com.brivelio.ta.enums.bo.OSubsetInstance;
import com.brivelio.ta.enums.resources.EnumHelper;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.OidGenerator;
import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.SqlBuilder;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class EnumAdminHelper
{
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(EnumAdminHelper.class.getName()));

    private static final String ALIAS = "t0";
    private static final String DINSTFULLID = "dInstFullId";

    private static final String WHERE = " WHERE ";
    private static final String COMMA = ",";
    private static final String AND = " AND ";
    private static final String OR = " OR ";
    private static final String I = "I";
    private static final String EQUALS = " = ";
    private static final String NOT_EQUALS = " != ";

    private static final String C_ODOM_INSTS = "C_ODOM_INSTS";
    private static final String I_ODOM_INSTS = "I_ODOM_INSTS";

    private static final String NAME = "NAME";

    private static final String I_ODOM_SUBSTS = "I_ODOM_SUBSTS";
    private static final String C_ODOM_SUBSTS = "C_ODOM_SUBSTS";

    private static final String C_ODSB_SINSTS = "C_ODSB_SINSTS";
    private static final String I_ODSB_SINSTS = "I_ODSB_SINSTS";

    private static final String I_OSIN_RETRNS = "I_OSIN_RETRNS";
    private static final String I_ODIN_RETRNS = "I_ODIN_RETRNS";
    private static final String C_ODIN_RETRNS = "C_ODIN_RETRNS";

    /**
     * These are the class ids whose tables and sequences are compared in
     * getOutOfSyncSequenceTables, in this order.
     */
    private static final int[] ENUM_CLASS_IDS = { 100, 102, 101, 104, 106 };

    private EnumAdminHelper()
    {

    }

    public static List<ODomain> getDomains()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomains() - start");
        }

        Query<ODomain> query = QueryHelper.create(ODomain.CLASSID, ALIAS, Boolean.TRUE.booleanValue());
        List<ODomain> result = QueryHelper.execute(query);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomains() - end - return value=" + result);
        }
        return result;
    }

    /**
     * Gets a list of domain instances for a given domain.
     *
     * @param domain
     *        the domain for which to retrieve the domain instances.
     * @param readRetired
     *        tells if the list of domain instances should include retired instances
     * @return list of domain instances for a given domain.
     */
    public static List<ODomainInstance> getDomainInstances(ODomain domain, boolean readRetired)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainInstances(ODomain domain=" + domain + ", boolean readRetired=" + readRetired + ") - start");
        }

        Query<ODomainInstance> rq = Factory.createQuery(domain.getInsts(), "odomaininstance");
        if (!readRetired)
        {
            String colRetired = ClassInformationHelper.getColumnName(ODomainInstance.class, "retired");
            // Retired is tested both for 0 and for null, so rows with no retired value count as
            // active.
            rq.addWhere("(" + colRetired + " = 0 or " + colRetired + " is null)");
        }

        List<ODomainInstance> result = QueryHelper.execute(rq);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainInstances(ODomain, boolean) - end - return value=" + result);
        }
        return result;
    }

    /**
     * Gets the domain subsets.
     *
     * @param domain
     *        the domain for which to retrieve subsets.
     * @return list of domain subsets.
     */
    public static List<ODomainSubset> getDomainSubsets(ODomain domain)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainSubsets(ODomain domain=" + domain + ") - start");
        }

        List<ODomainSubset> result = domain.getSubStsList();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainSubsets(ODomain) - end - return value=" + result);
        }
        return result;
    }

    /**
     * Returns a domain retrieved via its name.
     *
     * @param domainName
     *        name of the domain to load.
     * @return a domain retrieved via its name.
     */
    public static ODomain getDomainByName(String domainName)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainByName(String domainName=" + domainName + ") - start");
        }

        String domainNameCol = ClassInformationHelper.getColumnName(ODomain.class, "name");
        Query<ODomain> query = QueryHelper.create(ODomain.CLASSID, ALIAS, Boolean.TRUE.booleanValue());
        query.addWhere(domainNameCol, Query.EQUAL, domainName);
        List<ODomain> result = QueryHelper.execute(query);
        ODomain returnODomain = null;
        // Only the first domain with this name is returned. An unknown name gives null.
        if (!result.isEmpty())
        {
            returnODomain = result.get(0);
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainByName(String) - end - return value=" + returnODomain);
        }
        return returnODomain;
    }

    /**
     * Returns a domain retrieved via its ID.
     *
     * @param id
     *        the id of the domain to be loaded.
     * @return a domain retrieved via its ID.
     */
    public static ODomain getDomainById(int id)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainById(int id=" + id + ") - start");
        }

        ODomain returnODomain = (ODomain) EntityHelper.find(new Oid(true, true, ODomain.CLASSID, id));
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainById(int) - end - return value=" + returnODomain);
        }
        return returnODomain;
    }

    /**
     * Returns a domain subset found via its ID.
     *
     * @param id
     *        the id of the domain subset to retrieve.
     * @return a domain subset found via its ID.
     */
    public static ODomainSubset getDomainSubsetById(long id)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainSubsetById(long id=" + id + ") - start");
        }

        ODomainSubset returnODomainSubset = (ODomainSubset) EntityHelper.find(new Oid(true, true, ODomainSubset.CLASSID, id));
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainSubsetById(long) - end - return value=" + returnODomainSubset);
        }
        return returnODomainSubset;
    }

    /**
     * Return a domain subset found via its name.
     *
     * @param domain
     *        the domain which contains the subset to retrieve.
     * @param domainSubsetName
     *        the name of the domain subset to be retrieved.
     * @return a domain subset found via its name.
     */
    public static ODomainSubset getDomainSubset(ODomain domain, String domainSubsetName)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "getDomainSubset(ODomain domain=" + domain + ", String domainSubsetName=" + domainSubsetName + ") - start");
        }

        ODomainSubset domainSubset = null;
        List<ODomainSubset> subsetList = domain.getSubStsList();

        for (ODomainSubset aDomainSubset : subsetList)
        {
            // The name comparison is exact and case-sensitive, and it returns the first match or
            // null. A null subset name throws here.
            if (domainSubsetName.equals(aDomainSubset.getName()))
            {
                domainSubset = aDomainSubset;
                break;
            }
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainSubset(ODomain, String) - end - return value=" + domainSubset);
        }
        return domainSubset;
    }

    /**
     * Return a domain instance fetched via its ID.
     *
     * @param id
     *        the id of the domain instance to fetch.
     * @return a domain instance fetched via its ID.
     */
    public static ODomainInstance getDomainInstanceById(long id)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainInstanceById(long id=" + id + ") - start");
        }

        ODomainInstance domainInstance = (ODomainInstance) EntityHelper.find(new Oid(true, true, ODomainInstance.CLASSID, id));
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getDomainInstanceById(long) - end - return value=" + domainInstance);
        }
        return domainInstance;
    }

    /**
     * Create a domain.
     *
     * @param domainID
     *        the ID of the domain to create.
     * @param domainName
     *        the name of the domain to create.
     * @param desc
     *        the description for the domain to create.
     * @param editable
     *        a boolean that confirms if the newly created domain is editable.
     */
    public static boolean createDomain(int domainID, String domainName, String desc, boolean editable)
    {
        return createDomain(domainID, domainName, desc, editable, false, false);
    }

    /**
     * Create a domain.
     *
     * @param domainID
     *        the ID of the domain to create.
     * @param domainName
     *        the name of the domain to create.
     * @param desc
     *        the description for the domain to create.
     * @param editable
     *        a boolean that confirms if the newly created domain is editable.
     * @param isAlphaSort
     *        a boolean that confirms if the newly created domain is Alphabetic.
     * @param isDefaultFirst
     *        a boolean that confirms if the newly created domain is Default First.
     * @return true if the domain is created, false otherwise.
     */
    public static boolean createDomain(int domainID, String domainName, String desc, boolean editable, boolean isAlphaSort,
        boolean isDefaultFirst)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("createDomain(int domainID=" + domainID + ", String domainName=" + domainName + ", String desc=" + desc
                + ", boolean editable=" + editable + ", boolean isAlphaSort=" + isAlphaSort + ", boolean isDefaultFirst="
                + isDefaultFirst + ") - start");
        }

        boolean enumDomainInserted = true;

        try
        {
            EnumHelper.insertEnumDomain(getEnumPersistenceService(), domainID, domainName, desc, editable, isAlphaSort,
                isDefaultFirst);
        }
        catch (Exception e)
        {
            LOGGER.error("createDomain(int, String, String, boolean, boolean, boolean)", e);

            enumDomainInserted = false;
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("createDomain(int, String, String, boolean, boolean, boolean) - end - return value="
                + enumDomainInserted);
        }
        return enumDomainInserted;
    }

    /**
     * Create a domain instance.
     *
     * @param fullId
     *        the full id of the instance to create.
     * @param instanceName
     *        the name of the instance to create.
     * @param dorder
     *        the dorder of the domain instance to create
     * @param retired
     *        a boolean that confirms if the newly created domain is retired.
     * @return true if the domain instance is created, false otherwise.
     */
    public static boolean createDomainInstance(long fullId, String instanceName, int dorder, boolean retired,
        DateTime startDate, DateTime endDate)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("createDomainInstance(long fullId=" + fullId + ", String instanceName=" + instanceName
                + ", int dorder=" + dorder + ", boolean retired=" + retired + ", DateTime startDate=" + startDate
                + ", DateTime endDate=" + endDate + ") - start");
        }

        boolean instanceCreated = true;

        try
        {
            String persistenceName = getEnumPersistenceService();
            EnumHelper.insertEnumDomainInstance(persistenceName, fullId, instanceName, dorder, retired, startDate, endDate);

        }
        catch (Exception e)
        {
            LOGGER.error("createDomainInstance(long, String, int, boolean, DateTime, DateTime)", e);

            instanceCreated = false;
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("createDomainInstance(long, String, int, boolean, DateTime, DateTime) - end - return value="
                + instanceCreated);
        }
        return instanceCreated;
    }

    public static boolean createDomainInstance(long fullId, String instanceName, int dorder, boolean retired)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("createDomainInstance(long fullId=" + fullId + ", String instanceName=" + instanceName
                + ", int dorder=" + dorder + ", boolean retired=" + retired + ") - start");
        }

        // This overload passes DateTime.getLowDate() for both the start and end date.
        boolean instanceCreated = createDomainInstance(fullId, instanceName, dorder, retired, DateTime.getLowDate(),
            DateTime.getLowDate());
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("createDomainInstance(long, String, int, boolean) - end - return value=" + instanceCreated);
        }
        return instanceCreated;
    }

    public static boolean isEnumDomainInDB(int domainID)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("isEnumDomainInDB(int domainID=" + domainID);
        }

        boolean enumDomainInDB = EnumHelper.isEnumDomainInDB(domainID);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("isEnumDomainInDB(int) - end - return value=" + enumDomainInDB);
        }
        return enumDomainInDB;
    }

    public static boolean isEnumDomainInstanceInDB(long fullID)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("isEnumDomainInstanceInDB(long fullID=" + fullID);
        }

        boolean dInstanceInDB = EnumHelper.isEnumDomainInstanceInDB(fullID);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("isEnumDomainInstanceInDB(long) - end - return value=" + dInstanceInDB);
        }
        return dInstanceInDB;
    }

    /**
     * Create a domain subset.
     *
     * @param domain
     *        the domain associated to the domain subset.
     * @param subsetName
     *        the name of the domain subset to create.
     * @param description
     *        the description for the domain subset to create.
     * @param isEditable
     *        a boolean that confirms if the newly created domain is editable.
     * @return true if the domain subset is created, false otherwise.
     */
    public static boolean createDomainSubset(ODomain domain, String subsetName, String description, boolean isEditable)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("createDomainSubset(ODomain domain=" + domain + ", String subsetName=" + subsetName
                + ", String description=" + description + ", boolean isEditable=" + isEditable + ") - start");
        }

        boolean domainSubsetCreated = true;

        Workspace ws = Factory.createWorkspace();
        try
        {
            ODomainSubset domainSubset = (ODomainSubset) Factory.create(ODomainSubset.CLASSID);

            domainSubset.setName(subsetName);
            domainSubset.setDescription(description);
            domainSubset.setIsEditable(isEditable);
            domainSubset.setSDom(domain);

            // Every new subset gets its single subset instance here. Methods that add or remove
            // members rely on it through get(0).
            OSubsetInstance subsetInstance = (OSubsetInstance) Factory.create(OSubsetInstance.CLASSID);

            subsetInstance.setDSubset(domainSubset);

            // The subset instance, the subset and then the domain are saved in one workspace, so
            // the subset and its link to the domain commit or roll back together.
            ws.save(subsetInstance);

            ws.save(domainSubset);

            ws.save(domain);

            ws.commit();
        }
        catch (Exception e)
        {
            LOGGER.error("createDomainSubset(ODomain, String, String, boolean)", e);

            ws.rollback();
            domainSubsetCreated = false;
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("createDomainSubset(ODomain, String, String, boolean) - end - return value=" + domainSubsetCreated);
        }
        return domainSubsetCreated;
    }

    /**
     * Updates a Domain.
     *
     * @param domain
     *        the domain to be updated
     * @param domainName
     *        the new name for the domain
     * @param desc
     *        the new description for the domain
     * @return true if domain was updated, false otherwise.
     */
    public static boolean updateDomain(ODomain domain, String domainName, String desc)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "updateDomain(ODomain domain=" + domain + ", String domainName=" + domainName + ", String desc=" + desc
                    + ") - start");
        }

        boolean domainUpdated = true;

        Workspace ws = Factory.createWorkspace();
        try
        {
            // The lock is committed before the fields change. This way a lock conflict fails
            // before anything is modified, and the catch block rolls back.
            ws.lock(domain);

            ws.commitLocks();

            domain.setName(domainName);
            domain.setDescription(desc);

            ws.save(domain);

            ws.commit();
        }
        catch (Exception e)
        {
            LOGGER.error("updateDomain(ODomain, String, String)", e);

            ws.rollback();
            domainUpdated = false;
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("updateDomain(ODomain, String, String) - end - return value=" + domainUpdated);
        }
        return domainUpdated;
    }

    /**
     * This updates a domain instance.
     *
     * @param domainInstance
     *        the domain instance to be updated.
     * @param instanceName
     *        the name for the domain instance to be updated.
     * @param dorder
     *        the updated domain order for the instance to be updated.
     * @param retired
     *        a boolean flag.
     * @param startDate
     *        the start date of the domain instance.
     * @param endDate
     *        the end date of the domain instance.
     * @return true if the domain instance was updated, false otherwise.
     */
    public static boolean updateDomainInstance(ODomainInstance domainInstance, String instanceName, int dorder,
        boolean retired, DateTime startDate, DateTime endDate)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("updateDomainInstance(ODomainInstance domainInstance=" + domainInstance + ", String instanceName="
                + instanceName + ", int dorder=" + dorder + ", boolean retired=" + retired + ", DateTime startDate="
                + startDate + ", DateTime endDate=" + endDate + ") - start");
        }

        boolean instanceUpdated = true;

        Workspace ws = Factory.createWorkspace();
        try
        {
            ws.lock(domainInstance);

            ws.commitLocks();

            domainInstance.setName(instanceName);
            domainInstance.setDOrder(dorder);
            domainInstance.setRetired(retired);
            domainInstance.setStartDate(startDate);
            domainInstance.setEndDate(endDate);

            ws.save(domainInstance);

            ws.commit();
        }
        catch (Exception e)
        {
            LOGGER.error("updateDomainInstance(ODomainInstance, String, int, boolean, DateTime, DateTime)", e);

            ws.rollback();
            instanceUpdated = false;
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(
                "updateDomainInstance(ODomainInstance, String, int, boolean, DateTime, DateTime) - end - return value="
                    + instanceUpdated);
        }
        return instanceUpdated;
    }

    /**
     * This updates a domain subset.
     *
     * @param domainSubset
     *        the subset to be updated.
     * @param subsetName
     *        the name for the subset to be updated.
     * @return true if the domain subset was updated, false otherwise.
     */
    public static boolean updateDomainSubset(ODomainSubset domainSubset, String subsetName)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("updateDomainSubset(ODomainSubset domainSubset=" + domainSubset + ", String subsetName=" + subsetName
                + ") - start");
        }

        boolean subsetUpdated = true;

        Workspace ws = Factory.createWorkspace();
        try
        {
            ws.lock(domainSubset);

            ws.commitLocks();

            domainSubset.setName(subsetName);

            ws.save(domainSubset);

            ws.commit();
        }
        catch (Exception e)
        {
            LOGGER.error("updateDomainSubset(ODomainSubset, String)", e);

            ws.rollback();
            subsetUpdated = false;
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("updateDomainSubset(ODomainSubset, String) - end - return value=" + subsetUpdated);
        }
        return subsetUpdated;
    }

    /**
     * This deletes a domain subset.
     *
     * @param domainSubset
     *        the domain subset to be deleted.
     * @return true if the domain subset was deleted, false otherwise.
     */
    public static boolean deleteDomainSubset(ODomainSubset domainSubset)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("delete(ODomainSubset domainSubset=" + domainSubset + ") - start");
        }

        boolean subsetDeleted = true;
        try
        {
            EnumHelper.deleteEnumSubset(domainSubset.getOid());
        }
        catch (Exception e)
        {
            LOGGER.error("delete(ODomainSubset)", e);

            subsetDeleted = false;
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("delete(ODomainSubset) - end - return value=" + subsetDeleted);
        }
        return subsetDeleted;
    }

    /**
     * Sets the persistence service used for enum operations.
     *
     * @param persistenceServiceName
     *        - the name of the persistence service to use
     */
    public static void setEnumPersistenceService(String persistenceServiceName)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("setEnumPersistenceService(String persistenceServiceName=" + persistenceServiceName + ") - start");
        }

        EnumHelper.setEnumPersistenceService(persistenceServiceName);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("setEnumPersistenceService(String) - end");
        }
    }

    /**
     * This retrieves the current persistence service being used to fetch info from the database.
     *
     * @return the current persistence service being used to fetch info from the database.
     */
    public static String getEnumPersistenceService()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getEnumPersistenceService() - start");
        }

        String persistenceServiceName = null;
        // The service name comes from the request context's "Persistence" data. Without a request
        // context this returns null.
        RequestContext requestContext = TaContext.getCurrentTaContext().getRequestContext();
        if (requestContext != null)
        {
            persistenceServiceName = requestContext.getContextData("Persistence");
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getEnumPersistenceService() - end - return value=" + persistenceServiceName);
        }
        return persistenceServiceName;
    }

    /**
     * Reorders the instances of the given domain alphabetically by name.
     *
     * @return true if the instances were reordered, false otherwise
     */
    public static boolean sortAlphabetically(ODomain domain)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("sortAlphabetically(ODomain domain=" + domain + ") - start");
        }

        boolean domainsSorted = true;
        // An empty domain counts as sorted and returns true without opening a workspace.
        if (!domain.getInstsList().isEmpty())
        {
            List<ODomainInstance> instances = new ArrayList<>(domain.getInstsList());
            // The comparator treats null names as equal to anything, so instances with null names
            // keep no defined position.
            Collections.sort(instances, new DomainInstanceAlphaComparator());
            Workspace ws = Factory.createWorkspace();
            try
            {
                for (ODomainInstance instance : instances)
                {
                    // All instances are locked up front, so the reorder either applies to every
                    // instance or to none.
                    ws.lock(instance);
                }
                ws.commitLocks();
                // The new orders are 0 to n-1 in sorted order, replacing any previous gaps or
                // duplicates.
                for (int i = 0; i < instances.size(); i++)
                {
                    instances.get(i).setDOrder(i);
                    ws.save(instances.get(i));
                }
                ws.commit();
            }
            catch (Exception e)
            {
                LOGGER.error("sortAlphabetically(ODomain)", e);

                ws.rollback();
                domainsSorted = false;
            }
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("sortAlphabetically(ODomain) - end - return value=" + domainsSorted);
        }
        return domainsSorted;
    }

    /**
     * Returns the next available domain id
     *
     * @return a new domain id
     */
    public static int getNextDomainId()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getNextDomainId() - start");
        }

        int nextDomainId = 0;
        try
        {
            // This returns one above the highest domain id. The value is read and not reserved, so
            // two callers can get the same id.
            String sqlStmt = "SELECT MAX(I) FROM TODOMAIN";
            ISqlFragmentContainer sqlContainer = SqlBuilder.createGeneric(sqlStmt);

            SqlResultSet res = QueryHelper.executeQuery(getEnumPersistenceService(), sqlContainer);
            // With no rows the maximum stays 0, so the first domain id is 1. Any failure returns
            // -1.
            if (res.next())
            {
                nextDomainId = res.getInt(1);
            }
            nextDomainId++;
        }
        catch (Exception e)
        {
            LOGGER.error("getNextDomainId()", e);
            nextDomainId = -1;
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getNextDomainId() - end - return value=" + nextDomainId);
        }
        return nextDomainId;
    }

    /**
     * Returns the next available domain instance full Id
     *
     * @param domainId
     *        the id of the domain for which a new instance is needed
     * @return a new domain instance full id
     */
    public static long getNextDomainInstanceFullId(long domainId)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getNextDomainInstanceFullId(long domainId=" + domainId + ") - start");
        }

        // On any failure the result is -1. Callers must check for it before using it as a full id.
        long nextDomainInstance = -1;
        try
        {
            // The maximum is taken over every row whose I_ODOM_INSTS equals the domain id. It only
            // stays inside this domain's 32000-wide range if all existing full ids were allocated
            // through this method.
            String sqlStmt = "SELECT MAX(I) FROM TODOMAININSTANCE WHERE I_ODOM_INSTS = ?";
            ISqlFragmentContainer sqlContainer = SqlBuilder.createGeneric(sqlStmt, domainId);

            SqlResultSet res = QueryHelper.executeQuery(getEnumPersistenceService(), sqlContainer);

            res.next();
            nextDomainInstance = res.getLong(1);
            // The null check must come after getLong. That call returns a placeholder for a SQL
            // NULL maximum, and only wasNull tells an empty domain apart from a real maximum.
            if (res.wasNull())
            {
                // A domain with no instances yet starts its full id range at domainId * 32000.
                // After the increment below, the first id for domain 5 is 160001. The next call
                // then returns one above the current maximum.
                nextDomainInstance = domainId * EnumCache.DOMAIN_LIMIT;
            }

            nextDomainInstance += 1;
        }
        catch (Exception e)
        {
            LOGGER.error("getNextDomainInstanceFullId(long)", e);
            nextDomainInstance = -1;
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getNextDomainInstanceFullId(long) - end - return value=" + nextDomainInstance);
        }
        return nextDomainInstance;
    }

    /**
     * Returns the next available domain instance display order
     *
     * @param domain
     *        the domain for which a new instance is needed
     * @return a new domain instance dorder
     */
    public static int getNextDOrder(ODomain domain)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getNextDOrder(ODomain domain=" + domain + ") - start");
        }

        int nextDOrder = -1;
        try
        {
            // The maximum order is read, not reserved. Concurrent callers can receive the same
            // order. On failure the result is -1.
            String sqlStmt = "SELECT MAX(DORDER) FROM TODOMAININSTANCE WHERE I_ODOM_INSTS = ?";
            ISqlFragmentContainer sqlContainer = SqlBuilder.createGeneric(sqlStmt, domain.getOid().getIndexId());

            SqlResultSet res = QueryHelper.executeQuery(getEnumPersistenceService(), sqlContainer);
            res.next();
            nextDOrder = res.getInt(1);
            nextDOrder++;
        }
        catch (Exception e)
        {
            LOGGER.error("getNextDOrder(ODomain)", e);
            nextDOrder = -1;
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getNextDOrder(ODomain) - end - return value=" + nextDOrder);
        }
        return nextDOrder;
    }

    /**
     * Adds a domain instance to the given domain subset
     *
     * @param domain
     *        the domain in which to find the subset
     * @param subsetName
     *        the name of the subset that the instance has to be added to
     * @param instanceFullId
     *        the full id of the domain instance to add to the subset
     */
    public static boolean addDomainInstanceToDomainSubset(ODomain domain, String subsetName, long instanceFullId)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("addDomainInstanceToDomainSubset(ODomain domain=" + domain + ", String subsetName=" + subsetName
                + ", long instanceFullId=" + instanceFullId + ") - start");
        }

        boolean instanceAdded = true;

        Workspace ws = Factory.createWorkspace();
        try
        {
            ODomainSubset subset = getDomainSubset(domain, subsetName);
            checkNull(subset, "Subset");

            ODomainInstance instance = getDomainInstanceById(instanceFullId);
            checkNull(instance, "Domain Instance");

            // Each subset is expected to own exactly one subset instance, created with it in
            // createDomainSubset. The first one is used. An empty list throws here and is reported
            // as a failure.
            OSubsetInstance sInstance = subset.getSInstsList().get(0);
            checkNull(sInstance, "Subset Instance");

            OReturnsDInstances returninst = (OReturnsDInstances) Factory.create(OReturnsDInstances.CLASSID);

            // The subset instance is locked and its lock committed before the return row is built,
            // so that concurrent edits to the same subset are serialised.
            ws.lock(sInstance);

            ws.commitLocks();

            // The instance's name, order, retired flag and dates are copied onto the return row.
            // The out-of-sync check compares these copies with the instance.
            returninst.setDInstFullId(instanceFullId);
            returninst.setDInstName(instance.getName());
            returninst.setDInstDOrder(instance.getDOrder());
            returninst.setRetired(instance.getRetired());
            returninst.setStartDate(instance.getStartDate());
            returninst.setEndDate(instance.getEndDate());
            returninst.setDInst(instance);
            returninst.setSInst(sInstance);
            ws.save(returninst);

            ws.commit();
        }
        catch (Exception e)
        {
            LOGGER.error("addDomainInstanceToDomainSubset(ODomain, String, long)", e);

            ws.rollback();
            instanceAdded = false;
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("addDomainInstanceToDomainSubset(ODomain, String, long) - end - return value=" + instanceAdded);
        }
        return instanceAdded;
    }

    /**
     * Removes a domain instance from the given domain subset
     *
     * @param domain
     *        the domain in which to find the subset
     * @param subsetName
     *        the name of the subset that the instance has to be removed from
     * @param instanceFullId
     *        the full id of the domain instance to remove from the subset
     */
    public static boolean removeDomainInstanceFromDomainSubset(ODomain domain, String subsetName, long instanceFullId)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("removeDomainInstanceFromDomainSubset(ODomain domain=" + domain + ", String subsetName=" + subsetName
                + ", long instanceFullId=" + instanceFullId + ") - start");
        }

        boolean domainInstanceRemoved = true;

        Workspace ws = Factory.createWorkspace();
        try
        {
            ODomainSubset subset = getDomainSubset(domain, subsetName);
            checkNull(subset, "Subset");

            OSubsetInstance sInstance = subset.getSInstsList().get(0);
            checkNull(sInstance, "Subset Instance");

            OReturnsDInstances returninst = null;
            Iterator<OReturnsDInstances> it = sInstance.getRetrnsList().iterator();
            // The loop does not stop at the first match. With duplicate links for the same full
            // id, the last one is removed.
            while (it.hasNext())
            {
                OReturnsDInstances next = it.next();
                if (next.getDInstFullId() == instanceFullId)
                {
                    returninst = next;
                }
            }
            checkNull(returninst, "Return Domain Instances");

            ws.lock(sInstance);
            ws.lock(returninst);

            ws.commitLocks();
            // The subset link is cleared before delete, so the return row is detached from the
            // subset instance's list as well.
            returninst.setSInst(null);
            ws.delete(returninst);

            ws.commit();
        }
        catch (Exception e)
        {
            LOGGER.error("removeDomainInstanceFromDomainSubset(ODomain, String, long)", e);

            ws.rollback();
            domainInstanceRemoved = false;
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("removeDomainInstanceFromDomainSubset(ODomain, String, long) - end - return value="
                + domainInstanceRemoved);
        }
        return domainInstanceRemoved;
    }

    /**
     * Creates the entries of all domain instances that are not being linked with their parent domain.
     *
     * @return a list of floating domain instances.
     */
    public static List<EnumDataIntegrityCheckEntry> getFloatingDomainInstances()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getFloatingDomainInstance() - start");
        }

        // An instance is reported when its domain link points at no existing domain or has a class
        // other than 100.
        String sqlStmt = "(I_ODOM_INSTS NOT IN (SELECT I FROM TODOMAIN)) OR (C_ODOM_INSTS != 100)";

        int dbType = PersistenceUtils.getDatabaseType(getEnumPersistenceService());

        if (dbType == ServerManager.DATABASE_MYSQL)
        {
            // With no domains this yields "-1", so the NOT IN list is never empty and every
            // instance matches it.
            String domString = getDomainsListAsStr();

            sqlStmt = "(" + I_ODOM_INSTS + " NOT IN (" + domString + "))" + " OR " + "(" + C_ODOM_INSTS + " != " + "100" + ")";
        }

        List<EnumDataIntegrityCheckEntry> result = checkEnumInstanceFullId(sqlStmt);

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getFloatingDomainInstance() - end - return value=" + result);
        }
        return result;
    }

    /**
     * Creates the entries of all domain instances that do not have a correct linking to their parent domain.
     *
     * @return a list of domain instances that have a full id with an incorrect Id.
     */
    public static List<EnumDataIntegrityCheckEntry> getIncorrectFullIdDomainInstances()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getIncorrectFullIdDomainInstance() - start");
        }

        // This selects instances that are linked correctly. The follow-up check then keeps those
        // whose full id decodes to no domain.
        String sqlStmt = "(I_ODOM_INSTS IN (SELECT I FROM TODOMAIN)) AND (C_ODOM_INSTS = 100)";

        int dbType = PersistenceUtils.getDatabaseType(getEnumPersistenceService());

        if (dbType == ServerManager.DATABASE_MYSQL)
        {
            String domString = getDomainsListAsStr();

            sqlStmt = "(" + I_ODOM_INSTS + " IN (" + domString + "))" + " AND " + "(" + C_ODOM_INSTS + " = " + "100" + ")";
        }

        List<EnumDataIntegrityCheckEntry> result = checkEnumInstanceFullId(sqlStmt);

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getIncorrectFullIdDomainInstance() - end - return value=" + result);
        }
        return result;
    }

    /**
     * This runs the given where fragment against class 101 (domain instances). It then keeps only
     * those rows whose full id does not decode to an existing domain.
     */
    private static List<EnumDataIntegrityCheckEntry> checkEnumInstanceFullId(String where)
    {
        // A set is used so that an instance is listed once even if it satisfies the filter in
        // several ways. The order of the returned list is therefore not defined.
        Set<EnumDataIntegrityCheckEntry> enumSet = new HashSet<>();

        Query<ODomainInstance> qry = QueryHelper.create(ODomainInstance.CLASSID, "t0", Boolean.TRUE.booleanValue());
        qry.addWhere(where);

        List<ODomainInstance> dominstLst = QueryHelper.execute(qry);

        for (ODomainInstance dominst : dominstLst)
        {
            // The index id of a domain instance is its full id. It packs the owning domain's id as
            // the quotient by 32000. For example, full id 160001 belongs to domain 5.
            long fullId = dominst.getOid().getIndexId();

            // the domain id is encoded in the full id of the instance
            short domainId = (short) (int) (fullId / EnumCache.DOMAIN_LIMIT);

            Query<ODomain> qry2 = QueryHelper.create(ODomain.CLASSID, "t0", Boolean.TRUE.booleanValue());
            qry2.addWhere("I", Query.EQUAL, Short.valueOf(domainId));

            List<ODomain> domLst = QueryHelper.execute(qry2);

            // An instance is reported only when no domain row has the id encoded in its full id.
            // The where clause alone only narrows down the candidates.
            if ((domLst == null) || (domLst.isEmpty()))
            {
                enumSet.add(new EnumDataIntegrityCheckEntry(dominst));
            }
        }
        // The list copy gives callers a modifiable list. Its order follows the set's iteration,
        // not the query's.
        return new LinkedList<>(enumSet);
    }

    /**
     * Creates the entries of all domain subsets that are linked to more than one subset instance.
     *
     * @return a list of domain subsets that are linked to more than one subset instance.
     */
    public static List<EnumDataIntegrityCheckEntry> getLinkedToSeveralSubsetInstancesDomainSubsets()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getLinkedToSeveralSubsetInstancesDomainSubset() - start");
        }

        List<EnumDataIntegrityCheckEntry> result = new LinkedList<>();

        Query<ODomainSubset> qry = QueryHelper.create(ODomainSubset.CLASSID, "t0", Boolean.TRUE.booleanValue());
        List<ODomainSubset> substLst = QueryHelper.execute(qry);

        for (ODomainSubset subst : substLst)
        {
            long id = subst.getOid().getIndexId();
            Query<OSubsetInstance> subinstQry = QueryHelper.create(OSubsetInstance.CLASSID, "t0", Boolean.TRUE.booleanValue());

            subinstQry.addWhere(I_ODSB_SINSTS, Query.EQUAL, Long.valueOf(id));
            subinstQry.addWhere(C_ODSB_SINSTS, Query.EQUAL, Integer.valueOf(ODomainSubset.CLASSID));

            List<OSubsetInstance> substinstLst = QueryHelper.execute(subinstQry);

            // A subset is reported when more than one subset instance points at it with class 102.
            if (substinstLst.size() > 1)
            {
                EnumDataIntegrityCheckEntry newEntry = new EnumDataIntegrityCheckEntry(subst);
                if (!result.contains(newEntry))
                {
                    result.add(newEntry);
                }
            }
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getLinkedToSeveralSubsetInstancesDomainSubset() - end - return value=" + result);
        }
        return result;
    }

    /**
     * Returns the list of tables in which the current sequence id does not match the next sequence id to get from the sequence
     * tables
     *
     * @return the list of out of sync tables in the database.
     */
    public static List<EnumDataIntegrityCheckEntry> getOutOfSyncSequenceTables()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getOutOfSyncSequenceTables() - start");
        }

        Set<EnumDataIntegrityCheckEntry> result = new HashSet<>();

        Connection conn = null;
        SqlResultSet res = null;
        String stmt = null;
        for (int classId : ENUM_CLASS_IDS)
        {
            // If the table is empty, the current id stays 0, so an empty table is never reported
            // as out of sync.
            long currentSeqId = 0L;
            long nextSeqId = 0L;
            String tableName = ClassInformationHelper.getClassInformation(classId).getTableName();

            stmt = "SELECT MAX(I) FROM " + "T" + tableName;

            res = QueryHelper.executeQuery(getEnumPersistenceService(), stmt);
            if (res.next())
            {
                Number maxValue = (Number) res.getObject(1);

                if (!res.wasNull())
                {
                    currentSeqId = maxValue.longValue();
                }
            }
            // A separate connection is used to read the next sequence id.
            conn = Factory.getConnectionSupplier().getConnection(getEnumPersistenceService());

            nextSeqId = OidGenerator.getNextSequenceId(classId, conn);

            try
            {
                // It is rolled back afterwards so that this check does not keep any sequence
                // advance that the read may have caused, where the database allows that.
                conn.rollback();
            }
            catch (SQLException e)
            {
                LOGGER.error("Could not roll back getting next sequence id (where it is possible)", e);
            }
            finally
            {
                // The connection is released in finally, so it goes back to the supplier even when
                // the rollback fails.
                Factory.getConnectionSupplier().releaseConnection(conn);
            }

            // A table is out of sync only when rows already exist above the id the sequence would
            // hand out next. Equal values are accepted.
            if (currentSeqId > nextSeqId)
            {
                result.add(new EnumDataIntegrityCheckEntry(tableName));
            }
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getOutOfSyncSequenceTables() - end - return value=" + result);
        }
        return new LinkedList<>(result);
    }

    /**
     * Creates the entries of all subset instances that are out of synch with their linked domain instances.
     *
     * @return a list of subset instances that are out of synch with their linked domain instances.
     */
    public static List<EnumDataIntegrityCheckEntry> getOutOfSyncSubsetInstance()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getOutOfSyncSubsetInstance() - start");
        }

        List<EnumDataIntegrityCheckEntry> result = new LinkedList<>();

        Query<ODomainInstance> qry = QueryHelper.create(ODomainInstance.CLASSID, "t0", Boolean.TRUE.booleanValue());
        List<ODomainInstance> dominstLst = QueryHelper.execute(qry);

        int dominstLstSize = dominstLst.size();
        for (int i = 0; i < dominstLstSize; i++)
        {
            ODomainInstance dominst = dominstLst.get(i);

            String instName = dominst.getName();
            Oid oid = dominst.getOid();
            long instFullId = oid.getIndexId();
            long instDOrder = dominst.getDOrder();
            boolean instRetired = dominst.getRetired();
            DateTime instStartDate = dominst.getStartDate();
            DateTime instEndDate = dominst.getEndDate();

            // Only the first return row of each instance is compared. Further subset links to the
            // same instance are not checked here.
            if (!dominst.getRetrnsList().isEmpty())
            {
                OReturnsDInstances returninst = dominst.getRetrnsList().get(0);

                String returnName = returninst.getDInstName();
                long returnFullId = returninst.getDInstFullId();
                long returnDOrder = returninst.getDInstDOrder();
                boolean returnRetired = returninst.getRetired();
                DateTime returnStartDate = returninst.getStartDate();
                DateTime returnEndDate = returninst.getEndDate();

                // Any difference in name, full id, order, retired flag or either date counts as
                // out of sync. The dates on the return row must be non-null, or equals will throw.
                if ((!returnName.equals(instName)) || (returnFullId != instFullId) || (returnDOrder != instDOrder)
                    || (returnRetired != instRetired) || (!returnStartDate.equals(instStartDate))
                    || (!returnEndDate.equals(instEndDate)))
                {
                    EnumDataIntegrityCheckEntry newEntry = new EnumDataIntegrityCheckEntry(returninst);
                    if (!result.contains(newEntry))
                    {
                        result.add(newEntry);
                    }
                }
            }
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getOutOfSyncSubsetInstance() - end - return value=" + result);
        }
        return result;
    }

    /**
     * Creates the entries of all subset instances that returns an instance that is not in the correct domain.
     *
     * @return a list of all subset instances that returns an instance that is not in the correct domain.
     */
    public static List<EnumDataIntegrityCheckEntry> getSubsetInstanceNotInSubsetDomain()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getSubsetInstanceNotInSubsetDomain() - start");
        }

        Set<EnumDataIntegrityCheckEntry> result = new HashSet<>();

        Query<ODomainSubset> dSubsetQry = QueryHelper.create(ODomainSubset.CLASSID, "t0", Boolean.TRUE.booleanValue());
        List<ODomainSubset> substLst = QueryHelper.execute(dSubsetQry);

        for (ODomainSubset subst : substLst)
        {
            Oid substOid = subst.getOid();
            ODomain odom = subst.getSDomItem();
            // A subset without a domain cannot be checked against one, so it is skipped.
            if (odom != null)
            {
                long domId = odom.getOid().getIndexId();
                long subsetId = substOid.getIndexId();

                Query<OSubsetInstance> sInstanceQry = QueryHelper.create(OSubsetInstance.CLASSID, "t0", Boolean.TRUE
                    .booleanValue());
                sInstanceQry.addWhere(I_ODSB_SINSTS, Query.EQUAL, Long.valueOf(subsetId));

                List<OSubsetInstance> substinstLst = QueryHelper.execute(sInstanceQry);

                // Subsets with zero or several subset instances are skipped here. The
                // several-instances case is reported by
                // getLinkedToSeveralSubsetInstancesDomainSubsets.
                if (substinstLst.size() == 1)
                {
                    checkReturnDInstance(domId, substinstLst.get(0), result);
                }
            }
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getSubsetInstanceNotInSubsetDomain() - end - return value=" + result);
        }
        return new LinkedList<>(result);
    }

    private static void checkReturnDInstance(long domId, OSubsetInstance substinst, Set<EnumDataIntegrityCheckEntry> result)
    {
        Query<OReturnsDInstances> qry = QueryHelper.create(OReturnsDInstances.CLASSID, "t0", Boolean.TRUE.booleanValue());

        qry.addWhere(I_OSIN_RETRNS, Query.EQUAL, Long.valueOf(substinst.getOid().getIndexId()));
        // The condition keeps only return rows whose stored full id equals the linked instance
        // column. Rows where the two differ are left to the out-of-sync check.
        qry.addWhere("dInstFullId = I_ODIN_RETRNS");

        List<OReturnsDInstances> returninstLst = QueryHelper.execute(qry);

        for (OReturnsDInstances returninst : returninstLst)
        {
            // The domain is decoded from the stored full id using the same divide-by-32000 rule as
            // instance allocation.
            long returnDomId = returninst.getDInstFullId() / EnumCache.DOMAIN_LIMIT;
            if (returnDomId != domId)
            {
                result.add(new EnumDataIntegrityCheckEntry(returninst));
            }
        }
    }

    /**
     * Creates a list of all entities linked to the missing/incorrect domain instances.
     *
     * @return a list of all entities linked to the missing/incorrect domain instances.
     */
    public static List<EnumDataIntegrityCheckEntry> getUnlinkedFromDomainDomainInstances()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getUnlinkedFromDomainDomainInstance() - start");
        }

        // Instances are selected when their link to a domain is broken, but their full id still
        // decodes (I / 32000) to an existing domain. These are the ones that can be relinked.
        String sqlStmt = "((I_ODOM_INSTS NOT IN (SELECT I FROM TODOMAIN)) OR (C_ODOM_INSTS != 100)) AND (FLOOR(I / 32000) IN (SELECT I FROM TODOMAIN))";

        int dbType = PersistenceUtils.getDatabaseType(getEnumPersistenceService());

        if (dbType == ServerManager.DATABASE_MYSQL)
        {
            String domString = getDomainsListAsStr();

            // The database type 6 form repeats the same condition, using the literal domain id
            // list in both IN tests.
            sqlStmt = "((" + I_ODOM_INSTS + " NOT IN (" + domString + "))" + " OR " + "(" + C_ODOM_INSTS + " != " + "100" + ")"
                + ")" + " AND " + "(FLOOR(I / " + "32000" + ") IN (" + domString + "))";
        }

        List<EnumDataIntegrityCheckEntry> result = createEnumIntegrityCheckList(ODomainInstance.CLASSID, sqlStmt);

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getUnlinkedFromDomainDomainInstance() - end - return value=" + result);
        }
        return result;
    }

    /**
     * Creates a list of all entities linked to the missing/incorrect domain subset.
     *
     * @return a list of all entities linked to the missing/incorrect domain subset.
     */
    public static List<EnumDataIntegrityCheckEntry> getUnlinkedFromDomainDomainSubsets()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getUnlinkedFromDomainDomainSubset() - start");
        }

        // A subset is reported when its domain link points at a missing domain or has a class
        // other than 100.
        String sqlStmt = "(I_ODOM_SUBSTS NOT IN (SELECT I FROM TODOMAIN)) OR (C_ODOM_SUBSTS != 100)";

        int dbType = PersistenceUtils.getDatabaseType(getEnumPersistenceService());

        if (dbType == ServerManager.DATABASE_MYSQL)
        {
            String domString = getDomainsListAsStr();

            sqlStmt = "(" + I_ODOM_SUBSTS + " NOT IN (" + domString + "))" + " OR " + "(" + C_ODOM_SUBSTS + " != " + "100" + ")";
        }

        List<EnumDataIntegrityCheckEntry> result = createEnumIntegrityCheckList(ODomainSubset.CLASSID, sqlStmt);

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getUnlinkedFromDomainDomainSubset() - end - return value=" + result);
        }
        return result;
    }

    /**
     * Creates a list of all entities linked to the missing/incorrect domain instances used with subset instances
     *
     * @return a list of all entities linked to the missing/incorrect domain instances used with subset instances
     */
    public static List<EnumDataIntegrityCheckEntry> getUnlinkedFromDomainInstanceSubsetInstances()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getUnlinkedFromDomainInstanceSubsetInstance() - start");
        }

        // A return row is reported when its instance link points at a missing instance row or has
        // a class other than 101.
        String sqlStmt = "(I_ODIN_RETRNS NOT IN (SELECT I FROM TODOMAININSTANCE)) OR (C_ODIN_RETRNS != 101)";

        int dbType = PersistenceUtils.getDatabaseType(getEnumPersistenceService());

        if (dbType == ServerManager.DATABASE_MYSQL)
        {
            // This list holds domain instance ids, the same set of ids the general form above
            // compares I_ODIN_RETRNS against.
            String dominstString = getDomainInstancesListAsStr();

            sqlStmt = "(" + I_ODIN_RETRNS + " NOT IN (" + dominstString + "))" + " OR " + "(" + C_ODIN_RETRNS + " != " + ODomainInstance.CLASSID
                + ")";
        }

        List<EnumDataIntegrityCheckEntry> result = createEnumIntegrityCheckList(OReturnsDInstances.CLASSID, sqlStmt);

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("getUnlinkedFromDomainInstanceSubsetInstance() - end - return value=" + result);
        }
        return new LinkedList<>(result);
    }

    /**
     * Will fix entries on the return domain instance table that are not accurate.
     *
     * @param entry
     *        the out of synch subset instance found in the database
     */
    public static void fixOutOfSyncSubsetInstance(EnumDataIntegrityCheckEntry entry)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("fixOutOfSyncSubsetInstance(EnumDataIntegrityCheckEntry entry=" + entry + ") - start");
        }

        OReturnsDInstances returninst = (OReturnsDInstances) EntityHelper.find(new Oid(true, true,
            OReturnsDInstances.CLASSID, entry.getReturnsInstanceId()));

        // A return row may reference several instances through the relation. Each one is copied in
        // its own workspace, so the last one copied wins.
        Rel rel = returninst.getDInst();

        int relSize = rel.size();
        for (int i = 0; i < relSize; i++)
        {
            ODomainInstance dominst = (ODomainInstance) rel.get(i);

            Oid dominstOid = dominst.getOid();
            long fullId = dominstOid.getIndexId();
            String name = dominst.getName();
            int dOrder = dominst.getDOrder();
            boolean retired = dominst.getRetired();
            DateTime startDate = dominst.getStartDate();
            DateTime endDate = dominst.getEndDate();

            Workspace ws = Factory.createWorkspace();
            try
            {
                ws.lock(returninst);
                ws.commitLocks();
                returninst.setDInstFullId(fullId);
                returninst.setDInstName(name);
                returninst.setDInstDOrder(dOrder);
                returninst.setRetired(retired);
                returninst.setStartDate(startDate);
                returninst.setEndDate(endDate);
                ws.save(returninst);
                ws.commit();
            }
            catch (Exception we)
            {
                LOGGER.error("fixOutOfSyncSubsetInstance(EnumDataIntegrityCheckEntry)", we);

                ws.rollback();
            }
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("fixOutOfSyncSubsetInstance(EnumDataIntegrityCheckEntry) - end");
        }
    }

    /**
     * Will fix return domain instances that are not returning instances in the correct domain. The method will delete the
     * return Domain Instance entry.
     *
     * @param entry
     *        the subset instance return wrong instances
     */
    public static void fixSubsetInstanceNotInSubsetDomain(EnumDataIntegrityCheckEntry entry)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("fixSubsetInstanceNotInSubsetDomain(EnumDataIntegrityCheckEntry entry=" + entry + ") - start");
        }

        // The id comes from the entry and is appended straight into the statement, which is
        // committed immediately, outside any workspace.
        String deleteStmt = "DELETE FROM TORETURNSDINSTANCES WHERE I = " + entry.getReturnsInstanceId();
        QueryHelper.executeAndCommitUpdate(getEnumPersistenceService(), deleteStmt);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("fixSubsetInstanceNotInSubsetDomain(EnumDataIntegrityCheckEntry) - end");
        }
    }

    /**
     * Will fix the full id of domain instances that are not correctly linked to their domain.
     *
     * @param entry
     *        the domain instance with the incorrect full id.
     */
    public static void fixIncorrectFullIdDomainInstance(EnumDataIntegrityCheckEntry entry)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("fixIncorrectFullIdDomainInstance(EnumDataIntegrityCheckEntry entry=" + entry + ") - start");
        }

        ODomainInstance dominst = getDomainInstanceById(entry.getDomainInstanceId());

        ODomain dom = dominst.getDomItem();

        // If the instance has no domain item, nothing is changed. The entry simply stays broken.
        if (dom != null)
        {
            long domainId = dom.getOid().getIndexId();
            long newFullId = domainId * EnumCache.DOMAIN_LIMIT;
            for (Object o : dom.getInstsList())
            {
                long instId = ((ODomainInstance) o).getOid().getIndexId();
                if ((instId > newFullId) && (instId < (domainId + 1) * EnumCache.DOMAIN_LIMIT))
                {
                    newFullId = instId;
                }
            }
            newFullId += 1;
            // The domain id written to I_ODOM_INSTS is derived back from the new full id, not
            // taken from dom directly. This keeps the link column consistent with the quotient
            // rule used by the integrity checks.
            short domId = (short) (int) (newFullId / EnumCache.DOMAIN_LIMIT);

            String updateStmt = "UPDATE " + "TODOMAININSTANCE" + " SET " + I + " = " + newFullId + COMMA + C_ODOM_INSTS
                + EQUALS + "100" + COMMA + I_ODOM_INSTS + EQUALS + domId + WHERE + I + EQUALS + entry.getDomainInstanceId();

            QueryHelper.executeAndCommitUpdate(getEnumPersistenceService(), updateStmt);
        }
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("fixIncorrectFullIdDomainInstance(EnumDataIntegrityCheckEntry) - end");
        }
    }

    public static boolean isEnumDomainInstanceInDB(int domainID, String instanceName, String persistenceServiceName)
    {
        // The current persistence service is saved first so the caller's setting can be restored
        // after querying the other service.
        String currentEnumPersistenceService = getEnumPersistenceService();

        setEnumPersistenceService(persistenceServiceName);

        Query<ODomainInstance> query = QueryHelper.create(ODomainInstance.CLASSID, "t0");
        // Only existence matters here, so full objects are not read.
        query.setReadObjects(false);
        query.addWhere(I_ODOM_INSTS, Query.EQUAL, Integer.valueOf(domainID));
        query.addWhere(NAME, Query.EQUAL, instanceName);

        List<ODomainInstance> queryResults = QueryHelper.execute(query);

        // This restore is not in a finally block. An exception from the query leaves the other
        // service set.
        setEnumPersistenceService(currentEnumPersistenceService);

        boolean isEnumDomainInstanceInDB = !queryResults.isEmpty();

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("isEnumDomainInstanceInDB(domainID=" + domainID + ",instanceName=" + instanceName
                + ", persistenceServiceName=" + persistenceServiceName + "), returnValue=" + isEnumDomainInstanceInDB);
        }

        return isEnumDomainInstanceInDB;
    }

    /**
     * This throws IllegalArgumentException for null. The callers catch it, roll back and return
     * false.
     */
    private static void checkNull(Object obj, String objName)
        throws IllegalArgumentException
    {
        if (obj == null)
        {
            throw new IllegalArgumentException(objName + " is null");
        }
    }

    /**
     * This builds a comma-separated list of all domain index ids for use inside an IN clause. For
     * example, domains 3, 5 and 9 give "3,5,9". With no domains it returns "-1", which keeps the
     * SQL valid.
     */
    private static String getDomainsListAsStr()
    {
        Query<ODomain> qry = QueryHelper.create(ODomain.CLASSID, "t0", Boolean.TRUE.booleanValue());
        List<ODomain> allDomLst = QueryHelper.execute(qry);

        String domString = "-1";

        int allDomLstSize = allDomLst.size();
        if (allDomLstSize > 0)
        {
            StringBuilder clauseBuilder = new StringBuilder();
            for (int i = 0; i < allDomLstSize; i++)
            {
                ODomain dom = allDomLst.get(i);
                long id = dom.getOid().getIndexId();
                clauseBuilder.append(id);
                if (i != allDomLstSize - 1)
                {
                    clauseBuilder.append(",");
                }
            }
            domString = clauseBuilder.toString();
        }
        return domString;
    }

    private static String getDomainInstancesListAsStr()
    {
        Query<ODomainInstance> qry = QueryHelper.create(ODomainInstance.CLASSID, "t0", Boolean.TRUE.booleanValue());
        StringBuilder clauseBuilder = new StringBuilder("-1");
        for (ODomainInstance dominst : QueryHelper.execute(qry))
        {
            clauseBuilder.append(COMMA).append(dominst.getOid().getIndexId());
        }
        return clauseBuilder.toString();
    }

    /**
     * This runs a where fragment against the given class and wraps each row as an entry.
     * Duplicates are removed, and the order of the list is not defined.
     */
    private static List<EnumDataIntegrityCheckEntry> createEnumIntegrityCheckList(int classId, String where)
    {
        Query<? extends TaBusinessEntity> qry = QueryHelper.create(classId, "t0", Boolean.TRUE.booleanValue());
        qry.addWhere(where);

        List<? extends TaBusinessEntity> entityList = QueryHelper.execute(qry);

        Set<EnumDataIntegrityCheckEntry> result = new HashSet<>();

        for (TaBusinessEntity entity : entityList)
        {
            result.add(new EnumDataIntegrityCheckEntry(entity));
        }
        return new LinkedList<>(result);
    }

    /**
     * This comparator orders instances by the natural String order of their names. It is
     * case-sensitive, and nulls count as equal.
     */
    private static class DomainInstanceAlphaComparator
        implements Comparator<ODomainInstance>
    {
        @Override
        public int compare(ODomainInstance o1, ODomainInstance o2)
        {
            int result = 0;
            if ((o1 != null) && (o2 != null) && (o1.getName() != null) && (o2.getName() != null))
            {
                result = o1.getName().compareTo(o2.getName());
            }
            return result;
        }
    }
}
