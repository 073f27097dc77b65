/*
 * Supplies bean metadata for the enum admin resource. The descriptor carries only a display name,
 * and the property and method descriptor arrays are empty, so introspection reports no properties
 * or operations.
 */
package com.brivelio.ta.enums.resources;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

/**
 * Bean Info for EnumAdminImpl.
 */

public class EnumAdminImplBeanInfo {

  protected Class getBeanClass() {
      return null;
  }

  public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor bd = new BeanDescriptor(null);
      // The label comes from displayName(), so a subclass that overrides it changes the
      // descriptor's name too.
      bd.setDisplayName(displayName());
      return bd;
  }

  public BeanInfo[] getAdditionalBeanInfo() {
      return null;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
      return new PropertyDescriptor[0];
  }

  public MethodDescriptor[] getMethodDescriptors() {
      return new MethodDescriptor[0];
  }

  public String displayName() {
      return "EnumAdmin Resource";
  }
}
