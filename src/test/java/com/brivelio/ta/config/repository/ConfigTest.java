/*
 * Exercises the shared Config singleton and the property reader against the start configuration.
 * It covers reading values and defaults, edits made in this thread that other threads cannot see,
 * and selecting or refusing a configuration profile. An after-method hook undoes pending edits and
 * resets the profile, so each test starts from the base configuration whatever the previous one
 * left behind.
 */
package com.brivelio.ta.config.repository;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.brivelio.ta.config.ConfigUpdateException;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.util.LocalizedMessage;

import java.util.concurrent.atomic.AtomicReference;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * The configuration API on the configuration the framework started with (TestGarage.xml, development mode):
 * categories and properties, the session's edit cache, and configuration profiles (profiles/Night.xml).
 */
public class ConfigTest extends TATestRunner {

    private final Config config = Config.getInstance();

    private final ApplicationPropertyReader reader = ApplicationPropertyReader.getReader();

    /**
     * alwaysRun makes the clean-up happen even after a failed assertion. Edits are rolled back
     * before the profile is reset; the last test shows that setConfigurationProfile is refused
     * while edits are pending.
     */
    @AfterMethod(alwaysRun = true)
    public void rollBack() {
        config.rollbackConfigUpdates();
        config.resetConfigurationProfile();
    }

    @Test
    public void readsTheCategoriesAndPropertiesOfTheStartConfiguration() {
        assertEquals(config.getApplicationName(), "Garage");
        // The same value is read twice, once through the category object and once through the
        // reader, so both paths must agree.
        assertEquals(config.getApplicationCategory("ConfigTest").getProperty("Greeting").getString(), "good day");
        assertEquals(reader.getString("ConfigTest", "Greeting"), "good day");
        assertTrue(reader.getBoolean("ConfigTest", "Enabled"));
        assertFalse(reader.getBoolean("Ta.ConfigLoadingPolicy", "ProductionMode"));
        // With a default argument a missing property yields the default. Without one, the call on
        // the next lines throws.
        assertEquals(reader.getString("ConfigTest", "Missing", "default"), "default");
        try {
            reader.getString("ConfigTest", "Missing");
            fail("read a property that is not configured");
        }
        catch (ConfigurationException e) {
            // The expected text is built from the same localized key and parameters, and only its
            // start is compared, so extra detail after it does not fail the test.
            assertTrue(e.getMessage().startsWith(message("CFG_NO_VALUE_FOR_PROPERTY", "Missing", "ConfigTest")),
                    e.getMessage());
        }
    }

    @Test
    public void sessionEditsAreSeenOnlyInTheirSessionAndCannotBeCommittedInDevelopmentMode() throws Exception {
        config.createApplicationCategory("ConfigTest.Edit").createProperty("Colour", "blue");
        assertTrue(config.updatesPending());
        assertEquals(reader.getString("ConfigTest.Edit", "Colour"), "blue");

        // It starts at "not read" rather than null, so a null after the join proves the other
        // thread really ran and found no category.
        AtomicReference<Object> seenElsewhere = new AtomicReference<Object>("not read");
        Thread otherThread = new Thread(() -> seenElsewhere.set(config.getApplicationCategory("ConfigTest.Edit")));
        otherThread.start();
        // The join makes the other thread's write visible here before it is checked.
        otherThread.join();
        assertNull(seenElsewhere.get());

        try {
            // ProductionMode is false in this configuration, so the commit is expected to be
            // refused.
            config.commitConfigUpdates();
            fail("committed outside production mode");
        }
        catch (ConfigUpdateException e) {
            assertTrue(e.getMessage().contains("development/non-DB mode"), e.getMessage());
        }
        config.rollbackConfigUpdates();
        assertFalse(config.updatesPending());
        // After the rollback the category created above is gone for this thread too.
        assertNull(config.getApplicationCategory("ConfigTest.Edit"));
    }

    @Test
    public void aProfileOverridesTheCategoriesItHolds() {
        // The profile list is passed as the failure message so a missing profile shows what was
        // found.
        assertTrue(config.getConfigurationProfiles().contains("Night"), config.getConfigurationProfiles().toString());
        config.setConfigurationProfile("Night");
        assertEquals(config.getConfigurationProfile(), "Night");
        assertEquals(reader.getString("ConfigTest", "Greeting"), "good night");
        // the profile's category replaces the whole base category
        assertEquals(reader.getString("ConfigTest", "Enabled", "absent"), "absent");
        // The reset brings back the base category, and its Greeting, at once.
        config.resetConfigurationProfile();
        assertEquals(reader.getString("ConfigTest", "Greeting"), "good day");
    }

    @Test
    public void refusesAnUnknownProfileAndAProfileChangeWithEditsPending() {
        try {
            config.setConfigurationProfile("Dawn");
            fail("selected an unknown profile");
        }
        catch (ConfigurationException e) {
            assertTrue(e.getMessage().startsWith(message("CFG_PROFILE_DOES_NOT_EXIST", "Dawn")), e.getMessage());
        }
        config.createApplicationCategory("ConfigTest.Edit").createProperty("Colour", "blue");
        try {
            config.setConfigurationProfile("Night");
            fail("changed profile with edits pending");
        }
        catch (ConfigurationException e) {
            assertTrue(e.getMessage().startsWith(message("CFG_PROFILE_COULD_NOT_CHANGE")), e.getMessage());
        }
        // Neither refused call left a profile selected.
        assertNull(config.getConfigurationProfile());
    }

    /**
     * With no parameters the single-argument LocalizedMessage constructor is used; otherwise the
     * key and its parameters are passed.
     */
    private static String message(String key, Object... parameters) {
        return (parameters.length == 0 ? new LocalizedMessage(key) : new LocalizedMessage(key, parameters)).getMessage();
    }
}
