/*
 * Configures, for this session, error codes mapped to handler classes, a shell command and mail
 * settings. It then sends exceptions through ErrorHandler.handleError and checks what each action
 * leaves behind: a marker file touched by the command, a mail attempt with a jmsmail file in the
 * working directory, and a refused System.exit call. The code is taken from the exception's
 * message, and a message without a listed code triggers nothing. Every configuration change is
 * rolled back after the class.
 */
package com.brivelio.ta.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.test.TATestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.testng.SkipException;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * ErrorHandler with the actions configured for error codes (category Error.Handler.Codes, set in this session):
 * a command (ErrorActionDosCommand), mail to an SMTP server on this machine, of which none runs here, and its copy
 * in a file (ErrorActionMailer, the default handler), and the shutdown of the VM (ErrorActionShutdown).
 */
public class ErrorHandlerTest extends TATestRunner {

    /**
     * Lives in a fresh temporary directory, so its existence shows only that the touch command
     * ran.
     */
    private File marker;
    /**
     * Kept so runCommand can swap the EXEC command and then put the touch command back.
     */
    private Category command;

    @BeforeClass
    public void configureErrorActions() throws Exception {
        marker = new File(Files.createTempDirectory("errorhandler").toFile(), "command-ran");
        Config config = Config.getInstance();
        Category codes = config.createApplicationCategory("Error.Handler.Codes");
        // TESTERR-MAIL has no Specific.Handlers entry, so it falls back to Default.Handlers, the
        // mailer.
        codes.createProperty("Error.Codes", "TESTERR-CMD,TESTERR-MAIL,TESTERR-EXIT");
        codes.createProperty("TESTERR-CMD.Specific.Handlers", ErrorActionDosCommand.class.getName());
        codes.createProperty("TESTERR-EXIT.Specific.Handlers", ErrorActionShutdown.class.getName());
        codes.createProperty("Default.Handlers", ErrorActionMailer.class.getName());
        command = config.createApplicationCategory("Error.Command");
        command.createProperty("EXEC", "touch " + marker.getAbsolutePath());
        Category mailer = config.createApplicationCategory("Error.Mailer");
        // The mail server is on this machine, and the mail test accepts either a sent mail or a
        // failed connection.
        mailer.createProperty("SMTP.SERVER", "127.0.0.1");
        mailer.createProperty("MAILTO", "operations@example.com");
        mailer.createProperty("MAILFROM", "ta@example.com");
        mailer.createProperty("SUBJECT", "TA error");
    }

    @AfterClass(alwaysRun = true)
    public void rollBackConfiguration() {
        // alwaysRun rolls back the categories created above even after a failed setup or test.
        Config.getInstance().rollbackConfigUpdates();
    }

    @Test
    public void anErrorCodeWithItsOwnHandlerRunsTheConfiguredCommand() {
        ErrorHandler.handleError(new Exception("no configured code in this message"));
        // A message with none of the listed codes must run no command, so the marker is still
        // absent.
        assertFalse(marker.exists());
        ErrorHandler.handleError(new Exception("TESTERR-CMD: disk full"));
        assertTrue(marker.exists());
    }

    @Test
    public void aCommandWritingMuchOutputEndsWithInfoLoggingOff() throws Exception {
        // dd writes 1000 blocks of 1000 bytes to standard output; a child whose output is not read
        // can block once the pipe buffer fills.
        assertFalse(runCommand("dd if=/dev/zero bs=1000 count=1000"), "the command hung and was ended by the test");
    }

    @Test
    public void aCommandWritingMuchErrorTextEnds() throws Exception {
        // The same million bytes go to standard error, so that stream must be read too.
        assertFalse(runCommand("dd if=/dev/zero bs=1000 count=1000 of=/dev/stderr"), "the command hung and was ended by the test");
    }

    /**
     * Runs the command action with the given dd command, INFO logging off, in this thread (the configuration set
     * here is this session's). Returns whether the command was still running after 30 seconds, when the test ends it.
     */
    private boolean runCommand(String exec) throws InterruptedException {
        Logger commandLogger = Logger.getLogger(LogUtils.loggerName(ErrorActionDosCommand.class.getName()));
        // The level is saved first so the finally block can restore it after WARN silences the
        // command's INFO output.
        Level level = commandLogger.getLevel();
        commandLogger.setLevel(Level.WARN);
        command.getProperty("EXEC").setString(exec);
        AtomicBoolean ended = new AtomicBoolean();
        // After 30 seconds, destroys each child process whose command ends in /dd; ended turns
        // true once any destroy call returns true and stays true.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(30000);
                ProcessHandle.current().children().filter(p -> p.info().command().orElse("").endsWith("/dd"))
                        .forEach(p -> ended.set(p.destroy() || ended.get()));
            }
            catch (InterruptedException e) {
            }
        });
        // Started before performAction, which runs in this thread and returns only after the
        // command ends.
        watchdog.start();
        try {
            new ErrorActionDosCommand().performAction(new Exception("TESTERR-CMD: disk full"), "TESTERR-CMD");
        }
        finally {
            // Interrupting wakes the sleep early when the command ended in time, so nothing is
            // destroyed; join makes ended final before it is read.
            watchdog.interrupt();
            watchdog.join();
            // Restores the touch command and the logger level so other tests see the configuration
            // from setup.
            command.getProperty("EXEC").setString("touch " + marker.getAbsolutePath());
            commandLogger.setLevel(level);
        }
        return ended.get();
    }

    @Test
    public void anErrorCodeWithoutAHandlerOfItsOwnIsMailedAndFiled() throws Exception {
        File userDir = new File(System.getProperty("user.dir"));
        // The files already present are listed first, so the file this call writes can be told
        // apart.
        List<File> before = mailFiles(userDir);
        Logger mailerLogger = Logger.getLogger(LogUtils.loggerName(ErrorActionMailer.class.getName()));
        Level level = mailerLogger.getLevel();
        Recorder recorder = new Recorder();
        mailerLogger.addAppender(recorder);
        // INFO lets the mailer's messages at that level reach the recorder while it is attached.
        mailerLogger.setLevel(Level.INFO);
        try {
            ErrorHandler.handleError(new Exception("TESTERR-MAIL: queue stopped"));
        }
        finally {
            mailerLogger.removeAppender(recorder);
            mailerLogger.setLevel(level);
        }
        // the transport was reached: it sent the mail or failed to reach the SMTP server
        assertTrue(recorder.messages.contains(">> ErrorActionMailer **** Message sent OK.")
                || recorder.messages.stream().anyMatch(m -> m.startsWith("Failed to send Error Mail : ")), recorder.messages.toString());

        List<File> filed = mailFiles(userDir);
        // Only new files remain, and exactly one must have been written for the one error.
        filed.removeAll(before);
        assertEquals(filed.size(), 1);
        String mail = new String(Files.readAllBytes(filed.get(0).toPath()), StandardCharsets.UTF_8);
        // The file is deleted before the content check, so a failing assertion leaves no file
        // behind.
        Files.delete(filed.get(0).toPath());
        // The file holds the server, recipient, sender and subject lines in order, then a body
        // with the exception's toString.
        assertTrue(mail.startsWith("SMTP SERVER: 127.0.0.1\nMAILTO: operations@example.com\nMAILFROM: ta@example.com\n"
                + "SUBJECT: TA error : Error Code = TESTERR-MAIL\nBODY: Encountered an Error : java.lang.Exception: TESTERR-MAIL: queue stopped"),
                mail);
    }

    @Test
    @SuppressWarnings("removal")
    public void theShutdownActionEndsTheVmWithStatusOne() {
        // checkExit records the status and throws, so System.exit returns control to the test
        // instead of ending the VM.
        ExitRecorder exits = new ExitRecorder();
        try {
            System.setSecurityManager(exits);
        }
        catch (UnsupportedOperationException e) {
            // Java versions that refuse a security manager throw here, and the test is skipped
            // there.
            throw new SkipException("this Java refuses a security manager to catch System.exit");
        }
        try {
            ErrorHandler.handleError(new Exception("TESTERR-EXIT: out of memory"));
        }
        finally {
            // Removed in finally so later code runs without the recorder, whatever handleError
            // did.
            System.setSecurityManager(null);
        }
        // Exactly one exit call, with status 1, must have been made.
        assertEquals(exits.statuses, Collections.singletonList(1));
    }

    /**
     * Matches jmsmail, any digits, then .txt, in the given directory only.
     */
    private static List<File> mailFiles(File dir) {
        List<File> files = new ArrayList<File>();
        for (File file : dir.listFiles()) {
            if (file.getName().matches("jmsmail\\d*\\.txt")) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Keeps each event's rendered message; it formats nothing, so it needs no layout and close has
     * nothing to release.
     */
    private static final class Recorder extends AppenderSkeleton {
        final List<String> messages = new ArrayList<String>();

        @Override
        protected void append(LoggingEvent event) {
            messages.add(event.getRenderedMessage());
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }
    }

    /** Refuses System.exit, recording its status; allows everything else. */
    @SuppressWarnings("removal")
    private static final class ExitRecorder extends SecurityManager {
        final List<Integer> statuses = new ArrayList<Integer>();

        @Override
        public void checkExit(int status) {
            statuses.add(status);
            throw new SecurityException("exit " + status + " refused by the test");
        }

        /**
         * Left empty so every other permission check passes, including setting the security
         * manager back to null.
         */
        @Override
        public void checkPermission(Permission permission) {
        }
    }
}
