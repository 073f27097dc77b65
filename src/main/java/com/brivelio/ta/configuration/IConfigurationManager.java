package com.brivelio.ta.configuration;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceException;

import java.io.File;

/**
 * This interface provides most of the methods on the configuration api. Those methods
 * that administer the configuration are in the IConfigurationAdministrator interface.
 */

public interface IConfigurationManager
{
    /*******************************************************************************
     *  Main Configuration methods                                                 *
     *******************************************************************************/      
    /**
     * This method returns the value of a property for the given application and category.
     * 
     * @param applicationName String - name of the application
     * @param categoryName String - name of the category
     * @param propertyName String - the name of the property
     * @return String - the value of the property for the given application
     * @exception ConfigurationException if the given application or content category does 
     *            not exist within this <code>Configuration</code> object
     */
    public String getUserProperty(String applicationName, String categoryName, String propertyName)
    throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method returns the value of a property for the given category.
     *
     * @param categoryName String - the name of the category
     * @param propertyName String - the name of the property
     * @return String - the value of the property
     * @exception ConfigurationException if the given content category does 
     *            not exist within this <code>Configuration</code> object
     */
    public String getUserProperty(String categoryName, String propertyName)
    throws ConfigurationException, ServiceException, TaException;
     
    /**
     * This method returns the value of the property in the application.
     * 
     * @param applicationName String - name of the application
     * @param propertyName String - name of the property
     * 
     * @return String - the value of the property for the given application
     * @exception ConfigurationException if the given property 
     *            does not exist within this <code>Configuration</code> object
     */
    public String getApplicationProperty(String applicationName, String propertyName) 
        throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method returns the value of the property in the category of the application.
     * 
     * @param applicationName String - name of the application
     * @param categoryName String - name of the category
     * @param propertyName String - name of the property
     * @return String - the value of the property for the given application
     * @exception ConfigurationException if the given category/property combination 
     *            does not exist within this <code>Configuration</code> object
     */
    public String getApplicationProperty(String applicationName, String categoryName, String propertyName) 
        throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method returns the description of the property associated 
     * with a given category in the application. 
     * 
     * @param applicationName String - name of the application
     * @param categoryName String - name of the category
     * @param propertyName String - name of the property
     * @return String - the description of the property for the given application
     * @exception ConfigurationException if the given category/property combination 
     *            does not exist within this <code>Configuration</code> object
     */
    public String getApplicationPropertyDescription(String applicationName, String categoryName, String propertyName) 
        throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method returns a list of all model associations in the application.
     * @param applicationName String - the name of the application
     * @return String[] - the names of the model associations
     */
    public String[] getApplicationModelAssociations(String applicationName)
        throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method returns a list of all models referenced by the model association.
     * @param modelAssociationName String - the name of the model association
     * @return String[] - the names of the models
     */
    public String[] getModelAssociationModels(String modelAssociationName)
        throws ConfigurationException, ServiceException, TaException;

    /**
     * This method sets a property in a category in a particular application in memory, without a value.
     * @param applicationName String - the name of the application
     * @param categoryName String - name of the category
     * @param propertyName String - name of the property
     * @exception ConfigurationException if the category or the application does not exist in the <code>Configuration</code> object
     */
    public void setApplicationProperty(String applicationName, String categoryName, String propertyName) 
    throws ConfigurationException, ServiceException, TaException;
    
	/**
     * This method sets a property in a category in a particular application in memory.
     * @param applicationName String - the name of the application
     * @param categoryName String - name of the category
     * @param propertyName String - name of the property
     * @param value String - the value of the property
     * @exception ConfigurationException if the category or the application does not exist in the <code>Configuration</code> object
     */
    public void setApplicationProperty(String applicationName, String categoryName, String propertyName, String value) 
    throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method sets the description of the property of a category in a particular
     * application.
     * 
     * @param applicationName String - name of the application
     * @param categoryName String -  name of the category
     * @param propertyName String -  name of the property
     * @param description String -  the new property description
     * @exception ConfigurationException if the application does
     *            not exist or the details are not found in the application
     */
    public void setApplicationPropertyDescription(String applicationName, 
        String categoryName, String propertyName, String description) 
        throws ConfigurationException, ServiceException, TaException;

    /**
	 * Returns a String[] of all the application content category names.
	 * 
	 * @return String[] - the application content category names
	 */
    public String[] getApplicationCategories()
        throws ConfigurationException, ServiceException, TaException;
    
    /**
	 * Returns a String[] of all an application's content category names.
	 * 
	 * @param applicationName String - name of the application
	 * @return String[] - the application content category names
	 */
    public String[] getApplicationCategories(String applicationName)
    throws ConfigurationException, ServiceException, TaException;
    
    /**
	 * Returns a String[] of all an application's properties.
	 * 
	 * @param applicationName String - name of the application
	 * @return String[] - the application properties
	 */
    public String[] getApplicationProperties(String applicationName)
        throws ConfigurationException, ServiceException, TaException;
    
    /**
	 * Returns a String[] of all the properties in a category of an application.
	 * 
	 * @param applicationName String - name of the application
	 * @param categoryName String - name of the category
	 * @return String[] - the properties of the category
	 */
    public String[] getApplicationProperties(String applicationName, String categoryName)
    throws ConfigurationException, ServiceException, TaException;
  
    /**
	 * Returns a String[] of all the service type names.
	 * 
	 * @return String[] - the service types
	 */
    public String[] getServiceTypes()
        throws ConfigurationException, ServiceException, TaException;


    /**
	 * This method returns the name of the application under which the application is currently running. 
	 * @return applicationName
	 */
	public String getApplicationName()
	throws ConfigurationException, ServiceException, TaException;
    
    /*********************************************************************************
     * The following methods are for the persistence service administration          *
     *********************************************************************************/    
    /**
     * This method returns a list of the persistence service names
     * @return String[] - the names of the persistence services
     */
    public String[] getPersistenceServiceNames() 
    throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method returns a list of the user persistence service names
     * @return String[] - the names of the user persistence services
     */
    public String[] getUserPersistenceServiceNames() 
    throws ConfigurationException, ServiceException, TaException;

    /**
     * This method saves the configuration.
     * @param makeBackup boolean this boolean indicates whether to make a backup of the file
     * if it already exists
     */
    public void save(boolean makeBackup)
    throws ServiceException, TaException, ConfigurationException;
    
    /**
     * This method returns the location of the configuration file.
     * @return file - the file object that represents the disk location of the configuration file.
     */
    public File getApplicationFileLocation()
    throws TaException, ConfigurationException;
        
    /**
     * A check is made whether the given resource is encrypted.
     * @param resourceName String - the name of the resource being checked
     */
    public void checkResourceEncryption(String resourceName)
    throws TaException, ConfigurationException;
}
