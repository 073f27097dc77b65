package com.brivelio.ta.resources;

import com.brivelio.ta.util.LogUtils;

import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *  This class defines an abstract resource.
 *  A resource will be an external source and need a parameter factory to instantiate each external
 *  resource. For e.g., a persistence layer component can use a JDBC connection resource and a integration 
 *  layer can use a EAI connection resource etc
 *
 */
public abstract class Resource implements IResource
{
	/**
	 * All trace output in this class is at INFO and guarded, so string building costs nothing when
	 * INFO is off.
	 */
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Resource.class.getName()));

    /**
     * Starts empty so toString and getProperties are non-null before initialise runs, but
     * setProperties may still store null.
     */
    private Properties				properties 				= new Properties();
    private String 					resourceName;

    public Resource()
    {
    
        if(LOGGER.isInfoEnabled()) {	LOGGER.info(">>Resource()"); }		
    }

    /**
     *  Initializes the resource information -- done after
     *  object creation for flexibility.
     *
     *  @return true if the resource special properties are initialise
     *          false otherwise
     */
    public boolean initialise(ResourceProperties properties)
    {
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>initialise(ResourceProperties properties)="+properties+")"); }		
        // Throws NullPointerException if properties is null; the context never passes null here.
        this.resourceName 	= properties.getName();
    	// Stores the copy returned by ResourceProperties, so the caller's later edits do not alter
    	// this resource's identity in the pool.
    	setProperties(properties.getProperties());
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<return true"); }		
        // Always reports success; the context ignores the return value.
        return true;
    }
    
    /**
     *  Returns the name specified with the resource.
     *
     *  @return resourceName of the resource.
     */
    final public String getName()
    {
    	if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getName(),return="+resourceName); }	
    	
        return this.resourceName;
    }

    /**
     * Gets the properties of this object.
     * 
     * @return the properties
     */
    final public Properties		getProperties()
    {
    	if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getProperties(),return="+ResourceProperties.withoutPassword(properties)); }
    	return properties;
    }

    /**
     * Sets the properties of this object.
     * 
     * @param properties the properties to set
     */
    final public void setProperties(Properties properties)
    {
    	if(LOGGER.isEnabledFor(Level.INFO)) { LOGGER.info(">>setProperties(properties)="+ResourceProperties.withoutPassword(properties)+")"); }		
    	this.properties = properties;
    }

    /**
     *  Returns a textual description of this resource.
     *
     *  @return a textual description of this object
     */
    public String toString()
    {	
        // The name is null until initialise has run.
        StringBuffer s = new StringBuffer();
        s.append(" Name  = [" + this.getName()  +"]");
        s.append(" Class = [" + getClass().getName() +"]");
        
        Properties p = null;
        if(null != ( p = getProperties()))
        {
            s.append(" Properties = [" + p.toString() + "]");
        }
        
        return s.toString();
    }
}
