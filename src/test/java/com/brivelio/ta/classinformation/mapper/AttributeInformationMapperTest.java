/*
 * Unit tests for the flag helpers of AttributeInformationMapper, run against Mockito mocks of the
 * class and field information. Each test gets a fresh mapper from beforeMethod and stubs only the
 * field query it checks. Unstubbed boolean queries on a Mockito mock return false, which provides
 * the default cases.
 */
package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.annotation.PrivateData;
import com.brivelio.ta.validation.constraints.Mandatory;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class AttributeInformationMapperTest {
  private EntityClassInformation entityClassInformationMock;
  private EntityField entityFieldMock;
  private AttributeInformationMapper aim;

  @BeforeMethod
  private void beforeMethod() {
    entityClassInformationMock = Mockito.mock(EntityClassInformation.class);
    entityFieldMock =  Mockito.mock(EntityField.class);
    // The class id mock is the field mock itself, whose getValue returns 100, so the constructor
    // computes class id 100.
    Mockito.when(entityClassInformationMock.getClassId()).thenReturn(entityFieldMock);
    Mockito.when(entityFieldMock.getValue()).thenReturn(100);
    // USER_DEFINED makes the constructor create a plain AttributeInformation.
    Mockito.when(entityFieldMock.getFieldType()).thenReturn(EntityFieldType.USER_DEFINED);
    aim = new AttributeInformationMapper(entityClassInformationMock, entityFieldMock);
  }

  @Test
  public void get_mandatory_flag_for_no_mandatory_annotation_is_false() {
    Assert.assertFalse(aim.getMandatoryFlag());
  }

  @Test
  public void get_mandatory_flag_for_mandatory_annotation_is_true() {
    Mockito.when(entityFieldMock.isAnnotationPresent(Mandatory.class.getName())).thenReturn(true);

    Assert.assertTrue(aim.getMandatoryFlag());
  }

  @Test
  public void get_persistent_flag_for_no_transient_annotation_is_true() {
    // isTransient is unstubbed and returns false, so the field counts as persistent.
    Assert.assertTrue(aim.getPersistentFlag());
  }

  @Test
  public void get_persistent_flag_for_transient_annotation_is_false() {
    Mockito.when(entityFieldMock.isTransient()).thenReturn(true);

    Assert.assertFalse(aim.getPersistentFlag());
  }

  @Test
  public void get_static_flag_for_no_static_modifier_is_false() {
    Assert.assertFalse(aim.getStaticFlag());
  }

  @Test
  public void get_static_flag_for_static_modifier_is_true() {
    Mockito.when(entityFieldMock.isStatic()).thenReturn(true);

    Assert.assertTrue(aim.getStaticFlag());
  }

  @Test
  public void get_private_data_flag_for_no_private_annotion_is_false() {
    Assert.assertFalse(aim.getPrivateDataFlag());
  }

  @Test
  public void get_private_data_flag_for_private_annotion_is_true() {
    Mockito.when(entityFieldMock.isAnnotationPresent(PrivateData.class.getName())).thenReturn(true);

    Assert.assertTrue(aim.getPrivateDataFlag());
  }
}
