package com.brivelio.ta.datamove.imp.bomerge;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.datamove.imp.ExportToImportOidMapping;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.security.bo.OSPrivilegeHolderLink;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.timer.Timer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.MapIterator;
import org.apache.log4j.Logger;

/**
 * Merges transient import objects into matching persistent surrogate objects: it copies attributes
 * and moves the members of traversable Rels from import objects onto their surrogates. One
 * instance works against one DataMoveContainer, which also feeds the surrogate finder.
 */
public class BusinessEntityMerger {

	private final static Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(BusinessEntityMerger.class.getName()));
	
	private final static Logger LOGGER_DATAMOVE = Logger.getLogger(LogUtils
			.loggerNameDatamove(BusinessEntityMerger.class.getName()));

	private DataMoveContainer dataMoveContainer;

	private FindSurrogateBOController findSurrogateController;
	
	/**
	 * Private default constructor - cannot be accessed
	 */
	private BusinessEntityMerger() {
		throw new UnsupportedOperationException(
				"Cannot call default constructor of: " + getClass().getName());
	}

	public BusinessEntityMerger(DataMoveContainer dataMoveContainer) {
		this.dataMoveContainer = dataMoveContainer;
		this.findSurrogateController = new FindSurrogateBOController(dataMoveContainer);
	}

	/**
	 * Copies the transient import object's state onto the surrogate. The surrogate is locked and
	 * the lock committed before setStateTo, so the change happens under a held lock. A lock
	 * conflict comes out as AlreadyLockedException before any state is copied.
	 */
	public void mergeSurrogateBOAttributes(Workspace workspace,
			BusinessEntity transientImportBO, BusinessEntity surrogateBO, boolean requiresSave) 
			throws AlreadyLockedException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>findAndMergeSurrogateBO(Workspace workspace,BusinessEntity transientImportBO="
							+ transientImportBO + ", BusinessEntity surrogateBO="
							+ surrogateBO.getOid() + ")");
		}
		
		//
		// Update the surrogate object's attributes with the transient export
		// object's attributes
		workspace.lock(surrogateBO);
		workspace.commitLocks();
		surrogateBO.setStateTo(transientImportBO);
		
		// When requiresSave is false, the merged state stays in memory and is left for the caller
		// to save.
		if (requiresSave) {
			workspace.save(surrogateBO);
		}
		
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<findAndMergeSurrogateBO(BusinessEntity transientImportBO="
							+ transientImportBO.getOid()
							+ ", BusinessEntity surrogateBO=" + surrogateBO
							+ ")");
		}
	}

	/**
	 * Find any Surrogate BO matching the given transient import BO (using key attributes).
	 * 
	 * @param transientImportBO
	 *            - the transient import BO
	 */
	public FindSurrogateResult findSurrogateBO(BusinessEntity transientImportBO) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>findSurrogateBO(BusinessEntity transientImportBO="
					+ transientImportBO.getOid() + ")");
		}
		// A null result and a result with no surrogate Oid both mean that no surrogate was
		// matched.
		FindSurrogateResult surrogateResult = findSurrogateController.findSurrogateKeyMatch(transientImportBO,
				this.dataMoveContainer);

		// This is only used for logging. It is looked up by value in the export-Oid-to-import-BO
		// map, so it can be null when the import BO is not mapped.
		Oid exportFileOid = (Oid) this.dataMoveContainer.getExportOidToImportBO().getKey(transientImportBO);
		
		
		//
		// If a Surrogate object is found - make sure it is persistent and
		// its values are read
		if (surrogateResult != null && surrogateResult.getSurrogateOid() != null) {
			
			Oid surrogateOid = surrogateResult.getSurrogateOid();
			BusinessEntity surrogateBO = (BusinessEntity) Factory.getObject(surrogateOid);
			String errMsg = null;
			// A transient surrogate cannot take the merge. The error is recorded first and thrown
			// only after the dirty check, so a dirty object is still re-read before the exception
			// leaves.
			if (surrogateBO.isTransient()) {
				errMsg = "Found surrogate BO ["+surrogateOid+"] but is transient";
			}
			if (surrogateBO.isDirty()) {
				// Discards unsaved in-memory changes so that the surrogate holds its stored values
				// before it is merged.
				Workspace.read(surrogateBO);
			}
			if (errMsg != null) {
				throw new DataMoveException(errMsg);
			}
			
			if (LOGGER_DATAMOVE.isInfoEnabled()) {
				String isReadSurrogate = "";
				if (surrogateResult.isMinimalRelUpdateNoAttsSurrogate()) {
					isReadSurrogate = "read-only ";
				}
				LOGGER_DATAMOVE.info("Found "+isReadSurrogate+"surrogate BO ["+surrogateBO.getOid()+"] "+
						"for export file BO [" + exportFileOid +"]"+
						" - transient import Oid ["+transientImportBO.getOid()+"]");
			}
		} else {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("no surrogate match for import BO="
						+ transientImportBO.getOid() + ")");
			}
			
			// The finder can decide that the object is neither a surrogate nor to be imported.
			// That result is only logged here, and the caller acts on it.
			if (surrogateResult != null && surrogateResult.isNotSurrogateAndDontImport()) {
				//
				// Found NOT surrogate for the given transient import BO
				LOGGER_DATAMOVE.info("Not surrogate and DONT create for export file BO ["
						+exportFileOid+"]"+
						" - transient import Oid ["+transientImportBO.getOid()+"]");
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<findSurrogateBO(BusinessEntity transientImportBO="
					+ transientImportBO.getOid() + "), return="+surrogateResult);
		}
		return surrogateResult;
	}
	
	/**
	 * For each of the _minimal_rel_update_surrogate_ BOs, replace the BOs that
	 * they reference (in a traversable relationship) with the surrogate BO
	 * 
	 * 
	 * @param ws
	 * @param exportToImportOidMapping
	 * @throws AlreadyLockedException
	 */
	public void mergeMinimalUpdateRelSurrogateRels(Workspace ws, 
			ExportToImportOidMapping exportToImportOidMapping) throws AlreadyLockedException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>mergeReadOnlySurrogateRels(Workspace ws,ExportToImportOidMapping exportToImportOidMapping)");
		}
		
		// Setting the property ta.DontMergeROSurrogateRels to "true", in any letter case, turns
		// off this whole step. That is logged at error level so that it stands out.
		String propMerge = TaProperties.getInstance().getProperty("ta.DontMergeROSurrogateRels");
		if (propMerge != null && propMerge.equalsIgnoreCase("true")) {

			LOGGER.error("Warning: Not updating read-only surrogate rels as property" +
					"ta.DontMergeROSurrogateRels is set to true");
			return;
		}
		
		String timerMergeSurrogateBORels = "MergeReadOnlySurrogateBORels";
		Timer.start(timerMergeSurrogateBORels, LOGGER_DATAMOVE, "MergeReadOnlySurrogateBORels");
		
		ClassInformationManager clsInfoMgr = Ta.getClassInformationManagerImpl();
		
		//
		// Read only surrogate Rels are any traversable rels that reference
		// minimal rel updates BOs
		Map transientImportToMinimalRelUpdateSurrogateBOsMap = 
				exportToImportOidMapping.getTransientImportToMiminalRelUpdatesSurrogateBOs();
		
		Iterator minimalRelUpdateSurrogatesIter = transientImportToMinimalRelUpdateSurrogateBOsMap.keySet().iterator();
		while (minimalRelUpdateSurrogatesIter.hasNext()) {
			BusinessEntity transientImportBO = (BusinessEntity) minimalRelUpdateSurrogatesIter
					.next();
			BusinessEntity minimalRelUpdateSurrogateBO = (BusinessEntity) transientImportToMinimalRelUpdateSurrogateBOsMap
					.get(transientImportBO);

			int classId = transientImportBO.getClassId();
			ClassInformation clsInfo = clsInfoMgr
					.getClassInformation(classId);
			List relInfos = clsInfo.getRelInformations();
			int relInfosSize = relInfos.size();

			if (LOGGER_DATAMOVE.isInfoEnabled()) {
				LOGGER_DATAMOVE.info("Setting Rels for minimal rel update surrogate BO ["
								+ minimalRelUpdateSurrogateBO.getOid()
								+ "] from export BO ["
								+ transientImportBO.getOid()
								+ "]");
			}

			for (int i = 0; i < relInfosSize; i++) {
				RelInformation relInfo = (RelInformation) relInfos.get(i);
				// Non-traversable Rels are never merged here.
				if (relInfo.isTraversable()) {
					mergeMinimalRelUpdateSurrogateRel(ws, relInfo, transientImportBO,
							minimalRelUpdateSurrogateBO, exportToImportOidMapping);
				}
			}
		}
		
		Timer.stop(timerMergeSurrogateBORels, LOGGER_DATAMOVE, "MergeReadOnlySurrogateBORels");
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<mergeReadOnlySurrogateRels(Map transientImportToSurrogateBOs)");
		}
	}

	
	/**
	 * Using exportToImportOidMapping, manage the Rels datamove
	 * 
	 * Note: SurrogateBOs will have inverse Rels updated with a database Oids
	 * 
	 * @param ws
	 * @param exportToImportOidMapping
	 * @throws AlreadyLockedException
	 */
	public void mergeUpdateSurrogateRels(Workspace ws, 
			ExportToImportOidMapping exportToImportOidMapping) throws AlreadyLockedException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>mergeUpdateSurrogateRels(Workspace ws,ExportToImportOidMapping exportToImportOidMapping)");
		}
		String timerMergeSurrogateBORels = "MergeUpdateSurrogateBORels";
		Timer.start(timerMergeSurrogateBORels, LOGGER_DATAMOVE, "MergeUpdateSurrogateBORels");

		ClassInformationManager clsInfoMgr = Ta.getClassInformationManagerImpl();
		BidiMap transientImportToUpdateSurrogateBOs = 
				exportToImportOidMapping.getTransientImportToUpdateSurrogateBOs();

		// The BidiMap is keyed by transient import BO, so getValue() gives its update surrogate.
		MapIterator updateSurrogatesIter = transientImportToUpdateSurrogateBOs.mapIterator();
		while (updateSurrogatesIter.hasNext()) {

			BusinessEntity transientImportBO = (BusinessEntity) 
				updateSurrogatesIter.next();

			BusinessEntity updateSurrogateBO = (BusinessEntity) 
				updateSurrogatesIter.getValue();

			int classId = transientImportBO.getClassId();
			ClassInformation clsInfo = clsInfoMgr.getClassInformation(classId);
			List relInfos = clsInfo.getRelInformations();
			int relInfosSize = relInfos.size();

			if (LOGGER_DATAMOVE.isInfoEnabled()) {
				LOGGER_DATAMOVE.info("Setting Rels for update surrogate BO ["
								+ updateSurrogateBO.getOid() + "] from export BO ["
								+ transientImportBO.getOid() + "]");
			}

			for (int i = 0; i < relInfosSize; i++) {
				RelInformation relInfo = (RelInformation) relInfos.get(i);
				if (relInfo.isTraversable()) {
					mergeUpdateSurrogateRel(ws, relInfo, transientImportBO, 
							updateSurrogateBO, transientImportToUpdateSurrogateBOs, 
							exportToImportOidMapping);
				}
			}
		}
		
		updateSurrogatesIter = null;
		transientImportToUpdateSurrogateBOs = null;
		
		Timer.stop(timerMergeSurrogateBORels, LOGGER_DATAMOVE, "MergeUpdateSurrogateBORels");

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<mergeUpdateSurrogateRels(Map transientImportToSurrogateBOs)");
		}
	}

	/**
	 * Go through all the Rels in every export BO in the container. Replace the referencing
	 * of the non surrogate, but update surrogate objects, with the update surrogate objects.
	 * 
	 * @param ws
	 * @param exportToImportOidMapping
	 * @throws AlreadyLockedException
	 */
	public void mergeNonSurrogateRels(Workspace ws,
			ExportToImportOidMapping exportToImportOidMapping) throws AlreadyLockedException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>mergeNonSurrogateRels(Workspace ws,ExportToImportOidMapping exportToImportOidMapping)");
		}
		String timerMergeNonSurrogateBORels = "MergeNonSurrogateRels";
		Timer.start(timerMergeNonSurrogateBORels, LOGGER_DATAMOVE, "MergeNonSurrogateRels");

		ClassInformationManager clsInfoMgr = Ta.getClassInformationManagerImpl();
		Iterator importBOsIter = exportToImportOidMapping.getExportOidToImportBO().values().iterator();
		while (importBOsIter.hasNext()) {
			BusinessEntity importBO = (BusinessEntity) importBOsIter.next();
			
			if (exportToImportOidMapping.isUpdateSurrogateBO(importBO) ||
					exportToImportOidMapping.isMinimalRelUpdateSurrogate(importBO)) {
				//
				// Ignore all surrogate BOs, only worry about normal import BOs
				continue;
			}

			int classId = importBO.getClassId();

			ClassInformation clsInfo = clsInfoMgr.getClassInformation(classId);
			List relInfos = clsInfo.getRelInformations();
			int relInfosSize = relInfos.size();

			for (int i = 0; i < relInfosSize; i++) {
				RelInformation relInfo = (RelInformation) relInfos.get(i);
				if (!relInfo.isTraversable()) {
					//
					// Only interested in traversable rels
					continue;
				}
				String relName = relInfo.getName();
				Rel importRel = RelRef.create(importBO.ref(),relName);
				
				// The loop iterates over a copy of importRel, so removing from and adding to
				// importRel does not disturb the iteration.
				List importRelBOsList = new ArrayList();
				for (int j = 0; j < importRel.size(); j++) {
					importRelBOsList.add(importRel.get(j));
				}
				Iterator iterator = importRelBOsList.iterator();
				while (iterator.hasNext()) {
					BusinessEntity relBO = (BusinessEntity) iterator.next();
					if (relBO.isTransient()) {
						BusinessEntity surrogateRelBO = (BusinessEntity) 
							exportToImportOidMapping.getTransientImportToUpdateSurrogateBOs().get(relBO);
						if (surrogateRelBO != null) {
							relRemove(ws,importRel,relBO);
							relAdd(importRel,surrogateRelBO);
						}
					}
				}
			}
		}
		
		Timer.stop(timerMergeNonSurrogateBORels, LOGGER_DATAMOVE, "MergeNonSurrogateRels");

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<mergeNonSurrogateRels(Map transientImportToSurrogateBOs)");
		}
	}
	
	/**
	 * Do the basics (clear existing out of context import objects and add new
	 * import bos from export objects)
	 * 
	 * @param ws
	 * @param relInfo
	 * @param transientImportBO -
	 *            contains the Rel that needs merging from the transient surrogate BO
	 * @param updateSurrogateBO
	 * @param transientImportToUpdateSurrogateBOs
	 * @param exportToImportOidMapping -
	 *            contains mapping of export notative Oid to import transient BO
	 * @throws AlreadyLockedException
	 */
	private void mergeUpdateSurrogateRel(Workspace ws,
			RelInformation relInfo,
			BusinessEntity transientImportBO,
			BusinessEntity updateSurrogateBO,
			Map transientImportToUpdateSurrogateBOs,
			ExportToImportOidMapping exportToImportOidMapping) 
			throws AlreadyLockedException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>mergeUpdateSurrogateRel(RelInformation relInfo="
					+ relInfo.getName() + ", exportFileBO="
					+ transientImportBO.getOid() + ", updateSurrogateBO="
					+ updateSurrogateBO.getOid() + ""+
					",Map transientImportToUpdateSurrogateBOs" +
					",ExportToImportOidMapping exportToImportOidMapping)");
		}

		String relName = relInfo.getName();

		//
		// Create a Rel involving the surrogate BO; its existing objects
		// may be cleared below.
		Rel surrogateRel = RelRef.create(updateSurrogateBO.ref(),relName);
		
		//
		// Determine whether existing objects from the surrogate and the source BO object need 
		// to be cleared.
		// Rules are:
		// #1 only clear and update Rels not excluded or explicitly to be deleted
		// #2 clear Rel if it is excluded but deletion required explicitly
		boolean clearRel = true;
		// The relExcluded value computed here is only logged; the clearing decision below comes
		// from isRelDeleteOnImport alone.
		boolean relExcluded = dataMoveContainer.getDataMoveConfig().isRelExcluded(relInfo);
		boolean relExcludedAndDeleteOnImport = dataMoveContainer.getDataMoveConfig()
			.isRelExcludedAndDeleteOnImport(relInfo);
		
		if (relExcluded && !relExcludedAndDeleteOnImport) {
			clearRel = false;
		}
			
		//
		// Determine if the Rel should be cleared
		// - Rel must be "deletable on import"
		clearRel = dataMoveContainer.getDataMoveConfig()
						.isRelDeleteOnImport(relInfo);
		if (LOGGER_DATAMOVE.isInfoEnabled()) {
			LOGGER_DATAMOVE.info("    " + relName + ", clearRel="
					+ clearRel + " ,relExcluded=" + relExcluded);
		}
		
		if (clearRel) {
			clearSurrogateRel(ws, surrogateRel, exportToImportOidMapping);
		}
	
		//
		// Remove all transient bos in the export BO Rel and add the corresponding 
		// surrogate BO (if they exist)
		Rel<BusinessEntity> exportBORel = RelRef.create(
				transientImportBO.ref(), relName);
		int exportBORelSize = exportBORel.size();
		
		//
		// Copy list, so as to remove transient rel bos & add surrogate BOs while iterating through it
		// Avoid concurrent modification exception
		List exportRelBOsList = new ArrayList();
		for (int j = 0; j < exportBORelSize; j++) {
			BusinessEntity exportRelBO = exportBORel.get(j);
			exportRelBOsList.add(exportRelBO);
		}
		
		// A member that maps to an update surrogate is represented by that surrogate, which is
		// added once, and the member itself stays in the export Rel. Minimal-rel-update surrogates
		// are left out, because mergeMinimalUpdateRelSurrogateRels handles them.
		for (int j = 0; j < exportBORelSize; j++) {
			BusinessEntity exportRelBO = (BusinessEntity) exportRelBOsList.get(j);
			BusinessEntity surrogateRelBO = (BusinessEntity) 
					transientImportToUpdateSurrogateBOs.get(exportRelBO);
			if (surrogateRelBO != null) {
				//
				// Adding surrogate BO, preventing duplicates
				if (!surrogateRel.contains(surrogateRelBO)) {
					relAdd(surrogateRel, surrogateRelBO);
				}
			} else if (!exportToImportOidMapping.isMinimalRelUpdateSurrogate(exportRelBO)
			  					&& !surrogateRel.contains(exportRelBO)) {
				//
				//
				// Simple add, not a surrogate mapping & not already in surrogate rel
				relRemove(ws, exportBORel, exportRelBO);
				relAdd(surrogateRel, exportRelBO);
			}
		}

	}

	/**
	 * Add any new transient BOs from the export BO Rel into the Rel of the
	 * minimal rel update surrogate BO
	 * 
	 * @param ws
	 * @param relInfo
	 * @param transientImportBO
	 * @param miminmalRelUpdateSurrogateBO
	 * @param exportToImportOidMapping
	 * @throws AlreadyLockedException
	 */
	private void mergeMinimalRelUpdateSurrogateRel(Workspace ws,
			RelInformation relInfo, BusinessEntity transientImportBO,
			BusinessEntity miminmalRelUpdateSurrogateBO,
			ExportToImportOidMapping exportToImportOidMapping)
			throws AlreadyLockedException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER
					.info(">>mergeMinimalRelUpdateSurrogateRel(RelInformation relInfo="
							+ relInfo.getName()
							+ ", exportFileBO="
							+ transientImportBO.getOid()
							+ ", miminmalRelUpdateSurrogateBO="
							+ miminmalRelUpdateSurrogateBO.getOid()
							+ ",ExportToImportOidMapping exportToImportOidMapping)");
		}

		String relName = relInfo.getName();

		//
		// Create a Rel involving the surrogate BO
		Rel surrogateRel = RelRef.create(miminmalRelUpdateSurrogateBO.ref(), relName);

		// 
		// Excluded Rels aren't modified
		boolean relExcluded = dataMoveContainer.getDataMoveConfig().isRelExcluded(relInfo);
		// The return comes after surrogateRel is created, so an excluded Rel is built but left
		// unchanged.
		if (relExcluded) {
			return;
		}
		
		//
		// Move the export BO Rel objects to the surrogate Rel
		Rel<BusinessEntity> exportBORel = RelRef.create(
				transientImportBO.ref(), relName);
		int exportBORelSize = exportBORel.size();

		//
		// Copy list, so as to remove transient rel bos while iterating through
		// it
		// Avoid concurrent modification exception
		List<BusinessEntity> exportRelBOsList = new ArrayList<BusinessEntity>();
		for (int j = 0; j < exportBORelSize; j++) {
			BusinessEntity exportRelBO = exportBORel.get(j);
			exportRelBOsList.add(exportRelBO);
		}

		for (int j = 0; j < exportBORelSize; j++) {
			BusinessEntity exportRelBO = exportRelBOsList
					.get(j);

			//
			// Surrogates are processed elsewhere; skip objects already in the surrogate rel
			if (!exportToImportOidMapping.isUpdateSurrogateBO(exportRelBO)
					&& !exportToImportOidMapping.isMinimalRelUpdateSurrogate(exportRelBO)
					&& !surrogateRel.contains(exportRelBO)) {
				//
				// If the foreign key is stored on this side (cardinality one) and
				// the surrogate Rel already holds an object, don't add another one
				if ((relInfo.isForeignKeyStoredThisSide())
						&& surrogateRel.size() > 0) {
					//
					// Not adding unless previous objects removed
					LOGGER_DATAMOVE
							.info("**Not adding import BO ["
									+ exportRelBO.getOid()
									+ "] to minimal-rel update surrogate"
									+ " rel ["
									+ surrogateRel.getOwnerOid()
									+ "->"
									+ surrogateRel.getName()
									+ "] "
									+ " as Rel cardinality is one and there is already object in Rel");

				} else {
					
					//
					// Lock Rel owner BO before proceeding
					ws.lock(miminmalRelUpdateSurrogateBO);
					ws.commitLocks();

					//
					// Simple add, not a surrogate mapping and not already in surrogate rel
					relRemove(ws,exportBORel, exportRelBO);
					relAdd(surrogateRel, exportRelBO);
				}
			}
		}

	}

	/**
	 * Remove objects from surrogateRel if they aren't in exportToImportOidMapping.prunedTransientsToSurrogateBOsValues
	 * 
	 * @param ws
	 * @param surrogateRel
	 * @param exportToImportOidMapping
	 * @throws AlreadyLockedException 
	 */
	private void clearSurrogateRel(Workspace ws, Rel surrogateRel,
			ExportToImportOidMapping exportToImportOidMapping) throws AlreadyLockedException {

		if (LOGGER_DATAMOVE.isInfoEnabled()) {
			LOGGER_DATAMOVE.info("    clearSurrogateRel() relOwnerOid->relName is ["
							+ surrogateRel.getOwner().getOid()
							+ "]->["
							+ surrogateRel.getName() + "]");
		}
		
		int relSize = surrogateRel.size();
		
		//
		// Make a copy of the list to remove object out of
		List removeRelList = new ArrayList();
		for (int i = 0; i < relSize; i++) {
			BusinessEntity relBO = (BusinessEntity) surrogateRel.get(i);
			if (!relBO.isTransient()) {
				
				removeRelList.add(relBO);
			}
		}

		//
		// Remove database objects for database surrogates prior to
		// import or merge (ie if prior import or merge hasn't set them as surrogate BOs)
		int removeRelListSize = removeRelList.size();
		for (int k = 0; k < removeRelListSize; k++) {
			BusinessEntity removeRelBO = (BusinessEntity) removeRelList.get(k);
			if (exportToImportOidMapping.isPrunedSurrogateBO(removeRelBO)) {
				// Only remove a pruned surrogate if it is not a minimal rel update
				// surrogate and the Rel allows pruned updates
				if (!exportToImportOidMapping.isMinimalRelUpdateSurrogate(removeRelBO) &&
					dataMoveContainer.getDataMoveConfig().isAllowedPrunedRelUpdate(
					surrogateRel.getRelInformation())) {
					if (LOGGER_DATAMOVE.isInfoEnabled()) {
						LOGGER_DATAMOVE.info("Removing Rel BO:" + removeRelBO.getOid()
								+" because Rel"+surrogateRel.getRelInformation().getName()+
								", is configured as allowabel prunable");
					}
					relRemove(ws,surrogateRel, removeRelBO);
				} else {
					
					if (LOGGER_DATAMOVE.isInfoEnabled()) {
						LOGGER_DATAMOVE.info("    Surrogate BO ["
								+ surrogateRel.getOwner().getOid()
								+ "] NOT removing Rel BO ["
								+ removeRelBO.getOid()
								+ "] from Rel ["
								+ surrogateRel.getName() + "]"
								+ " as Rel BO is in exportToImportOidMapping.prunedTransientsToSurrogateBOsValues "+
								"(Rel BO maybe minimal Rel update surrogate, read-only surrogate or not in scope of import)");
					}
				}
			} else {

				if (LOGGER_DATAMOVE.isInfoEnabled()) {
					LOGGER_DATAMOVE.info("    Dangling Rel BO. Surrogate BO ["
							+ surrogateRel.getOwner().getOid()
							+ "] removing Rel BO ["
							+ removeRelBO.getOid() + "] from Rel ["
							+ surrogateRel.getName() + "]");
				}
				relRemove(ws,surrogateRel, removeRelBO);
			}

		}
	}
	
	/**
	 * Removes relBO from rel. When the other side's Rel type is 2, the link is removed from
	 * relBO's side instead. A persistent OSPrivilegeHolderLink is deleted outright under a
	 * committed lock rather than unlinked. This may throw AlreadyLockedException.
	 */
	private  void relRemove(Workspace ws,Rel rel, BusinessEntity relBO) throws AlreadyLockedException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>relRemove(Rel rel, BusinessEntity relBO)");
		}
		RelInformation relInfo = rel.getRelInformation();

		RelInformation otherSideRelInfo = relInfo.getOtherSideRelInformation();
		// Rel type 2 on the other side: update the Rel from the other side
		if (otherSideRelInfo.getRelType() == RelInformation.AGGREGATION) {
			TaBusinessEntity ownerBO = rel.getOwner();
			String otherSideRelName = relInfo.getOtherSideRole();
			Rel otherSideRel = relBO.getRelFieldValue(otherSideRelName);
			otherSideRel.remove(ownerBO);
			
		} else if (relBO instanceof OSPrivilegeHolderLink && relBO.isPersistent()) {
			//
			// Special case for persistent OSPrivilegeHolderLink: delete the link
			OSPrivilegeHolderLink link = (OSPrivilegeHolderLink) relBO;
			ws.lock(link);
			ws.commitLocks();
			ws.delete(link);
		} else {
			rel.remove(relBO);
		}
	}
	
	/**
	 * Mirror of relRemove for adding. When the other side's Rel type is 2, the owner is added to
	 * relBO's Rel instead. It takes no lock and has no special case for OSPrivilegeHolderLink.
	 */
	private  void relAdd(Rel rel, BusinessEntity relBO) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>relAdd(Rel rel, BusinessEntity relBO)");
		}
		RelInformation relInfo = rel.getRelInformation();

		RelInformation otherSideRelInfo = relInfo.getOtherSideRelInformation();
		// Rel type 2 on the other side: update the Rel from the other side
		if (otherSideRelInfo.getRelType() == RelInformation.AGGREGATION) {
			TaBusinessEntity ownerBO = rel.getOwner();
			String otherSideRelName = relInfo.getOtherSideRole();
			Rel otherSideRel = relBO.getRelFieldValue(otherSideRelName);
			otherSideRel.add(ownerBO);
		} else {
			rel.add(relBO);
		}
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getName());
		sb.append(Ta.LS + "    dataMoveContainer=" + this.dataMoveContainer);
		sb.append(Ta.LS + "    findSurrogateController=" + this.findSurrogateController);
		return sb.toString();
	}
	


}
