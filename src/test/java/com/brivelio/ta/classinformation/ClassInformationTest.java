/*
 * Checks the starting state left by both ClassInformation constructors: the attribute, extension,
 * relationship, enum, method and derived-class holders are created, while descriptive fields and
 * XML namespace values stay null and the boxo flag is false. The second test also shows that the
 * name passed to the two-argument constructor is reported by both getName and getClassName.
 */
package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.Neighbourhood;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ClassInformationTest {
    @Test
    public void constructor_noargs_initializes_members() {
        // With no arguments, every name-like value, including getClassName, stays null, and
        // getFieldsMap and getBoProperties are null even though the other holders are non-null.
        ClassInformation ci = new ClassInformation();
        Assert.assertNull(ci.getId());
        Assert.assertNull(ci.getName());
        Assert.assertNull(ci.getShortName());
        Assert.assertNull(ci.getLocation());
        Assert.assertNull(ci.getNeighbourhood());
        Assert.assertNotNull(ci.getAttributeInformationMap());
        Assert.assertNotNull(ci.getAttributeInformationSetPerDataType());
        Assert.assertNotNull(ci.getExtensionInformationsMap());
        Assert.assertNotNull(ci.getRelInformationsMap());
        Assert.assertNotNull(ci.getEnumInformationList());
        Assert.assertNotNull(ci.getEnumInformationList());
        Assert.assertNotNull(ci.getMethodInformationsList());
        Assert.assertNotNull(ci.getImmediateDerivedList());
        Assert.assertNotNull(ci.getAllDerivedList());
        Assert.assertNull(ci.getClassName());
        Assert.assertNull(ci.getFieldsMap());
        Assert.assertNull(ci.getBoProperties());
        Assert.assertNull(ci.getFileName());
        Assert.assertNull(ci.getXmlns());
        Assert.assertNull(ci.getXmlnsXsi());
        Assert.assertNull(ci.getXsiSchemaLocation());
        Assert.assertFalse(ci.isBoxo());
    }

    @Test
    public void constructor_withargs_initializes_members() {
        // An empty Neighbourhood is enough here, because the test only checks that
        // getNeighbourhood returns an equal object.
        Neighbourhood neighbourhood = new Neighbourhood();
        String className = "myClassName";
        // The single className value feeds two getters, so with "myClassName" both getName and
        // getClassName return "myClassName", while id, short name and location are still left
        // null.
        ClassInformation ci = new ClassInformation(className, neighbourhood);
        Assert.assertNull(ci.getId());
        Assert.assertNull(ci.getShortName());
        Assert.assertNull(ci.getLocation());
        Assert.assertEquals(ci.getName(), className);
        Assert.assertEquals(ci.getNeighbourhood(), neighbourhood);
        Assert.assertEquals(ci.getClassName(), className);
        Assert.assertNotNull(ci.getAttributeInformationMap());
        Assert.assertNotNull(ci.getAttributeInformationSetPerDataType());
        Assert.assertNotNull(ci.getExtensionInformationsMap());
        Assert.assertNotNull(ci.getRelInformationsMap());
        Assert.assertNotNull(ci.getEnumInformationList());
        Assert.assertNotNull(ci.getEnumInformationList());
        Assert.assertNotNull(ci.getMethodInformationsList());
        Assert.assertNotNull(ci.getImmediateDerivedList());
        Assert.assertNotNull(ci.getAllDerivedList());
        // As in the no-argument case, getFieldsMap and getBoProperties stay null, so passing a
        // name and neighbourhood does not build them.
        Assert.assertNull(ci.getFieldsMap());
        Assert.assertNull(ci.getBoProperties());
        Assert.assertNull(ci.getFileName());
        Assert.assertNull(ci.getXmlns());
        Assert.assertNull(ci.getXmlnsXsi());
        Assert.assertNull(ci.getXsiSchemaLocation());
        Assert.assertFalse(ci.isBoxo());
    }
}
