package com.brivelio.ta.configuration;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.BusinessObjectService;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.config.Service;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.dto.DtoList;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.IServiceProperties;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.XmlUtils;
import com.brivelio.ta.xmlTypes.castor.ApplicationSpecificModelAssociation;
import com.brivelio.ta.xmlTypes.castor.BaseApplicationPersistenceInstance;
import com.brivelio.ta.xmlTypes.castor.BaseApplicationPersistenceInstanceChoice;
import com.brivelio.ta.xmlTypes.castor.BasePersistence;
import com.brivelio.ta.xmlTypes.castor.PersistenceResource;
import com.brivelio.ta.xmlTypes.castor.UserPersistence;
import com.brivelio.ta.xmlTypes.castor.types.DBIsolationLevels;
import com.brivelio.ta.xmlTypes.castor.types.TALockPolicy;
import com.brivelio.ta.xmlTypes.jaxb.Persistence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ConfigurationResource implements IConfigurationAdministrator {

  /**
   * Logger for the startup sequence
   */
  static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(ConfigurationResource.class.getName()));

  /**
   * Holds one instance per environment name, shared across the JVM. An entry is added only after
   * its configuration has been read successfully.
   */
  private static final ConcurrentHashMap configResources = new ConcurrentHashMap();

  private ConfigurationAdministrator configDelegate;

  public static final String CONFIG_FILES = "BOOTSTRAP";

  public static final String ENVIRONMENT = "ENVIRONMENT";

  public static final String DEFAULT_JNDI_NAMESPACE = "java:comp/env";

  private Date xlastSetTime = null;

  private Date xlastWriteTime = null;

  private boolean configRead = false;

  // ---------------------------------------------------------- Public methods

  /**
   * Create an instance of ConfigurationResource from a ServiceProperty. Uses the properties 'CONFIG_FILES'
   * (the configuration file name) and 'ENVIRONMENT'.
   *
   * @param serviceProperties Properties used for initialisation
   * @return the configuration resource for the environment
   */
  public static ConfigurationResource getInstance(IServiceProperties serviceProperties) throws ServiceException {
    // Both property values are cast to String, so any other type of value throws
    // ClassCastException.
    String fileName = (String) serviceProperties.getProperty(CONFIG_FILES);
    String environment = (String) serviceProperties.getProperty(ENVIRONMENT);

    return ConfigurationResource.getInstance(environment, fileName);
  }

  /**
   * Create an instance from a singleton pattern keyed on name of the environment
   *
   * @param environment Environment prefix key
   * @param fileNames Names of the configuration files
   * @return the configuration resource for the environment
   * @throws ServiceException
   */
  public static ConfigurationResource getInstance(String environment, String... fileNames) throws ServiceException {

    // The check and the put are not atomic. Two threads that both miss here can each read the
    // configuration, and the later put replaces the earlier instance.
    if (configResources.containsKey(environment)) {
      return (ConfigurationResource) configResources.get(environment);
    }

    // A null environment, or a null or empty file list, is rejected before anything is read. An
    // environment that is already cached needs no file names at all.
    if (null != fileNames && null != environment && fileNames.length != 0) {
      try {
        ConfigurationResource newInst = new ConfigurationResource();

        newInst.readConfiguration(environment, fileNames);
        // The instance is cached only after readConfiguration has succeeded, so a failed
        // environment can be tried again later.
        configResources.put(environment, newInst);
        return newInst;
      } catch (ConfigurationException e) {
        throw new ServiceException(e, "SRV_INIT_FAIL");
      }
    } else {
      throw new ServiceException(new LocalizedMessage("SRV_INIT_FAIL", "No Configuration Available"));
    }
  }

  /**
   * @param environment
   * @return the configuration resource already created for the environment
   * @throws ServiceException
   */
  public static ConfigurationResource getInstance(String environment) throws ServiceException {

    // This overload never reads anything. It only returns an instance already created by one of
    // the other overloads.
    if (configResources.containsKey(environment)) {
      return (ConfigurationResource) configResources.get(environment);
    } else {
      throw new ServiceException(new LocalizedMessage("SRV_INIT_FAIL", "No Configuration Available"));
    }

  }

  /**
   * Reads the value of the named user configuration property.
   *
   * @param category The property category (user)
   * @param property The property name
   * @return value
   */
  @Override
  public String getUserProperty(String category, String property) throws ConfigurationException, ServiceException {

    return configDelegate.getUserProperty(category, property);
  }

  /**
   * Reads the value of the property `property' for user `name'.
   *
   * @param name The user's name
   * @param category The property category (user)
   * @param property The property name
   * @return value
   */
  @Override
  public String getUserProperty(String name, String category, String property)
      throws ConfigurationException, ServiceException {

    return configDelegate.getUserProperty(name, category, property);
  }

  /**
   * Reads the value of the Applications' property `property'.
   *
   * @param category The property category (user)
   * @param property The property name
   * @return value
   */
  @Override
  public String getApplicationProperty(String category, String property)
      throws ConfigurationException, ServiceException {

    return configDelegate.getApplicationProperty(category, property);
  }

  /**
   * Reads the value of the property `property' for application `name'.
   *
   * @param name The applications' name (user)
   * @param category The property category (user)
   * @param property The property name
   * @return value
   */
  @Override
  public String getApplicationProperty(String name, String category, String property)
      throws ConfigurationException, ServiceException {

    return configDelegate.getApplicationProperty(name, category, property);
  }

  /**
   * Reads the description of the property `property' for application `name'.
   *
   * @param name The applications' name (user)
   * @param category The property category (user)
   * @param property The property name
   * @return description of the property
   */
  @Override
  public String getApplicationPropertyDescription(String name, String category, String property)
      throws ConfigurationException, ServiceException {

    return configDelegate.getApplicationPropertyDescription(name, category, property);
  }

  /**
   * Reads the names of all model associations configured for an application.
   *
   * @param name The applications' name (user)
   * @return String array of model associations for application
   */
  @Override
  public String[] getApplicationModelAssociations(String name)
      throws ConfigurationException, ServiceException {

    return configDelegate.getApplicationModelAssociations(name);
  }

  /**
   * Reads the model names configured for a model association.
   *
   * @param name The model association's name (user)
   * @return String array of models for a model association
   */
  @Override
  public String[] getModelAssociationModels(String name)
      throws ConfigurationException, ServiceException {

    return configDelegate.getModelAssociationModels(name);
  }

  /**
   * Ensure that all password fields in all configured datasources are encrypted.
   *
   * @param appName The applications' name (user)
   */
  @Override
  public void checkResourceEncryption(String appName)
      throws ConfigurationException, TaException {

    configDelegate.checkResourceEncryption(appName);
  }

  /**
   * Sets the value of `property' for the Application.
   *
   * @param category The property category (user)
   * @param property The property name
   * @param value The value to set
   */
  @Override
  public void setApplicationProperty(String category, String property, String value)
      throws ConfigurationException, ServiceException {
    configDelegate.setApplicationProperty(category, property, value);
    updateSetTime();
  }

  /**
   * Sets the value of `property' for the Application `name'.
   *
   * @param name The applications' name (user)
   * @param category The property category (user)
   * @param property The property name
   * @param value The value to set
   */
  @Override
  public void setApplicationProperty(String name, String category, String property, String value)
      throws ConfigurationException, ServiceException {
    configDelegate.setApplicationProperty(name, category, property, value);
    updateSetTime();
  }

  /**
   * Set the description of the property `property' for application `name'.
   *
   * @param name The applications' name (user)
   * @param category The property category (user)
   * @param property The property name
   * @param description The description to set
   */
  @Override
  public void setApplicationPropertyDescription(String name, String category, String property,
      String description)
      throws ConfigurationException, ServiceException {
    configDelegate.setApplicationPropertyDescription(name, category, property, description);
    updateSetTime();
  }

  /**
   * Obtains the names of all known application categories.
   */
  @Override
  public String[] getApplicationCategories() throws ConfigurationException, ServiceException {
    return configDelegate.getApplicationCategories();
  }

  /**
   * Obtains the names of all categories defined for an application.
   */
  @Override
  public String[] getApplicationCategories(String name)
      throws ConfigurationException, ServiceException {
    return getConfiguration().getApplicationCategories(name);
  }

  /**
   * Obtains the names of all properties of an application category.
   */
  @Override
  public String[] getApplicationProperties(String category)
      throws ConfigurationException, ServiceException {
    return configDelegate.getApplicationProperties(category);
  }

  /**
   * Obtains the names of all properties of a category defined for an application.
   */
  @Override
  public String[] getApplicationProperties(String name, String category)
      throws ConfigurationException, ServiceException {
    return configDelegate.getApplicationProperties(name, category);
  }

  /**
   * Obtains the names of all the application names
   */
  public String[] getApplicationNames()
      throws ConfigurationException, ServiceException {
    return configDelegate.getApplicationNames();
  }

  /**
   * Obtains the names of all the service Types
   */
  @Override
  public String[] getServiceTypes()
      throws ConfigurationException, ServiceException {
    return configDelegate.getServiceTypes();
  }

  /**
   * Create a user `name' in a neighbourhood `neighbourhood'.
   * @param name The user's name
   * @param neighbourhood The neighbourhood to create the user in
   */
  public void createUser(String name, String neighbourhood)
      throws ConfigurationException, ServiceException {
    configDelegate.createUser(name, neighbourhood);
    updateSetTime();
  }

  /**
   * Create an environment `name'.
   * @param name The environment's name
   */
  public void createEnvironment(String name)
      throws ConfigurationException, ServiceException {
    configDelegate.createEnvironment(name);
    updateSetTime();
  }

  /**
   * Create a neighbourhood `name' in location `location'.
   * @param name The neighbourhood's name
   * @param location The location to create the neighbourhood in
   */
  public void createNeighbourhood(String name, String location)
      throws ConfigurationException, ServiceException {
    configDelegate.createNeighbourhood(name, location);
    updateSetTime();
  }

  /**
   * Create a host `name' with neighbourhood `neighbourhood'.
   * @param name The host's address
   * @param neighbourhood The neighbourhood to create the host in
   */
  public void createHost(String name, String neighbourhood)
      throws ConfigurationException, ServiceException {
    configDelegate.createHost(name, neighbourhood);
    updateSetTime();
  }

  /**
   * Create an application object `name'.
   * @param name application name
   */
  @Override
  public void createApplication(String name)
      throws ConfigurationException, ServiceException {
    configDelegate.createApplication(name);
  }

  /**
   * Get the application object, looked up with an empty name.
   */
  public void getApplication()
      throws ConfigurationException, ServiceException {
    // The lookup uses an empty name and throws away the result, so any effect comes only from the
    // delegate's side effects.
    configDelegate.getApplication("");
  }

  /**
   * Create a model association object `name' using persistence service 'persistenceServiceName' with
   * neighbourhood 'neighbourhood'.
   * @param name The model association's name
   * @param persistenceServiceName The model association's persistence service
   * @param neighbourhood The neighbourhood to create the model association in
   */
  @Override
  public void createModelAssociation(String name, String persistenceServiceName,
      String neighbourhood)
      throws ConfigurationException, ServiceException {
    configDelegate.createModelAssociation(name, persistenceServiceName, neighbourhood);
    updateSetTime();
  }

  /**
   * Create a group `name' in a neighbourhood `neighbourhood'.
   * @param name The group's name
   * @param neighbourhood The neighbourhood to create the group in
   */
  public void createGroup(String name, String neighbourhood)
      throws ConfigurationException, ServiceException {
    configDelegate.createGroup(name, neighbourhood);
    updateSetTime();
  }

  /**
   * Create a user category `category' for a user `name' in a neighbourhood `neighbourhood'.
   * @param name The name of the user
   * @param category The category's name
   * @param neighbourhood The neighbourhood to create the category in
   */
  public void createUserCategory(String name, String category, String neighbourhood)
      throws ConfigurationException, ServiceException {
    configDelegate.createUserCategory(name, category, neighbourhood);
    updateSetTime();
  }

  /**
   * Create a host category `category' for a host `name' in a neighbourhood `neighbourhood'.
   * @param name The name of the host
   * @param category The category's name
   * @param neighbourhood The neighbourhood to create the category in
   */
  public void createHostCategory(String name, String category, String neighbourhood)
      throws ConfigurationException, ServiceException {
    configDelegate.createHostCategory(name, category, neighbourhood);
    updateSetTime();
  }

  /**
   * Create a application category `category' for a application `name' in neighbourhood `neighbourhood'.
   * @param name The name of the application
   * @param category The category's name
   * @param neighbourhood The neighbourhood to create the category in
   */
  @Override
  public void createApplicationCategory(String name, String category, String neighbourhood)
      throws ConfigurationException, ServiceException {
    configDelegate.createApplicationCategory(name, category, neighbourhood);
    updateSetTime();
  }

  /**
   * Create a group category `category' for a group `name'.
   * @param name The name of the group
   * @param category The category's name
   * @param neighbourhood The neighbourhood to create the category in
   */
  public void createGroupCategory(String name, String category, String neighbourhood)
      throws ConfigurationException, ServiceException {
    configDelegate.createGroupCategory(name, category, neighbourhood);
    updateSetTime();
  }

  /**
   * Link a user `member' to the group `group'.
   * @param group The group's name
   * @param member The user to link to the group
   */
  public void linkUserToGroup(String group, String member)
      throws ConfigurationException, ServiceException {
    configDelegate.linkUserToGroup(group, member);
    updateSetTime();
  }

  /**
   * Link a model association `member' to the group `group'.
   * @param group The group's name
   * @param member The model association to link to the group
   */
  public void linkModelAssociationToGroup(String group, String member)
      throws ConfigurationException, ServiceException {
    configDelegate.linkModelAssociationToGroup(group, member);
    updateSetTime();
  }

  /**
   * Link a model association `member' to the application `appName'.
   * @param appName The application's name
   * @param member The model association to link to the application
   */
  public void linkModelAssociationToApplication(String appName, String member)
      throws ConfigurationException, ServiceException {
    configDelegate.linkModelAssociationToApplication(appName, member);
    updateSetTime();
  }

  /**
   * Link a model association to a model.
   * @param modelAssociationName The model association to link to the model
   * @param modelName The model's name
   */
  public void linkModelAssociationToModel(String modelAssociationName, String modelName)
      throws ConfigurationException, ServiceException {
    configDelegate.linkModelAssociationToModel(modelAssociationName, modelName);
    updateSetTime();
  }

  /**
   * Unlink a model association from a model.
   * @param modelAssociationName The model association to unlink from the model
   * @param modelName The model's name
   */
  public void unlinkModelAssociationFromModel(String modelAssociationName, String modelName)
      throws ConfigurationException, ServiceException {
    configDelegate.unlinkModelAssociationFromModel(modelAssociationName, modelName);
    updateSetTime();
  }

  /**
   * Link a neighbourhood to the environment.
   * @param environment The environment's name
   * @param neighbourhood The neighbourhood to link to the environment
   */
  public void linkNeighbourhoodToEnvironment(String environment, String neighbourhood)
      throws ConfigurationException, ServiceException {
    configDelegate.linkNeighbourhoodToEnvironment(environment, neighbourhood);
    updateSetTime();
  }

  /**
   * Link a host to the group.
   * @param group The group name
   * @param member The hosts' address to link to the group
   */
  public void linkHostToGroup(String group, String member)
      throws ConfigurationException, ServiceException {
    configDelegate.linkHostToGroup(group, member);
    updateSetTime();
  }

  /**
   * Link an application to a group.
   * @param group The group name
   * @param member The application name
   */
  public void linkApplicationToGroup(String group, String member)
      throws ConfigurationException, ServiceException {
    configDelegate.linkApplicationToGroup(group, member);
    updateSetTime();
  }

  /**
   * Unlink a user `member' from the group `group'.
   * @param group The group's name
   * @param member The user to unlink from the group
   */
  public void unlinkUserToGroup(String group, String member)
      throws ConfigurationException, ServiceException {
    configDelegate.unlinkUserToGroup(group, member);
    updateSetTime();
  }

  /**
   * Unlink a model association `member' from the group `group'.
   * @param group The group's name
   * @param member The model association
   */
  public void unlinkModelAssociationFromGroup(String group, String member)
      throws ConfigurationException, ServiceException {
    configDelegate.unlinkModelAssociationFromGroup(group, member);
    updateSetTime();
  }

  /**
   * Unlink a model association `member' from the application `appName'.
   * @param appName The application's name
   * @param member The model association
   */
  public void unlinkModelAssociationFromApplication(String appName, String member)
      throws ConfigurationException, ServiceException {
    configDelegate.unlinkModelAssociationFromApplication(appName, member);
    updateSetTime();
  }

  /**
   * Unlink a neighbourhood from the environment.
   * @param environment The environment's name
   * @param neighbourhood The neighbourhood to unlink from the environment
   */
  public void unlinkNeighbourhoodToEnvironment(String environment, String neighbourhood)
      throws ConfigurationException, ServiceException {
    configDelegate.unlinkNeighbourhoodToEnvironment(environment, neighbourhood);
    updateSetTime();
  }

  /**
   * Unlink a host from the group.
   * @param group The group name
   * @param member The hosts' address to unlink from the group
   */
  public void unlinkHostToGroup(String group, String member)
      throws ConfigurationException, ServiceException {
    configDelegate.unlinkHostToGroup(group, member);
    updateSetTime();
  }

  /**
   * Unlink an application from the group.
   * @param group The group name
   * @param member The application name
   */
  public void unlinkApplicationToGroup(String group, String member)
      throws ConfigurationException, ServiceException {
    configDelegate.unlinkApplicationToGroup(group, member);
    updateSetTime();
  }

  /**
   * Remove an entire user.
   * @param name The user's name to remove
   */
  public void removeUser(String name)
      throws ConfigurationException, ServiceException {
    configDelegate.removeUser(name);
    updateSetTime();
  }

  /**
   * Remove an entire neighbourhood.
   * @param name The neighbourhood's name to remove
   */
  public void removeNeighbourhood(String name)
      throws ConfigurationException, ServiceException {
    configDelegate.removeNeighbourhood(name);
    updateSetTime();
  }

  /**
   * Remove an entire environment.
   * @param name The environment's name to remove
   */
  public void removeEnvironment(String name)
      throws ConfigurationException, ServiceException {
    configDelegate.removeEnvironment(name);
    updateSetTime();
  }

  /**
   * Remove an entire host.
   * @param name The host's name to remove
   */
  public void removeHost(String name)
      throws ConfigurationException, ServiceException {
    configDelegate.removeHost(name);
    updateSetTime();
  }

  /**
   * Remove an entire application.
   * @param name The application's name to remove
   */
  @Override
  public void removeApplication(String name)
      throws ConfigurationException, ServiceException {
    configDelegate.removeApplication(name);
    updateSetTime();
  }

  /**
   * Remove an entire model association.
   * @param name The model association's name to remove
   */
  @Override
  public void removeModelAssociation(String name)
      throws ConfigurationException, ServiceException {
    configDelegate.removeModelAssociation(name);
    updateSetTime();
  }

  /**
   * Remove an entire group.
   * @param name The group's name to remove
   */
  public void removeGroup(String name)
      throws ConfigurationException, ServiceException {
    configDelegate.removeGroup(name);
    updateSetTime();
  }

  /**
   * Remove the user category `category' of user `name'.
   * @param name The user's name which owns the category
   * @param category The category name to remove
   */
  public void removeUserCategory(String name, String category)
      throws ConfigurationException, ServiceException {
    configDelegate.removeUserCategory(name, category);
    updateSetTime();
  }

  /**
   * Remove the host category `category' of host `name'.
   * @param name The host's name which owns the category
   * @param category The category name to remove
   */
  public void removeHostCategory(String name, String category)
      throws ConfigurationException, ServiceException {
    configDelegate.removeHostCategory(name, category);
    updateSetTime();
  }

  /**
   * Remove the application category `category' of application `name'.
   * @param name The application's name which owns the category
   * @param category The category name to remove
   */
  @Override
  public void removeApplicationCategory(String name, String category)
      throws ConfigurationException, ServiceException {
    configDelegate.removeApplicationCategory(name, category);
    updateSetTime();
  }

  /**
   * Remove the group category `category' of group `name'.
   * @param name The group's name which owns the category
   * @param category The category name to remove
   */
  public void removeGroupCategory(String name, String category)
      throws ConfigurationException, ServiceException {
    configDelegate.removeGroupCategory(name, category);
    updateSetTime();
  }

  /**
   * Remove a user property.
   * @param name The user's name which owns the property
   * @param category The category of the property
   * @param property The property name to remove
   */
  public void removeUserProperty(String name, String category, String property)
      throws ConfigurationException, ServiceException {
    configDelegate.removeUserProperty(name, category, property);
    updateSetTime();
  }

  /**
   * Remove a host property.
   * @param name The host's name which owns the property
   * @param category The category of the property
   * @param property The property name to remove
   */
  public void removeHostProperty(String name, String category, String property)
      throws ConfigurationException, ServiceException {
    configDelegate.removeHostProperty(name, category, property);
    updateSetTime();
  }

  /**
   * Remove an application property.
   * @param name The application's name which owns the property
   * @param category The category of the property
   * @param property The property name to remove
   */
  @Override
  public void removeApplicationProperty(String name, String category, String property)
      throws ConfigurationException, ServiceException {
    configDelegate.removeApplicationProperty(name, category, property);
    updateSetTime();
  }

  /**
   * Remove a group property.
   * @param name The group's name which owns the property
   * @param category The category of the property
   * @param property The property name to remove
   */
  public void removeGroupProperty(String name, String category, String property)
      throws ConfigurationException, ServiceException {
    configDelegate.removeGroupProperty(name, category, property);
    updateSetTime();
  }

  /**
   * getGroupNames Get all the current group names available in this Configuration
   * @return The names of the groups
   */
  public String[] getGroupNames()
      throws ConfigurationException, ServiceException {
    return configDelegate.getGroupNames();
  }

  /**
   * getGroupCategories Get all the current group categories available in this group
   * @param name The name of the group
   */
  public String[] getGroupCategories(String name)
      throws ConfigurationException, ServiceException {
    return configDelegate.getGroupCategories(name);
  }

  /**
   * getNeighbourhoodForGroup Find the neighbourhood that the group name belongs to
   * @param name The name of the group
   */
  public String getNeighbourhoodForGroup(String name)
      throws ConfigurationException, ServiceException {

    return configDelegate.getNeighbourhoodForGroup(name);
  }

  /**
   * getNeighbourhoodForApplicationCategory Find the neighbourhood that the application category belongs to
   * @param applicationName The name of the application
   * @param categoryName the category name
   */
  public java.lang.String getNeighbourhoodForApplicationCategory(String applicationName, String categoryName)
      throws ConfigurationException, ServiceException {

    return configDelegate.getNeighbourhoodForApplicationCategory(applicationName, categoryName);
  }

  /**
   * getNeighbourhoodForApplication Find the neighbourhood that the application name belongs to
   * @param name The name of the application
   */
  public java.lang.String getNeighbourhoodForApplication(String name)
      throws ConfigurationException, ServiceException {

    return configDelegate.getNeighbourhoodForApplication(name);
  }

  /**
   * getNeighbourhoodForModelAssociation Find the neighbourhood that the model association name belongs to
   * @param name The name of the model association
   */
  public java.lang.String getNeighbourhoodForModelAssociation(java.lang.String name)
      throws ConfigurationException, ServiceException {

    return configDelegate.getNeighbourhoodForModelAssociation(name);
  }

  /**
   * getPersistenceServiceForModelAssociation Find the Persistence Service for the model association name
   * @param name The name of the model association
   */
  @Override
  public String getPersistenceServiceForModelAssociation(String name)
      throws ConfigurationException, ServiceException {

    return configDelegate.getPersistenceServiceForModelAssociation(name);
  }

  /**
   * Get members of a group
   * @param name The name of the group
   * @return the names of the members
   */
  public String[] getGroupMembers(String name)
      throws ConfigurationException, ServiceException {
    return configDelegate.getGroupMembers(name);
  }

  /**
   * Get the properties for a category in a group
   * @param name The name of the group
   * @param category The category that the property belongs to
   * @return Array of property names for a category
   */
  public String[] getGroupProperties(String name, String category)
      throws ConfigurationException, ServiceException {
    return configDelegate.getGroupProperties(name, category);
  }

  /**
   * Get the value of a property for a category in a group
   * @param name The name of the group
   * @param category The category that the property belongs to
   * @param property The property name
   * @return value of property
   */
  public String getGroupProperty(String name, String category, String property)
      throws ConfigurationException, ServiceException {
    return configDelegate.getGroupProperty(name, category, property);
  }

  /**
   * getGroupPropertyDescription
   * @param name java.lang.String
   * @param category java.lang.String
   * @param property java.lang.String
   * @return java.lang.String
   */
  public String getGroupPropertyDescription(String name, String category, String property)
      throws ConfigurationException, ServiceException {
    return configDelegate.getGroupPropertyDescription(name, category, property);
  }

  /**
   * Set a property for a category in a group.
   * @param name The name of the group
   * @param category The category that the property belongs to
   * @param property The property name
   * @param value Value of property
   */
  public void setGroupProperty(String name, String category, String property, String value)
      throws ConfigurationException, ServiceException {
    configDelegate.setGroupProperty(name, category, property, value);
    updateSetTime();
  }

  /**
   * setGroupPropertyDescription
   * @param name java.lang.String
   * @param category java.lang.String
   * @param property java.lang.String
   * @param description java.lang.String
   */
  public void setGroupPropertyDescription(String name, String category, String property,
      String description)
      throws ConfigurationException, ServiceException {
    configDelegate.setGroupPropertyDescription(name, category, property, description);
    updateSetTime();
  }

  /**
   * getAllApplications
   * @return DtoList
   */
  public DtoList getAllApplications()
      throws ConfigurationException, ServiceException {
    return configDelegate.getAllApplications();
  }

  /**
   * getAllModelAssociations
   * @return DtoList
   */
  @Override
  public DtoList getAllModelAssociations()
      throws ConfigurationException, ServiceException {
    return configDelegate.getAllModelAssociations();
  }

  /**
   * @return DtoList of all models
   * @throws ServiceException
   * @throws ConfigurationException
   */
  @Override
  public DtoList getAllModels()
      throws ConfigurationException, ServiceException {
    return configDelegate.getAllModels();
  }

  /**
   * setApplicationName
   * @param oldName java.lang.String
   * @param newName java.lang.String
   */
  public void setApplicationName(String oldName, String newName)
      throws ConfigurationException, ServiceException {
    // Renames do not call updateSetTime, so needToWrite does not see them.
    configDelegate.setApplicationName(oldName, newName);
  }

  /**
   * setModelAssociationName
   * @param oldName java.lang.String
   * @param newName java.lang.String
   */
  public void setModelAssociationName(String oldName, String newName)
      throws ConfigurationException, ServiceException {
    configDelegate.setModelAssociationName(oldName, newName);
  }

  /**
   * setModelAssociationPersistenceService
   * @param name java.lang.String
   * @param persistenceService java.lang.String
   */
  @Override
  public void setModelAssociationPersistenceService(String name, String persistenceService)
      throws ConfigurationException, ServiceException {
    configDelegate.setModelAssociationPersistenceService(name, persistenceService);
  }

  public String[] getAllNeighbourhoods(boolean classInfo)
      throws ConfigurationException, ServiceException {
    return configDelegate.getAllNeighbourhoods(classInfo);
  }

  public String[] getAllEnvironments()
      throws ConfigurationException, ServiceException {
    return configDelegate.getAllEnvironments();
  }

  /**
   * getApplicationName
   * @return java.lang.String
   */
  @Override
  public String getApplicationName()
      throws ConfigurationException {
    return configDelegate.getApplicationName();
  }

  /**
   * getPersistenceServiceNames
   * @return java.lang.String[]
   */
  @Override
  public String[] getPersistenceServiceNames()
      throws ConfigurationException {
    return configDelegate.getPersistenceServiceNames();
  }

  /**
   * getUserPersistenceServiceNames
   * @return java.lang.String[]
   */
  @Override
  public String[] getUserPersistenceServiceNames()
      throws ConfigurationException {
    return configDelegate.getUserPersistenceServiceNames();
  }

  /**
   * Retrieves Package information for Business Object Services.
   *
   * @param serviceType Service Type to get package information for.
   * @return package name a business object service of given type.
   */
  public String getServicePackageName(String serviceType) throws ServiceException, ConfigurationException {
    if (logger.isInfoEnabled())
      logger.info(">> getServicePackageName(serviceType = " + serviceType + ")");

    String retValue = null;

    // This is a linear search that stops at the first service whose name matches. It returns null
    // when no service matches.
    List services = getConfiguration().getBusinessObjectServices();
    int listSize = services.size();

    for (int i = 0; i < listSize; i++) {
      BusinessObjectService service = (BusinessObjectService) services.get(i);
      // A service with a null name would throw NullPointerException here.
      if (service.getName().equals(serviceType)) {
        retValue = service.getPackage();
        break;
      }
    }

    return retValue;
  }

  /**
   * Get all XML services declared.
   *
   * @return the array of Service object.
   * @throws ConfigurationException
   */
  public com.brivelio.ta.config.Service[] getServices() throws ConfigurationException {
    Service[] returnVal = null;

    // This is a read-only call, but it still marks the configuration as changed through
    // updateSetTime.
    returnVal = configDelegate.mappedApplication.getServices();
    updateSetTime();

    return returnVal;
  }

  /**
   * Get a single XML service.
   *
   * @return the last Service of the given type, or null.
   * @throws ConfigurationException
   */
  public com.brivelio.ta.config.Service getXMLServices(String name) throws ConfigurationException {
    Service returnVal = null;
    Service[] services = configDelegate.mappedApplication.getServices();

    // The loop does not stop at the first match, so the last service of that type wins. It returns
    // null when there is none.
    for (int i = 0; i < services.length; i++) {
      if (services[i].getServiceType().equals(name)) {
        returnVal = services[i];
      }
    }
    updateSetTime();

    return returnVal;
  }

  /**
   * Writing the configuration is not supported; always returns `false'.
   *
   * @return `false'
   */
  public boolean writeConfiguration()
      throws ConfigurationException, ServiceException {
    return false;
  }

  /**
   * Does nothing.
   *
   * @param force
   * @throws ConfigurationException
   * @throws ServiceException
   */
  @Override
  public void save(boolean force)
      throws ConfigurationException, ServiceException {
  }

  /**
   * Reads the bootstrap files, the persistence.xml data sources and the class information for one
   * environment, then installs the result as the delegate. A second call on an instance that has
   * already finished reading returns at once without rereading anything. Every failure is rethrown
   * as ConfigurationException with CFG_INSTANTIATION_ERROR, so callers see only that one type.
   */
  public void readConfiguration(String environment, String... filenames)
      throws ConfigurationException {
    ConfigurationAdministrator local = null;
    String SEP = System.getProperty("file.separator");
    String servicesClassInfo = null;

    try {
      Boolean taClassInfoJar = Boolean.valueOf(TaProperties.getInstance().getProperty("ta.config.jar"));

      // This instance flag only becomes true after a read succeeds. A read that threw part way
      // through can therefore be tried again. The flag is checked after ta.config.jar has been
      // read, so that property lookup happens even on a call that returns early.
      if (configRead)
        return;

      XMLReader xmlReader = XmlUtils.makeXMLReader();

      String taHome = TaProperties.getInstance().getProperty("ta.home");

      if (loggerStartUp.isInfoEnabled()) {
        loggerStartUp.info("> Locating ta.home = " + taHome);
      }

      // Without ta.home, class information can only be loaded from the classpath. In that case a
      // missing ta.home is fatal, because the jar path needs it; otherwise the code falls back to
      // an empty prefix.
      if (taHome == null) {
        if (taClassInfoJar) {
          if (logger.isEnabledFor(Level.FATAL)) {
            logger.fatal("ta.home must be set, set the system property -Dta.home= ... ");
          }
          throw new TaException(new LocalizedMessage("CFG_TA_HOME_NOT_SET"));
        } else {
          // With an empty ta.home, apploc starts with the separator. For example, environment
          // "dev" on a Unix system gives "/config/envs/dev/", an absolute path and not a local
          // one.
          taHome = ""; // best effort - files may be in local directory
        }
      }

      Config newConfig = Config.getInstance();
      // This is the directory of the environment, ending in a separator. For example, ta.home
      // "/opt/ta" and environment "dev" give "/opt/ta/config/envs/dev/".
      String apploc = taHome + SEP + "config" + SEP + "envs" + SEP + environment + SEP;
      String appClassPathLoc = newConfig.getApplicationClasspathLocation(environment);

      // Each bootstrap file is read from the environment directory, or else from the classpath
      for (String filename : filenames) {
        String configFile = apploc + filename;
        File localConfig = new File(configFile);
        // This local variable hides the field of the same name. It tracks only whether the current
        // file was found; setting it has no effect on the instance flag.
        boolean configRead = false;

        // A readable file in the environment directory wins over a copy of the same file on the
        // classpath.
        if (localConfig.canRead()) {
          if (logger.isInfoEnabled()) {
            logger.info("Reading " + filename + " from file");
          }

          newConfig.initialise(localConfig, environment, apploc);
          configRead = true;
        } else {
          configFile = appClassPathLoc + filename;

          // Try-with-resources closes the stream even if initialise throws. getResourceAsStream
          // returns null when the resource is missing, and that case is reported just below.
          try (InputStream configInputStream = getClass().getResourceAsStream(configFile)) {
            if (configInputStream != null) {
              if (logger.isInfoEnabled()) {
                logger.info("Reading " + filename + " from classpath");
              }

              newConfig.initialise(configInputStream, environment, filename, apploc);
              configRead = true;
            }
          }
        }

        // Every listed file must be found. The first one that cannot be found stops the read, and
        // no later file is looked at.
        if (!configRead) {
          throw new TaException("Unable to locate Configuration file :" + configFile);
        }
      }

      // Set up application data sources from persistence.xml
      initialiseDataSourceConfigurationFromPersistenceXML();

      InputSource input = null;

      if (loggerStartUp.isInfoEnabled()) {
        loggerStartUp.info("> ------------------------ Locating Classinformation -------------------------");
        loggerStartUp.info("> ta.config.jar = " + taClassInfoJar);
      }

      // The classpath path always uses "/" separators. The local path uses the platform separator.
      if (taClassInfoJar) {
        if (loggerStartUp.isInfoEnabled()) {
          loggerStartUp.info("< Locating Classinformation from CLASSPATH");
        }

        // Read classinformation from JAR
        servicesClassInfo = new String("com/brivelio/config/envs/" + environment + "/" +
            "BrivelioRepository" + "/" + "RepositoryConfig.xml");

        if (loggerStartUp.isInfoEnabled()) {
          loggerStartUp.info("< Resolving location : " + servicesClassInfo);
        }

        input = XmlUtils.createInputSource(servicesClassInfo);

        // When the resource cannot be resolved the system id stays null, but the parse still goes
        // ahead with this input.
        if (input.getSystemId() != null) {
          loggerStartUp.info("< Sucessfully resolved Classinformation from CLASSPATH :" + input.getSystemId());
        } else {
          loggerStartUp.info("< Sucessfully resolved Classinformation from CLASSPATH");
        }
      } else {
        if (loggerStartUp.isInfoEnabled()) {
          loggerStartUp.info("< Locating Classinformation locally");
        }

        // Read classinformation locally
        servicesClassInfo = new String(
            taHome + SEP + "config" + SEP + "envs" + SEP + environment + SEP + "BrivelioRepository" + SEP +
                "RepositoryConfig.xml");

        if (loggerStartUp.isInfoEnabled()) {
          loggerStartUp.info("< Resolving location : " + servicesClassInfo);
        }

        input = XmlUtils.createInputSource(new File(servicesClassInfo));

        if (loggerStartUp.isInfoEnabled()) {
          loggerStartUp.info("< Sucessfully resolved Classinformation locally");
        }
      }

      // The delegate is built from a fresh ConfigurationAdministrator. It is linked to the already
      // populated Config singleton, then the application is registered, all before the class
      // information is parsed into it.
      local = createConfiguration(servicesClassInfo, environment);

      local.setMappedApplication(Config.getInstance());

      local.createApplication(Config.getInstance().getApplicationName());

      // The parser writes the parsed services into `local`. Parsing must finish before
      // setConfiguration, or callers could see a half-filled delegate.
      XmlParser serviceInfoParser = new XmlParser(local, Ta.getClassInformationManagerImpl());
      serviceInfoParser.setCurrentFileName(servicesClassInfo);
      XmlUtils.setupParserHandlers(xmlReader, serviceInfoParser);

      // Perform the parse
      xmlReader.parse(input);

      if (loggerStartUp.isInfoEnabled()) {
        loggerStartUp.info("> *****************************************************************************");
      }
    } catch (IOException e) {
      loggerStartUp.error("IOException occured;", e);
      throw new ConfigurationException(e, "CFG_INSTANTIATION_ERROR");
    } catch (InstantiationException e) {
      throw new ConfigurationException(e, "CFG_INSTANTIATION_ERROR");
    } catch (IllegalAccessException e) {
      throw new ConfigurationException(e, "CFG_INSTANTIATION_ERROR");
    } catch (SAXException e) {
      logger.error("Error parsing Config file '" + servicesClassInfo + "' or a file linked to it",
          e);
      throw new ConfigurationException(e, "CFG_INSTANTIATION_ERROR");
    } catch (ClassNotFoundException e) {
      throw new ConfigurationException(e, "CFG_INSTANTIATION_ERROR");
    } catch (Exception e) {
      throw new ConfigurationException(e, "CFG_INSTANTIATION_ERROR");
    }
    // These two steps run only when no exception was thrown. On failure the previous delegate, if
    // any, stays in place.
    this.configRead = true;

    setConfiguration(local);
  }
  /**
   * Merges the persistence units from persistence.xml into the cached application configuration
   * and then reparses it. A unit is matched by name against an existing model association, or
   * against a user persistence when it is flagged as user persistence. A missing entry is created,
   * and then the data source settings are copied onto its resource. When there is no
   * persistence.xml this method does nothing.
   */
  private void initialiseDataSourceConfigurationFromPersistenceXML() {
    Config configuration = Config.getInstance();
    com.brivelio.ta.xmlTypes.castor.Application application = configuration.getConfigCache();
    Persistence persistenceConfigCache = configuration.getPersistenceConfigCache();
    if (persistenceConfigCache == null) {
      loggerStartUp.info(" Persistence.xml configuration not found.");
      return;
    }
    ApplicationSpecificModelAssociation[] modelAssociations = application.getModelAssociation();
    UserPersistence[] userPersistences = application.getUserPersistence();
    List<Persistence.PersistenceUnit> persistenceUnits = persistenceConfigCache.getPersistenceUnit();
    for (int persistenceUnitIdx = 0; persistenceUnitIdx < persistenceUnits.size(); persistenceUnitIdx++) {
      Persistence.PersistenceUnit pu = persistenceUnits.get(persistenceUnitIdx);
      String puName = pu.getName();
      ApplicationSpecificModelAssociation targetModelAssociation = null;
      UserPersistence targetUserPersistence = null;
      // The else-if test here is always true when it is reached. A unit is looked up only among
      // the entries of its own kind, so a model association and a user persistence can share a
      // name.
      if (!pu.isUserPersistence()) {
        // Check to see if a model association element already exists in the Config.xml
        for (int modelAssociationIdx = 0; modelAssociationIdx < modelAssociations.length; modelAssociationIdx++) {
          if (modelAssociations[modelAssociationIdx].getName().equals(puName)) {
            targetModelAssociation = modelAssociations[modelAssociationIdx];
            break;
          }
        }
      } else if (pu.isUserPersistence()) {
        // Check to see if a user persistence element already exists in the Config.xml
        for (int userPersistenceIdx = 0; userPersistenceIdx < userPersistences.length; userPersistenceIdx++) {
          if (userPersistences[userPersistenceIdx].getName().equals(puName)) {
            targetUserPersistence = userPersistences[userPersistenceIdx];
            break;
          }
        }
      }
      // Only a newly created entry gets the lock policy from persistence.xml. An entry that
      // already exists keeps its own lock policy.
      if (targetModelAssociation == null && targetUserPersistence == null) {
        // The model association or user persistence does not exist - create it
        if (loggerStartUp.isInfoEnabled()) {
          loggerStartUp.info(" Loading '" + puName + "' persistence unit specified in persistence.xml.");
        }
        PersistenceResource persistenceResource = new PersistenceResource();
        BasePersistence basePersistence = new BasePersistence();
        basePersistence.setResource(persistenceResource);
        if (pu.isUserPersistence()) {
          targetUserPersistence = new UserPersistence();
          targetUserPersistence.setName(puName);
          targetUserPersistence.setLockingpolicy(getLockPolicy(pu));
          targetUserPersistence.setLocal(basePersistence);
          application.addUserPersistence(targetUserPersistence);
        } else {
          targetModelAssociation = new ApplicationSpecificModelAssociation();
          targetModelAssociation.setName(puName);
          targetModelAssociation.setLockingPolicy(getLockPolicy(pu));
          BaseApplicationPersistenceInstanceChoice baseApplicationPersistenceInstanceChoice =
              new BaseApplicationPersistenceInstanceChoice();
          baseApplicationPersistenceInstanceChoice.setLocal(basePersistence);
          BaseApplicationPersistenceInstance baseApplicationPersistenceInstance =
              new BaseApplicationPersistenceInstance();
          baseApplicationPersistenceInstance.setBaseApplicationPersistenceInstanceChoice(baseApplicationPersistenceInstanceChoice);
          targetModelAssociation.setPersistence(baseApplicationPersistenceInstance);
          application.addModelAssociation(targetModelAssociation);
        }
      }
      // Exactly one of the two targets is non-null at this point, so the else branch always has a
      // user persistence to work on.
      if (pu.getDescription() != null) {
        if (targetModelAssociation != null) {
          targetModelAssociation.setDescription(pu.getDescription());
        } else {
          targetUserPersistence.setDescription(pu.getDescription());
        }
      }
      // For an existing entry the resource is reached through its nested choice and local objects.
      // An existing entry that has no local persistence or resource would fail here.
      BasePersistence local = null;
      if (targetModelAssociation != null) {
        BaseApplicationPersistenceInstance persistence =
            targetModelAssociation.getPersistence();
        BaseApplicationPersistenceInstanceChoice baseApplicationPersistenceInstanceChoice =
            persistence.getBaseApplicationPersistenceInstanceChoice();
        local = baseApplicationPersistenceInstanceChoice.getLocal();
      } else {
        local = targetUserPersistence.getLocal();
      }
      PersistenceResource resource = local.getResource();
      // A JNDI data source name takes precedence over a TaConnection, and the TaConnection is
      // ignored when both are given. Each TaConnection field overrides the resource only when it
      // is present.
      String dataSourceJNDIName = pu.getDataSource();
      if (dataSourceJNDIName != null) {
        resource.setJNDIName(dataSourceJNDIName);
      } else {
        Persistence.PersistenceUnit.TaConnection taConnection = pu.getTaConnection();
        if (taConnection == null) {
          logger.error("Error configuring data sources using persistence.xml. One of the following needs to be specified: JNDI datas-source or TaConnection resource.");
          throw new ConfigurationException("CFG_INSTANTIATION_ERROR");
        }
        if (taConnection.getURL() != null) resource.setURL(taConnection.getURL());
        if (taConnection.getDriver() != null) resource.setDriver(taConnection.getDriver());
        if (taConnection.getUser() != null) resource.setUser(taConnection.getUser());
        if (taConnection.getPassword() != null) resource.setPassword(taConnection.getPassword());
        if (taConnection.getConnectionPoolSize() != null)
          resource.setConnectionPoolSize(taConnection.getConnectionPoolSize().intValue());
        if (taConnection.getConnectionRetryInterval() != null)
          resource.setConnectionRetryInterval(taConnection.getConnectionRetryInterval().intValue());
        if (taConnection.getIsolationLevel() != null)
          resource.setIsolationLevel(DBIsolationLevels.valueOf(taConnection.getIsolationLevel().name()));
        if (taConnection.getLockTimeout() != null) resource.setLockTimeout(taConnection.getLockTimeout().intValue());
      }
    }
    try {
      // The cache changed above is applied by reparsing it. The boolean argument is passed as
      // shown and is not explained here.
      Config.getInstance().parseConfig(true);
    } catch (Exception e) {
      logger.error("Error configuring data sources using persistence.xml.", e);
      throw new ConfigurationException(e, "CFG_INSTANTIATION_ERROR");
    }
  }
  /**
   * This is kept as a separate protected method so a subclass can supply a different
   * ConfigurationAdministrator.
   */
  protected ConfigurationAdministrator createConfiguration(String filename, String environment) {
    return new ConfigurationAdministrator(filename, environment);
  }
  public ConfigurationAdministrator getConfiguration() {
    return configDelegate;
  }
  /**
   * Replacing an existing delegate clears the write time, so needToWrite reports true as long as a
   * set time has been recorded.
   */
  protected void setConfiguration(ConfigurationAdministrator conf)
      throws ConfigurationException {
    if (configDelegate == null) {
      configDelegate = conf;
    } else {

      configDelegate = conf;
      unsetWriteTime();
    }
  }
  // Tracking of when the configuration was last changed and last written
  protected final synchronized void updateSetTime() {
    xlastSetTime = new java.util.Date();
  }

  protected final synchronized void unsetWriteTime() {
    xlastWriteTime = null;
  }

  protected final synchronized void updateWriteTime() {
    xlastWriteTime = new java.util.Date();
  }

  /**
   * Nothing has changed since creation: false. Changed but never written: true. Otherwise this is
   * true only if the last change comes strictly after the last write.
   */
  protected final synchronized boolean needToWrite() {

    if (xlastSetTime == null)
      return false;
    if (xlastWriteTime == null)
      return true;
    return (xlastSetTime.after(xlastWriteTime));
  }

  @Override
  public File getApplicationFileLocation()
      throws TaException, ConfigurationException {
    return getConfiguration().getApplicationFileLocation();
  }

  /**
   * Maps the locking policy of a persistence unit to a TALockPolicy, defaulting to OPTIMISTIC.
   *
   * @param pu
   * @return the lock policy
   */
  private TALockPolicy getLockPolicy(Persistence.PersistenceUnit pu) {
    // An unknown or absent policy value falls back to OPTIMISTIC.
    TALockPolicy policy = TALockPolicy.OPTIMISTIC;

    if (pu.getLockingPolicy() != null) {
      if (pu.getLockingPolicy().value().equals("optimistic"))
        policy = TALockPolicy.OPTIMISTIC;
      else if (pu.getLockingPolicy().value().equals("pessimistic"))
        policy = TALockPolicy.PESSIMISTIC;
      else if (pu.getLockingPolicy().value().equals("optimistic-pessimistic"))
        policy = TALockPolicy.OPTIMISTIC_PESSIMISTIC;
      else if (pu.getLockingPolicy().value().equals("none"))
        policy = TALockPolicy.NONE;
    }
    return policy;
  }
}
