package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.enums.bo.ODomain;
import com.brivelio.ta.enums.bo.ODomainInstance;
import com.brivelio.ta.enums.bo.ODomainSubset;
import com.brivelio.ta.enums.bo.OReturnsDInstances;
import com.brivelio.ta.enums.bo.OSubsetInstance;
import com.brivelio.ta.enums.resources.EnumHelper;
import com.brivelio.ta.kernel.EnumSubsetInfo;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class to import exported enumerated data into a target data repository.
 */
public class EnumsImporter {

    private static final Logger LOGGER =
        Logger.getLogger(LogUtils.loggerName(EnumsImporter.class.getName()));

    private List exportEnums = new ArrayList();
    private String persistenceServiceName = null;
    private boolean disableStrictNameCheck = false;
    private EnumsCreatedCache enumsCreatedCache = new EnumsCreatedCache();

    private EnumsImporter() {
        throw new UnsupportedOperationException();
    }

    /**
     * Constructor.
     *
     * @param persistenceServiceName The name of the persistence service to import into.
     * @param exportEnums Export instance of enumerated data to proceed with on the data import.
     * @param disableStrictNameCheck
     *     Disable strict name check - allow names to be changed during import.
     */
    public EnumsImporter(final String persistenceServiceName, final List exportEnums,
        final boolean disableStrictNameCheck) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>EnumsImporter(String persistenceName=" + persistenceServiceName + ", List exportEnums="
                + exportEnums + "," + " boolean strictNameCheck = " + disableStrictNameCheck + ")");
        }

        this.disableStrictNameCheck = disableStrictNameCheck;
        this.persistenceServiceName = persistenceServiceName;
        this.exportEnums = exportEnums;
    }

    List getExportEnums() {
        return Collections.unmodifiableList(exportEnums);
    }

    /**
     * Carries out import of enumerated data.
     *
     * @param ws Handle to the current workspace.
     *
     * @return The number of enumeration instances that were imported.
     */
    public long importEnums(final Workspace ws) throws AlreadyLockedException {

        long totalInstances = 0;
        int exportEnumsSize = exportEnums.size();

        // The persistence check and cache invalidation only run when there is something to import,
        // so an empty export returns 0 even with no persistence service name.
        if (exportEnumsSize > 0) {

            if (persistenceServiceName == null || persistenceServiceName.equals("")) {
                // No persistence service to import into.
                throw new DataMoveException(new LocalizedMessage("DM_ENUM_NO_PERSISTENCE"));
            }

            // Set the persistence name in use by the EnumHelper class.
            EnumHelper.setEnumPersistenceService(persistenceServiceName);

            // Need to mark enums in BO cache to ensure that EnumHelper re-reads
            // from enum DB when searching for TaEnum objects.
            List allCachedBOs = TaContext.getCurrentTaContext().getBoContext().getWeakObjectList();
            // The weak object list may be null when nothing is cached, in which case no business
            // object needs marking.
            if (allCachedBOs != null) {
                long boSize = allCachedBOs.size();
                // Every cached enum business object is marked to be re-read so that lookups after
                // the import see the values now in the target repository rather than stale cached
                // copies.
                for (int i = 0; i < boSize; i++) {
                    TaBusinessEntity bo = Factory.getObject((Oid) allCachedBOs.get(i));
                    if (EnumHelper.isEnumClassId(bo.getClassId())) {
                        BusinessEntityInternal.setNeedToRead(bo, true, true);
                    }
                }
            }

            // Clear the local Enumeration cache so
            // as to ensure that in memory representations of enums re-read from DB.
            clearEnumCache();
        }

        try {

            // Counts and imports in export order; if any enum fails, the catch below rolls back
            // everything created so far, including enums that imported without error.
            for (int i = 0; i < exportEnumsSize; i++) {
                TaEnum exportEnum = (TaEnum) exportEnums.get(i);
                // The count adds the size of getInstances(true, false), while importEnum iterates
                // getInstances(true), so the returned total is based on the first call and not on
                // the instances actually written.
                totalInstances = totalInstances + exportEnum.getInstances(true, false).size();

                // Import a single Enum instance completely.
                importEnum(ws, exportEnum);
            }


        } catch (Exception e) {

            // Only rows this importer inserted directly (domains and domain instances recorded in
            // enumsCreatedCache) are deleted here; updates saved through the workspace and subset
            // changes are not undone by this method.
            rollbackImport();

            // A DataMoveException is rethrown unchanged so its localized message survives; any
            // other exception is wrapped with its own message.
            if (e instanceof DataMoveException) {
                throw ((DataMoveException) e);
            } else {
                throw new DataMoveException(e, e.getMessage());
            }

        }

        return totalInstances;
    }

    /**
     * Imports a single Enum instance completely, including: domain level attributes, enum domain instances, subsets
     * (+attributes), and subset instances.
     *
     * @param ws Handle to the current workspace.
     * @param exportEnum The Enum instance to import.
     */
    private void importEnum(final Workspace ws, final TaEnum exportEnum) throws AlreadyLockedException {

        // Always attempt to import the Domain first.
        // 1. If Domain doesn't exist then import it.
        // 2. If Domain exists then update its importable fields.

        // Does Domain exist already?
        if (enumsCreatedCache.isEnumDomainInDB(exportEnum.getDomainId())) {

            // Load the Domain based on its ID, lock, and update.
            ODomain domain =
                (ODomain) Factory.getObject(new Oid(true, true, ODomain.CLASSID, exportEnum.getDomainId()));
            // The lock is committed before the domain is changed; if another workspace holds it,
            // AlreadyLockedException propagates and the whole import is rolled back.
            ws.lock(domain);
            ws.commitLocks();

            // Set importable Domain values.
            setImportableFieldsIntoDomain(domain, exportEnum);
            ws.save(domain);

        } else {

            // Insert the domain into the DB directly via EnumHelper.
            EnumHelper.insertEnumDomain(persistenceServiceName, exportEnum);
            // Recording the domain ID here is what lets rollbackImport delete it later, and what
            // makes later isEnumDomainInDB checks treat it as existing.
            enumsCreatedCache.addEnumDomainCreated(exportEnum.getDomainId());
        }

        // Now import all instances for this Enum - they must exist in the DB
        // for the subsets to have something to hang onto.
        List enumDomainInstances = exportEnum.getInstances(true);
        // Domain instances are imported before any subset work because subset instances refer to
        // them by full ID.
        int enumInstancesSize = enumDomainInstances.size();
        for (int i = 0; i < enumInstancesSize; i++) {
            TaEnum exportEnumInstance = (TaEnum) enumDomainInstances.get(i);
            importEnumDomainInstance(ws, exportEnumInstance);
        }

        // Now import all subsets and subset instances,
        // because all of the Enum Domain instances exist.

        // Delete subsets in the DB that are not in the export, and remember the names of those kept.
        ODomain domain =
            (ODomain) Factory.getObject(new Oid(true, true, ODomain.CLASSID, exportEnum.getDomainId()));

        // Holds the names of subsets that already exist in the DB and are kept, so the loop below
        // creates only the missing ones.
        Set subsetNamesInDBSet = new HashSet();
        // The export's subset names are put in a set so each DB subset can be checked for
        // membership in constant time.
        Set subsetNamesExportEnumSet = new HashSet(exportEnum.getSubsets());
        Rel domainSubsetsRel = domain.getSubSts();
        int domainSubsetsRelSize = domainSubsetsRel.size();

        for (int i = 0; i < domainSubsetsRelSize; i++) {

            ODomainSubset dsubset = (ODomainSubset) domainSubsetsRel.get(i);
            String subsetName = dsubset.getName();

            // A subset in the DB whose name is not in the export is deleted; matching is by name
            // only, so a renamed subset is deleted and recreated.
            if (!subsetNamesExportEnumSet.contains(subsetName)) {
                EnumHelper.deleteEnumSubset(ws, dsubset);
            } else {
                subsetNamesInDBSet.add(subsetName);
            }
        }

        // Now for subsets and their instances that don't exist already...
        List subsetInfoList = exportEnum.getSubsetInfo();
        for (Iterator i = subsetInfoList.iterator(); i.hasNext();) {
            EnumSubsetInfo subsetInfo = (EnumSubsetInfo) i.next();
            String subsetName = subsetInfo.getName();
            String subsetDescription = subsetInfo.getDescription();
            boolean subsetEditable = subsetInfo.isEditable();

            // If name doesn't match any in set of those in the DB, then create the subset in the DB.
            if (!subsetNamesInDBSet.contains(subsetInfo.getName())) {
                EnumHelper.createEnumSubset(ws, domain, subsetName, subsetDescription, subsetEditable);
            }

            // Create/Update subset instances.
            List exportSubsetInstances = exportEnum.getSubset(subsetName, true);
            // Subset instances are always synchronised, whether the subset was just created or
            // already existed.
            importEnumSubsetInstances(ws, domain, subsetName, exportSubsetInstances);
        }
    }

    /**
     * Copies importable Domain fields into persisted Imported ODomain object.
     *
     * @param domain Imported ODomain object.
     * @param exportEnum Enum instance from export environment.
     */
    private void setImportableFieldsIntoDomain(final ODomain domain, final TaEnum exportEnum) {
        // The domain name is overwritten here without the strict name check that applies to domain
        // instances.
        domain.setName(exportEnum.getDomainName());
        domain.setIsEditable(exportEnum.isEditable());
        domain.setDescription(exportEnum.getDomainDescription());
        domain.setAlphaSort(exportEnum.isAlphaSort());
        domain.setDefaultFirst(exportEnum.isDefaultFirst());
    }

    /**
     * Rollback the import of Enums that is in progress.
     */
    public void rollbackImport() {

        // Delete enum domains that have been created during current import.
        Set domainsCreated = enumsCreatedCache.getEnumDomainsCreated();
        // The Set of created domain IDs is copied into a primitive array because the delete call
        // takes int[]; for three created domains this produces an array of length 3.
        int size = domainsCreated.size();
        int[] domainIDs = new int[size];

        int i = 0;
        for (Iterator domainsIter = domainsCreated.iterator(); domainsIter.hasNext();) {
            int domainID = ((Integer) domainsIter.next()).intValue();
            domainIDs[i] = domainID;
            i++;
        }

        // The delete call is skipped when nothing was created, so rolling back an import that
        // inserted nothing touches no data.
        if (size > 0) {
            EnumHelper.deleteEnumDomain(persistenceServiceName, domainIDs);
        }

        // Delete enum domain instances that have been created during current import.
        Set instancesCreated = enumsCreatedCache.getEnumInstancesCreated();
        // Domain instances are collected as long full IDs, unlike domains, which are keyed by int
        // domain ID.
        size = instancesCreated.size();
        long[] fullIDs = new long[size];

        i = 0;
        for (Iterator instancesIter = instancesCreated.iterator(); instancesIter.hasNext();) {
            long fullID = ((Long) instancesIter.next()).longValue();
            fullIDs[i] = fullID;
            i++;
        }

        if (size > 0) {
            EnumHelper.deleteEnumDomainInstances(persistenceServiceName, fullIDs);
        }
    }

    /**
     * Clears the enum cache once the import has been committed.
     */
    public void postSuccessfulCommit() {
        // Run after commit so in-memory enum structures are rebuilt from the committed data rather
        // than from values read mid-import.
        clearEnumCache();
    }

    /**
     * Clear the local enum cache to ensure subsequent use of the in-memory enum structures reflects the
     * state in the imported DB.
     */
    private void clearEnumCache() {
        int exportEnumsSize = exportEnums.size();
        for (int i = 0; i < exportEnumsSize; i++) {
            TaEnum exportEnum = (TaEnum) exportEnums.get(i);
            // Cache clearing is per domain ID, so only the exported domains are invalidated.
            Ta.getInstance().getApplication().clearEnumCache(exportEnum.getDomainId());
        }
    }

    /**
     * Import an single instance of an enumerated domain into the DB.
     *
     * @param ws The current workspace.
     * @param exportEnumDomainInstance Export instance of enum domain instance data.
     */
    private void importEnumDomainInstance(final Workspace ws, final TaEnum exportEnumDomainInstance)
        throws AlreadyLockedException {

        // If the enum domain instance exists, load it as an ODomainInstance and update it from the passed TaEnum.
        // Otherwise insert it.

        long exportEnumFullId = exportEnumDomainInstance.getFullId();
        // The result also comes from enumsCreatedCache, so an instance inserted earlier in this
        // same import is treated as existing.
        boolean fullIdExistsInDatabase = enumsCreatedCache.isEnumInstanceInDB(exportEnumFullId);

        if (fullIdExistsInDatabase) {

            // This enum instance already exists.

            // If disableStrictNameCheck = false, then pick up any name discrepancies and throw exceptions
            // otherwise, allow the name to be updated.

            ODomainInstance domainInst =
                (ODomainInstance) Factory.create(new Oid(true, true, ODomainInstance.CLASSID,
                    exportEnumFullId));
            // With strict checking, an existing instance whose stored name differs from the
            // exported name aborts the import, and this happens before anything is locked.
            if (!disableStrictNameCheck && !domainInst.getName().equals(exportEnumDomainInstance.getName())) {
                // This is a name discrepancy that isn't ignored.

                Object[] info = { domainInst, exportEnumDomainInstance };
                throw new DataMoveException(new LocalizedMessage("DM_ENUM_INSTANCE_NAMES_DIFFER", info));
            }

            // Otherwise, either the names agree or we ignore the discrepancy.
            // Continue to update the instance.

            ws.lock(domainInst);
            ws.commitLocks();

            // The name is copied only when strict checking is off; otherwise it already equals the
            // exported name.
            if (disableStrictNameCheck) {
                domainInst.setName(exportEnumDomainInstance.getName());
            }
            domainInst.setRetired(exportEnumDomainInstance.isRetired());
            domainInst.setDOrder(exportEnumDomainInstance.getDOrder());
            domainInst.setStartDate(exportEnumDomainInstance.getStartDate());
            domainInst.setEndDate(exportEnumDomainInstance.getEndDate());
            ws.save(domainInst);

        } else {

            // Enum instance doesn't already exist; insert it directly with its full ID.
            EnumHelper.insertEnumDomainInstance(persistenceServiceName, exportEnumFullId, exportEnumDomainInstance
                .getName(), exportEnumDomainInstance.getDOrder(), exportEnumDomainInstance.isRetired(),
                exportEnumDomainInstance.getStartDate(), exportEnumDomainInstance.getEndDate());
            // Recording the full ID lets rollbackImport remove this instance if a later enum
            // fails.
            enumsCreatedCache.addEnumInstanceCreated(exportEnumFullId);
        }
    }

    /**
     * Import subset instances.
     *
     * @param ws The current workspace.
     * @param domain The Domain in which the subset instances exist.
     * @param subsetName Name of the subset that applies to the instance list.
     * @param exportSubsetInstances List of exported Enum instances.
     */
    private void importEnumSubsetInstances(final Workspace ws, final ODomain domain, final String subsetName,
        final List exportSubsetInstances) throws AlreadyLockedException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>importEnumSubsetInstances(Workspace ws=" + ws + ", ODomain domain=" + domain
                + ", String subsetName=" + subsetName + ", List exportSubsetInstances=" + exportSubsetInstances);
        }

        // First import. If the instance doesn't already exist, create it.
        // If it does exist, then update it.
        int exportSubsetInstancesSize = exportSubsetInstances.size();
        // Each exported subset instance is either updated or created, so re-running the same
        // import produces no duplicates.
        for (int i = 0; i < exportSubsetInstancesSize; i++) {
            TaEnum subsetInstance = (TaEnum) exportSubsetInstances.get(i);

            boolean existsInDB =
                EnumHelper.isEnumSubsetInstanceInDB(domain, subsetName, subsetInstance.getFullId());

            if (existsInDB) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Enum Subset Instance for subset [" + subsetName + "] already exists in import DB: "
                        + subsetInstance);
                }
                EnumHelper.updateEnumSubsetInstance(ws, subsetInstance);
            } else {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Enum Subset Instance for subset [" + subsetName + "] does NOT exist in import DB - will create: " + subsetInstance);
                }
                EnumHelper.createSubsetInstance(ws, domain, subsetName, subsetInstance.getFullId());
            }
        }

        // At this point, all of the instances present when the export was carried out
        // exist in the DB for the current subset.
        // Any trailing instances of the subset in DB that aren't in the exportSubsetInstances
        // list should be deleted.
        pruneEnumSubsetInstances(ws, domain, subsetName, exportSubsetInstances);
    }

    /**
     * Deletes the instances of the specified subset that are not in the export.
     *
     * @param ws The current workspace.
     * @param domain The Domain in which the subset instances exist.
     * @param subsetName Name of the subset that applies to the instance list.
     * @param exportSubsetInstances Exported list of enum subset instances.
     */
    private static void pruneEnumSubsetInstances(final Workspace ws, final ODomain domain, final String subsetName,
        final List exportSubsetInstances) throws AlreadyLockedException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>pruneEnumSubsetInstances(Workspace ws=" + ws + ", ODomain domain=" + domain
                + ", String subsetName=" + subsetName + ", List exportSubsetInstances=" + exportSubsetInstances);
        }

        // Full IDs are boxed as Long so set lookups match the boxed values built from the DB
        // relation below.
        Set exportInstsFullIDs = new HashSet();
        int exportSubsetInstSize = exportSubsetInstances.size();
        for (int i = 0; i < exportSubsetInstSize; i++) {
            TaEnum subsetInst = (TaEnum) exportSubsetInstances.get(i);
            exportInstsFullIDs.add(new Long(subsetInst.getFullId()));
        }

        // Load the OSubsetInstance...

        List returnInstancesDeleteList = new ArrayList();

        OSubsetInstance subsetInstance = EnumHelper.getOSubsetInstance(domain, subsetName);
        Rel returnInstancesRel = subsetInstance.getRetrns();
        int returnInstancesRelSize = returnInstancesRel.size();
        for (int i = 0; i < returnInstancesRelSize; i++) {
            OReturnsDInstances returnInstance = (OReturnsDInstances) returnInstancesRel.get(i);

            // A DB subset instance is kept only if its domain instance full ID appears among the
            // exported instances of this subset.
            if (!exportInstsFullIDs.contains(new Long(returnInstance.getDInstFullId()))) {
                // The subset instance doesn't exist in the export,
                // so needs to be deleted from the import DB.
                returnInstancesDeleteList.add(returnInstance);
            }
        }

        // Ensure locks available...
        int returnInstancesDeleteListSize = returnInstancesDeleteList.size();
        // All locks are requested before any delete, so a lock conflict fails before anything is
        // removed and no subset is left partly pruned.
        for (int i = 0; i < returnInstancesDeleteListSize; i++) {
            OReturnsDInstances returnInstance = (OReturnsDInstances) returnInstancesDeleteList.get(i);
            ws.lock(returnInstance);
        }
        // With an empty delete list, this commits no locks and the loop below deletes nothing.
        ws.commitLocks();

        // Now, finally remove...
        for (int i = 0; i < returnInstancesDeleteListSize; i++) {
            OReturnsDInstances returnInstance = (OReturnsDInstances) returnInstancesDeleteList.get(i);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Deleting Enum Subset instance (not in export Enum): " + returnInstance);
            }
            ws.delete(returnInstance);
        }
    }

    private String getPersistenceServiceName() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getPersistenceServiceName(), return=" + persistenceServiceName);
        }
        return persistenceServiceName;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("" + this.getClass().getName() + " : ");
        sb.append(TextUtils.LS + "    persistenceServiceName: " + persistenceServiceName);
        sb.append(TextUtils.LS + "    exportEnums: ");
        sb.append(TextUtils.LS + exportEnums);
        sb.append(TextUtils.LS + "    enumsCreatedCache: " + enumsCreatedCache);
        return sb.toString();
    }
}
