/*
 * Tests the loading of external configuration properties from S3 objects, web URLs and local file
 * URIs, and their merge into the application configuration. Most tests first write one or more
 * Properties sets to S3 through ConfigS3PropertiesHelper.setConfigProperties. They then point the
 * BRIVELIO_PROPERTIES_URL system property at a comma-separated list of sources, and either read
 * the sources back with getConfigProperties or call Config.reInitialiseApplicationConfig to merge
 * them. Keys have the form category.property, and when several sources set the same key the tests
 * expect the source listed last to win. Each test resets the system property, calls
 * ConfigS3PropertiesHelper.cleanup and tries to delete its S3 objects in a finally block, because
 * the system property and the Config singleton are shared by every test in the JVM.
 */
package com.brivelio.ta.amazon.s3;

import com.amazonaws.services.s3.AmazonS3URI;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.test.TATestRunner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.testng.Assert;
import org.testng.AssertJUnit;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;
import org.testng.log4testng.Logger;

/**
 * Class for testing that the Config Properties we are saving in S3 are correct.
 */
public class ConfigS3PropertiesHelperTest extends TATestRunner {

	/**
	 * TestNG's log4testng logger, used only to report a local test file that could not be written.
	 * Such a failure does not stop the setup.
	 */
	private static final Logger LOGGER = Logger.getLogger(ConfigS3PropertiesHelperTest.class);
	
	/**
	 * Directory for the local properties files: the ta.home value followed by testdata and
	 * externalproperties, each part ending in the platform separator. The trailing separator
	 * matters because the URI tests join this string directly to a file name. For example, a
	 * ta.home of /opt/ta gives /opt/ta/testdata/externalproperties/testA.properties.
	 */
	private static final String CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR = TaProperties.getInstance().getProperty("ta.home")+ String.valueOf(File.separator) + "testdata"+String.valueOf(File.separator) +"externalproperties"+String.valueOf(File.separator);

	/**
	 * Names of the three local files. Setup writes them and the URI tests build file URIs from
	 * them, so renaming one here changes both sides.
	 */
	private static final String TEST_A_FILE = "testA.properties";
	private static final String TEST_B_FILE = "testB.properties";
	private static final String TEST_C_FILE = "testC.properties";

	/**
	 * Runs once before the tests of this class and writes the three local properties files that
	 * the URI tests read. Each file has its own try-with-resources block, so a failure on one is
	 * logged and the others are still attempted. A file that is missing or only partly written
	 * shows up later as a failing URI test, not as a setup error.
	 */
	@BeforeClass
	private void createTempFilesForTesting(){

		// mkdirs also creates any missing parent folders, so a ta.home without a testdata folder
		// still works. Its boolean result is not checked; if the folder cannot be made, the
		// writers below throw IOException and that exception is logged.
		File folder = new File(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR);
		if(!folder.exists()){
			folder.mkdirs();
		}

		// testA holds the base values: two booleans, an integer, a string, and one key under a
		// second category that the merge is expected not to turn into a new category.
		File testA = new File(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR, TEST_A_FILE);
		// FileWriter without an append flag truncates any file left by an earlier run, so each run
		// starts from exactly these lines. Resources close in reverse order, so the BufferedWriter
		// is flushed and closed before the FileWriter.
		try (FileWriter writer = new FileWriter(testA); BufferedWriter bufWriter = new BufferedWriter(writer)){

			// Each entry is category.property=value on its own line. newLine writes the platform
			// line separator, which the properties-file format accepts as a line end.
			bufWriter.write("FDP-8131-Category.New_Property_1=true");
			bufWriter.newLine();
			bufWriter.write("FDP-8131-Category.New_Property_2= false" );
			bufWriter.newLine();
			// In the properties-file format, whitespace right after the '=' is not part of the
			// value. So this line yields 567 and the next line yields a value that starts at Just.
			// This is why the file-based tests expect values without a leading space.
			bufWriter.write("FDP-8131-Category.New_Property_3= 567");
			bufWriter.newLine();
			bufWriter.write("FDP-8131-Category.New_Property_4= Just a string");
			bufWriter.newLine();
			// There is no newLine after the last entry; the properties-file format treats the end
			// of input as the end of the final line.
			bufWriter.write("FDP-8131-Category-New.New_Property_5= Anything");

		} catch (IOException ioEx){
			// The exception is logged and swallowed, so the class still runs. An unwritable
			// directory only appears later as missing or wrong properties in the URI tests.
			LOGGER.error("Exception creating "+TEST_A_FILE+": "+ioEx.toString(), ioEx);
		}

		// testB overrides only the integer property, setting it to 568. When testB is listed after
		// testA, the merged value of that key shows which source was read last.
		File testB = new File(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR, TEST_B_FILE);
		try (FileWriter writer = new FileWriter(testB); BufferedWriter bufWriter = new BufferedWriter(writer)){

			// Only New_Property_3 is written, so every other key in the merge must still come from
			// testA.
			bufWriter.write("FDP-8131-Category.New_Property_3= 568");

		} catch (IOException ioEx){
			LOGGER.error("Exception creating "+TEST_B_FILE+": "+ioEx.toString(), ioEx);
		}

		// testC overrides only the string property. Listed after testA, it should replace Just a
		// string with Just a string 3.
		File testC = new File(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR, TEST_C_FILE);
		try (FileWriter writer = new FileWriter(testC); BufferedWriter bufWriter = new BufferedWriter(writer)){

			// Here the value follows '=' with no space, unlike testA's line for the same key. Both
			// spellings give a value without a leading space.
			bufWriter.write("FDP-8131-Category.New_Property_4=Just a string 3");

		} catch (IOException ioEx){
			LOGGER.error("Exception creating "+TEST_C_FILE+": "+ioEx.toString(), ioEx);
		}

	}

	/**
	 * This test ensures that the properties file is created correctly. Some of the properties contain 
	 * keys with dots in them.
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testCreateConfigPropertyFile() throws IOException {

		// Writes three keys to one S3 object to show how a key splits into category and property
		// when the names contain dots: a plain key, a key with both parts in double quotes, and a
		// key with only the category quoted. Nothing is read back or deleted here;
		// testConfigProperties reads the same object.
		final String KEYSTORE_URI = "s3://config-bucket.example/app/properties/temptest.properties";

		// AmazonS3URI parses the s3-scheme string into bucket and key, and the helper writes the
		// properties to that location.
		AmazonS3URI s3URI = new AmazonS3URI(KEYSTORE_URI);

		Properties configProps = new Properties();
		configProps.setProperty("DocumentManagementSystem.WebDAV_To_ThirdParty_DMS", "testValue");
		// The double quotes are part of the key text. testConfigProperties expects them to mark
		// where the category ends, giving category Document.Management.System and property
		// WebDAV_To_ThirdParty.DMS.
		configProps.setProperty("\"Document.Management.System\".\"WebDAV_To_ThirdParty.DMS\"", "testValue1");
		configProps.setProperty("\"DocumentManagement.System\".WebDAV_To_ThirdParty_DMS", "testValue2");

		// Any IOException from the write propagates out of the test, because there is no try block
		// around this call.
		ConfigS3PropertiesHelper.setConfigProperties(s3URI, configProps);

	}

	/**
	 * This test checks that the getConfigProperties is called correctly, and it 
	 * reconstructs the categories correctly 
	 *
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testConfigProperties() throws IOException {

		// Uses the same S3 key as testCreateConfigPropertyFile and writes nothing itself. The
		// object must therefore already hold exactly the three keys that test stores; this test's
		// finally block then deletes it.
		final String KEYSTORE_URI = "s3://config-bucket.example/app/properties/temptest.properties";

		AmazonS3URI s3URI = new AmazonS3URI(KEYSTORE_URI);
		try {

			// The helper finds its sources through this system property, so the property must be
			// set before getConfigProperties is called.
			System.setProperty("BRIVELIO_PROPERTIES_URL", KEYSTORE_URI);

			// Each ConfigProperty holds a category, a property and a value. The loop below
			// identifies entries by their value rather than their position, so the order of the
			// list does not matter.
			List<ConfigProperty> props = ConfigS3PropertiesHelper.getConfigProperties(false);

			// Exactly three entries are expected. A fourth would mean a key was split into extra
			// entries or the object held leftovers from another write.
			Assert.assertEquals(props.size(), 3, "Number of retrieved properties");

			boolean testValue = false;
			boolean testValue1 = false;
			boolean testValue2 = false;

			for(int i = 0; i < props.size(); i++) {

				ConfigProperty configProperty = props.get(i);

				// The unquoted key is expected to split at its only dot, giving
				// DocumentManagementSystem and WebDAV_To_ThirdParty_DMS.
				if("testValue".equals(configProperty.getValue())) {

					Assert.assertEquals(configProperty.getCategory(), "DocumentManagementSystem", "Category (value = testValue)");
					Assert.assertEquals(configProperty.getProperty(), "WebDAV_To_ThirdParty_DMS", "Property (value = testValue)");
					testValue = true;
				}
				else if("testValue1".equals(configProperty.getValue())) {

					// Both parts were quoted, so the dots inside them are expected to stay and the
					// quotes to be stripped.
					Assert.assertEquals(configProperty.getCategory(), "Document.Management.System", "Category (value = testValue1)");
					Assert.assertEquals(configProperty.getProperty(), "WebDAV_To_ThirdParty.DMS", "Property (value = testValue1)");
					testValue1 = true;
				}
				else if("testValue2".equals(configProperty.getValue())) {

					// Only the category was quoted. The dot after the closing quote separates the
					// two parts, and the unquoted property keeps its underscores.
					Assert.assertEquals(configProperty.getCategory(), "DocumentManagement.System", "Category (value = testValue2)");
					Assert.assertEquals(configProperty.getProperty(), "WebDAV_To_ThirdParty_DMS", "Property (value = testValue2)");
					testValue2 = true;
				}
			}

			// These flags catch a missing value that the size check alone would miss, for example
			// two entries holding testValue and none holding testValue1.
			Assert.assertEquals(testValue, true, "Row with value=testValue is not found");
			Assert.assertEquals(testValue1, true, "Row with value=testValue1 is not found");
			Assert.assertEquals(testValue2, true, "Row with value=testValue2 is not found");

		} finally{

			// Set to an empty string rather than removed, so the property stays defined but no
			// longer names the object deleted below.
			System.setProperty("BRIVELIO_PROPERTIES_URL","");

			// cleanup is called between resetting the property and deleting the S3 object, the
			// same order every test in this class uses.
			ConfigS3PropertiesHelper.cleanup();

			try {

				// A failed deletion is ignored so that it cannot replace the outcome of the test
				// body.
				AwsS3Helper.deleteObject(s3URI);

			} catch (Exception ignore) {
				// Ignore
			}
		}

	}

	/**
	 * This test checks to see that adding new properties to a category will actually add the 
	 * values to the existing category, rather than creating a new category.
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testPropertyAdditivity() throws IOException {

		// Checks that external keys for a category already stored in the configuration are merged
		// into that category, and that keys for an unknown category do not create one.
		final String CATEGORY_NAME = "FDP-8130-Category";
		final String NEW_CATEGORY_NAME = "FDP-8130-Category-New";

		final String NEW_PROPERTY_1 = "New_Property_1";
		final String NEW_PROPERTY_2 = "New_Property_2";
		final String NEW_PROPERTY_3 = "New_Property_3";
		final String NEW_PROPERTY_4 = "New_Property_4";
		final String NEW_PROPERTY_5 = "New_Property_5";

		final int NEW_PROPERTY_3_VALUE = 567;
		final String NEW_PROPERTY_4_VALUE = " Just a string ";

		final String KEYSTORE_URI = "s3://config-bucket.example/app/properties/temptest2.properties";

		AmazonS3URI s3URI = new AmazonS3URI(KEYSTORE_URI);

		Properties configProps = new Properties();

		// The values are padded with spaces. The assertions expect getBoolean and getInt to give
		// true and 567 regardless of the padding, while getString is expected to return the string
		// with its padding.
		configProps.setProperty(CATEGORY_NAME + "." + NEW_PROPERTY_1, "true ");
		configProps.setProperty(CATEGORY_NAME + "." + NEW_PROPERTY_2, " false ");
		configProps.setProperty(CATEGORY_NAME + "." + NEW_PROPERTY_3, " 567 ");
		configProps.setProperty(CATEGORY_NAME + "." + NEW_PROPERTY_4, " Just a string ");
		// This key belongs to a category that is never created in the stored configuration. The
		// assertion after the reload expects it to be dropped rather than added as a new category.
		configProps.setProperty(NEW_CATEGORY_NAME + "." + NEW_PROPERTY_5, " Anything ");

		// The write happens before the try block. If it fails, the IOException leaves the test and
		// the finally block below never runs.
		ConfigS3PropertiesHelper.setConfigProperties(s3URI, configProps);

		// Declared outside the try so the finally block can remove it. It receives the category
		// whether that category was found or created, so the finally block removes a pre-existing
		// category as well.
		Category newCategoryCreated = null;

		try {

			System.setProperty("BRIVELIO_PROPERTIES_URL", KEYSTORE_URI);

			// The category must exist in the stored configuration before the reload, so that the
			// merge has a category to add the external keys to.
			newCategoryCreated = Config.getInstance().getApplicationCategory(CATEGORY_NAME);

			if(newCategoryCreated == null) {

				// A placeholder property is created, and commitConfigUpdates persists the new
				// category before the reload rebuilds the configuration.
				newCategoryCreated = Config.getInstance().createApplicationCategory(CATEGORY_NAME);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			// The reload is what reads BRIVELIO_PROPERTIES_URL and merges the external values.
			// Values are not checked before this call.
			Config.getInstance().reInitialiseApplicationConfig();

			// Null here means the key under the second category name was not turned into a
			// category.
			Category newCategory = Config.getInstance().getApplicationCategory(NEW_CATEGORY_NAME);

			Assert.assertNull(newCategory, "There shoudn't be a category called FDP-8130-Category-New");

			Category existingCategory = Config.getInstance().getApplicationCategory(CATEGORY_NAME);

			// The category is looked up again after the reload instead of reusing
			// newCategoryCreated, so the checks see the reloaded configuration.
			Property newProperty_1 = existingCategory.getProperty(NEW_PROPERTY_1);
			Assert.assertTrue(newProperty_1.getBoolean(), "Property New_Property_1 should be true");

			Property newProperty_2 = existingCategory.getProperty(NEW_PROPERTY_2);
			Assert.assertFalse(newProperty_2.getBoolean(), "Property New_Property_2 should be false");

			Property newProperty_3 = existingCategory.getProperty(NEW_PROPERTY_3);
			// getInt has to yield 567 from the stored text " 567 ", so the padding must be dropped
			// before the integer is parsed.
			Assert.assertEquals(newProperty_3.getInt(), 567, "Property New_Property_3 should be 567");

			Property newProperty_4 = existingCategory.getProperty(NEW_PROPERTY_4);
			// Unlike the boolean and integer checks, this string is expected to keep its leading
			// and trailing spaces.
			Assert.assertEquals(newProperty_4.getString(), " Just a string ", "Property New_Property_4 should be  Just a string ");

		} catch(Exception ex) {

			// Only Exception subclasses reach this block. TestNG assertion failures are
			// AssertionError, an Error, so they pass through unchanged and keep their own
			// messages.
			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());
		}
		finally{

			try {

				if(newCategoryCreated != null) {

					// The category is removed only if one was obtained. Any exception is swallowed
					// so that the property reset and S3 deletion below still run.
					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			// Reset so that later reloads in the same JVM do not list this object, which is
			// deleted just below.
			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			ConfigS3PropertiesHelper.cleanup();

			try {

				AwsS3Helper.deleteObject(s3URI);

			} catch (Exception ignore) {
				// Ignore
			}
		}
	}

	/**
	 * This test ensures that the category/property values are retrieved correctly and 
	 * saved. These values are then meant to be refreshed to have the same values from 
	 * the ones from the properties file, and the test ensures that it gets the right value
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testPropertyRetrieval() throws IOException {

		// Uses three categories so that getConfigProperties has to separate keys of different
		// categories. It then checks that a reload lets the external values replace the stored
		// values for the same keys.
		final String CATEGORY_NAME = "TestingCategory";
		final String CATEGORY_NAME2 = "TestingCategory2";
		final String CATEGORY_NAME3 = "TestingCategory3";

		final String NEW_PROPERTY_1 = "New_Property_1";
		final String NEW_PROPERTY_2 = "New_Property_2";
		final String NEW_PROPERTY_3 = "New_Property_3";
		final String NEW_PROPERTY_4 = "New_Property_4";

		final int NEW_PROPERTY_3_VALUE = 567;
		final String NEW_PROPERTY_4_VALUE = "Just a string";

		final String KEYSTORE_URI = "s3://config-bucket.example/app/properties/temptest2.properties";

		AmazonS3URI s3URI = new AmazonS3URI(KEYSTORE_URI);

		Properties configProps = new Properties();

		// TestingCategory receives two of the keys (properties 1 and 4), so four keys map to three
		// categories.
		configProps.setProperty(CATEGORY_NAME + "." + NEW_PROPERTY_1, "true");
		configProps.setProperty(CATEGORY_NAME2 + "." + NEW_PROPERTY_2, "false");
		configProps.setProperty(CATEGORY_NAME3 + "." + NEW_PROPERTY_3, Integer.toString(NEW_PROPERTY_3_VALUE));
		configProps.setProperty(CATEGORY_NAME + "." + NEW_PROPERTY_4, NEW_PROPERTY_4_VALUE);

		// Uses the same S3 key as testPropertyAdditivity. Each test writes and deletes that object
		// itself.
		ConfigS3PropertiesHelper.setConfigProperties(s3URI, configProps);

		try{

			System.setProperty("BRIVELIO_PROPERTIES_URL", KEYSTORE_URI);

			// Called with true here, while testConfigProperties passes false. The assertions below
			// need all four entries either way.
			List<ConfigProperty> props = ConfigS3PropertiesHelper.getConfigProperties(true);

			Assert.assertEquals(props.size(), 4, "Number of retrieved properties");

			// Counts the category/property pairs that match. Entries that match no branch are
			// skipped silently, so it is the final count of 4 that proves all four keys were
			// present.
			int numFound = 0;

			for(int i = 0; i < props.size(); i++) {

				ConfigProperty configProperty = props.get(i);

				// A match needs both the category and the property name, because New_Property_1
				// and New_Property_4 share TestingCategory.
				if(configProperty.getCategory().equals(CATEGORY_NAME) && configProperty.getProperty().equals(NEW_PROPERTY_1)) {

					Assert.assertTrue(configProperty.getValue().equals("true"), "TestingCategory does not have the correct value for the property "+NEW_PROPERTY_1);

					numFound++;

				}
				else if(configProperty.getCategory().equals(CATEGORY_NAME) && configProperty.getProperty().equals(NEW_PROPERTY_4)) {

					Assert.assertTrue(configProperty.getValue().equals("Just a string"), "TestingCategory does not have the correct value for the property "+ NEW_PROPERTY_4);

					numFound++;
				}
				else if (configProperty.getCategory().equals(CATEGORY_NAME2) && configProperty.getProperty().equals(NEW_PROPERTY_2)) {

					Assert.assertTrue(configProperty.getValue().equals("false"), "TestingCategory2 does not have the correct value for the property ");

					numFound++;
				}
				else if (configProperty.getCategory().equals(CATEGORY_NAME3) && configProperty.getProperty().equals(NEW_PROPERTY_3)) {

					// parseInt throws NumberFormatException for a non-numeric value, and the catch
					// block below turns that into a failure that carries the exception text.
					Assert.assertTrue(Integer.parseInt(configProperty.getValue()) == 567, "TestingCategory3 does not have the correct value for the property ");

					numFound++;
				}



			}

			Assert.assertTrue(numFound == 4, "The incorrect number of properties were found for the selected categories.");


			// When TestingCategory is absent, it is stored with values that differ from the
			// external ones (false and test), so the check after the reload can tell which source
			// won.
			Category newCategory = Config.getInstance().getApplicationCategory(CATEGORY_NAME);

			if(newCategory == null) {

				newCategory = Config.getInstance().createApplicationCategory(CATEGORY_NAME);

				newCategory.createProperty(NEW_PROPERTY_1, "false");

				newCategory.createProperty(NEW_PROPERTY_4, "test");

				Config.getInstance().commitConfigUpdates();

			}

			// The reload merges the sources named in BRIVELIO_PROPERTIES_URL over the stored
			// values, and the checks below expect the external values true and Just a string.
			Config.getInstance().reInitialiseApplicationConfig();

			Category expectedCategory = Config.getInstance().getApplicationCategory(CATEGORY_NAME);

			Assert.assertTrue(expectedCategory.getName().equals(CATEGORY_NAME), "The following category is missing from the configuration " + CATEGORY_NAME);

			// Config.getPropertyFromCategory is a static lookup by category and property name,
			// used here instead of the Category object.
			Property actualProperty = Config.getPropertyFromCategory(CATEGORY_NAME,NEW_PROPERTY_1);

			Assert.assertTrue(actualProperty.getString().equals("true"),"Expected the value of "+ NEW_PROPERTY_1 + " to be true");

			Property actualProperty2 = Config.getPropertyFromCategory(CATEGORY_NAME,NEW_PROPERTY_4);

			Assert.assertTrue(actualProperty2.getString().equals(NEW_PROPERTY_4_VALUE),"Expected the value of " + actualProperty2 + " to be " + NEW_PROPERTY_4_VALUE);

		} catch(Exception ex){

			AssertJUnit.fail("An exception shouldn't have been thrown here: "+ ex.toString());
		}
		finally{

			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			// The helper is cleaned up before the S3 object it read is deleted.
			ConfigS3PropertiesHelper.cleanup();

			try{

				AwsS3Helper.deleteObject(s3URI);

			} catch (Exception ignore) {
				//Ignore
			}

		}
	}

	/**
	 * Test for ensuring that several properties files are being used for a single category.
	 * The properties files are read in the order in which they are listed in the system property 
	 * BRIVELIO_PROPERTIES_URL, and the last properties file read that defines a property sets its value.
	 * In this test, temptestB.properties sets New_Property_3 and temptestC.properties sets New_Property_4.
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testSeveralConfigProperties() throws IOException {

		// Writes three S3 objects: A holds the base values, while B and C each override a single
		// key, so the merged result shows the order in which sources were read.
		final String categoryName = "FDP-8131-Category";
		final String newCategoryName = "FDP-8131-Category-New";

		final String newProperty_1 = "New_Property_1";
		final String newProperty_2 = "New_Property_2";
		final String newProperty_3 = "New_Property_3";
		final String newProperty_4 = "New_Property_4";
		final String newProperty_5 = "New_Property_5";

		final int newProperty3Value_1 = 567;
		final int newProperty3Value_2 = 568;
		final String newProperty4Value_1 = " Just a string ";
		final String newProperty4Value_2 = " Just a string 3";

		final String keystoreUri_1 = "s3://config-bucket.example/app/properties/temptestA.properties";

		AmazonS3URI s3URI_1 = new AmazonS3URI(keystoreUri_1);

		Properties configProps_1 = new Properties();

		configProps_1.setProperty(categoryName + "." + newProperty_1, "true ");
		configProps_1.setProperty(categoryName + "." + newProperty_2, " false ");
		configProps_1.setProperty(categoryName + "." + newProperty_3, " 567 ");
		configProps_1.setProperty(categoryName + "." + newProperty_4, " Just a string ");
		// This key is for a category that is never created, so the merge is expected to drop it.
		configProps_1.setProperty(newCategoryName + "." + newProperty_5, " Anything ");

		// All three writes happen before the try block. If a later write fails, the objects
		// already written are not deleted by the finally block below.
		ConfigS3PropertiesHelper.setConfigProperties(s3URI_1, configProps_1);

		final String keystoreUri_2 = "s3://config-bucket.example/app/properties/temptestB.properties";

		AmazonS3URI s3URI_2 = new AmazonS3URI(keystoreUri_2);

		Properties configProps_2 = new Properties();

		// B sets only New_Property_3, to " 568 ". With A read first and B after it, the expected
		// integer is 568.
		configProps_2.setProperty(categoryName + "." + newProperty_3, " 568 ");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_2, configProps_2);

		final String keystoreUri_3 = "s3://config-bucket.example/app/properties/temptestC.properties";

		AmazonS3URI s3URI_3 = new AmazonS3URI(keystoreUri_3);

		Properties configProps_3 = new Properties();

		// C sets only New_Property_4, and the assertion expects its leading space to survive: "
		// Just a string 3".
		configProps_3.setProperty(categoryName + "." + newProperty_4, " Just a string 3");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_3, configProps_3);

		Category newCategoryCreated = null;

		try {

			// The spaces are to be included here in the URL properties file, since we are testing that
			// the URLS are trimmed
			System.setProperty("BRIVELIO_PROPERTIES_URL", "     " + keystoreUri_1 + ",  " + keystoreUri_2 + "   ," + keystoreUri_3 + "  ");

			// As in the additivity test, the category is made to exist and is committed before the
			// reload so the external keys have a category to merge into.
			newCategoryCreated = Config.getInstance().getApplicationCategory(categoryName);

			if(newCategoryCreated == null) {

				newCategoryCreated = Config.getInstance().createApplicationCategory(categoryName);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			// The reload reads A, B and C in list order. New_Property_3 goes from 567 to 568, and
			// New_Property_4 goes from " Just a string " to " Just a string 3".
			Config.getInstance().reInitialiseApplicationConfig();

			Category newCategory = Config.getInstance().getApplicationCategory(newCategoryName);

			Assert.assertNull(newCategory, "There shoudn't be a category called " + newCategoryName);

			Category existingCategory = Config.getInstance().getApplicationCategory(categoryName);

			// From temptestA.properties
			Property existingProperty_1 = existingCategory.getProperty(newProperty_1);
			Assert.assertTrue(existingProperty_1.getBoolean(), "Property " + newProperty_1 + " should be true");

			// From temptestA.properties
			Property existingProperty_2 = existingCategory.getProperty(newProperty_2);
			Assert.assertFalse(existingProperty_2.getBoolean(), "Property " + newProperty_2 + " should be false");

			// Reading temptestA.properties, temptestB.properties and temptestC.properties in that order
			// so, this value should be the one from temptestB.properties, not the one from value from temptestA.properties
			Property existingProperty_3 = existingCategory.getProperty(newProperty_3);
			Assert.assertEquals(existingProperty_3.getInt(), newProperty3Value_2, "Property " + newProperty_3 + " should be " + newProperty3Value_2);

			// Reading temptestA.properties, temptestB.properties and temptestC.properties in that order
			// so, this value should be the one from temptestC.properties, not the one from value from temptestA.properties
			Property existingProperty_4 = existingCategory.getProperty(newProperty_4);
			Assert.assertEquals(existingProperty_4.getString(), newProperty4Value_2, "Property " + newProperty_4 + " should be " + newProperty4Value_2);

		} catch(Exception ex) {

			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());

		} finally{

			try {

				if(newCategoryCreated != null) {

					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			// cleanup runs before the three objects are deleted.
			ConfigS3PropertiesHelper.cleanup();

			try {

				// Each object is deleted in its own try block, so a failure on one does not stop
				// the others from being deleted.
				AwsS3Helper.deleteObject(s3URI_1);

			} catch (Exception ignore) {
				// Ignore
			}

			try {

				AwsS3Helper.deleteObject(s3URI_2);

			} catch (Exception ignore) {
				// Ignore
			}

			try {

				AwsS3Helper.deleteObject(s3URI_3);

			} catch (Exception ignore) {
				// Ignore
			}
		}
	}

	/**
	 * Test for ensuring that an exception is thrown when one of the values in the BRIVELIO_PROPERTIES_URL is wrong.
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testSeveralConfigPropertiesOneWithWrongURL() throws IOException {

		// Writes the same three objects as testSeveralConfigProperties, but the source list names
		// B's key with X2 appended, which is an object that was never written.
		final String categoryName = "FDP-8131-Category";
		final String newCategoryName = "FDP-8131-Category-New";

		final String newProperty_1 = "New_Property_1";
		final String newProperty_2 = "New_Property_2";
		final String newProperty_3 = "New_Property_3";
		final String newProperty_4 = "New_Property_4";
		final String newProperty_5 = "New_Property_5";

		final int newProperty3Value_1 = 567;
		final int newProperty3Value_2 = 568;
		final String newProperty4Value_1 = " Just a string ";
		final String newProperty4Value_2 = " Just a string 3";

		final String keystoreUri_1 = "s3://config-bucket.example/app/properties/temptestA.properties";

		AmazonS3URI s3URI_1 = new AmazonS3URI(keystoreUri_1);

		Properties configProps_1 = new Properties();

		configProps_1.setProperty(categoryName + "." + newProperty_1, "true ");
		configProps_1.setProperty(categoryName + "." + newProperty_2, " false ");
		configProps_1.setProperty(categoryName + "." + newProperty_3, " 567 ");
		configProps_1.setProperty(categoryName + "." + newProperty_4, " Just a string ");
		configProps_1.setProperty(newCategoryName + "." + newProperty_5, " Anything ");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_1, configProps_1);

		final String keystoreUri_2 = "s3://config-bucket.example/app/properties/temptestB.properties";

		AmazonS3URI s3URI_2 = new AmazonS3URI(keystoreUri_2);

		Properties configProps_2 = new Properties();

		configProps_2.setProperty(categoryName + "." + newProperty_3, " 568 ");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_2, configProps_2);

		final String keystoreUri_3 = "s3://config-bucket.example/app/properties/temptestC.properties";

		AmazonS3URI s3URI_3 = new AmazonS3URI(keystoreUri_3);

		Properties configProps_3 = new Properties();

		configProps_3.setProperty(categoryName + "." + newProperty_4, " Just a string 3");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_3, configProps_3);

		Category newCategoryCreated = null;

		try {

			// The spaces are to be included here in the URL properties file, since we are testing that
			// the URLS are trimmed. An X2 is appended to the second URL, so it is wrong.
			System.setProperty("BRIVELIO_PROPERTIES_URL", "     " + keystoreUri_1 + ",  " + keystoreUri_2 + "X2   ," + keystoreUri_3 + "  ");

			// The category is ensured before the reload so that the only expected reason for an
			// exception is the source that cannot be found.
			newCategoryCreated = Config.getInstance().getApplicationCategory(categoryName);

			if(newCategoryCreated == null) {

				newCategoryCreated = Config.getInstance().createApplicationCategory(categoryName);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			// The reload is expected to throw because of the missing object. If it returns
			// instead, the fail call below throws an AssertionError, which catch (Exception) does
			// not catch, so the test fails.
			Config.getInstance().reInitialiseApplicationConfig();

			AssertJUnit.fail("An exception should have been thrown because one of the URLs of the properties files is wrong");

		} catch(Exception ex) {

			// keystoreUri_2 is a prefix of the bad entry, so this passes when the exception text
			// names the bad source, which ends in temptestB.propertiesX2.
			Assert.assertTrue(ex.toString().contains(keystoreUri_2), "An exception should have been thrown because one of the URLs of the properties files is wrong: " + "X2" + keystoreUri_2);

		} finally{

			try {

				if(newCategoryCreated != null) {

					// The category committed above is removed even when the reload threw.
					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			ConfigS3PropertiesHelper.cleanup();

			try {

				AwsS3Helper.deleteObject(s3URI_1);

			} catch (Exception ignore) {
				// Ignore
			}

			try {

				AwsS3Helper.deleteObject(s3URI_2);

			} catch (Exception ignore) {
				// Ignore
			}

			try {

				AwsS3Helper.deleteObject(s3URI_3);

			} catch (Exception ignore) {
				// Ignore
			}
		}
	}

	/**
	 * This test ensures that the properties are being read from an URL. See strUrl_1, strUrl_2, 
	 * strUrl_3 for details of URL.
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testURLConfigProperties() throws IOException {

		// Reads the three files from HTTP and HTTPS sources and writes nothing itself. The
		// assertions assume the served files hold the same keys and values as the local testA,
		// testB and testC files.
		final String strUrl_1 = "http://127.0.0.1:9080/FDP-8132/testA.properties";
		final String strUrl_2 = "https://127.0.0.1:9443/FDP-8132/testB.properties";
		final String strUrl_3 = "http://127.0.0.1:9080/FDP-8132/testC.properties";

		final String categoryName = "FDP-8131-Category";
		final String newCategoryName = "FDP-8131-Category-New";

		final String newProperty_1 = "New_Property_1";
		final String newProperty_2 = "New_Property_2";
		final String newProperty_3 = "New_Property_3";
		final String newProperty_4 = "New_Property_4";

		final int newProperty3Value_2 = 568;
		// Expected without a leading space, unlike the S3 tests, where the stored " Just a string
		// 3" keeps its space.
		final String newProperty4Value_2 = "Just a string 3";

		Category newCategoryCreated = null;

		try {

			// The spaces are to be included here in the URL properties file, since we are testing that
			// the URLS are trimmed
			System.setProperty("BRIVELIO_PROPERTIES_URL", "     " + strUrl_1 + ",  " + strUrl_2 + "   ," + strUrl_3 + "  ");

			// The category must exist before the reload so that the fetched keys are merged into
			// it.
			newCategoryCreated = Config.getInstance().getApplicationCategory(categoryName);

			if(newCategoryCreated == null) {

				newCategoryCreated = Config.getInstance().createApplicationCategory(categoryName);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			// The list mixes HTTP and HTTPS, so the reload has to fetch both schemes and apply
			// them in list order.
			Config.getInstance().reInitialiseApplicationConfig();

			Category newCategory = Config.getInstance().getApplicationCategory(newCategoryName);

			Assert.assertNull(newCategory, "There shoudn't be a category called " + newCategoryName);

			Category existingCategory = Config.getInstance().getApplicationCategory(categoryName);

			// From strUrl_1
			Property existingProperty_1 = existingCategory.getProperty(newProperty_1);
			Assert.assertTrue(existingProperty_1.getBoolean(), "Property " + newProperty_1 + " should be true");

			// From strUrl_1
			Property existingProperty_2 = existingCategory.getProperty(newProperty_2);
			Assert.assertFalse(existingProperty_2.getBoolean(), "Property " + newProperty_2 + " should be false");

			// Reading strUrl_1, strUrl_2 and strUrl_3 in that order
			// so, this value should be the one from strUrl_2, not the one from value from strUrl_1)
			Property existingProperty_3 = existingCategory.getProperty(newProperty_3);
			// 568 means the second URL was applied after the first, replacing that source's 567.
			Assert.assertEquals(existingProperty_3.getInt(), newProperty3Value_2, "Property " + newProperty_3 + " should be " + newProperty3Value_2);

			// Reading strUrl_1, strUrl_2 and strUrl_3 in that order
			// so, this value should be the one from strUrl_3, not the one from value from strUrl_1
			Property existingProperty_4 = existingCategory.getProperty(newProperty_4);
			Assert.assertEquals(existingProperty_4.getString(), newProperty4Value_2, "Property " + newProperty_4 + " should be " + newProperty4Value_2);

		} catch(Exception ex) {

			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());

		} finally{

			try {

				if(newCategoryCreated != null) {

					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			// No S3 objects were created, so unlike the S3 tests there is nothing to delete after
			// cleanup.
			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			ConfigS3PropertiesHelper.cleanup();
		}
	}

	/**
	 * Test for checking the properties from URLs are retrieved after the ones in the S3 bucket.
	 * (see strUrl_2 and strUrl_3 for details of URL)
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testS3AndURLConfigProperties() throws IOException {

		// Places an S3 object first and two HTTP sources after it, so the HTTP values are expected
		// to replace the S3 values for properties 3 and 4.
		final String strUrl_2 = "http://127.0.0.1:9080/FDP-8132/testB.properties";
		final String strUrl_3 = "http://127.0.0.1:9080/FDP-8132/testC.properties";

		final String categoryName = "FDP-8131-Category";
		final String newCategoryName = "FDP-8131-Category-New";

		final String newProperty_1 = "New_Property_1";
		final String newProperty_2 = "New_Property_2";
		final String newProperty_3 = "New_Property_3";
		final String newProperty_4 = "New_Property_4";
		final String newProperty_5 = "New_Property_5";

		final int newProperty3Value_1 = 567;
		final int newProperty3Value_2 = 568;
		final String newProperty4Value_1 = " Just a string ";
		// The expected string has no leading space even though A's S3 value had one, so the value
		// has to come from the third source, not from A.
		final String newProperty4Value_2 = "Just a string 3";

		final String keystoreUri_1 = "s3://config-bucket.example/app/properties/temptestA.properties";

		AmazonS3URI s3URI_1 = new AmazonS3URI(keystoreUri_1);

		Properties configProps_1 = new Properties();

		configProps_1.setProperty(categoryName + "." + newProperty_1, "true ");
		configProps_1.setProperty(categoryName + "." + newProperty_2, " false ");
		configProps_1.setProperty(categoryName + "." + newProperty_3, " 567 ");
		configProps_1.setProperty(categoryName + "." + newProperty_4, " Just a string ");
		configProps_1.setProperty(newCategoryName + "." + newProperty_5, " Anything ");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_1, configProps_1);

		Category newCategoryCreated = null;

		try {

			// The spaces are to be included here in the URL properties file, since we are testing that
			// the URLS are trimmed
			System.setProperty("BRIVELIO_PROPERTIES_URL", "     " + keystoreUri_1 + ",  " + strUrl_2 + "   ," + strUrl_3 + "  ");

			// The category is ensured before the reload, as in the other merge tests.
			newCategoryCreated = Config.getInstance().getApplicationCategory(categoryName);

			if(newCategoryCreated == null) {

				newCategoryCreated = Config.getInstance().createApplicationCategory(categoryName);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			Config.getInstance().reInitialiseApplicationConfig();

			Category newCategory = Config.getInstance().getApplicationCategory(newCategoryName);

			Assert.assertNull(newCategory, "There shoudn't be a category called " + newCategoryName);

			Category existingCategory = Config.getInstance().getApplicationCategory(categoryName);

			// From temptestA.properties
			Property existingProperty_1 = existingCategory.getProperty(newProperty_1);
			Assert.assertTrue(existingProperty_1.getBoolean(), "Property " + newProperty_1 + " should be true");

			// From temptestA.properties
			Property existingProperty_2 = existingCategory.getProperty(newProperty_2);
			Assert.assertFalse(existingProperty_2.getBoolean(), "Property " + newProperty_2 + " should be false");

			Property existingProperty_3 = existingCategory.getProperty(newProperty_3);
			// 568 comes from the second source, which replaces A's 567 because it is listed after
			// A.
			Assert.assertEquals(existingProperty_3.getInt(), newProperty3Value_2, "Property " + newProperty_3 + " should be " + newProperty3Value_2);

			Property existingProperty_4 = existingCategory.getProperty(newProperty_4);
			Assert.assertEquals(existingProperty_4.getString(), newProperty4Value_2, "Property " + newProperty_4 + " should be " + newProperty4Value_2);

		} catch(Exception ex) {

			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());

		} finally{

			try {

				if(newCategoryCreated != null) {

					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			ConfigS3PropertiesHelper.cleanup();

			try {

				AwsS3Helper.deleteObject(s3URI_1);

			} catch (Exception ignore) {
				// Ignore
			}
		}
	}

	/**
	 * This test checks to see if the properties saved in the S3 bucket are being read after the ones 
	 * from the URL. See strUrl_1 for details of URL and S3 URL in keystoreUri_2 and keystoreUri_3.
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testURLAndS3ConfigProperties() throws IOException {

		// The reverse of the previous test: an HTTP source first, then two S3 objects, so the S3
		// values are expected to win for properties 3 and 4.
		final String strUrl_1 = "http://127.0.0.1:9080/FDP-8132/testA.properties";

		final String categoryName = "FDP-8131-Category";
		final String newCategoryName = "FDP-8131-Category-New";

		final String newProperty_1 = "New_Property_1";
		final String newProperty_2 = "New_Property_2";
		final String newProperty_3 = "New_Property_3";
		final String newProperty_4 = "New_Property_4";

		final int newProperty3Value_2 = 568;
		// Kept with a leading space, because the value comes from S3 object C, which was written
		// with that space.
		final String newProperty4Value_2 = " Just a string 3";

		final String keystoreUri_2 = "s3://config-bucket.example/app/properties/temptestB.properties";

		AmazonS3URI s3URI_2 = new AmazonS3URI(keystoreUri_2);

		Properties configProps_2 = new Properties();

		configProps_2.setProperty(categoryName + "." + newProperty_3, " 568 ");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_2, configProps_2);

		final String keystoreUri_3 = "s3://config-bucket.example/app/properties/temptestC.properties";

		AmazonS3URI s3URI_3 = new AmazonS3URI(keystoreUri_3);

		Properties configProps_3 = new Properties();

		configProps_3.setProperty(categoryName + "." + newProperty_4, " Just a string 3");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_3, configProps_3);

		Category newCategoryCreated = null;

		try {

			// The spaces are to be included here in the URL properties file, since we are testing that
			// the URLS are trimmed
			System.setProperty("BRIVELIO_PROPERTIES_URL", "     " + strUrl_1 + ",  " + keystoreUri_2 + "   ," + keystoreUri_3 + "  ");

			// The category is ensured before the reload so the merged keys have a category to land
			// in.
			newCategoryCreated = Config.getInstance().getApplicationCategory(categoryName);

			if(newCategoryCreated == null) {

				newCategoryCreated = Config.getInstance().createApplicationCategory(categoryName);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			Config.getInstance().reInitialiseApplicationConfig();

			Category newCategory = Config.getInstance().getApplicationCategory(newCategoryName);

			Assert.assertNull(newCategory, "There shoudn't be a category called " + newCategoryName);

			Category existingCategory = Config.getInstance().getApplicationCategory(categoryName);

			// From strUrl_1
			Property existingProperty_1 = existingCategory.getProperty(newProperty_1);
			Assert.assertTrue(existingProperty_1.getBoolean(), "Property " + newProperty_1 + " should be true");

			// From strUrl_1
			Property existingProperty_2 = existingCategory.getProperty(newProperty_2);
			Assert.assertFalse(existingProperty_2.getBoolean(), "Property " + newProperty_2 + " should be false");

			Property existingProperty_3 = existingCategory.getProperty(newProperty_3);
			// 568 comes from S3 object B, read after the HTTP source.
			Assert.assertEquals(existingProperty_3.getInt(), newProperty3Value_2, "Property " + newProperty_3 + " should be " + newProperty3Value_2);

			Property existingProperty_4 = existingCategory.getProperty(newProperty_4);
			Assert.assertEquals(existingProperty_4.getString(), newProperty4Value_2, "Property " + newProperty_4 + " should be " + newProperty4Value_2);

		} catch(Exception ex) {

			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());

		} finally{

			try {

				if(newCategoryCreated != null) {

					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			ConfigS3PropertiesHelper.cleanup();

			try {

				// Only B and C were written to S3 by this test, so only they are deleted.
				AwsS3Helper.deleteObject(s3URI_2);

			} catch (Exception ignore) {
				// Ignore
			}

			try {

				AwsS3Helper.deleteObject(s3URI_3);

			} catch (Exception ignore) {
				// Ignore
			}
		}
	}

	/**
	 * This test checks if the properties from a URL are being read correctly. An URL which basic
	 * authentication has been set up.
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testURLBasicAuthenticationConfigProperties() throws IOException {

		// This source expects basic authentication on port 8080. The credentials come from
		// BRIVELIO_CONFIG_PROPERTIES_ACCESS_KEY, which is set below in user:password form.
		final String strUrl_1 = "http://127.0.0.1:8080/brivelio-claims/testProperties/testA.properties";
		// All three sources are plain HTTP on the same host that requires authentication. The
		// credentials are needed while the reload fetches them.
		final String strUrl_2 = "http://127.0.0.1:8080/brivelio-claims/testProperties/testB.properties";
		final String strUrl_3 = "http://127.0.0.1:8080/brivelio-claims/testProperties/testC.properties";

		final String categoryName = "FDP-8131-Category";
		final String newCategoryName = "FDP-8131-Category-New";

		final String newProperty_1 = "New_Property_1";
		final String newProperty_2 = "New_Property_2";
		final String newProperty_3 = "New_Property_3";
		final String newProperty_4 = "New_Property_4";

		final int newProperty3Value_2 = 568;
		final String newProperty4Value_2 = "Just a string 3";

		Category newCategoryCreated = null;

		try {

			// The spaces are to be included here in the URL properties file, since we are testing that
			// the URLS are trimmed
			System.setProperty("BRIVELIO_PROPERTIES_URL", "     " + strUrl_1 + ",  " + strUrl_2 + "   ," + strUrl_3 + "  ");

			// Basic authentication access key
			System.setProperty("BRIVELIO_CONFIG_PROPERTIES_ACCESS_KEY", "USERNAME:PASSWORD");

			// The access key is already set before the category and reload steps, so it is in
			// place when the sources are fetched.
			newCategoryCreated = Config.getInstance().getApplicationCategory(categoryName);

			if(newCategoryCreated == null) {

				newCategoryCreated = Config.getInstance().createApplicationCategory(categoryName);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			// Each of the three authenticated fetches must succeed; any exception ends in the
			// catch block's failure.
			Config.getInstance().reInitialiseApplicationConfig();

			Category newCategory = Config.getInstance().getApplicationCategory(newCategoryName);

			Assert.assertNull(newCategory, "There shoudn't be a category called " + newCategoryName);

			Category existingCategory = Config.getInstance().getApplicationCategory(categoryName);

			Property existingProperty_1 = existingCategory.getProperty(newProperty_1);
			Assert.assertTrue(existingProperty_1.getBoolean(), "Property " + newProperty_1 + " should be true");

			Property existingProperty_2 = existingCategory.getProperty(newProperty_2);
			Assert.assertFalse(existingProperty_2.getBoolean(), "Property " + newProperty_2 + " should be false");

			Property existingProperty_3 = existingCategory.getProperty(newProperty_3);
			Assert.assertEquals(existingProperty_3.getInt(), newProperty3Value_2, "Property " + newProperty_3 + " should be " + newProperty3Value_2);

			Property existingProperty_4 = existingCategory.getProperty(newProperty_4);
			Assert.assertEquals(existingProperty_4.getString(), newProperty4Value_2, "Property " + newProperty_4 + " should be " + newProperty4Value_2);

		} catch(Exception ex) {

			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());

		} finally{

			try {

				if(newCategoryCreated != null) {

					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			// cleanup runs after the URL list is reset; this test creates no S3 objects.
			ConfigS3PropertiesHelper.cleanup();
		}
	}

	/**
	 * This test checks if the properties from a URL are being read correctly. An URL which basic
	 * authentication has been set up. The first and third URLs are TLS, and the second is not.
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testURLBasicAuthenticationAndSSLConfigProperties() throws IOException {

		// Alternates HTTPS and HTTP sources under the same basic-authentication credentials, so
		// the access key has to be applied for both schemes.
		final String strUrl_1 = "https://127.0.0.1:8443/brivelio-claims/testProperties/testA.properties";
		final String strUrl_2 = "http://127.0.0.1:8080/brivelio-claims/testProperties/testB.properties";
		final String strUrl_3 = "https://127.0.0.1:8443/brivelio-claims/testProperties/testC.properties";

		final String categoryName = "FDP-8131-Category";
		final String newCategoryName = "FDP-8131-Category-New";

		final String newProperty_1 = "New_Property_1";
		final String newProperty_2 = "New_Property_2";
		final String newProperty_3 = "New_Property_3";
		final String newProperty_4 = "New_Property_4";

		final int newProperty3Value_2 = 568;
		final String newProperty4Value_2 = "Just a string 3";

		Category newCategoryCreated = null;

		try {

			// The spaces are to be included here in the URL properties file, since we are testing that
			// the URLS are trimmed
			System.setProperty("BRIVELIO_PROPERTIES_URL", "     " + strUrl_1 + ",  " + strUrl_2 + "   ," + strUrl_3 + "  ");

			// Basic authentication access key
			System.setProperty("BRIVELIO_CONFIG_PROPERTIES_ACCESS_KEY", "USERNAME:PASSWORD");

			// The category is ensured before the reload so the fetched keys have a category to be
			// merged into.
			newCategoryCreated = Config.getInstance().getApplicationCategory(categoryName);

			if(newCategoryCreated == null) {

				newCategoryCreated = Config.getInstance().createApplicationCategory(categoryName);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			// The reload fetches the three sources in order; the first and third go over TLS.
			Config.getInstance().reInitialiseApplicationConfig();

			Category newCategory = Config.getInstance().getApplicationCategory(newCategoryName);

			Assert.assertNull(newCategory, "There shoudn't be a category called " + newCategoryName);

			Category existingCategory = Config.getInstance().getApplicationCategory(categoryName);

			Property existingProperty_1 = existingCategory.getProperty(newProperty_1);
			Assert.assertTrue(existingProperty_1.getBoolean(), "Property " + newProperty_1 + " should be true");

			Property existingProperty_2 = existingCategory.getProperty(newProperty_2);
			Assert.assertFalse(existingProperty_2.getBoolean(), "Property " + newProperty_2 + " should be false");

			Property existingProperty_3 = existingCategory.getProperty(newProperty_3);
			Assert.assertEquals(existingProperty_3.getInt(), newProperty3Value_2, "Property " + newProperty_3 + " should be " + newProperty3Value_2);

			Property existingProperty_4 = existingCategory.getProperty(newProperty_4);
			Assert.assertEquals(existingProperty_4.getString(), newProperty4Value_2, "Property " + newProperty_4 + " should be " + newProperty4Value_2);

		} catch(Exception ex) {

			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());

		} finally{

			try {

				if(newCategoryCreated != null) {

					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			ConfigS3PropertiesHelper.cleanup();
		}
	}

	/**
	 * This test ensures that the properties are being read from the file in 
	 * the directory CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR. See files testA.properties, 
	 * testB.properties and testC.properties for details of URL.
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testURIConfigProperties() throws IOException {

		// Path.toUri turns the absolute path into a file: URI string. The path is the directory
		// constant followed directly by the file name, which relies on the directory's trailing
		// separator.
		final String strUri_1 = Paths.get(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR + TEST_A_FILE).toUri().toString();
		final String strUri_2 = Paths.get(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR + TEST_B_FILE).toUri().toString();
		final String strUri_3 = Paths.get(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR + TEST_C_FILE).toUri().toString();

		final String categoryName = "FDP-8131-Category";
		final String newCategoryName = "FDP-8131-Category-New";

		final String newProperty_1 = "New_Property_1";
		final String newProperty_2 = "New_Property_2";
		final String newProperty_3 = "New_Property_3";
		final String newProperty_4 = "New_Property_4";

		final int newProperty3Value_2 = 568;
		// No leading space is expected, because in testC the text follows '=' and the
		// properties-file format does not count whitespace there as part of the value.
		final String newProperty4Value_2 = "Just a string 3";

		Category newCategoryCreated = null;

		try {

			// The spaces are to be included here in the URL properties file, since we are testing that
			// the URIS are trimmed
			System.setProperty("BRIVELIO_PROPERTIES_URL", "     " + strUri_1 + ",  " + strUri_2 + "   ," + strUri_3 + "  ");

			// Setup must have written the three files, otherwise the reload below has no local
			// sources to read.
			newCategoryCreated = Config.getInstance().getApplicationCategory(categoryName);

			if(newCategoryCreated == null) {

				newCategoryCreated = Config.getInstance().createApplicationCategory(categoryName);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			// Reads testA, testB and testC in order. New_Property_3 ends at 568 from testB and
			// New_Property_4 ends at Just a string 3 from testC.
			Config.getInstance().reInitialiseApplicationConfig();

			Category newCategory = Config.getInstance().getApplicationCategory(newCategoryName);

			Assert.assertNull(newCategory, "There shoudn't be a category called " + newCategoryName);

			Category existingCategory = Config.getInstance().getApplicationCategory(categoryName);

			// From testA.properties
			Property existingProperty_1 = existingCategory.getProperty(newProperty_1);
			Assert.assertTrue(existingProperty_1.getBoolean(), "Property " + newProperty_1 + " should be true");

			// From testA.properties
			Property existingProperty_2 = existingCategory.getProperty(newProperty_2);
			Assert.assertFalse(existingProperty_2.getBoolean(), "Property " + newProperty_2 + " should be false");

			// Reading testA.properties, testB.properties and testC.properties in that order
			// so, this value should be the one from testB.properties, not the one from value from testA.properties)
			Property existingProperty_3 = existingCategory.getProperty(newProperty_3);
			Assert.assertEquals(existingProperty_3.getInt(), newProperty3Value_2, "Property " + newProperty_3 + " should be " + newProperty3Value_2);

			// Reading testA.properties, testB.properties and testC.properties in that order
			// so, this value should be the one from testC.properties, not the one from value from testA.properties
			Property existingProperty_4 = existingCategory.getProperty(newProperty_4);
			Assert.assertEquals(existingProperty_4.getString(), newProperty4Value_2, "Property " + newProperty_4 + " should be " + newProperty4Value_2);

		} catch(Exception ex) {

			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());

		} finally{

			try {

				if(newCategoryCreated != null) {

					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			ConfigS3PropertiesHelper.cleanup();
		}
	}

	/**
	 * Test for checking the properties from the URL and the URI are retrieved after the ones in the S3 bucket.
	 * (see strUrl_2 and testC.properties in CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR for details)
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testS3AndURIConfigProperties() throws IOException {

		// Puts three kinds of source in one list: S3 object A, then an HTTPS URL, then the local
		// testC file URI.
		final String strUrl_2 = "https://127.0.0.1:9443/FDP-8132/testB.properties";
		final String strUri_3 = Paths.get(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR + TEST_C_FILE).toUri().toString();

		final String categoryName = "FDP-8131-Category";
		final String newCategoryName = "FDP-8131-Category-New";

		final String newProperty_1 = "New_Property_1";
		final String newProperty_2 = "New_Property_2";
		final String newProperty_3 = "New_Property_3";
		final String newProperty_4 = "New_Property_4";
		final String newProperty_5 = "New_Property_5";

		final int newProperty3Value_1 = 567;
		final int newProperty3Value_2 = 568;
		final String newProperty4Value_1 = " Just a string ";
		// Expected without a leading space, because the last source that sets this key is the
		// local testC file, not S3 object A.
		final String newProperty4Value_2 = "Just a string 3";

		final String keystoreUri_1 = "s3://config-bucket.example/app/properties/temptestA.properties";

		AmazonS3URI s3URI_1 = new AmazonS3URI(keystoreUri_1);

		Properties configProps_1 = new Properties();

		configProps_1.setProperty(categoryName + "." + newProperty_1, "true ");
		configProps_1.setProperty(categoryName + "." + newProperty_2, " false ");
		configProps_1.setProperty(categoryName + "." + newProperty_3, " 567 ");
		configProps_1.setProperty(categoryName + "." + newProperty_4, " Just a string ");
		configProps_1.setProperty(newCategoryName + "." + newProperty_5, " Anything ");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_1, configProps_1);

		Category newCategoryCreated = null;

		try {

			// The spaces are to be included here in the URL properties file, since we are testing that
			// the URLS are trimmed
			System.setProperty("BRIVELIO_PROPERTIES_URL", "     " + keystoreUri_1 + ",  " + strUrl_2 + "   ," + strUri_3 + "  ");

			// The category is ensured before the reload, as in the other merge tests.
			newCategoryCreated = Config.getInstance().getApplicationCategory(categoryName);

			if(newCategoryCreated == null) {

				newCategoryCreated = Config.getInstance().createApplicationCategory(categoryName);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			Config.getInstance().reInitialiseApplicationConfig();

			Category newCategory = Config.getInstance().getApplicationCategory(newCategoryName);

			Assert.assertNull(newCategory, "There shoudn't be a category called " + newCategoryName);

			Category existingCategory = Config.getInstance().getApplicationCategory(categoryName);

			// From temptestA.properties
			Property existingProperty_1 = existingCategory.getProperty(newProperty_1);
			Assert.assertTrue(existingProperty_1.getBoolean(), "Property " + newProperty_1 + " should be true");

			// From temptestA.properties
			Property existingProperty_2 = existingCategory.getProperty(newProperty_2);
			Assert.assertFalse(existingProperty_2.getBoolean(), "Property " + newProperty_2 + " should be false");

			Property existingProperty_3 = existingCategory.getProperty(newProperty_3);
			// 568 comes from the HTTPS source, which is listed after A.
			Assert.assertEquals(existingProperty_3.getInt(), newProperty3Value_2, "Property " + newProperty_3 + " should be " + newProperty3Value_2);

			Property existingProperty_4 = existingCategory.getProperty(newProperty_4);
			Assert.assertEquals(existingProperty_4.getString(), newProperty4Value_2, "Property " + newProperty_4 + " should be " + newProperty4Value_2);

		} catch(Exception ex) {

			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());

		} finally{

			try {

				if(newCategoryCreated != null) {

					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			ConfigS3PropertiesHelper.cleanup();

			try {

				AwsS3Helper.deleteObject(s3URI_1);

			} catch (Exception ignore) {
				// Ignore
			}
		}
	}

	/**
	 * This test checks to see if the properties saved in the S3 bucket are being read after the ones 
	 * from the URI. See testA.properties for details of URI and S3 URL in keystoreUri_2 and keystoreUri_3.
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testURIAndS3ConfigProperties() throws IOException {

		// The local testA file comes first, followed by S3 objects B and C.
		final String strUri_1 = Paths.get(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR + TEST_A_FILE).toUri().toString();

		final String categoryName = "FDP-8131-Category";
		final String newCategoryName = "FDP-8131-Category-New";

		final String newProperty_1 = "New_Property_1";
		final String newProperty_2 = "New_Property_2";
		final String newProperty_3 = "New_Property_3";
		final String newProperty_4 = "New_Property_4";

		final int newProperty3Value_2 = 568;
		// Kept with a leading space, because S3 object C is the last source for this key and its
		// stored value keeps the space, unlike testC on disk.
		final String newProperty4Value_2 = " Just a string 3";

		final String keystoreUri_2 = "s3://config-bucket.example/app/properties/temptestB.properties";

		AmazonS3URI s3URI_2 = new AmazonS3URI(keystoreUri_2);

		Properties configProps_2 = new Properties();

		configProps_2.setProperty(categoryName + "." + newProperty_3, " 568 ");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_2, configProps_2);

		final String keystoreUri_3 = "s3://config-bucket.example/app/properties/temptestC.properties";

		AmazonS3URI s3URI_3 = new AmazonS3URI(keystoreUri_3);

		Properties configProps_3 = new Properties();

		configProps_3.setProperty(categoryName + "." + newProperty_4, " Just a string 3");

		ConfigS3PropertiesHelper.setConfigProperties(s3URI_3, configProps_3);

		Category newCategoryCreated = null;

		try {

			// The spaces are to be included here in the URL properties file, since we are testing that
			// the URLS are trimmed
			System.setProperty("BRIVELIO_PROPERTIES_URL",
					"     " + strUri_1 + ",  " + keystoreUri_2 + "   ," + keystoreUri_3 + "  ");

			// The category is ensured before the reload so the merged keys have a category to land
			// in.
			newCategoryCreated = Config.getInstance().getApplicationCategory(categoryName);

			if(newCategoryCreated == null) {

				newCategoryCreated = Config.getInstance().createApplicationCategory(categoryName);
				newCategoryCreated.createProperty("Test", "Test value");
				Config.getInstance().commitConfigUpdates();
			}

			// The reload replaces testA's 567 and Just a string with B's 568 and C's " Just a
			// string 3".
			Config.getInstance().reInitialiseApplicationConfig();

			Category newCategory = Config.getInstance().getApplicationCategory(newCategoryName);

			Assert.assertNull(newCategory, "There shoudn't be a category called " + newCategoryName);

			Category existingCategory = Config.getInstance().getApplicationCategory(categoryName);

			// From testA.properties
			Property existingProperty_1 = existingCategory.getProperty(newProperty_1);
			Assert.assertTrue(existingProperty_1.getBoolean(), "Property " + newProperty_1 + " should be true");

			// From testA.properties
			Property existingProperty_2 = existingCategory.getProperty(newProperty_2);
			Assert.assertFalse(existingProperty_2.getBoolean(), "Property " + newProperty_2 + " should be false");

			Property existingProperty_3 = existingCategory.getProperty(newProperty_3);
			Assert.assertEquals(existingProperty_3.getInt(), newProperty3Value_2, "Property " + newProperty_3 + " should be " + newProperty3Value_2);

			Property existingProperty_4 = existingCategory.getProperty(newProperty_4);
			Assert.assertEquals(existingProperty_4.getString(), newProperty4Value_2, "Property " + newProperty_4 + " should be " + newProperty4Value_2);

		} catch(Exception ex) {

			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());

		} finally{

			try {

				if(newCategoryCreated != null) {

					Config.getInstance().removeWrittableApplicationCategory(newCategoryCreated);
					Config.getInstance().commitConfigUpdates();
				}

			} catch(Exception ignore) {}

			System.setProperty("BRIVELIO_PROPERTIES_URL", "");

			ConfigS3PropertiesHelper.cleanup();

			try {

				// Only the two S3 objects are deleted; the local testA file stays in place for the
				// other URI tests.
				AwsS3Helper.deleteObject(s3URI_2);

			} catch (Exception ignore) {
				// Ignore
			}

			try {

				AwsS3Helper.deleteObject(s3URI_3);

			} catch (Exception ignore) {
				// Ignore
			}
		}
	}
}
