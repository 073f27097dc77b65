/*
 * Builds a DOM DocumentBuilderFactory. It prefers the Xerces implementation, loaded through this
 * class's class loader, and falls back to the JAXP default lookup if that fails. Each returned
 * factory is namespace aware, with external general and parameter entities, external DTD loading
 * and XInclude switched off. A feature the implementation rejects is logged and skipped rather
 * than failing the call, so the factory can come back without that setting.
 */
package com.brivelio.ta.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;

public class BrivelioDocumentBuilderFactory {

    private static final Logger LOGGER = Logger.getLogger(BrivelioDocumentBuilderFactory.class);

    /**
     * Package-private so the test can compare it with the class name of the returned factory.
     */
    static final String PREFERRED_DOCUMENT_BUILDER_FACTORY = "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl";

    public static DocumentBuilderFactory newInstance() {

        DocumentBuilderFactory dbf = null;

        try {
            // A missing or unloadable class surfaces as FactoryConfigurationError, an Error rather
            // than an Exception, which is why both are caught.
            dbf = DocumentBuilderFactory
                    .newInstance(PREFERRED_DOCUMENT_BUILDER_FACTORY, BrivelioDocumentBuilderFactory.class.getClassLoader());
        } catch (final Exception | FactoryConfigurationError e) {
            LOGGER.warn("Failed to get preferred document builder factory : " + PREFERRED_DOCUMENT_BUILDER_FACTORY);
            dbf = DocumentBuilderFactory.newInstance();
        }

        // Make the factory namespace aware
        dbf.setNamespaceAware(true);

        // Do not resolve external entities or load external DTDs
        setFeature(dbf, "http://xml.org/sax/features/external-general-entities", false);
        setFeature(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setXIncludeAware(false);

        return dbf;
    }

    /**
     * Swallows ParserConfigurationException after a warning, so callers never learn whether a
     * feature was actually applied.
     */
    private static void setFeature(final DocumentBuilderFactory dbf, final String feature, final boolean value) {
        try {
            dbf.setFeature(feature, value);
        } catch (final ParserConfigurationException e) {
            LOGGER.warn("Document builder factory does not support feature : " + feature);
        }
    }
}
