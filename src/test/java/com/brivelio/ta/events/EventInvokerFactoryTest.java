/*
 * Checks which EventInvoker EventInvokerFactory returns. With no EventInvoker category it returns
 * a default whose result is a fixed string. With a category created in this session it
 * instantiates the named class, and with an unknown class name the ClassNotFoundException reaches
 * the caller. Category edits are rolled back after each test, so the next test sees the default
 * again.
 */
package com.brivelio.ta.events;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.test.TATestRunner;

import java.util.Arrays;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * The event invoker EventInvokerFactory makes: the class named by category EventInvoker (set in this session),
 * else its stand-in that invokes nothing.
 */
public class EventInvokerFactoryTest extends TATestRunner {

    @AfterMethod(alwaysRun = true)
    public void rollBackConfiguration() {
        Config.getInstance().rollbackConfigUpdates();
    }

    @Test
    public void theConfiguredInvokerHandlesTheEventsElseNone() throws Exception {
        // No category has been created yet, so the default invoker answers.
        assertEquals(EventInvokerFactory.getEventInvoker().invokeEvent("claim.opened", 7),
                "Dummy Event Invoker Implementation - No Return Value");

        Config.getInstance().createApplicationCategory("EventInvoker").createProperty("ClassName",
                RecordingInvoker.class.getName());
        // The factory picks up the category created just above, so the configuration is read at
        // this call rather than fixed earlier.
        EventInvoker invoker = EventInvokerFactory.getEventInvoker();
        assertTrue(invoker instanceof RecordingInvoker);
        assertEquals(invoker.invokeEvent("claim.opened", 7), "claim.opened[7]");
    }

    @Test
    public void anInvokerClassThatCannotBeFoundIsReported() throws Exception {
        Config.getInstance().createApplicationCategory("EventInvoker").createProperty("ClassName",
                "com.brivelio.ta.events.NoSuchInvoker");
        try {
            EventInvokerFactory.getEventInvoker();
            fail("made an invoker of a missing class");
        }
        catch (ClassNotFoundException e) {
            // The exception message is exactly the configured class name.
            assertEquals(e.getMessage(), "com.brivelio.ta.events.NoSuchInvoker");
        }
    }

    /**
     * The class is public and static, so it can be created from its binary name without an
     * enclosing instance.
     */
    public static class RecordingInvoker implements EventInvoker {
        @Override
        public Object invokeEvent(String eventId, Object... eventParameters) {
            // For example, "claim.opened" with the single parameter 7 gives "claim.opened" + "[7]"
            // = "claim.opened[7]".
            return eventId + Arrays.toString(eventParameters);
        }

        @Override
        public Class getReturnTypeForEvent(String eventId) {
            return String.class;
        }
    }
}
