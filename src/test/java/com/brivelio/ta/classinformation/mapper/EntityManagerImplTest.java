/*
 * Checks which fields of the CarDoor test business object become attributes or user attributes
 * after it is mapped through the shared EntityManager singleton.
 */
package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.test.garage.bo.CarDoor;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class EntityManagerImplTest extends AbstractEntityClassInformationTest
{
    private EntityManager em;
    private ClassInformation classInformation;
    
    @BeforeMethod
    public void beforeMethod() throws EntityMappingException
    {
        em = EntityManagerImpl.getEntityManager();
        // Runs before every test against the same singleton; remapping CarDoor replaces its entry,
        // because postRead accepts a repeated id that carries the same class name.
        classInformation = em.mapBO( CarDoor.class );
    }
    
    @Test
    public void class_info_contains_attribute_field()
    {
         Assert.assertTrue( classInformation.hasAttribute( "colour", false ) );
    }
    
    @Test
    public void class_info_includes_transient_attribute_field()
    {
        // myPlanID is expected among the user attributes but not among the plain attributes.
        Assert.assertFalse( classInformation.hasAttribute( "myPlanID", false ) );
        Assert.assertTrue( classInformation.hasUserAttribute( "myPlanID", false ) );
    }
    
    @Test
    public void class_info_excludes_static_field()
    {
         // A static field must be absent from both lists.
         Assert.assertFalse( classInformation.hasAttribute( "MY_STATIC_ATTRIBUTE", false ) );
         Assert.assertFalse( classInformation.hasUserAttribute( "MY_STATIC_ATTRIBUTE", false ) );
    }
    
    @Test
    public void class_info_excludes_transient_static_field()
    {
         Assert.assertFalse( classInformation.hasAttribute( "MY_STATIC_TRANSIENT_ATTRIBUTE", false ) );
         Assert.assertFalse( classInformation.hasUserAttribute( "MY_STATIC_TRANSIENT_ATTRIBUTE", false ) );
    }
    
    @Test
    public void class_info_includes_system_field()
    {
         // serialVersionUID is expected in neither list.
         Assert.assertFalse( classInformation.hasAttribute( "serialVersionUID", false ) );
         Assert.assertFalse( classInformation.hasUserAttribute( "serialVersionUID", false ) );
    }    
}
