package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.classinformation.BoProperties;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.test.garage.bo.CarDoor;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * ClassInformationMapperTest.
 *
 */
public class ClassInformationMapperTest extends AbstractEntityClassInformationTest {
  /**
   * EntityReader object reading the business object, which will be mapped to <code>EntityClassInformation</code>
   * object.
   */
  private EntityReader er;

  /**
   * EntityClassInformation object which will be mapped to <code>ClassInformation</code> object.
   */
  private EntityClassInformation entityClassInformation;

  /**
   * ClassInformation object to which <code>EntityClassInformation</code> object was mapped.
   */
  private ClassInformation classInformation;

  /**
   * Initializes test environment.
   */
  @BeforeMethod
  public void beforeMethod() throws EntityClassInformationException, IllegalArgumentException, SecurityException,
      ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
    // Reader and mapper are rebuilt before every test, so no test sees another's ClassInformation.
    this.er = new EntityReader(CarDoor.class);
    this.entityClassInformation = er.readEntity();

    ClassInformationMapper classInformationMapper = new ClassInformationMapper(entityClassInformation);
    this.classInformation = classInformationMapper.convertToClassInformation();
  }

  /**
   * Asserts that entity converting to class information object sets bo properties.
   */
  @Test
  public void convert_to_class_info_bo_properties_are_set() {
    BoProperties boProperties = classInformation.getBoProperties();

    Assert.assertEquals(classInformation.getName(), "CarDoor");
    // "CarDoor" is only 7 characters and would be kept whole by the fallback, so "DOOR" can only
    // come from the FKShortName annotation path.
    Assert.assertEquals(boProperties.getColumnName(), "DOOR");
    Assert.assertEquals(boProperties.getPackageName(), "com.brivelio.ta.test.garage.bo");
    Assert.assertTrue(boProperties.getPersistent());
    // No interfaces yields an empty string, not null.
    Assert.assertTrue(boProperties.getInterfacesImplements().isEmpty());
    // True only when the Partitioned annotation is present on CarDoor.
    Assert.assertTrue(boProperties.getPartitioned());
    Assert.assertFalse(boProperties.getAbstract());
    Assert.assertFalse(boProperties.getMetaData());
    Assert.assertFalse(boProperties.isInternal());
  }

  /**
   * Asserts that attribute field is included in class information object.
   */
  @Test
  public void convert_to_class_includes_attribute_field() {
    Assert.assertTrue(classInformation.hasAttribute("colour", false));
  }

  /**
   * Asserts that user transient field is included in class information object.
   */
  @Test
  public void convert_to_class_info_includes_transient_field() {
    // A transient field must appear among the user attributes and not among the basic attributes.
    Assert.assertFalse(classInformation.hasAttribute("myPlanID", false));
    Assert.assertTrue(classInformation.hasUserAttribute("myPlanID", false));
  }

  /**
   * Asserts that static field is not included in class information object.
   */
  @Test
  public void convert_to_class_info_excludes_static_field() {
    Assert.assertFalse(classInformation.hasAttribute("MY_STATIC_ATTRIBUTE", false));
    // Static fields are excluded from both maps, even though user-attribute conversion still
    // processes them.
    Assert.assertFalse(classInformation.hasUserAttribute("MY_STATIC_ATTRIBUTE", false));
  }

  /**
   * Asserts that static transient field is not included in class information object.
   */
  @Test
  public void convert_to_class_info_excludes_static_transient_field() {
    Assert.assertFalse(classInformation.hasAttribute("MY_STATIC_TRANSIENT_ATTRIBUTE", false));
    Assert.assertFalse(classInformation.hasUserAttribute("MY_STATIC_TRANSIENT_ATTRIBUTE", false));
  }

  /**
   * Asserts that system field is not included in class information object.
   */
  @Test
  public void convert_to_class_info_excludes_system_field() {
    Assert.assertFalse(classInformation.hasAttribute("serialVersionUID", false));
  }
}
