/*
 * End-to-end tests that launch a server's main class in a separate JVM and assert on its combined
 * console output. runServer builds the command from this JVM's java binary and its class path
 * without test classes, passes the environment as -Dta.env and the extra arguments after the class
 * name. It waits up to 120 s and requires exit code 0 and no "Exception in thread" text. The tests
 * cover a normal Garage start, two startup failures and the configuration server.
 */
package com.brivelio.ta.application;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.testng.annotations.Test;

import com.brivelio.ta.configuration.server.ConfigurationServer;

/**
 * Runs application.Server and configuration.server.ConfigurationServer as a user does, in a JVM of its own (-Dta.env,
 * -c), with the configuration shipped in src/main/resources, on the database that .ci/mariadb starts. The server logs
 * its start to the console.
 */
public class ServerStartTest {

    @Test
    public void startsReadsItsConfigurationOpensPersistenceAndTerminates() throws Exception {
        String out = runServer(Server.class, "local", "-cGarage.xml");
        assertTrue(out.contains("Production Mode Enabled = false"), out); // Garage.xml read
        assertTrue(out.contains("Initial Connection for Security"), out); // persistence service open
        assertTrue(out.contains("TA initialisation complete"), out);
        assertTrue(out.contains("TA terminate called for: Garage"), out);
    }

    @Test
    public void failsWithoutConfigurationFileOrWithAnUnknownEnvironment() throws Exception {
        String out = runServer(Server.class, "local");
        // With no -c argument the file name is null, so the path ends in "null". The process must
        // still exit with 0, because runServer asserts that.
        assertTrue(out.contains("Unable to locate Configuration file :/META-INF/resources/config/envs/local/null"), out);
        assertFalse(out.contains("TA initialisation complete"), out);

        // An unknown environment shows up as the same missing-file message, with the environment's
        // name in the path.
        out = runServer(Server.class, "nosuch", "-cGarage.xml");
        assertTrue(out.contains("Unable to locate Configuration file :/META-INF/resources/config/envs/nosuch/Garage.xml"),
                out);
        assertFalse(out.contains("TA initialisation complete"), out);
    }

    @Test
    public void configurationServerStartsWithTheApplicationOfItsName() throws Exception {
        String out = runServer(ConfigurationServer.class, "local", "-cConfigurationServer.xml");
        assertFalse(out.contains("Unable to read DomainIds"), out); // application "ConfigurationManager Server" found
        assertTrue(out.contains("TA initialisation complete"), out);
        assertTrue(out.contains("TA terminate called for: ConfigurationManager Server"), out);
    }

    /** Runs a server's main with the main classes and libraries (not the test classes); returns what it printed. */
    private static String runServer(Class<?> main, String env, String... args) throws IOException, InterruptedException {
        // entry.contains is a substring test, so every class path entry whose path contains
        // "test-classes" is removed.
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.contains("test-classes")).collect(Collectors.joining(File.pathSeparator));
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                classPath, "-Dta.env=" + env, "-Dfile.encoding=UTF-8", main.getName()));
        command.addAll(Arrays.asList(args));
        File log = File.createTempFile("server", ".out");
        try {
            // stderr is merged into stdout and written to a file, so the server cannot block on a
            // full pipe while nobody reads it.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
            boolean ended = process.waitFor(120, TimeUnit.SECONDS);
            if (!ended) {
                // A server that hangs is killed. The log is read before the assert on ended, so a
                // timeout failure still shows what the server printed.
                process.destroyForcibly();
            }
            String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(ended, "Server did not end within 120 s:\n" + out);
            // exitValue throws IllegalThreadStateException while the process is still running. The
            // assert on ended above stops the test before that can happen.
            assertEquals(process.exitValue(), 0, out);
            assertFalse(out.contains("Exception in thread"), out);
            return out;
        } finally {
            // The finally block deletes the temporary log whether the asserts pass or fail.
            log.delete();
        }
    }
}
