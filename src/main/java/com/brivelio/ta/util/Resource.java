/*
 * Lazily creates one shared Resource and loads resource bundles by name through
 * ResourceBundle.getBundle.
 */
package com.brivelio.ta.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Resource
{
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(Resource.class.getName()));
	
    //Note: We need the Resource class to be thread-safe and to only allow one instance
	private static volatile Resource resource = null;
    private String language = "en";
    private String country = "IE";

    Resource()
    {
	}

    public static Resource getInstance()
    {
    	// This unsynchronized test skips locking once the instance exists. initResourceInstance
    	// tests again under the class lock, so concurrent first callers create only one instance.
    	if(resource == null)
    	{
    		initResourceInstance();
    	}
        return resource;
    }
    
    private static synchronized void initResourceInstance()
    {
    	if(resource == null)
    	{
        resource = new Resource();
    	}
    }

    public ResourceBundle getResource(final String bundle)
    {
        // Stays null when the bundle is missing, so callers must check the result. language and
        // country appear only in the log text, and getBundle uses the default locale.
        ResourceBundle messages = null;
        try
        {
          messages = ResourceBundle.getBundle(bundle);
        }
        catch(MissingResourceException mre)
        {
            if (logger.isEnabledFor(Level.INFO))
                logger.info("Cound not found \"" + bundle + "_" + language + "_" + country + ".properties\": Using default properties file.");
        }

        return messages;
    }
}
