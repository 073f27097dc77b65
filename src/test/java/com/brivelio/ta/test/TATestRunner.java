package com.brivelio.ta.test;

import com.brivelio.ta.application.Application;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.common.configuration.TaPropertiesBuilder;
import com.brivelio.ta.kernel.TaContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeSuite;

/**
 * Base class of the tests that need the framework running. The first of them starts TA once for
 * the suite, the way application.Server does, with the TA properties read as Application reads
 * them (ta.properties, test.properties, tapropertyfile, system properties, dev.properties):
 * ta.env and ta.home, "configuration" (passed as -c), optional "persistence.configuration"
 * (passed as -x), and "ta.test.user", the id of the user logged on for the tests. Each test class
 * starts with that user on the current TaContext.
 */
public abstract class TATestRunner {

    /**
     * Set by the first stopTa that goes on to terminate TA. Later calls from subclasses or from
     * the suite listener then return without terminating again.
     */
    private static boolean stopped;

    @BeforeSuite(alwaysRun = true)
    public void startTa() {
        start();
    }

    @BeforeClass(alwaysRun = true)
    public void logOnTestUser() {
        // start() returns at once when TA is already initialised. This covers callers that never
        // ran startTa, such as TaSuiteListener, whose suite classes have no @BeforeSuite of their
        // own.
        start();
        TaContext.getCurrentTaContext().setUser(Ta.getInstance().getApplication().getLoggedInUser());
    }

    @AfterSuite(alwaysRun = true)
    public void stopTa() {
        // The check and the flag share the class lock that start() holds, so only one caller
        // reaches terminate(). terminate() itself runs outside the lock.
        synchronized (TATestRunner.class) {
            if (stopped || !Ta.getInstance().isInitialised()) {
                return;
            }
            stopped = true;
        }
        Ta.getInstance().terminate();
    }

    private static synchronized void start() {
        Ta ta = Ta.getInstance();
        if (ta.isInitialised()) {
            return;
        }
        Properties properties = TaPropertiesBuilder.builder().fromDefaultFile().fromTestFile()
                .fromEnvironment().fromJvm().fromDevFile().build();
        // The Application constructor reads ta.env from TaProperties, so they must hold the files'
        // values before it runs.
        TaProperties.getInstance().setProperties(properties);
        List<String> args = new ArrayList<String>();
        args.add("-c");
        args.add(properties.getProperty("configuration"));
        String persistenceConfiguration = properties.getProperty("persistence.configuration");
        if (persistenceConfiguration != null) {
            args.add("-x");
            args.add(persistenceConfiguration);
        }
        TestApplication application = new TestApplication();
        ta.initialise(application, args.toArray(new String[args.size()]));
        String user = properties.getProperty("ta.test.user");
        // A failed logon fails whichever hook called start(). TA stays initialised after that
        // failure.
        if (!application.securityLogon(user)) {
            throw new IllegalStateException("The test user [" + user + "] could not log on");
        }
    }

    /** The application the tests run in: it only initialises; the tests do the work. */
    static final class TestApplication extends Application {
        /**
         * Left empty: the tests only need what initialise() sets up.
         */
        @Override
        public void run() {
        }
    }
}
