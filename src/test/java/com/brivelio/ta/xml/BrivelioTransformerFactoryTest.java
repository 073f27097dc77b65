/*
 * Fails if newInstance fell back to the JAXP default instead of returning the preferred Saxon
 * factory class.
 */
package com.brivelio.ta.xml;

import javax.xml.transform.TransformerFactory;

import junit.framework.Assert;

import org.junit.Test;

public class BrivelioTransformerFactoryTest
{
    @Test
    public void testSaxonReturned()
    {
        final TransformerFactory tf = BrivelioTransformerFactory.newInstance();
        Assert.assertEquals(BrivelioTransformerFactory.PREFERRED_FACTORY_CLASS, tf.getClass().getName());
    }
}
