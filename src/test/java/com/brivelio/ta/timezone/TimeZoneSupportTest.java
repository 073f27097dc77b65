package com.brivelio.ta.timezone;

import static org.testng.Assert.assertEquals;

import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.test.TATestRunner;

import java.util.Arrays;
import java.util.TimeZone;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * The time zones a user may choose (TimeZoneConfigManager, category TimeZoneConfig, set in this session): the system
 * zone first, then the configured ids Java knows.
 */
public class TimeZoneSupportTest extends TATestRunner {

    @AfterMethod(alwaysRun = true)
    public void rollBackConfiguration() {
        // Undoes the property the test created, so it does not leak into later tests.
        Config.getInstance().rollbackConfigUpdates();
    }

    @Test
    public void allowableZonesAreTheSystemZoneAndTheKnownConfiguredOnes() {
        // The value has spaces and an id Java does not know. The ids are trimmed, the unknown one
        // is dropped, and the configured order is kept after the system zone.
        Config.getInstance().createApplicationCategory(TimeZoneConfigManager.TIME_ZONE_CONFIG_CATEGORY).createProperty(
                TimeZoneConfigManager.ALLOWABLE_TIME_ZONES_PROP, "Europe/Dublin , Mars/Olympus_Mons,America/New_York");
        assertEquals(TimeZoneSupport.getAllowableTimeZones(),
                Arrays.asList(TimeZone.getDefault().getID(), "Europe/Dublin", "America/New_York"));
    }
}
