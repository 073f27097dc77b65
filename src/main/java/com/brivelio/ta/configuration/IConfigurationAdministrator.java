package com.brivelio.ta.configuration;

import com.brivelio.ta.dto.DtoList;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * This interface provides the administration function aspects of the configuration,
 * used to update the configuration information in memory.
 *
 */ 
public interface IConfigurationAdministrator extends IConfigurationManager
{
    /** the <code>Logger</code> of this class */
    public final static Logger logger = Logger.getLogger(LogUtils.loggerName(IConfigurationAdministrator.class.getName()));
    
    /**
     * String keys shared by implementations and callers of this interface; changing a value
     * changes the key used wherever it is read, so keep each spelling stable.
     */
    public final static String NAME = "name";
    /**
     * Key for the neighbourhood that owns a configuration element.
     */
    public final static String NEIGHBOURHOOD = "neighbourhood";
    /**
     * Key for a location value.
     */
    public final static String LOCATION = "location";
    /**
     * Key naming the persistence service, as used when a model association is set up.
     */
    public final static String PERSISTENCE_SERVICE = "persistenceservice";
    /**
     * Key for a list value.
     */
    public final static String LIST = "list";
    
    /**
     * This method creates an application in the configuration in memory.
     * 
     * @param applicationName String - the name of the application
     */
    public void createApplication(String applicationName) 
    throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method creates a model association in the configuration in memory.
     * 
     * @param modelAssociationName String - the name of the model association
     * @param persistenceServiceName String - the name of the persistence service
     * @param modelName String - the name of the model
     */
    public void createModelAssociation(String modelAssociationName, String persistenceServiceName, String modelName) 
    throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method creates an application category associated with the 
     * application in the configuration in memory. 
     * 
     * @param applicationName String - name of the application
     * @param categoryName String - name of the category
     * @param description String - the description of the category
     * @exception ConfigurationException if the category already exists in the <code>Configuration</code> object
     */
    public void createApplicationCategory(String applicationName, String categoryName, String description)
        throws ConfigurationException, ServiceException, TaException;
	
	/**
     * This method removes an entire application in memory.
     * @param applicationName String - the name of the application to remove
     * @exception ConfigurationException if the application does not exist in the <code>Configuration</code> object
     */
    public void removeApplication(String applicationName)
    throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method removes an entire model association from the configuration in memory.
     * @param modelAssociationName String - the name of the model association  
     */
    public void removeModelAssociation(String modelAssociationName)
    throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method removes a category from an application in memory.
     * @param applicationName String - name of the application
     * @param categoryName String - name of the category
     * @exception ConfigurationException if the category or the application does not exist in the <code>Configuration</code> object
     */
    public void removeApplicationCategory(String applicationName, String categoryName) 
        throws ConfigurationException, ServiceException, TaException;
	
	/**
     * This method removes a property from an application category in memory. 
     * @param applicationName String - name of the application
     * @param categoryName String - name of the category
     * @param propertyName String - name of the property
     * @exception ConfigurationException if the category or the application does not exist in the <code>Configuration</code> object
     */
    public void removeApplicationProperty(String applicationName, String categoryName, String propertyName) 
    throws ConfigurationException, ServiceException, TaException;
    
    
    /**
     * This method returns the persistence service for the 
     * modelAssociationName in the configuration in memory.
     * @param modelAssociationName String - the name of the model association
     * @return String - the name of the persistence service of the model association
     */
    public String getPersistenceServiceForModelAssociation(String modelAssociationName)
    throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method returns a list of all model associations in the configuration in memory.
     * @return DtoList - the model associations
     */
    public DtoList getAllModelAssociations()
    throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method returns a list of all models referenced in all model 
     * associations in the configuration in memory.
     * @return DtoList - the models
     */
    public DtoList getAllModels()
    throws ConfigurationException, ServiceException, TaException;
    
    /**
     * This method sets the persistence service associated with the given model association 
     * in the configuration in memory.
     * 
     * @param modelAssociationName String - name of the model association
     * @param persistenceServiceName String - name of the persistence service
     */   
    public void setModelAssociationPersistenceService(String modelAssociationName, String persistenceServiceName)
    throws ConfigurationException, ServiceException, TaException;
	
	/**
	 * This method returns the name of the application under which the application is currently running. 
	 * @return applicationName
	 */
	@Override
	public String getApplicationName()
	throws ConfigurationException, ServiceException, TaException;
}
