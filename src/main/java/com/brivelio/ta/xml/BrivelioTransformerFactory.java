/*
 * Returns a TransformerFactory, preferring Saxon from this class's class loader and falling back
 * to the JAXP default on TransformerFactoryConfigurationError. No features are set on the result.
 */
package com.brivelio.ta.xml;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;

public class BrivelioTransformerFactory {

    private static final Logger LOGGER = Logger.getLogger(BrivelioTransformerFactory.class);

    public static final String PREFERRED_FACTORY_CLASS = "net.sf.saxon.TransformerFactoryImpl";

    public static TransformerFactory newInstance()
    {
        TransformerFactory tf = null;
        try {
            // Only TransformerFactoryConfigurationError triggers the fallback; anything else
            // thrown here propagates to the caller.
            tf = TransformerFactory.newInstance(PREFERRED_FACTORY_CLASS, BrivelioTransformerFactory.class.getClassLoader());
        } catch (final TransformerFactoryConfigurationError e) {
            LOGGER.warn("Failed to get preferred transformer : " + PREFERRED_FACTORY_CLASS);
            tf = TransformerFactory.newInstance();
        }
        return tf;
    }
}
