package com.brivelio.ta.persistence.services;

import com.brivelio.ta.bo.BONotificationController;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.history.TaBOHistoryEntries;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.UnionAllQuery;
import com.brivelio.ta.persistence.resources.IPersistenceConfig;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.resources.ResourceManager;
import com.brivelio.ta.resources.ResourceProperties;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.Measurement;
import com.brivelio.ta.util.OidHolder;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Each instance is bound to one persistence system name and holds at most one delegate resource,
 * which is created on first use and then reused by every method.
 */
public class PersistenceImpl implements IPersistence
{
    /**
     * Logger for the entry trace written by each method; building these messages is guarded by
     * isInfoEnabled so the string concatenation is skipped when info is off.
     */
    private static final Logger logger = Logger.getLogger (LogUtils.loggerName(PersistenceImpl.class.getName()));
    /**
     * Logger that Measurement.start receives; every public method starts a measurement on it and
     * stops it before returning.
     */
    private static final Logger STATS = Logger.getLogger (LogUtils.loggerNameStats (PersistenceImpl.class.getName()));
    /**
     * Logger for startup output: the fatal message when the database check fails and the info
     * lines written as enum domains are claimed.
     */
    private static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(PersistenceImpl.class.getName()));

    /**
     * Set once in the constructor; used to build the resource properties, as the owner name when
     * claiming enum domains, and in failure messages.
     */
    private String persistenceSystem;

    /**
     * Null until getResource first succeeds; the shown code never sets it back to null, so one
     * resource serves the instance for its lifetime.
     */
    private IPersistence persistenceResource = null;

    private static final String SELECT_DOMAIN_IDS = "SELECT * FROM TODOMAIN";

    /**
     * Creates the persistence service for the given persistence system,
     * checks the database connection and registers the enum domains.
     */
    public PersistenceImpl(String persistenceSystem)
    {
        if(logger.isInfoEnabled()) { logger.info (">>PersistenceImpl("+persistenceSystem+")");}
        // Must be set before checkDBIsAlive, because that check goes through getResource, which
        // builds its properties from this name.
        this.persistenceSystem = persistenceSystem;
        // Runs before readDomainIds so that a dead database fails the constructor with an
        // exception instead of reaching readDomainIds, whose catch would only log a warning.
        checkDBIsAlive();
        readDomainIds();
    }

    public boolean read(TaBusinessEntity bo)
    {
        if(logger.isInfoEnabled()) { logger.info (">> read(bo = " + bo + ")"); }
        // The measurement starts before the delegate call so its timing covers the resource read.
        Measurement stats = Measurement.start(STATS, "read", bo);
        boolean success = getResource().read(bo);        

        // Class and index ids are read from the oid after the delegate returns, so bo must be
        // non-null and carry an oid.
        Measurement.addMethodInfo(stats, bo.getOid().getClassId(),bo.getOid().getIndexId());
        Measurement.stop(stats, bo);
        return success;
    }

    public boolean read(TaBusinessEntity bo, String relName, boolean faultRel)
    {
        if(logger.isInfoEnabled()) { logger.info (">> read(bo = " + bo + ", relName = " + relName + ", faultRel = " + faultRel + ")"); }
        Measurement stats = Measurement.start(STATS, "read", bo, relName);
        // relName and faultRel go to the resource unchanged and are also recorded as method info
        // below.
        boolean success = getResource().read(bo, relName, faultRel);

        Measurement.addMethodInfo(stats, bo.getOid().getClassId(),bo.getOid().getIndexId(), relName, faultRel);
        Measurement.stop(stats, bo);
        return success;
    }

    public boolean hasLock (TaBusinessEntity bo)
    {
        if(logger.isInfoEnabled()) { logger.info (">> hasLock(bo = " + bo + ")"); }
        Measurement stats = Measurement.start (STATS, "hasLock", bo);

        boolean hasLock = getResource().hasLock(bo);

        Measurement.addMethodInfo(stats, bo.getOid().getClassId(),bo.getOid().getIndexId());
        // Unlike read, stop gets no result object here; only the lock check's timing and ids are
        // recorded.
        Measurement.stop(stats);
        return hasLock;
    }

    public boolean ownLock (TaBusinessEntity bo)
    {
        if(logger.isInfoEnabled()){logger.info (">> ownLock(bo = " + bo + ")");}
        Measurement stats = Measurement.start (STATS, "ownLock", bo);

        boolean retValue = getResource().ownLock(bo);

        Measurement.addMethodInfo(stats, bo.getOid().getClassId(),bo.getOid().getIndexId());
        Measurement.stop(stats);
        return retValue;
    }

    public Oid getLockOwner (TaBusinessEntity bo)
    {
        if(logger.isInfoEnabled()) { logger.info (">> getLockOwner(bo = " + bo + ")"); }
        Measurement stats = Measurement.start (STATS, "getLockOwner", bo);

        Oid owner = getResource().getLockOwner(bo);

        Measurement.addMethodInfo(stats, bo.getOid().getClassId(),bo.getOid().getIndexId());
        // The owner returned by the resource is passed to stop as the measured result and then
        // returned unchanged.
        Measurement.stop(stats, owner);
        return owner;
    }

    public int getNumberOfLocks (Oid lockUser)
    {
        if(logger.isInfoEnabled()) { logger.info (">> getNumberOfLocks(lockUser = " + lockUser + ")"); }
        Measurement stats = Measurement.start (STATS, "getNumberOfLocks", lockUser);

        int numberOfLocks = getResource().getNumberOfLocks(lockUser);

        // lockUser must be non-null, since its class and index ids are read after the delegate
        // call.
        Measurement.addMethodInfo(stats, lockUser.getClassId(),lockUser.getIndexId());
        Measurement.stop(stats);
        return numberOfLocks;
    }

    public boolean clearLocks(Oid lockUser)
    {
        if(logger.isInfoEnabled()){logger.info (">> clearLocks(lockUser = " + lockUser + ")");}
        Measurement stats = Measurement.start (STATS, "clearLocks", lockUser);

        boolean allLocksCleared = getResource().clearLocks (lockUser);

        Measurement.addMethodInfo(stats, lockUser.getClassId(),lockUser.getIndexId());
        Measurement.stop(stats);
        return allLocksCleared;
    }

    public int query(int classId, Query query, List boeList)
    {
        // LogUtils.getSqlLog formats the query for the log line; it is called only when info
        // logging is on.
        if(logger.isInfoEnabled()){logger.info (">> query(classId = " + classId + ", query = " + LogUtils.getSqlLog(query) + ", boeList = " + boeList + ")");}
        Measurement stats = Measurement.start (STATS, "query", query, boeList);

        // The count is whatever the resource returns; boeList is handed to stop after the call, so
        // the measurement sees the list as the resource left it.
        int retValue = getResource().query (classId, query, boeList);

        Measurement.addMethodInfo(stats, classId);
        Measurement.stop(stats, boeList);
        return retValue;
    }

    public SqlResultSet executeQuery (String sql, int maxRows)
    {
        if(logger.isInfoEnabled()){logger.info (">> executeQuery(sql = " + LogUtils.getSqlLog(sql) + ", maxRows = " + maxRows + ")");}
        Measurement stats = Measurement.start(STATS, "executeQuery", sql);

        SqlResultSet resultSet = getResource().executeQuery(sql, maxRows);

        Measurement.stop(stats, resultSet);
        return resultSet;
    }

    public SqlResultSet executeQuery( ISqlFragmentContainer sqlContainer, int maxRows )
    {
        // sqlContainer.getSql() is invoked only for this log line, so with info logging off the
        // container's SQL is not built here.
        if(logger.isInfoEnabled()){logger.info (">> executeQuery(sql = " + LogUtils.getSqlLog(sqlContainer.getSql()) + ", maxRows = " + maxRows + ")");}
        Measurement stats = Measurement.start(STATS, "executeQuery", sqlContainer );

        SqlResultSet resultSet = getResource().executeQuery( sqlContainer, maxRows );

        Measurement.stop(stats, resultSet);
        return resultSet;
    }


    public TaEnum readEnum(int domainId)
    {
        if(logger.isInfoEnabled()){logger.info (">> readEnum(domainId = " + domainId + ")");}
        // Cache first: the resource is queried only when EnumCache has no entry for the domain,
        // e.g. a second readEnum(5) after a successful first returns the cached TaEnum with no
        // measurement.
        EnumCache enumCache = EnumCache.instance();
        TaEnum taEnum = enumCache.getDomain (domainId);

        if(taEnum == null)
        {
            // The measurement starts only on a cache miss, so the stats record real reads and not
            // cache hits.
            Measurement stats = Measurement.start(STATS, "readEnum");
            taEnum = getResource().readEnum(domainId);
            if (taEnum == null)
            {
                // A domain the resource cannot find is an error; nothing is cached, so a later
                // call for the same id asks the resource again.
                throw new TaException (
                    new LocalizedMessage ("BO_ENUMCACHE_READ", domainId), true);
            }

            // The domain is cached before its instances, and each instance from getInstances(true)
            // is then cached under its full id so it can be found in the cache without another
            // read.
            enumCache.putDomain (domainId, taEnum);
            for (Object instance : taEnum.getInstances (true))
            {
                TaEnum enumInstance = (TaEnum)instance;
                enumCache.putInstance(enumInstance.getFullId(), enumInstance);
            }

            Measurement.addMethodInfo(stats, domainId);
            Measurement.stop(stats, taEnum);
        }
        return taEnum;
    }

    public DateTime commit (
        WorkspaceClientImpl workspaceClientImpl,
        Map locksExecuted,
        Map transientSaves,
        Map persistentSaves,
        Map deletes,
        Map transientToPersistentOids,
        Map reservedEntities,
        Map wsSQLAppender,
        BONotificationController boNotificationController
        )
    {
        // reservedEntities is forwarded below but neither logged here nor passed to the
        // measurement.
        if(logger.isInfoEnabled()){logger.info (">> commit(workspaceClientImpl = " + workspaceClientImpl+", locksExecuted = " + locksExecuted+", transientSaves = " + transientSaves+", persistentSaves = " + persistentSaves+", deletes = " + deletes+", transientToPersistentOids = " + transientToPersistentOids+", wsSQLAppender = " + wsSQLAppender+", boNotificationController = " + boNotificationController+")");}

        Measurement stats = Measurement.start(STATS, "commit",
            workspaceClientImpl, locksExecuted,
            transientSaves, persistentSaves,
            deletes, transientToPersistentOids,
            wsSQLAppender, boNotificationController);

        // All nine arguments are forwarded unchanged and in the same order; the returned date
        // comes from the resource.
        DateTime lastUpdateDate = getResource().commit (workspaceClientImpl, locksExecuted, transientSaves, persistentSaves, deletes, transientToPersistentOids, reservedEntities, wsSQLAppender, boNotificationController);

        // transientSaves is handed to stop after the commit, together with the date the resource
        // returned.
        Measurement.stop(stats, transientSaves,lastUpdateDate);
        return lastUpdateDate;
    }

    public void rollback (Map locksExecuted)
    {
        if(logger.isInfoEnabled()){logger.info (">> rollback(locksExecuted = " + locksExecuted +")");}
        Measurement stats = Measurement.start(STATS, "rollback", locksExecuted);

        // Only the executed locks map is forwarded; the resource decides what is undone.
        getResource().rollback (locksExecuted);

        Measurement.stop(stats);
    }
    
    public void commitLocks (Map unlocks, Map needToReadLocks)
    {
        if(logger.isInfoEnabled()){logger.info (">> commitLocks(unlocks = " + unlocks+", needToReadLocks = " + needToReadLocks +")");}
        Measurement stats = Measurement.start(STATS, "commitLocks", unlocks, needToReadLocks);

        // needToReadLocks is measured after the call, so the measurement sees the map as the
        // resource left it.
        getResource().commitLocks (unlocks, needToReadLocks);

        Measurement.stop(stats, needToReadLocks);
    }

    public void rollbackLocks (Map locksExecuted)
    {
        if(logger.isInfoEnabled()){logger.info (">> rollbackLocks(locksExecuted = " + locksExecuted +")");}
        Measurement stats = Measurement.start(STATS, "rollbackLocks", locksExecuted);

        getResource().rollbackLocks (locksExecuted);

        Measurement.stop(stats);
    }

    public int getDatabaseType ()

    {
        if(logger.isInfoEnabled()){logger.info (">> getDatabaseType()");}
        // This is the call checkDBIsAlive uses; on a fresh instance it is also the one that
        // creates the resource through getResource.
        Measurement stats = Measurement.start(STATS, "getDatabaseType");

        int databaseType = getResource().getDatabaseType();

        Measurement.stop(stats);
        return databaseType;
    }

    public int executeAndCommitUpdate (String sql)

    {
        if(logger.isInfoEnabled()){logger.info (">> executeAndCommitUpdate(sql = " + LogUtils.getSqlLog(sql)+")");}
        Measurement stats = Measurement.start(STATS, "executeAndCommitUpdate", sql);

        // The row count is the resource's result, returned unchanged.
        int rowsAffected = getResource().executeAndCommitUpdate(sql);

        Measurement.stop(stats);
        return rowsAffected;
    }

    public void setPersistenceService (int classId, String persistenceService)
    {
        if(logger.isInfoEnabled()){logger.info (">> setPersistenceService(classId = " + classId+", persistenceService = " + persistenceService+")");}
        // classId is forwarded and logged but only the service name goes to the measurement.
        Measurement stats = Measurement.start(STATS, "setPersistenceService", persistenceService);

        getResource().setPersistenceService(classId,persistenceService);
        Measurement.stop(stats);
    }

    public void commitBatchReads (List boeList)
    {
        if(logger.isInfoEnabled()){logger.info (">> commitBatchReads(boeList = " + boeList+")");}
        Measurement stats = Measurement.start(STATS, "commitBatchReads", boeList);

        // boeList is passed to stop after the resource has processed it.
        getResource().commitBatchReads (boeList);
        Measurement.stop(stats, boeList);
    }

    public List<?> getPersistenceProperties()
    {
        if(logger.isInfoEnabled()){logger.info (">> getPersistenceProperties()");}
        Measurement stats = Measurement.start(STATS, "getPersistenceProperties");

        List<?> props = getResource().getPersistenceProperties();

        Measurement.stop(stats, props);
        return props;
    }

    public boolean isBoeInRel (TaBusinessEntity o, String relName, TaBusinessEntity boe, OidHolder oidBoeAlreadyInRel)
    {
        if(logger.isInfoEnabled()){logger.info (">> isBoeInRel(o = " + o+", relName = " + relName+", boe = " + boe+", oidBoeAlreadyInRel = " + oidBoeAlreadyInRel+")");}
        Measurement stats = Measurement.start(STATS, "isBoeInRel", o, relName, boe, oidBoeAlreadyInRel);

        // oidBoeAlreadyInRel is an out holder; it goes to stop after the call so the measurement
        // sees the value the resource set.
        boolean boeInRel = getResource().isBoeInRel(o, relName, boe, oidBoeAlreadyInRel);

        Measurement.addMethodInfo(stats, o.getOid().getClassId(),o.getOid().getIndexId(), relName);
        Measurement.stop(stats, oidBoeAlreadyInRel);
        return boeInRel;
    }

    public TaEnum readEnumInstance (long fullId)
    {
        if(logger.isInfoEnabled()){logger.info (">> readEnumInstance(fullId = " + fullId +")");}
        Measurement stats = Measurement.start(STATS, "readEnumInstance");

        // Unlike readEnum, EnumCache is not checked first: the resource is always read and the
        // instance is cached afterwards under fullId.
        TaEnum enumInstance = getResource().readEnumInstance(fullId);

        if(enumInstance == null)
        {
            // A missing instance raises PersistenceException, whereas a missing domain in readEnum
            // raises TaException.
            throw new PersistenceException(new LocalizedMessage("BO_ENUMCACHE_READ_INSTANCE", fullId));
        }
        EnumCache.instance().putInstance(fullId, enumInstance);

        Measurement.addMethodInfo(stats, fullId);
        Measurement.stop(stats, enumInstance);
        return enumInstance;
    }

    public DateTime getSystemDate()
    {
        if(logger.isInfoEnabled()){logger.info (">> getSystemDate()");}
        Measurement stats = Measurement.start(STATS, "getSystemDate");

        DateTime systemDate = getResource().getSystemDate();

        Measurement.stop(stats, systemDate);
        return systemDate;
    }

    public boolean isDatabaseDB2iseries ()
    {
        if(logger.isInfoEnabled()){logger.info (">> isDatabaseDB2iseries()");}
        Measurement stats = Measurement.start(STATS, "isDatabaseDB2iseries");

        boolean isDatabaseDB2iseries = getResource().isDatabaseDB2iseries();

        Measurement.stop(stats);
        return isDatabaseDB2iseries;
    }

    public long getNextSequenceId (String sequenceName)
    {
        if(logger.isInfoEnabled()){logger.info (">> getNextSequenceId(sequenceName = " + sequenceName +")");}
        Measurement stats = Measurement.start(STATS, "getNextSequenceId", sequenceName);

        // The sequence name is recorded as method info; the id comes from the resource.
        long nextSequenceId = getResource().getNextSequenceId(sequenceName);

        Measurement.addMethodInfo(stats, sequenceName);
        Measurement.stop(stats);
        return nextSequenceId;
    }

    public int unionAllQuery (int classId, UnionAllQuery query, List boeList)
    {
        if(logger.isInfoEnabled()){logger.info (">> unionAllQuery(classId = " + classId+", query = " + LogUtils.getSqlLog(query)+", boeList = " + boeList+")");}
        Measurement stats = Measurement.start(STATS, "unionAllQuery", query, boeList);

        // No method info is added here, unlike query, so classId does not appear in the
        // measurement.
        int matched = getResource().unionAllQuery (classId, query, boeList);

        Measurement.stop(stats, boeList);
        return matched;
    }

    public boolean isDatabaseDB2iseriesUDB ()
    {
        if(logger.isInfoEnabled()){logger.info (">> isDatabaseDB2iseriesUDB()");}
        Measurement stats = Measurement.start(STATS, "isDatabaseDB2iseriesUDB");

        boolean isDatabaseDB2iseriesUDB = getResource().isDatabaseDB2iseriesUDB();

        Measurement.stop(stats);
        return isDatabaseDB2iseriesUDB;
    }

    public boolean isDatabaseDB2iseriesOld()
    {
        if(logger.isInfoEnabled()){logger.info (">> isDatabaseDB2iseriesOld()");}
        Measurement stats = Measurement.start(STATS, "isDatabaseDB2iseriesOld");

        boolean isDatabaseDB2iseriesOld = getResource().isDatabaseDB2iseriesOld();

        Measurement.stop(stats);
        return isDatabaseDB2iseriesOld;
    }

    public boolean readHistory (TaBOHistoryEntries historyEntries)
    {
        if(logger.isInfoEnabled()){logger.info (">> readHistory(historyEntries = " + historyEntries +")");}
        Measurement stats = Measurement.start(STATS, "readHistory", historyEntries);

        // historyEntries must be non-null with an oid, since its class and index ids are read
        // after the delegate call.
        boolean success = getResource().readHistory(historyEntries);

        Measurement.addMethodInfo(stats, historyEntries.getOid().getClassId(),historyEntries.getOid().getIndexId());
        Measurement.stop(stats, historyEntries);
        return success;
    }

    public int readDomainId(String domainName)
    {
        if(logger.isInfoEnabled()){logger.info (">> readDomainId(domainName = " + domainName +")");}
        Measurement stats = Measurement.start(STATS, "readDomainId", domainName);

        // Domain ids are read from the resource each time; no cache is consulted.
        int domainId = getResource().readDomainId(domainName);

        Measurement.stop(stats);
        return domainId;
    }

    public List<Integer> readDomainsId(String domainName)
    {
        if(logger.isInfoEnabled()){logger.info (">> readDomainsId(domainName = " + domainName +")");}
        Measurement stats = Measurement.start(STATS, "readDomainsId", domainName);

        // The list of ids comes from the resource unchanged.
        List<Integer> domainsList = getResource().readDomainsId(domainName);

        Measurement.stop(stats);
        return domainsList;
    }

    public void read(TaBusinessEntity bo, boolean noSuchPersistentObjectErrorLog)
    {
        if(logger.isInfoEnabled()){logger.info (">> read(bo = " + bo +", noSuchPersistentObjectErrorLog = " + noSuchPersistentObjectErrorLog +")");}
        Measurement stats = Measurement.start(STATS, "read", bo);

        // noSuchPersistentObjectErrorLog is forwarded as is; this overload returns nothing to its
        // caller.
        getResource().read(bo, noSuchPersistentObjectErrorLog);

        Measurement.addMethodInfo(stats, bo.getOid().getClassId(),bo.getOid().getIndexId());
        Measurement.stop(stats, bo);
    }

    /**
     * Check that the database is alive
     * Call getDatabaseType and throw an Exception is something is not correct
     */
    private void checkDBIsAlive ( )
    {
        //if we get OK with getDatabase Type - assume all is now working
        // if not - this call will throw an exception..
        try
        {//we don't need the value we jst want to see if we get an error..
            // The value is discarded; any exception, including a failure inside getResource while
            // creating the resource, lands in the catch below.
            getDatabaseType();
        }
            catch (Exception e)
        {
            // This is dead bad!!
            loggerStartUp.fatal("\n\n\n************************************************************************************************************************************************\n"+
                            "************************************************************************************************************************************************\n"+
                            "****   Attempt to connect to the database failed. The application will not work correctly until this is corrected. TA Startup has failed.   ****\n"+
                            "************************************************************************************************************************************************\n"+
                            "************************************************************************************************************************************************ \n\n",e);
            
            // Wrapping and rethrowing makes the constructor fail, so no instance exists without a
            // working connection.
            throw new PersistenceException (e,"Fatal error on persistence initialisation");
        }
    }

    private void readDomainIds()
    {
        if(logger.isInfoEnabled()){logger.info (">> readDomainIds()");}
        try
        {
            // set the catch of generating and sending the stack trace unless we
            // know we are connected to the database else issues can occur
            boolean originalGenerateStackTrace = IPersistenceConfig.getGenerateStackTrace();
            // Stack trace generation is switched off only around the domain query and the saved
            // value is put back right after it.
            IPersistenceConfig.setGenerateStackTrace(false);
            SqlResultSet res = executeQuery(SELECT_DOMAIN_IDS, -1);
            // replace old trace value
            IPersistenceConfig.setGenerateStackTrace(originalGenerateStackTrace);
            
            while (res.next())
            {
                long domainId = res.getLong("I");
                setEnumPersistenceService((int) domainId );
            }  
        }
        catch (Exception e)
        {
            // Any failure is only logged at WARN and swallowed: construction still succeeds, and
            // domains claimed before the failure stay claimed.
            if (logger.isEnabledFor(Level.WARN))
            {
                logger.warn("Unable to read DomainIds for " + persistenceSystem + " Persistence service", e);
            }
        }              
    }
    
    private void setEnumPersistenceService(int domainId)
    {
        // First come wins: a domain is claimed only if no service is mapped to it yet, so if two
        // instances read the same domain id, the first one constructed keeps it.
        IPersistence service = PersistenceUtils.getEnumPersistenceService(domainId);
        if (service  == null)
        {
            PersistenceUtils.setEnumPersistenceService(domainId, persistenceSystem);   
            if(loggerStartUp.isInfoEnabled()){ loggerStartUp.info("<<readDomainIds() Adding domainId "+domainId + " to persistence service " +persistenceSystem); }
        }
    }
    
    
    /**
     * Synchronized so that concurrent first callers create a single resource; after that each call
     * returns the stored field.
     */
    private synchronized IPersistence getResource()
    {
        if (persistenceResource == null)
        {
            try
            {
                ResourceManager rm = ResourceManager.getInstance ();
                // The resource type is registered once per ResourceManager; the class loaded by
                // name is the resources-package PersistenceImpl, not this class.
                if (!rm.hasResourceType ("Persistence"))
                {
                    rm.addResourceType ("Persistence", Class.forName("com.brivelio.ta.persistence.resources.PersistenceImpl"));
                }
                // The resource is created from properties built from the application name and this
                // persistence system.
                persistenceResource = 
                        (IPersistence) rm.getResource ("Persistence", getResourceProperties());
            }
            catch (Exception e)
            {
                // Any failure while creating it is wrapped with the localized message; the field
                // stays null, so the next call tries again.
                throw new PersistenceException (e, buildLocalizedResourceFailMessage());
            }
            if (persistenceResource == null)
            {
                // A null resource from the manager is treated like a failure and raises the same
                // message.
                throw new PersistenceException (buildLocalizedResourceFailMessage());
            }
        }
        return persistenceResource;
    }
    
    private LocalizedMessage buildLocalizedResourceFailMessage ()
    {
        // The message gets the persistence system name and the resource type name as its two
        // parameters.
        String[] info =
        { persistenceSystem, "Persistence" };
        return new LocalizedMessage ("PERSRV_IMPL_RESOURCE_FAIL", info);
    }

    private ResourceProperties getResourceProperties()
    {
        // The application name comes from the shared Config instance; the first argument is passed
        // as null.
        String applicationName = Config.getInstance().getApplicationName();
        return IPersistenceConfig.getResourceProperties(null, applicationName, persistenceSystem);

    }


}
