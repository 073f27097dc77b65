/*
 * Writes temporary properties files, names them in the BRIVELIO_PROPERTIES_URL system property and
 * reloads Config. It checks that their values override configured ones, that a later file wins
 * over an earlier one, and that an unreadable file aborts loading. The system property is cleared
 * after each test, so later reloads see the configuration files alone.
 */
package com.brivelio.ta.config.repository;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.test.TATestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * Configuration properties kept outside the configuration files (amazon.s3.ConfigS3PropertiesHelper), as Config
 * applies them when it loads its categories: files named by the setting BRIVELIO_PROPERTIES_URL, here file: URIs.
 */
public class ExternalisedPropertiesTest extends TATestRunner {

    private static final String SETTING = "BRIVELIO_PROPERTIES_URL";

    private final ApplicationPropertyReader reader = ApplicationPropertyReader.getReader();

    @AfterMethod(alwaysRun = true)
    public void clearSetting() {
        System.clearProperty(SETTING);
    }

    @Test
    public void propertiesFilesNamedByTheSettingOverrideTheConfigurationLaterFilesWinning() throws Exception {
        // unset: the configured value stands
        Config.getInstance().reInitialiseApplicationConfig();
        assertEquals(reader.getString("ConfigTest", "Source"), "configuration file");

        // Keys have the form category.property. Quoting lets a property name contain a dot, as
        // Since.Version does, and the second file shows that unquoted names work as well.
        File first = write("\"ConfigTest\".Source=first file\n\"ConfigTest\".\"Since.Version\"=1.0\n");
        File second = write("ConfigTest.Source=second file\n");
        // The two URIs are joined by a comma with spaces around it, so the loader must accept
        // whitespace around the separator.
        System.setProperty(SETTING, first.toURI() + " , " + second.toURI());
        Config.getInstance().reInitialiseApplicationConfig();
        // Both files set Source, and the second one listed wins. Since.Version comes only from the
        // first, and Greeting, set in neither, keeps its configured value.
        assertEquals(reader.getString("ConfigTest", "Source"), "second file");
        assertEquals(reader.getString("ConfigTest", "Since.Version"), "1.0");
        assertEquals(reader.getString("ConfigTest", "Greeting"), "good day");
    }

    @Test
    public void aPropertiesFileThatCannotBeReadStopsTheLoad() throws Exception {
        // The empty temporary file only supplies a directory; the named file inside it is never
        // created.
        File missing = new File(write("").getParentFile(), "no-such-file.properties");
        System.setProperty(SETTING, missing.toURI().toString());
        try {
            Config.getInstance().initialiseIncludedConfigCategories(true);
            fail("loaded the configuration without the externalised properties");
        }
        catch (TaException e) {
            assertTrue(e.getMessage().startsWith("Couldn't load included categories"), e.getMessage());
        }
    }

    private static File write(String properties) throws Exception {
        File file = File.createTempFile("externalised", ".properties");
        file.deleteOnExit();
        // ISO-8859-1 is the encoding java.util.Properties assumes when loading from a byte stream.
        Files.write(file.toPath(), properties.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }
}
