package com.brivelio.ta.injection;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.test.TATestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * The instances InstanceManager makes at start of the @Service classes it finds (scan of com.brivelio), each
 * served by its @Specializes subclass where there is one; two candidates at one level need a configured
 * Alternative (category SERVICE.OVERRIDE.&lt;service class&gt;).
 */
@SuppressWarnings("deprecation")
public class InstanceManagerTest extends TATestRunner {

    /**
     * Runs even after a failed test, so the Alternative property created below is undone and does
     * not reach later tests.
     */
    @AfterMethod(alwaysRun = true)
    public void rollBackConfiguration() {
        Config.getInstance().rollbackConfigUpdates();
    }

    @Test
    public void aServiceIsServedByItsSpecialisation() {
        Object service = InstanceManager.getInstance().getInstance(GreetingService.class);
        assertEquals(((GreetingService) service).greet(), "hello from the specialisation");
        // The specialisation's own class maps to the same object, so both lookups share one
        // instance.
        assertSame(InstanceManager.getInstance().getInstance(LocalGreetingService.class), service);
    }

    @Test
    public void twoSpecialisationsAtOneLevelNeedAConfiguredAlternative() {
        // Clock is not annotated, so these sets are handed to resolveBeans directly instead of
        // coming from the scan.
        Set<Class<?>> services = Collections.<Class<?>>singleton(Clock.class);
        Set<Class<?>> specialisations = new HashSet<Class<?>>(Arrays.<Class<?>>asList(WallClock.class, WatchClock.class));
        try {
            InstanceManager.getInstance().resolveBeans(services, specialisations);
            fail("resolved two specialisations at one level");
        }
        catch (TaException e) {
            // Without a configured Alternative, two subclasses at one level make resolution fail
            // with this message prefix.
            assertTrue(e.getMessage().startsWith("Unresolvable Bean Exception"), e.getMessage());
        }

        // The category name is SERVICE.OVERRIDE. followed by the fully qualified service class
        // name; the Alternative value is the chosen subclass's class name.
        Config.getInstance().createApplicationCategory("SERVICE.OVERRIDE." + Clock.class.getName())
                .createProperty("Alternative", WatchClock.class.getName());
        Map<Class<?>, Class<?>> beans = InstanceManager.getInstance().resolveBeans(services, specialisations);
        assertEquals(beans.get(Clock.class), WatchClock.class);
    }

    @Service
    public static class GreetingService {
        public String greet() {
            return "hello";
        }
    }

    @Specializes
    public static class LocalGreetingService extends GreetingService {
        @Override
        public String greet() {
            return "hello from the specialisation";
        }
    }

    /** A service with two specialisations at one level; not annotated, so the scan at start leaves them out. */
    public static class Clock {
    }

    public static class WallClock extends Clock {
    }

    public static class WatchClock extends Clock {
    }
}
