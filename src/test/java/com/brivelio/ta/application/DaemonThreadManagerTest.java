/*
 * Tests DaemonThreadManager.initialise against configuration written during the session. configure
 * creates the manager category naming one instance, plus that instance's category with its class
 * name, init properties and stopOnTerminate. One test starts Probe and checks its thread name,
 * daemon flag and parsed properties, then checks that terminate stops it. The other test names a
 * missing class and expects an ApplicationException. Configuration updates are rolled back after
 * each test so the categories added do not carry into the next one.
 */
package com.brivelio.ta.application;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.util.LocalizedMessage;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * Configured daemon threads (categories Ta.DaemonThreadManager and Ta.DaemonThread.&lt;name&gt;), started and
 * stopped by DaemonThreadManager as Server does, from this session's configuration.
 */
public class DaemonThreadManagerTest extends TATestRunner {

    @AfterMethod(alwaysRun = true)
    public void rollBackConfiguration() {
        // This undoes the categories that configure created, so every test starts without them.
        Config.getInstance().rollbackConfigUpdates();
    }

    @Test
    public void startsTheConfiguredThreadWithItsPropertiesAndStopsItOnTerminate() throws Exception {
        configure("Probe", Probe.class.getName());
        IApplication application = Ta.getInstance().getApplication();
        DaemonThreadManager.getInstance().initialise(application.getConfiguration(), application.getName());

        // The wait lasts until repeat has run at least once. The latch is static and counted down
        // once, so it stays open for any later run in the same JVM.
        assertTrue(Probe.repeating.await(10, TimeUnit.SECONDS));
        assertEquals(Probe.thread.getName(), "TaDaemonThread.Probe");
        assertTrue(Probe.thread.isDaemon());
        Properties expected = new Properties();
        expected.setProperty("interval", "10");
        expected.setProperty("filter", "a=b");
        // The expected values show how the initProperties text is split: pairs at commas, then
        // each pair at its first '='. So "filter=a=b" keeps "a=b" as its value.
        assertEquals(Probe.initProperties, expected);

        DaemonThreadManager.getInstance().terminate();
        // join is bounded at 10 s rather than waiting forever. isAlive then shows that terminate
        // ended the thread, which stopOnTerminate set to true asks for.
        Probe.thread.join(10000);
        assertFalse(Probe.thread.isAlive());
    }

    @Test
    public void aThreadClassThatCannotBeFoundStopsTheStart() {
        configure("Ghost", "com.brivelio.ta.application.NoSuchDaemonThread");
        IApplication application = Ta.getInstance().getApplication();
        try {
            DaemonThreadManager.getInstance().initialise(application.getConfiguration(), application.getName());
            fail("started a daemon thread of a missing class");
        }
        catch (ApplicationException e) {
            // Only the start of the message is compared, so any text after the localized
            // CLASS_NOT_FOUND message does not affect the result.
            assertTrue(e.getMessage().startsWith(new LocalizedMessage("CLASS_NOT_FOUND",
                    "com.brivelio.ta.application.NoSuchDaemonThread").getMessage()), e.getMessage());
        }
    }

    private static void configure(String instance, String className) {
        Config.getInstance().createApplicationCategory("Ta.DaemonThreadManager").createProperty("instances", instance);
        Category thread = Config.getInstance().createApplicationCategory("Ta.DaemonThread." + instance);
        thread.createProperty("className", className);
        thread.createProperty("initProperties", "interval=10,filter=a=b");
        thread.createProperty("stopOnTerminate", Boolean.TRUE);
    }

    /** A daemon thread that records what it was started with. */
    public static class Probe extends DaemonThread {

        /**
         * These static fields are how the test reads back what the manager did. They are shared
         * across tests and are never reset.
         */
        static final CountDownLatch repeating = new CountDownLatch(1);

        static volatile Thread thread;

        static volatile Properties initProperties;

        @Override
        protected void initialise(Properties properties) {
            // Keeps the Properties object the manager hands in; the test later compares it by
            // equality.
            initProperties = properties;
        }

        @Override
        public void repeat() {
            // The running thread is captured here because the test has no other handle on the
            // thread the manager created.
            thread = Thread.currentThread();
            repeating.countDown();
            try {
                // The short sleep keeps repeat from spinning. Catching InterruptedException clears
                // the interrupt flag, so it is set again for the code that called repeat.
                Thread.sleep(10);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
