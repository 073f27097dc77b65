/*
 * Logs each imported business entity. The general class logger traces entry into both callbacks.
 * When the data-move logger is at INFO, afterImport writes one line per entity naming its oid, its
 * export-file oid, its class name and whether it came in as a surrogate or a read-only surrogate,
 * and at DEBUG it also writes the entity's full text. beforeImport only traces.
 */
package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.datamove.event.BusinessEntityImportEvent;
import com.brivelio.ta.datamove.event.BusinessEntityImportListener;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public class BusinessEntityImportListenerImpl implements BusinessEntityImportListener {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BusinessEntityImportListenerImpl.class.getName()));
	private static final Logger LOGGER_DATAMOVE = Logger.getLogger(LogUtils.loggerNameDatamove(BusinessEntityImportListenerImpl.class.getName()));

	/**
	 * Constructor.
	 */
	public BusinessEntityImportListenerImpl() {
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.datamove.event.BusinessEntityImportListener#beforeImport(com.brivelio.ta.datamove.event.BusinessEntityImportEvent)
	 */
	public void beforeImport(BusinessEntityImportEvent businessEntityImportEvent) {
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>beforeImport(BusinessEntityImportEvent businessEntityImportEvent="+businessEntityImportEvent+")");
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.datamove.event.BusinessEntityImportListener#afterImport(com.brivelio.ta.datamove.event.BusinessEntityImportEvent)
	 */
	public void afterImport(BusinessEntityImportEvent businessEntityImportEvent) {
		if (LOGGER.isInfoEnabled()) LOGGER.info(">>afterImport(BusinessEntityImportEvent businessEntityImportEvent="+businessEntityImportEvent+")");

		// The event is unpacked and the class-name lookup made only when the data-move logger is
		// at INFO; otherwise nothing below runs.
		if (LOGGER_DATAMOVE.isInfoEnabled()) {
			TaBusinessEntity importBO = businessEntityImportEvent.getImportBusinessEntity();
			String boClassName = Factory.getBoClassName(importBO.getClassId());
			String surrogateStr = "";
			// The read-only surrogate flag is tested first, so an event that reports both flags is
			// labelled "read-only surrogate". With neither flag the label stays empty and the line
			// reads "imported  BO".
			if (businessEntityImportEvent.isReadOnlySurrogateBO()) {
				surrogateStr = "read-only surrogate";	
			} else if (businessEntityImportEvent.isSurrogateBO()) {
				surrogateStr = "surrogate";
			}
			
			LOGGER_DATAMOVE.info("    imported "+surrogateStr+" BO ["+importBO.getOid()+"] - exportFileOid ["+businessEntityImportEvent.getExportFileOid()+"] "+boClassName);
			// This DEBUG line sits inside the INFO check, so it is written only when INFO is
			// enabled as well.
			LOGGER_DATAMOVE.debug("        "+importBO);
		}
		
	}

}
