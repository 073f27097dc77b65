/*
 * Holds the application's configuration as one shared instance: a top-level XML file is parsed
 * into named categories, persistence resources, user persistences and services. Included category
 * files are then layered on top, from the database in production mode or from the file system or
 * classpath otherwise, and finally values from externalised S3 properties overwrite or extend
 * them. Categories live in a VM cache plus a second cache that keeps one shadowed copy per name,
 * and every lookup first consults the per-session cache, where edits, deletions, snapshots and the
 * selected profile wait until commit. The expected order is initialise (which parses the top-level
 * file) and then initialiseIncludedConfigCategories; commit, rollback and re-initialisation then
 * rework the shared caches and notify registered observers.
 */
package com.brivelio.ta.config.repository;

import com.brivelio.ta.amazon.s3.ConfigProperty;
import com.brivelio.ta.amazon.s3.ConfigS3PropertiesHelper;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.config.ApplicationConfiguration;
import com.brivelio.ta.config.ApplicationConfigurationObservable;
import com.brivelio.ta.config.ApplicationConfigurationObserver;
import com.brivelio.ta.config.ConfigSnapshotException;
import com.brivelio.ta.config.ConfigUpdateException;
import com.brivelio.ta.config.resources.ConfigPersistenceOperations;
import com.brivelio.ta.config.resources.ConfigUpdatePoller;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.DefaultConfigurationValues;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.bo.OSConfigData;
import com.brivelio.ta.services.xml.TypeMapping;
import com.brivelio.ta.util.CollectionFactory;
import com.brivelio.ta.util.FileUtils;
import com.brivelio.ta.util.JaxbHelper;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringUtils;
import com.brivelio.ta.xmlTypes.castor.Application;
import com.brivelio.ta.xmlTypes.castor.ApplicationSpecificModelAssociation;
import com.brivelio.ta.xmlTypes.castor.BaseServiceType;
import com.brivelio.ta.xmlTypes.castor.GlobalCategories;
import com.brivelio.ta.xmlTypes.castor.UserPersistence;
import com.brivelio.ta.xmlTypes.jaxb.Persistence;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Singleton store of the live configuration. The resource, user persistence and service maps are
 * concurrent maps, while the category caches and the cached Application and Persistence objects
 * are plain fields shared by every caller of getInstance.
 */
public class Config implements ApplicationConfiguration,
		ApplicationConfigurationObservable {
	static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(Config.class.getName()));

	static final Logger loggerStartUp = Logger.getLogger(LogUtils
			.loggerNameStartUp(Config.class.getName()));

	static final Logger loggerMonitorLog = Logger.getLogger(LogUtils
			.loggerNameMonitor(Config.class.getName()));

	/**
	 * Name of the category read right after the top-level parse; its ProductionMode and
	 * CustomConfigFile properties set productionMode and writtableFileName.
	 */
	public static final String TA_CONFIG_POLICY = "Ta.ConfigLoadingPolicy";
	
	static final String PRODUCTION_MODE = "ProductionMode";

	static final String CONFIG_WRITE_FILE = "CustomConfigFile";

	/**
	 * Shared converter between XML and the castor types, used both to read included category files
	 * and to write categories back as XML on commit; initialise re-creates it if it has been
	 * nulled.
	 */
	private static TypeMapping typeMapping = new TypeMapping();

	/**
	 * Location of the top-level file, built in initialise from the environment, the application
	 * name and the file's location name; default categories and profile locations copy its
	 * environment and application name.
	 */
	private com.brivelio.ta.config.Location location;

	/**
	 * Live VM cache of categories, looked up by name; addCategory decides which of several
	 * same-named categories ends up here.
	 */
	private CategoryCache categories = new CategoryCache();

	/**
	 * Holds at most one shadowed category per name: either the product category displaced by a
	 * writable override or the first later category that could not replace the live one;
	 * delVMCategory and session deletions fall back to it.
	 */
	private CategoryCache productOverriddenCategories = new CategoryCache();

	private Application configCache;

	private Persistence persistenceConfigCache;

	private static Config configInstance = new Config();

	private String appLoc;

	private String environment;

	private String applicationName;

	/**
	 * Default name of the writable custom config file; the CustomConfigFile property can replace
	 * it, and its location name becomes the session cache's writable location.
	 */
	private String writtableFileName = "00CustomConfig.xml";

	/**
	 * True by default; when set it makes included categories and profiles come from the database
	 * and allows commits, otherwise both come from files and commits are refused.
	 */
	private boolean productionMode = true;

	/**
	 * Persistence resources keyed by their model association name; a later entry with the same
	 * name replaces an earlier one.
	 */
	private AbstractMap<String, com.brivelio.ta.config.PersistenceResource> persistenceResources = new ConcurrentHashMap<String, com.brivelio.ta.config.PersistenceResource>();

	private AbstractMap<String, com.brivelio.ta.config.PersistenceResource> userPersistences = new ConcurrentHashMap<String, com.brivelio.ta.config.PersistenceResource>();

	/**
	 * Service objects keyed by service name; stored as Object and cast back to Service by
	 * getService.
	 */
	private AbstractMap<String, Object> services = new ConcurrentHashMap<String, Object>();
	
	/**
	 * Static monitor guarding the lazy build of the non-production profile list.
	 */
	private static Object lockObject = new Object();
	
	/**
	 * Sorted profile names derived from the loaded categories in non-production mode; volatile so
	 * the double-checked build in getConfigurationProfiles publishes a complete list, and set back
	 * to null on re-initialisation so it is rebuilt.
	 */
	private volatile List<String> nonProductionModeProfileList = null;
	
	/**
	 * Concurrent set of observers, so registering the same observer twice keeps one entry and
	 * notification can iterate while others add or remove.
	 */
	private Set<ApplicationConfigurationObserver> appConfigObservers = Sets.newConcurrentHashSet();

	/**
	 * Kind of resynchronisation the update poller reports; commitConfigUpdates goes ahead only on
	 * NO_UPDATE.
	 */
	public enum ConfigUpdateType {
		NO_UPDATE, UPDATE_ALL_CONFIG, UPDATE_CUSTOM_CONFIG
	};
	
	/**
	 * Time in milliseconds of the last parse, commit or reload; commitConfigUpdates rejects a
	 * session whose own update time is earlier than this.
	 */
	private long configUpdateTimestamp;
	
	private Config() {
	}

	/**
	 * The instance is created eagerly when the class loads and the constructor is private, so this
	 * returns the same object to every caller.
	 */
	public static Config getInstance() {
		return configInstance;
	}

	/**
	 * Chooses the parser from the file name: a name containing "persistence.xml" in any case is
	 * unmarshalled with JAXB into persistenceConfigCache, anything else is converted to an
	 * Application and fully parsed. Any exception is logged and swallowed, so a failed load leaves
	 * the earlier field values and only shows later, for example when getConfigCache throws
	 * because configCache is still null.
	 */
	private void initialise(InputSource configInput, String fileName,
			String env, String apploc) {
		if (logger.isInfoEnabled()) {
			logger.info(">> initialise(InputSource, File: "+fileName+", env: "+env+", apploc: "+apploc+")");
		}

		if (typeMapping == null) {
			typeMapping = new TypeMapping();
		}
		this.appLoc = apploc;
		this.environment = env;
		try {
			// Lower-casing first means "Core-Persistence.XML" also takes the JAXB branch.
			if (fileName.toLowerCase().contains("persistence.xml")) {
				persistenceConfigCache = (Persistence) JaxbHelper.unmarshall(configInput,
						Persistence.class, fileName);
			} else {
				configCache = (Application) typeMapping.convertFromXml(
						configInput, Application.class, true);
				applicationName = configCache.getName();
				// location must be set before parseConfig, because parseTopLevelApplicationConfig
				// attaches it to every top-level category and copies its environment and
				// application name for default categories.
				location = new Location(environment, applicationName, ConfigUtils
						.getLocationName(fileName));
				parseConfig();
				// Stamps the first read so a session cache created before this moment is treated
				// as stale by commitConfigUpdates.
				configUpdateTimestamp = System.currentTimeMillis();
				// Read after parseConfig so the policy category is found among the parsed and
				// defaulted categories; when it or its properties are absent the field defaults
				// stay.
				com.brivelio.ta.config.Category configPolicyCat = getApplicationCategory(TA_CONFIG_POLICY);
				if(configPolicyCat != null) {
					com.brivelio.ta.config.Property runningMode = configPolicyCat.getProperty(PRODUCTION_MODE);
					if(runningMode != null) {
						productionMode = runningMode.getBoolean();
					}
					com.brivelio.ta.config.Property writeFile = configPolicyCat.getProperty(CONFIG_WRITE_FILE);
					if(writeFile != null) {
						writtableFileName = writeFile.getString();
					}
				}
				loggerStartUp.info("> Production Mode Enabled = "+productionMode);
				loggerStartUp.info("> Custom Config File =" + writtableFileName);
				
				// The writable location is set only after the top-level categories are added, so
				// it takes part in addCategory's location comparisons for included, committed and
				// reloaded categories that come later.
				SessionConfigCache.setWrittableLocation(new Location(environment, applicationName, ConfigUtils
						.getLocationName(writtableFileName),true));
				
			}
		} catch (Exception e) {
			logger
					.error("Error initialising Config from InputSource:"
							+ fileName, e);
			e.printStackTrace();
		}
	}

	public void initialise(InputStream inputStream, String env, String fileName,
			String apploc) {
		if (logger.isInfoEnabled()) {
			logger.info(">> initialise(InputStream, File: "+fileName+", env: "+env+", apploc: "+apploc+")");
		}
		// The stream is wrapped, not read here, so the caller keeps ownership of it.
		InputSource configInput = new InputSource(inputStream);

		initialise(configInput, fileName, env, apploc);

		if (logger.isInfoEnabled()) {
			logger.info("<< initialise(InputStream, File, String, String) - end");
		}
	}

	public void initialise(File file, String env, String apploc) {
		if (logger.isInfoEnabled()) {
			logger.info(">> initialise(File: "+file.getName()+", env: "+env+", apploc: "+apploc+")");
		}

		try {
			// Only the file's bare name is passed on, so the persistence.xml test and the location
			// name ignore the directory part of the path.
			InputSource configInput = new InputSource(new FileReader(file));
			initialise(configInput, file.getName(), env, apploc);
		} catch (Exception ex) {
			logger.error("Error initialising Config from file "
					+ file.getAbsolutePath(), ex);
		}
		if (logger.isInfoEnabled()) {
			logger.info("<<initialise(File, String, String) - end");
		}
	}

	public void parseConfig() throws Exception {
		parseConfig(false);
	}

	/**
	 * Fills the category cache first and then the three name-keyed maps from configCache, which
	 * must already be set. Entries are only put, never removed, so a second parse replaces
	 * same-named entries and keeps any others; the resync flag is handed to each top-level
	 * Category.
	 */
	public void parseConfig(boolean resync) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info(">>parseConfig() ");
		}
		parseTopLevelApplicationConfig(resync);

		// parse Model Associations
		ApplicationSpecificModelAssociation[] persResources = configCache
				.getModelAssociation();
		// Loops are bounded by the reported counts rather than the array lengths.
		int noResources = configCache.getModelAssociationCount();
		for (int i = 0; i < noResources; i++) {
			PersistenceResource pers = new PersistenceResource(
					persResources[i]);
			this.persistenceResources.put(
					pers.getModalAssociationName(), pers);
		}
		
		// parse User Model Associations
		UserPersistence[] userPers = configCache.getUserPersistence();
		noResources = configCache.getUserPersistenceCount();
		for (int i = 0; i < noResources; i++) {
			PersistenceResource pers = new PersistenceResource(
					userPers[i]);
			this.userPersistences.put(
					pers.getModalAssociationName(), pers);
		}

		// parse Services
		BaseServiceType[] serviceArray = configCache.getService();
		int noServices = configCache.getServiceCount();
		for (int i = 0; i < noServices; i++) {
			Service svce = new Service(serviceArray[i]);
			this.services.put(svce.getName(), svce);
		}

		if (logger.isInfoEnabled()) {
			logger.info("<<parseConfig() ");
		}
	}

	/**
	 * Wraps each top-level castor category with the top-level location and adds it through
	 * addCategory, then fills in defaults: every default key is split at its last dot into a
	 * category and a property name. A default only adds a property that its category lacks, and a
	 * category missing altogether is created under a location named DEFAULT_CAT.
	 */
	private void parseTopLevelApplicationConfig(boolean resynch) {
		loggerStartUp.info(">> parseTopLevelApplicationConfig()");
		com.brivelio.ta.xmlTypes.castor.Category[] cats = configCache
				.getApplicationCategory();
		int noCats = cats.length;
		for (int i = 0; i < noCats; i++) {
			Category cat = new Category(cats[i], location,
					resynch);
			addCategory(cat);
		}

		Set defaultKeys = DefaultConfigurationValues.getInstance()
				.getDefaultKeys();
		Iterator defaultKeysIt = defaultKeys.iterator();

		while (defaultKeysIt.hasNext()) {
			String key = (String) defaultKeysIt.next();
			// Example: key "A.B.timeout" gives catName "A.B" and propName "timeout". Each key
			// needs at least one dot; with none, lastIndexOf returns -1 and substring(0, -1)
			// throws.
			int index = key.lastIndexOf(".");
			String propName = key.substring(index + 1);
			String catName = key.substring(0, index);
			// Looks only in the VM cache, not the session cache, so defaults are judged against
			// loaded file content.
			com.brivelio.ta.config.Category defCat = categories.get(catName);
			if (defCat != null) {
				// A property already defined in a file keeps its value; the default fills only a
				// gap.
				if (!defCat.hasProperty(propName)) {
					Property defProp = new Property(defCat, propName, true);
					defProp.setString((String) DefaultConfigurationValues
							.getInstance().getDefaultValue(key));
					((Category) defCat).addProperty(defProp);
				}
			} else {
				Location loc = new Location(location.getEnvironmentName(),
						location.getApplicationName(), "DEFAULT_CAT");
				// A category that exists only through defaults is added through addCategory like
				// any other, so a later included file with the same name meets it as the live
				// entry.
				Category newCat = new Category(catName, loc);
				Property defProp = new Property(newCat, propName, true);
				defProp.setString((String) DefaultConfigurationValues
						.getInstance().getDefaultValue(key));
				newCat.addProperty(defProp);
				addCategory(newCat);
			}
		}
		loggerStartUp.info("<< parseTopLevelApplicationConfig()");
	}

	public void initialiseIncludedConfigCategories() {
		initialiseIncludedConfigCategories(false);
	}

	/**
	 * Loads the included category files and then applies the S3 overrides. In production mode
	 * every stored config row for this environment and application is read from the database;
	 * otherwise the include list of the top-level file is resolved against appLoc on disk and then
	 * the classpath. Any failure prints a fatal banner and is rethrown as TaException; configFile
	 * is set only on the file path, so a database failure gets the "Check your DB settings"
	 * message.
	 */
	public void initialiseIncludedConfigCategories(boolean reloadS3Properties) {
		loggerStartUp.info(">> initialiseIncludedCategories()");
		// loop thru and call convert on each file and add to config cache
		String configFile = null;
		try {
			if (productionMode) {
				List includedCats = ConfigPersistenceOperations.readConfigData(
						getCurrentEnvironment(), getApplicationName());
				int numIncCats = includedCats.size();
				if (logger.isInfoEnabled()) {
					logger.info(
									"Number of Included OSConfigData from DB " + numIncCats);
				}
				for (int i = 0; i < numIncCats; i++) {
					OSConfigData configData = (OSConfigData) includedCats
							.get(i);
					// The profile flag comes from the stored row, not from the file's path.
					boolean isProfile = isProfile(configData);
					GlobalCategories globalCats = (GlobalCategories) typeMapping
							.convertFromXml(configData.getXmlData(),
									GlobalCategories.class, true);
					// Included database locations are created with the writable flag false and the
					// row's own environment, application and name.
					Location loc = new Location(configData.getEnv(),
							configData.getAppName(), configData.getName(),
							false, isProfile);
					if (logger.isInfoEnabled()) {
						logger.info("CONFIGURING Included Location "
								+ loc.getEnvironmentName() + "."
								+ loc.getApplicationName() + "."
								+ loc.getName());
					}
					// A row with no categories adds nothing and, unlike the file path, is not
					// recorded as an empty profile.
					if (globalCats.getApplicationCategoryCount() > 0) {
						com.brivelio.ta.xmlTypes.castor.Category[] globalCatArray = globalCats
								.getApplicationCategory();
						int numCats = globalCats
								.getApplicationCategoryCount();
						for (int x = 0; x < numCats; x++) {
							Category cat = new Category(
									globalCatArray[x], loc);
							addCategory(cat);
						}
					}
					if (logger.isInfoEnabled()) {
						logger.info("FINISHED CONFIGURING Included Location "
								+ loc.getEnvironmentName() + "."
								+ loc.getApplicationName() + "."
								+ loc.getName());
					}
				}
			} else { // development mode so read included config from the
					 // file system or the classpath
				String[] includeCats = configCache.getIncludeCategories();
				int numIncCats = configCache.getIncludeCategoriesCount();
				List<String> emptyProfiles = new ArrayList<String>();
				// Classpath fallback root, for example "/META-INF/resources/config/envs/dev/" for
				// environment "dev".
				String appClassPathLoc = getApplicationClasspathLocation(this.environment);
				
				// Arrays.sort is applied in place to the array returned by the Application object.
				Arrays.sort(includeCats);
				
				for (int i = 0; i < numIncCats; i++) {
					// remove "/" from start of include string
					String includeCat = processIncludeCategory(includeCats[i]);
					configFile = appLoc + includeCat;
			        String locationName = ConfigUtils.getLocationName(includeCats[i]);
			        // Profile detection for files is done by matching the stripped include path
			        // against the profile path pattern.
			        boolean isProfile = isProfile(includeCat);
							        
					File localConfig = new File(configFile);

					InputSource configInput = null;
					// A readable file on disk wins over a classpath resource of the same relative
					// path; try-with-resources closes the reader or stream once the categories are
					// parsed.
					if (localConfig.canRead()) {
						try (Reader localConfigFile = new FileReader(localConfig)) {
							if (logger.isInfoEnabled()) {
								logger.info("Reading " + includeCat + " from file");
							}
							configInput = new InputSource(localConfigFile);
							
							initialiseApplicationCategories(emptyProfiles, locationName, isProfile, configInput);
						}
					} else {
						configFile = appClassPathLoc + includeCat;

						try (InputStream configFileInpStream = getClass().getResourceAsStream(
								configFile)) {
							if (configFileInpStream != null) {
								if (logger.isInfoEnabled()) {
									logger.info("Reading " + includeCat
											+ " from classpath");
								}
								configInput = new InputSource(
										configFileInpStream);
								
								initialiseApplicationCategories(emptyProfiles, locationName, isProfile, configInput);
							}
						}
					}
					
					// configInput stays null only when neither the file nor the classpath resource
					// was found, and the include is then a hard failure; the TaException is caught
					// below and reported with configFile, which by then holds the classpath path.
					if (configInput == null) {
						// we should throw an exception if we could not read
						// config
						String msg = "Unable to locate Configuration file :"
								+ includeCat;
						if (loggerStartUp.isInfoEnabled()) {
							loggerStartUp.info(msg);
						}
						throw new TaException(msg);
					}
				}
				
				// In this mode the profile list is built from the loaded categories, so profile
				// files with no categories would be missing; they are appended here, after
				// sorting, to the same cached list that getConfigurationProfiles returns.
				List<String> profiles = getConfigurationProfiles();
				for (String emptyProfile : emptyProfiles) {
					if (!profiles.contains(emptyProfile)) {
						profiles.add(emptyProfile);
					}
				}
			}
			// Applied last in both modes, so an S3 value overwrites whatever a file or database
			// row set for the same property.
			overwriteFromExternalisedS3Properties(reloadS3Properties);
		} catch (Exception e) {
			e.printStackTrace();
			
			loggerStartUp.fatal("\n\n\n"
					+ "*****************************************************************************************************************************************************\n" 
					+ "*****************************************************************************************************************************************************\n"
					+ "* There was an issue reading XML Configuration properties. The application will not work correctly until this is corrected. TA Startup has failed. **\n"
					+ "*****************************************************************************************************************************************************\n" 
					+ "***************************************************************************************************************************************************** \n");
			
			// Repeats the failing file name, or only the cause when configFile is null, in an
			// asterisk frame.
			loggerStartUp.fatal(getConfigurationStartupFailureMessage(configFile, e.getMessage()));

			if (configFile != null) {
				throw new TaException(e,
						"Couldn't load included categories : Check syntax of Config file '"
								+ configFile + "'; ");
			} else {
				throw new TaException(e,
						"Couldn't load included categories : Check your DB settings; ");
			}
		}
		loggerStartUp.info("<< initialiseIncludedCategories()");
	}

	/**
	 * Applies external S3 properties. An existing property has its value replaced in place, and a
	 * value its type cannot take is logged, not thrown. A new property is added only when its
	 * category already exists: all new properties of one category go into a single copy of it,
	 * which then replaces the live entry; a property naming an unknown category is skipped with a
	 * warning.
	 */
	private void overwriteFromExternalisedS3Properties(boolean reloadS3Properties) {
		loggerStartUp.info(">> overwriteFromExternalisedS3Properties()");
		HashMap<String, com.brivelio.ta.config.Category> cloneCategories = new HashMap<>();

		List<ConfigProperty> s3ConfigProperties = ConfigS3PropertiesHelper
			.getConfigProperties(reloadS3Properties);
		for (ConfigProperty configProperty : s3ConfigProperties) {
		    // The lookup goes through getApplicationCategory, so a category held in the current
		    // session cache would be the one modified.
		    com.brivelio.ta.config.Property cachedProperty = getPropertyFromCategory(configProperty.getCategory(), configProperty.getProperty());
		    if (cachedProperty != null) {
		        try {
		            ((Property) cachedProperty).setInternalValue(configProperty.getValue());
		            loggerStartUp.info("Overwritting Config Property " + cachedProperty.getPropertyType().getId() + " from external S3 property");
		        } catch (Exception ex) {
		            loggerStartUp.error("Incompatible type (Expected type: " 
		                + cachedProperty.getPropertyType().getStringValue() + ") for property: " 
		                + cachedProperty.getPropertyType().getId(), ex);
		        }  
		    } else {
		        com.brivelio.ta.config.Category propCategoryOrig = getApplicationCategory(configProperty.getCategory());
		        if (propCategoryOrig == null) {
		            loggerStartUp.warn("Couldn't add new config property: " + configProperty  
		                + " to category: " + configProperty.getCategory());
		        } else {
		            // Reusing the copy keeps two new properties for the same category together;
		            // with a fresh copy each time only the last would survive the swap below.
		            com.brivelio.ta.config.Category propCategory = cloneCategories.get(configProperty.getCategory());
		            if (propCategory == null) {
		                propCategory = propCategoryOrig.copy();
		                cloneCategories.put(configProperty.getCategory(), propCategory);
		            }
		            com.brivelio.ta.config.Property newProperty = propCategory.createProperty(configProperty.getProperty());
		            
		            String propertyValue = configProperty.getValue();
		            // A null value leaves the newly created property without a value.
		            if (propertyValue != null){
	                    setValueForNewExternalisedS3Properties(newProperty, propertyValue);
		            }
		            
                    loggerStartUp.info("Adding new config property: " + configProperty  
                        + " to category: " + configProperty.getCategory());
		        }
		    }
		}
		// As on commit, each copy leaves the session cache and goes live read-only.
		for (com.brivelio.ta.config.Category clonedCategory : cloneCategories.values()) {
			// getSessionConfigCache(true) creates a session cache when none exists, so the removal
			// always has a cache to act on.
			SessionConfigCache.getSessionConfigCache(true).removeCategory(clonedCategory);
			((Category) clonedCategory).unsetWrittable();
			// Remove followed by put replaces the live entry of that name without going through
			// addCategory's override rules.
			categories.remove(clonedCategory);
			categories.put((Category) clonedCategory);
		}
		loggerStartUp.info("<< overwriteFromExternalisedS3Properties()");
}

	/**
	 * Infers a type for a new S3 property from its text: commons-lang's toBooleanObject recognises
	 * words such as "true", "yes", "on" and their negatives regardless of case, then an int is
	 * tried, and anything else is stored as the untrimmed string. Examples: " Yes " gives true,
	 * "42" gives 42, "4.2" and "99999999999" (past int range) stay strings.
	 */
	private void setValueForNewExternalisedS3Properties(com.brivelio.ta.config.Property newProperty, String propertyValue) {
		Boolean boolValue = BooleanUtils.toBooleanObject(propertyValue.trim());
		if (boolValue != null) {
			newProperty.setBoolean(boolValue);
		} else {
			try {
				int intValue = Integer.parseInt(propertyValue.trim());
				newProperty.setInt(intValue);
			} catch (NumberFormatException ex) {
				logger.debug("The new property " + newProperty 
						+ " has a value that it's not an int: " + propertyValue + ". It will set as a String");
				newProperty.setString(propertyValue);
			}
		}
	}

	/**
	 * Strips one leading slash only; "//a.xml" becomes "/a.xml".
	 */
	private String processIncludeCategory(String includeCategory) {
		if (includeCategory.startsWith("/")) {
			includeCategory = includeCategory.substring(1);
		}
		
		return includeCategory;
	}
	
	/**
	 * Parses one included file into categories placed at a location built from the current
	 * environment and application, flagged non-writable and with the given profile flag. A profile
	 * file with no categories is recorded in emptyProfiles so it still appears in the profile
	 * list; an empty non-profile file is ignored.
	 */
	private void initialiseApplicationCategories(List<String> emptyProfiles, String locationName, boolean isProfile,
			InputSource configInput) throws Exception {
		GlobalCategories globalCats = (GlobalCategories) typeMapping.convertFromXml(configInput,
				GlobalCategories.class, true);
		if (globalCats.getApplicationCategoryCount() > 0) {
			Location loc = new Location(environment, applicationName,
					locationName, false, isProfile);

			if (logger.isInfoEnabled()) {
				logger.info("CONFIGURING Included Location " + loc.getEnvironmentName() + "." + loc.getApplicationName()
						+ "."
						+ loc.getName());
			}
			com.brivelio.ta.xmlTypes.castor.Category[] globalCatArray = globalCats
					.getApplicationCategory();
			int numCats = globalCats.getApplicationCategoryCount();
			for (int x = 0; x < numCats; x++) {
				Category cat = new Category(globalCatArray[x], loc);
				addCategory(cat);
			}
			if (logger.isInfoEnabled()) {
				logger.info(				"FINISHED CONFIGURING Included Location "
						+ loc.getEnvironmentName() + "."
						+ loc.getApplicationName() + "."
						+ loc.getName());
			}
		} else if (isProfile) {
			emptyProfiles.add(locationName);
		}
	}
	
	public long getConfigReadUpdateTime() {
		return configUpdateTimestamp;
	}
	
	/**
	 * Merges one category into the VM cache. A new name is simply added. An incoming category at
	 * the writable location replaces the live one, and a live category from elsewhere is first
	 * kept in productOverriddenCategories. An incoming category from any other location never
	 * replaces the live one; the first such arrival is kept as the override and later ones are
	 * dropped with a log line. Example: base.xml's X is live, the writable copy of X is committed,
	 * base's X becomes the override, and delVMCategory later restores it.
	 */
	private void addCategory(Category category) {
		if (logger.isInfoEnabled()) {
			logger.info("addCategory(com.brivelio.ta.config.repository.Category) - start");
		}

		// if it does not already exist then add
		if (!categories.contains(category)) {
			categories.put(category);
		} // else check location hierarchy
		else {
			// The live entry is fetched by name, so the comparisons below are between the incoming
			// category and whichever same-named category currently wins.
			Category currentCat = (Category) categories
					.get(category.getName());

			if (logger.isInfoEnabled()) {
				logger.info(" Category " +currentCat.getName()
						+ " already exists in location "
						+ currentCat.getLocation());
			}

			// if it is a new category in an override file then add
			// to live cache
			if (category.getLocation().equals(SessionConfigCache.getWrittableLocation())) {
				// if this is not the product location
				if (currentCat.getLocation().equals(SessionConfigCache.getWrittableLocation())) {
					// no overriden as same location
					if (logger.isInfoEnabled()) {
						logger.info(					" Category "+category.getName()+" in location "+ currentCat.getLocation()  +
						" nothing to do."					);
					}
				} else {
					// try to store if not already done
					if (!productOverriddenCategories.contains(category)) {
						if (logger.isInfoEnabled()) {
							logger.info(
									" Category "+category.getName()+" in location "+ currentCat.getLocation()
											+ " overriden by writtable location"						);
						}
						productOverriddenCategories.put(currentCat);
					} else {
						if (logger.isInfoEnabled()) {
							logger.info(									" Category "+category.getName()+" in location "+ currentCat.getLocation()
											+
							" overriden by writtable location : Previous overridden location cat revmoved");
						}
						// Remove and put refresh the stored override with the current live
						// category when an override of that name already exists.
						productOverriddenCategories
								.remove(currentCat);
						productOverriddenCategories.put(currentCat);

					}
				}
				if (logger.isInfoEnabled()) {
					logger.info("Writtable Category "+category.getName()
							+ " replaced with new values ");
				}

				// can remove withiout affecting overriden lists
				categories.remove(category);
				categories.put(category);
			}
			// live catetory address is either session or vm location
			else {
				// if it has not been stored as a live cache override it
				if (!productOverriddenCategories.contains(category)) {
					productOverriddenCategories.put(category);
					if (logger.isInfoEnabled()) {
						logger.info(
										" Add Category to product overriden list : "
						+ category.getName()
						+ " Category overriden from "+ category.getLocation()
						+ ", Live Location: "+currentCat.getLocation()											);
					}
				}// another category with this name has been provided do
				// not add to product override list ( only 1 override on
				// each category )
				else {
					Category overrideCat = (Category) this.productOverriddenCategories
							.get(category.getName());
					logger.info(							"<    Cannot Add Overriden Category : "
									+ category.getName()
									+ " it has already been overriden by "
									+ (overrideCat == null ? "null" : overrideCat
											.getLocation()) + ", Failed Location "
									+ category.getLocation());
				}
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info("addCategory(com.brivelio.ta.config.repository.Category) - end");
		}
	}

	/**
	 * Removes a category from the live cache and, when a product override of that name exists,
	 * puts it back as the live entry; the override stays in productOverriddenCategories as well. A
	 * name not in the live cache only logs an error.
	 */
	private void delVMCategory(Category category) {
		if (logger.isInfoEnabled()) {
			logger.info(">> delVMCategory(com.brivelio.ta.config.repository.Category "+category.getName()+")");
		}
		// if exists then remove
		if (!categories.contains(category)) {
			logger
					.error(
							" No Writtable category to remove "+category.getName());
		} else {
			categories.remove(category);

			// check if category has been
			// overriden at product
			if (productOverriddenCategories.contains(category)) {
				category = (Category) productOverriddenCategories
						.get(category.getName());
				categories.put(category);
				if (logger.isInfoEnabled()) {
					logger.info(					" Added back product category "+category.getName()
									+ " from location "+category.getLocation()							);
				}
			} else if (logger.isInfoEnabled()) {
				logger.info(							" No product category for "+category.getName()
								+ " to revert to");
			}
		}
	}

	/**
	 * Throws ConfigurationException until a non-persistence file has been initialised
	 * successfully.
	 */
	public Application getConfigCache() {
		if (logger.isInfoEnabled()) {
			logger.info("getConfigCache() - start");
		}

		if (this.configCache == null) {
			throw new ConfigurationException(
					" Conifg Cache has not been initialised yet");
		}

		if (logger.isInfoEnabled()) {
			logger.info("getConfigCache() - end");
		}
		return configCache;
	}

	/**
	 * Only set when initialise was given a file whose name contains "persistence.xml"; otherwise
	 * this throws.
	 */
	public Persistence getPersistenceConfigCache() {
		if (logger.isInfoEnabled()) {
			logger.info("getPersistenceConfigCache() - start");
		}

		if (this.persistenceConfigCache == null) {
			throw new ConfigurationException(
					" Persistence Conifg Cache has not been initialised yet");
		}

		if (logger.isInfoEnabled()) {
			logger.info("getPersistenceConfigCache() - end");
		}
		return persistenceConfigCache;
	}

	/**
	 * return the application name of the application that was initially used
	 * when constructing the first configCache.
	 */
	@Override
	public String getCurrentApplicationName() {
		if (logger.isInfoEnabled()) {
			logger.info("<< getCurrentApplicationName() - " + applicationName);
		}
		if (logger.isInfoEnabled()) {
			logger.info("getCurrentApplicationName() - end");
		}
		return applicationName;
	}

	/**
	 * Return the environment name passed in when Config was initially
	 * constructed.
	 */
	@Override
	public String getCurrentEnvironment() {

		if (logger.isInfoEnabled()) {
			logger.info("<< getCurrentEnvironment() - " + environment);
		}
		if (logger.isInfoEnabled()) {
			logger.info("getCurrentEnvironment() - end");
		}
		return environment;
	}

	@Override
	public com.brivelio.ta.config.Category getApplicationCategory(String name) {
		if (logger.isInfoEnabled()) {
			logger.info(">> getApplicationCategory(name "+name+")");
		}

		com.brivelio.ta.config.Category returnCategory = null;
		SessionConfigCache sessionCache = SessionConfigCache
				.getSessionConfigCache();
		if (sessionCache != null) {
			if (sessionCache.containsCategory(name)) {
				returnCategory = SessionConfigCache.getSessionConfigCache()
						.getApplicationCategory(name);
				if (logger.isInfoEnabled()) {
					logger.info(								"<< getApplicationCategory() return from session cache "
								+ returnCategory);
				}
			} else if (sessionCache.containsDeletedCategory(name)) {

				if (logger.isInfoEnabled()) {
					logger.info(													"<< getApplicationCategory() return from vm product cache "
										+ returnCategory);
				}
				// Returns null when the session deleted the name and no product override exists.
				if (this.productOverriddenCategories.contains(name))
					returnCategory = this.productOverriddenCategories
							.get(name);
			} else {
				returnCategory = categories.get(name);
				if (logger.isInfoEnabled()) {
					logger.info(					"<< getApplicationCategory() return from VM chache" + returnCategory);
				}
			}
		} else {
			returnCategory = categories.get(name);

			if (logger.isInfoEnabled()) {
				logger.info("<< getApplicationCategory() return from VM chache" + returnCategory);
			}
		}

		return returnCategory;
	}

	/**
	 * get an application category retrieving data only from the configuration
	 * files. Data will not retrieved from the session cache.
	 * 
	 */
	public com.brivelio.ta.config.Category getApplicationCategory(String name, boolean forceBaseConfig) {
		if (logger.isInfoEnabled()) {
			logger.info(">> getApplicationCategory(name "+name+",forceBaseConfig "+forceBaseConfig+")");
		}

		com.brivelio.ta.config.Category returnCategory = null;
		if (forceBaseConfig) {
			returnCategory = categories.get(name, forceBaseConfig);

			if (logger.isInfoEnabled()) {
				logger.info(
						"<< getApplicationCategory() return from VM chache base configuration:" + returnCategory);
			}
		} else {
			returnCategory = getApplicationCategory(name);
		}
		return returnCategory;
	}

	/**
	 * return a list of Category objects whose name starts with the prefix
	 * supplied. It works just like a String startsWith() method.
	 * 
	 * If the end user searched for "Mickey" ignoring case, this method would
	 * return all the Category objects whose first 6 letters equals "mickey".
	 * 
	 * @param applicationCategoryNamePrefix
	 *            The prefix of the application category names to look for.
	 * @param ignoreCase
	 *            A boolean flag indicating whether the search should ignore
	 *            case.
	 */
	public List<com.brivelio.ta.config.Category> getApplicationCategoriesWithPrefix(
			String applicationCategoryNamePrefix, boolean ignoreCase) {

		if (logger.isInfoEnabled()) {
			logger.info(				">> getApplicationCategories(" + applicationCategoryNamePrefix + ")");
		}

		List<com.brivelio.ta.config.Category> appCategoriesWithPrefix = new ArrayList<com.brivelio.ta.config.Category>();

		// Searches the merged view from getApplicationCategories, so session and profile
		// categories are included. With ignoreCase, prefix "ta." matches "Ta.ConfigLoadingPolicy";
		// without it, only an exact-case prefix matches.
		for (com.brivelio.ta.config.Category cat : getApplicationCategories()) {

			if (ignoreCase && cat.getName().toLowerCase()
					.startsWith(applicationCategoryNamePrefix.toLowerCase())) {
				appCategoriesWithPrefix.add(cat);
			} else if (cat.getName().startsWith(applicationCategoryNamePrefix)) {
				appCategoriesWithPrefix.add(cat);
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info(					"<< getApplicationCategories() return value:" + appCategoriesWithPrefix);
		}

		return appCategoriesWithPrefix;
	}

	@Override
	public List<com.brivelio.ta.config.Category> getApplicationCategories() {
		if (logger.isInfoEnabled()) {
			logger.info(">> getApplicationCategories() ");
		}
		Map<String, com.brivelio.ta.config.Category> returnCategories = categories.getCategoriesInProfile(null);
		Map<String, com.brivelio.ta.config.Category> profileCategories = categories.getCategoriesInProfile(getConfigurationProfile());
		returnCategories.putAll(profileCategories);

		SessionConfigCache sessionCache = SessionConfigCache
				.getSessionConfigCache();
		if (sessionCache != null) {
			com.brivelio.ta.config.Category[] sessionCatArray = sessionCache
					.getApplicationCategories();
			com.brivelio.ta.config.Category[] deletedCatArray = sessionCache.getDeletedCategories();

			// remove deleted categories
			for (com.brivelio.ta.config.Category cat : deletedCatArray) {
				String catName = cat.getName();
				returnCategories.remove(catName);

				// A deleted category with no product override simply disappears from the view.
				if (this.productOverriddenCategories.contains(cat)) {
					returnCategories.put(catName, this.productOverriddenCategories
							.get(catName));
				}
			}

			// add any new categories
			for (com.brivelio.ta.config.Category cat : sessionCatArray) {
				returnCategories.put(cat.getName(), cat);
			}
		}

		List<com.brivelio.ta.config.Category> returnCategoryList = CollectionFactory.newSynchronizedList(returnCategories.values());

		if (logger.isInfoEnabled()) {
			logger.info("<< getApplicationCategories() -" + returnCategoryList);
		}

		return returnCategoryList;
	}

	@Override
	public com.brivelio.ta.config.Category[] getApplicationCategoryArray() {
		List<com.brivelio.ta.config.Category> categorys = getApplicationCategories();
		return categorys
				.toArray(new com.brivelio.ta.config.Category[categorys.size()]);
	}

	/**
	 * Method to perform a free text search on all categories and these
	 * associated properties
	 * 
	 * @param freeTextSearch
	 *            - free text to search on
	 * @return List<Property>
	 */
	@Override
	public List<com.brivelio.ta.config.Property> findApplicationProperties(String freeTextSearch) {
		if (logger.isInfoEnabled()) {
			logger.info(">> findApplicationProperties('"+freeTextSearch+"') ");
		}
		if (freeTextSearch == null || freeTextSearch.length() == 0) {
			return new ArrayList<com.brivelio.ta.config.Property>();
		}

		freeTextSearch = freeTextSearch.toUpperCase();

		ArrayList<com.brivelio.ta.config.Property> returnPropertyList = new ArrayList<com.brivelio.ta.config.Property>();
		// This local list shadows the categories field for the rest of the method.
		List<com.brivelio.ta.config.Category> categories = getApplicationCategories();
		Iterator<com.brivelio.ta.config.Category> catI = categories.iterator();
		while (catI.hasNext()) {
			final com.brivelio.ta.config.Category category = catI.next();

			final com.brivelio.ta.config.Property[] properties = category.getProperties();
			for (int index = 0, size = properties.length; index < size; index++) {
				final com.brivelio.ta.config.Property property = properties[index];
				boolean containsText = property.containsText(freeTextSearch);

				// check the property object if it contains a match on
				// freeTextSearch
				if (containsText) {
					returnPropertyList.add(property);
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("<< findApplicationProperties(); returning List"+returnPropertyList.toString());
		}

		if (logger.isInfoEnabled()) {
			logger.info("<< findApplicationProperties(); number matches"+returnPropertyList.size());
		}

		return returnPropertyList;
	}

	/**
	 * Create a new Application Category with the supplied name.
	 * 
	 * This saves the category as a new category in the session cache, in the
	 * writable location of the current configuration profile.
	 */
	@Override
	public com.brivelio.ta.config.Category createApplicationCategory(String categoryName) {
		if (logger.isInfoEnabled()) {
			logger.info(">> createApplicationCategory(category "+categoryName+")");
		}

		SessionConfigCache sessionCache = SessionConfigCache.getSessionConfigCache(true);

		// need to check if this category has already been created
		if (sessionCache.containsCategory(categoryName)) {
			throw new TaException(" Can't Create Application Category ["+ categoryName +
					"] since it already exists in session cache");
		} else if (this.categories.contains(categoryName)
				&& !sessionCache.containsDeletedCategory(categoryName)) {
			throw new TaException(" Can't Create Application Category ["+ categoryName
							+ "] since it already exists");
		}

		Category returnCategory = new Category(categoryName, getLocationForConfigurationProfile(getConfigurationProfile()));
		if (logger.isInfoEnabled()) {
			logger.info("Add new Category to sessionCache "+ categoryName + ")");
		}
		sessionCache.addCategory(returnCategory);

		return returnCategory;
	}

	/**
	 * Remove the Category from the writtable Config location.
	 * 
	 * This will stop the category from being present in the writable location
	 * after the session is comitted to the repo.
	 */
	@Override
	public void removeWrittableApplicationCategory(com.brivelio.ta.config.Category category) {
		if (logger.isInfoEnabled()) {
			logger.info(">> removeWrittableApplicationCategory(category="+category+")");
		}
		SessionConfigCache sessionCache = SessionConfigCache
				.getSessionConfigCache(true);

		if (sessionCache.containsCategory(category)
				|| categories.contains(category)) {
			com.brivelio.ta.config.Location loc = category.getLocation();

			if (loc.equals(SessionConfigCache.getWrittableLocation()) || 
				(loc.writtable() && loc.isProfile())) {
				sessionCache.removeCategory(category);
			} else {
				throw new TaException(
						"Category does not exist in cache or in writtable location");
			}
		} else {
			throw new TaException("Category does not exist ");
		}
	}

	/**
	 * Get the writable configuration location for the current configuration
	 * profile.
	 */
	@Override
	public com.brivelio.ta.config.Location getWrittableConfigLocation() {
		if (logger.isInfoEnabled()) {
			logger.info("<< getWritableConfigLocation() - " + location);
		}

		return getLocationForConfigurationProfile(getConfigurationProfile());
	}

	/**
	 * Return true if the session cache has updates pending.
	 * 
	 */
	@Override
	public boolean updatesPending() {
		SessionConfigCache sessionCache = SessionConfigCache
				.getSessionConfigCache();
		if (sessionCache != null) {
			return sessionCache.updatesPending();
		}

		return false;
	}

	/**
	 * Checks any differences between database and session configurations and
	 * returns a value indicating type of update required, if any. Returned
	 * value should indicate limited or re-initialised updating.
	 * 
	 */
	@Override
	public ConfigUpdateType isResynchRequired() throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info(">> isResynchRequired()");
		}
		return ConfigUpdatePoller.instance().isResynchRequired();
	}

	/**
	 * Persist the writtable configuration values to the repo.
	 * 
	 */
	@Override
	public void commitConfigUpdates() throws ConfigUpdateException {

		SessionConfigCache sessionCache = SessionConfigCache
				.getSessionConfigCache();

		if (!configWrittable()) {
			throw new ConfigUpdateException(
					" Can't save session changes while running in development/non-DB mode");
		}

		if (sessionCache != null) {
			// Example: a session last updated at time 1000 and a reload at 2000 means the session
			// was built on replaced config, so the commit is refused before anything is written.
			if (sessionCache.getSessionCacheUpdateTime() < getConfigReadUpdateTime()) {
				LocalizedMessage msg = new LocalizedMessage(
						"CFG_MGR_COMMIT_FAILED_SESSION_STALE",
						new Object[] { Long.valueOf(sessionCache.getSessionCacheUpdateTime()),
						Long.valueOf(getConfigReadUpdateTime()) });
				throw new ConfigUpdateException(msg);
			}
			try {
				ConfigUpdateType reqdConfigUpdate = isResynchRequired();
				if (reqdConfigUpdate != ConfigUpdateType.NO_UPDATE) {
					// config changed elsewhere, it has to be resynched first
					LocalizedMessage msg = new LocalizedMessage(
							"CFG_MGR_COMMIT_FAILED_REQUIRES_RYSYNCH",
							reqdConfigUpdate);
					throw new ConfigUpdateException(msg);
				}

				// With a profile selected the general writable location is not written, but the
				// loop below still rewrites every known profile.
				if (getConfigurationProfile() == null) {
				
					// persist writtable changes in DB
					com.brivelio.ta.config.Category[] writtableCats = SessionConfigCache
							.getWrittableLocation().getCategories();
					int numCats = writtableCats.length;
					com.brivelio.ta.xmlTypes.castor.Category[] castorCats = new com.brivelio.ta.xmlTypes.castor.Category[numCats];
					for (int i = 0; i < numCats; i++) {
						// The stored castor category of each writable category is serialised, so
						// the whole writable location is rewritten at once.
						castorCats[i] = ((Category) writtableCats[i])
								.getCachedCategory();
					}
		
					GlobalCategories includedCats = new GlobalCategories();
					includedCats.setApplicationCategory(castorCats);
		
					ConfigPersistenceOperations.writeConfigData(
							SessionConfigCache.getWrittableLocation().getEnvironmentName(),
							SessionConfigCache.getWrittableLocation().getApplicationName(),
							SessionConfigCache.getWrittableLocation().getName(), typeMapping
									.convertToXML(includedCats, ""));
				}
				
				List<String> profiles = getConfigurationProfiles();
				for (String profile : profiles) {
					writeProfileConfigData(profile);
				}
				
				// add session categories to VM cache

				com.brivelio.ta.config.Category[] cachedCats = sessionCache.getApplicationCategories();
				int numCachedCats = cachedCats.length;
				for (int i = 0; i < numCachedCats; i++) {
					Category cat = (Category) cachedCats[i];
					// remove the writtable flag from the session category
					cat.unsetWrittable();
					// add to vm cache
					addCategory(cat);
				}

				cachedCats = sessionCache.getDeletedCategories();
				numCachedCats = cachedCats.length;
				for (int i = 0; i < numCachedCats; i++) {
					// Deletions run after additions, so a product override is what remains live
					// for each deleted name.
					delVMCategory(((Category) cachedCats[i]));
				}
				
				// update the time
				configUpdateTimestamp = System.currentTimeMillis();
				ConfigUpdatePoller.instance().resetLastUpdateTime();
				sessionCache.markSessionCommited();
			} catch (Exception e) {
				logger.error("Error committing configuration updates:", e);
				throw new ConfigUpdateException(
						" Unable to save configuration " + e);
			}
		}
	}

	/**
	 * Revert the any conifguration changes that have been modified but not
	 * committed.
	 * 
	 */
	@Override
	public void rollbackConfigUpdates() {

		SessionConfigCache sessionCache = SessionConfigCache
				.getSessionConfigCache();
		if (sessionCache != null) {
			// just clear the session cache
			sessionCache.clear();
		}
	}

	/**
	 * Rebuilds all categories: the session is rolled back, both category caches and the selected
	 * profile are cleared, the top-level categories are parsed again with resync true, and the
	 * includes are reloaded with S3 properties fetched anew. Persistence resources, services,
	 * production mode and the writable file name keep their values. Observers are notified only
	 * after the new categories are in place.
	 */
	public void reInitialiseApplicationConfig() throws ConfigUpdateException {
		loggerStartUp.info(">> reInitialiseApplicationConfig()");
		loggerStartUp.info(" Clearing Categories: "+categories.size()
				+ " ,Clearing ProdOverridenCats: "+productOverriddenCategories.size());

		// roll back any changed config
		rollbackConfigUpdates();

		categories.clear(); // clear residual categories

		// clear overriden categories
		productOverriddenCategories.clear();

		resetConfigurationProfile();
		// Forces the non-production profile list to be rebuilt from the reloaded categories.
		nonProductionModeProfileList = null;
		
		// load top level categories
		parseTopLevelApplicationConfig(true);

		// read and load included categories
		initialiseIncludedConfigCategories(true);
		
		// Sessions opened before this point now fail the stale check in commitConfigUpdates.
		configUpdateTimestamp = System.currentTimeMillis();
		
		notifyObserverReInitialiseApplicationConfig();

		loggerStartUp.info("<< reInitialiseApplicationConfig()");
		loggerStartUp.info("No Categories Now: "+categories.size()
				+ " ,No ProdOverridenCats- "+productOverriddenCategories.size());
		loggerStartUp
				.info("SMEE2. ACME TA CONFIG RE-initialisation complete.");

		loggerMonitorLog.info("SMEE2. ACME TA CONFIG RE-initialisation complete.");

	}

	/**
	 * Reloads only the writable location from the database. The row is read and parsed in every
	 * mode, but categories are replaced only in production mode: each current writable category is
	 * removed through delVMCategory, which restores any product override, and the stored ones are
	 * added back through addCategory. A failure leaves the live cache and session as they were; on
	 * success the session cache is cleared.
	 */
	public void reinitialiseCustomConfig() throws ConfigUpdateException {
		try {
			com.brivelio.ta.config.Location writtableLoc = SessionConfigCache.getWrittableLocation();
			OSConfigData configData = ConfigPersistenceOperations
					.readConfigData(writtableLoc.getEnvironmentName(),
							writtableLoc.getApplicationName(), writtableLoc.getName());
			GlobalCategories globalCats = (GlobalCategories) typeMapping
					.convertFromXml(configData.getXmlData(),
							GlobalCategories.class, true);
			if(productionMode) {
				configUpdateTimestamp = System.currentTimeMillis();
				com.brivelio.ta.config.Category[] writtableCats = writtableLoc.getCategories();
				int numCats = writtableCats.length;
				// remove old writable cats
				for (int i = 0; i < numCats; i++) {
					// Removing first makes product overrides live again, so addCategory then
					// treats each stored category as a writable override of them.
					delVMCategory((Category) writtableCats[i]);
				}
	
				// add new writtable cats
				Location loc = new Location(configData.getEnv(),
						configData.getAppName(), configData.getName());
	
				if (globalCats.getApplicationCategoryCount() > 0) {
					com.brivelio.ta.xmlTypes.castor.Category[] globalCatArray = globalCats
							.getApplicationCategory();
					numCats = globalCats.getApplicationCategoryCount();
	
					for (int x = 0; x < numCats; x++) {
						Category cat = new Category(globalCatArray[x],
								loc);
						addCategory(cat);
					}
				}
			}
		} catch (Exception e) {
			throw new ConfigUpdateException(
					" Unable to update configuration : continuing to use original config"
							+ e);
		}

		// now clear the session cache
		SessionConfigCache sessionCache = SessionConfigCache
				.getSessionConfigCache();

		if (sessionCache != null) {
			sessionCache.clear();
		}

		loggerStartUp.info(" CUSTOM CONFIG RE-initialisation complete. ");
	}

	@Override
	public void importConfiguration(com.brivelio.ta.config.Location location, String value) {

		if (locationExists(location)) {
			logger
					.info(" Attempting to overwrite existing location "
							+ location);
		}
		try {
			ConfigPersistenceOperations.writeConfigData(location
					.getEnvironmentName(), location.getApplicationName(),
					location.getName(), value, location.isProfile());
		} catch (Exception e) {
			throw new TaException("Problem importing location " + location
					+ "  " + e);
		}
	}

	@Override
	public void importConfiguration(File file, String envName, String appName) {

		// get file name
		String locationName = ConfigUtils.getLocationName(file.getName());

		Location loc = new Location(envName, appName, locationName);

		if (locationExists(loc)) {
			logger.info(
							" Attempting to overwrite existing location " + loc);
		}

		try {
			String xmlData = FileUtils.readFileAsString(file);
			ConfigPersistenceOperations.writeConfigData(loc
					.getEnvironmentName(), loc.getApplicationName(),
					locationName, xmlData);
		} catch (Exception e) {
			throw new TaException("Problem importing location " + loc
					+ "  " + e);
		}
	}

	/**
	 * Return Collection of all included config files loaded from repo.
	 */
	@Override
	public HashMap exportConfiguration() {
		HashMap returnHashMap = new HashMap();
		List configList = ConfigPersistenceOperations.readConfigData(
				environment, applicationName);

		int numConfigLocs = configList.size();
		for (int i = 0; i < numConfigLocs; i++) {
			OSConfigData configData = (OSConfigData) configList.get(i);
			Location loc = new Location(configData.getEnv(), configData
					.getAppName(), configData.getName(), false, configData
					.getIsProfile());
			returnHashMap.put(loc, configData.getXmlData());
		}
		return returnHashMap;
	}

	/**
	 * Return true if it possible to write workable updates to the database. If
	 * false the config has been loaded from the filesystem.
	 */
	@Override
	public boolean configWrittable() {
		return productionMode;
	}

	/**
	 * Does the provided location exist in the current cached config values.
	 */
	@Override
	public boolean locationExists(com.brivelio.ta.config.Location loc) {
		if (logger.isInfoEnabled()) {
			logger
					.info(						">> locationExists(location=" + loc.getEnvironmentName() + "."
							+ loc.getApplicationName() + "."
							+ loc.getName());
		}
		boolean exists = false;
		List cats = getApplicationCategories();

		int numCats = cats.size();

		for (int i = 0; i < numCats; i++) {
			if (((com.brivelio.ta.config.Category) cats.get(i)).getLocation().equals(loc)) {
				// location exists return true
				exists = true;
				break;
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info("<< locationExists(Location "+ loc + ") - " + exists);
		}
		return exists;
	}

	/**
	 * Return a list of objects that defines the category name and names of
	 * proeprties that are included in the change history.
	 */
	@Override
	public List getSessionChangeHistory() {
		if (logger.isInfoEnabled()) {
			logger.info(">> getSessionChangeHistory()");
		}

		SessionConfigCache cache = SessionConfigCache.getSessionConfigCache();

		if (cache != null) {
			return cache.getChangeHistory();
		} else {
			return new ArrayList();
		}
	}

	public TypeMapping getTypeMapping() {
		return typeMapping;
	}

	/**
	 * Return String with Application Name
	 */
	@Override
	public String getApplicationName() {
		String returnString = "";
		returnString = configCache.getName();

		if (logger.isInfoEnabled()) {
			logger.info("<< getApplicationName() - " + returnString);
		}
		return returnString;
	}

	@Override
	public File getApplicationFileLocation() {
		// will use ta.home here
		final String SEP = System.getProperty("file.separator");
		final String taHome = TaProperties.getInstance().getProperty("ta.home");
		final String environment = TaProperties.getInstance().getProperty("ta.env");

		final String loc = taHome + SEP + "config" + SEP + "envs" + SEP
				+ environment;
		return new File(loc);
	}

	/**
	 * Returns the classpath root for included files using "/" whatever the platform, for example
	 * "/META-INF/resources/config/envs/dev/".
	 */
	public String getApplicationClasspathLocation(String environment) {
		final String SEP = "/";
		return "/META-INF/resources/config/envs/" + environment + "/";
	}

	/**
	 * return Array of Strings containing name of each user resource
	 * 
	 */
	@Override
	public String[] getUserPeristenceNames() {
		// Names are copied out of the concurrent map's key set, so their order is not defined.
		Object[] pers = userPersistences.keySet().toArray();
		String[] persNames = new String[pers.length];
		
		for (int i = 0; i < pers.length; i++) {
			persNames[i] = (String) pers[i];
		}

		if (logger.isInfoEnabled()) {
			logger.info("<< getUserPeristenceNames() - " + persNames);
		}
		return persNames;
	}

	@Override
	public com.brivelio.ta.config.PersistenceResource[] getAllUserPersistence() {
		com.brivelio.ta.config.PersistenceResource[] retPers = new com.brivelio.ta.config.PersistenceResource[0];
		// Copies the values into a new array, so callers can change the array without touching the
		// map.
		Object[] ret = userPersistences.values().toArray();
		retPers = new com.brivelio.ta.config.PersistenceResource[ret.length];
		System.arraycopy(ret, 0, retPers, 0, ret.length);
		if (logger.isInfoEnabled()) {
			logger.info("<< getAllUserPersistence() - " + retPers);
		}
		return retPers;
	}
	
	@Override
	public com.brivelio.ta.config.PersistenceResource getUserPersistence(String name) {
		com.brivelio.ta.config.PersistenceResource returnPersistenceResource = userPersistences
				.get(name);
		if (logger.isInfoEnabled()) {
			logger.info("<< getUserPersistence(name "+ name +" - "
					+ returnPersistenceResource);
		}
		return returnPersistenceResource;
	}
	
	/**
	 * return Array of Strings containing name of each resource
	 * 
	 */
	@Override
	public String[] getPersistenceResourceNames() {
		Object[] pers = persistenceResources.keySet().toArray();
		String[] persNames = new String[pers.length];
		
		for (int i = 0; i < pers.length; i++) {
			persNames[i] = (String) pers[i];
		}

		if (logger.isInfoEnabled()) {
			logger.info("<< getPersistenceResourceNames() - " + persNames);
		}
		return persNames;
	}

	@Override
	public com.brivelio.ta.config.PersistenceResource[] getAllPersistenceResources() {

		Object[] ret = persistenceResources.values().toArray();
		com.brivelio.ta.config.PersistenceResource[] retPers = new com.brivelio.ta.config.PersistenceResource[ret.length];
		System.arraycopy(ret, 0, retPers, 0, ret.length);

		if (logger.isInfoEnabled()) {
			logger.info("<< getAllPersistenceResources() - " + retPers);
		}
		return retPers;
	}

	@Override
	public com.brivelio.ta.config.PersistenceResource getPersistenceResource(String name) {
		com.brivelio.ta.config.PersistenceResource returnPersistenceResource = persistenceResources
				.get(name);
		if (logger.isInfoEnabled()) {
			logger.info("<< getPersistenceResource(name "+ name + ") - "
					+ returnPersistenceResource);
		}
		return returnPersistenceResource;
	}

	// Services
	@Override
	public com.brivelio.ta.config.Service[] getServices() {
		Object[] ret = services.values().toArray();
		com.brivelio.ta.config.Service[] retSvc = new com.brivelio.ta.config.Service[ret.length];
		System.arraycopy(ret, 0, retSvc, 0, ret.length);

		if (logger.isInfoEnabled()) {
			logger.info("getServices() - " + retSvc);
		}
		return retSvc;
	}

	@Override
	public com.brivelio.ta.config.Service getService(String name) {
		com.brivelio.ta.config.Service returnService = (com.brivelio.ta.config.Service) services.get(name);
		if (logger.isInfoEnabled()) {
			logger.info("<< getService(name "+name+") - " + returnService);
		}
		return returnService;
	}

	/**
	 * Store a snapshot of the named Category in the session cache. A
	 * ConfigSnapshotException is thrown when no such category exists.
	 */
	@Override
	public void snapshotSave(String categoryName) throws ConfigSnapshotException {
		if (logger.isInfoEnabled()) {
			logger.info(">>snapshotSave(Category categoryName = "
					+ categoryName + ")");
		}
		com.brivelio.ta.config.Category snapshot = getApplicationCategory(categoryName);
		if(snapshot == null)
			throw new ConfigSnapshotException(
			"No application category exists with name : " + categoryName);
		
		SessionConfigCache.getSessionConfigCache(true).snapshotSave(
				snapshot);
	}

	/**
	 * Restore a Category snapshot saved with an earlier call to snapshotSave.
	 */
	@Override
	public void snapshotRollback(String categoryName)
			throws ConfigSnapshotException {
		// Snapshot operations always create a session cache first, since snapshots are kept per
		// session.
		SessionConfigCache.getSessionConfigCache(true).snapshotRollback(
				categoryName);
	}

	/**
	 * Clear any existing snapshot saved for the named category.
	 */
	@Override
	public void snapshotClear(String categoryName) {
		SessionConfigCache.getSessionConfigCache(true).snapshotClear(categoryName);
	}

	/**
	 * Return true if there is a Category snapshot for the specified categoryName, set.
	 */
	@Override
	public boolean snapshotExists(String categoryName) {
		return SessionConfigCache.getSessionConfigCache(true).snapshotExists(categoryName);
	}

	/*
	 * forces the config update poller to resynch the config from the db.
	 */
	@Override
	public void resynchConfigFromDB() {
		if (logger.isInfoEnabled()) {
			logger.info(">> forceResych()");
		}
		ConfigUpdatePoller.instance().forceResych();
	}

	@Override
	public boolean categoryInSessionCache(String categoryName) {
		if (logger.isInfoEnabled()) {
			logger.info(">>categoryInSessionCache(String "+categoryName+")");
		}
		boolean result = SessionConfigCache.getSessionConfigCache(true)
				.containsCategory(categoryName);
		if (logger.isInfoEnabled()) {
			logger.info(
							"<<categoryInSessionCache returning " + result);
		}
		return result;
	}

	/**
	 * Rollback any changes made to this category in the session. A saved
	 * snapshot is restored, and a category held in the session cache is
	 * removed from it.
	 */
	@Override
	public void rollbackEditOnCategory(com.brivelio.ta.config.Category category)
			throws ConfigSnapshotException {
		if (logger.isInfoEnabled()) {
			logger.info(">>rollbackEditOnCategory(Category "+category+")");
		}
		if (category != null) {

			String categoryName = category.getName();
			// if we have a snap shot rollback
			if (this.snapshotExists(categoryName)) {
				this.snapshotRollback(categoryName);
			}

			// if it only exists in session cache revert by removing from this
			// cache
			if (this.categoryInSessionCache(categoryName)) {
				this.removeWrittableApplicationCategory(category);
			}
		}
		if (logger.isInfoEnabled()) {
			logger.info("<<rollbackEditOnCategory(Category "+category+")");
		}
	}

	/**
	 * Get the configuration profile of the current session, or null if there
	 * is no session cache. The session cache is only created for a user with
	 * an oid.
	 */
	public String getConfigurationProfile() {
		boolean createSessionCacheIfNull = false;
		User user = TaContext.getCurrentTaContext().getUser();
		if (user != null && user.getOid() != null) {
			createSessionCacheIfNull = true;
		}

		SessionConfigCache cache = SessionConfigCache
				.getSessionConfigCache(createSessionCacheIfNull);
		return cache != null ? cache.getProfile() : null;
	}

	/**
	 * Set the configuration profile of the session. The session cache is
	 * created if necessary.
	 * <p>
	 * When the <code>profile</code> is empty (<code>null</code> or blank) then
	 * the general (default) configuration (writable location) is used, else the
	 * <code>profile</code> indicates the profile to use.
	 * <p>
	 * If there is any update pending, or the profile is unknown, a
	 * <code>ConfigurationException</code> is thrown.
	 */
	public void setConfigurationProfile(String profile) {
		String current = getConfigurationProfile();
		if (current == null && profile == null
				|| !isEmpty(profile) && profile.equals(current)) {
			return;
		}

		SessionConfigCache cache = SessionConfigCache
				.getSessionConfigCache(true);
		if (cache.updatesPending()) {
			throw new ConfigurationException(
					new LocalizedMessage("CFG_PROFILE_COULD_NOT_CHANGE"));
		}
		if (!isEmpty(profile) && !getConfigurationProfiles().contains(profile)) {
			throw new ConfigurationException(new LocalizedMessage(
					"CFG_PROFILE_DOES_NOT_EXIST", new Object[] { profile }));
		}

		cache.setProfile(profile);
	}

	/**
	 * Reset the configuration profile to the general (default) configuration
	 * (== <code>null</code>).
	 */
	public void resetConfigurationProfile() {
		SessionConfigCache cache = SessionConfigCache.getSessionConfigCache();
		if (cache != null) {
			cache.resetProfile();
		}
	}

	/**
	 * Get the configuration profiles that are known by the system. Include
	 * <em>only</em> profiles from the persistent store (DB) when in production
	 * mode, else the profiles of the loaded categories.
	 */
	public List<String> getConfigurationProfiles() {
		List<String> configProfiles;
		if (productionMode) {
			List<OSConfigData> profiles = ConfigPersistenceOperations
					.readConfigData(getCurrentEnvironment(), getApplicationName(), true);
			configProfiles = CollectionFactory
					.newSynchronizedList();
			for (OSConfigData profile : profiles) {
				configProfiles.add(profile.getName());
			}
		} else {
			if (nonProductionModeProfileList == null) {
				// Second null check inside the lock stops two threads from both building the list;
				// the volatile field makes the finished list visible to readers outside the lock.
				synchronized (lockObject) {
					if (nonProductionModeProfileList == null) {
						List<String> profileList = CollectionFactory.newSynchronizedList();
						Set<String> profileNames = categories.getProfileNames();
						for (String name : profileNames) {
							if (!isEmpty(name)) {
								profileList.add(name);
							}	
						}
						
						Collections.sort(profileList);
						nonProductionModeProfileList = profileList;
					}
				}
			}
			
			configProfiles = nonProductionModeProfileList;
		}
		
		return configProfiles;
	}

	/**
	 * Persist the non-empty categories of the given profile to the DB.
	 */
	private void writeProfileConfigData(String profile) throws Exception {
		List<com.brivelio.ta.config.Category> profileCategories = getApplicationCategoriesInProfile(profile);
		
		// Sanity check categories and properties
		Iterator<com.brivelio.ta.config.Category> it = profileCategories.iterator();
		while (it.hasNext()) {
			com.brivelio.ta.config.Category category = it.next();
			if (!category.isInProfile()) {
				throw new ConfigurationException(new LocalizedMessage(
						"CFG_PROFILE_CATEGORY_ISNOT_IN_A_PROFILE",
						new Object[] { category.getName() }));
			}
			
			if (category.getProperties().length <= 0) {
				// do not write empty category to configuration.
				// happens only when someone deletes all the properties in a category
				// but not the category itself
				it.remove();
			}
		}

		// Check for duplicate locations.
		Set<String> unique = new HashSet<String>();
		int iSz = profileCategories.size();
		if (iSz > 0) {
			com.brivelio.ta.config.Location loc = profileCategories.get(0).getLocation();
			if (!unique.add(loc.getName())) {
				logger.warn(
						"*warning* location name '" + loc.getName() + "' exists more than once");
			}
			com.brivelio.ta.xmlTypes.castor.Category[] castorCats = new com.brivelio.ta.xmlTypes.castor.Category[iSz];
			for (int i = 0; i < iSz; i++) {
				com.brivelio.ta.config.Category cat = profileCategories.get(i);
				if (cat.getProperties().length > 0) {
					castorCats[i] = ((Category) profileCategories.get(i))
							.getCachedCategory();
				}
			}

			// Persist the profile data to the persistent store:
			GlobalCategories includedCats = new GlobalCategories();
			includedCats.setApplicationCategory(castorCats);
			ConfigPersistenceOperations.writeConfigData(loc
					.getEnvironmentName(), loc.getApplicationName(),
					loc.getName(), typeMapping.convertToXML(includedCats, ""),
					loc.isProfile());
		}
	}

	/**
	 * Get the Application categories of the supplied profile, including the
	 * profile categories held in the session cache.
	 * 
	 * @param profileName
	 *            is the name of the configuration profile.
	 */
	public List<com.brivelio.ta.config.Category> getApplicationCategoriesInProfile(String profileName) {
		// Starts from the VM cache's categories for the profile and adds session categories whose
		// location name equals the profile name, so session edits replace same-named live ones.
		Map<String, com.brivelio.ta.config.Category> profileCategories = categories.getCategoriesInProfile(profileName);
		
		com.brivelio.ta.config.Category[] sessionCategories = SessionConfigCache
				.getSessionConfigCache().getApplicationCategories();
		      
		for (com.brivelio.ta.config.Category sessionCategory : sessionCategories) {      
			// we are only interested in those categories that are in profile      
		      
			if(sessionCategory.isInProfile()) {
				if(sessionCategory.getLocation().getName().equals(profileName)){
					profileCategories.put(sessionCategory.getName(), sessionCategory);
				}
			}
		}      

		return CollectionFactory.newSynchronizedList(profileCategories.values());
	}

	/**
	 * An empty profile maps to the session's writable location; otherwise a new location named
	 * after the profile is built with writable and profile flags both true, for example "blue"
	 * under the top-level environment and application.
	 */
	private com.brivelio.ta.config.Location getLocationForConfigurationProfile(String profile) {
		return isEmpty(profile) ? SessionConfigCache
				.getWrittableLocation() : new Location(
				location.getEnvironmentName(), location.getApplicationName(),
				profile, !isEmpty(profile), !isEmpty(profile));
	}

	/**
	 * Determine whether the persisted config data is marked as a profile.
	 * 
	 * @param include
	 *            is the value object that is lookded at for being a profile.
	 * @return the profile flag of <code>include</code>.
	 */
	private boolean isProfile(OSConfigData include) {
		return include.getIsProfile();
	}

	/**
	 * A file counts as a profile when its include path matches the profile path pattern.
	 */
	private boolean isProfile(String pathToXmlFile) {
		return LocationPattern.profilePath.matches(pathToXmlFile);
	}
	
	private boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	/**
	 * Frames the failing file and the cause in asterisk lines; each text line is padded with
	 * asterisks up to the filler's length, and a line already at least that long gets no padding.
	 */
	private String getConfigurationStartupFailureMessage(String configFileName, String exceptionMessage) {
		String messageFiller = "*****************************************************************************************************************************************************";
		StringBuilder messageBuilder = new StringBuilder(messageFiller);

		if (configFileName != null) {
			String configFileMessage = "* Configuration file: " + configFileName + " ";

			messageBuilder.append("\n");
			messageBuilder.append(configFileMessage);
			if (messageFiller.length() > configFileMessage.length()) {
				messageBuilder.append(messageFiller.substring(0, messageFiller.length() - configFileMessage.length()));
			}
			messageBuilder.append("\n");
			messageBuilder.append(messageFiller);
			messageBuilder.append("\n");
		}
		
		String errorCauseMessage = "* Caused by: " + exceptionMessage + " ";
		messageBuilder.append(errorCauseMessage);
		if (messageFiller.length() > errorCauseMessage.length()) {
			messageBuilder.append(messageFiller.substring(0, messageFiller.length() - errorCauseMessage.length()));
		}

		messageBuilder.append("\n");
		messageBuilder.append(messageFiller);
		messageBuilder.append("\n");

		return messageBuilder.toString();
	}
	
	/**
	 * Static helper used by the S3 merge; it reads through the session-aware lookup and returns
	 * null when the category or property is missing or the lookup throws, logging only the
	 * property name.
	 */
	public static com.brivelio.ta.config.Property getPropertyFromCategory(String category, String property) {
		if (logger.isInfoEnabled()) {
			logger.info(">> getPropertyFromCategory(category="+category+", property="+property+")");
		}
		
        com.brivelio.ta.config.Property prop = null;

        try {
            if (Config.getInstance() != null) {
                com.brivelio.ta.config.Category appCat = Config.getInstance().getApplicationCategory(category);
                if (appCat != null) {
                    prop = appCat.getProperty(property);
                }
            }
        } catch (Exception e) {
            logger.error("Could not read the property=" + property);
        }
        if (logger.isInfoEnabled()) {
			logger.info("<< getPropertyFromCategory");
		}
        return prop;
    }
	
	@Override
	public void addApplicationConfigurationObserver(ApplicationConfigurationObserver observer) {
		appConfigObservers.add(observer);
		
	}

	@Override
	public void removeApplicationConfigurationObserver(ApplicationConfigurationObserver observer) {
		appConfigObservers.remove(observer);
	}

	@Override
	public void notifyObserverReInitialiseApplicationConfig() {
		// Observers are called in the set's iteration order on the caller's thread; an exception
		// from one stops the loop and reaches reInitialiseApplicationConfig's caller.
		for (ApplicationConfigurationObserver observer : appConfigObservers) {
			observer.reInitialiseApplicationConfig();
		}
		
	}

}
