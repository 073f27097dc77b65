package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.datamove.SecurityRelInfo;
import com.brivelio.ta.datamove.common.BOGraphWalker;
import com.brivelio.ta.datamove.common.DataMoveEventLog;
import com.brivelio.ta.datamove.common.ProgressListenerImpl;
import com.brivelio.ta.datamove.event.BusinessEntityImportEvent;
import com.brivelio.ta.datamove.event.BusinessEntityImportListener;
import com.brivelio.ta.datamove.event.DataImportEvent;
import com.brivelio.ta.datamove.event.DataImportListener;
import com.brivelio.ta.datamove.event.ProgressListener;
import com.brivelio.ta.datamove.imp.bomerge.BusinessEntityMerger;
import com.brivelio.ta.datamove.imp.bomerge.FindSurrogateResult;
import com.brivelio.ta.datamove.xml.DataMoveContainerMarshaller;
import com.brivelio.ta.kernel.TaCheckedException;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.persistence.resources.UpdatedByAnotherUserException;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.timer.Timer;
import com.brivelio.ta.util.timer.TimerUnit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.bidimap.TreeBidiMap;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The DataImportController class controls creation of datamove container from the
 * export XML and imports their contents into the database, merging them with surrogate BOs where found.
 */
public class DataImportController {

	/** Logger for this class */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DataImportController.class.getName()));

    /** Logger passing messages to the startup logs */
    private static final Logger LOGGER_STARTUP = Logger.getLogger(LogUtils.loggerNameStartUp(DataImportController.class.getName()));
    
    /** Logger passing messages to the datamove logs */ 
    private static final Logger LOGGER_DATA_MOVE = Logger.getLogger(LogUtils.loggerNameDatamove(DataImportController.class.getName()));

    /**
     * Data Import listeners which will be invoked
     */
    private List<DataImportListener> dataImportListeners = new ArrayList<DataImportListener>();
    
    /**
     * BO Import listeners which will be invoked
     */
    private List<BusinessEntityImportListener> boImportListeners = new ArrayList<BusinessEntityImportListener>();
    
    /**
     * Progress listeners which will be invoked during import
     */    
    private List<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
    
    /**
     * Merges the BOs of the data export file with those already in the DB
     */
    private BusinessEntityMerger boMerger;
    
    /**
     * A mapping between export file oid and import BO. It also records the surrogate BOs
     * found in the database for the import BOs.
     */
    private ExportToImportOidMapping exportToImportOidMapping = new ExportToImportOidMapping();

    /**
     * Flag that if true will run the import listeners once at end
     * rather than after every file (in the case when importing multiple exports files)
     */
    private boolean runImportOnceAtEnd;

    /**
     * DataImportController Constructor.
     */
    public DataImportController() {
        // Datamove logging is initialised before any import can log.
        LogUtils.initialiseDatamoveLogging();
        ApplicationPropertyReader reader = ApplicationPropertyReader.getReader();
        // DoAfterImportOnce defaults to true, so unless configured otherwise the data-level
        // afterImport listeners run only after the last file.
        setRunImportOnceAtEnd(reader.getBoolean("CopyLiveImport",
        		"DoAfterImportOnce",
        		true));
    }

    
    /**
     * Imports data to the database for the data export file passed in. This method parses the
     * data export file into memory and then calls <code>dataImport</code> to do the database
     * import.
     *
     * @param dataExportXmlFile the data export file to import into the database
     * @return the Datamove container which was just imported
     * @throws IOException an IOException parsing the XML data export file
     */
    public DataMoveContainer dataImport(File dataExportXmlFile) throws IOException, AlreadyLockedException, UpdatedByAnotherUserException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>dataImport(File dataExportXmlFile=" + dataExportXmlFile + ")");
        }

        final String timerDataImortController = "DataImportController";
        // Read before parsing. File.length gives 0 for a missing file, and parseExportFile then
        // throws DM_INVALID_EXPORT_FILE.
        long length = dataExportXmlFile.length();
        if (LOGGER_STARTUP.isInfoEnabled() || LOGGER_DATA_MOVE.isInfoEnabled()) {
            // The timer is started when either logger is at info, but it is stopped below only
            // when the datamove logger is.
            Timer.start(timerDataImortController, LOGGER_DATA_MOVE, "Starting Import");
            String logMsg = "dataImport(File dataExportXmlFile=" +
                dataExportXmlFile.getAbsolutePath() + ", fileSize=" + length + " bytes)";
            LOGGER_STARTUP.info(logMsg);
            LOGGER_DATA_MOVE.info(logMsg);
        }
        DateTime startTime = new DateTime();

        DataMoveContainer dataMoveContainer = parseExportFile(dataExportXmlFile);
        // Links the parsed container to this controller before importing it. The filtered
        // container made later gets the controller through its constructor.
        dataMoveContainer.setImportController(this);
        DataMoveEventLog.logBeginImportEvent(startTime, dataMoveContainer.getDataMoveConfig(), dataExportXmlFile.toString());

        dataImport(dataMoveContainer);

        // Checked after the import because findSurrogateBOs puts surrogates in place of transient
        // BOs in these sets, and a real commit removes the transient entries.
        if (dataMoveContainer.getBOsAssignedDefaultUser().size() > 0 ||
            dataMoveContainer.getBOsAssignedDefaultDepartment().size() > 0) {
            DataMoveEventLog.logDefaultUserAndDepartmentValues(startTime, dataMoveContainer.getDataMoveConfig(), dataExportXmlFile.toString());
            Iterator<BusinessEntity> bosAssignedDefaultUserIter = dataMoveContainer.getBOsAssignedDefaultUser().iterator();
            while (bosAssignedDefaultUserIter.hasNext()) {
                BusinessEntity be = bosAssignedDefaultUserIter.next();
                DataMoveEventLog.logDefaultUserAssignedToBOOnImport(startTime, dataMoveContainer.getDataMoveConfig(), dataExportXmlFile.toString(), be);
            }

            Iterator<BusinessEntity> bosAssignedDefaultDepartmentIter = dataMoveContainer.getBOsAssignedDefaultDepartment().iterator();
            while (bosAssignedDefaultDepartmentIter.hasNext()) {
                BusinessEntity be = bosAssignedDefaultDepartmentIter.next();
                DataMoveEventLog.logDefaultDepartmentAssignedToBOOnImport(startTime, dataMoveContainer.getDataMoveConfig(), dataExportXmlFile.toString(), be);
            }
        }

        // A timer unit is obtained only when the datamove logger is at info. Otherwise elapsedTime
        // stays null and is passed as null to the progress listeners.
        TimerUnit timerUnit = null;
        if (LOGGER_DATA_MOVE.isInfoEnabled()) {
            timerUnit = Timer.stop(timerDataImortController, LOGGER_DATA_MOVE, "Ending Import");
        }
        String elapsedTime = null;
        if (timerUnit != null) {
            elapsedTime = timerUnit.getElapsedTimeString();
        }
        DataMoveEventLog.logEndImportEvent(startTime, dataMoveContainer.getDataMoveConfig(), dataExportXmlFile.toString(), dataMoveContainer.getImportEventLogData());
        updateProgressListeners("END_IMPORT",new Object[] { new DateTime(), elapsedTime}, ProgressListener.END_IMPORT_PROGRESS);

        return dataMoveContainer;
    }


    /**
     * Imports data to the database from the data export file name passed in. This method parses the
     * data export file into memory and then calls <code>dataImport</code> to do the database
     * import.
     *
     * @param dataExportXmlFileName the data export file to import into the database
     * @return the DataMoveContainer which was just created and imported.
     * @throws IOException an IOException parsing the XML data export file
     */
    public DataMoveContainer dataImport(String dataExportXmlFileName) throws IOException, AlreadyLockedException, UpdatedByAnotherUserException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>dataImport(String dataExportXmlFileName=" + dataExportXmlFileName + ")");
        }

        return dataImport(new File(dataExportXmlFileName));
    }

    /**
     * Imports data to the database from the datamove container passed in.
     * @param dataMoveContainer to import into the database
     * @return the DataMoveContainer passed in
     */
    public DataMoveContainer dataImport(DataMoveContainer dataMoveContainer) throws AlreadyLockedException, UpdatedByAnotherUserException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>dataImport(DataMoveContainer dataMoveContainer=" + dataMoveContainer + ")");
        }

        // The container's entries are copied into a new TreeBidiMap. TreeBidiMap requires keys and
        // values to be Comparable, and as a BidiMap it keeps each value under one key only. This
        // must be set before the BO before-listeners, which look up export oids through the
        // mapping.
        exportToImportOidMapping.setExportOidToImportBO(new TreeBidiMap(dataMoveContainer.getExportOidToImportBO()));

        final String timerBeforeImportListeners = "BeforeImportListeners";
        Timer.start(timerBeforeImportListeners, LOGGER_DATA_MOVE, "Start Before Import Listeners");

        // Each call appends fresh instances of the base listeners and the configured listeners.
        // This class never removes any, so a second import on the same controller invokes each
        // listener type again.
        registerImportListeners(dataMoveContainer.getDataMoveConfig());
        updateProgressListeners("BEGIN_IMPORT",new Object[] { new DateTime()}, ProgressListener.BEGIN_IMPORT_PROGRESS);

        // Data-level before-listeners run first, then BO-level ones. Both run before security
        // processing and the surrogate search, so they see the container as parsed.
        invokeBeforeDataImportListeners(dataMoveContainer);
        invokeBeforeBOImportListeners(dataMoveContainer);
        Timer.stop(timerBeforeImportListeners, LOGGER_DATA_MOVE, "End Before Import Listeners");

        // Security processing may change the container's export oid map, and the mapping is reset
        // from it. This must happen before importDataToDatabase reads the mapping.
        processSecurityBOAssociations(dataMoveContainer);
        DataMoveContainer filteredDataMoveContainer = importDataToDatabase(dataMoveContainer);

        final String timerAfterImportListeners = "AfterImportListeners";
        Timer.start(timerAfterImportListeners, LOGGER_DATA_MOVE, "Start After Import Listeners");
        // After-listeners get the filtered container, while the caller gets the original container
        // back.
        invokeAfterBOImportListeners(filteredDataMoveContainer);
        invokeAfterDataImportListeners(filteredDataMoveContainer);
        Timer.stop(timerAfterImportListeners, LOGGER_DATA_MOVE, "End After Import Listeners");
        return dataMoveContainer;
    }

    /**
     * Parses the data export file into memory using the DataMoveContainerMarshaller and returns
     * a DataMoveContainer populated with an object graph of the BOs from the data export file.
     *
     * @param dataExportXmlFile the data export file to import into the database
     * @return a container used to export DataMoveConfig and Business Objects
     * @throws DataMoveException if the export file is not an existing file
     */
    public DataMoveContainer parseExportFile(File dataExportXmlFile) throws DataMoveException {
        // isFile is already false for a path that does not exist. A directory also fails this
        // check.
        if (dataExportXmlFile.isFile() && dataExportXmlFile.exists()) {
            final String timerXMLToBO = "XMLToBO";
            Timer.start(timerXMLToBO, LOGGER_DATA_MOVE, "Start XML Marshalling");
            DataMoveContainer dataMoveContainer =
                    DataMoveContainerMarshaller.createDataMoveAndPopulateFromFile(dataExportXmlFile);
            Timer.stop(timerXMLToBO, LOGGER_DATA_MOVE, "End XML Marshalling");
            return dataMoveContainer;
        } else {
            throw new DataMoveException(new LocalizedMessage("DM_INVALID_EXPORT_FILE", dataExportXmlFile));
        }
    }
    
    /**
     * The getExportFileAsObject returns the object structure for the export file passed in
     * @param dataExportXmlFile containing the xml of the data moved objects to be imported into the db
     * @return DataMoveContainer containing the data move config and all the business objects
     * @throws IOException if there was a problem reading the file
     */
    public DataMoveContainer getExportFileAsObject(File dataExportXmlFile) throws IOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getExportFileAsObject(File dataExportXmlFile="  +
                dataExportXmlFile.getAbsolutePath() + ")");
        }

        // The same check is repeated inside parseExportFile, so either method rejects a missing
        // path with the same message.
        if (dataExportXmlFile.isFile() && dataExportXmlFile.exists()) {
            return parseExportFile(dataExportXmlFile);
        } else {
            throw new DataMoveException(new LocalizedMessage("DM_INVALID_EXPORT_FILE", dataExportXmlFile));
        }
    }
    
    /**
     * @return list of all the registered DataImportListeners for the controller
     */
    public List<DataImportListener> getAllRegisteredDataImportListeners() {
        // Collections.unmodifiableList returns a read-only view. Listeners added later through
        // addDataImportListener appear in it.
        List<DataImportListener> allRegisteredImportListeners = Collections.unmodifiableList(dataImportListeners);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getAllRegisteredDataImportListeners(), return=" + allRegisteredImportListeners);
        }
        return allRegisteredImportListeners;
    }
    
    /**
     * Add a DataImportListener to the list of listeners to be invoked.
     *
     * @param dataImportListener the DataImportListener to be added
     */
    public void addDataImportListener(DataImportListener dataImportListener) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addDataImportListener(DataImportListener dataImportListener=" + dataImportListener + ")");
        }

        dataImportListeners.add(dataImportListener);
        if (LOGGER_DATA_MOVE.isInfoEnabled()) {
            LOGGER_DATA_MOVE.info("DataImportListener.add [" + dataImportListener.getClass().getName() + "]");
        }
    }


    /**
     * Helper method to invoke the beforeCommit method on each DataImportListener registered.
     *
     * @param dataMoveContainer the datamove container which has just been imported to the DB and is about to be committed.
     * @param ws the Workspace to commit the import data to.
     */
    private void invokeBeforeCommitImportListeners(DataMoveContainer dataMoveContainer, Workspace ws)
	 throws WorkspaceException, PersistenceException, BOException, AlreadyLockedException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("invokeBeforeCommitImportListeners(DataMoveContainer dataMoveContainer=" +
                dataMoveContainer + ") - start");
        }

        DataImportEvent dataImportEvent = new DataImportEvent(this,dataMoveContainer);
        DataImportListener dataImportListener = null;
        for (int i = 0; i < dataImportListeners.size(); i++) {
            dataImportListener = dataImportListeners.get(i);
            dataImportListener.beforeCommit(dataImportEvent, ws);
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("invokeBeforeCommitImportListeners(DataMoveContainer) - end");
        }
    }

    /**
     * Helper method to invoke the beforeImport method on each DataImportListener registered.
     *
     * @param dataMoveContainer the datamove container which is about to be imported to the DB.
     */
    private void invokeBeforeDataImportListeners(DataMoveContainer dataMoveContainer){
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>invokeBeforeDataImportListeners(DataMoveContainer dataMoveContainer=" + dataMoveContainer + ")");
        }

        DataImportEvent dataImportEvent = new DataImportEvent(this,dataMoveContainer);
        DataImportListener dataImportListener = null;
        for (int i = 0; i < dataImportListeners.size(); i++) {
            dataImportListener = dataImportListeners.get(i);
            dataImportListener.beforeImport(dataImportEvent);
        }
    }


    /**
     * Helper method to invoke the afterImport method on each DataImportListener registered.
     *
     * @param dataMoveContainer this is the datamove container which has just been imported to the DB.
     */
    private void invokeAfterDataImportListeners(DataMoveContainer dataMoveContainer) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>invokeAfterDataImportListeners(DataMoveContainer dataMoveContainer=" + dataMoveContainer + ")");
        }

        DataImportEvent dataImportEvent = new DataImportEvent(this, dataMoveContainer);

        if (isReadyToImport(dataMoveContainer)) {
            // Listeners are handed to the shared holder on both paths. Only this path iterates the
            // holder's listeners and then clears it, so on the last file the listeners gathered
            // from earlier files run as well.
            DataImportListenerHolder.addDataImportListeners(dataImportListeners);

            for (DataImportListener dataImportListener : DataImportListenerHolder.getDataImportListeners()) {

                Timer.start("DataImportListener.afterImport", LOGGER_DATA_MOVE,
                        "Starting Import Listener " + dataImportListener.getClass().getName());

                dataImportListener.afterImport(dataImportEvent);

                Timer.stop("DataImportListener.afterImport", LOGGER_DATA_MOVE,
                        "Stopping Import Listener " + dataImportListener.getClass().getName());
            }
            DataImportListenerHolder.clearAllDataImportListeners();
        } else {
            // Not ready yet, so the listeners are only parked in the holder and afterImport is not
            // called for this file.
            DataImportListenerHolder.addDataImportListeners(dataImportListeners);
        }
    }

    private boolean isReadyToImport(DataMoveContainer dataMoveContainer) {
        // With the flag off this is always true, so afterImport runs for every file. With it on,
        // it is true only when the current file number equals the total. For example, with 3 files
        // the calls for files 1 and 2 return false and the call for file 3 returns true.
        return (dataMoveContainer.getCurrentNumberOfFileBeingImported()
                == dataMoveContainer.getNumberOfFilesToBeImported()
                && isRunImportOnceAtEnd())
                ||
                !isRunImportOnceAtEnd();
    }

    /**
     * Add a BusinessEntityImportListener to the list of listeners to be invoked.
     *
     * @param boImportListener the BusinessEntityImportListener to be added
     */
    public void addBOImportListener(BusinessEntityImportListener boImportListener) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>addBOImportListener(BusinessEntityImportListener boImportListener=" + boImportListener + ")");
        }

        boImportListeners.add(boImportListener);
        if (LOGGER_DATA_MOVE.isInfoEnabled()) {
            LOGGER_DATA_MOVE.info("BusinessEntityImportListener.add [" + boImportListener.getClass().getName() + "]");
        }
    }
    
    /**
     * @return list of all the registered BusinessEntityImportListeners for the controller
     */
    public List<BusinessEntityImportListener> getAllRegisteredBOImportListeners() {
        List<BusinessEntityImportListener> allRegisteredBOListeners = Collections.unmodifiableList(boImportListeners);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getAllRegisteredBOImportListeners(), return=" + allRegisteredBOListeners);
        }
        return allRegisteredBOListeners;
    }


    /**
     * Helper method to invoke the beforeImport method on the registered BO listeners for each export BO
     * in the datamove container.
     *
     * @param dataMoveContainer the data move container thats about to be imported.
     */
    private void invokeBeforeBOImportListeners(DataMoveContainer dataMoveContainer){
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>invokeBeforeBOImportListeners(DataMoveContainer dataMoveContainer=" + dataMoveContainer + ")");
        }

        Set<BusinessEntity> allImportBOs = dataMoveContainer.getAllBusinessObjects();
        for (Iterator<BusinessEntity> allImportBOsIter = allImportBOs.iterator(); allImportBOsIter.hasNext();) {
            BusinessEntity transientImportBO = allImportBOsIter.next();
            Oid exportFileOid = exportToImportOidMapping.getExportFileOidForImportBO(transientImportBO);

            BusinessEntityImportEvent boImportEvent =
                    new BusinessEntityImportEvent(this, dataMoveContainer, transientImportBO, exportFileOid, false, false);
            BusinessEntityImportListener boImportListener = null;
            for (int i = 0; i < boImportListeners.size(); i++) {
                boImportListener = boImportListeners.get(i);
                boImportListener.beforeImport(boImportEvent);
            }
        }
    }

    /**
     * Helper method to invoke the afterImport method on the registered BO listeners for each export file BO
     * in the datamove container.
     *
     * @param dataMoveContainer the data move container thats just been imported.
     */
    private void invokeAfterBOImportListeners(DataMoveContainer dataMoveContainer){
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>invokeAfterBOImportListeners(DataMoveContainer dataMoveContainer=" + dataMoveContainer + ")");
        }

        // Iterates the mapping as left by importDataToDatabase. When BOs were excluded, that is
        // only the BOs of the filtered container, and the logged count reflects the same.
        BidiMap exportOidToImportBOs = exportToImportOidMapping.getExportOidToImportBO();
        MapIterator exportOidToImportBOsIter = exportOidToImportBOs.mapIterator();
        while (exportOidToImportBOsIter.hasNext()) {
            Oid exportFileOid = (Oid)exportOidToImportBOsIter.next();
            BusinessEntity importBO = (BusinessEntity)exportOidToImportBOsIter.getValue();
            boolean isUpdateSurrogateBO = exportToImportOidMapping.isUpdateSurrogateBO(importBO);
            boolean isReadOnlySurrogateBO = exportToImportOidMapping.isMinimalRelUpdateSurrogate(importBO);
            // This flag is true for both update surrogates and minimal-rel update surrogates. The
            // minimal-rel case is also passed separately as the read-only flag.
            boolean z = isUpdateSurrogateBO || isReadOnlySurrogateBO;

            BusinessEntityImportEvent boImportEvent =
                    new BusinessEntityImportEvent(this, dataMoveContainer, importBO, exportFileOid, z, isReadOnlySurrogateBO);
            BusinessEntityImportListener boImportListener = null;
            for (int i = 0; i < boImportListeners.size(); i++) {
                boImportListener = boImportListeners.get(i);
                boImportListener.afterImport(boImportEvent);
            }
        }
        LOGGER_DATA_MOVE.info("Number BOs imported: " +  exportOidToImportBOs.size());
    }


    /**
     * Add a ProgressListener to the list of listeners to be invoked during data import.
     *
     * @param progressListener the ProgressListener to be added
     */
    public void addProgressListener(ProgressListener progressListener){
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("addProgressListener(ProgressListener progressListener=" + progressListener + ") - start");
        }

        progressListeners.add(progressListener);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("addProgressListener(ProgressListener) - end");
        }
    }


    /**
     * Helper method to notify the progress listeners with a new progress message.
     *
     * @param messageKey the progress message key with which to update the listeners with.
     * @param messageParameters any message parameters which must be substituted in the message before it's displayed
     * @param progressPercent the percentage complete for this progress message
     */
    public void updateProgressListeners(String messageKey, Object[] messageParameters, int progressPercent) {
        // Called with an empty list before registration, nothing is notified. Listeners are
        // invoked in the order they were added.
        ProgressListener progressListener;
        for (int i = 0; i < progressListeners.size(); i++) {
            progressListener = progressListeners.get(i);
            progressListener.progressMessage(messageKey, messageParameters, progressPercent);
        }
    }

    /**
     * Imports the export data into the database in a single workspace. Surrogate BOs for the import BOs
     * are found and merged, the remaining import BOs and enums are saved, and the before commit import
     * listeners are invoked before the data is committed (or rolled back in report only mode).
     *
     * @param dataMoveContainer a container used to export DataMoveConfig and Business Objects.
     * @return DataMoveContainer container filtered of the excluded BOs
     *
     */
    private DataMoveContainer importDataToDatabase(DataMoveContainer dataMoveContainer)
            throws AlreadyLockedException, UpdatedByAnotherUserException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>importDataToDatabase(DataMoveContainer dataMoveContainer=" + dataMoveContainer + ")");
        }

        // Counted before findSurrogateBOs swaps transient BOs for surrogates. It is later used
        // with the surrogate count to derive the number of created BOs.
        long allImportBOs = dataMoveContainer.getAllBusinessObjects().size();

        updateProgressListeners("BEGIN_IMPORT_TO_DB",new Object[] {new Long(allImportBOs)}, ProgressListener.BEGIN_IMPORT_TO_DB_PROGRESS);
        DataMoveContainer entitiesForFullUpateDataMoveContainer = dataMoveContainer;
        // A new merger is created for each import. It must exist before findSurrogateBOs, which
        // calls it for every BO.
        boMerger = new BusinessEntityMerger(dataMoveContainer);
        final String timerFindSurrogates = "FindSurrogateBOs";

        Timer.start(timerFindSurrogates, LOGGER_DATA_MOVE, "FindSurrogateBOs");
        updateProgressListeners("BEGIN_SURROGATE_FINDERS",new Object[] {}, ProgressListener.BEGIN_SURROGATE_FINDERS_PROGRESS);
        Set<BusinessEntity> foundSurrogateBOs = findSurrogateBOs(dataMoveContainer);
        Timer.stop(timerFindSurrogates, LOGGER_DATA_MOVE, "FindSurrogateBOs");
        updateProgressListeners("END_SURROGATE_FINDERS",new Object[] {new Integer(foundSurrogateBOs.size())}, ProgressListener.END_SURROGATE_FINDERS_PROGRESS);


        
        // Returns before any workspace is created, so nothing is saved, no before-commit listener
        // runs, and the enum post-commit step is skipped. The unfiltered container is returned, so
        // the after-import listeners in dataImport still run against it.
        if (checkAbortIfUpdate(dataMoveContainer, foundSurrogateBOs)) {
            return dataMoveContainer;
        }
        
        // Created only after the abort check, so an aborted import never opens a workspace.
        Workspace ws = Factory.createWorkspace();
        EnumsImporter enumsImporter = null;
        try {
            updateProgressListeners("BEGIN_PROCESS_EXCLUDED_BOS",new Object[] {}, ProgressListener.BEGIN_PROCESS_EXCLUDED_BOS_PROGRESS);
            Set<BusinessEntity> notSurrogatesDontCreateBOs = exportToImportOidMapping.getNotSurrogateAndDontImportBOs();
            
            // A new set, so adding the minimal-rel keys does not change the set returned by the
            // mapping. It holds the not-surrogate-and-don't-import BOs plus the transient BOs with
            // minimal-rel update surrogates.
            Set<BusinessEntity> excludedBOs = new HashSet<BusinessEntity>(notSurrogatesDontCreateBOs);
            Set<BusinessEntity> minimalRelUpdateSurrogateBOs = exportToImportOidMapping.getTransientImportToMiminalRelUpdatesSurrogateBOs().keySet();
            excludedBOs.addAll(minimalRelUpdateSurrogateBOs);

            // Built before the merges and returned at the end. The after-import listeners in
            // dataImport receive this container, not the original.
            entitiesForFullUpateDataMoveContainer = filterContainerOfExcludedBOs(dataMoveContainer, excludedBOs);
            if (exportToImportOidMapping.hasMinimalRelUpdateSurrogateBO()) {
            	// Minimal-rel surrogate relationships are merged before filterWithImportBOs
            	// narrows the mapping below.
            	boMerger.mergeMinimalUpdateRelSurrogateRels(ws, exportToImportOidMapping);
            }
            updateProgressListeners("END_PROCESS_EXCLUDED_BOS",new Object[] {new Integer(excludedBOs.size())}, ProgressListener.END_PROCESS_EXCLUDED_BOS_PROGRESS);
            
            if (excludedBOs.size() > 0) {
                // Only when something was excluded. Otherwise the filtered container is the same
                // object as the input and there is nothing to narrow.
                exportToImportOidMapping.filterWithImportBOs(entitiesForFullUpateDataMoveContainer.getAllBusinessObjects());
            }
            
            updateProgressListeners("BEGIN_MERGE_SURROGATE_ATTRIBUTES",new Object[] {}, ProgressListener.BEGIN_MERGE_SURROGATE_ATTRIBUTES_PROGRESS);
            // The unfiltered container is passed here, so the atts-only root check uses the full
            // set of import BOs.
            mergeSurrogateBOAttributes(ws, dataMoveContainer); 
            updateProgressListeners("END_MERGE_SURROGATE_ATTRIBUTES",new Object[] {}, ProgressListener.END_MERGE_SURROGATE_ATTRIBUTES_PROGRESS);

            updateProgressListeners("BEGIN_MERGE_SURROGATE_RELS",new Object[] {}, ProgressListener.BEGIN_MERGE_SURROGATE_RELS_PROGRESS);
            // Relationship merges follow the attribute merge. Surrogate relationships are merged
            // before non-surrogate ones.
            boMerger.mergeUpdateSurrogateRels(ws, exportToImportOidMapping);
            updateProgressListeners("END_MERGE_SURROGATE_RELS",new Object[] {}, ProgressListener.END_MERGE_SURROGATE_RELS_PROGRESS);
            
            updateProgressListeners("BEGIN_MERGE_NON_SURROGATE_RELS",new Object[] {}, ProgressListener.BEGIN_MERGE_NON_SURROGATE_RELS_PROGRESS);
            boMerger.mergeNonSurrogateRels(ws, exportToImportOidMapping);
            updateProgressListeners("END_MERGE_NON_SURROGATE_RELS",new Object[] {}, ProgressListener.END_MERGE_NON_SURROGATE_RELS_PROGRESS);
            
            updateProgressListeners("BEGIN_SAVING_BOS",new Object[] {}, ProgressListener.BEGIN_SAVING_BOS_PROGRESS);
            // Saves every BO still held in the mapping at this point, after the filtering above
            // and the surrogate merges.
            Iterator<BusinessEntity> importBOsIter = exportToImportOidMapping.getExportOidToImportBO().values().iterator();
            while (importBOsIter.hasNext()) {
                BusinessEntity importBO = importBOsIter.next();
                ws.save(importBO);
            }
            updateProgressListeners("END_SAVING_BOS", new Object[] {new Integer(exportToImportOidMapping.getExportOidToImportBO().size())} , ProgressListener.END_SAVING_BOS_PROGRESS);

            updateProgressListeners("BEGIN_ENUM_IMPORT",new Object[] {new Integer(dataMoveContainer.getExportEnums().size())}, ProgressListener.BEGIN_ENUM_IMPORT_PROGRESS);
            // Assigned inside the try so a failure after this point also rolls back the enum
            // import. Before this line rollback receives null and skips it.
            enumsImporter = new EnumsImporter(dataMoveContainer.getDataMoveConfig().getEnumPersistenceName(),
                    dataMoveContainer.getExportEnums(),
                    dataMoveContainer.getDataMoveConfig().isDisableEnumInstanceStrictNameCheck());
            long totalInstances = enumsImporter.importEnums(ws);
            updateProgressListeners("END_ENUM_IMPORT",new Object[] {new Long(totalInstances)}, ProgressListener.END_ENUM_IMPORT_PROGRESS);
            
            //fire the before commit imports to do any specific migration before the data is committed
            invokeBeforeCommitImportListeners(dataMoveContainer,ws);

            updateProgressListeners("BEGIN_COMMIT",new Object[] {}, ProgressListener.BEGIN_COMMIT_PROGRESS);
            // In report-only mode both the workspace and the enum import are rolled back instead
            // of committed.
            if (checkReportOnlyMode(dataMoveContainer)) {
                rollback(ws, enumsImporter);
            }
            else {
                final String timerDataImportCommit = "DataImportCommit";
                Timer.start(timerDataImportCommit, LOGGER_DATA_MOVE, "DataImportCommit");

                try {
                    // The performance warning veto is set only around the commit. It is reset in
                    // finally, so a failing commit does not leave the thread context vetoed.
                    TaContext.getCurrentTaContext().getPersistenceThreadContext().setPersistencePerformanceWarningVeto(true);
                    ws.commit();
                } finally {
                    TaContext.getCurrentTaContext().getPersistenceThreadContext().setPersistencePerformanceWarningVeto(false);
                }

                Timer.stop(timerDataImportCommit, LOGGER_DATA_MOVE, "DataImportCommit");
                
                // Transient entries are dropped from the default user and department sets only
                // after a real commit. In report-only mode they stay in place for the logging done
                // by dataImport(File).
                dataMoveContainer.removeTransientBOsAssignedDefaultUser();
                dataMoveContainer.removeTransientBOsAssignedDefaultDepartment();
            }
            // Created count is the BOs read from the file minus the surrogates found. For example,
            // 100 import BOs with 30 surrogates gives 70.
            long createdBOs = allImportBOs - foundSurrogateBOs.size();
            updateProgressListeners("END_COMMIT", new Object[] {new Long(createdBOs)}, ProgressListener.END_COMMIT_PROGRESS);
            // With no BOs in the file, the end event data describes the enum import instead of BO
            // counts.
            if (allImportBOs > 0) {
                dataMoveContainer.setImportEventLogData(
                    DataMoveEventLog.createEndBusinessObjectImportLogEventExtraData(allImportBOs, createdBOs));
            }
            else {
                dataMoveContainer.setImportEventLogData(
                    DataMoveEventLog.createEndEnumImportLogEventExtraData(dataMoveContainer.getExportEnums().size(),
                        totalInstances));
            }

        } catch (Exception e) {
            // Only exceptions outside the TA types are logged here. TaException is re-thrown
            // unchanged below.
            if (LOGGER.isEnabledFor(Level.ERROR) &&
                !(e instanceof TaException) &&
                !(e instanceof TaCheckedException)) {
                LOGGER.error("Error trying to import data", e);
            }
            // Rollback happens before any re-throw, so the workspace and the enum import are
            // undone on every failure path.
            rollback(ws, enumsImporter);

            //re-throw TA and lock exceptions unchanged, wrap anything else
            if (e instanceof TaException) {
                throw ((TaException)e);
            }
            else if (e instanceof AlreadyLockedException) {
                throw ((AlreadyLockedException)e);
            }
            else if (e instanceof UpdatedByAnotherUserException) {
                throw ((UpdatedByAnotherUserException)e);
            }
            else {
                // Any other exception, checked or not, reaches the caller as a DataMoveException
                // carrying the original as cause.
                throw new DataMoveException(e, new LocalizedMessage("DM_IMPORT_ERROR", e.getMessage()));
            }
        }

        // Reached only when the try block finished without an exception. The importer is null if
        // the abort path or a failure came first.
        if (enumsImporter != null) {
            enumsImporter.postSuccessfulCommit();
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<importDataToDatabase(DataMoveContainer dataMoveContainer)");
        }

        updateProgressListeners("END_IMPORT_TO_DB",new Object[] {}, ProgressListener.END_IMPORT_TO_DB_PROGRESS);

        return entitiesForFullUpateDataMoveContainer;
    }


    /**
     * Exclude BOs are those bos which are minimal bos and don't do an update surrogate find or 
     * marked as not surrogate and don't import.
     * These BOs are excluded to prevent creation in the import database but are still needed as 
     * import BOs to fix up non surrogate relationships. These excluded BOs are filtered out into
     * a separate datamove container.
     *
     * @param dataMoveContainer is DataMoveContainer which contains atts only and excluded BOs
     * @param excludedBOs is a Set of the excluded BusinessEntities
     * @return container of filtered excluded BO's and their children
     */
    private DataMoveContainer filterContainerOfExcludedBOs(DataMoveContainer dataMoveContainer, Set<BusinessEntity> excludedBOs) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>filterContainerOfExcludedBOs(DataMoveContainer dataMoveContainer,Set excludedBOs)");
        }
        // With a null or empty exclusion set, the input container itself is returned, with no
        // copy.
        if ((excludedBOs == null) || (excludedBOs.size() == 0)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("There are no excluded BOs or Atts Only Bos to filter");
            }

            return dataMoveContainer;
        }

        final String timerFilterExcludedBOs = "FilterContainerOfExcludedBOs";
        Timer.start(timerFilterExcludedBOs, LOGGER_DATA_MOVE, "FilterContainerOfExcludedBOs");
        DataMoveConfig dataMoveConfig = dataMoveContainer.getDataMoveConfig();
        Oid[] exportRootOids = dataMoveConfig.getPersistentRootBusinessObjectOids();
        // Export root oids are translated to the transient import oids, which the graph walk below
        // starts from.
        Oid[] importRootOids = exportToImportOidMapping.getTransientImportOidsForExportOids(exportRootOids);
        DataMoveContainer filteredDataContainer = new DataMoveContainer(dataMoveConfig,this);
        // The walk fills the new container from the import roots, given the excluded set.
        BOGraphWalker.populateDataMoveContainer(filteredDataContainer, excludedBOs, importRootOids);
        Timer.stop(timerFilterExcludedBOs, LOGGER_DATA_MOVE, "FilterContainerOfExcludedBOs");

        return filteredDataContainer;
    }

    /**
     * The registerImportListeners method registers all DataImportListeners and BusinessEntityImportListeners
     * and progess listeners for the data import.
     *
     * Listener's classes are specified in the DataMoveConfig.
     *
     * @param dataMoveConfig configuration of the data import.
     * @throws DataMoveException  when a listener class cannot be loaded or instantiated.
     */
    private void registerImportListeners(DataMoveConfig dataMoveConfig) throws DataMoveException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>registerImportListeners(DataMoveConfig dataMoveConfig=" + dataMoveConfig + ")");
        }
        //always add the base import listeners
        addDataImportListener(new DataImportListenerImpl());
        addBOImportListener(new BusinessEntityImportListenerImpl());
        addProgressListener(new ProgressListenerImpl());
        try {
            List<String> dataImpListenerClassNames = dataMoveConfig.getDataImportListenerClassNames();
            int i = 0;
            for (; i < dataImpListenerClassNames.size(); ++i) {
                String dataImportListenerClassName = dataImpListenerClassNames.get(i);
                // Each configured class needs a no-argument constructor reachable by newInstance.
                // A class of the wrong type fails at the cast.
                Class<?> clzz = Class.forName(dataImportListenerClassName);
                DataImportListener dataImportListener = (DataImportListener)clzz.newInstance();
                addDataImportListener(dataImportListener);
            }
            i = 0;
            List<String> boImpListenerClassNames = dataMoveConfig.getBOImportListenerClassNames();
            for (; i < boImpListenerClassNames.size(); ++i) {
                String boImportListenerClassName = boImpListenerClassNames.get(i);
                Class<?> clzz = Class.forName(boImportListenerClassName);
                BusinessEntityImportListener boImportListener = (BusinessEntityImportListener)clzz.newInstance();
                addBOImportListener(boImportListener);
            }
            i = 0;
            List<String> progressListenerClassNames = dataMoveConfig.getProgressListenerClassNames();
            for (; i < progressListenerClassNames.size(); ++i) {
                String progressListenerClassName = progressListenerClassNames.get(i);
                Class<?> clzz = Class.forName(progressListenerClassName);
                ProgressListener progressListener = (ProgressListener)clzz.newInstance();
                addProgressListener(progressListener);
            }
        } catch(Exception e) {
            throw new DataMoveException(e, new LocalizedMessage("DM_ERROR_REGISTERING_LISTENER", dataMoveConfig));
        }
    }


    /**
     * Finds surrogate BOs for all the BOs in the export XML file and records the mapping between
     * the import BO and its surrogate. Import BOs with a surrogate are replaced by the surrogate
     * in the datamove container.
     *
     * @param dataMoveContainer DataMoveContainer containing export and import bos
     * @return a HashSet with the found Set of surrogate BOs.
     */
    private Set<BusinessEntity> findSurrogateBOs(DataMoveContainer dataMoveContainer){
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>findSurrogateBOs(DataMoveContainer dataMoveContainer)");
        }
        Set<BusinessEntity> allBOsSet = dataMoveContainer.getAllBusinessObjects();
        Iterator<BusinessEntity> allBOsIter = allBOsSet.iterator();
        Set<BusinessEntity> surrogateBOs = new HashSet<BusinessEntity>();
        Set<BusinessEntity> transientImportBOsToRemove = new HashSet<BusinessEntity>();
        while (allBOsIter.hasNext()) {
            BusinessEntity transientImportBO = allBOsIter.next();
            FindSurrogateResult surrogateResult = boMerger.findSurrogateBO(transientImportBO);

            // A null result leaves the BO in the container as a new import, with nothing recorded
            // in the mapping.
            if (surrogateResult != null) {
                if (surrogateResult.isSurrogateBO()) {
                    BusinessEntity surrogateBO = exportToImportOidMapping.recordSurrogateBO(transientImportBO, surrogateResult);
                    // Transient BOs are collected and removed after the loop rather than while
                    // iterating the container's set.
                    transientImportBOsToRemove.add(transientImportBO);
                    surrogateBOs.add(surrogateBO);

                    // The default user and department sets must hold the surrogate in place of the
                    // transient BO, so the logging after import names the persistent BO.
                    if (dataMoveContainer.getBOsAssignedDefaultUser().contains(transientImportBO)) {
                        dataMoveContainer.getBOsAssignedDefaultUser().remove(transientImportBO);
                        dataMoveContainer.getBOsAssignedDefaultUser().add(surrogateBO);
                    }

                    if (dataMoveContainer.getBOsAssignedDefaultDepartment().contains(transientImportBO)) {
                        dataMoveContainer.getBOsAssignedDefaultDepartment().remove(transientImportBO);
                        dataMoveContainer.getBOsAssignedDefaultDepartment().add(surrogateBO);
                    }
                }
                else if (surrogateResult.isNotSurrogateAndDontImport()) {
                    exportToImportOidMapping.recordNotSurrogateAndDontImport(transientImportBO);
                }
            }
        }
        
        // Removal happens before the surrogates are added, so the container ends up holding
        // surrogates in place of their transient BOs.
        dataMoveContainer.removeBusinessObjects(transientImportBOsToRemove);
        dataMoveContainer.addBusinessObjects(surrogateBOs);

        return surrogateBOs;
    }


    
    /**
     * Helper method to merge the import BO attributes with their equivalent 
     * surrogate BO in the database.
     * 
     * @param ws the current Workspace
     * @param filteredContainer filtered DataMoveContainer
     */
    private void mergeSurrogateBOAttributes(Workspace ws, DataMoveContainer filteredContainer) throws AlreadyLockedException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>mergeSurrogateBOAttributes(Workspace ws)");
        }
        
        final String timerMergeSurrogateBOAttributes = "MergeSurrogateBOAttributes";
        Timer.start(timerMergeSurrogateBOAttributes, LOGGER_DATA_MOVE, "MergeSurrogateBOAttributes");
        
        //for merging an imports attributes to surrogates for BOs marked as attrs only no need to apply any relationships
        Map<BusinessEntity,BusinessEntity> attsOnlySurrogates = exportToImportOidMapping.getTransientImportToAttsOnlyUpdateSurrogateBOs();
        Iterator<BusinessEntity> attsOnlyIterator = attsOnlySurrogates.keySet().iterator();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>mergingSurrogate ATTs only");
        }
        while (attsOnlyIterator.hasNext()) {
            BusinessEntity transientImportBO = attsOnlyIterator.next();
            BusinessEntity surrogateBO = attsOnlySurrogates.get(transientImportBO);
            // Only atts-only BOs that are transient roots of the container are saved by the merge.
            // Update surrogates below always pass false.
            boolean requiresSave = filteredContainer.isTransientRootOid(transientImportBO);
            boMerger.mergeSurrogateBOAttributes(ws, transientImportBO, surrogateBO, requiresSave);
        }
        
        //get BOs Marked as include in update surrogate set
        //and do an update of their attribute values to their surrogates
        BidiMap transientImportToUpdateSurrogateBOs = exportToImportOidMapping.getTransientImportToUpdateSurrogateBOs();
        MapIterator iter = transientImportToUpdateSurrogateBOs.mapIterator();
        BusinessEntity transientImportBO, surrogateBO;
        while (iter.hasNext()) {
            transientImportBO = (BusinessEntity)iter.next();
            surrogateBO = (BusinessEntity)iter.getValue();
            boMerger.mergeSurrogateBOAttributes(ws, transientImportBO, surrogateBO, false);
        }
        
        Timer.stop(timerMergeSurrogateBOAttributes, LOGGER_DATA_MOVE, "MergeSurrogateBOAttributes");
    }
    
    /**
     * Processes the security relationships of the BOs in the datamove container if the
     * config has security rels set.
     *
     * @param dataMoveContainer this is the datamove container which is about to be imported to the DB.
     */
    private void processSecurityBOAssociations(DataMoveContainer dataMoveContainer) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>processSecurityBOAssociations(DataMoveContainer dataMoveContainer)");
        }
        DataMoveConfig config = dataMoveContainer.getDataMoveConfig();
        Set<SecurityRelInfo> securityRels = config.getSecurityRels();

        updateProgressListeners("BEGIN_PROCESSS_SECURITY_RELS",new Object[] {}, ProgressListener.BEGIN_PROCESSS_SECURITY_RELS_PROGRESS);
        // With null or empty security rels, the container and the mapping are left as they are.
        if ((securityRels != null) && (securityRels.size() > 0)) {
            SecurityBOAssociationsImport.processOnImport(dataMoveContainer);
            //update the exportOid To import BO mapping just in case it has been removed
            exportToImportOidMapping.setExportOidToImportBO(dataMoveContainer.getExportOidToImportBO());
        }
        // A null rel set is reported as 0.
        updateProgressListeners("END_PROCESSS_SECURITY_RELS", new Object[] {new Integer(securityRels == null ? 0 : securityRels.size())}, ProgressListener.END_PROCESSS_SECURITY_RELS_PROGRESS);
    }

    /**
     * Get the mapping between export file oid and transient import BOs
     *
     * @return the exportToImportOidMapping
     */
    public ExportToImportOidMapping getExportToImportOidMapping() {
        return exportToImportOidMapping;
    }


    /**
     * @param ws Workspace for data to get rolled back in to
     * @param enumsImporter the enums importer whose import is rolled back, may be null
     */
    private static void rollback(Workspace ws, EnumsImporter enumsImporter) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>rollback(Workspace ws, EnumsImporter enumsImporter)");
        }

        try {
            // The enum rollback sits in finally, so it still runs if the workspace rollback
            // throws.
            ws.rollback();
        } finally {
            if (enumsImporter != null) {
                enumsImporter.rollbackImport();
            }
        }
    }


    /**
     * @param dataMoveContainer the datamove container which has just been imported to the DB.
     * @return true if in report only mode
     */
    private static boolean checkReportOnlyMode(DataMoveContainer dataMoveContainer) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>checkReportOnlyMode(DataMoveContainer dataMoveContainer)");
        }

        boolean reportOnlyMode = dataMoveContainer.getDataMoveConfig().isReportOnly();
        if (reportOnlyMode) {
            String logMsg = "REPORT ONLY MODE: No data will be imported to DB";
            LOGGER_STARTUP.info(logMsg);
            LOGGER_DATA_MOVE.info(logMsg);
        }

        return reportOnlyMode;
    }
    
    /**
     * @param dataMoveContainer the datamove container being imported to the DB.
     * @param foundSurrogateBOs the BOs to check if need to abort
     * @return true if in abort if update mode
     */
    private static boolean checkAbortIfUpdate(DataMoveContainer dataMoveContainer, Set<BusinessEntity> foundSurrogateBOs) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>checkAbortIfUpdate(DataMoveContainer dataMoveContainer, Set foundSurrogateBOs)");
        }

        boolean abortIfUpdateMode = dataMoveContainer.getDataMoveConfig().isAbortIfUpdate();
        // Aborts only when the flag is on and at least one surrogate was found. A null set counts
        // as none.
        if (abortIfUpdateMode && (foundSurrogateBOs != null) && (foundSurrogateBOs.size() > 0)) {
            String logMsg = "ABORT IF UPDATE MODE and found surrogate BOs: ABORTING IMPORT";
            LOGGER_STARTUP.info(logMsg);
            LOGGER_DATA_MOVE.info(logMsg);
            return true;
        }

        return false;
    }


    /**
     * @see java.lang.Object#toString()
     * @return String representation of this DataImportController
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("" + getClass().getName() + " : ");
        sb.append(TextUtils.LS + "    dataImportListeners: " + dataImportListeners);
        sb.append(TextUtils.LS + "    boImportListeners: " + boImportListeners);
        sb.append(TextUtils.LS + "    exportToImportOidMapping: " + exportToImportOidMapping);
        sb.append(TextUtils.LS + "    boMerger: " + boMerger);
        return sb.toString();
    }

    /**
     * Get the flag indicating whether the import listeners should be run at the end or
     * once after every export file import if multiple to be applied.
     *
     * @return true if import listeners should be run at the end
     *         false if runing the import listeners after every file import.
     */
    public boolean isRunImportOnceAtEnd() {
        return runImportOnceAtEnd;
    }

    /**
     * Set the flag whther the import listeners should be run at the end or
     * once after every export file import if multiple to be applied.
     *
     * @param runImportOnceAtEnd pass true if import listeners should be run at the end
     *                           False if runing the import listeners after every file import.
     */
    public void setRunImportOnceAtEnd(boolean runImportOnceAtEnd) {
        this.runImportOnceAtEnd = runImportOnceAtEnd;
    }
}
