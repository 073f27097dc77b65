/*
 * Runs a command-line import of TA data from an XML file produced by the data export. main parses
 * the options into static fields, gives the Ta singleton a new tool instance and the rebuilt
 * config arguments, then runs and terminates it. run logs on as the given security user and
 * imports by file name. The overload that takes a container wraps the controller call with a
 * timer, begin and end import event records, and a final progress notification. The file and name
 * overloads hand straight to the controller, and getExportFileAsObject loads an export file into a
 * container without importing it.
 */
package com.brivelio.ta.datamove;

import com.brivelio.ta.application.Application;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.datamove.common.DataMoveEventLog;
import com.brivelio.ta.datamove.event.ProgressListener;
import com.brivelio.ta.datamove.imp.DataImportController;
import com.brivelio.ta.datamove.xml.DataMoveContainerMarshaller;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.persistence.resources.UpdatedByAnotherUserException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.timer.Timer;
import com.brivelio.ta.util.timer.TimerUnit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.excalibur.cli.CLArgsParser;
import org.apache.avalon.excalibur.cli.CLOption;
import org.apache.avalon.excalibur.cli.CLOptionDescriptor;
import org.apache.avalon.excalibur.cli.CLUtil;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Provides the command line interface for importing TA data from an XML file
 * produced by the data export.
 */

public class DataImportTool extends Application {

    /**
     * General log for tracing and errors; startup messages and the logon outcome go to
     * LOGGER_STARTUP.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
        .loggerName(DataImportTool.class.getName()));
    private static final Logger LOGGER_STARTUP= Logger.getLogger(LogUtils
            .loggerNameStartUp(DataImportTool.class.getName()));
    /**
     * Receives the timer output for the container import; whether its info level is enabled also
     * decides whether an elapsed time is measured at all.
     */
    private static final Logger LOGGER_DATAMOVE = Logger.getLogger(LogUtils
        .loggerNameDatamove(DataImportTool.class.getName()));
    
    /**
     * There is no data config option here; the import works only from the file given with -x.
     */
    private static final char TA_CONFIG_FILE_OPTION_ID = 'c';
    private static final char EXPORT_FILE_OPTION_ID = 'x';
    private static final char HELP_OPTION_ID = 'h';
    private static final char USERID_OPTION_ID = 'u';
    private static final char USER_PSSWD_OPTION_ID = 'p';
    private static final char TA_PERSISTENCE_CONFIG_FILE_NAME_ID = 'd';

    /**
     * Parsing table and usage text at once; the export option names the file to read from, even
     * though its description speaks of exporting to it.
     */
    private static final CLOptionDescriptor[] OPTIONS = new CLOptionDescriptor[] {
            new CLOptionDescriptor("help", CLOptionDescriptor.ARGUMENT_DISALLOWED, HELP_OPTION_ID, "Prints Usage and Exits"),
            new CLOptionDescriptor("config", CLOptionDescriptor.ARGUMENT_REQUIRED, TA_CONFIG_FILE_OPTION_ID, "BRIVELIO top level XML configuration file"),
            new CLOptionDescriptor("export", CLOptionDescriptor.ARGUMENT_REQUIRED, EXPORT_FILE_OPTION_ID, "Name of XML file to export data to"),
            new CLOptionDescriptor("userid", CLOptionDescriptor.ARGUMENT_REQUIRED, USERID_OPTION_ID, "BRIVELIO User ID - Security OSUser"),
            new CLOptionDescriptor("password", CLOptionDescriptor.ARGUMENT_REQUIRED, USER_PSSWD_OPTION_ID, "BRIVELIO User Password - Security OSUser"),
            new CLOptionDescriptor("persistence.xml", CLOptionDescriptor.ARGUMENT_OPTIONAL, TA_PERSISTENCE_CONFIG_FILE_NAME_ID, "Optional parameter to override the name of TA Persistence.xml file used to something other than Persistence.xml. E.g.: -dPersistence_alternative.xml")
    };
    /**
     * Set by processCLArguments from main and read later by the instance run method; a null export
     * file, user or password is rejected during validation.
     */
    private static String exportXmlFileName = null;
    private static String osuserId =null;
    private static String osuserPsswd =null;
    private static String taPersistenceConfigXml = null;
    private static String taConfigXml = null;

    /**
     * Delegates to the controller with the file; the controller logs the begin and end import
     * events itself.
     */
    public static DataMoveContainer dataImport(File dataExportXmlFile) throws IOException,
                                                        AlreadyLockedException, UpdatedByAnotherUserException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>dataImport(File dataExportXmlFile="
                + dataExportXmlFile.getAbsolutePath() + ")");
        }

        DataImportController dataImportController = new DataImportController();
        return dataImportController.dataImport(dataExportXmlFile);
    }

   /**
    * run uses this name-based variant. Like the File overload, the controller logs the begin/end events.
    */
   public static DataMoveContainer dataImport(String dataExportXmlFileName) throws IOException,
                                                                            AlreadyLockedException,
                                                                            UpdatedByAnotherUserException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>dataImport(String dataExportXmlFileName=" + dataExportXmlFileName
                + ")");
        }

        DataImportController dataImportController = new DataImportController();
        return dataImportController.dataImport(dataExportXmlFileName);
    }

    /**
     * Imports an already loaded container, logging the begin and end import events.
     * 
     * @param dataMoveContainer
     * @return imported dataMoveContainer
     * @throws AlreadyLockedException
     * @throws UpdatedByAnotherUserException
     */
    public static DataMoveContainer dataImport(DataMoveContainer dataMoveContainer)
                                               throws AlreadyLockedException, UpdatedByAnotherUserException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>dataImport(DataMoveContainer dataMoveContainer=" + dataMoveContainer
                + ")");
        }

        // The same timer name goes to start and stop, which is what pairs the two calls.
        String timerDataImportController = "DataImportController";
        Timer.start(timerDataImportController, LOGGER_DATAMOVE, "Starting Import");
        // One startTime is passed to both the begin and the end event records, so both describe
        // the same import.
        DateTime startTime = new DateTime();
        DataMoveEventLog.logBeginImportEvent(startTime, dataMoveContainer.getDataMoveConfig(),
                                         dataMoveContainer.getDataMoveFileName());

        DataImportController dataImportController = new DataImportController();
        // The end event below uses the input container's config, file name and event log data, not
        // those of the returned container.
        DataMoveContainer importedDataMoveContainer = dataImportController.dataImport(dataMoveContainer);

        TimerUnit timerUnit = null;
        // Timer.stop is called only when datamove info logging is on; otherwise timerUnit stays
        // null and the progress listeners receive a null elapsed time.
        if (LOGGER_DATAMOVE.isInfoEnabled()) {
            timerUnit = Timer.stop(timerDataImportController, LOGGER_DATAMOVE, "Ending Import");
        }
        String elapsedTime = null;
        if ( timerUnit != null) {
            elapsedTime = timerUnit.getElapsedTimeString();            
        }
        DataMoveEventLog.logEndImportEvent(startTime, dataMoveContainer.getDataMoveConfig(),
                                           dataMoveContainer.getDataMoveFileName(),
                                           dataMoveContainer.getImportEventLogData());
        
        // Listeners get the end time and the elapsed time string; if the controller call above
        // throws, neither the end event nor this notification happens.
        dataImportController.updateProgressListeners("END_IMPORT", new Object[] {new DateTime(), elapsedTime}, ProgressListener.END_IMPORT_PROGRESS);
        
        return importedDataMoveContainer;
    }

    /**
     * Unmarshals the export file into a container without importing it, so the result can be
     * inspected first and then passed to dataImport(DataMoveContainer).
     */
    public static DataMoveContainer getExportFileAsObject(File dataExportXmlFile) throws DataMoveException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getExportFileAsObject(String dataExportXmlFileName="
                + dataExportXmlFile.getAbsolutePath() + ")");
        }

        DataMoveContainer container =
            DataMoveContainerMarshaller.createDataMoveAndPopulateFromFile(dataExportXmlFile);
        return container;
    }

    public static DataMoveContainer getExportFileAsObject(String dataExportXmlFileName)
                                                                                       throws IOException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getExportFileAsObject(String dataExportXmlFileName="
                + dataExportXmlFileName + ")");
        }

        // Only wraps the name in a File; a relative name is resolved against the working
        // directory.
        return getExportFileAsObject(new File(dataExportXmlFileName));
    }

    /**
     * Entry point of the command line tool.
     * 
     * @param args Must contain the following parameters.. see the OPTIONS Array for
     *            values
     */

    public static void main(String[] args) {
        if (LOGGER.isInfoEnabled()) {
            // Concatenating the array logs its reference, not its contents; the masked contents go
            // to the startup log below.
            LOGGER.info(">>DataImportTool.main(String[] args= " + args + ")");
        }

        if( LOGGER_STARTUP.isInfoEnabled()) {
            StringBuffer sbArgs = new StringBuffer();
            String previousArg = null;
            for (int i = 0; i < args.length; i++) {
                // Each token is passed with the one before it, so a password given as a separate
                // token after -p or --password is also masked.
                sbArgs.append(maskPassword(previousArg, args[i]) + " ");
                previousArg = args[i];
            }

            StringBuffer sbTaVmArgs = new StringBuffer();
            //displays TA VM arguments
            sbTaVmArgs.append("ta.home=" + TaProperties.getInstance().getProperty("ta.home"));
            sbTaVmArgs.append(" ta.env=" + TaProperties.getInstance().getProperty("ta.env"));

            LOGGER_STARTUP.info("DataImportTool - starting");
            LOGGER_STARTUP.info("    TA VM arguments: " + sbTaVmArgs);
            LOGGER_STARTUP.info("    arguments: " + sbArgs);
        }        
                
        // run depends on the static fields set here, so parsing must come before Ta starts; -h or
        // a missing required option exits the process inside this call.
        processCLArguments(args);        
        try {
            Ta ta = Ta.getInstance();
            // Only the config and persistence arguments go to Ta; the export file name and
            // credentials stay in static fields for run.
            ta.initialise(new DataImportTool(), getTaArgs());
            ta.run();
            ta.terminate();
        } catch (Exception e) {
            // Exceptions from Ta's initialise, run or terminate are logged to both logs and
            // swallowed, so main returns normally.
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Exception: ", e);
            }
            LOGGER_STARTUP.error("**Exception: ",e);
        } finally  {
            if ( LOGGER_STARTUP.isInfoEnabled()) {
                // Elapsed time is taken from Ta's recorded start time and is logged whether or not
                // the import succeeded.
                String taUpTime = DateTime.getElapsedTime(new DateTime(
                    Ta.getStartTime()));
                LOGGER_STARTUP.info("DataImportTool - terminating - total time to run: " + taUpTime);
            }
        }                
    }

    /**
     * Hides the value of the password option so it does not reach the startup log.
     */
    private static String maskPassword(String previousArg, String arg) {
        // Checks a token following a separate password flag first, then --password=value, then an
        // attached -pvalue. Example: -p secret becomes -p ****, --password=secret becomes
        // --password=****, and -psecret becomes -p****; a bare -p, with length 2, is kept as is.
        if (arg == null) {
            return arg;
        }
        if ("-p".equals(previousArg) || "--password".equals(previousArg)) {
            return "****";
        }
        if (arg.startsWith("--password=")) {
            return "--password=****";
        }
        if (arg.length() > 2 && arg.startsWith("-p")) {
            return "-p****";
        }
        return arg;
    }

    /**
     * Converts the given options into Ta's argument array. Example: -c ta.xml alone yields the two
     * strings -c and ta.xml; with no option set the array is empty.
     */
    private static String[] getTaArgs() {
        
        List<String> taArgs = new ArrayList<String>();
        if (taConfigXml != null) {
            taArgs.add("-" + TA_CONFIG_FILE_OPTION_ID);
            taArgs.add(taConfigXml);
        }
        if (taPersistenceConfigXml != null) {
            taArgs.add("-" + EXPORT_FILE_OPTION_ID);
            taArgs.add(taPersistenceConfigXml);
        }
        int number = taArgs.size();
        String[] args = new String[number];
        for (int index = 0; index < number; index++) {
            args[index] = taArgs.get(index);
        }
        
        return args;
    }

    /**
     * Logs on as the BRIVELIO Security User and runs the import.
     */
    @Override
    public void run() {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>run()");
        }

        // Catches every Throwable so an import failure, including lock or concurrent-update
        // exceptions, is logged with the file name instead of reaching main; a failed logon logs
        // and returns without importing.
        try {
            if (securityLogon(osuserId, osuserPsswd)) {
                LOGGER_STARTUP.info("... successfully logged in as BRIVELIO Security User: " + osuserId);
                
                // The name-based import: the controller records the begin/end events.
                dataImport(exportXmlFileName);
            } else { 
                LOGGER_STARTUP.error("*** unable to login as BRIVELIO Security User: " + osuserId);
                LOGGER_STARTUP.error("*** ABORTING - see <ta.log> for details");
            }
        } catch (Throwable e) {
            String msg = "ERROR calling DataImportTool.run() "
                    + " exportXmlFileName=" + exportXmlFileName;
            LOGGER.error(msg, e);
            LOGGER_STARTUP.info(msg,e);
        } 
    }

    @Override
    protected CLOptionDescriptor[] getCLOptions() {
        return OPTIONS;
    }
    
    /**
     * Method to handle parsing and correctly interpreting the command line 
     * arguments supplied to the tool
     * @param toolArguments must be non-null
     */
    private static void processCLArguments(String[] toolArguments) {

        CLArgsParser parser = new CLArgsParser(toolArguments, OPTIONS);
        // Options are returned in command-line order, so a repeated option keeps its last value.
        List<CLOption> clOptions = parser.getArguments();

        int size = clOptions.size();
        for (int i = 0; i < size; i++) {
            CLOption option = clOptions.get(i);
            switch (option.getId()) {
                case TA_CONFIG_FILE_OPTION_ID :
                    taConfigXml = option.getArgument();
                    break;
                case TA_PERSISTENCE_CONFIG_FILE_NAME_ID :
                    taPersistenceConfigXml = option.getArgument();
                    break;
                case USERID_OPTION_ID :
                    osuserId  = option.getArgument();
                    break;
                case USER_PSSWD_OPTION_ID :
                    osuserPsswd  = option.getArgument();
                    break;
                case EXPORT_FILE_OPTION_ID :
                    exportXmlFileName = option.getArgument();
                    break;
                case HELP_OPTION_ID :
                    // printUsage exits the JVM, so anything after -h is ignored and validation
                    // never runs.
                    printUsage(OPTIONS);
                    break;
                default :
                    break;
            }
        }

        // Each failed check exits with status 0 through printUsage, so the credential check only
        // runs once an export file is known.
        if (exportXmlFileName == null) {
            LOGGER_STARTUP.info("**Invalid Tool Usage - must specify export file**");
            printUsage(OPTIONS);
        }
        if (osuserId == null || osuserPsswd == null) {
            LOGGER_STARTUP.info("**Invalid Tool Usage - must specify BRIVELIO Security User ID and Password**");
            printUsage(OPTIONS);
        }        
    }
    
    /**
     * Prints an internal format of the command line options and exits
     * @param options
     */
    private static void printUsage(CLOptionDescriptor[] options) {
        // Builds the usage text from the option table, writes it to both logs and stops the JVM
        // with status 0; this method never returns to its caller.
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer msg = new StringBuffer();
        msg.append(lineSeparator);
        msg.append("BRIVELIO TA Data Import Tool (used for copy live)");
        msg.append(lineSeparator);
        msg.append("Usage: java -classpath <CLASSPATH>  -Dta.home=<TA_HOME> -Dta.env=<ENVIRONMENT> "
                + DataImportTool.class.getName() + " [options]");
        msg.append(lineSeparator);
        msg.append("Options: ");
        msg.append(lineSeparator);
        msg.append(CLUtil.describeOptions(options).toString());

        LOGGER_STARTUP.info(msg.toString());
        LOGGER.info(msg.toString());
        System.exit(0);
    }
    

}
