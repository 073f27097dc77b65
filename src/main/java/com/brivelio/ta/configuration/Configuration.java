package com.brivelio.ta.configuration;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.BusinessObjectService;
import com.brivelio.ta.classinformation.ClassExtension;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.PackageDefinitions;
import com.brivelio.ta.classinformation.PartitionClassInformation;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.config.PersistenceResource;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Configuration extends ConfigurationElement implements IConfigurationManager {

	/**
	 * Class logger. 
	 */
	static final Logger logger;
	
	/**
	 * Initialises {@link #logger}. 
	 */
	static {
		logger = Logger.getLogger(LogUtils.loggerName(Configuration.class
				.getName()));
	}

	/**
	 * Collection of Users in this configuration, stored by
	 * name. 
	 */
	private UserCollection users;
	
	/**
	 * Collection of Groups in this configuration, stored by 
	 * name; 
	 */
	private GroupCollection groups;

	/** Collection of the Applications in this configuration, stored by
	 *  name.
	 */
	private ApplicationCollection applications;
	
	/** Collection of the Hosts in this configuration, stored by 
	 * name.
	 * */
	private HostCollection hosts;
	
	/** Collection of the Model Associations in this configuration, 
	 * stored by name.
	 */
	private ModelAssociationCollection modelAssociations;	
	
	/** Collection of all Categories defined in TA. 
	 * */
	private CategoryCollection categories = new CategoryCollection();
	
	/** Collection of Environments defined in the system. 
	 */
	private EnvironmentCollection environments = new EnvironmentCollection();
	
	/** Collection of Neighbourhoods defined in the system. 
	 */
	private NeighbourhoodCollection neighbourhoods;
	
	
	/** A list of model objects. Models are used 
	 * within Model Associations. 
	 */		
	private ModelCollection models = new ModelCollection();
	


	/**
	 * A list of partitionClassInformation objects. 
	 */		
	private PartitionClassInformationCollection partitionClassInformationList = new PartitionClassInformationCollection();
	
	/** Holds all partitions for Enums defined in this system. 
	 */
	private PartitionEnumsCollection partitionEnumsList = new PartitionEnumsCollection();
	
	/** Holds all partitions for Extensions(BusinessObjects) defined
	 * in this system. 
	 */
	private PartitionExtensionsCollection partitionExtensionsList = new PartitionExtensionsCollection();
	
	/** Holds all ClassInformation entries defined in the configuration.
	 * 
	 */
	private ClassInformationCollection classInformations = new ClassInformationCollection();
	
	/** Holds all ClassExtensions, ie BusinessObjectDefinitions. 
	 */
	private ClassExtensionCollection classExtensions = new ClassExtensionCollection();
	
	/** Holds data type mappings between the three data tiers (database, client
	 * and JavaObject. 
	 */
	private DataTypeMappings dataTypes = new DataTypeMappings();
	
	/** Holds the description of all BusinessObjectService objects
	 * in this configuration, stored by service name.
	 */
	private ServiceCollection services = new ServiceCollection();
	
	/** Holds all package definitions. 
	 */
	private PackageDefinitionsCollection packageDefinitions = 
		new PackageDefinitionsCollection();
	
	/** File that defines this configuration. 
	 */
	private File topLevelFile = null; 
	
	/** Classpath resource location of the configuration, used when the
	 * configuration is read from a jar instead of a physical file.
	 */
	private String topLevelLocation = null;  
	
	/** Name of the configuration environment that is being used when
	 * this config is operational. 
	 */
	private String configEnvironment = null;
	
	/** Application configuration passed in from the persistence manager. 
	 */
	protected Config mappedApplication = null;
	
	/** Default constructor for configuration. 
	 */
	public Configuration () 
	{
		// This logs the object before the collections are created, so toString runs on a partly
		// built instance.
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<Configuration(), returning: " + this);
		}
		
		// The collections built here take this configuration as an argument. The remaining
		// collections need no back reference and are created at their field declarations.
		users = new UserCollection(this);
		applications = new ApplicationCollection(this);
		hosts = new HostCollection(this);
		neighbourhoods = new NeighbourhoodCollection(this);
		groups = new GroupCollection(this);
		modelAssociations = new ModelAssociationCollection(this);
	}

	/** Constructor to create a configuration giving the
	 * path to the top level configuration file. 
	 * 
	 * @param location Path to the top level configuration file. 
	 */
	public Configuration (String location) 
	{
		// Chaining to the default constructor creates the collections before any other field is
		// set.
		this();
		
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<Configuration(String location = " 
							+ location + ")");
		}
		
		// The "ta.config.jar" property decides where the configuration is read from.
		// Boolean.valueOf gives false for a missing property or any text other than "true" (case
		// ignored), so a file location is the default.
		Boolean taClassInfoJar = Boolean.valueOf(TaProperties.getInstance().getProperty("ta.config.jar"));
		
		// Exactly one of topLevelLocation and topLevelFile is set by this constructor. In jar mode
		// the location argument is not used, and getTopLevelFile and getTlfDirectory work only in
		// file mode.
		if (taClassInfoJar)
		{
			// Builds a classpath prefix from the "ta.env" property. With ta.env = "dev" the result
			// is "com/brivelio/config/envs/dev/BrivelioRepository/", which ends in a slash so resource
			// names can be appended directly.
			topLevelLocation = new String ("com/brivelio/config/envs/" +TaProperties.getInstance().getProperty("ta.env") +"/" +"BrivelioRepository"+"/" );
		}else
		{
			// The path is stored as given and is not resolved here. getTlfDirectory resolves it to
			// a canonical path later.
			topLevelFile = new File(location);
		}
	}
	
	/** Constructor to create a configuration giving the
	 * path to the top level configuration file and the configuration 
	 * environment to use. 
	 * 
	 * @param location Path to the top level configuration file. 
	 * @param configEnvironment The configuration environment to use. 
	 */
	public Configuration (String location, 
							String configEnvironment) 
	{
		this(location);
		
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<Configuration(String location = " 
					+ location 
					+ ", String configEnvironment = " 
					+ configEnvironment
					+ ")");
		}

		this.configEnvironment = configEnvironment;
	}
	
	/** Constructor that also adds an existing list of BusinessObjectServices
	 * to this configuration. 
	 * 
	 * @param location
	 * @param configEnvironment
	 * @param existingServices An existing list of BusinessObjectServices to add. 
	 */
	public Configuration (String location,
							String configEnvironment,
							List existingServices) 
	{
		// This chains to the single-argument constructor, not the two-argument one, so
		// configEnvironment is assigned again below.
		this(location);
		
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<Configuration(String location = " 
					+ location 
					+ ", String configEnvironment = " 
					+ configEnvironment
					+ ")");
		}
		
		// The environment is stored only as a name. getConfigEnvironment looks it up again on each
		// call, so an environment added later is still found.
		this.configEnvironment = configEnvironment;
		
		// Services are added in list order through the same collection method used by
		// addBusinessObjectService. Every element must be a BusinessObjectService or the cast
		// fails. A null list throws, and an empty list adds nothing.
		for (int i = 0; i < existingServices.size(); i++) 
		{
			services.addBusinessObjectService(
					(BusinessObjectService) existingServices.get(i));
		}
	}
	
	/** For PM only - pass in mapped application from persistence manager. 
	 */
	public void setMappedApplication(Config mappedApp)
	{
		this.mappedApplication = mappedApp;
		
	}
	
	/**
	 * @return Returns the mapped application.
	 */
	public Config getMappedApplication() 
	{
		return mappedApplication;
	}
		

	/**
	 * Returns the top level file for this configuration object.
	 * 
	 * @return File representing the top level file for this configuration.
	 * 		   Can be null(!) if the configuration was created via the
	 * 		   other constructor or is read from a jar.
	 */
	public java.io.File getTopLevelFile() 
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<getTopLevelFile(), return = " 
					+ topLevelFile);
		}
		
		return topLevelFile;
	}
	


	/** Returns the configuration environment being used. 
	 * 
	 * @return The name of the configuration environment 
	 * 		being used. 
	 */
	public String getCurrentEnvironment() 
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<getCurrentEnvironment(), return = " 
					+ configEnvironment);
		}
		
		return configEnvironment;
	}

	
	
	/**
	 * Method that returns a File object for the environment directory 
	 * built from the ta.home and ta.env properties 
	 * (ta.home/config/envs/ta.env).
	 * 
	 * @return File the directory of the currently used application file location.
	 * @throws ConfigurationException
	 */
	@Override
	public File getApplicationFileLocation() throws ConfigurationException 
	{
		// The separator comes from the running platform. With ta.home "/opt/ta" and ta.env "dev"
		// on a Unix system, the result is "/opt/ta/config/envs/dev".
		String SEP = System.getProperty("file.separator" );
		
		String taHome = TaProperties.getInstance().getProperty("ta.home");
		String environment = TaProperties.getInstance().getProperty("ta.env");
		String loc = taHome + SEP + "config" + SEP + "envs" + SEP + environment;
		
		// The directory is neither created nor checked for existence, so this never throws despite
		// its declared exception.
		return new File(loc);
	}
	
	/** Returns the Environment being used in this configuration. 
	 * 
	 * @return The environment to be used in this configuration, 
	 * 		or null if no configuration environment has been set
	 * 		or found.
	 */
	public Environment getConfigEnvironment() 
	{
		Environment environment = null;
		
		// With no environment name set, this returns null without looking anything up. A name that
		// is set but has no matching Environment also yields whatever getEnvironment returns for a
		// missing name.
		if (configEnvironment != null) 
		{
			environment = getEnvironment(configEnvironment);
		}
		
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<getConfigEnvironment(), return = " 
					+ environment);
		}		
		
		return environment;
	}		
	

	/** Returns a File representing the directory in which the
	 * TLf resides. 
	 * @return A File representing the directory
	 * in which the TLf resides. 
	 * @throws ConfigurationException if the parent
	 * file of the TLF cannot be returned for 
	 * some reason. 
	 */
	public File getTlfDirectory() throws ConfigurationException 
	{
		try 
		{
			// topLevelFile is set only in file mode. The canonical form resolves "." and ".."
			// segments, so the parent is the real directory and not a relative fragment.
			File parent = topLevelFile.getCanonicalFile().getParentFile();
			
			if (logger.isEnabledFor(Level.INFO)) 
			{
				logger.info(">>getTlfDirectory(), return=" + parent);
			}
			
			return parent;
		}
		catch (IOException e) 
		{
			// The IOException from canonicalisation is kept as the cause, and the file is passed
			// to the message.
			throw new ConfigurationException (
						e,
						new LocalizedMessage(
									"CFG_COULD_NOT_GET_PARENT_FILE",
									topLevelFile));
		}
	}
	
	/** Returns the classpath location of the configuration when it
	 * is read from a jar. 
	 * @return The classpath location of the configuration. 
	 * @throws ConfigurationException if no classpath 
	 * location is set. 
	 */
	public String getTlLocation() throws ConfigurationException 
	{
		// A copy of the location string is returned rather than the field itself.
		if (topLevelLocation != null)
		{
			return new String (topLevelLocation);
		}
		
		// This is reached when the configuration was not built in jar mode. The same message key
		// as getTlfDirectory is used, with a null argument.
		throw new ConfigurationException (
							new LocalizedMessage(
									"CFG_COULD_NOT_GET_PARENT_FILE",
									topLevelLocation));
	}



	/** Returns a List containing all 
	 * PartitionClassInformation objects
	 * currently defined
	 * in this configuration. 
	 * 
	 * @return A List containing all 
	 * 			PartitionClassInformation objects
	 * 			currently defined
	 * 			in this configuration. 
	 */
	public List getPartitionClassInformationList () 
	{
		List list = partitionClassInformationList.getList();
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			StringBuffer sb = new StringBuffer ("");
			
			logger.debug("<<getPartitionClassInformationList(), " 
								+ "returning = " + list);
		}
		
		return list;
	}
	
	/** Returns a List containing all 
	 * PartitionEnums objects
	 * currently defined
	 * in this configuration. 
	 * 
	 * @return A List containing all 
	 * 			PartitionEnums objects
	 * 			currently defined
	 * 			in this configuration. 
	 */
	public List getPartitionEnumsList () 
	{
		List list = partitionEnumsList.getList();
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			logger.debug("<<getPartitionEnumsList(), " 
								+ "returning = " + list);
		}
		
		return list;
	}
	
	/** Returns a List of all ClassExtension 
	 * objects currently held in this configuration. 
	 * 
	 * @return Returns a List of all ClassExtension 
	 * 			objects currently held in this configuration. 
	 */
	public List getClassExtensions () 
	{
		List list = classExtensions.getList();		
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			logger.debug("<<getClassExtensions(), " 
					+ "returning = " + list);
		}
			
		return list;
		
		
	}
	
	/** Returns all Mappings defined in this configuration. 
	 * 
	 * @return A List containing all mapping 
	 * 			objects defined in this 
	 * 			configuration.
	 */
	public List getMappings () 
	{
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			StringBuffer sb = new StringBuffer ("");
			
			PrintArrayList.print(sb, dataTypes.getMappings());
			
			logger.debug("<<getMappings(), returning = " 
								+ sb.toString());
		}
		
		return dataTypes.getMappings();
	}
	
	/** Method returns a List of all BusinessObjectService
	 * objects that are defined in this configuration. 
	 * 
	 * @return A List containing all BusinessObjectServices
	 * 			defined in this configuration. 
	 */
	public List getBusinessObjectServices () 
	{
		List list = services.getList();
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			logger.debug ("<<getBusinessObjectServices(), returning = " 
								+ list);
		}
		
		return list;
	}
	
	/** Returns a list of all Business Object Types currently 
	 * available in this configuration.
	 * @return A list of all Business Object Types currently available
	 * 		in this configuration.
	 * @throws ConfigurationException
	 */
	@Override
	public String[] getServiceTypes() throws ConfigurationException 
	{
		List services = getBusinessObjectServices();
		
		int size = services.size();
		
		String[] serviceTypes = new String[size];
		
		for (int i = 0; i < size; i++) 
		{
			BusinessObjectService service =
				(BusinessObjectService) services.get(i);
			
			serviceTypes[i] = service.getName();
		}
		
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			StringBuffer sb = new StringBuffer ("");
			
			PrintArrayList.print(sb, serviceTypes);
			
			logger.debug ("<<getServiceTypes(), returning = " 
								+ sb.toString());
		}
		
		return serviceTypes; 
	}
	
	

	/**
	 * Gets a list of all package definitions defined
	 * in this configuration. 
	 * 
	 * @return A List containing PackageDefinitions
	 * 			objects that are defined in this configuration. 
	 */
	public List getPackageDefinitions () 
	{
		List list = packageDefinitions.getList(); 
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			logger.debug ("<<getPackageDefinitions(), returning = " 
								+ list);
		}
		
		return list;
	}
	
	/**
	 * Helper method to return a named Model.
	 * @param name
	 * @return The named Model.
	 */
	public Model getModel(String name) 
	{
		return models.getModel(name);
	}
	
	/** Helper method to return a named PartitionClassInformation object. 
	 * 
	 * @param name
	 * @return The named PartitionClassInformation object. 
	 */
	public PartitionClassInformation getPartitionClassInformation (String name) 
	{
		return partitionClassInformationList.getPartitionClassInformation(name);
	}
	
	/** Helper method to return a named PartitionEnums object. 
	 * 
	 * @param name
	 * @return The named PartitionEnums object. 
	 */
	public PartitionEnums getPartitionEnums (String name) 
	{
		return partitionEnumsList.getPartitionEnums(name);
	}
	
	/** Retrieve a partition for an Extension by name. 
	 * 
	 * @param name The name of the Extension to retrieve from
	 * 				the partition list. 
	 * @return The associated PartitionExtensions object,
	 * 			or null if none is associated with the given 
	 * 			Extension name. 
	 */
	public PartitionExtensions getPartitionExtensions (String name) 
	{
		return partitionExtensionsList.getPartitionExtensions(name);
	}
		

	/** Helper method to retrieve a named ClassInformation. 
	 * 
	 * @param name
	 * @return The named ClassInformation. 
	 */
	public ClassInformation getClassInformation (String name) 
	{
		return classInformations.getClassInformation(name);
	}
	
	/** Helper method to retrieve a ClassInformation entry based
	 * on its classId. 
	 * 
	 * @param classId
	 * @return The classInformation if found, null otherwise. 
	 */
	public ClassInformation getClassInformation (int classId) 
	{
		return classInformations.getClassInformation(classId);
	}
	
	/** Method for retriveing details on a Neighbourhood, given its 
	 * name. 
	 * 
	 * @param name The name of the neighbourhood to look
	 * 				for. 
	 * @return The named neighbourhood. 
	 * @throws ConfigurationException			
	 */
	public Neighbourhood getNeighbourhood (String name) 
	throws ConfigurationException
	{
		return neighbourhoods.getNeighbourhood(name);
	}

   	/**
	 * Gets the value for the passed property name and category name for the current user.
	 * <p>
	 * The current user is looked up from the security context that will have been set up at log on time. 
	 *
	 * @param category
	 * 			The category to retrieve the value from.
	 * 
	 * @param property
	 * 			The name of the property to retrieve the value for.
	 * 
	 * @return The property string value matching the category and
	 * 			property name for the user.
	 */
	@Override
	public String getUserProperty(String category, String property) 
			throws ConfigurationException 
	{
		// The current user's ID is fetched even though the three-argument overload ignores it. As
		// a result, a missing security context still raises ConfigurationException here.
		String name = getCurrentUser(); 
		
		if (logger.isEnabledFor(Level.INFO)) 
		{
			// Under INFO logging the lookup runs twice, once for the log line and once for the
			// return value.
			logger.info("<<getUserProperty(String category = " 
							+ category + ", String property = " 
							+ property + "), return = " 
							+ getUserProperty(name, category, property));
		}
		
		return getUserProperty(name, category, property);
	}

	/**
	 * Gets the value for the passed property name and category name. The user
	 * is ignored and the value of the current application's property is returned. 
	 *
	 * @param category
	 * 			The category to retrieve the value from.
	 * 
	 * @param property
	 * 			The name of the property to retrieve the value for.
	 * 

	 * @return The property string value matching the category and
	 * 			property name.
	 */
	@Override
	public String getUserProperty(String user, String category, String property) 
			throws ConfigurationException 
	{	
		// The user argument is ignored. The value comes from the current application's properties.
		return getApplicationProperty(category,property);
	}


	/**
	 * Gets the value for the passed property name and category for the currently logged in application. 
	 * 	 
	 * @param category
	 * 			The category to retrieve the value from.
	 * 
	 * @param property
	 * 			The name of the property to retrieve the value for.
	 * 
	 * @return The string value for the passed property in 
	 * 			the passed category. If none can be found then
	 * 			<code>null</code> is returned.
	 */
	@Override
	public String getApplicationProperty(String category, String property) 
	throws ConfigurationException
	{
		
		// The current application is taken from the Ta singleton, which must already hold an
		// application.
		String name = getCurrentApplication();
		
		if (logger.isEnabledFor(Level.INFO)) 
		{			
			logger.info("<<getApplicationProperty(String category = " 
					+ category + ", String property = " 
					+ property + "), return = " 
					+ getApplicationProperty(name, category, property));
		}
		
		return getApplicationProperty(name, category, property);
	}
	
	
	
	
	/**
	 * Gets the value for the passed property name and category name from the 
	 * mapped application.
	 *
	 * @param property The name of the property to retrieve the value for.
	 * @param category The category to retrieve the value from.
	 * 
	 * @return The property value matching the category and
	 * 			property name for the application.
	 * 			<code>null</code> is returned if no match can be 
	 * 			found.
	 * @throws ConfigurationException 
	 */
	@Override
	public String getApplicationProperty(String name, 
								  String category, 
								  String property) throws ConfigurationException
	{		
		
		// Reads the value from the mapped application, so setMappedApplication must have been
		// called first. The name argument plays no part in the lookup. Null is returned when the
		// category is absent or does not hold the property.
		if (mappedApplication.getApplicationCategory(category)!= null && mappedApplication.getApplicationCategory(category).hasProperty(property))
		{
			return mappedApplication.getApplicationCategory(category).getProperty(property).getValueAsString();
		}		
		return null;
	}

	
	/**
	 * Get a description for the property.
	 * 
	 * @param name The name of application to get the property for. 
	 * @param category The category to get the property for.
	 * @param property The name of the property to get. 
	 * 
	 * @return Always the empty string. 
	 * 
	 * @throws ConfigurationException
	 */
	@Override
	public String getApplicationPropertyDescription(String name, String category, String property) throws ConfigurationException
	{ 
		return "";
	}
	
	/**
	 * Gets the model association names of all persistence resources
	 * in the configuration.
	 * 
	 * @param appName The name of the application.
	 * 
	 * @return An array containing the model associations names.
	 */
	@Override
	public String[] getApplicationModelAssociations(String appName) 
	{
		// The names come from the global Config instance, not from mappedApplication, so appName
		// has no effect. The output array keeps the resource order, one name per resource.
		PersistenceResource[] persResArray = Config.getInstance().getAllPersistenceResources();
		String[] modelAssNames = new String[persResArray.length];
		for (int i = 0; i < persResArray.length; i++) 
		{
			modelAssNames[i]=persResArray[i].getModalAssociationName();
		}
		
		return modelAssNames;
	}
	
	
	/**
	 * Checks if resource encryption is enabled for a particular application.
	 * This implementation does nothing.
	 * @param appName
	 * @throws ConfigurationException
	 * @throws TaException
	 */
	@Override
	public void checkResourceEncryption(String appName) throws ConfigurationException, TaException
	{
	}
	
	/**
	 * Return a list of all Models associated with this modal association.
	 * @param name The name of the modal to get the Models for. 
	 * @return A List containing the names of all Models associated with
	 * 		the modal. 
	 */
	@Override
	public String[] getModelAssociationModels(String name) 
	{
		// The name must match a known ModelAssociation; the returned array follows the
		// association's model order.
		ModelAssociation modelAssociation = getModelAssociation(name);
		List models = modelAssociation.getModels();
		
		// The array is sized once from the model list, so it has exactly one entry per model and
		// is empty when there are none.
		String[] modelNames = new String[models.size()];
		
		for (int i = 0; i < models.size(); i++) 
		{
			Model model = (Model) models.get(i);
			
			modelNames[i] = model.getName();
		}
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			StringBuffer sb = new StringBuffer ("");
			
			PrintArrayList.print(sb, modelNames);
				
			logger.debug("<<getModelAssociationModels(String name = " 
							+ name + "), returning = " 
							+ sb.toString());	
		}
		
		return modelNames;
	}
	
	/**
	 * Gets the names of all available application categories for 
	 * the application that is currently logged on.
	 * <p>
	 * The current application is looked up from the application context
	 * that will have been set up on log on.
	 * 
	 * @return An array containing the available application categories
	 * 			for the user's current application.
	 */
	@Override
	public String[] getApplicationCategories() 
	throws ConfigurationException 
	{
		String name = getCurrentApplication();
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			StringBuffer sb = new StringBuffer ("");
			
			// Under DEBUG logging the category array is built twice.
			PrintArrayList.print(sb, getApplicationCategories(name));
				
			logger.debug("<<getApplicationCategories(), returning = " 
							+ sb.toString());	
		}
		
		return getApplicationCategories(name);
	}
	
	/**
	 * Gets the names of all categories defined in the mapped application.
	 * 
	 * @param name
	 * 			The name of the application (not used).
	 * 
	 * @return An array containing the available categories.
	 */
	@Override
	public String[] getApplicationCategories(String name) 
	throws ConfigurationException 
	{
		// The name argument is not used, and mappedApplication must be set.
		com.brivelio.ta.config.Category[] cats = mappedApplication.getApplicationCategoryArray();
		
		// There is one name per category, in the order the mapped application returns them.
		String[] ret = new String[cats.length];
		for (int i = 0; i < cats.length; i++) 
		{
			ret[i] = cats[i].getName();
		}
		
		return ret;
	}
	
	
	/**
	 * Gets the names of all the available application properties for the passed category name
	 * for the application that is currently logged on.
	 * The current application is looked up from the user context
	 * that will have been set up on log on.
	 * 
	 *@param category 
	 * 			The name of the category to retrieve the 
	 * 			available properties for.
	 * 
	 * @return An array containing the available property
	 * 			names for the passed category.
	 */
	@Override
	public String[] getApplicationProperties(String category) 
	throws ConfigurationException 
	{
		String name = getCurrentApplication();
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			StringBuffer sb = new StringBuffer ("");
			
			// Under DEBUG logging the property array is built twice.
			PrintArrayList.print(sb, getApplicationProperties(name, category));
				
			logger.debug("<<getApplicationProperties(String category = " 
							+ category + "), returning = " 
							+ sb.toString());	
		}
		
		return getApplicationProperties(name, category);
	}
	
	/**
	 * Gets the names of all the available properties for the passed category name
	 * in the mapped application.
	 * 
	 * 
	 * @param name
	 * 			The name of the application (not used).
	 * 
	 * @param categoryName 
	 * 			The name of the category to retrieve the 
	 * 			available properties for.
	 * 
	 * @return An array containing the available property
	 * 			names for the passed category, empty if the
	 * 			category does not exist.
	 */
	@Override
	public String[] getApplicationProperties(String name, String categoryName) 
	throws ConfigurationException 
	{
		
		// The lookup uses only the category name. A missing category gives an empty array, never
		// null.
		com.brivelio.ta.config.Category cat = mappedApplication.getApplicationCategory(categoryName);
		
		if (cat != null)
		{
			com.brivelio.ta.config.Property[] props = cat.getProperties();
			// Property names are copied in the category's order.
			String[] retArray = new String[props.length];
			for (int i = 0; i < props.length; i++) 
			{
				retArray[i] = props[i].getName();				
			}
			return retArray;
		}
		return new String[0];
	}
	

	
	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * 
	 * @param category
	 * 			The category of the property to set
	 * @param property
	 * 			The property's name
	 * @param value
	 * 			The property's value
	 */
	@Override
	public void setApplicationProperty(String category, String property, String value) 
	throws ConfigurationException 
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{	
			logger.info ("<<setApplicationProperty(String category = " 
							+ category + ", String property = " 
							+ property + ", String value = " 
							+ value + ")");
		}
		
		// The call is logged before the exception so the attempted change still shows in the log.
		throw new UnsupportedOperationException("setApplicationProperty() not supported anymore - use new config API");
	}
	
	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * 
	 * @param name
	 * 			The name of the application
	 * @param category
	 * 			The category of the property to set
	 * @param property
	 * 			The property's name
	 * @param value
	 * 			The property's value
	 */
	@Override
	public void setApplicationProperty(String name, 
								String category, 
								String property, 
								String value) 
	throws ConfigurationException 
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{	
			logger.info ("<<setApplicationProperty(String name = " 
							+ name + ", String category = " 
							+ category + ", String property = " 
							+ property + ", String value = " 
							+ value + ")");
		}
		throw new UnsupportedOperationException("setApplicationProperty() not supported anymore - use new config API");
	}
	
	/**
	 * Does nothing.
	 * 
	 * @param name
	 * 			The name of the application to use to look up the property.
	 * 
	 * @param category
	 * 			The category of the property to set
	 * 
	 * @param property
	 * 			The name of the property to set the description for.
	 * 
	 * @param description
	 * 			The description to set for the property.
	 */
	@Override
	public void setApplicationPropertyDescription (String name, 
												   String category, 
												   String property, 
												   String description) throws ConfigurationException
	{ 
	}
	
	/**
	 * No longer supported; always throws UnsupportedOperationException.
	 * 
	 * @throws ConfigurationException
	 */
	public String[] getApplicationNames() throws ConfigurationException
	{
		throw new UnsupportedOperationException(" This Method is no longer supported since TA8.5.1");
	}
	
	
	
	@Override
	public String toString()
	{
		// Starts with the element's own description. Each section header is followed by the
		// platform line separator.
		StringBuffer sb = new StringBuffer(super.toString());		
	
			
		String sep = System.getProperty ("line.separator");
		
		sb.append("Environments: " + sep);
		sb.append(environments);
		sb.append ("Neighbourhoods: " + sep);
		sb.append(neighbourhoods);
		// These two headers are followed by the neighbourhoods and then the configuration
		// environment name, so the neighbourhood list is printed twice.
		sb.append("Application Environment: " + sep);
		sb.append ("Neighbourhoods in this Application Environment: " + sep);
		sb.append(neighbourhoods);
		sb.append(configEnvironment + sep);
		sb.append("Users: " + sep); 
		sb.append(users);
		sb.append ("Hosts: " + sep);
		sb.append(hosts);
		sb.append ("Applications " + sep);
		sb.append(applications);
		sb.append ("Properties: " + sep);
		sb.append(categories);
		sb.append ("ModelAssociations: " + sep);
		sb.append(modelAssociations);
		sb.append ("Models: " + sep);
		sb.append(models);
		sb.append ("PartitionClassInformation: " + sep);
		sb.append(partitionClassInformationList);
		sb.append ("ClassInformations: " + sep);
		sb.append(classInformations);
		sb.append ("BusinessObjectServices: " + sep);
		sb.append(services);
		sb.append ("PackageDefinintions: " + sep);
		sb.append(packageDefinitions);
		sb.append ("Groups " + sep);
		sb.append(groups);
		sb.append ("PartitionEnumsList: " + sep);
		sb.append(partitionEnumsList);
		sb.append ("PartitionExtensionsList: " + sep);
		sb.append(partitionExtensionsList);
		sb.append ("ClassExtensions: " + sep);
		sb.append(classExtensions);
		sb.append ("DataTypes: = " + dataTypes + sep);
		// topLevelLocation is not printed, so in jar mode this line shows null.
		sb.append("topLevelFile = " + topLevelFile + sep);
		
		return sb.toString();
	}


	protected GroupCollection getGroupCollection()
	{
		return groups;
	}
	
	
	
	// Methods for adding entries to the configuration.
	
	protected void addCategory (Category category) throws ConfigurationException 
	{
		categories.addCategory(category);
	}
	
	protected void addUser (User user) throws ConfigurationException
	{
		users.addUser(user);
	}
	
	protected void addApplication (Application application) throws ConfigurationException 
	{
		applications.addApplication(application);
	}
	
	/**
	 * Package method for changing the name of an Application.
	 * 
	 * @param application The application to rename
	 * @param newName The new name of the Application
	 */
	protected void setApplicationName(Application application, String newName) throws ConfigurationException
	{
		applications.setApplicationName(application, newName);
	}
	
		
	/**
	 * Package method for changing the name of a ModelAssociation.
	 * 
	 * @param modelAssociation The ModelAssociation to rename
	 * @param newName The new name of the ModelAssociation
	 */
	protected void setModelAssociationName(ModelAssociation modelAssociation, String newName) throws ConfigurationException
	{
		modelAssociations.setModelAssociationName(modelAssociation, newName);
	}
	
	/**
	 * Package method to change the PersistenceService of a modelAssociation.
	 * 
	 * @param modelAssociation
	 * @param persistenceService
	 * @throws ConfigurationException
	 */
	protected void setModelAssociationPersistenceService(ModelAssociation  modelAssociation,String persistenceService) throws ConfigurationException
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{	
			logger.info("<<setModelAssociationPersistenceService(ModelAssociation  modelAssociation = " 
					+ modelAssociation + ", String persistenceService = " + persistenceService + ")");
		}
		
		modelAssociation.setPersistenceService(persistenceService);
	}
		
	/**
	 * Package method to add a Model
	 */
	protected void addModel(Model model) throws ConfigurationException
	{
		models.addModel(model);
	}

		
	/**
	 * Package method to add a ModelAssociation to the configuration.
	 */ 
	protected void addModelAssociation(ModelAssociation modelAssociation) throws ConfigurationException
	{
		modelAssociations.addModelAssociation(modelAssociation);
	}
	
	/**
	 * Package method for adding a PartitionClassInformation. 
	 * @param partitionClassInformation
	 */
	protected void addPartitionClassInformation (PartitionClassInformation partitionClassInformation) 
	throws ConfigurationException
	{
		partitionClassInformationList.addPartitionClassInformation(partitionClassInformation);
	}
	
	/**
	 * Package method for adding a PartitionEnums. 
	 * @param partitionEnums
	 */
	protected void addPartitionEnums (PartitionEnums partitionEnums) 
	throws ConfigurationException
	{
		partitionEnumsList.addPartitionEnums(partitionEnums);
	}
	
	/**
	 * Package method for adding a PartitionExtensions (Business Object) partition. 
	 * @param partitionExtensions
	 */
	protected void addPartitionExtensions (PartitionExtensions partitionExtensions) 
	throws ConfigurationException
	{
		partitionExtensionsList.addPartitionExtensions(partitionExtensions);
	}
	
	
	/**
	 * Package method to add a Host.
	 */
	protected void addHost(Host host) throws ConfigurationException
	{
		hosts.addHost(host);
	}

	
	/**
	 * Package method to add an Environment.
	 */
	protected void addEnvironment(Environment environment) throws ConfigurationException
	{
		environments.addEnvironment(environment);
	}

	/**
	 * Package method to add a Neighbourhood.
	 */
	protected void addNeighbourhood(Neighbourhood neighbourhood) throws ConfigurationException
	{
		neighbourhoods.addNeighbourhood(neighbourhood);
	}

	/**
	 * Package method to add a Group.
	 */	
	protected void addGroup(Group group) throws ConfigurationException 
	{
		groups.addGroup(group);
	}
	
	/**
	 * Add a Mapping. 
	 * 
	 * @param mapping The Mapping to add to the current 
	 * 			configuration. 
	 * @throws ConfigurationException
	 */
	protected void addMapping (Mapping mapping) 
		throws ConfigurationException	 
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<addMapping(Mapping mapping = " 
									+ mapping + ")");
		}
		
		dataTypes.addMapping(mapping);
	}
	
	/** Adds a BusinessObjectService definition to the list of 
	 * BusinessObjectServices in this configuration.
	 * 
	 * @param cbos The BusinessObjectService to add to the configuration. 
	 * @throws ConfigurationException
	 */
	protected void addBusinessObjectService (BusinessObjectService cbos) 
	throws ConfigurationException 
	{
		services.addBusinessObjectService(cbos);
	}
	
	
	/** Package method for adding a PackageDefinitions object. 
	 * 
	 * @param sed The PackageDefinitions object to add. 
	 * @throws ConfigurationException
	 */
	protected void addPackageDefinitions (PackageDefinitions sed) 
	throws ConfigurationException
	{
		packageDefinitions.addPackageDefinitions(sed);
	}
	
	/** Package method to add a ClassInformation entry. 
	 * 
	 * @param classInformation The ClassInformation object to add to
	 * 			the configuration. 
	 * @throws ConfigurationException
	 */
	protected void addClassInformation (ClassInformation classInformation) 
	throws ConfigurationException
	{
		classInformations.addClassInformation(classInformation);
	}
	
	/** Package method to add a ClassExtension. 
	 * 
	 * @param classExtension The ClassExtension to add to
	 * 			the configuration. 
	 * @throws ConfigurationException
	 */
	protected void addClassExtension (ClassExtension classExtension) 
	throws ConfigurationException
	{
		classExtensions.addClassExtension(classExtension);
	}
	
	/** Package method for adding any configuration element. This is used
	 * as a single entry point for adding any top-level object to the
	 * underlying configuration. 
	 * 
	 * @param element The element to add. 
	 * @throws ConfigurationException if the element type is not supported.
	 */
	protected void add(ConfigurationElement element) throws ConfigurationException 
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{
			// This logs the element's own name field, not the argument.
			logger.info("<<add(ConfigurationElement element = " 
									+ name + ")");
		}
		
		// The instanceof tests are checked in order and the first match wins. An element that is a
		// subtype of more than one listed type goes to the earlier branch, so reordering the
		// branches can change where it is stored.
		if (element instanceof Neighbourhood) 
		{
			addNeighbourhood((Neighbourhood) element);	
		}
		else if (element instanceof Environment) 
		{
			addEnvironment((Environment) element);
		}
		else if (element instanceof User) 
		{
			addUser((User) element);	
		}
		else if (element instanceof Group) 
		{
			addGroup((Group) element);
		}
		else if (element instanceof Application) 
		{
			addApplication((Application) element);
		}
		else if (element instanceof Host) 
		{
			addHost((Host) element);
		}
		else if (element instanceof Category) 
		{
			addCategory((Category) element);
		}
		else if (element instanceof ClassInformation) 
		{
			addClassInformation((ClassInformation) element);
		}
		else if (element instanceof ModelAssociation) 
		{
			addModelAssociation((ModelAssociation) element);
		}
		else if (element instanceof Model) {
			addModel((Model) element);
		}
		else if (element instanceof PartitionClassInformation) {
			addPartitionClassInformation((PartitionClassInformation) element);
		}
		else if (element instanceof PartitionEnums) {
			addPartitionEnums((PartitionEnums) element);
		}
		else if (element instanceof PartitionExtensions) {
			addPartitionExtensions((PartitionExtensions) element);
		}
		else if (element instanceof Mapping) {
			addMapping((Mapping) element);
		}
		else if (element instanceof BusinessObjectService) {
			addBusinessObjectService((BusinessObjectService) element);
		}
		else if (element instanceof PackageDefinitions) {
			addPackageDefinitions((PackageDefinitions) element);
		}
		else if (element instanceof ClassExtension) {
			addClassExtension((ClassExtension) element);
		}
		else {
			String extraInfo = "Exception while trying to add " + 
				 element + " to configuration";
			
			Object[] args = {extraInfo}; 
			
			LocalizedMessage lm = 
				new LocalizedMessage(
						"CFG_CANNOT_ADD_OBJECTTYPE_TO_CONFIG", 
						args);
			
			throw new ConfigurationException (lm);
		}
	}
	
	

	
	///////////////////////////////////////////////
	//
	// Methods for retrieving entries
	// 
	///////////////////////////////////////////////	
	
	/**
	 * Returns an array of Users in this configuration. 
	 */
	protected User[] getUserArray()
	{
		User[] userArray = (User[]) users.values().toArray(
				new User[0]);
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			StringBuffer sb = new StringBuffer ("");
			
			PrintArrayList.print(sb, userArray);
				
			logger.debug("<<getUserArray(), returning = " 
							+ sb.toString());	
		}
		
		return userArray;
		
	}
	
	/**
	 * Returns an array of ModelAssociations in this configuration. 
	 */
	protected ModelAssociation[] getModelAssociationArray()
	{
		return modelAssociations.getModelAssociationArray();		
	}
	
	/**
	 * Returns an array of Hosts in this configuration. 
	 */
	protected Host[] getHostArray()
	{
		// This returns a snapshot of the hosts held at the time of the call.
		Host[] hostArray = (Host[]) hosts.values().toArray(new Host[0]);
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			StringBuffer sb = new StringBuffer ("");
			
			PrintArrayList.print(sb, hostArray);
				
			logger.debug("<<getHostArray(), returning = " 
							+ sb.toString());	
		}
		
		return hostArray;
	}
	
	
	/**
	 * Returns an array of Applicationss in this configuration. 
	 */
	protected Application[] getApplicationArray()
	{
		// This returns a snapshot of the applications held at the time of the call.
		Application[] applicationArray = 
			 (Application[]) applications.values().toArray(new Application[0]);
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			StringBuffer sb = new StringBuffer ("");
			
			PrintArrayList.print(sb, applicationArray);
				
			logger.debug("<<getApplicationArray(), returning = " 
							+ sb.toString());	
		}
		
		return applicationArray;
	}
	
	
	/**
	 * Returns an array of Groups in this configuration. 
	 */
	protected Group[] getGroupArray()
	{
		return groups.getGroupArray();
	}
	
	/**
	 * Returns a list of all Models in this configuration. 
	 */
	List getModels()
	{
		// The live model collection is returned, so callers can change it directly.
		List modelList = models;
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			logger.debug("<<getModels(), returning = " 
							+ modelList);	
		}
		return modelList;
	}
	
	
	///////////////////////////////////////////////
	//
	// Package methods for removing entries from
	// the base configuration.
	// 
	///////////////////////////////////////////////	
	
	
	
	/**
	 * Removes the user passed as a parameter.
	 * 
	 * @param user User to be removed.
	 * @throws ConfigurationException
	 */
	void removeUser(User user) throws ConfigurationException 
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{	
			logger.info("<<removeUser(User user = " 
							+  user + ")");
		}
		
		users.removeUser(user);
	}
	
	
	/**
	 * Removes the named neighbourhood. 
	 * 
	 * @param neighbourhood The Neighbourhood to be removed. 
	 */
	void removeNeighbourhood(Neighbourhood neighbourhood)
		throws ConfigurationException 
	{
		neighbourhoods.removeNeighbourhood(neighbourhood);		
	}
	
	
	/**
	 * Removes the named host. 
	 * 
	 * @param host The Host to be removed. 
	 */
	void removeHost(Host host) throws ConfigurationException 
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{	
			logger.info("<<removeHost(Host host = " + host + ")");
		}
		
		hosts.removeHost(host);	
		
	}
	
	
	/**
	 * Removes the given application. 
	 * 
	 * @param app The Application to be removed. 
	 */
	void removeApplication(Application app) throws ConfigurationException 
	{
		applications.removeApplication(app);	
	}
	
	
	/**
	 * Removes the specified ModelAssociation. 
	 * 
	 * @param modelAssociation The modelAssociation to remove. 
	 */
	void removeModelAssociation(ModelAssociation modelAssociation) 
	throws ConfigurationException 
	{
		modelAssociations.removeModelAssociation(modelAssociation);
	}
	
	
	/**
	 * Removes the specified Category.
	 * 
	 * @param category The Category to remove.
	 */
	void removeCategory(Category category) throws ConfigurationException
	{
		categories.removeCategory(category);
	}
	
	
	/**
	 * Removes the named Group.
	 * @param group
	 */
	void removeGroup(Group group) throws ConfigurationException 
	{
		groups.removeGroup(group);
	}
	
	
	/** Interface method to remove the named environment 
	 * from the current configuration. 
	 * 
	 * @param environment The environment to remove. 
	 * @throws ConfigurationException if the environment is the 
	 * 			configuration environment in use.
	 */
	void removeEnvironment (Environment environment) 
	throws ConfigurationException 
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<removeEnvironment( " +
			"Environment environment = " + environment + ")");
		}
		
		// The environment currently in use cannot be removed. Names are compared exactly and are
		// case sensitive. When no environment name is set, any environment may be removed, and a
		// null environment throws before the lookup.
		if (configEnvironment != null && environment.getName().compareTo(configEnvironment) == 0) 
		{
			String extraInfo = "Exception while trying to remove environment " + 
				"from configuration";
			
			// The message receives the environment name and the context text, in that order.
			Object[] args = {environment.getName(), extraInfo}; 
			
			LocalizedMessage lm = 
				new LocalizedMessage(
						"CFG_RM_APP_ENV", 
						args);
			
			throw new ConfigurationException (lm);
		}
		
		// This is reached only when the environment is not the one in use.
		environments.removeEnvironment(environment);
	}
	
	
	/** Interface method to remove a mapping from the
	 * configuration. 
	 * 
	 * @param mapping The mapping to remove from the configuration. 
	 */
	void removeMapping (Mapping mapping) 
	throws ConfigurationException
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<removeMapping(Mapping mapping = " 
									+ mapping + ")");
		}
		
		dataTypes.removeMapping(mapping);	
	}	
	
	/** Interface method to remove a BusinessObjectService definition from the 
	 * configuration. 
	 * 
	 * @param cbos The BusinessObjectService to remove from the configuration. 
	 * @throws ConfigurationException
	 */
	void removeBusinessObjectService (BusinessObjectService cbos) 
	throws ConfigurationException 
	{
		services.removeBusinessObjectService(cbos);
	}

	
	/** Interface method to remove a PackageDefinitions object. 
	 * 
	 * @param sed The PackageDefinitions to remove from the configuration. 
	 */
	void removePackageDefinitions (PackageDefinitions sed) 
	throws ConfigurationException
	{
		packageDefinitions.removePackageDefinitions(sed);	
	}

	
	//////////////////////////
	//
	// Methods for retrieving 
	// information by name, or
	// default information.
	//
	/////////////////////////
	
	
	/**
	 * Returns a List of all Category entries in this
	 * Configuration. 
	 */
	List getCategories()
	{
		List list = categories.getList();
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			logger.debug("<<getCategories(), returning = " 
							+ list);	
		}
		
		return list;
	}
	
	
	
	/**
	 * Returns a list of all Environment entries
	 * in this configuration.
	 */
	List getEnvironments()
	{
		List list = environments.getList();
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			StringBuffer sb = new StringBuffer ("");
				
			logger.debug("<<getEnvironments(), returning = " 
							+ list);	
		}
		
		return list;		
	}
	
	/**
	 * Returns a list of Neighbourhoods defined in 
	 * this configuration. 
	 */
	List getNeighbourhoods()
	{
		List list = neighbourhoods.getList();
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			logger.debug("<<getNeighbourhoods(), returning = " 
							+ list);	
		}
		
		return list;
	}
	
	
	/**
	 * Gets the User referenced by the passed name
	 * from this configuration. 
	 * 
	 * @param name The name of the User to retrieve. 
	 * 
	 * @return The User corresponding to the name. 
	 */
	User getUser(String name)
	{
		return users.getUser(name);	
	}

	
	/**
	 * Gets the Host referenced by the passed name
	 * from this configuration. 
	 * 
	 * @param name The name of the Host to retrieve. 
	 * 
	 * @return The Host corresponding to the name. 
	 */
	Host getHost(String name)
	{
		return hosts.getHost(name);	
	}
	
	/**
	 * Gets the mapped Application for PM's use.
	 * 
	 * @return The mapped Application . 
	 */
	Config getXMLMappedApplication()
	{
		return mappedApplication;	
	}
	
	/**
	 * Gets the application name.
	 * This is used as a getter from the mapped application.
	 * 
	 * @return The applciation name of any mapped resource, or null
	 * 			if there is no mapped application. 
	 * @throws ConfigurationException
	 */
	@Override
	public String getApplicationName() throws ConfigurationException 
	{
		String retValue = null;
		// This returns null rather than throwing when there is no mapped application, unlike the
		// property getters, which require one.
		if (null != mappedApplication)
		{
			return mappedApplication.getApplicationName();
		}
		
		return retValue;	
	}
	
	
	/**
	 * Gets the Application referenced by 
	 * the passed name from this configuration. 
	 * 
	 * @param name The name of the Application to retrieve. 
	 * 
	 * @return The Application corresponding to the name. 
	 */
	Application getApplication(String name)
	{
		return applications.getApplication(name);
	}
	
	/**
	 * Gets the Group referenced by the passed name
	 * from this configuration. 
	 * 
	 * @param name The name of the Group to retrieve.  
	 * 
	 * @return The Group corresponding to the name. 
	 */
	Group getGroup(String name) 
	{
		return groups.getGroup(name);
	}
	
	/**
	 * Gets the Environment referenced by the passed name
	 * from this configuration. 
	 * 
	 * @param name The name of the Environment to retrieve.  
	 * 
	 * @return The Environment corresponding to the name. 
	 */
	Environment getEnvironment(String name)
	{
		return environments.getEnvironment(name);
	}
	
	
	/**
	 * Gets the ModelAssociation referenced by the passed name
	 * from this configuration. 
	 * 
	 * @param name The name of the ModelAssociation to retrieve.  
	 * 
	 * @return The ModelAssociation corresponding to the name. 
	 */
	ModelAssociation getModelAssociation(String name)
	{
		return modelAssociations.getModelAssociation(name);
	}
		
	/**
	 * Method that returns a collection with all the model associations in this configuration
	 * @return modelAssociation collection
	 */
	ModelAssociationCollection getAllModelAssociation()
	{
		return modelAssociations;
	}

	/**
	 * Returns the named data type mapping.
	 * @return The Mapping with the given name.
	 */
	Mapping getMapping (String name)
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{	
			logger.info("<<getMapping(String name = " 
					+ name + "), return = " 
					+ dataTypes.getMapping(name));
		}
		
		return dataTypes.getMapping(name);
	}	
	
	
	
	////////////////////////
	//
	// Methods associated with
	// current user, machine,
	// and so on. 
	//
	///////////////////////

	
	/**
	 * Utility method to return the name of the currently logged on user. 
	 * @return The name of the currently logged on user. 
	 * 
	 * @throws ConfigurationException
	 */
	String getCurrentUser() throws ConfigurationException
	{
		String name = null;
		
		try {
			// The user comes from the thread's TaContext. Without a context, a TaContextException
			// is turned into a ConfigurationException.
			name = TaContext.getCurrentUser().getUserId();
		}
		catch (TaContextException e) 
		{
			String extraInfo = "Exception while trying to get current " + 
			       "user on configuration = " + this;
			  
			// name is still null at this point, so the message's first argument is null.
			Object[] args = {name, extraInfo}; 
			
			LocalizedMessage lm = 
				new LocalizedMessage(
						"CFG_NO_SUCH_USER", 
						args);
			
			throw new ConfigurationException (lm);
		}
		
		if (logger.isEnabledFor(Level.INFO)) 
		{	
			logger.info("<<getCurrent(), return = " + name);
		}
		
		return name;
	}

	
	/**
	 * Utility method to return the name of the currently logged on application . 
	 * @return The name of the currently logged on application. 
	 */
	String getCurrentApplication()
	{
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			logger.debug("<<getApplication(), return = " 
					+ Ta.getInstance().getApplication().getName());
		}
		
		// Under DEBUG logging the application is looked up twice.
		return Ta.getInstance().getApplication().getName();
	}
	
	
	/**
	 * Utility method to return the local host. 
	 * @return The IP address of the local host, or null if it cannot be determined. 
	 */
	String getCurrentHost()
	{
		String address = null;
		
		try 
		{
			// This returns the textual IP address, not the host name. When the local host cannot
			// be resolved, the method returns null instead of throwing.
			address = InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e) 
		{
			if (logger.isEnabledFor(Level.DEBUG)) 
			{
				logger.debug("<<getCurrentHost(), " +
						"return = null");
			}
			
			return null;
		}
		
		if (logger.isEnabledFor(Level.INFO)) 
		{	
			logger.info("<<getCurrentHost(), return = " + address);
		}
		
		return address;
	}
	
	
	///////////////////////////
	//
	// Miscellaneous methods
	//
	///////////////////////////
	
	
	/**
	 * Method returns a list of PartitionExtensions objects. 
	 * 
	 * @return A list of PartitionExtensions. 
	 */
	List getPartitionExtensionsList ()
	{
		List list = partitionExtensionsList.getList();
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			logger.debug("<<getPartitionExtensionsList(), returning = " 
							+ list);	
		}
		
		return list;
	}
	
	/**
	 * Method returns a list of ClassInformation objects. 
	 * 
	 * @return A list of ClassInformations.
	 */
	List getClassInformations ()
	{
		List list = classInformations.getList();
		
		if (logger.isEnabledFor(Level.DEBUG)) 
		{
			logger.debug("<<getClassInformations(), returning = " 
							+ list);	
		}
		
		return list;
	}
	
	
	/**
	 * Returns a list of the names of PersitenceResources in use.
	 * 
	 * @throws ConfigurationException
	 */
	@Override
	public String[] getPersistenceServiceNames() throws ConfigurationException 
	{
		// This requires setMappedApplication to have been called.
		return mappedApplication.getPersistenceResourceNames();
	}
	
	/**
	 * Returns a list of the names of UserPersitenceResources in use.
	 * 
	 * @throws ConfigurationException
	 */
	@Override
	public String[] getUserPersistenceServiceNames() throws ConfigurationException 
	{
		// This requires setMappedApplication to have been called.
		return mappedApplication.getUserPeristenceNames();
	}
	
	
	/** Does nothing apart from logging the call; the configuration
	 * is not saved.
	 * @throws ConfigurationException
	 */
	@Override
	public void save(boolean manualForm) throws ConfigurationException 
	{			
			// No state is written regardless of manualForm; the call is only logged.
			if (logger.isInfoEnabled()) {
				logger.info(">> Save("+manualForm+") called but doing nothing");
			}
	}
		

	/**
	 * Clears the underlying collections of this configuration. 
	 */
	private void reset()
	{
		if (logger.isEnabledFor(Level.INFO)) 
		{
			logger.info("<<reset()");
		}
		
		
		// Reset all of the underlying collections
		environments.clear();
		// partitionEnumsList, partitionExtensionsList and classExtensions are not in this list, so
		// they keep their entries after a reset.
		neighbourhoods.clear();
		users.clear();
		groups.clear();
		applications.clear();
		categories.clear();
		modelAssociations.clear();
		models.clear();
		partitionClassInformationList.clear();
		classInformations.clear();
		hosts.clear();
		// This also clears the data type mappings returned by getMappings.
		dataTypes.clear();
		services.clear();
		packageDefinitions.clear();
	}	
	
}
