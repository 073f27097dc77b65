/*
 * Builds a SAXParserFactory the same way as the DOM factory: Xerces is preferred through this
 * class's class loader, with a fallback to the JAXP default. The same external entity, external
 * DTD and XInclude features are switched off. Namespace awareness is left at the implementation
 * default.
 */
package com.brivelio.ta.xml;

import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

public class BrivelioSAXParserFactory {

    private static final Logger LOGGER = Logger.getLogger(BrivelioSAXParserFactory.class);

    static final String PREFERRED_SAX_READER_FACTORY = "org.apache.xerces.jaxp.SAXParserFactoryImpl";

    public static SAXParserFactory newInstance() {
        SAXParserFactory reader = null;

        try {
            // Any Throwable from the preferred lookup, including class loading errors, triggers
            // the fallback.
            reader = javax.xml.parsers.SAXParserFactory.newInstance(PREFERRED_SAX_READER_FACTORY, BrivelioSAXParserFactory.class.getClassLoader());
        } catch (final Throwable e) {
            LOGGER.warn("Failed to get preferred SAX Reader factory : " + PREFERRED_SAX_READER_FACTORY);
            reader = javax.xml.parsers.SAXParserFactory.newInstance();
        }

        // Do not resolve external entities or load external DTDs
        setFeature(reader, "http://xml.org/sax/features/external-general-entities", false);
        setFeature(reader, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeature(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        reader.setXIncludeAware(false);

        return reader;
    }

    /**
     * Catches every Exception, which covers the SAXNotRecognizedException and
     * SAXNotSupportedException that setFeature declares, and only logs it.
     */
    private static void setFeature(final SAXParserFactory factory, final String feature, final boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (final Exception e) {
            LOGGER.warn("SAX parser factory does not support feature : " + feature);
        }
    }

}
