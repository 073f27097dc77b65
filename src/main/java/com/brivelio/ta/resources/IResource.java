package com.brivelio.ta.resources;

import java.util.Properties;

/**
 *  This interface defines the contract for all external resources.
 *  A resource will be an external source and need a argument factory to instantiate each external
 *  resource. For e.g., a persistence layer component can use a JDBC connection resource and a integration 
 *  layer can use a EAI connection resource etc
 *
 */
public interface IResource
{
    /**
     * Key name for a resource's name; nothing in these classes reads or writes it.
     */
    public static final String RESOURCE_NAME = "resource.name";

    
    /**
     *  Initialises the resource for use.
     *  @return boolean indicating success or failure.
     */
    abstract public boolean 		initialise(ResourceProperties properties);

    /**
     *  Gets resource's name.
     *  @return The name of this resource.
     */
    abstract public String 			getName();
    
    /**
     * Gets the properties of this object.
     * 
     * @return the properties
     */
    abstract public Properties		getProperties();
    
    /**
     * Sets the properties of this object.
     * 
     * @param properties the properties to set
     */
    abstract public void			setProperties(Properties properties);
}
