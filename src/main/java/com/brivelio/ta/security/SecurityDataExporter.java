package com.brivelio.ta.security;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.datamove.DataExportTool;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.security.datamove.DataMoveConfigHelper;
import com.brivelio.ta.security.datamove.SecurityDataImportListener;
import com.brivelio.ta.util.LogUtils;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Exports all of the security data for a given OSPrivilegeHolder
 */
public class SecurityDataExporter {

	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(SecurityDataExporter.class.getName()));
	
	/**
	 * Class id of OSUser objects; the constructor vetoes it when users are left out of the export.
	 */
	private static final int OSUSERS_CLASSID = 1000;

	private DataMoveConfig dataMoveConfig;
	private Oid rootOid = null;
	
	
	/**
	 * Constructs a SecurityDataExporter instance
	 * 
	 * @param rootOid The root OSPrivilegeHolder to export
	 * @param withUsers Whether or not to include top level OSUsers in the export.
	 */
	public SecurityDataExporter(Oid rootOid, boolean withUsers) {
		if (logger.isInfoEnabled()) {
			logger.info("SecurityDataExporter(Oid rootOid=" + rootOid + ", boolean withUsers="
					+ withUsers + ") - start");
		}
		
		this.rootOid = rootOid;
		
		dataMoveConfig = new DataMoveConfig();
		
		if (!withUsers) {
			dataMoveConfig.addBoVetoByClassId(OSUSERS_CLASSID);
		}
		if (logger.isInfoEnabled()) {
			logger.info("SecurityDataExporter(Oid, boolean) - end");
		}
	}
	
	
	/**
	 * Do the data export
	 * 
	 * @param file The File to write the exported data to
	 * @throws Exception 
	 */
	public void doExport(File file) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("doExport(File file=" + file + ") - start");
		}
		
		// The root, surrogate keys and import listener are added on each call, so calling doExport
		// again on the same instance adds them to the same configuration again.
		dataMoveConfig.setRootBusinessObjects(new Oid [] {rootOid});
		DataMoveConfigHelper.configureSecurityBOSurrogateKeys(dataMoveConfig);
		dataMoveConfig.addDataImportListenerClassName(SecurityDataImportListener.class.getName());
		
		
		DataExportTool.dataExport(dataMoveConfig, file);
		
		if (logger.isInfoEnabled()) {
			logger.info("doExport(File) - end");
		}
	}
	
}
