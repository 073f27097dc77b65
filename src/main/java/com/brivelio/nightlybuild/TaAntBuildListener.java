package com.brivelio.nightlybuild;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.util.DateUtils;
import org.apache.tools.ant.util.StringUtils;

/**
 * Monitors the build and log's the results
 */

public class TaAntBuildListener implements BuildLogger, BuildAutomation {
    private ArrayList buildSteps = new ArrayList();

    private SortedMap monitorStepsMap = new TreeMap();

    private String stepName = "unknown";

    private static Map stepsNotRun = new HashMap();

    List stepsAsList = new ArrayList();

    List stepsRun = new ArrayList();

    private int step = -1;

    private String GENERATE_BOS = "generate.bo.test";
    
    /**
     * Size of the left column for right justified task names.
     */
    public static final int LEFT_COLUMN_SIZE = 12;

    FileOutputStream antOut = null;

    /**
     * Stream to which normal messages are written.
     */
    protected PrintStream out = null;

    /**
     * Stream to which error messages are written.
     */
    protected PrintStream err = null;

    /**
     * The mesage output level.
     */
    protected int msgOutputLevel = Project.MSG_INFO;

    /**
     * Time of the start of the build.
     */
    private long buildstartTime = System.currentTimeMillis();

    /**
     * Time of the start of the current target.
     */
    private long targetstartTime = 0;

    protected static final String lSep = StringUtils.LINE_SEP;

    protected boolean emacsMode = false;

    private TargetDetailsMonitor currentTarget = null;

    /**
     * Product specific variable
     */

    private static final String JAVA_COMPLETED_MSG = "Java Result";

    private static final String JAVA_COMPLETED_SUCESSFULLY = "Java Result: 0";

    private static final String ANT_COMPARE_FILES_ERROR = "There are differences check";

    private final int AUTH3ERRORFILELENGTH = 138;

    static boolean ignoreJava = true;

    static boolean ignoreCompare = true;

    static StringBuffer javaTaskErrorMsg = new StringBuffer();

    static StringBuffer compareTaskErrorMsg = new StringBuffer();
    
    /**
     * Opens ant_listener_output.txt in the working directory, truncating any earlier copy. Both
     * streams share that one file; if it cannot be opened, out and err stay null until the setter
     * methods replace them.
     */
    public TaAntBuildListener() {
        try {
            antOut = new java.io.FileOutputStream("ant_listener_output.txt");
            
            // Normal output autoflushes on println, but error output does not, so errors may reach
            // the file later than surrounding normal lines.
            out = new PrintStream(antOut,true);
            err = new PrintStream(antOut,false);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
       
    }

    /**
     * Sets the priority level output by this logger.
     * 
     * @param level
     *            the logging level for the logger.
     */
    public void setMessageOutputLevel(int level) {
        this.msgOutputLevel = level;
    }

    /**
     * Set the output stream to which this logger will send its output, defaults
     * to system.out for this logger.
     * 
     * @param output
     *            the stream we are meant to log to.
     */
    public void setOutputPrintStream(PrintStream output) {
        // Wraps the given stream with autoflush on, so every printMessage call is written
        // immediately.
        this.out = new PrintStream(output, true);
    }

    /**
     * Set the output stream to which this logger will send its output, defaults
     * to system.out for this logger.
     * 
     * @param err
     *            the stream we are meant to log to.
     */
    public void setErrorPrintStream(PrintStream err) {
        this.err = new PrintStream(err, true);
    }

    /**
     * Whether or not to use the emacs mode.
     * 
     * @param emacsMode
     *            true to include filename information for Messages produced by
     *            Tasks, false otherwise.
     */
    public void setEmacsMode(boolean emacsMode) {
        this.emacsMode = emacsMode;
    }

    /**
     * Records the build start time and loads the step number to step name
     * mapping.
     * 
     * @param event
     *            A BuildEvent describing the build that has started.
     */
    public void buildStarted(BuildEvent event) {
        buildstartTime = System.currentTimeMillis();
        // The step-name map must be filled before any monitored target finishes, because
        // logNightlyBuild looks step names up in it.
        mapStepToName();        
    }

    /**
     * Prints whether the build succeeded or failed, and any errors the occurred
     * during the build.
     * 
     * @param event
     *            A BuildEvent describing the target that has finished.
     */
    public void buildFinished(BuildEvent event) {
        Throwable error = event.getException();
        StringBuffer message = new StringBuffer();
        Project p = event.getProject();
		

        // strip the steps run from the steps not run array
        Collections.sort(stepsRun);
        Collections.sort(stepsAsList);
        Integer stepCheck;
        for (int i = 0; i < stepsRun.size(); i++) {
            stepCheck = (Integer) stepsRun.get(i);
            // stepCheck is an Integer, so remove(Object) deletes by value, not by index.
            if (stepsAsList.contains(stepCheck))
                stepsAsList.remove(stepCheck);

        }

        if (error == null) {
            message.append(StringUtils.LINE_SEP);
            message.append("BUILD SUCCESSFUL_BUILD HAS REACHED HERE");
           
        } else {
            message.append(StringUtils.LINE_SEP);
            message.append("BUILD FAILED_BUILD HAS REACHED HERE");
            message.append(StringUtils.LINE_SEP);
            // The full stack trace is printed at verbose level or for non-Ant exceptions;
            // otherwise only the one-line message is printed.
            if (Project.MSG_VERBOSE <= msgOutputLevel
                    || !(error instanceof BuildException)) {
                message.append(StringUtils.getStackTrace(error));

            } else {
                message.append(getExceptionMessage(error)).append(lSep);
            }
        }
        message.append(StringUtils.LINE_SEP);
        message.append("Total time: ");
        message.append(formatTime(System.currentTimeMillis()
                - buildstartTime));
        String msg = message.toString();
        // A successful build summary goes to out and a failure summary goes to err.
        if ((error == null)) {
            printMessage(msg, out, Project.MSG_VERBOSE);
        } else {
            printMessage(msg, err, Project.MSG_ERR);
        }

        log(msg);        
    }

    /**
     * Prints the build step name and starts monitoring the step.
     * 
     * @param event
     *            An event with any relevant extra information. Will not be
     *            <code>null</code> for this event type.
     */
    public void targetStarted(BuildEvent event) {
        Project project = event.getProject();
        // A missing ta.log.build property reads as false, which turns off all step monitoring.
        Boolean bool = new Boolean(project.getProperty("ta.log.build"));
        boolean loggingBuild = bool.booleanValue();
        Integer step;
        // Only targets whose names are integers, such as "12", get a per-step log file. Any other
        // name throws here and is silently skipped.
        try {
            step = new Integer(event.getTarget().getName());
            setupTaLog(event, step);
        } catch (Exception e) {
        }
        
        // A target is timed and monitored only if it is non-empty, listed in monitor.build.steps,
        // and build logging is on.
        if ((Project.MSG_INFO <= msgOutputLevel)
                && !(event.getTarget().getName().equals(""))
                && (buildSteps.contains(event.getTarget().getName())) && loggingBuild) {
            targetstartTime = System.currentTimeMillis();
            final String msg = lSep + event.getTarget().getName() + ":";
            printMessage(msg, out, event.getPriority());
            log(msg);
            currentTarget = new TargetDetailsMonitor(event.getTarget().getName());
        }
    }
      
    /**
     * Rewrites the log4j properties file named by default.log so that taAppender writes to
     * "<step>.log". For example, step 12 gives "12.log". A missing default.log throws
     * NullPointerException here, which the caller swallows.
     */
    public void setupTaLog(BuildEvent event, Integer step) {
        Project project = event.getProject();
        String stepNumber = String.valueOf(step) + ".log";
        try {
            Properties props = new Properties();
            String logFile = new String(project.getProperty("default.log"));
            // Drops the first six characters of the property value to get the file path.
            String filePath = logFile.substring(6, logFile.length());
            File file = new File(filePath);
            FileInputStream fileStream = new FileInputStream(file);
            props.load(fileStream);

            String file1 = props
                    .getProperty("log4j.appender.taAppender.File");

            props.setProperty("log4j.appender.taAppender.File", stepNumber);
            // Overwrites the same file in place. Properties.save writes only key=value pairs and
            // the new header, so any comments or ordering in the original file are lost.
            FileOutputStream defaultsOut = new FileOutputStream(filePath);
            props
                    .save(defaultsOut,
                            "-- Used as default log4j configuration by daily build to log category exception and priority ERROR.");
            defaultsOut.close();
        } catch (java.io.IOException ex) {
        }
    }

    /**
     * Logs the result of a monitored build step.
     * 
     * @param event
     *            An event with any relevant extra information. Will not be
     *            <code>null</code> for this event type.
     */
    public void targetFinished(BuildEvent event) {

        Project project = event.getProject();

        Boolean bool = new Boolean(project.getProperty("ta.log.build"));
        boolean loggingBuild = bool.booleanValue();
        
        if ((Project.MSG_INFO <= msgOutputLevel)
                && !(event.getTarget().getName().equals(""))) {
            // Elapsed time is measured from the last monitored targetStarted. For unmonitored
            // targets this value is not meaningful, but it is only used for monitored ones.
            long completed = System.currentTimeMillis() - targetstartTime;

            // The config.build target must finish before any other target can be monitored,
            // because that is when monitor.build.steps is read into buildSteps.
            if (event.getTarget().getName().equals("config.build"))
                setupMonitorSteps(event);

            if (buildSteps.contains(event.getTarget().getName()) && loggingBuild) {
                checkGrinder(event);
                logNightlyBuild(event, completed);
                currentTarget = null;

                String compareCompleted = project
                        .getProperty("test.result");
                // Resets a FAIL result after it has been logged, so the next monitored step does
                // not inherit it.
                if (compareCompleted != null
                        && compareCompleted.equals("FAIL")) {
                    project.setProperty("test.result", "COMPLETED");
                }
            }
        }
    }

    private void setupMonitorSteps(BuildEvent event) {
        Project project = event.getProject();
        String monitor_steps = project.getProperty("monitor.build.steps");
        if (monitor_steps != null) {
            // Step names are separated by whitespace. Duplicates are appended again, which does
            // not change contains checks.
            StringTokenizer token = new StringTokenizer(monitor_steps);
            while (token.hasMoreTokens()) {
                String step = token.nextToken();
                buildSteps.add(step);
            }
        }
    }

    private void mapStepToName() {
		
        // The TreeMap keeps step keys in sorted string order, so "10" sorts before "2".
        ResourceBundle rb = ResourceBundle.getBundle(
                "com.brivelio.nightlybuild.monitorSteps", Locale.getDefault());

        Enumeration e = rb.getKeys();
        String key;
        String value;
        ArrayList buildSteps = new ArrayList();
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            value = rb.getString(key);

            // add the values to map.
            monitorStepsMap.put(key, value);
        }
    }

    private void setUpStepsNotRun() {
        ResourceBundle rb = ResourceBundle.getBundle(
                "com.brivelio.tools.buildreport.antsteps", Locale.getDefault());

        Enumeration e = rb.getKeys();
        String key;
        String value;
        String[] steps = new String[1];
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();

            // Only keys that begin with BuildAntSteps are read. Each value is a comma-separated
            // list of step numbers.
            if (key.indexOf("BuildAntSteps") == 0) {
                value = rb.getString(key);
                steps = parseParameters(value, ",");
                for (int i = 0; i < steps.length; i++) {
                    // Using map keys removes duplicate step numbers across bundle entries.
                    stepsNotRun.put(steps[i], "");
                }
            }
        }
        stepsAsList();
    }

    private List stepsAsList() {
        int i = -1;
        Iterator it = stepsNotRun.keySet().iterator();

        while (it.hasNext()) {
            // Each step is trimmed and parsed as an Integer. A non-numeric entry throws
            // NumberFormatException.
            stepsAsList.add(new Integer(it.next().toString().trim()));
        }
        return stepsAsList;
    }

    static String[] parseParameters(String totalString, String delimeter) {
        // StringTokenizer skips empty tokens, so "3,,5" with "," gives ["3","5"], and an empty
        // string gives an empty array.
        StringTokenizer st = new StringTokenizer(totalString, delimeter);
        String[] steps = new String[st.countTokens()];
        int i = -1;
        while (st.hasMoreTokens()) {
            i++;
            steps[i] = st.nextToken();
        }
        return steps;
    }

    private void logStepsNotRun(BuildEvent event) {
        String msg = "";
        Throwable error = event.getException();
       
        Project p = event.getProject();

        LogBuildStep logB = new LogBuildStep();
        String run = "DIDNT RUN";

        Integer stepCheck;
        
        if (stepsAsList.size() > 0) {
            for (int i = 0; i < stepsAsList.size(); i++) {
                stepCheck = (Integer) stepsAsList.get(i);
                String stepName = stepCheck.toString();                
                logB.setBuildnumber(p.getProperty("build.number"));
                logB.setStepnumber(stepName);
                logB.setSuite("Ant Step " + stepName);
                logB.setTest(run);
                // Pass code 2 marks a step that was expected but never ran. Codes 0 and 1 mean
                // failed and passed.
                logB.setPass(2);
                msg = lSep + stepName + ": Didnt run ";
                logB.execute();
                printMessage(msg, out, event.getPriority());
                log(msg);        
            }
        }
    }

    private void logNightlyBuild(BuildEvent event, long completed) {

        String msg = "";
        Throwable error = event.getException();        
        Project p = event.getProject();
        printMessage("LOGGING STEP TO DB = "+ buildSteps.contains(event.getTarget().getName()), out, event.getPriority());
        
        LogBuildStep logB = new LogBuildStep();
        logB.setBuildnumber(p.getProperty("build.number"));
        logB.setStepnumber(event.getTarget().getName());

        stepName = logB.findStepName(monitorStepsMap); 


        logB.setStepName(stepName); 
        logB.setSuite("Ant Step " + event.getTarget().getName());
        logB.setTargetTime(completed);
        logB.setTest(event.getTarget().getDescription());
       
        // Exceptions collected by the monitor take precedence over the event's own exception. If
        // currentTarget is null, no pass value is set and the printed message is empty.
        if( currentTarget != null) {
            if (currentTarget.hasExceptions()) {
                logB.setPass(0);  
                logB.setTestDeatils(currentTarget.getExceptions());
                msg = lSep + event.getTarget().getName() + ": Failed ";
            }
            else if (error != null) {
                logB.setPass(0);
                logB.setTestDeatils(getExceptionMessage(error));  
                msg = lSep + event.getTarget().getName() + ": Failed ";
            }
            else {
                logB.setTest(event.getTarget().getDescription());
                logB.setPass(1);
            }                                         
        }
        logB.execute();
        printMessage(msg, out, event.getPriority());
        log(msg);        
    }
    
    public void taskStarted(BuildEvent event) {
    }

    public void taskFinished(BuildEvent event) {
    }

    /**
     * Logs a message to the stdout or stderr. If the message priority is &lte;
     * the priority specified for this logger, forwards the mesage to
     * <code>printMessage</code>.
     * 
     * @param event
     *            A BuildEvent containing message information. Will not be
     *            <code>null</code>.
     */
    public void messageLogged(BuildEvent event) {
        int priority = event.getPriority();
        Project project = event.getProject();

        if ((priority <= msgOutputLevel)) {
            StringBuffer message = new StringBuffer();
            // In emacs mode, or outside a task, the message is printed raw, without a label and
            // without feeding the java and compare buffers.
            if (event.getTask() != null && !emacsMode) {
                // Print out the name of the task if we're in one
                final String name = event.getTask().getTaskName();
                final String label = "[" + name + "] ";

                // Filter java exceptions and store in buffer if java task
                if (name.equals("java")) {
                    // These buffers and flags are static, so every instance of this class shares
                    // them.
                    javaTaskErrorMsg.append(event.getMessage() + '\n');
                    ignoreJava = false;
                }

                // Filter compare failure info and store in buffer if
                // "CompareFiles" Ant task
                if (name.equals("compareFiles")) {
                    if (event.getMessage().indexOf(ANT_COMPARE_FILES_ERROR) > -1) {
                        compareTaskErrorMsg.append(event.getMessage() + '\n');
                        ignoreCompare = false;
                    }
                }

                // Right-justifies the label into 12 columns. For example, "[javac] " is 8
                // characters and gets 4 leading spaces. Labels of 12 characters or more get no
                // padding.
                final int size = LEFT_COLUMN_SIZE - label.length();
                final StringBuffer tmp = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    tmp.append(" ");
                }
                tmp.append(label);

                try {
                    final BufferedReader r = new BufferedReader(
                            new StringReader(event.getMessage()));
                    String line = r.readLine();
                    boolean first = true;
                    // Every line of a multi-line message gets the padded label, and lines are
                    // joined with the platform line separator.
                    while (line != null) {
                        if (!first) {
                            message.append(lSep);
                        }
                        first = false;
                        message.append(tmp).append(line);
                        line = r.readLine();
                    }
                } catch (IOException e) {
                    message.append(tmp).append(event.getMessage());
                }

            } else
                message.append(event.getMessage());
            String msg = message.toString();
            if (priority != Project.MSG_ERR) {
                printMessage(msg, out, priority);
            } else {
                printMessage(msg, err, priority);
            }

            // This cleanup runs only after both a java message and a compareFiles difference
            // message have been seen since their last reset.
            if (!ignoreJava && !ignoreCompare) {
                if (msg.indexOf(JAVA_COMPLETED_MSG) > -1) {
                    if (!msg.endsWith(JAVA_COMPLETED_SUCESSFULLY)
                            && currentTarget != null) {
                    }
                    // The java buffer is cleared whenever a "Java Result" line appears, whatever
                    // the exit code.
                    javaTaskErrorMsg = new StringBuffer();
                    ignoreJava = true;
                }

                // When product compare fails
                String compareCompleted = project.getProperty("test.result");
                if (compareCompleted != null && compareCompleted.equals("FAIL")) {
                    if (currentTarget != null) {
                        currentTarget.addExceptions(compareTaskErrorMsg
                                .toString());
                    }

                    // reset Buffer to make sure.
                    compareTaskErrorMsg = new StringBuffer();
                    ignoreCompare = true;
                }
            }

            log(msg);
        }
    }

    /**
     * Convenience method to format a specified length of time. This beats always doing:
     *<pre>
     * <code>
     *      ...
     *      StringBuffer temp = new StringBuffer();
     *      long time = stopTime - startTime;
     *      temp.append(time / 1000);
     *      temp.append(".");
     *      time = time % 1000;
     *      if (time / 100 == 0) {
     *          temp.append("0");
     *         }
     *      if (time / 10 == 0) {
     *          temp.append("0");
     *      }
     *      temp.append(time);
     *      ...
     *  </code>
     *  </pre>
     * 
     * @param millis
     *            the time, in milliseconds.
     * 
     * @return the elapsed time formatted by <code>DateUtils.formatElapsedTime</code>
     */
    protected static String formatTime(long millis) {
        return DateUtils.formatElapsedTime(millis);
    }

    /**
     * Prints a message to a PrintStream, could be used by subclasses to
     * re-direct the output. Note, however that the message will have been
     * complete including leading and trailing linefeeds.
     * 
     * @param message
     *            The message to be printed.
     * @param target
     *            The stream to which the message should be sent.
     * @param priority
     *            The priority of the message. For example a
     *            Project.MSG_DEBUG message. (ignored in this implementation).
     */
    protected void printMessage(final String message,
            final PrintStream target, final int priority) {
        // The priority argument is ignored, and a null target stream throws NullPointerException.
        target.println(message);

    }

    /**
     * Logs a message. The default implementation does nothing.
     * 
     * @param message
     *            The message to be logged. Should not be <code>null</code>.
     */
    protected void log(String message) {
        // nothing to do
    }

    private String getExceptionMessage(Throwable error) {
        String retString = null;
        try {
            // For a BuildException, toString includes its location prefix; other throwables give
            // only their message, which may be null.
            if (error instanceof BuildException)
                retString = error.toString();
            else
                retString = error.getMessage();

        } catch (Exception e) {
            retString = error.toString();
        }
        return retString;
    }

    private BuildResultDetails createResultDetails() {
        return new BuildResultDetails();
    }

    private void checkGrinder(BuildEvent event) {
        Project project = event.getProject();
        if (project == null) {
            return;
        }

        String grinderErr = project.getProperty("grinder.error");
        if (grinderErr == null) {
            return;
        }

        File grinderFile = new File(grinderErr);
        // A missing or empty grinder error file means the step had no grinder errors.
        if (grinderFile.exists() && (grinderFile.length() != 0)) {
            // Creates a monitor if none exists so grinder errors are still recorded for
            // unmonitored targets.
            if (currentTarget == null) {
                currentTarget = new TargetDetailsMonitor(
                        event.getTarget().getName());
            }

            try {
                byte[] errorFileContents = new byte[(int) grinderFile.length()];
                FileInputStream fis = new FileInputStream(grinderFile);
                fis.read(errorFileContents);

                // check error if its just caused by AuthenticationTest3 - as
                // out logic is designed for two page load.
                int auth3Exists = new String(errorFileContents)
                        .indexOf("AuthenticationTest3.jsp");

                // not going to add that exception if so
                if (grinderFile.length() == AUTH3ERRORFILELENGTH
                        && auth3Exists != -1) {
                    printMessage("No need to log exception", out,
                            Project.MSG_VERBOSE);
                } else {
                    currentTarget.addExceptions("Error while running grinder:"
                            + new String(errorFileContents));
                }

                fis.close();
            } catch (Exception e) {
                currentTarget.addExceptions("Error while running grinder:"
                        + e.getLocalizedMessage());
            } finally {
                // The error file is always deleted, so the next step starts with no grinder errors
                // carried over. A failed delete is recorded as an exception.
                if (!grinderFile.delete()) {
                    currentTarget.addExceptions("Unable to delete File: "
                            + grinderFile);
                }
            }
        }
    }

}
