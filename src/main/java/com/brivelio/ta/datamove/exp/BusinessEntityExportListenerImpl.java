/*
 * Export listener that prepares and filters business objects for a data move. Before each export
 * it logs the object's id and class name to a separate data-move log, then reads the object from
 * the Workspace if it still needs loading. The veto check excludes objects whose class id is in
 * the data-move config's veto list, and OS users flagged as external. After export it only logs.
 */
package com.brivelio.ta.datamove.exp;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.datamove.event.BusinessEntityExportEvent;
import com.brivelio.ta.datamove.event.BusinessEntityExportListener;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Logger;

public class BusinessEntityExportListenerImpl implements
		BusinessEntityExportListener {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BusinessEntityExportListenerImpl.class
			.getName()));
	/**
	 * Separate data-move logger, so per-object export lines can be enabled apart from the general
	 * trace logger.
	 */
	private static final Logger LOGGER_DATA_MOVE = Logger.getLogger(LogUtils.loggerNameDatamove(BusinessEntityExportListenerImpl.class
			.getName()));

	@Override
	public void beforeExport(
			BusinessEntityExportEvent businessEntityExportEvent) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>beforeExport(BusinessEntityExportEvent businessEntityExportEvent="
					+ businessEntityExportEvent + ")");
		}

		if (LOGGER_DATA_MOVE.isInfoEnabled()) {
            TaBusinessEntity exportBO = businessEntityExportEvent
                    .getExportBusinessEntity();
            // The class id is turned into a readable class name only for the log line.
            String boClassName = Factory.getBoClassName(exportBO.getClassId());
            LOGGER_DATA_MOVE.info("    exporting BO - [" + exportBO.getOid() + "] - " + boClassName);
            // Logged only when debug is on; it is nested inside the info check, so it never prints
            // if info is off.
            LOGGER_DATA_MOVE.debug("        " + exportBO);
		}

		//Make sure the BO being exported has its attribute values loaded.
		TaBusinessEntity exportBO = businessEntityExportEvent.getExportBusinessEntity();
		// Reads only objects flagged as needing a read, so already-loaded objects are not read
		// again.
		if(exportBO.isNeedToRead()) {
			Workspace.read(exportBO);
		}
	}

	/**
	 * Vetoes the export of BOs whose classId is in the configured veto list,
	 * and of external users.
	 */
	@Override
	public boolean vetoOnExport(
			BusinessEntityExportEvent businessEntityExportEvent) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("vetoOnExport(BusinessEntityExportEvent businessEntityExportEvent="
					+ businessEntityExportEvent + ") - start");
		}

		// here we check to see if the BO is in the veto list
		List boExcludeListByClassIdList = businessEntityExportEvent.getDataMoveContainer().getDataMoveConfig().getBoVetoByClassId();
		
		TaBusinessEntity bo = businessEntityExportEvent.getExportBusinessEntity();
		
		// A class-id match vetoes at once and skips the user check below; returning true means the
		// object is not exported.
		if (boExcludeListByClassIdList.contains(bo.getClassId())) {
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("Veto BO [" + bo.getOid() + "] because the classId [" + bo.getClassId() + "]"
								+ "is configured to be ignored.");
			}
			return true;
		}
		
		// Only OS users are checked for the external flag; any other object that reached this
		// point is exported.
		if(bo instanceof OSUser) {
			OSUser osUser = (OSUser) bo;
			if(osUser.getExternalUser()) {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("Veto external user : " + osUser.getOid());
				}
				return true;
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("vetoOnExport(BusinessEntityExportEvent) - end - return value=false");
		}
		return false;
	}

	/**
	 * Only logs entry; no work is done after export.
	 */
	@Override
	public void afterExport(
			BusinessEntityExportEvent businessEntityExportEvent) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>afterExport(BusinessEntityExportEvent businessEntityExportEvent="
					+ businessEntityExportEvent + ")");
		}

	}

}
