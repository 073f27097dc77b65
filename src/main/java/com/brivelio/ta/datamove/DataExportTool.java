/*
 * Runs a command-line export of TA data to an XML file, driven by a data configuration XML file.
 * main first parses the options into static fields. It then gives the Ta singleton a new tool
 * instance and a rebuilt argument array, runs it and terminates it. run logs on as the given
 * security user and calls the name-based export. The static fields are the only link between the
 * static parsing code and the instance run method, so arguments must be parsed before Ta starts.
 * The config-based export also checks for security root business objects and, when it finds any,
 * adjusts the config before the controller sees it.
 */
package com.brivelio.ta.datamove;

import com.brivelio.ta.application.Application;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.datamove.exp.DataExportController;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.bo.OSPartition;
import com.brivelio.ta.security.bo.OSPrivilegeHolder;
import com.brivelio.ta.security.bo.OSSecuredAction;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.datamove.DataMoveConfigHelper;
import com.brivelio.ta.security.datamove.SecurityDataImportListener;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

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
 * Provides the command line interface for exporting TA data to an XML file,
 * as configured by a data configuration XML file.
 */

public class DataExportTool extends Application {

    /**
     * General log for method tracing and errors; startup messages, usage text and the logon
     * outcome go to LOGGER_STARTUP instead.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
        .loggerName(DataExportTool.class.getName()));
    private static final Logger LOGGER_STARTUP= Logger.getLogger(LogUtils
        .loggerNameStartUp(DataExportTool.class.getName()));

    /**
     * Short option letters, matched against option ids in processCLArguments and reused by
     * getTaArgs to rebuild flags for Ta.
     */
    private static final char TA_CONFIG_FILE_OPTION_ID = 'c';
    private static final char DATA_CONFIG_FILE_OPTION_ID = 'i';
    private static final char EXPORT_FILE_OPTION_ID = 'x';
    private static final char HELP_OPTION_ID = 'h';
    private static final char USERID_OPTION_ID = 'u';
    private static final char USER_PSSWD_OPTION_ID = 'p';
    private static final char TA_PERSISTENCE_CONFIG_FILE_NAME_ID = 'd';
    
    /**
     * One table serves both for parsing and, through getCLOptions and printUsage, for the usage
     * text. Every option except help takes a value; persistence.xml marks its value as optional,
     * and its example shows the value attached, as in -dPersistence_alternative.xml.
     */
    private static final CLOptionDescriptor[] OPTIONS = new CLOptionDescriptor[] {
            new CLOptionDescriptor("help", CLOptionDescriptor.ARGUMENT_DISALLOWED, HELP_OPTION_ID, "Prints Usage and Exits"),
            new CLOptionDescriptor("config", CLOptionDescriptor.ARGUMENT_REQUIRED, TA_CONFIG_FILE_OPTION_ID, "BRIVELIO top level XML configuration file"),
            new CLOptionDescriptor("dataconfig", CLOptionDescriptor.ARGUMENT_REQUIRED, DATA_CONFIG_FILE_OPTION_ID, "Name of XML file with configuration of what to export"),
            new CLOptionDescriptor("export", CLOptionDescriptor.ARGUMENT_REQUIRED, EXPORT_FILE_OPTION_ID, "Name of XML file to export data to"),
            new CLOptionDescriptor("userid", CLOptionDescriptor.ARGUMENT_REQUIRED, USERID_OPTION_ID, "BRIVELIO User ID - Security OSUser"),
            new CLOptionDescriptor("password", CLOptionDescriptor.ARGUMENT_REQUIRED, USER_PSSWD_OPTION_ID, "BRIVELIO User Password - Security OSUser"),
            new CLOptionDescriptor("persistence.xml", CLOptionDescriptor.ARGUMENT_OPTIONAL, TA_PERSISTENCE_CONFIG_FILE_NAME_ID, "Optional parameter to override the name of TA Persistence.xml file used to something other than Persistence.xml. E.g.: -dPersistence_alternative.xml")
    };
    /**
     * Filled by processCLArguments from main and read later by the instance run method; a field
     * stays null when its option is absent, and validation rejects a null data config, export
     * file, user or password.
     */
    private static String dataConfigXmlFileName = null;
    private static String exportXmlFileName = null;
    private static String osuserId =null;
    private static String osuserPsswd =null;
    private static String taPersistenceConfigXml = null;
    private static String taConfigXml = null;
    
    
    
    /**
     * Exports using an already built config, which may be changed before export: when any root
     * object is a security type, the config gains security surrogate-key settings and a listener
     * class name, and a caller holding the same config sees that change afterwards.
     */
    public static DataMoveContainer dataExport(DataMoveConfig dataMoveConfig, File exportXmlFile)
                                                                                  throws IOException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>dataExport(DataMoveConfig dataMoveConfig=" + dataMoveConfig
                + ", File exportXmlFile=" + exportXmlFile.getAbsolutePath());
        }

        DataExportController dataExportController = new DataExportController();
        
        // The check and setup run before the controller call so the export uses the adjusted
        // config.
        if (containsSecurityRootBos(dataMoveConfig)) {
            setUpForSecurityExport(dataMoveConfig);
        }
        DataMoveContainer dataMoveContainer = dataExportController.dataExport(dataMoveConfig,
                                                                              exportXmlFile);
        return dataMoveContainer;
    }
    
    /**
     * Returns true as soon as one root oid's class id is among the six security class ids, and
     * false for an empty oid array. Example: roots of a non-security class followed by an OSGroup
     * give false on the first oid, then true on the second, and the loop stops there.
     */
    private static boolean containsSecurityRootBos(DataMoveConfig dataMoveConfig) {
        Oid[] oids = dataMoveConfig.getPersistentRootBusinessObjectOids();
        boolean containsSecurity = false;
        // The id list is filled lazily on the first call; the size check stops later calls from
        // adding the six ids again.
        if (securityRootBosClassIds.size() == 0) {
            securityRootBosClassIds.add(OSUser.CLASSID);
            securityRootBosClassIds.add(OSGroup.CLASSID);
            securityRootBosClassIds.add(OSPrivilegeHolder.CLASSID);
            securityRootBosClassIds.add(OSLimit.CLASSID);
            securityRootBosClassIds.add(OSSecuredAction.CLASSID);
            securityRootBosClassIds.add(OSPartition.CLASSID);
        }
        for (Oid oid : oids) {
            // Each pass overwrites the flag, so only the break keeps a true result; without it a
            // later non-security oid would reset it to false.
            containsSecurity = securityRootBosClassIds.contains(oid.getClassId());
            if (containsSecurity) {
                break;
            }
        }
        return containsSecurity;
    }
    
    /**
     * Shared by every call and never cleared; it holds the six security class ids once
     * containsSecurityRootBos has run.
     */
    private static List<Integer> securityRootBosClassIds = new ArrayList<Integer>();
    
    /**
     * Hands the config to DataMoveConfigHelper for security surrogate keys and records
     * SecurityDataImportListener by class name, so the listener name travels with this config.
     */
    private static void setUpForSecurityExport(DataMoveConfig dataMoveConfig) {
        
        DataMoveConfigHelper.configureSecurityBOSurrogateKeys(dataMoveConfig);
        dataMoveConfig.addDataImportListenerClassName(SecurityDataImportListener.class.getName());

    }

    /**
     * Passes the config file straight to the controller; unlike the DataMoveConfig overload, this
     * class runs no security root check or config adjustment here.
     */
    public static DataMoveContainer dataExport(File exportConfigXmlFile, File exportXmlFile)
                                                                                            throws IOException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>dataExport(File exportConfigXmlFile=" 
                + exportConfigXmlFile.getAbsolutePath()
                + ", File exportXmlFile="
                + exportXmlFile.getAbsolutePath());
        }

        DataExportController dataExportController = new DataExportController();
        return dataExportController.dataExport(exportConfigXmlFile, exportXmlFile);
    }
    
    /**
     * Name-based form used by run; like the File form it delegates without the security check that
     * the DataMoveConfig overload performs.
     */
    public static DataMoveContainer dataExport(String exportConfigXmlFileName, String exportXmlFileName)
                                                                                                    throws IOException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>dataExport(String exportConfigXmlFileName=" + exportConfigXmlFileName
                + ", String exportXmlFileName=" + exportXmlFileName);
        }

        DataExportController dataExportController = new DataExportController();
        return dataExportController.dataExport(exportConfigXmlFileName, exportXmlFileName);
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
            LOGGER.info(">>DataExportTool.main(String[] args= " + args + ")");
        }

        if( LOGGER_STARTUP.isInfoEnabled()) {
            StringBuffer sbArgs = new StringBuffer();
            String previousArg = null;
            // Each argument is passed along with the one before it, so a password given as a
            // separate token after -p or --password is masked too.
            for (int i = 0; i < args.length; i++) {
                sbArgs.append(maskPassword(previousArg, args[i]) + " ");
                previousArg = args[i];
            }

            StringBuffer sbTaVmArgs = new StringBuffer();
            //displays TA VM arguments
            sbTaVmArgs.append("ta.home=" + TaProperties.getInstance().getProperty("ta.home"));
            // Both values are read through TaProperties, so they reflect what TA resolved for home
            // and environment, not the raw tool arguments.
            sbTaVmArgs.append(" ta.env=" + TaProperties.getInstance().getProperty("ta.env"));

            LOGGER_STARTUP.info("DataExportTool - starting");
            LOGGER_STARTUP.info("    TA VM arguments: " + sbTaVmArgs);
            LOGGER_STARTUP.info("    arguments: " + sbArgs);
        }        
                
        // Parsing has to come first because run reads the static fields it sets; a missing
        // required option or -h ends the process here through printUsage.
        processCLArguments(args);        
        try {
            Ta ta = Ta.getInstance();
            // Ta receives a fresh tool instance plus only the config and persistence arguments;
            // the data config, export file and credentials reach run through the static fields.
            ta.initialise(new DataExportTool(), getTaArgs());
            ta.run();
            ta.terminate();
        } catch (Exception e) {
            // Exceptions from initialise, run or terminate are logged to both logs and not
            // rethrown, so main returns normally after a failure.
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Exception: ", e);
            }
            LOGGER_STARTUP.error("**Exception: ",e);
        } finally  {
            if( LOGGER_STARTUP.isInfoEnabled()) {
                // The elapsed time is measured from Ta's recorded start time and is logged on
                // success and failure alike.
                String taUpTime = DateTime.getElapsedTime(new DateTime(
                    Ta.getStartTime()));
                LOGGER_STARTUP.info("DataExportTool - terminating - total time to run: " + taUpTime);
            }
        }                
    }

    /**
     * Hides the value of the password option so it does not reach the startup log.
     */
    private static String maskPassword(String previousArg, String arg) {
        // Cases are checked in order: a token following a separate password flag, then
        // --password=value, then an attached -pvalue. Example: -u bob -p secret logs as -u bob -p
        // ****, and -psecret logs as -p****. A bare -p has length 2 and is left as it is, which is
        // why the token after it gets masked instead.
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
     * Builds Ta's argument array from only the options that were given. Example: with just -c
     * ta.xml the result is the two strings -c and ta.xml; with neither option set the array is
     * empty.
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
     * Invoked to Initialise the TA Container and Application container.
     * 
     * Can be overridden by derived applications to include specialised initialising
     * 
     */
    @Override
    public void initialise() throws TaException {
        LOGGER.info(">>initialise() " + getClass());
        // Runs the inherited initialisation after logging the concrete class, so subclasses show
        // their own name in the log.
        super.initialise();
    }
    
    /**
     * Invoked to terminate the TA Container and the Application container.
     */
    @Override
    public void terminate() throws TaException {
        LOGGER.info("<<terminate() " + getClass());
        // Delegates to the inherited terminate overload, passing true.
        terminate(true);
    }
    
    /**
     * Logs on as the BRIVELIO Security User and runs the export.
     */
    @Override
    public void run() {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>run()");
        }

        // Catches every Throwable, so a failed export is logged with both file names instead of
        // reaching main. A rejected logon only logs and returns without exporting.
        try {
            if (securityLogon(osuserId, osuserPsswd)) {
                LOGGER_STARTUP.info("... successfully logged in as BRIVELIO Security User: " + osuserId);
                
                dataExport(dataConfigXmlFileName, exportXmlFileName);
            } else { 
                LOGGER_STARTUP.error("*** unable to login as BRIVELIO Security User: " + osuserId);
                LOGGER_STARTUP.error("*** ABORTING - see <ta.log> for details");
            }
        } catch (Throwable e) {
            String msg = "ERROR calling DataExportTool.run(), dataConfigXmlFileName="+dataConfigXmlFileName
                    + ", exportXmlFileName=" + exportXmlFileName;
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
        // Options come back in command-line order, so a repeated option keeps its last value.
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
                case DATA_CONFIG_FILE_OPTION_ID :
                    dataConfigXmlFileName = option.getArgument();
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
                    // printUsage exits the JVM, so options after -h are never read and the
                    // validation below never runs.
                    printUsage(OPTIONS);
                    break;
                default :
                    break;
            }
        }

        // Each check exits with status 0 through printUsage when a value is missing, so the
        // credential check only runs once both file names are present.
        if (dataConfigXmlFileName == null || exportXmlFileName == null) {
            LOGGER_STARTUP.info("**Invalid Tool Usage - must specify input config file and "
                + "export file**");
            printUsage(OPTIONS);
        }
        if (osuserId == null || osuserPsswd == null) {
            LOGGER_STARTUP.info("**Invalid Tool Usage - must specify BRIVELIO Security User ID "
                + "and Password**");
            printUsage(OPTIONS);
        }        
    }
    
    /**
     * Prints an internal format of the command line options and exits
     * @param options
     */
    private static void printUsage(CLOptionDescriptor[] options) {
        // Builds the usage text from the option table, writes it to both logs and stops the JVM
        // with status 0, so this method never returns to its caller.
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer msg = new StringBuffer();
        msg.append(lineSeparator);
        msg.append("BRIVELIO TA Data Export Tool (used for copy live)");
        msg.append(lineSeparator);
        msg.append("Usage: java -classpath <CLASSPATH>  -Dta.home=<TA_HOME> -Dta.env=<ENVIRONMENT> "
                + DataExportTool.class.getName() + " [options]");
        msg.append(lineSeparator);
        msg.append("Options: ");
        msg.append(lineSeparator);
        msg.append(CLUtil.describeOptions(options).toString());
        
        LOGGER_STARTUP.info(msg.toString());
        LOGGER.info(msg.toString());
        System.exit(0);
    }
    

}
