/*
 * Builds nine-slot string arrays that describe data-move export and import milestones, and passes
 * them to the application's security service as audit events under the current user's id. A
 * private builder fills the message, start-time, database and file slots. Each public method then
 * overwrites the message and the two extra-data slots before logEvent submits the array. Export
 * and import events carry different event ids. The end-of-import method copies slots four and five
 * from an array that a caller usually gets from one of the two extra-data factories. Every method
 * also writes start and end trace lines to an info-level logger.
 */
package com.brivelio.ta.datamove.common;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.imp.SecurityBODefaults;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.io.File;

import org.apache.log4j.Logger;

public class DataMoveEventLog {
	
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DataMoveEventLog.class.getName()));
	
	/**
	 * Divisor that gives the sub-second part of the start time; for example, 1234567 ms % 1000
	 * leaves 567, which is appended after the formatted time.
	 */
	private static final int MILLIS = 1000;
	
	/**
	 * Slot positions inside each event array. The builders never write slots six to eight, so they
	 * stay null, while the two creation events fill them with empty strings.
	 */
	private static final int EVENT_MESSAGE = 0;
	private static final int EVENT_STARTED = 1;
	private static final int EVENT_DATABASE = 2;
	private static final int EVENT_FILE = 3;
	/**
	 * The two extra-data indices are public, and logEndImportEvent reads these same positions from
	 * the array its caller passes in.
	 */
	public static final int EVENT_EXTRA_DATA_ONE = 4;
	public static final int EVENT_EXTRA_DATA_TWO = 5;
	
	/**
	 * Fragments joined with numbers. Their leading and trailing spaces provide the separators, so
	 * EVENT_EXPORTED + 42 + EVENT_TOTAL_BUSINESS_OBJECTS yields "Exported 42 Business Objects".
	 */
	private static final String EVENT_INSTANCES = " Enum instances";
	private static final String EVENT_ENUM_DOMAINS = " Enum Domains";
	private static final String EVENT_TOTAL_BUSINESS_OBJECTS = " Business Objects";
	private static final String EVENT_NEW_BUSINESS_OBJECTS = " new Business Objects";
	private static final String EVENT_EXPORTED = "Exported ";
	private static final String EVENT_EXPORT_COMPLETED = "Export Completed";
	private static final String EVENT_BEGIN_EXPORT = "Begin Export";
	private static final String EVENT_TO_EXPORT_FILE = "To Export file: ";
	private static final String EVENT_FROM_DATABASE = "From Database: ";
	private static final String EVENT_EXPORT_STARTED_AT = "Export started at ";
	private static final String EVENT_BEGIN_IMPORT = "Begin Import";
	private static final String EVENT_IMPORT_COMPLETED = "Import Completed";
	private static final String EVENT_IMPORTED = "Imported ";
	private static final String EVENT_IMPORT_STARTED_AT = "Import started at ";
	private static final String EVENT_TO_DATABASE = "To Database: ";
	private static final String EVENT_FROM_IMPORT_FILE = "From Import file: ";
	private static final String EVENT_ASSIGNED_DEFAULT_USER = "Assigned default User: ";
	private static final String EVENT_ASSIGNED_DEFAULT_DEPARTMENT = "Assigned default Department: ";
	
	private static final String EVENT_DEFAULT_USER_AND_DEPARTMENT = "Using the following default User and Department: ";
	private static final String EVENT_CREATE_DEFAULT_USER = "Creating default User: ";
	private static final String EVENT_CREATE_DEFAULT_DEPARTMENT = "Creating default Department: ";
	
	/**
	 * Length of every event array; all slot indices above fall below it.
	 */
	public static final int LOG_EVENT_DATA_SIZE = 9;
	/**
	 * Event ids given to the security service, so export entries and import entries are recorded
	 * under separate ids.
	 */
	public static final int EXPORT_EVENT_ID = 1026;
	public static final int IMPORT_EVENT_ID = 1027;
	
	/**
	 * Sends the builder's array unchanged, so the message slot reads "Begin Export" and both
	 * extra-data slots stay null.
	 */
	public static void logBeginExportEvent(DateTime startTime, DataMoveConfig dataMoveConfig, File exportXmlFile) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logBeginExportEvent(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", File exportXmlFile=" + exportXmlFile + ") - start");
		}
		
		String[] exportEventLogData = createExportEventLogData(startTime, dataMoveConfig, exportXmlFile);
		logEvent(EXPORT_EVENT_ID, exportEventLogData);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logBeginExportEvent(DateTime, DataMoveConfig, File) - end");
		}
	}
	
	/**
	 * Rebuilds the header slots from the same start time, config and file, then replaces the
	 * message with the completion text and puts the business-object count in slot four; slot five
	 * stays null.
	 */
	public static void logEndExportEvent(DateTime startTime, DataMoveConfig dataMoveConfig, File exportXmlFile, long exportBOs) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logEndExportEvent(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", File exportXmlFile=" + exportXmlFile + ", long exportBOs=" + exportBOs + ") - start");
		}
		
		String[] exportEventLogData = createExportEventLogData(startTime, dataMoveConfig, exportXmlFile);		
		exportEventLogData[EVENT_MESSAGE] = EVENT_EXPORT_COMPLETED;
		
		exportEventLogData[EVENT_EXTRA_DATA_ONE] = EVENT_EXPORTED + exportBOs + EVENT_TOTAL_BUSINESS_OBJECTS;		
		logEvent(EXPORT_EVENT_ID, exportEventLogData);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logEndExportEvent(DateTime, DataMoveConfig, File, long) - end");
		}
	}
	
	/**
	 * Enum variant: the domain count goes in slot four and the instance count in slot five, e.g.
	 * (3, 20) gives "Exported 3 Enum Domains" and "Exported 20 Enum instances".
	 */
	public static void logEndExportEvent(DateTime startTime, DataMoveConfig dataMoveConfig, File exportXmlFile, long enumDomains, long enumInstances) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logEndExportEvent(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", File exportXmlFile=" + exportXmlFile + ", long enumDomains=" + enumDomains + ", long enumInstances=" + enumInstances + ") - start");
		}
		
		String[] exportEventLogData = createExportEventLogData(startTime, dataMoveConfig, exportXmlFile);
		exportEventLogData[EVENT_MESSAGE] = EVENT_EXPORT_COMPLETED;
		
		exportEventLogData[EVENT_EXTRA_DATA_ONE] = EVENT_EXPORTED + enumDomains + EVENT_ENUM_DOMAINS;
		exportEventLogData[EVENT_EXTRA_DATA_TWO] = EVENT_EXPORTED + enumInstances + EVENT_INSTANCES;
		logEvent(EXPORT_EVENT_ID, exportEventLogData);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logEndExportEvent(DateTime, DataMoveConfig, File, long, long) - end");
		}
	}

	/**
	 * Fills slots zero to three and leaves the rest null for callers to set. A null start time,
	 * config or file throws a NullPointerException here, because each one is dereferenced.
	 */
	private static String[] createExportEventLogData(DateTime startTime, DataMoveConfig dataMoveConfig, File exportXmlFile) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("createExportEventLogData(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", File exportXmlFile=" + exportXmlFile + ") - start");
		}

		String[] exportEventLogData = new String[LOG_EVENT_DATA_SIZE];
		exportEventLogData[EVENT_MESSAGE] = EVENT_BEGIN_EXPORT;
		// The millisecond remainder follows a colon after DateTime's own text, so a time whose
		// getTimeInMillis ends in 1500 gets the suffix ":500".
		exportEventLogData[EVENT_STARTED] = EVENT_EXPORT_STARTED_AT + startTime.toString() + ":" + (startTime.getTimeInMillis() % MILLIS);
		exportEventLogData[EVENT_DATABASE] = EVENT_FROM_DATABASE + dataMoveConfig.getDatabaseExportedFrom();
		exportEventLogData[EVENT_FILE] = EVENT_TO_EXPORT_FILE + exportXmlFile.toString();

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("createExportEventLogData(DateTime, DataMoveConfig, File) - end - return value=" + exportEventLogData);
		}
		return exportEventLogData;
	}
	
	/**
	 * The import file is a String, so it is concatenated directly with no toString call; the
	 * message slot stays "Begin Import".
	 */
	public static void logBeginImportEvent(DateTime startTime, DataMoveConfig dataMoveConfig, String importXmlFile) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logBeginImportEvent(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", String importXmlFile=" + importXmlFile + ") - start");
		}
		
		String[] importEventLogData = createImportEventLogData(startTime, dataMoveConfig, importXmlFile);


		logEvent(IMPORT_EVENT_ID, importEventLogData);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logBeginImportEvent(DateTime, DataMoveConfig, File) - end");
		}
	}
	
	/**
	 * extraData must have at least six elements, or the copy throws
	 * ArrayIndexOutOfBoundsException; null entries are copied as null. The arrays from
	 * createEndBusinessObjectImportLogEventExtraData and createEndEnumImportLogEventExtraData meet
	 * this and set only these two slots.
	 */
	public static void logEndImportEvent(DateTime startTime, DataMoveConfig dataMoveConfig, String importXmlFile, String[] extraData) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logEndImportEvent(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", String importXmlFile=" + importXmlFile + ", String[] extraData=" + extraData + ") - start");
		}
		
		String[] importEventLogData = createImportEventLogData(startTime, dataMoveConfig, importXmlFile);
		importEventLogData[EVENT_MESSAGE] = EVENT_IMPORT_COMPLETED;
		
		importEventLogData[EVENT_EXTRA_DATA_ONE] = extraData[EVENT_EXTRA_DATA_ONE];
		importEventLogData[EVENT_EXTRA_DATA_TWO] = extraData[EVENT_EXTRA_DATA_TWO];
		logEvent(IMPORT_EVENT_ID, importEventLogData);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logEndImportEvent(DateTime, DataMoveConfig, String, String[]) - end");
		}
	}
	
	/**
	 * Records the default user and department in the extra-data slots. It also writes a warn line
	 * on the class logger, which does not depend on the info check, so this event appears even
	 * when tracing is off.
	 */
	public static void logDefaultUserAndDepartmentValues(DateTime startTime, DataMoveConfig dataMoveConfig, String importXmlFile) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultUserAndDepartmentValues(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", String importXmlFile=" + importXmlFile + ") - start");
		}
		
		String[] importEventLogData = createImportEventLogData(startTime, dataMoveConfig, importXmlFile);
		importEventLogData[EVENT_MESSAGE] = EVENT_DEFAULT_USER_AND_DEPARTMENT;
		importEventLogData[EVENT_EXTRA_DATA_ONE] = SecurityBODefaults.getDefaultUser().toString();
		importEventLogData[EVENT_EXTRA_DATA_TWO] = SecurityBODefaults.getDefaultDepartment().toString();
		LOGGER.warn(EVENT_DEFAULT_USER_AND_DEPARTMENT + " " + SecurityBODefaults.getDefaultUser().toString() + ", " + SecurityBODefaults.getDefaultDepartment().toString());
		
		logEvent(IMPORT_EVENT_ID, importEventLogData);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultUserAndDepartmentValues(DateTime, DataMoveConfig, String) - end");
		}
	}
	
	/**
	 * Shared body for the two assignment events: the caller chooses the message text, the entity's
	 * oid goes in slot four, and slot five stays null. The same text plus the oid is also logged
	 * at warn level.
	 */
	private static void logDefaultUserOrDepartmentAssignedToBOOnImport(DateTime startTime, DataMoveConfig dataMoveConfig, String importXmlFile, TaBusinessEntity businessEntity, String message) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultUserOrDepartmentAssignedToBOOnImport(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", String importXmlFile=" + importXmlFile + ", BusinessEntity be=" + businessEntity + ", String message=" + message + ") - start");
		}
		
		String[] importEventLogData = createImportEventLogData(startTime, dataMoveConfig, importXmlFile);
		importEventLogData[EVENT_MESSAGE] = message;
		importEventLogData[EVENT_EXTRA_DATA_ONE] = businessEntity.getOid().toString();
		LOGGER.warn(message + " " + businessEntity.getOid().toString());
		logEvent(IMPORT_EVENT_ID, importEventLogData);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultUserOrDepartmentAssignedToBOOnImport(DateTime, DataMoveConfig, String, BusinessEntity, String) - end");
		}
	}
	
	/**
	 * Passes the default-user message to the shared helper.
	 */
	public static void logDefaultUserAssignedToBOOnImport(DateTime startTime, DataMoveConfig dataMoveConfig, String importXmlFile, TaBusinessEntity businessEntity) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultUserAssignedToBOOnImport(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", String importXmlFile=" + importXmlFile + ", BusinessEntity be=" + businessEntity + ") - start");
		}
		
		logDefaultUserOrDepartmentAssignedToBOOnImport(startTime, dataMoveConfig, importXmlFile, businessEntity, EVENT_ASSIGNED_DEFAULT_USER);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultUserAssignedToBOOnImport(DateTime, DataMoveConfig, String, BusinessEntity) - end");
		}
	}
	
	/**
	 * Passes the default-department message to the shared helper.
	 */
	public static void logDefaultDepartmentAssignedToBOOnImport(DateTime startTime, DataMoveConfig dataMoveConfig, String importXmlFile, TaBusinessEntity businessEntity) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultDepartmentAssignedToBOOnImport(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", String importXmlFile=" + importXmlFile + ", BusinessEntity be=" + businessEntity + ") - start");
		}
		
		logDefaultUserOrDepartmentAssignedToBOOnImport(startTime, dataMoveConfig, importXmlFile, businessEntity, EVENT_ASSIGNED_DEFAULT_DEPARTMENT);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultDepartmentAssignedToBOOnImport(DateTime, DataMoveConfig, String, BusinessEntity) - end");
		}
	}
	
	/**
	 * Returns a nine-slot array where only slots four and five are set, meant for
	 * logEndImportEvent; for example, (10, 3) gives "Imported 10 Business Objects" and "Imported 3
	 * new Business Objects".
	 */
	public static String[] createEndBusinessObjectImportLogEventExtraData(long allImportBOs, long createdBOs) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("createEndBusinessObjectImportLogEventExtraData(long allImportBOs=" + allImportBOs + ", long createdBOs=" + createdBOs + ") - start");
		}
		
		String[] data = new String[LOG_EVENT_DATA_SIZE];
		data[EVENT_EXTRA_DATA_ONE] = EVENT_IMPORTED + allImportBOs + EVENT_TOTAL_BUSINESS_OBJECTS;
		data[EVENT_EXTRA_DATA_TWO] = EVENT_IMPORTED + createdBOs + EVENT_NEW_BUSINESS_OBJECTS;
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("createEndBusinessObjectImportLogEventExtraData(long, long) - end - return value=" + data);
		}
		return data;
	}
	
	/**
	 * Enum counterpart of the factory above, e.g. (2, 15) gives "Imported 2 Enum Domains" and
	 * "Imported 15 Enum instances".
	 */
	public static String[] createEndEnumImportLogEventExtraData(long domains, long instances) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("createEndEnumImportLogEventExtraData(long domains=" + domains + ", long instances=" + instances + ") - start");
		}
		
		String[] data = new String[LOG_EVENT_DATA_SIZE];
		data[EVENT_EXTRA_DATA_ONE] = EVENT_IMPORTED + domains + EVENT_ENUM_DOMAINS;
		data[EVENT_EXTRA_DATA_TWO] = EVENT_IMPORTED + instances + EVENT_INSTANCES;
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("createEndEnumImportLogEventExtraData(long, long) - end - return value=" + data);
		}
		return data;
	}
	
	/**
	 * Import version of the builder: the database slot uses the root BO database properties
	 * instead of the export source, and string concatenation turns a null value into the text
	 * "null" rather than failing.
	 */
	private static String[] createImportEventLogData(DateTime startTime, DataMoveConfig dataMoveConfig, String importXmlFile) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("createImportEventLogData(DateTime startTime=" + startTime + ", DataMoveConfig dataMoveConfig=" + dataMoveConfig + ", String importXmlFile=" + importXmlFile + ") - start");
		}

		String[] importEventLogData = new String[LOG_EVENT_DATA_SIZE];
		importEventLogData[EVENT_MESSAGE] = EVENT_BEGIN_IMPORT;
		importEventLogData[EVENT_STARTED] = EVENT_IMPORT_STARTED_AT + startTime.toString() + ":" + (startTime.getTimeInMillis() % MILLIS);
		importEventLogData[EVENT_DATABASE] = EVENT_TO_DATABASE + dataMoveConfig.getRootBODatabaseProperties();
		importEventLogData[EVENT_FILE] = EVENT_FROM_IMPORT_FILE + importXmlFile;

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("createImportEventLogData(DateTime, DataMoveConfig, String) - end - return value=" + importEventLogData);
		}
		return importEventLogData;
	}

	/**
	 * Looks up the security service and the current user on every call and submits the array under
	 * that user's id. The parameter receives both export and import ids, and a missing current
	 * user throws a NullPointerException at getUserId.
	 */
	private static void logEvent(int exportEventId, String[] data) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logEvent(int exportEventId=" + exportEventId + ", String[] data=" + data + ") - start");
		}
		
		ISecurity securityService = Ta.getInstance().getApplication().getSecurityService();
		
		User user = TaContext.getCurrentUser();
		
		securityService.logEvent(exportEventId, user.getUserId(), data);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logEvent(int, String[]) - end");
		}
	}

	public static void logDefaultDepartmentCreation(OSGroup department) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultDepartmentCreation(OSGroup department=" + department + ") - start");
		}
		
		// Built directly rather than through the builder, so the slot layout differs: slot one
		// holds the unique id, slot two the oid and slot three the name, and slots four to eight
		// are empty strings instead of null.
		String[] importEventLogData = {EVENT_CREATE_DEFAULT_DEPARTMENT, department.getUniqueID(),
				department.getOid().toString(), department.getName(), "", "", "", "", ""};
		LOGGER.warn(EVENT_CREATE_DEFAULT_DEPARTMENT + " " + department);
		logEvent(IMPORT_EVENT_ID, importEventLogData);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultDepartmentCreation(OSGroup) - end");
		}
	}
	
	public static void logDefaultUserCreation(OSUser user) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultUserCreation(OSUser user=" + user + ") - start");
		}
		
		// Same layout as the department creation event, with the user id in slot one.
		String[] importEventLogData = {EVENT_CREATE_DEFAULT_USER, user.getUserID(),
				user.getOid().toString(), user.getName(), "", "", "", "", ""};
		LOGGER.warn(EVENT_CREATE_DEFAULT_USER + " " + user);
		logEvent(IMPORT_EVENT_ID, importEventLogData);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("logDefaultUserCreation(OSUser) - end");
		}
	}

}
