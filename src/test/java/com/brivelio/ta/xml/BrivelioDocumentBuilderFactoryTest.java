/*
 * Passes only when newInstance returns the preferred Xerces factory class itself, so a silent
 * fallback to the platform default fails it.
 */
package com.brivelio.ta.xml;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assert;
import org.junit.Test;

public class BrivelioDocumentBuilderFactoryTest {
    @Test
    public void testPreferredDocumentBuilderFactory() {
        final DocumentBuilderFactory dbf = BrivelioDocumentBuilderFactory.newInstance();

        Assert.assertEquals(BrivelioDocumentBuilderFactory.PREFERRED_DOCUMENT_BUILDER_FACTORY, dbf.getClass().getName());
    }
}
