package com.brivelio.ta.security.datamove;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.datamove.DataExportTool;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.LogUtils;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Exports a security object tree to a file, optionally leaving out users.
 */
public class SecurityDataExportTool {

	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(SecurityDataExportTool.class.getName()));

	/**
	 * Exporting an Org into XML file
	 * @param rootOid root object to be exported
	 * @param withUsers whether users are included in the export
	 * @param file output file
	 * @throws Exception
	 */
	public static void  doExport(Oid rootOid, boolean withUsers, File file) throws Exception {
		if(logger.isInfoEnabled()){
			logger.info("doExport(File file=" + file + ") - start");
		}

        // A fresh configuration per call, so vetoes and keys from earlier exports never carry
        // over.
        DataMoveConfig dataMoveConfig = new DataMoveConfig();
        if (!withUsers) {
        	// Vetoing users marks the file as exported without users; the import listener checks
        	// for this same veto to decide whether department links must be restored.
        	dataMoveConfig.addBoVetoByClassId(OSUser.CLASSID);
        }
        // The export walks from this single root object.
        dataMoveConfig.setRootBusinessObjects(new Oid[]{ rootOid });

        // Ensures that security attributes, and functions are set up properly:
        DataMoveConfigHelper.configureSecurityBOSurrogateKeys(dataMoveConfig);
        // Registers the listener in the exported configuration so that importing the file runs the
        // security restore steps.
        dataMoveConfig.addDataImportListenerClassName(SecurityDataImportListener.class.getName());
        DataExportTool.dataExport(dataMoveConfig, file);

    	if(logger.isInfoEnabled()){
    		logger.info("doExport(File) - end");
    	}
	}
}
