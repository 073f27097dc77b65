package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.datamove.imp.bomerge.FindSurrogateResult;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.bidimap.TreeBidiMap;
import org.apache.commons.collections.bidimap.UnmodifiableBidiMap;
import org.apache.log4j.Logger;

/**
 * Holds an Oid mapping for a import operation The mapping correlates the
 * export file Oids to the resulting Oids that will exist in the database.
 * 
 * The Import BOs (which have transient Oids) to will ultimately be mapped to
 * Surrogate BOs only the later are of interest. At the time the final Oids are
 * being created at the end of import so the export Oids are correlated with the
 * final import BOs.
 */
public final class ExportToImportOidMapping {

    private static final Logger LOGGER = Logger
            .getLogger(LogUtils.loggerName(ExportToImportOidMapping.class
                    .getName()));

    /** 
     * Maps the ebPlus export file Oids to the resulting Import final BO. 
     * We have to map to BO instead of Oid in case the Surrogate is able to be found at the end of import
     * persisting phase.  In that case the Oid of a surrogate BO is its final Oid.  
     */
    private BidiMap exportOidToImportBO;

    /** Bi-directional map containing Surrogate BOs that new BO's need to be
     *  updated with once the Surrogate BO has been identified */
    private BidiMap transientImportToUpdateSurrogateBOs = new TreeBidiMap();

    /** 
     * a map of transient import BO to read only surrogate BOs.
     * This maps maps the transient BO to the surrogate so that the attributes can be updated at the end of import processing  
     */
    private Map<BusinessEntity, BusinessEntity> transientImportToMinimalRelUpdatesBOsMap = new HashMap<BusinessEntity, BusinessEntity>();

    /** a HashSet of the Surrogate BOs that are of type exempt from copying */
    private Set<BusinessEntity> minimalRelUpdatesSurrogates = new HashSet<BusinessEntity>();

    /** a BidiMap of transient BO to surrogate BOs for update surrogates that will only get attributes updated */
    private BidiMap transientImportToAttsOnlyUpdateSurrogateBOs = new TreeBidiMap();
    
    /** 
     * maps the pruned transient import BOs (its keys) to their surrogate, or to null if they have no surrogate
     */
    Map<Object, Object> prunedTransientsToSurrogateBOs = new HashMap<Object, Object>();
    
    /**
     * set of surrogate objects that have been pruned (deleted) from the import data set and need not be considered. Since
     * the prunedTransientsToSurrogateBOs map is keyed by transientBO (not surrogate BOs) 
     */
    Set<BusinessEntity> prunedTransientsToSurrogateBOsValues = new HashSet<BusinessEntity>();
    
    /** 
     * Transient BOs that do not have a surrogateBO fro the purposes of identifying dups (treat this the same as deleting an imported object) 
     */
    Set<BusinessEntity> notSurrogateAndDontImportBOs = new HashSet<BusinessEntity>();

    /** instantiated only within this package */
    ExportToImportOidMapping() {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>ExportToImportOidMapping()");

    }

    public BidiMap getExportOidToImportBO() {
        return exportOidToImportBO;
    }

    void setExportOidToImportBO(BidiMap exportOidToImportBO) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>setExportOidToImportBO(BidiMap exportOidToImportBO)");
        this.exportOidToImportBO = exportOidToImportBO;
    }

    /**
     * Return the Import Oid for the specified export file Oid
     * 
     * @param exportFileOid
     *            the export file Oid
     * @return the related Import Oid
     */
    BusinessEntity getImportBOForExportFileOid(Oid exportFileOid) {
        // The mapping is only usable after setExportOidToImportBO has been called; until then
        // every lookup fails with DM_INVALID_STATE.
        if (exportOidToImportBO == null)
            throw new DataMoveException(new LocalizedMessage(
                    "DM_INVALID_STATE",
                    "this.exportOidToImportBO==null"));

        // Export file Oids are keys from the export file and must be persistent; a transient Oid
        // here means the caller passed an import-side Oid.
        if (exportFileOid.isTransient())
            throw new DataMoveException(new LocalizedMessage(
                    "DM_INVALID_STATE",
                            "exportFileOid should be persistent: "
                                    + exportFileOid));

        BusinessEntity importBO = (BusinessEntity) this.exportOidToImportBO
                .get(exportFileOid);

        if (LOGGER.isInfoEnabled())
            LOGGER
                    .info("<<getImportBOForExportFileOid(Oid exportFileOid="
                            + exportFileOid + "), return=" + (importBO == null ? null
                            : importBO.getOid()));
        return importBO;
    }

    /**
     * Return the ebPlus Oid from the specified Import BO
     * 
     * @param importBO
     *            the Import BO whose ExportFile Oid is to be found
     * @return the related ebPlus Oid
     */
    Oid getExportFileOidForImportBO(BusinessEntity importBO) {
        if (importBO == null) {
            throw new DataMoveException(new LocalizedMessage(
                    "DM_INVALID_USAGE",
                    "param importBO cannot be null"));
        }
        // Reverse lookup through the BidiMap. After recordSurrogateBO a transient BO is no longer
        // a value, so only current values, transient or surrogate, resolve here.
        Oid exportFileOid = (Oid) this.exportOidToImportBO.getKey(importBO);
        if (exportFileOid == null) {
            throw new DataMoveException(
                    "Invalid condition: no mapping for importBO "
                            + importBO.getOid());
        }

        if (exportFileOid.isTransient()) {
            throw new DataMoveException(
                    "Invalid condition: exportFileOid should be persistent: "
                            + exportFileOid);
        }
        if (LOGGER.isInfoEnabled())
            LOGGER.info("<<getExportFileOidForImportBO(BusinessEntity importBO="
                    + importBO.getOid() + "), return=" + exportFileOid);
        return exportFileOid;
    }

    /**
     * Return the transientImportToUpdateSurrogateBOs map
     *
     * @return an unmodifiable BidiMap containing any Import BO imported objects that were found to be duplicates
     */
    public BidiMap getTransientImportToUpdateSurrogateBOs() {
        if (LOGGER.isInfoEnabled())
            LOGGER
                    .info(">>getTransientImportToUpdateSurrogateBOs()");
        // Callers receive a read-only view; changes can only go through recordSurrogateBO and
        // filterWithImportBOs.
        return UnmodifiableBidiMap.decorate(transientImportToUpdateSurrogateBOs);
    }

    /**
     * Returns a map of transient import exempt objects to their corresponding surrogate objects
     * @return - map where key is transient import object exempt from copying to DB and value is the surrogate to be persisted in the DB 
     */
    public Map<BusinessEntity, BusinessEntity> getTransientImportToMiminalRelUpdatesSurrogateBOs() {
        if (LOGGER.isInfoEnabled())
            LOGGER
                    .info(">>getTransientImportToMiminalRelUpdatesSurrogateBOs()");
        return Collections.unmodifiableMap(transientImportToMinimalRelUpdatesBOsMap);
    }
    
    /**
     * Returns a map of transient import objects to their corresponding surrogate objects whose attributes need to be updated 
     * @return - map key=transient import object exempt from copying to DB
     *         - value=the surrogate whose attributes must be update in the database
     */
    public Map<BusinessEntity, BusinessEntity> getTransientImportToAttsOnlyUpdateSurrogateBOs() {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>getTransientImportToAttsOnlyUpdateSurrogateBOs()");
        return Collections.unmodifiableMap(transientImportToAttsOnlyUpdateSurrogateBOs);
    }
    
    /**
     * Returns the set of transient objects which are spec exempt and which correspond to the
     * specified surrogate which is a spec exempt object in the database 
     * @param minimalRelUpdateSurrogate - database entity that is exempt from copying 
     *                                  - i.e. where transientImportToMinimalRelUpdatesBOsMap(key) == minimalRelUpdateSurrogate
     * @return HashSet of the transient import objects mapped to the given surrogate
     */
    private Set<BusinessEntity> getTransientImportBOsForMinimalRelUpdateSurrogate(BusinessEntity minimalRelUpdateSurrogate) {
        // This is a linear scan over the whole minimal-rel map, because that map is a plain
        // HashMap without reverse lookup.
        Set<BusinessEntity> foundImportBOs = new HashSet<BusinessEntity>();
        Iterator<BusinessEntity> iter = transientImportToMinimalRelUpdatesBOsMap.keySet().iterator();
        while(iter.hasNext()) {
            BusinessEntity transientImport = iter.next();
            BusinessEntity roSurrogate = transientImportToMinimalRelUpdatesBOsMap.get(transientImport);
            if(minimalRelUpdateSurrogate.equals(roSurrogate)) {
                foundImportBOs.add(transientImport);
            }
        }
        return foundImportBOs;
    }
    
    /**
     * @param bo - BusinessEntity to check
     * @return true if the object has been identified as a surrogate and then subsequently pruned (deleted)
     *         from the set of import objects.  Surrogates in this state need to have the relationships cleared
     *         to avoid invalid relationships from being persisted. 
     */
    public boolean isPrunedSurrogateBO(BusinessEntity bo) {
        return prunedTransientsToSurrogateBOsValues.contains(bo);
    }
    
    /** 
     *  Record a surrogate that has been found for an Import BO
     *  
     * @param transientImportBO
     *            the BOs that is being mapped to the Surrogate BO
     * @param findSurrogateResult used to determine if the BO is an update surrogate or an exempt surrogate               
     * @return the surrogate BO
     */
    @SuppressWarnings("unchecked")
    BusinessEntity recordSurrogateBO(BusinessEntity transientImportBO, FindSurrogateResult findSurrogateResult) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>recordSurrogateBO(BusinessEntity transientImportBO="
                    + transientImportBO.getOid() + ", FindSurrogateResult findSurrogateResult=" + findSurrogateResult + ")");

        // Every later step needs the surrogate Oid, so a result without one is a usage error and
        // is rejected before any map is touched.
        if (findSurrogateResult == null || !findSurrogateResult.isSurrogateBO() || findSurrogateResult.getSurrogateOid() == null) {
            throw new DataMoveException(
                    "recordSurrogateBO() precondition failed, findSurrogateResult must have surrogate Oid: "
                            + findSurrogateResult);
        }
        
        // The transient must already be in the export mapping; the reverse lookup finds the export
        // Oid whose value is about to be replaced by the surrogate.
        Oid exportFileOid = (Oid)exportOidToImportBO.getKey(transientImportBO);
        if (exportFileOid==null) {
            throw new DataMoveException("Invalid condition: exportOidToImportBO had no entry for transientImportBO " +transientImportBO.getOid());
        }

        /**
         * now that surrogate has been found the export file Oid will map to
         * the surrogate BO instead of the transientImportBO
         */
        BusinessEntity surrogateBO = (BusinessEntity) Factory.getObject(findSurrogateResult.getSurrogateOid());
        
        if (LOGGER.isInfoEnabled())
            LOGGER.info("--exportOidToImportBO.put(exportFileOid=" + exportFileOid + ", surrogateBO.oid="
                    + surrogateBO.getOid() + ")");
        
        // Putting a new value under an existing key in a BidiMap also drops the old reverse entry,
        // so after this the transient import BO is no longer a value of exportOidToImportBO and
        // getKey(transientImportBO) returns null.
        this.exportOidToImportBO.put(exportFileOid, surrogateBO);
        // Both minimal-rel and atts-only results go into the minimal-rel map and lookup set, so
        // isMinimalRelUpdateSurrogate is also true for atts-only surrogates. Atts-only results are
        // additionally kept in their own BidiMap below.
        if (findSurrogateResult.isMinimalRelUpdateNoAttsSurrogate() || findSurrogateResult.isAttsOnlyUpdate()) {
            this.transientImportToMinimalRelUpdatesBOsMap.put(transientImportBO, surrogateBO);
            this.minimalRelUpdatesSurrogates.add(surrogateBO);  //used for lookup
            if(findSurrogateResult.isAttsOnlyUpdate()) {
                // Two different transients may not share one atts-only surrogate. Recording the
                // same transient again is allowed, and the put below simply re-inserts it.
                if(this.transientImportToAttsOnlyUpdateSurrogateBOs.containsValue(surrogateBO) &&
                   !this.transientImportToAttsOnlyUpdateSurrogateBOs.containsKey(transientImportBO)) 
                {
                    BusinessEntity alreadyMappedEntity = (BusinessEntity)this.transientImportToAttsOnlyUpdateSurrogateBOs.getKey(surrogateBO);
                    Object[] info = new Object[3];
                    info[0] = surrogateBO.getOid();
                    info[1] = transientImportBO.getOid();
                    info[2] = alreadyMappedEntity.getOid();
                    throw new DuplicateImportSurrogateException(new LocalizedMessage(
                        "DM_DUPLICATE_IMPORT_SURROGATE", info));
                }
                
                // TreeBidiMap keeps values unique, so without the duplicate check above this put
                // would silently evict the earlier transient mapped to the same surrogate.
                this.transientImportToAttsOnlyUpdateSurrogateBOs.put(transientImportBO, surrogateBO);
            }
        } else { 
            /**
             * Also record that the transientImportBO needs to be
             * updated with the final surrogate BO
             */
            BusinessEntity existingTransientSurrogate = (BusinessEntity)this.transientImportToUpdateSurrogateBOs.getKey(surrogateBO);
            // Same one-to-one rule for update surrogates. A second, different transient mapped to
            // a surrogate already claimed raises DuplicateImportSurrogateException instead of
            // overwriting the first pairing.
            if(existingTransientSurrogate != null && !existingTransientSurrogate.equals(transientImportBO)) {
                Object[] info = new Object[3];
                info[0] = surrogateBO.getOid();
                info[1] = transientImportBO.getOid();
                info[2] = existingTransientSurrogate.getOid();
                throw new DuplicateImportSurrogateException(new LocalizedMessage(
                    "DM_DUPLICATE_IMPORT_SURROGATE", info));
            }
            this.transientImportToUpdateSurrogateBOs.put(
                transientImportBO, surrogateBO);
        }
        return surrogateBO;
    }

    /**
     * True if importBO is a Surrogate object.  That is, the Oid of the object
     * was updated to that of a similar object found in the database 
     * @param importBO the BO to check
     * @return true if importBO is a transient mapped to an update surrogate or the update surrogate itself
     */
    public boolean isUpdateSurrogateBO(BusinessEntity importBO) {
        // maybe others have been mapped to this surrogate
        boolean updateSurrogateBO = this.transientImportToUpdateSurrogateBOs.containsKey(importBO);
        if (!updateSurrogateBO) {
            updateSurrogateBO = this.transientImportToUpdateSurrogateBOs.containsValue(importBO);
        }
        if (LOGGER.isInfoEnabled())
            LOGGER.info(
                    "<<isUpdateSurrogateBO(BusinessEntity importBO="
                            + (importBO == null ? null : importBO.getOid()) + "), return=" + updateSurrogateBO);
        return updateSurrogateBO;
    }
    
    /**
     * True if importBO is a read only Surrogate object.  That is, the Oid of the object
     * was updated to that of a similar object found in the database, but because the object's class is
     * relationship exempt from attributes the relationships were not copied over so the Oid must not be updated.
     * Such object also do not have attributes modified.
     * @param importBO the BO to check
     * @return true if importBO is a transient mapped to a read only surrogate or the read only surrogate itself
     */
    public boolean isMinimalRelUpdateSurrogate(BusinessEntity importBO) {
        // maybe others have been mapped to this surrogate
        boolean minimalRelUpdateSurrogate = this.transientImportToMinimalRelUpdatesBOsMap.containsKey(importBO);
        if (!minimalRelUpdateSurrogate) {
            // Surrogates are checked through the lookup set because the minimal-rel HashMap has no
            // reverse lookup.
            minimalRelUpdateSurrogate = this.minimalRelUpdatesSurrogates.contains(importBO);
        }
        if (LOGGER.isInfoEnabled())
            LOGGER.info(
                    "<<isMinimalRelUpdateSurrogate(BusinessEntity importBO="
                            + (importBO == null ? null : importBO.getOid()) + "), return=" + minimalRelUpdateSurrogate);
        return minimalRelUpdateSurrogate;
    }
    
    boolean hasMinimalRelUpdateSurrogateBO() {
        // Counts transient keys, so one minimal-rel surrogate shared by several transients still
        // makes this true exactly once.
        boolean hasMinimalRelupdateSurrogateBO = (getTransientImportToMiminalRelUpdatesSurrogateBOs().size() > 0);
        if (LOGGER.isInfoEnabled())
            LOGGER.info("<<hasMinimalRelUpdateSurrogateBO(), return=" + hasMinimalRelupdateSurrogateBO);
        return hasMinimalRelupdateSurrogateBO;
    }

    /**
     * Used by the import solidifier to clear the attributes and lookup Rels
     * before persisting the edit of an update Surrogate BO
     * 
     * @param exportOids
     *            a list of the export Oids for the Lookup Rel set.
     * @return a list of Oid(Persistent) found for the specified export oids
     */
    public Oid[] getTransientImportOidsForExportOids(Oid[] exportOids) {
        Oid[] importOids = new Oid[exportOids.length];
        for (int i=0; i<exportOids.length; i++) {
            Oid exportOid = exportOids[i];
            BusinessEntity importBO = getImportBOForExportFileOid(exportOid);
            
            // Still transient means no surrogate was recorded for this export Oid, so its own Oid
            // is the answer.
            if(importBO.isTransient()) {
                importOids[i] = importBO.getOid();
                continue;
            }
            // A persistent value is a surrogate, so the transient that produced it is found
            // through the reverse side of the update map first and then through the minimal-rel
            // map.
            BusinessEntity transientImportBO = (BusinessEntity)getTransientImportToUpdateSurrogateBOs().getKey(importBO);
            if (transientImportBO == null) {
                Set<BusinessEntity> bos = getTransientImportBOsForMinimalRelUpdateSurrogate(importBO);
                // Several transients may share one minimal-rel surrogate because that map does not
                // enforce uniqueness; any one of them is taken, and which one depends on HashSet
                // iteration order.
                if(bos.size() > 0) {
                    transientImportBO = bos.iterator().next();
                }
            }
            // A persistent BO with no recorded transient means the mapping is inconsistent, so the
            // method fails rather than returning a null Oid.
            if (transientImportBO == null) {
                throw new DataMoveException(new LocalizedMessage(
                        "DM_INVALID_STATE",
                                "Unexpected condition: unable to find transient import for export Oid: "
                                        + exportOid));
            }
            importOids[i] = transientImportBO.getOid();
        }
        if (LOGGER.isInfoEnabled())
            LOGGER.info("<<getImportOidsForExportOids(Oid[] exportOids="
                    + exportOids + "), return=" + importOids);
        return importOids;
    }

    /**
     * Removes from the reverse mapping entries for BO's that are not in the
     * specified set. Also properly updates the normal mapping
     * 
     * @param transientImportBOs
     *            a set of import BO's transient object instances.
     */
    public void filterWithImportBOs(Set<BusinessEntity> transientImportBOs) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>filterWithImportBOs(Set transientImportBOs)");
        
        // First pass: update surrogates whose transient is not kept are removed through the map
        // iterator, which keeps both sides of the BidiMap consistent during iteration.
        MapIterator mapIter = transientImportToUpdateSurrogateBOs.mapIterator();
        while (mapIter.hasNext()) {
            Object transientBO = mapIter.next();
            if (!transientImportBOs.contains(transientBO)) {
                Object surrogateBO = mapIter.getValue();
                mapIter.remove();
                // The surrogate is also dropped from the export mapping, so later lookups of its
                // export Oid return null.
                this.exportOidToImportBO.removeValue(surrogateBO);
                /** save this transient surrogate mapping for later use */
                prunedTransientsToSurrogateBOs.put(transientBO, surrogateBO);
                // The surrogate is recorded separately because prunedTransientsToSurrogateBOs is
                // keyed by transient, and isPrunedSurrogateBO asks by surrogate.
                prunedTransientsToSurrogateBOsValues.add((BusinessEntity)surrogateBO);
                if (LOGGER.isInfoEnabled()) {
                    Oid prunedOid = (surrogateBO == null) ? null : ((BusinessEntity)surrogateBO).getOid();
                    LOGGER.info("filtered (pruned) read-only surrogate or related BO  which is update surrogate: "+prunedOid);
                }
            }
        }
        
        Iterator<BusinessEntity> roSurrogaesIter = transientImportToMinimalRelUpdatesBOsMap.keySet().iterator();
        while (roSurrogaesIter.hasNext()) {
            Object transientBO = roSurrogaesIter.next();
            if (!transientImportBOs.contains(transientBO)) {
                Object surrogateBO = transientImportToMinimalRelUpdatesBOsMap.get(transientBO);
                // Removing through the key set iterator is the only way the HashMap allows removal
                // while iterating.
                roSurrogaesIter.remove();
                this.exportOidToImportBO.removeValue(surrogateBO);
                /** save this transient surrogate mapping for later use */
                prunedTransientsToSurrogateBOs.put(transientBO, surrogateBO);
                prunedTransientsToSurrogateBOsValues.add((BusinessEntity)surrogateBO);
                if (LOGGER.isInfoEnabled()) {
                    Oid prunedOid = (surrogateBO == null) ? null : ((BusinessEntity)surrogateBO).getOid();
                    LOGGER.info("filtered (pruned) read-only surrogate or related BO  which is read-only surrogate: "+prunedOid);
                }
            }
        }
        
        // The last pass catches export entries that are still transient, meaning no surrogate was
        // found. It must run after the first two passes, which have already removed the surrogate
        // values that were pruned.
        Iterator iter = this.exportOidToImportBO.values().iterator();
        while (iter.hasNext()) {
            BusinessEntity importBO= (BusinessEntity) iter.next();
            // Persistent values are skipped here: surrogates that are kept stay mapped even though
            // they are not in transientImportBOs, which holds only transient instances.
            if (importBO.isTransient()) {
                if (!transientImportBOs.contains(importBO)) {
                    // Removing through the values iterator of a BidiMap also removes the reverse
                    // entry.
                    iter.remove();
                    //A transient with no surrogate really is like a mapping to null, so use the transient as the key
                    //to avoid clearing the wrong data 
                    prunedTransientsToSurrogateBOs.put(importBO, null);
                    if (LOGGER.isInfoEnabled()) {
                        Oid prunedOid = importBO.getOid();
                        LOGGER.info("filtered excluded BO or related BO  which is NOT surrogate: "+prunedOid);
                    }
                }
            }
        }
        
        // Relationships are cleared only after all three passes, so the pruned key set is complete
        // and the remaining export values are exactly the BOs that are kept.
        clearPrunedTransientsRels();
        
        if (LOGGER.isInfoEnabled())
            LOGGER.info("<<filterWithImportBOs(Set transientImportBOs)");
    }

    /**
     * Clearing is two-sided: every pruned transient loses all its own rels, then every kept import
     * BO has the pruned transients removed from its rels.
     */
    public void clearPrunedTransientsRels() {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>clearPrunedTransientsRels()");
        
        //remove the relations of pruned from all the others
        Iterator<Object> iter = prunedTransientsToSurrogateBOs.keySet().iterator();
        while (iter.hasNext()) {
            BusinessEntity prunedTransientBO = (BusinessEntity) iter.next();
            clearAllRels(prunedTransientBO);
        }
        
        //remove the pruned relations from all of the included BO
        clearImportBOsRelsOfPrunedTransients();
    }

    /**
     *  for each import BO, for each traversable Rel having rel.otherSide.type != 2
     *  iterate through rel and remove any of the prunedTransients objects.
     */
    @SuppressWarnings("unchecked")
    private void clearImportBOsRelsOfPrunedTransients() {
        if (LOGGER.isInfoEnabled())
            LOGGER.info("clearImportBOsRelsOfPrunedTransients() - start");
        ClassInformationManager clsInfoMgr = Ta.getClassInformationManagerImpl();
        // Walks the values that are kept after pruning; this may include persistent surrogates as
        // well as transients.
        Iterator importBOsIter = this.getExportOidToImportBO().values().iterator();
        while (importBOsIter.hasNext()) {
            BusinessEntity importBO = (BusinessEntity) importBOsIter.next();
            ClassInformation clsInfo = clsInfoMgr.getClassInformation(importBO.getClassId());
            
            List relInfos = clsInfo.getRelInformations();
            int relInfosSize = relInfos.size();
            for (int i=0; i<relInfosSize; i++) {
                RelInformation relInfo = (RelInformation)relInfos.get(i);
                if (relInfo.isTraversable()) {
                    RelInformation otherSideRelInfo = relInfo.getOtherSideRelInformation();
                    // Rels whose other side has rel type 2 are left untouched, both here and in
                    // clearAllRels.
                    if (otherSideRelInfo.getRelType() != RelInformation.AGGREGATION) {
                        String relName = relInfo.getName();
                        // Oversized rels could make this O(rels times pruned), as the note below
                        // says.
                        Rel rel = RelRef.create(importBO.ref(), relName);
                        //if there are a lot of pruned keys, removing them for the rel might not be the fastest way.
                        //it works fine for smaller number of pruned objects
                        removeAllInRel(rel, prunedTransientsToSurrogateBOs.keySet());
                    }
                }
            }
        }
        if (LOGGER.isInfoEnabled())
            LOGGER.info("clearImportBOsRelsOfPrunedTransients() - end");
    }

    /**
     * Removes members of collection bos form the given relationship
     * @param rel the relationship to remove from
     * @param bos the BOs to remove
     */
    private static void removeAllInRel(Rel rel, Collection<Object> bos) {
        // when iterating over rel, matches are collected first and removed afterwards
        // so that rel is not modified while its iteration is in progress
        if (LOGGER.isInfoEnabled())
            LOGGER.info("removeAllInRel(Rel rel, Collection bos) - start");
        
        
        // Iterates whichever side is smaller. Example: a rel of 3 members with 50 pruned keys
        // scans the rel and then removes the matches, while a rel of 50 with 3 keys probes the rel
        // 3 times.
        if (rel.size() >= bos.size()) {
            Iterator<Object> iter = bos.iterator();
            while(iter.hasNext()) {
                BusinessEntity bo = (BusinessEntity) iter.next();
                if (rel.contains(bo)) {
                    rel.remove(bo);
                }
            }
        } else {
            // Matches are collected first and removed afterwards so that the rel is not changed
            // while it is being iterated.
            Iterator iter = rel.iterator();
            List<BusinessEntity> toBeRemoved = new LinkedList<BusinessEntity>();
            while (iter.hasNext()) {
                BusinessEntity bo = (BusinessEntity) iter.next();
                if (bos.contains(bo)) {
                    toBeRemoved.add(bo);
                }
            }
            Iterator<BusinessEntity> iter2 = toBeRemoved.iterator();
            while (iter2.hasNext()) {
                BusinessEntity bo = iter2.next();
                rel.remove(bo);
            }
        }
        
        if (LOGGER.isInfoEnabled()) 
            LOGGER.info("removeAllInRel(Rel rel, Collection bos) - end");
    }
    
    /**
     * Clears all of the rels of the object
     * @param bo - surrogate business object 
     */
    private static void clearAllRels(BusinessEntity bo) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>clearAllRels(BusinessEntity bo=" + bo + ")");

        ClassInformationManager clsInfoMgr = Ta.getClassInformationManagerImpl();
        ClassInformation clsInfo = clsInfoMgr.getClassInformation(bo.getClassId());
        
        List relInfos = clsInfo.getRelInformations();
        int relInfosSize = relInfos.size();
        for (int i=0; i<relInfosSize; i++) {
            RelInformation relInfo = (RelInformation)relInfos.get(i);
            if (relInfo.isTraversable()) {
                RelInformation otherSideRelInfo = relInfo.getOtherSideRelInformation();
                if (otherSideRelInfo.getRelType() != RelInformation.AGGREGATION) {
                    String relName = relInfo.getName();
                    Rel rel = RelRef.create(bo.ref(), relName);
                    rel.clear();
                }
            }
        }
    }
    
    void recordNotSurrogateAndDontImport(BusinessEntity transientImportBO) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>recordNotSurrogateAndDontImport(BusinessEntity transientImportBO="
                    + transientImportBO.getOid() + ")");
        // Kept only in this set; it does not touch the export mapping or the pruned maps.
        this.notSurrogateAndDontImportBOs.add(transientImportBO);
    }
    
    Set<BusinessEntity> getNotSurrogateAndDontImportBOs() {
        return Collections.unmodifiableSet(this.notSurrogateAndDontImportBOs);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName() + " : ");
        sb.append(toStingForLog());
        return sb.toString();
    }

    public StringBuffer toStingForLog() {
        StringBuffer sb = new StringBuffer(TextUtils.LS
                + "        ExportFileOid          ImportOid             IsUpdateSurrogate   IsReadOnlySurrogate");
        // Calls isUpdateSurrogateBO and isMinimalRelUpdateSurrogate for every entry, so building
        // this string logs once per row when info is enabled. It also fails if the export mapping
        // has not been set.
        MapIterator exportOidToImportBOIter = this.exportOidToImportBO.mapIterator();
        while (exportOidToImportBOIter.hasNext()) {
            Oid exportFileOid = (Oid) exportOidToImportBOIter.next();
            BusinessEntity importBO = (BusinessEntity) exportOidToImportBOIter
                    .getValue();
            sb.append(TextUtils.LS + "        " + exportFileOid + "<-->"
                    + importBO.getOid() + "    "
                    + isUpdateSurrogateBO(importBO) + "                "
                    + isMinimalRelUpdateSurrogate(importBO));
        }
        sb.append(TextUtils.LS+TextUtils.LS+"    Pruned Surrogates");
        sb.append(TextUtils.LS+"    TransientOid           SurrogateOid(or TransientOid if not surrogate)");
        Iterator<Object> prunedSurrogates = prunedTransientsToSurrogateBOs.keySet().iterator();
        while (prunedSurrogates.hasNext()) {
            BusinessEntity transientBO = (BusinessEntity) prunedSurrogates.next();
            BusinessEntity surrogateBO = (BusinessEntity) prunedTransientsToSurrogateBOs.get(transientBO);
            // A pruned transient without a surrogate was stored with a null value, so it prints as
            // null.
            Oid surrogateOid = null;
            if (surrogateBO != null) {
                surrogateOid = surrogateBO.getOid();
            }
            sb.append(TextUtils.LS+"    "+transientBO.getOid() + "    "+surrogateOid);
        }

        return sb;
    }

}
