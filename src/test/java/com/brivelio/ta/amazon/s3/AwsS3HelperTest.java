package com.brivelio.ta.amazon.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3URI;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Owner;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.brivelio.ta.common.configuration.TaProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.testng.Assert;
import org.testng.AssertJUnit;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;
import org.testng.log4testng.Logger;

public class AwsS3HelperTest {
	private static final Logger LOGGER = Logger.getLogger(AwsS3HelperTest.class);
	
	/**
	 * This is the directory under ta.home where createTempFilesForTesting writes temptestA/B/C.
	 * The file: URI tests read from here. It ends with a separator so a file name can be appended
	 * directly.
	 */
	private static final String CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR = 
			TaProperties.getInstance().getProperty("ta.home") + File.separator + "testdata" + File.separator 
					+ "externalproperties" + File.separator;
	private static final String TEST_A_FILE = "temptestA.properties";
	private static final String TEST_B_FILE = "temptestB.properties";
	private static final String TEST_C_FILE = "temptestC.properties";
	
	/**
	 * Writes the properties files read by the file URI tests into the
	 * test data directory, creating the directory if it doesn't exist.
	 */
	@BeforeClass
	private void createTempFilesForTesting() {
		// mkdirs creates any missing parents under ta.home. Its return value is not checked, so a
		// failure only shows up later as the write errors logged below.
		File folder = new File(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// These three files hold the same entries that the S3 tests upload to temptestA/B/C.
		// Because the content matches, the same assertions (root, letMeOut,
		// example-customer-bucket) hold whichever source is used.
		File testA = new File(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR,TEST_A_FILE);
		try (FileWriter writer = new FileWriter(testA)){
			try (BufferedWriter bufWriter = new BufferedWriter(writer)){
				bufWriter.write("ta.aws.bucket=example-customer-bucket");
				bufWriter.newLine();
				bufWriter.write("aws.region=eu-west-1");
				bufWriter.newLine();
				bufWriter.write("ta.db.username=root");
				bufWriter.newLine();
				bufWriter.write("ta.db.password=letMeIn");
			}
		} catch (IOException ioEx) {
			// A failed write is only logged, not raised. The setup still completes, and the file
			// URI tests then fail when they read the file.
			LOGGER.error("Exception creating " + TEST_A_FILE + ": " + ioEx.toString(),ioEx);
		}
		File testB = new File(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR,TEST_B_FILE);
		try (FileWriter writer = new FileWriter(testB)){
			try (BufferedWriter bufWriter = new BufferedWriter(writer)){
				bufWriter.write("aws.region=eu-west-2");
			}
		} catch (IOException ioEx) {
			LOGGER.error("Exception creating " + TEST_B_FILE + ": " + ioEx.toString(),ioEx);
		}
		File testC = new File(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR,TEST_C_FILE);
		try (FileWriter writer = new FileWriter(testC)){
			try (BufferedWriter bufWriter = new BufferedWriter(writer)){
				bufWriter.write("ta.db.password=letMeOut");
			}
		} catch (IOException ioEx) {
			LOGGER.error("Exception creating " + TEST_C_FILE + ": " + ioEx.toString(),ioEx);
		}
	}

	@Test(enabled = false)
	public void testReadWriteRoundtripByBucketNameAndKeyName() throws IOException {
		String SECURE_KEYSTORE_BUCKET_NAME = "example-config-bucket";
		String keyName = "app/secureproperties/test1.properties";
		
		// Both are initialised to null so the finally block can tell whether the bucket helper was
		// created before it tries to delete the object.
		AmazonS3 s3client = null;
		AwsS3Helper bucketHelper = null;
		try {
			s3client = AwsS3Helper.getAmazonS3Client();
			Owner s3AccountOwner = s3client.getS3AccountOwner();
			LOGGER.debug("Logged in as : " + s3AccountOwner.getDisplayName());

			bucketHelper = AwsS3Helper.getAwsS3BucketHelper(SECURE_KEYSTORE_BUCKET_NAME);

			long t1 = System.currentTimeMillis();

			File test1File = new File("test1.txt");
			PrintStream test1OutStream = new PrintStream(test1File);
			test1OutStream.print(Long.toString(t1));
			test1OutStream.close();

			bucketHelper.putObject(keyName, test1File);
			S3Object test1Object = bucketHelper.getObject(keyName);
			S3ObjectInputStream test1InStream = test1Object.getObjectContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(test1InStream));
			String roundTrip = br.readLine();
			br.close();
			
			Assert.assertEquals(Long.toString(t1), roundTrip);
		} catch (AmazonS3Exception aEx) {
			StringBuilder err = new StringBuilder(aEx.getMessage() != null ? aEx.getMessage() : aEx.getClass().getName())
			.append("\n\tError Code  : " + aEx.getErrorCode())
			.append("\n\tError Msg   : " + aEx.getErrorMessage())
			.append("\n\tStatus Code : " + aEx.getStatusCode());

			Throwable cause = aEx.getCause();
			if (cause != null) {
				err.append("Cause    : " + (cause.getMessage() != null ? cause.getMessage() : cause.toString()));
			}
			Assert.fail("Failed to write/read to the S3 bucket", aEx);
		} catch (Exception e) {
			Assert.fail("Failed to write/read to the S3 bucket", e);
			throw e;
		} finally {
			// Cleanup runs before the delete, and the delete is wrapped so that its failure cannot
			// hide the original assertion failure.
			SecureS3PropertiesHelper.cleanup();
			if (bucketHelper != null) {
				try {
					bucketHelper.deleteObject(keyName);
				} catch (Exception ignoreCleanupIssues) {
					;
				}
			}
		}
	}
	
	@Test(enabled = false)
	public void testReadWriteRoundtripByURI() throws IOException {
		// AmazonS3URI takes the bucket from the virtual-hosted host name (example-config-bucket)
		// and the key from the path (app/secureproperties/test1.properties).
		String SECURE_KEYSTORE_URI = "https://example-config-bucket.s3-eu-west-1.amazonaws.com/app/secureproperties/test1.properties";
		     
		AmazonS3 s3client = null;
		AwsS3Helper bucketHelper = null;
		AmazonS3URI s3URI = new AmazonS3URI(SECURE_KEYSTORE_URI);

		try {
			s3client = AwsS3Helper.getAmazonS3Client();
			Owner s3AccountOwner = s3client.getS3AccountOwner();
			LOGGER.info("Logged in as : " + s3AccountOwner.getDisplayName());

			bucketHelper = AwsS3Helper.getAwsS3BucketHelper(s3URI.getBucket());

			long t1 = System.currentTimeMillis();

			File test1File = new File("test1.txt");
			PrintStream test1OutStream = new PrintStream(test1File);
			test1OutStream.print(Long.toString(t1));
			test1OutStream.close();

			bucketHelper.putObject(s3URI.getKey(), test1File);
			S3Object test1Object = bucketHelper.getObject(s3URI.getKey());
			S3ObjectInputStream test1InStream = test1Object.getObjectContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(test1InStream));
			String roundTrip = br.readLine();
			br.close();
			Assert.assertEquals(Long.toString(t1), roundTrip);
		} catch (AmazonS3Exception aEx) {
			String errMsg = AwsS3Helper.formatAmazonServiceException(aEx);
			LOGGER.error(errMsg, aEx);
			Assert.fail("Failed to write/read to the S3 bucket", aEx);
		} catch (Exception e) {
			Assert.fail("Failed to write/read to the S3 bucket", e);
			throw e;
		} finally {
			SecureS3PropertiesHelper.cleanup();
			if (bucketHelper != null) {
				try {
					bucketHelper.deleteObject(s3URI.getKey());
				} catch (Exception ignoreCleanupIssues) {
					;
				}
			}
		}
	}

	@Test(enabled = false)
	public void testStaleConnectionTestSpeed() throws IOException {
		AmazonS3 s3client = null;
		s3client = AwsS3Helper.getAmazonS3Client();
		int numIter = 50;
		long t1 = System.currentTimeMillis();
		for (int i = 0; i < numIter; i++) {
			s3client.getS3AccountOwner();
		}
		long t2 = System.currentTimeMillis();
		// Integer division truncates the per-call figure. For example, dt=1234 ms over 50
		// iterations prints 24 ms.
		long dt = t2 - t1;

		System.out.println(numIter + " iterations took " + dt + "ms");
		System.out.println("1 iterations took " + (dt / numIter) + "ms");
	}
	
	/**
	 * Tests that we can set a properties file in S3 and read it back again
	 * without any apparent difference.
	 */
	@Test(enabled = false)
	public void testSecurePropertiesRoundtrip() throws IOException, GeneralSecurityException, URISyntaxException {
	    String SECURE_KEYSTORE_URI = "https://example-config-bucket.s3-eu-west-1.amazonaws.com/app/secureproperties/test1.properties";
	     
	    AmazonS3URI s3URI = new AmazonS3URI(SECURE_KEYSTORE_URI);
	    
		try {
			Properties props = new Properties();
			props.setProperty("a","1");
			props.setProperty("b","2");
			props.setProperty("c","3");
			
			// Helper class for setting defaults and secure properties
			SecureS3PropertiesHelper.setSecureProperties(s3URI, props);
			
			// This reads back what setSecureProperties just wrote to the same URI. Exactly three
			// entries are expected, so any extra key stored alongside them would break the size
			// check.
			Properties props2 = SecureS3PropertiesHelper.getSecureProperties(s3URI);
			
			Assert.assertNotNull(props2);
			Assert.assertEquals(props2.size(),3);
			Assert.assertEquals("1",props2.getProperty("a"));
			Assert.assertEquals("2",props2.getProperty("b"));
			Assert.assertEquals("3",props2.getProperty("c"));

		} finally {
			SecureS3PropertiesHelper.cleanup();
		}
	}
	
	/**
	 * Performs the job of testing that a secure properties file is
	 * correctly used to override individual properties read from defaults
	 * 
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testSecurePropertiesOverride() throws IOException {
	    String SECURE_KEYSTORE_URI = "s3://example-config-bucket/app/secureproperties/temptest.properties";
		
	    AmazonS3URI s3URI = new AmazonS3URI(SECURE_KEYSTORE_URI);
		
		try {
			
			// Point the secure properties system property at the file
			// uploaded below
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
					"s3://example-config-bucket/app/secureproperties/temptest.properties");
			
			// Create properties object with some value to be loaded
			Properties secureProps = new Properties();
			secureProps.setProperty("ta.db.username","root");
			secureProps.setProperty("ta.db.password","letMeIn2");
			
			// Helper class for setting defaults and secure properties
			SecureS3PropertiesHelper.setSecureProperties(s3URI, secureProps);
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");
			
			// The prefix "ta." is stripped from secure keys before they replace the insecure ones.
			// So ta.db.password=letMeIn2 becomes db.password.
			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps, "ta.");
		
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeIn2");
			Assert.assertEquals(effectiveProps.getProperty("db.url"), "jdbc:oracle:thin:@localhost:1521/XE");
			Assert.assertEquals(effectiveProps.getProperty("db.driver"), "oracle.jdbc.OracleDriver");
			
			//Check the secure values don't show up in toString().
			Assert.assertFalse(effectiveProps.toString().contains("root"));
			// "letMeIn" is also a prefix of "letMeIn2", so this check covers the secure password
			// value as well.
			Assert.assertFalse(effectiveProps.toString().contains("letMeIn"));
			
		} finally {
			// clean up and reset environment
			// Note that this test is not parallel thread safe
			// if two tests at a time try to do different things with same
			// system properties then these may also be asserted in both.
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			SecureS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(s3URI);
			} catch (Exception ignore) {;}
		}
	}
	
	/**
	 * This test first loads an infrastructure properties file into S3 which
	 * points to another properties file kept within S3 containing the following:
	 * db.username=root
	 * db.password=letMeIn
	 * If this is not set then default properties are used
	 * 
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testNestedSecureProperties() throws IOException {
		
	    String SECURE_INFRA_KEYSTORE_URI = "s3://example-config-bucket/app/secureproperties/test_infrastructure.properties";
	    String SECURE_APPLI_KEYSTORE_URI = "s3://example-config-bucket/app/secureproperties/test_application.properties";
		
		AmazonS3URI secureInfraPropsURI = new AmazonS3URI(SECURE_INFRA_KEYSTORE_URI);
		AmazonS3URI secureAppliPropsURI = new AmazonS3URI(SECURE_APPLI_KEYSTORE_URI);
		
		try {
			
			// Point the secure properties system property at the file
			// uploaded below
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
	        		"s3://example-config-bucket/app/secureproperties/test_infrastructure.properties");
			
			// Create secure properties with some common values
			// and the location of the application specific properties
			SecureProperties secureInfrastructureProps = new SecureProperties();
			secureInfrastructureProps.setCommonProperty("aws.bucket", "example-customer-bucket");
			secureInfrastructureProps.setCommonProperty("aws.region", "eu-west-1");
			// nested.default.uri names a further properties file to load. Its common properties
			// (db.username/db.password) are expected to replace the insecure defaults.
			secureInfrastructureProps.setProperty("nested.default.uri", 
					"s3://example-config-bucket/app/secureproperties/test_application.properties");
			
			// Helper class for setting defaults and secure properties
			SecureS3PropertiesHelper.setSecureProperties(secureInfraPropsURI, secureInfrastructureProps);
			
			// Come up with some simple application level properties.
			SecureProperties secureApplicationProps = new SecureProperties();
			secureApplicationProps.setCommonProperty("db.username", "root");
			secureApplicationProps.setCommonProperty("db.password", "letMeIn");

			// Helper class for setting defaults and secure properties
			SecureS3PropertiesHelper.setSecureProperties(secureAppliPropsURI, secureApplicationProps);
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");
			
			// No prefix is given here, so keys are matched as they stand: db.username from the
			// nested file replaces db.username=default.
			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps);
			
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket");
			Assert.assertEquals(effectiveProps.getProperty("aws.region"), "eu-west-1");
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeIn");
			Assert.assertEquals(effectiveProps.getProperty("db.url"), "jdbc:oracle:thin:@localhost:1521/XE");
			Assert.assertEquals(effectiveProps.getProperty("db.driver"), "oracle.jdbc.OracleDriver");
			
			//Check the secure values don't show up in toString().
			Assert.assertFalse(effectiveProps.toString().contains("root"));
			Assert.assertFalse(effectiveProps.toString().contains("letMeIn"));
			
		} finally {
			// clean up and reset environment
			// Note that this test is not parallel thread safe
			// if two tests at a time try to do different things with same
			// system properties then these may also be asserted in both.
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			SecureS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(secureInfraPropsURI);
				AwsS3Helper.deleteObject(secureAppliPropsURI);
			} catch (Exception ignore) {;}
		}
	}
	
	/**
	 * This is an expansion on the previous test with a further level of nesting:
	 * Firstly load an infrastructure properties file into S3 containing:
	 * aws.bucket=example-customer-bucket
	 * aws.region=eu-west-1
	 * which points to an application defaults file, which in turn points to
	 * an application override file containing:
	 * db.username=root
	 * db.password=letMeIn
	 * If this is not set then the defaults are used
	 * 
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testNestedSecurePropertiesWithDefaultsAndOverrides() throws IOException {
		
	    String SECURE_INFRA_KEYSTORE_URI = "s3://example-config-bucket/app/secureproperties/test_infrastructure.properties";
	    String SECURE_APPLI_KEYSTORE_DEFAULTS_URI = "s3://example-config-bucket/app/secureproperties/test_application_defaults.properties";
	    String SECURE_APPLI_KEYSTORE_OVERRIDE_URI = "s3://example-config-bucket/app/secureproperties/test_application_override.properties";
		
		AmazonS3URI secureInfraPropsURI = new AmazonS3URI(SECURE_INFRA_KEYSTORE_URI);
		AmazonS3URI secureAppliPropsDefaultsURI = new AmazonS3URI(SECURE_APPLI_KEYSTORE_DEFAULTS_URI);
		AmazonS3URI secureAppliPropsOverrideURI = new AmazonS3URI(SECURE_APPLI_KEYSTORE_OVERRIDE_URI);
		
		try {
			
			// Point the secure properties system property at the file
			// uploaded below
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
	        		"s3://example-config-bucket/app/secureproperties/test_infrastructure.properties");
			
			// Create secure properties with some common values
			// and the location of the application defaults
			SecureProperties secureInfrastructureProps = new SecureProperties();
			secureInfrastructureProps.setCommonProperty("aws.bucket", "example-customer-bucket");
			secureInfrastructureProps.setCommonProperty("aws.region", "eu-west-1");
			secureInfrastructureProps.setProperty("nested.default.uri", 
					"s3://example-config-bucket/app/secureproperties/test_application_defaults.properties");
			
			// Helper class for setting defaults and secure properties
			SecureS3PropertiesHelper.setSecureProperties(secureInfraPropsURI, secureInfrastructureProps);
			
			// Come up with some simple application level properties.
			SecureProperties secureApplicationDefaultsProps = new SecureProperties();
			secureApplicationDefaultsProps.setCommonProperty("db.username", "defaultRoot");
			secureApplicationDefaultsProps.setCommonProperty("db.password", "defaultPassword");		
			// Three levels are chained: infrastructure, then defaults (via nested.default.uri),
			// then override (via nested.override.uri). db.username is defaultRoot at the defaults
			// level but must end as root, so the override level has to win over the defaults.
			secureApplicationDefaultsProps.setProperty("nested.override.uri", 
					"s3://example-config-bucket/app/secureproperties/test_application_override.properties");

			// Helper class for setting defaults and secure properties
			SecureS3PropertiesHelper.setSecureProperties(secureAppliPropsDefaultsURI, secureApplicationDefaultsProps);
			
			// Come up with some simple application level properties.
			SecureProperties secureApplicationOverrideProps = new SecureProperties();
			secureApplicationOverrideProps.setCommonProperty("db.username", "root");
			secureApplicationOverrideProps.setCommonProperty("db.password", "letMeIn");
			
			// Helper class for setting defaults and secure properties
			SecureS3PropertiesHelper.setSecureProperties(secureAppliPropsOverrideURI, secureApplicationOverrideProps);		

			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");
			
			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps);
			
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket");
			Assert.assertEquals(effectiveProps.getProperty("aws.region"), "eu-west-1");
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeIn");
			Assert.assertEquals(effectiveProps.getProperty("db.url"), "jdbc:oracle:thin:@localhost:1521/XE");
			Assert.assertEquals(effectiveProps.getProperty("db.driver"), "oracle.jdbc.OracleDriver");
			
			//Check the secure values don't show up in toString().
			Assert.assertFalse(effectiveProps.toString().contains("root"));
			Assert.assertFalse(effectiveProps.toString().contains("letMeIn"));
			
		} finally {
			// clean up and reset environment
			// Note that this test is not parallel thread safe
			// if two tests at a time try to do different things with same
			// system properties then these may also be asserted in both.
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			SecureS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(secureInfraPropsURI);
				AwsS3Helper.deleteObject(secureAppliPropsDefaultsURI);
				AwsS3Helper.deleteObject(secureAppliPropsOverrideURI);
			} catch (Exception ignore) {;}
		}
	}
	
	
	/**
	 * Performs the job of testing that a secure properties file is
	 * correctly used to override individual properties read from defaults
	 * 
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testSecureIndividualPropertyOverride() throws IOException {
	    String SECURE_KEYSTORE_URI = "s3://example-config-bucket/app/secureproperties/temptest.properties";
		
	    AmazonS3URI s3URI = new AmazonS3URI(SECURE_KEYSTORE_URI);
		
		try {
			
			// Point the secure properties system property at the file
			// uploaded below
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
					"s3://example-config-bucket/app/secureproperties/temptest.properties");
			
			String wsServiceName = "dummyservice.";
			
			Properties secureProps = new Properties();
			secureProps.setProperty("WebServicesComposer." + wsServiceName + "Username","root");
			secureProps.setProperty("WebServicesComposer." + wsServiceName + "Password","letMeIn");
			
			// Helper class for setting defaults and secure properties
			SecureS3PropertiesHelper.setSecureProperties(s3URI, secureProps);
			
			//Default parameters for properties
			//In this case, being passed by whatever we're overriding from
			String username = "defaultUsername";
			String password = "defaultPassword";
					
			// propertyOverride replaces the passed value whenever the secure file has the key:
			// defaultUsername becomes root.
			username = SecureS3PropertiesHelper.propertyOverride("WebServicesComposer." + wsServiceName + "Username", username);
			password = SecureS3PropertiesHelper.propertyOverride("WebServicesComposer." + wsServiceName + "Password", password);
				
			Assert.assertEquals(username,"root");
			Assert.assertEquals(password,"letMeIn");
			
		} finally {
			// clean up and reset environment
			// Note that this test is not parallel thread safe
			// if two tests at a time try to do different things with same
			// system properties then these may also be asserted in both.
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			SecureS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(s3URI);
			} catch (Exception ignore) {;}
		}
	}
	
	/**
	 * Performs the job of testing that a secure properties file is
	 * correctly used to supply individual properties that have no value yet
	 * 
	 * @throws IOException
	 */
	@Test(enabled = false)
	public void testSecureIndividualPropertyDefault() throws IOException {
	    String SECURE_KEYSTORE_URI = "s3://example-config-bucket/app/secureproperties/temptest.properties";
		
	    AmazonS3URI s3URI = new AmazonS3URI(SECURE_KEYSTORE_URI);
		
		try {
			
			// Point the secure properties system property at the file
			// uploaded below
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
					"s3://example-config-bucket/app/secureproperties/temptest.properties");
			
			// The service name here differs from the override test only in letter case, so the
			// keys it builds are distinct from those.
			String wsServiceName = "dummyService.";
			
			Properties secureProps = new Properties();
			secureProps.setProperty("WebServicesComposer." + wsServiceName + "Username","root");
			secureProps.setProperty("WebServicesComposer." + wsServiceName + "Password","letMeIn");
			
			// Helper class for setting defaults and secure properties
			SecureS3PropertiesHelper.setSecureProperties(s3URI, secureProps);
			
			//Default parameters for properties
			//In this case, being passed by whatever we're overriding from
			String username = "alreadySpecifiedUsername";
			String password = null;
					
			//Either gets from the secure properties or leaves existing values as is
			username = SecureS3PropertiesHelper.propertyDefault("WebServicesComposer." + wsServiceName + "Username", username);
			password = SecureS3PropertiesHelper.propertyDefault("WebServicesComposer." + wsServiceName + "Password", password);
			
			Assert.assertEquals(username,"alreadySpecifiedUsername");
			Assert.assertEquals(password,"letMeIn");
			
		} finally {
			// clean up and reset environment
			// Note that this test is not parallel thread safe
			// if two tests at a time try to do different things with same
			// system properties then these may also be asserted in both.
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			SecureS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(s3URI);
			} catch (Exception ignore) {;}
		}
	}
	
	/**
	 * Tests a multipart upload of a file to the bucket, replacing it with a
	 * multipart upload of a byte array, reading both back and deleting the object.
	 */
	@Test(enabled = false)
	public void test_multipartUploadReplaceAndDelete() throws IOException {
		String SECURE_KEYSTORE_BUCKET_NAME = "example-extract-bucket";
		String KEY_TEST = "FTA_7647_test.txt";
		String test1 = "Testing FTA-7647";
		
		long t1 = System.currentTimeMillis();
		
		File test1File = new File("test1_FTA_7647.txt");
		if(test1File.exists()) {
			test1File.delete();
		}
			
		try (PrintStream test1OutStream = new PrintStream(test1File)){
			test1OutStream.println(test1);
			// print rather than println leaves the second line unterminated, and readLine still
			// returns it. The test2 file adds a third line, "Modified".
			test1OutStream.print(Long.toString(t1));
			test1OutStream.close();
		} catch (Exception ex) {
			LOGGER.error("Exception creating test1.txt. Exception -> " + ex);
			Assert.fail("No Exception expected creating test1_FTA_7647.txt");
		}
		
		File test2File = new File("test2_FTA_7647.txt");
		if(test2File.exists()) {
			test2File.delete();
		}
		
		try (PrintStream test2OutStream = new PrintStream(test2File)){
			test2OutStream.println(test1);
			test2OutStream.println(Long.toString(t1));
			test2OutStream.print("Modified");
			test2OutStream.close();
		} catch (Exception ex) {
			LOGGER.error("Exception creating test2.txt. Exception -> " + ex);
			Assert.fail("No Exception expected creating test2_FTA_7647.txt");
		}
		
		AwsS3Helper awsS3Helper = AwsS3Helper.getAwsS3BucketHelper(SECURE_KEYSTORE_BUCKET_NAME);
		
		// The second multipart upload below reuses the same key. The second read therefore has to
		// see the three-line replacement, not the original two lines.
		awsS3Helper.putObjectMultipartUpload(KEY_TEST, test1File, new ObjectMetadata());
		String line = null;
		try {
			try (InputStream isTest = 
					awsS3Helper.getObject(KEY_TEST).getObjectContent()){
				try (BufferedReader br = new BufferedReader(new InputStreamReader(isTest))) {
					line = br.readLine();
					Assert.assertEquals(line, test1, "Line 1 expected " + test1 + ", but was " + line);
					line = br.readLine();
					Assert.assertEquals(line, Long.toString(t1), "Line 1 expected " + Long.toString(t1) + ", but was " + line);
				}
			}
		} catch (AmazonS3Exception ex) {
			LOGGER.error("Exception getting the document from the bucket. Exception -> " + ex);
			Assert.fail("No AmazonS3Exception expected. The object is in the bucket");			
		}
				
		try (InputStream isTest2 = new FileInputStream(test2File)){	
			// The file is read fully into memory so that the byte-array overload of the multipart
			// upload is exercised.
			byte[] bytes = IOUtils.toByteArray(isTest2);
			isTest2.close();
			awsS3Helper.putObjectMultipartUpload(KEY_TEST, bytes, new ObjectMetadata());
		} catch (Exception ex) {
			LOGGER.error("Exception updating the document. Exception -> " + ex);
			Assert.fail("No Exception expected updating the document");
		}
		
		try {
			try (InputStream isTest = 
					awsS3Helper.getObject(KEY_TEST).getObjectContent()){
				try (BufferedReader br = new BufferedReader(new InputStreamReader(isTest))) {
					line = br.readLine();
					Assert.assertEquals(line, test1, "Line 1 expected " + test1 + ", but was " + line);
					line = br.readLine();
					Assert.assertEquals(line, Long.toString(t1), "Line 1 expected " + Long.toString(t1) + ", but was " + line);
					line = br.readLine();
					Assert.assertEquals(line, "Modified", "Line 1 expected \"Modified\", but was " + line);
				}
			}
		} catch (AmazonS3Exception ex) {
			Assert.fail("No AmazonS3Exception expected. The object is in the bucket");			
		}	
		
		// After the delete, getObject must throw AmazonS3Exception. Returning normally reaches
		// Assert.fail.
		awsS3Helper.deleteObject(KEY_TEST);
		
		try {
			awsS3Helper.getObject(KEY_TEST);
			Assert.fail("AmazonS3Exception expected. The object has been removed from the bucket");	
		} catch (AmazonS3Exception ex) {
			Assert.assertTrue((ex != null), "AmazonS3Exception expected. The object has been removed from the bucket");	
		}
			
		if (test1File != null && test1File.exists()) {
			test1File.delete();
		}
		
		if (test2File != null && test2File.exists()) {
			test2File.delete();
		}		
	}
	
	/**
	 * Performs a test to demonstrate the ability to save a flow of data as an 
	 * S3 object.
	 */
	@Test(enabled = false)
	public void test_saveFromInputStreamCheckExistsAndReadAsStream() 
			throws IOException {
		String SECURE_KEYSTORE_BUCKET_NAME = "example-test-bucket";
		String testName = "test_saveFromInputStreamCheckExistsAndReadAsStream";
		
		AwsS3Helper awsS3Helper = 
				AwsS3Helper.getAwsS3BucketHelper(SECURE_KEYSTORE_BUCKET_NAME);
		
		long t1 = System.currentTimeMillis();
		
		// The key is prefix/name, and existsInS3 takes those two parts separately. Both have to
		// stay in step with this string.
		String targetFilepath = testName + "/" + testName;
		
		//Cleaning up after failed tests	
		if(awsS3Helper.existsInS3(testName,testName)) {
			awsS3Helper.deleteObject(targetFilepath);
		}
		
		String fileContent = testName + Long.toString(t1);

		try (ByteArrayInputStream testInStream = 
				new ByteArrayInputStream(fileContent.getBytes())){	
			awsS3Helper.putObject(targetFilepath, testInStream);
		} catch (Exception ex) {
			LOGGER.error("Exception creating input stream. Exception -> " + ex);
			AssertJUnit.fail("No Exception expected creating input stream.");
		}
		
		AssertJUnit.assertTrue(
				"Expected the S3 file to exist!",
				awsS3Helper.existsInS3(testName, testName));
		
		try (InputStream loadS3ObjectAsStream = 
				awsS3Helper.getObjectAsStream(targetFilepath)){
			try (BufferedReader br = new BufferedReader(new InputStreamReader(loadS3ObjectAsStream))) {
				String content = br.readLine();
				AssertJUnit.assertEquals("Expected file to have been read and contain:" + fileContent,fileContent,content);
			}
		}
		
		//Final cleanup
		if(awsS3Helper.existsInS3(testName, testName)) {
			awsS3Helper.deleteObject(targetFilepath);
		}
	}	
	
	/**
	 * Test saving to a location in S3 and copying it down again.
	 */
	@Test(enabled = false)
	public void test_getObjectAsFile() 
			throws IOException {
		String SECURE_KEYSTORE_BUCKET_NAME = "example-test-bucket";
		String testName = "test_getObjectAsFile";
		
		AwsS3Helper awsS3Helper = 
				AwsS3Helper.getAwsS3BucketHelper(SECURE_KEYSTORE_BUCKET_NAME);
		
		long t1 = System.currentTimeMillis();
		
		String targetFilepath = testName + "/" + testName;
		
		//Cleaning up after failed tests	
		if(awsS3Helper.existsInS3(testName,testName)) {
			awsS3Helper.deleteObject(targetFilepath);
		}
		
		String fileContent = testName + Long.toString(t1);
		
		try (InputStream testInStream = new ByteArrayInputStream(fileContent.getBytes())){	
			awsS3Helper.putObject(targetFilepath, testInStream);
		} catch (Exception ex) {
			LOGGER.error("Exception creating input stream. Exception -> " + ex);
			AssertJUnit.fail("No Exception expected creating input stream.");
		}
		
		File file = new File(testName);
		awsS3Helper.copyFileFromS3(targetFilepath, file);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
			String content = br.readLine();
			AssertJUnit.assertEquals(
					"Expected file to have been read and contain:" + fileContent,
					fileContent,content);
		}
				
		//Final cleanup
		if(awsS3Helper.existsInS3(testName, testName)) {
			awsS3Helper.deleteObject(targetFilepath);
		}
	}
	
	/**
	 * Performs a test to demonstrate the ability to save a stream of data as an 
	 * S3 object and pull a list of targets below a key by prefix.
	 */
	@Test(enabled = false)
	public void test_saveStreamAsS3ObjectGetAllKeysWithPrefixAndDeleteWithPrefix() 
			throws IOException {
		String SECURE_KEYSTORE_BUCKET_NAME = "example-test-bucket";
		String testName = "test_getAllKeysWithPrefix";
		final int numberOfFiles = 3;
		
		AwsS3Helper awsS3Helper = 
				AwsS3Helper.getAwsS3BucketHelper(SECURE_KEYSTORE_BUCKET_NAME);
		
		long t1 = System.currentTimeMillis();
		
		for (int i = 0; i < numberOfFiles; i++) {
			
			String targetFilepath = testName + "/" + testName + i;
			
			//Cleaning up after failed tests
			if(awsS3Helper.existsInS3(testName,testName+i)) {
				awsS3Helper.deleteObject(targetFilepath);
			}

			try (ByteArrayOutputStream test2OutStream = 
					new ByteArrayOutputStream()){
				test2OutStream.write((testName + i).getBytes());
				test2OutStream.write(Long.toString(t1).getBytes());
				test2OutStream.close();
				// ByteArrayOutputStream.close has no effect, so its bytes are still available to
				// putObject after the close.
				awsS3Helper.putObject(targetFilepath, test2OutStream);
			} catch (Exception ex) {
				LOGGER.error("Exception creating output stream. Exception -> " + ex);
				AssertJUnit.fail("No Exception expected creating output stream.");
			}
		}
				
		// getAllKeys returns a map, and only its S3ObjectSummary values are counted. Exactly
		// numberOfFiles objects must sit under the prefix, so objects left over from other runs
		// under it would fail the count.
		Collection<S3ObjectSummary> allKeys = 
				awsS3Helper.getAllKeys(testName).values();
		AssertJUnit.assertEquals(
				"Expected 3 in the bucket under this prefix: " + testName,
				allKeys.size(),numberOfFiles);
		
		for (S3ObjectSummary elem : allKeys) {
			boolean found = false;
			for (int i = 0; i < numberOfFiles; i++) {
				// A key matches if it contains testName plus an index, e.g.
				// "test_getAllKeysWithPrefix/test_getAllKeysWithPrefix1".
				found = elem.getKey().contains(testName + i);
				if (found) {
					break;
				}
			}
			if (!found) {
				AssertJUnit.fail("File not expected on specified S3 prefix: " + elem.getKey());
			}
		}
		
		// This removes every object under the prefix, including any that failed the check above.
		awsS3Helper.deleteObjectsWithPrefix(testName);
	}
	
	/**
	 * Performs a test to demonstrate the ability to copy down files from S3
	 */
	@Test(enabled = false)
	public void test_copyFilesFromS3() 
			throws IOException {
		String SECURE_KEYSTORE_BUCKET_NAME = "example-test-bucket";
		String testName = "test_copyFilesFromS3";
		final int numberOfFiles = 2;
		
		AwsS3Helper awsS3Helper = 
				AwsS3Helper.getAwsS3BucketHelper(SECURE_KEYSTORE_BUCKET_NAME);
		
		long t1 = System.currentTimeMillis();
		
		for (int i = 0; i < numberOfFiles; i++) {
			
			String targetFilepath = testName + "/" + testName + i;
			//Cleaning up after failed tests
			if(awsS3Helper.existsInS3(testName,testName+i)) {
				awsS3Helper.deleteObject(targetFilepath);
			}

			String fileContent = testName + i + Long.toString(t1);
			
			try (ByteArrayInputStream testInStream = new ByteArrayInputStream(fileContent.getBytes())){	
				awsS3Helper.putObject(targetFilepath, testInStream);
			} catch (Exception ex) {
				LOGGER.error("Exception creating input stream. Exception -> " + ex);
				AssertJUnit.fail("No Exception expected creating input stream.");
			}
		}
		
		// The local directory shares its name with the S3 prefix. It is created before the copy,
		// and its listing is then checked against the uploaded names.
		final File dir = new File(testName);
		dir.mkdirs();
		
		// The first argument is the S3 prefix and the second is the local target directory. Both
		// are testName here.
		awsS3Helper.copyFilesFromS3(testName, testName);
		
		for (File file : dir.listFiles()) {
			boolean found = false;
			for (int i = 0; i < numberOfFiles; i++) {
				found = file.getName().contains(testName + i);
				if (found) {
					break;
				}
			}
			if (!found) {
				AssertJUnit.fail("File not expected on specified S3 prefix: " + file.getName());
			}
		}
		
		//Cleanup
		for (int i = 0; i < numberOfFiles; i++) {
			
			String targetFilepath = testName + "/" + testName + i;
			if(awsS3Helper.existsInS3(testName,testName+i)) {
				awsS3Helper.deleteObject(targetFilepath);
			}
		}
		// deleteOnExit only removes the directory at JVM exit if it is empty then.
		dir.deleteOnExit();
	}

	/**
	 * Tests that we can read in several properties files correctly loaded in
	 * Checking the behaviour that a property contained in previous ones is overwritten
	 * to the value contained in the later ones
	 */
	@Test(enabled = false)
	public void testSeveralConfigProperties() throws IOException {
		String keystoreUri_1 = "s3://example-config-bucket/app/secureproperties/temptestA.properties";
		AmazonS3URI s3URI_1 = new AmazonS3URI(keystoreUri_1);
		Properties configProps_1 = new Properties();
		configProps_1.setProperty("ta.aws.bucket","example-customer-bucket");
		configProps_1.setProperty("aws.region","eu-west-1");
		configProps_1.setProperty("ta.db.username","root");
		configProps_1.setProperty("ta.db.password","letMeIn");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_1, configProps_1);
		
		String keystoreUri_2 = "s3://example-config-bucket/app/secureproperties/temptestB.properties";
		AmazonS3URI s3URI_2 = new AmazonS3URI(keystoreUri_2);
		Properties configProps_2 = new Properties();
		configProps_2.setProperty("aws.region","eu-west-2");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_2, configProps_2);
		
		String keystoreUri_3 = "s3://example-config-bucket/app/secureproperties/temptestC.properties";
		AmazonS3URI s3URI_3 = new AmazonS3URI(keystoreUri_3);
		Properties configProps_3 = new Properties();
		configProps_3.setProperty("ta.db.password","letMeOut");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_3, configProps_3);
		
		try {
			// The value is a comma-separated list of locations, with padding around the entries,
			// so each entry has to be trimmed before use. Files are applied in list order and
			// later files win: temptestA sets ta.db.password=letMeIn, temptestC sets
			// ta.db.password=letMeOut, and the expected result is letMeOut.
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
					"  s3://example-config-bucket/app/secureproperties/temptestA.properties "
					+ ",    s3://example-config-bucket/app/secureproperties/temptestB.properties   "
					+ ", s3://example-config-bucket/app/secureproperties/temptestC.properties ");
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");

			// With prefix "ta.", secure keys lose the prefix before they override. So
			// ta.db.username=root replaces db.username=default, and ta.aws.bucket becomes
			// aws.bucket. Keys without the prefix, such as aws.region, are not among the asserted
			// results.
			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps, "ta.");
			
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root", "Property db.username should be root");
			// db.password is letMeOut because temptestC is listed after temptestA. Moving C ahead
			// of A in the list would make this assertion expect letMeIn instead.
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeOut", "Property db.username should be letMeOut");
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket", "Property example-customer-bucket should be root");
		
		} catch (Exception ex) {
			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());
		} finally {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			ConfigS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(s3URI_1);
			} catch (Exception ignore) {;}
			try {
				AwsS3Helper.deleteObject(s3URI_2);
			} catch (Exception ignore) {;}
			try {
				AwsS3Helper.deleteObject(s3URI_3);
			} catch (Exception ignore) {;}
		}
	}
	
	/**
	 * Tests that we can read in several properties files defining at least one wrong URL
	 * to reach one of them
	 */
	@Test(enabled = false)
	public void testSeveralConfigPropertiesOneWithWrongURL() throws IOException {
		String keystoreUri_1 = "s3://example-config-bucket/app/secureproperties/temptestA.properties";
		AmazonS3URI s3URI_1 = new AmazonS3URI(keystoreUri_1);
		Properties configProps_1 = new Properties();
		configProps_1.setProperty("ta.aws.bucket","example-customer-bucket");
		configProps_1.setProperty("aws.region","eu-west-1");
		configProps_1.setProperty("ta.db.username","root");
		configProps_1.setProperty("ta.db.password","letMeIn");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_1, configProps_1);
		
		String keystoreUri_2 = "s3://example-config-bucket/app/secureproperties/temptestB.properties";
		AmazonS3URI s3URI_2 = new AmazonS3URI(keystoreUri_2);
		Properties configProps_2 = new Properties();
		configProps_2.setProperty("aws.region","eu-west-2");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_2, configProps_2);
		
		String keystoreUri_3 = "s3://example-config-bucket/app/secureproperties/temptestC.properties";
		AmazonS3URI s3URI_3 = new AmazonS3URI(keystoreUri_3);
		Properties configProps_3 = new Properties();
		configProps_3.setProperty("ta.db.password","letMeOut");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_3, configProps_3);
		
		try {
			// The "X2" suffix on the second entry points at an object that does not exist, so
			// loading the list must throw rather than skip that entry.
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
					"  s3://example-config-bucket/app/secureproperties/temptestA.properties "
					+ ",    s3://example-config-bucket/app/secureproperties/temptestB.propertiesX2   "
					+ ", s3://example-config-bucket/app/secureproperties/temptestC.properties ");
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");

			// The result is discarded because only the exception matters here. Reaching the next
			// line means no exception was raised, and the test fails.
			SecureS3PropertiesHelper.override(insecureProps, "ta.");
			
			AssertJUnit.fail("An exception should have been thrown because one of the URLs of the properties files is wrong");
			
		} catch (Exception ex) {
			// The check is a substring match. The thrown message only has to contain the B
			// location; the real entry ends in ".propertiesX2" and still contains it.
			Assert.assertTrue(
					ex.toString().contains("s3://example-config-bucket/app/secureproperties/temptestB.properties")
					, "An exception should have been thrown because one of the URLs of the properties files is wrong: X2s3://example-config-bucket/app/secureproperties/temptestB.properties");
		} finally {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			ConfigS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(s3URI_1);
			} catch (Exception ignore) {;}
			try {
				AwsS3Helper.deleteObject(s3URI_2);
			} catch (Exception ignore) {;}
			try {
				AwsS3Helper.deleteObject(s3URI_3);
			} catch (Exception ignore) {;}
		}
	}
	
	
	/**
	 * Tests that we can read in several URL properties files correctly loaded in
	 * Checking the behaviour that a property contained in previous ones is overwritten
	 * to the value contained in the later ones
	 */
	@Test(enabled = false)
	public void testURLConfigProperties() throws IOException {
		// These http(s) locations have to serve the same temptestA/B/C content as the S3 objects,
		// or the shared assertions below will not hold.
		String strUrl_1 = "http://127.0.0.1:9080/FDP-8132/temptestA.properties";
		String strUrl_2 = "https://127.0.0.1:9443/FDP-8132/temptestB.properties";
		String strUrl_3 = "http://127.0.0.1:9080/FDP-8132/temptestC.properties";
		
		try {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
					"     " + strUrl_1
					+ ",  " + strUrl_2
					+ "   ," + strUrl_3
					+ "  ");
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");

			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps, "ta.");
			
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root", "Property db.username should be root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeOut", "Property db.username should be letMeOut");
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket", "Property example-customer-bucket should be root");
		
		} catch (Exception ex) {
			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());
		} finally {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			ConfigS3PropertiesHelper.cleanup();
		}
	}
	
	
	/**
	 * Tests that we can read in several properties files, some on S3 and some on URL
	 * correctly loaded in. Checking the behaviour that a property contained in previous ones 
	 * is overwritten to the value contained in the later ones
	 */
	@Test(enabled = false)
	public void testS3AndURLConfigProperties() throws IOException {
		// The first entry is on S3 and the next two come over http. They must serve the same B and
		// C content that the S3 tests upload.
		String strUrl_2 = "http://127.0.0.1:9080/FDP-8132/temptestB.properties";
		String strUrl_3 = "http://127.0.0.1:9080/FDP-8132/temptestC.properties";
		
		String keystoreUri_1 = "s3://example-config-bucket/app/secureproperties/temptestA.properties";
		AmazonS3URI s3URI_1 = new AmazonS3URI(keystoreUri_1);
		Properties configProps_1 = new Properties();
		configProps_1.setProperty("ta.aws.bucket","example-customer-bucket");
		configProps_1.setProperty("aws.region","eu-west-1");
		configProps_1.setProperty("ta.db.username","root");
		configProps_1.setProperty("ta.db.password","letMeIn");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_1, configProps_1);
		
		try {
			
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
			"     s3://example-config-bucket/app/secureproperties/temptestA.properties"
					+ ",  " + strUrl_2
					+ "   ," + strUrl_3
					+ "  ");
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");

			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps, "ta.");
			
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root", "Property db.username should be root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeOut", "Property db.username should be letMeOut");
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket", "Property example-customer-bucket should be root");
		
		} catch (Exception ex) {
			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());
		} finally {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			ConfigS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(s3URI_1);
			} catch (Exception ignore) {;}
		}
	}
	
	
	/**
	 * Tests that we can read in several properties files, some on URL and some on S3
	 * correctly loaded in. Checking the behaviour that a property contained in previous ones 
	 * is overwritten to the value contained in the later ones
	 */
	@Test(enabled = false)
	public void testURLAndS3ConfigProperties() throws IOException {
		// The first entry comes over http while B and C are uploaded to S3 just below.
		String strUrl_1 = "http://127.0.0.1:9080/FDP-8132/temptestA.properties";
		
		String keystoreUri_2 = "s3://example-config-bucket/app/secureproperties/temptestB.properties";
		AmazonS3URI s3URI_2 = new AmazonS3URI(keystoreUri_2);
		Properties configProps_2 = new Properties();
		configProps_2.setProperty("aws.region","eu-west-2");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_2, configProps_2);
		
		String keystoreUri_3 = "s3://example-config-bucket/app/secureproperties/temptestC.properties";
		AmazonS3URI s3URI_3 = new AmazonS3URI(keystoreUri_3);
		Properties configProps_3 = new Properties();
		configProps_3.setProperty("ta.db.password","letMeOut");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_3, configProps_3);
		
		try {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
			"     " + strUrl_1
					+ ",  s3://example-config-bucket/app/secureproperties/temptestB.properties"
					+ "   ,s3://example-config-bucket/app/secureproperties/temptestC.properties"
					+ "  ");
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");

			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps, "ta.");
			
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root", "Property db.username should be root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeOut", "Property db.username should be letMeOut");
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket", "Property example-customer-bucket should be root");
		
		} catch (Exception ex) {
			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());
		} finally {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			ConfigS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(s3URI_2);
			} catch (Exception ignore) {;}
			try {
				AwsS3Helper.deleteObject(s3URI_3);
			} catch (Exception ignore) {;}
		}
	}
	

	/**
	 * Tests that we can read in several properties files using URL with basic authentication
	 * correctly loaded in. Checking the behaviour that a property contained in previous ones is 
	 * overwritten to the value contained in the later ones
	 */
	@Test(enabled = false)
	public void testURLBasicAuthenticationConfigProperties() throws IOException {
		String strUrl_1 = "http://127.0.0.1:8080/brivelio-claims/testProperties/temptestA.properties";
		String strUrl_2 = "http://127.0.0.1:8080/brivelio-claims/testProperties/temptestB.properties";
		String strUrl_3 = "http://127.0.0.1:8080/brivelio-claims/testProperties/temptestC.properties";
		
		try {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
					"     " + strUrl_1
					+ ",  " + strUrl_2
					+ "   ," + strUrl_3
					+ "  ");
			
			// The access key uses a "user:pass" form for basic authentication on the http(s)
			// locations. The angle-bracket tokens have to be replaced with real credentials before
			// this test can pass.
			System.setProperty("BRIVELIO_CONFIG_PROPERTIES_ACCESS_KEY", "<USERNAME>:<PASSWORD>");
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");

			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps, "ta.");
			
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root", "Property db.username should be root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeOut", "Property db.username should be letMeOut");
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket", "Property example-customer-bucket should be root");
		
		} catch (Exception ex) {
			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());
		} finally {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			ConfigS3PropertiesHelper.cleanup();
		}
	}
	

	/**
	 * Tests that we can read in several properties files using URL with basic authentication
	 * correctly loaded in. Checking the behaviour that a property contained in previous ones is 
	 * overwritten to the value contained in the later ones
	 */
	@Test(enabled = false)
	public void testURLBasicAuthenticationAndSSLConfigProperties() throws IOException {
		String strUrl_1 = "https://127.0.0.1:8443/brivelio-claims/testProperties/temptestA.properties";
		String strUrl_2 = "http://127.0.0.1:8080/brivelio-claims/testProperties/temptestB.properties";
		String strUrl_3 = "https://127.0.0.1:8443/brivelio-claims/testProperties/temptestC.properties";
		
		try {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
					"     " + strUrl_1
					+ ",  " + strUrl_2
					+ "   ," + strUrl_3
					+ "  ");
			
			// The access key is set after the URL list but before override, and override is the
			// call that fetches the files.
			System.setProperty("BRIVELIO_CONFIG_PROPERTIES_ACCESS_KEY", "<USERNAME>:<PASSWORD>");
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");

			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps, "ta.");
			
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root", "Property db.username should be root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeOut", "Property db.username should be letMeOut");
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket", "Property example-customer-bucket should be root");
		
		} catch (Exception ex) {
			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());
		} finally {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			ConfigS3PropertiesHelper.cleanup();
		}
	}

	/**
	 * Tests that we can read in several URI properties files correctly loaded in
	 * Checking the behaviour that a property contained in previous ones is overwritten
	 * to the value contained in the later ones
	 */
	@Test(enabled = false)
	public void testURIConfigProperties() throws IOException {
		// Paths.toUri turns the local test data path into a file: URI. This lets the same
		// comma-separated list mix file, http(s) and s3 locations.
		String strUri_1 = Paths.get(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR + TEST_A_FILE).toUri().toString();
		String strUri_2 = Paths.get(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR + TEST_B_FILE).toUri().toString();
		String strUri_3 = Paths.get(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR + TEST_C_FILE).toUri().toString();
		
		try {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
					"     " + strUri_1
					+ ",  " + strUri_2
					+ "   ," + strUri_3
					+ "  ");
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");

			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps, "ta.");
			
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root", "Property db.username should be root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeOut", "Property db.username should be letMeOut");
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket", "Property example-customer-bucket should be root");
		
		} catch (Exception ex) {
			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());
		} finally {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			ConfigS3PropertiesHelper.cleanup();
		}
	}
	
	
	/**
	 * Tests that we can read in several properties files, some on S3 and some on URI
	 * correctly loaded in. Checking the behaviour that a property contained in previous ones 
	 * is overwritten to the value contained in the later ones
	 */
	@Test(enabled = false)
	public void testS3AndURIConfigProperties() throws IOException {
		String strUri_2 = Paths.get(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR + TEST_B_FILE).toUri().toString();
		// The third entry uses https while the second is a file: URI. This checks that different
		// schemes can follow one another in a single list.
		String strUrl_3 = "https://127.0.0.1:9443/FDP-8132/temptestC.properties";
		
		String keystoreUri_1 = "s3://example-config-bucket/app/secureproperties/temptestA.properties";
		AmazonS3URI s3URI_1 = new AmazonS3URI(keystoreUri_1);
		Properties configProps_1 = new Properties();
		configProps_1.setProperty("ta.aws.bucket","example-customer-bucket");
		configProps_1.setProperty("aws.region","eu-west-1");
		configProps_1.setProperty("ta.db.username","root");
		configProps_1.setProperty("ta.db.password","letMeIn");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_1, configProps_1);
		
		try {
			
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
			"     s3://example-config-bucket/app/secureproperties/temptestA.properties"
					+ ",  " + strUri_2
					+ "   ," + strUrl_3
					+ "  ");
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");

			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps, "ta.");
			
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root", "Property db.username should be root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeOut", "Property db.username should be letMeOut");
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket", "Property example-customer-bucket should be root");
		
		} catch (Exception ex) {
			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());
		} finally {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			ConfigS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(s3URI_1);
			} catch (Exception ignore) {;}
		}
	}
	
	
	/**
	 * Tests that we can read in several properties files, some on URI and some on S3
	 * correctly loaded in. Checking the behaviour that a property contained in previous ones 
	 * is overwritten to the value contained in the later ones
	 */
	@Test(enabled = false)
	public void testURIAndS3ConfigProperties() throws IOException {
		String strUri_1 = Paths.get(CONFIG_EXTERNAL_PROPERTIES_TEST_DATA_DIR + TEST_A_FILE).toUri().toString();
		
		String keystoreUri_2 = "s3://example-config-bucket/app/secureproperties/temptestB.properties";
		AmazonS3URI s3URI_2 = new AmazonS3URI(keystoreUri_2);
		Properties configProps_2 = new Properties();
		configProps_2.setProperty("aws.region","eu-west-2");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_2, configProps_2);
		
		String keystoreUri_3 = "s3://example-config-bucket/app/secureproperties/temptestC.properties";
		AmazonS3URI s3URI_3 = new AmazonS3URI(keystoreUri_3);
		Properties configProps_3 = new Properties();
		configProps_3.setProperty("ta.db.password","letMeOut");
		SecureS3PropertiesHelper.setSecureProperties(s3URI_3, configProps_3);
		
		try {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL",
			"     " + strUri_1
					+ ",  s3://example-config-bucket/app/secureproperties/temptestB.properties"
					+ "   ,s3://example-config-bucket/app/secureproperties/temptestC.properties"
					+ "  ");
			
			Properties insecureProps = new Properties();
			insecureProps.setProperty("db.url", "jdbc:oracle:thin:@localhost:1521/XE");
			insecureProps.setProperty("db.driver", "oracle.jdbc.OracleDriver");
			insecureProps.setProperty("db.username", "default");
			insecureProps.setProperty("db.password", "default");

			Properties effectiveProps = SecureS3PropertiesHelper.override(insecureProps, "ta.");
			
			Assert.assertEquals(effectiveProps.getProperty("db.username"), "root", "Property db.username should be root");
			Assert.assertEquals(effectiveProps.getProperty("db.password"), "letMeOut", "Property db.username should be letMeOut");
			Assert.assertEquals(effectiveProps.getProperty("aws.bucket"), "example-customer-bucket", "Property example-customer-bucket should be root");
		
		} catch (Exception ex) {
			AssertJUnit.fail("An exception shouldn't have been thrown here: " + ex.toString());
		} finally {
			System.setProperty("BRIVELIO_SECURE_PROPERTIES_URL","");
			ConfigS3PropertiesHelper.cleanup();
			try {
				AwsS3Helper.deleteObject(s3URI_2);
			} catch (Exception ignore) {;}
			try {
				AwsS3Helper.deleteObject(s3URI_3);
			} catch (Exception ignore) {;}
		}
	}
	
}
