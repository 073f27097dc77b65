/*
 * Passes only when newInstance returns the preferred Xerces SAXParserFactory class, so reaching
 * the fallback to the JAXP default makes it fail.
 */
package com.brivelio.ta.xml;

import javax.xml.parsers.SAXParserFactory;

import junit.framework.Assert;

import org.junit.Test;
import org.xml.sax.SAXException;

public class BrivelioSAXParserFactoryTest {
    @Test
    public void testPreferredSaxReader() throws SAXException {
        final SAXParserFactory parser = BrivelioSAXParserFactory.newInstance();

        Assert.assertEquals(BrivelioSAXParserFactory.PREFERRED_SAX_READER_FACTORY, parser.getClass().getName());
    }
}
