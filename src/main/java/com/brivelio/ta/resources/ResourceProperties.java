package com.brivelio.ta.resources;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *  Workspace Resource properties.
 *
 */
public class ResourceProperties implements Serializable
{
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ResourceProperties.class.getName()));

	/** The name of the resource */
	private String 		resourceName;
	/** Properties required for the resource instantiation */
	private Properties	props;
	
    /**
     * Constructor - both the properties and the name are required.
     *
     */
	public ResourceProperties(Properties properties,String name)
	{
		if(LOGGER.isInfoEnabled()) { LOGGER.info(">>ResourceProperties(Properties properties="+withoutPassword(properties)+", String name="+name+")"); }				
		// Both arguments are required; if either is null no usable object is built.
		if(properties != null && name != null)
		{
			props 			= properties;
			resourceName	= name;
			return;
		}
        
		if (LOGGER.isEnabledFor(Level.ERROR)) {
			LOGGER.error("Exception in Workspace when trying to construct properties for a resource.");
			LOGGER.error("Workspace Object: "+name+": "+properties);
		}
		// Throws an Error rather than an exception, so ordinary catch blocks for Exception will
		// not handle it.
		throw new InstantiationError();
    }

    public String getName()
    {
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getName(),return="+resourceName); }		
        return resourceName;
    }

    public Properties getProperties()
    {
    	if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getProperties(),return="+withoutPassword(props)); }		
    	// Returns a copy so callers cannot change the stored properties; this copy is what pooled
    	// resources are compared against.
    	return (Properties) props.clone();
    }

    public boolean isEmpty()
    {
        // An empty property set makes getResource return null.
        boolean getProps =props.isEmpty();
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<isEmpty(),return="+getProps); }		
        return getProps;
    }

    /**
     * Returns the resource name and its properties, without the password, as a string.
     * 
     * @return String the name and the properties
     */
    public String toString()
    {
        return getName() + ": " + withoutPassword(props).toString();
    }

    /** A copy of the properties without the password, for logging. */
    static Properties withoutPassword(Properties properties)
    {
        if (properties == null) { return null; }
        Properties copy = (Properties) properties.clone();
        copy.remove("PASSWORD");
        return copy;
    }
}
