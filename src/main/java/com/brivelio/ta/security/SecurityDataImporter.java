/*
 * Imports a data file by handing it to a newly created DataImportController, with info-level log
 * lines around the call. Any IO, lock or concurrent-update failure from the controller passes
 * straight to the caller.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.datamove.imp.DataImportController;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.persistence.resources.UpdatedByAnotherUserException;
import com.brivelio.ta.util.LogUtils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class SecurityDataImporter {
	private static final Logger logger = Logger
			.getLogger(LogUtils.loggerName(SecurityDataImporter.class
					.getName()));

	public void doImport(File importFile) throws IOException,
			AlreadyLockedException, UpdatedByAnotherUserException {
		if (logger.isInfoEnabled()) {
			logger.info("doImport(File importFile=" + importFile + ") - start");
		}

		// A new controller is made for every call, so no state is kept here from one import to the
		// next.
		DataImportController dataImportController = new DataImportController();

		dataImportController.dataImport(importFile);

		if (logger.isInfoEnabled()) {
			logger.info("doImport(File) - end");
		}
	}

}
