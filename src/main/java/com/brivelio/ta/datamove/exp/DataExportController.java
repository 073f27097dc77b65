/*
 * Runs a data export: listeners are collected, the configuration is checked and stamped, the
 * object graph is gathered into a DataMoveContainer, and that container is written as XML to the
 * target file. Two public entry points take a configuration XML file, as a File or as a path name,
 * and pass it to the main dataExport, which runs the stages in a fixed order and returns the
 * container. The three listener lists are the shared state. Data export listeners bracket the
 * whole run, business entity listeners see each gathered object before and after writing and may
 * veto it, and progress listeners get a message key, parameters and a percentage at each stage.
 * The lists are only appended to, and listeners are called in the order they were added.
 */
package com.brivelio.ta.datamove.exp;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.datamove.common.BOGraphWalker;
import com.brivelio.ta.datamove.common.DataMoveEventLog;
import com.brivelio.ta.datamove.common.ProgressListenerImpl;
import com.brivelio.ta.datamove.event.BusinessEntityExportEvent;
import com.brivelio.ta.datamove.event.BusinessEntityExportListener;
import com.brivelio.ta.datamove.event.DataExportEvent;
import com.brivelio.ta.datamove.event.DataExportListener;
import com.brivelio.ta.datamove.event.ProgressListener;
import com.brivelio.ta.datamove.xml.DataMoveConfigMarshaller;
import com.brivelio.ta.datamove.xml.DataMoveContainerMarshaller;
import com.brivelio.ta.enums.EnumAdminHelper;
import com.brivelio.ta.enums.resources.EnumHelper;
import com.brivelio.ta.kernel.TaEnum;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataExportController
{

    /**
     * Three loggers for one class: the general logger traces method entry, and the startup and
     * datamove loggers carry the export milestones.
     */
    private static final Logger LOGGER = Logger.getLogger( LogUtils.loggerName( DataExportController.class.getName() ) );
    private static final Logger LOGGER_STARTUP =
            Logger.getLogger( LogUtils.loggerNameStartUp( DataExportController.class.getName() ) );
    private static final Logger LOGGER_DATA_MOVE =
            Logger.getLogger( LogUtils.loggerNameDatamove( DataExportController.class.getName() ) );
    /**
     * Called in list order, both before and after the export; registerExportListeners appends the
     * default implementation first, so it runs ahead of configured listeners.
     */
    private List<DataExportListener> dataExportListeners = new ArrayList<DataExportListener>();
    /**
     * Each listener here is called once per gathered object, and any of them can veto that object.
     */
    private List<BusinessEntityExportListener> boExportListeners = new ArrayList<BusinessEntityExportListener>();
    /**
     * Each listener receives every stage message from updateProgressListeners, from BEGIN_EXPORT
     * through END_EXPORT.
     */
    private List<ProgressListener> progressListeners = new ArrayList<ProgressListener>();

    public DataExportController()

    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>DataExportController()" );
        }

        // Sets up datamove logging once per controller, before any export can write to
        // LOGGER_DATA_MOVE.
        LogUtils.initialiseDatamoveLogging();

    }

    /**
     * Drives the whole export against a config that is already built, and returns the container
     * that was written. The order matters. Listeners are registered before the first progress
     * message so they receive it. Enum domains are expanded before the enum count, and before the
     * config is copied into the container. The file is written before any after listeners run, so
     * those listeners see the final container.
     */
    public DataMoveContainer dataExport(
                                         DataMoveConfig dataMoveConfig,
                                         File exportXmlFile )
        throws
        IOException
    {
        if ( LOGGER_STARTUP.isInfoEnabled() || LOGGER_DATA_MOVE.isInfoEnabled() )
        {
            String logMsg = "dataExport(DataMoveConfig dataMoveConfig, File exportXmlFile=" +
                    exportXmlFile.getAbsolutePath() + ")";
            LOGGER_STARTUP.info( logMsg );
            LOGGER_DATA_MOVE.info( logMsg );
        }

        // Start DataExport timer
        String timerDataExport = "DataExport";
        // Started here and stopped near the end; the elapsed time string it returns is sent with
        // END_EXPORT.
        Timer.start( timerDataExport, LOGGER_DATA_MOVE, timerDataExport );

        // Register listeners for any interceptors, e.g. listeners for some reporting
        registerExportListeners( dataMoveConfig );

        DateTime startTime = new DateTime();

        updateProgressListeners( "BEGIN_EXPORT", new Object[] { startTime }, ProgressListener.BEGIN_EXPORT_PROGRESS );

        // Validate export file and DataMoveConfig as soon as possible - this depending on the
        // DataMoveConfig and parameter being set up properly
        updateProgressListeners( "INIT_EXPORT", new Object[] {}, ProgressListener.INIT_EXPORT_PROGRESS ); // 3% here
        // Validation comes before any file is touched, so a bad config fails without creating the
        // export file.
        dataMoveConfig.validateBeforeExport();
        // Replaces a leading -1 domain ID with the full domain list. The enum count below and
        // totalEnumDomains both read this expanded list.
        configureEnumsForExport( dataMoveConfig );
        // createNewFile returns false when the path already exists. An existing directory
        // therefore gets past this call, and only the isFile check below rejects it.
        exportXmlFile.createNewFile(); // create if doesn't exist
        if ( !exportXmlFile.isFile() )
        {
            throw new DataMoveException(new LocalizedMessage( "DM_INVALID_EXPORT_FILE", 
                                                              exportXmlFile
                                                                            .getAbsolutePath() ) );
        }
        // Update some export properties
        setDataMoveConfigExportProperties( dataMoveConfig );
        // The container is built only after validation, enum expansion and the export properties
        // are set, so it carries the final config.
        DataMoveContainer dataMoveContainer = new DataMoveContainer( dataMoveConfig );
        updateProgressListeners( "INIT_EXPORT_COMPLETE", new Object[] {}, ProgressListener.INIT_EXPORT_COMPLETE_PROGRESS ); // 4% here

        DataMoveEventLog.logBeginExportEvent( startTime, dataMoveConfig, exportXmlFile );

        // Loop over domains and populate BOs in graph walk for XML export, using export listeners
        // as appropriate to intercept...
        updateProgressListeners( "POPULATE_EXPORT", new Object[] {}, ProgressListener.POPULATE_EXPORT_PROGRESS ); // 5% here
        // Data export listeners run before the graph walk, when the container is still empty.
        invokeBeforeDataExportListeners( dataMoveContainer );

        // First pass with an empty exclusion set: every object reachable from the root OIDs is
        // gathered, so that BO listeners can inspect and veto them.
        BOGraphWalker.populateDataMoveContainer(
                                                 dataMoveContainer,
                                                 new HashSet<BusinessEntity>(),
                                                 dataMoveConfig.getPersistentRootBusinessObjectOids() );

        // Invoke BO export listeners to intercept objects/veto.
        Set<BusinessEntity> vetoedBOs = invokeBeforeBOExportListeners( dataMoveContainer, dataMoveConfig.getBoVetoByClassId() );

        // Now reset and re-run to take out objects vetoed from export in BO lifecycle listener
        dataMoveContainer.clear();
        // Second pass: the container is cleared, then refilled with the vetoed set passed where
        // the first pass had an empty set. The second argument is the only difference between the
        // two passes.
        BOGraphWalker.populateDataMoveContainer( dataMoveContainer, vetoedBOs,
                dataMoveConfig.getPersistentRootBusinessObjectOids() );

        // Process the security BO associations for export
        SecurityBOAssociationsExport.processOnExport( dataMoveContainer );

        // Log some info
        long totalExportBOs = 0;
        // Read after configureEnumsForExport, so a -1 request counts every domain of the
        // persistence service, not one.
        long totalEnumDomains = dataMoveContainer.getDataMoveConfig().getEnumDomainIDs().length;
        long totalEnumInstances = 0;

        // A non-empty container is reported as a BO export. Otherwise the run is treated as an
        // enum export, and the instances of each configured domain are counted instead.
        if ( dataMoveContainer.getAllBusinessObjects().size() > 0 )
        {
            totalExportBOs = dataMoveContainer.getAllBusinessObjects().size();
            updateProgressListeners( "POPULATE_EXPORT_BO_COMPLETE", new Object[] {new Long(
                    totalExportBOs) }, ProgressListener.POPULATE_EXPORT_BO_COMPLETE_PROGRESS ); // 60% here
        }
        else
        { // Export of Enums
            int[] domainIds = dataMoveConfig.getEnumDomainIDs();
            totalEnumInstances = 0;
            for ( int i = 0; i < domainIds.length; i++ )
            {
                TaEnum taEnum = Factory.createEnumDomainId( domainIds[i] );
                // Example: domains {3, 7} with 4 and 2 instances give totalEnumInstances 6 and
                // totalEnumDomains 2.
                totalEnumInstances += taEnum.getInstances( true ).size();
            }
            updateProgressListeners(
                                     "POPULATE_EXPORT_ENUM_COMPLETE",
                                     new Object[] {
                                                   new Long(
                                                             totalEnumDomains),
                                                   new Long(
                                                             totalEnumInstances) },
                                     ProgressListener.POPULATE_EXPORT_ENUM_COMPLETE_PROGRESS ); // 60% here
        }

        updateProgressListeners( "CONVERT_TO_XML", new Object[] {}, ProgressListener.CONVERT_TO_XML_PROGRESS ); // 63% here

        // Write contents of the DataMoveContainer to the XML file
        String timerBOToXML = "ConvertBOsToXML";
        Timer.start( timerBOToXML, LOGGER_DATA_MOVE, timerBOToXML );
        // The only step that writes the export data; the file was already created empty during
        // initialisation.
        DataMoveContainerMarshaller.writeDataMoveToFile( exportXmlFile, dataMoveContainer );
        Timer.stop( timerBOToXML, LOGGER_DATA_MOVE, timerBOToXML );

        updateProgressListeners( "CONVERT_TO_XML_COMPLETE", new Object[] {}, ProgressListener.CONVERT_TO_XML_COMPLETE_PROGRESS ); // 80% here
        updateProgressListeners( "CONVERT_XML_TO_FILE", new Object[] {exportXmlFile}, ProgressListener.CONVERT_XML_TO_FILE_PROGRESS ); // 81% here

        String timerSaveExportFile = "SaveExportXMLFile";
        Timer.start( timerSaveExportFile, LOGGER_DATA_MOVE, timerSaveExportFile );
        Timer.stop( timerSaveExportFile, LOGGER_DATA_MOVE, timerSaveExportFile );

        updateProgressListeners( "CONVERT_XML_TO_FILE_COMPLETE", new Object[] {exportXmlFile }, ProgressListener.CONVERT_XML_TO_FILE_COMPLETE_PROGRESS ); // 95% here

        // The after hooks run only for objects still in the container after the second pass, not
        // for objects filtered out by it.
        invokeAfterBOExportListeners( dataMoveContainer );

        invokeAfterDataExportListeners( dataMoveContainer );

        // Stops the overall timer started at the top; its TimerUnit supplies the elapsed time for
        // END_EXPORT.
        TimerUnit timerUnit = Timer.stop( timerDataExport, LOGGER_DATA_MOVE, timerDataExport );

        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( "<<dataExport(DataMoveConfig =" + dataMoveConfig + ", File exportXmlFile=" +
                    exportXmlFile.getAbsolutePath() + ", return=" + dataMoveContainer );
        }

        String elapsedTime = timerUnit.getElapsedTimeString();
        updateProgressListeners(
                                 "END_EXPORT",
                                 new Object[] {new DateTime(), elapsedTime },
                                 ProgressListener.END_EXPORT_PROGRESS ); // 100% here

        // The end event follows the branch taken above: the BO count when objects were exported,
        // otherwise the enum domain and instance totals.
        if ( totalExportBOs > 0 )
        {
            DataMoveEventLog.logEndExportEvent( startTime, dataMoveConfig, exportXmlFile, totalExportBOs );
        }
        else
        {// enums
            DataMoveEventLog.logEndExportEvent(
                                                startTime,
                                                dataMoveConfig,
                                                exportXmlFile,
                                                totalEnumDomains,
                                                totalEnumInstances );
        }

        return dataMoveContainer;
    }

    /**
     * Handles the all-domains request. When the first configured domain ID is -1, the whole ID
     * array is replaced by every domain of the named enum persistence service, and any IDs after
     * the -1 are dropped. An empty array, or a first ID other than -1, leaves the config
     * unchanged. A -1 request with no persistence name throws DM_ENUM_NO_PERSISTENCE.
     */
    private static void configureEnumsForExport( DataMoveConfig dataMoveConfig )
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>configureEnumsForExport(DataMoveConfig dataMoveConfig=" + dataMoveConfig + ")" );
        }

        // Check for support for exporting Enums...
        int[] domainIDs = dataMoveConfig.getEnumDomainIDs();
        if ( domainIDs.length > 0 )
        {
            // Check to see if user want all domains
            int domainID = domainIDs[0];
            if ( domainID == -1 )
            {
                // Expand to all domains of the configured enum persistence service
                String enumPersistence = dataMoveConfig.getEnumPersistenceName();
                if ( enumPersistence == null )
                {
                    throw new DataMoveException(new LocalizedMessage( "DM_ENUM_NO_PERSISTENCE", dataMoveConfig ) );
                }
                int[] allDomainIDs = EnumHelper.getAllDomainIDs( enumPersistence );
                dataMoveConfig.setEnumDomainIDs( allDomainIDs );
            }
        }
    }

    /**
     * Appends the three default listeners, then one instance of each class named in the config,
     * per list. Each named class is loaded by name and built with its no-argument constructor,
     * then cast to the listener type. Any failure, such as an unknown class, a missing constructor
     * or the wrong type, is wrapped in a DataMoveException with DM_ERROR_REGISTERING_LISTENER.
     * Listeners added before the failing class stay registered.
     */
    private void registerExportListeners( DataMoveConfig dataMoveConfig )
                                                                         throws
                                                                         DataMoveException
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>registerExportListeners(DataMoveContainer dataMoveConfig=" + dataMoveConfig + ")" );
        }
        addDataExportListener( new DataExportListenerImpl() );
        addBOExportListener( new BusinessEntityExportListenerImpl() );
        addProgressListener( new ProgressListenerImpl() );

        List<String> dataExpListenerClassNames;
        List<String> boExpListenerClassNames;
        List<String> progressListenerClassNames;

        try
        {
            // Add any user/application defined listeners as required:

            // Data export listeners
            dataExpListenerClassNames = dataMoveConfig.getDataExportListenerClassNames();
            for ( int i = 0; i < dataExpListenerClassNames.size(); i++ )
            {
                String dataExportListenerClassName = dataExpListenerClassNames.get( i );
                Class clzz = Class.forName( dataExportListenerClassName );
                DataExportListener dataExportListener = (DataExportListener) clzz.newInstance();
                addDataExportListener( dataExportListener );
            }

            // BO export listeners
            boExpListenerClassNames = dataMoveConfig.getBOExportListenerClassNames();
            for ( int i = 0; i < boExpListenerClassNames.size(); i++ )
            {
                String boExportListenerClassName = boExpListenerClassNames.get( i );
                Class clzz = Class.forName( boExportListenerClassName );
                BusinessEntityExportListener boExportListener =
                        (BusinessEntityExportListener) clzz.newInstance();
                addBOExportListener( boExportListener );
            }

            // Progress listeners
            progressListenerClassNames = dataMoveConfig.getProgressListenerClassNames();
            for ( int i = 0; i < progressListenerClassNames.size(); i++ )
            {
                String progressListenerClassName = progressListenerClassNames.get( i );
                Class clzz = Class.forName( progressListenerClassName );
                ProgressListener progressListener = (ProgressListener) clzz.newInstance();
                addProgressListener( progressListener );
            }
        }
        catch ( Exception e )
        {
            throw new DataMoveException(
                                         e,
                                         new LocalizedMessage( "DM_ERROR_REGISTERING_LISTENER", dataMoveConfig ) );
        }

    }

    /**
     * Export driven by a config file. The config must be a regular file, or DM_INVALID_CONFIG_FILE
     * is thrown. The target file is then deleted if present and recreated empty before the config
     * is read, so if reading fails, an empty export file is left behind.
     */
    public DataMoveContainer dataExport(
                                         File exportConfigXmlFile,
                                         File exportXmlFile )
        throws
        IOException
    {
        if ( LOGGER_STARTUP.isInfoEnabled() || LOGGER_DATA_MOVE.isInfoEnabled() )
        {
            String logMsg = "dataExport(File exportConfigXmlFile=" +
                    exportConfigXmlFile.getAbsolutePath() +
                    ", File exportXmlFile=" + exportXmlFile.getAbsolutePath() + ")";
            LOGGER_STARTUP.info( logMsg );
            LOGGER_DATA_MOVE.info( logMsg );
        }

        // Ensure export configfile is valid file
        if ( !exportConfigXmlFile.isFile() )
        {
            throw new DataMoveException(
                                         new LocalizedMessage(
                                                               "DM_INVALID_CONFIG_FILE",
                                                               exportConfigXmlFile
                                                                                  .getAbsolutePath() ) );
        }

        // Delete export file if it exists
        if ( exportXmlFile.isFile() )
        {
            exportXmlFile.delete();
        }

        // Create the export file
        exportXmlFile.createNewFile();

        // Read export file config
        DataMoveConfig dataMoveConfig = readDatamoveConfig( exportConfigXmlFile );

        // Set persistence service if not default
        if ( dataMoveConfig.getEnumPersistenceName() != null )
        {
            // Sets the enum persistence service through EnumAdminHelper before the export runs, so
            // the enum lookups during the export use it; with no name in the config, the current
            // setting is kept.
            EnumAdminHelper.setEnumPersistenceService( dataMoveConfig.getEnumPersistenceName() );
        }

        return dataExport( dataMoveConfig, exportXmlFile );
    }

    private DataMoveConfig readDatamoveConfig( File exportConfigXmlFile )
    {
        return DataMoveConfigMarshaller.createConfigAndPopulateFromFile( exportConfigXmlFile );
    }

    /**
     * Turns both path strings into File objects, relative to the working directory when not
     * absolute, and delegates to the File overload.
     */
    public DataMoveContainer dataExport(
                                         String exportConfigXmlFileName,
                                         String exportXmlFileName )
        throws
        IOException
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>dataExport(String exportConfigXmlFileName=" + exportConfigXmlFileName + ", String exportXmlFileName=" + exportXmlFileName + ")" );
        }
        File exportConfigXmlFile = new File( exportConfigXmlFileName );
        File exportXmlFile = new File( exportXmlFileName );

        return dataExport( exportConfigXmlFile, exportXmlFile );

    }

    /**
     * Appends without checking for duplicates, so a listener added twice is called twice per
     * event.
     */
    public void addDataExportListener( DataExportListener dataExportListener )
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>addDataExportListener(DataExportListener dataExportListener=" + dataExportListener + ")" );
        }
        dataExportListeners.add( dataExportListener );
        if ( LOGGER_DATA_MOVE.isInfoEnabled() )
        {
            LOGGER_DATA_MOVE.info( "DataExportListener.add [" + dataExportListener.getClass().getName() + "]" );
        }
    }

    /**
     * Returns an unmodifiable view rather than a copy: later additions show through it, but
     * callers cannot change the list.
     */
    public List<DataExportListener> getAllRegisteredDataExportListeners()
    {
        List<DataExportListener> allRegisteredDataListeners =
                Collections.unmodifiableList( dataExportListeners );

        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( "<<getAllRegisteredDataExportListeners(), return=" + allRegisteredDataListeners );
        }
        return allRegisteredDataListeners;
    }

    /**
     * Builds one DataExportEvent and passes that same instance to every listener's beforeExport.
     */
    private void invokeBeforeDataExportListeners( DataMoveContainer dataMoveContainer )
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>invokeBeforeDataExportListeners(DataMoveContainer dataMoveContainer=" +
                    dataMoveContainer + ")" );
        }
        DataExportEvent dataExportEvent = new DataExportEvent( this, dataMoveContainer );

        // Finally, let's loop over listeners and invoke their methods:
        for ( int i = 0; i < dataExportListeners.size(); i++ )
        {
            DataExportListener dataExportListener = dataExportListeners.get( i );
            dataExportListener.beforeExport( dataExportEvent );
        }
    }

    /**
     * Sends each stage to every progress listener with the same key, parameters and percentage;
     * with no listeners this does nothing.
     */
    private void updateProgressListeners(
                                          String messageKey,
                                          Object[] messageParameters,
                                          int progressPercent )
    {

        for ( int i = 0; i < progressListeners.size(); i++ )
        {
            ProgressListener progressListener = progressListeners.get( i );
            progressListener.progressMessage( messageKey, messageParameters, progressPercent );
        }
    }

    /**
     * Mirrors the before hook with a new event over the same container, now fully written to file.
     */
    private void invokeAfterDataExportListeners( DataMoveContainer dataMoveContainer )
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>invokeAfterDataExportListeners(DataMoveContainer dataMoveContainer=" +
                    dataMoveContainer + ")" );
        }
        DataExportEvent dataExportEvent = new DataExportEvent( this, dataMoveContainer );

        // Let's loop over listeners and invoke their afterxxx listener methods:
        for ( int i = 0; i < dataExportListeners.size(); i++ )
        {
            DataExportListener dataExportListener = dataExportListeners.get( i );
            dataExportListener.afterExport( dataExportEvent );
        }
    }

    /**
     * Appends without checking for duplicates; the order of addition is the order of calls for
     * every object.
     */
    public void addBOExportListener( BusinessEntityExportListener boExportListener )
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>addBOExportListener(BusinessEntityExportListener boExportListener=" + boExportListener + ")" );
        }
        boExportListeners.add( boExportListener );

        if ( LOGGER_DATA_MOVE.isInfoEnabled() )
        {
            LOGGER_DATA_MOVE.info( "BusinessEntityExportListener.add [" + boExportListener.getClass().getName() + "]" );
        }
    }

    public void addProgressListener( ProgressListener progressListener )
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( "addProgressListener(ProgressListener progressListener=" + progressListener + ") - start" ); //$NON-NLS-1$
        }

        progressListeners.add( progressListener );
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( "addProgressListener(ProgressListener) - end" ); //$NON-NLS-1$
        }
    }

    public List<BusinessEntityExportListener> getAllRegisteredBOExportListeners()
    {

        List<BusinessEntityExportListener> allRegisteredBOListeners =
                Collections.unmodifiableList( boExportListeners );

        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( "<<getAllRegisteredBOExportListeners(), return=" + allRegisteredBOListeners );
        }

        return allRegisteredBOListeners;
    }

    /**
     * For each gathered object, every listener is first given beforeExport and then asked
     * vetoOnExport, even after an earlier listener has vetoed it. Example: if two of three
     * listeners veto one object, it appears once in the result, because the set removes the
     * duplicate and keeps first-veto order. The class ID list parameter is not read here.
     */
    private Set<BusinessEntity> invokeBeforeBOExportListeners( 
                                                  DataMoveContainer dataMoveContainer,  
                                                  List<Integer> boExcludeListByClassId) 
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER
                  .info( ">>invokeBeforeBOExportListeners(DataMoveContainer dataMoveContainer=" + dataMoveContainer + ")" );
        }
        Set<BusinessEntity> allExportBOs = dataMoveContainer.getAllBusinessObjects();
        BusinessEntity exportBO;
        Set<BusinessEntity> vetoedBOs = new LinkedHashSet<BusinessEntity>();
        Iterator<BusinessEntity> allExportBOsIter = allExportBOs.iterator();
        while ( allExportBOsIter.hasNext() )
        {
            exportBO = allExportBOsIter.next();

            // Let's loop over listeners and invoke their beforeXXX() listener methods:
            BusinessEntityExportEvent boExportEvent =
                    new BusinessEntityExportEvent( this, dataMoveContainer, exportBO );
            for ( int i = 0; i < boExportListeners.size(); i++ )
            {
                BusinessEntityExportListener boExportListener =
                        boExportListeners.get( i );
                boExportListener.beforeExport( boExportEvent );

                // Veto this BO from the final export list..?
                if ( boExportListener.vetoOnExport( boExportEvent ) )
                {
                    vetoedBOs.add( exportBO );
                }

            } // for listeners...

        }
        return vetoedBOs;
    }

    /**
     * Calls afterExport on every listener for each object left in the container, using a new event
     * per object.
     */
    private void invokeAfterBOExportListeners( DataMoveContainer dataMoveContainer )
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER
                  .info( ">>invokeAfterBOExportListeners(DataMoveContaienr dataMoveContainer=" + dataMoveContainer + ")" );
        }
        Set<BusinessEntity> allExportBOs = dataMoveContainer.getAllBusinessObjects();
        BusinessEntity exportBO;
        Iterator<BusinessEntity> allExportBOsIter = allExportBOs.iterator();
        while ( allExportBOsIter.hasNext() )
        {
            exportBO = allExportBOsIter.next();

            // Let's loop over listeners and invoke their afterXXX() listener methods:
            BusinessEntityExportEvent boExportEvent =
                    new BusinessEntityExportEvent( this, dataMoveContainer, exportBO );
            for ( int i = 0; i < boExportListeners.size(); i++ )
            {
                BusinessEntityExportListener boExportListener =
                        boExportListeners.get( i );
                boExportListener.afterExport( boExportEvent );
            } // for listeners...
        } // while boIterated...
    }

    /**
     * Stamps the config with the creation time, the OS user name and the product version before
     * the container copies it. Failures in the host address lookup or in reading the root database
     * properties are swallowed, so those two fields keep whatever values they had and the export
     * goes on.
     */
    private static void setDataMoveConfigExportProperties( DataMoveConfig dataMoveConfig )
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>setDataMoveConfigExportProperties(DataMoveConfig dataMoveConfig=" + dataMoveConfig + ")" );
        }

        dataMoveConfig.setCreationDate( new DateTime() );
        dataMoveConfig.setUserCreatedBy( System.getProperty( "user.name" ) );
        dataMoveConfig.setTaExportVersion( Ta.getTaVersion() );
        try
        {
            dataMoveConfig.setHostCreatedOn( java.net.InetAddress.getLocalHost().getHostAddress() );
        }
        catch ( Exception e )
        {
            // Ignore
        }
        try
        {
            String dbDetails = dataMoveConfig.getRootBODatabaseProperties();
            dataMoveConfig.setDatabaseExportedFrom( dbDetails );
        }
        catch ( Exception e )
        {
            // Ignore
        }
    }

    // Helper method to get DataMoveConfig
    public DataMoveConfig convertXMLFileToDataMoveConfig( File dataMoveConfigXmlFile )
                                                                                      throws
                                                                                      DataMoveException
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>convertXMLFileToDataMoveConfig(File dataMoveConfigXmlFile=" +
                    dataMoveConfigXmlFile.getAbsolutePath() + ")" );
        }
        DataMoveConfig config =
                DataMoveConfigMarshaller.createConfigAndPopulateFromFile( dataMoveConfigXmlFile );
        return config;
    }

    // Helper method to get DataMoveConfig
    public DataMoveConfig convertXMLStringToDataMoveConfig( String dataMoveConfigXmlString )
                                                                                            throws
                                                                                            DataMoveException
    {
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( ">>convertXMLStringToDataMoveConfig()" );
        }
        if ( dataMoveConfigXmlString == null || dataMoveConfigXmlString.equals( "" ) )
        {
            throw new DataMoveException(
                                         new LocalizedMessage( "DM_INVALID_USAGE", "Null/empty) XML String for DataMoveConfig" ) );
        }
        DataMoveConfig dataMoveConfig =
                DataMoveConfigMarshaller.createConfigAndPopulateFromString( dataMoveConfigXmlString );
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( "<<convertXMLStringToDataMoveConfig(" +
                    "String dataMoveConfigXmlString=" + dataMoveConfigXmlString + "), return=" + dataMoveConfig );
        }
        return dataMoveConfig;
    }

    @Override
    public String toString()
    {
        // Each listener list goes on its own indented line, separated by TextUtils.LS.
        StringBuffer sb = new StringBuffer( "" + getClass().getName() + " : " );
        sb.append( TextUtils.LS + "    dataExportListeners: " + dataExportListeners );
        sb.append( TextUtils.LS + "    boExportListeners: " + boExportListeners );
        sb.append( TextUtils.LS + "    progressListeners: " + progressListeners );
        return sb.toString();
    }

}
