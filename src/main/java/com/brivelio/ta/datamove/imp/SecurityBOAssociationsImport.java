package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.SecurityRelInfo;
import com.brivelio.ta.datamove.imp.bomerge.BusinessEntityMerger;
import com.brivelio.ta.datamove.imp.bomerge.FindSurrogateResult;
import com.brivelio.ta.security.SecurityUtils;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSPrivilegeHolderLink;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.datamove.DataMoveConfigHelper;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.timer.Timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.BidiMap;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Repoints the security references of imported application BOs at users and groups of the target
 * database, then discards the imported security BOs.
 */
public class SecurityBOAssociationsImport {

	private static final Logger LOGGER = Logger
			.getLogger(LogUtils.loggerName(SecurityBOAssociationsImport.class.getName()));

	private static final Logger LOGGER_DATA_MOVE = Logger
			.getLogger(LogUtils.loggerNameDatamove(SecurityBOAssociationsImport.class.getName()));

	/** Redirects the security associations of the imported BOs to security BOs
	 * of the target database and drops the imported security BOs.
	*/
	static void processOnImport(DataMoveContainer dataMoveContainer) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>processOnImport(DataMoveContainer dataMoveContainer)");
		}
		String securityAssociationsImport = "SecurityAssociationsImport";
		// The timer is stopped only inside the branch below, so when no security rels are
		// configured it is started and never stopped.
		Timer.start(securityAssociationsImport, LOGGER_DATA_MOVE, "processOnImport");
		DataMoveConfig config = dataMoveContainer.getDataMoveConfig();
		Set securityRels = config.getSecurityRels();
		// With no security rels configured, nothing is rewritten and the imported security BOs are
		// left in the container.
		if (securityRels != null && securityRels.size() > 0) {

			//configure the surrogate keys used to look up security BOs
			DataMoveConfigHelper.configureSecurityBOSurrogateKeys(config);

			//find all list of association classes that contain security rel attributes. Normally;
			//each association in the security rel list will be mapped to a single association
			//but that assumption cannot be made for data move files imported so this is done
			//defensively
			Iterator secRelsIter = securityRels.iterator();
			Set appBOClassIDsWithSecRel = new HashSet();
			while (secRelsIter.hasNext()) {
				SecurityRelInfo secRelInfo = (SecurityRelInfo) secRelsIter.next();
				appBOClassIDsWithSecRel.add(new Integer(secRelInfo.getAppBOClassID()));
			}

			//go through the import files BOs and find:
			//1. all the other security BOs
			//2. get a list of BOs which have security associations

			Set allBOs
				= dataMoveContainer.getAllBusinessObjects();
			Iterator allBOsIter = allBOs.iterator();
			List importTransientSecurityBOs = new ArrayList();
			List appBOsWithSecRels = new ArrayList();
			while (allBOsIter.hasNext()) {
				BusinessEntity bo = (BusinessEntity) allBOsIter.next();
				// Security BOs are never treated as application BOs, even when their class id also
				// appears among the classes carrying security rels.
				if (SecurityUtils.isSecurityBO(bo.getClassId())) {
					importTransientSecurityBOs.add(bo);
				}  else {
					// check if this bo has security associations and store it if it does
					if (appBOClassIDsWithSecRel.contains(new Integer(bo.getClassId()))) {
						appBOsWithSecRels.add(bo);
					}
				}
			}

			//map all import transient security BOs to preexisiting surrogate OIDs
			//in target database
			BusinessEntityMerger boMerger = new BusinessEntityMerger(dataMoveContainer);
			// These lists collect the transient OIDs of users and groups for which no surrogate
			// was found, so the app BOs that point at them can be reported as given a default.
			List<Oid> usersInImportNotFound  = new LinkedList<Oid>();
			List<Oid> departmentsInImportNotFound = new LinkedList<Oid>();

			// Surrogates must be resolved before the app BOs are rewritten, and the security BOs
			// removed only afterwards, because both later steps look them up through the export
			// OID map.
			Map importTransientSecBOToSurrogateOidMap = findSecurityBOSurrogates(
					boMerger, importTransientSecurityBOs, usersInImportNotFound, departmentsInImportNotFound);

			//for each of the BOs with security associations update it to point to
			//the correct security entity
			updateAppBOsSecurityAssociations(appBOsWithSecRels, dataMoveContainer.getExportOidToImportBO(),
					importTransientSecBOToSurrogateOidMap, securityRels, dataMoveContainer,
					usersInImportNotFound, departmentsInImportNotFound);

			//remove all security BOs from BO and OID lists so they are not saved
			removeSecurityBOs(dataMoveContainer);
			Timer.stop(securityAssociationsImport, LOGGER_DATA_MOVE, "processOnImport");
		}
	}

	/**
	 * For each BO passed in, we alter the OsUser/OsGroup to point to a
	 * surrogate OsUser/OsGroup that was passed in. usersInImportNotFound 
	 * and departmentsInImportNotFound represent users and departments and 
	 * we keep separate track of these deliberately. 
	 *  
	 * @param appBOsWithSecRels
	 * @param exportOidToImportBO
	 * @param importTransientSecBOToSurrogateOid
	 * @param securityRels
	 * @param container 
	 * @param usersInImportNotFound All users that were not found among those in both the database and the import file
	 * @param departmentsInImportNotFound All deptmts that were not found among those in both the database and the import file
	 */
	private static void updateAppBOsSecurityAssociations(List appBOsWithSecRels,
			BidiMap exportOidToImportBO, Map importTransientSecBOToSurrogateOid,
			Set securityRels, DataMoveContainer container, List<Oid> usersInImportNotFound, List<Oid> departmentsInImportNotFound) {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>updateAppBOsSecurityAssociations(List appBOsWithSecRels, BidiMap exportOidToImportBO, Map importTransientSecBOToSurrogateOidMap)");
		}

		//for each BO with a security association
		int appBOsWithSecRelsSize = appBOsWithSecRels.size();
		for (int i = 0; i < appBOsWithSecRelsSize; i++) {
			BusinessEntity appBO = (BusinessEntity) appBOsWithSecRels.get(i);

			//with each of it security relationships
			Iterator secRelsIter = securityRels.iterator();
			while (secRelsIter.hasNext()) {
				SecurityRelInfo secRelInfo = (SecurityRelInfo) secRelsIter
					.next();

				//if this security rel is on appBO
				if (secRelInfo.getAppBOClassID() == appBO.getClassId()) {
					//get the reference to the old security BO (security BO as in
					//security object, not old BO)
					int secClassID = ((Number) appBO.get(secRelInfo
								.getCAttributeName())).intValue();
					long secIndexID = ((Number) appBO.get(secRelInfo
								.getIAttributeName())).longValue();

					//ensure this attribute is indeed set
					if (!SecurityUtils.isSecurityBO(secClassID) || secIndexID <= 0) {
						continue;
					}

					//transform that attribute pair into an OID
					Oid persistentSecOidFromExportFile = new Oid(true, true,
							secClassID, secIndexID);

					// Map the security OID from the file to its transient import BO and
					// record the app BO if that user or department was not found and
					// is therefore assigned a default.
					Oid transientSecOid = ((BusinessEntity) container.getExportOidToImportBO().get(
							persistentSecOidFromExportFile)).getOid();

					// One app BO can be added several times if more than one of its rels points at
					// an unresolved user.
					if (usersInImportNotFound.contains(transientSecOid)) {
						container.getBOsAssignedDefaultUser().add(appBO);
					}

					if (departmentsInImportNotFound.contains(transientSecOid)) {
						container.getBOsAssignedDefaultDepartment().add(appBO);
					}

					//query the old security objects map to find the new
					//BO based on the old BO
					BusinessEntity importSecBO
						= (BusinessEntity) exportOidToImportBO.get(persistentSecOidFromExportFile);

					//this map holds a mapping from the transient security BO to its
					//surrogate oid or to a default security BO
					Oid surrogateSecOid = (Oid) importTransientSecBOToSurrogateOid
						.get(importSecBO);
					//alter the old BO's security reference to point to
					//a surrogate security BO that was passed in
					if (LOGGER.isEnabledFor(Level.WARN)) {
						LOGGER.warn(
								new StringBuilder()
								.append("Found Security Association on BO ")
								.append(appBO.getOid())
								.append(" for sec rel [")
								.append(secRelInfo)
								.append("]")
								.append(" security surrogate oid=")
								.append(surrogateSecOid).toString());
					}
					// Without a surrogate or default there is no target, so the reference is left
					// as it is.
					if (surrogateSecOid == null) {
						LOGGER.warn("No surrogate or default security BO for " + persistentSecOidFromExportFile);
						continue;
					}
					// Both attributes are overwritten together so that the class and index always
					// describe the same target security BO.
					appBO.set(secRelInfo.getCAttributeName(), surrogateSecOid
							.getClassId());
					appBO.set(secRelInfo.getIAttributeName(), surrogateSecOid
							.getIndexId());
				}
			}
		}
	}

	/**
	 * Builds a map from each transient security BO to a target OID: its surrogate, or for
	 * unresolved users and groups the configured default.
	 */
	private static Map findSecurityBOSurrogates(BusinessEntityMerger boMerger,
			List importTransientSecurityBOs, List<Oid> usersInImportNotFound, List<Oid> departmentsInImportNotFound) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>findSecurityBOSurrogates(BusinessEntityMerger boMerger, List importTransientSecurityBOs)");
		}
		Map importTransientSecBOToSurrogateOidMap = new HashMap();
		int secBOsSize = importTransientSecurityBOs.size();
		for (int i = 0; i < secBOsSize; i++) {
			BusinessEntity secBO = (BusinessEntity) importTransientSecurityBOs
				.get(i);

			//we don't try and map OsSecurityProfile BOs (class 1025) to surrogates
			if (secBO.getClassId() != OSPrivilegeHolderLink.CLASSID) {

				//call the business entity merger to try and find a BO
				FindSurrogateResult surrogateResult = boMerger.findSurrogateBO(secBO);
				if (surrogateResult != null && surrogateResult.isSurrogateBO()) {
					importTransientSecBOToSurrogateOidMap.put(secBO,
							surrogateResult.getSurrogateOid());
				}
				// No surrogate found: record the user/department as not found
				// and map it to the default user/department.
				else if (surrogateResult == null) {
					switch(secBO.getClassId()) {
					case OSUser.CLASSID:  //USER
						// The contains check keeps each OID only once in the list, although each
						// lookup is a linear scan of the LinkedList.
						if (!usersInImportNotFound.contains(secBO.getOid()))
							usersInImportNotFound.add(secBO.getOid());						
						// getDefaultUser() is called for every unresolved user, and each call
						// queries the database and may create the default user.
						importTransientSecBOToSurrogateOidMap.put(secBO,
								SecurityBODefaults.getDefaultUser());
						break;
					case OSGroup.CLASSID: // GROUP
						if (!departmentsInImportNotFound.contains(secBO.getOid()))
							departmentsInImportNotFound.add(secBO.getOid());
						importTransientSecBOToSurrogateOidMap.put(secBO,
								SecurityBODefaults.getDefaultDepartment());
						break;
					default:   // other security BOs get no default
						break;
					}			
				} else {
					LOGGER.error("Non Security BO referenced while expecting Security BO");
				}
			}
		}
		return importTransientSecBOToSurrogateOidMap;
	}

	private static void removeSecurityBOs(DataMoveContainer dataMoveContainer) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>removeSecurityBOs(DataMoveContainer dataMoveContainer)");
		}
		//remove all security BOs from list of BOs
		Iterator allBOsIter = dataMoveContainer.getAllBusinessObjects()
			.iterator();
		while (allBOsIter.hasNext()) {
			BusinessEntity bo = (BusinessEntity) allBOsIter.next();
			if (SecurityUtils.isSecurityBO(bo.getClassId())) {
				// Removal goes through the iterator so the set is not modified while it is being
				// walked.
				allBOsIter.remove();
			}
		}

		//remove all security BO mappings from export OID to import BO
		Iterator exportToImportIter = dataMoveContainer.getExportOidToImportBO().keySet()
				.iterator();
		while (exportToImportIter.hasNext()) {
			Oid exportOid = (Oid) exportToImportIter.next();

			// The export map is filtered by the class id of the export OID, not of the imported
			// BO.
			if (SecurityUtils.isSecurityBO(exportOid.getClassId())) {
				exportToImportIter.remove();
			}
		}
	}
}
