package com.brivelio.ta.classinformation.mapper;

/**
 * EntityFieldRelType is one of the EJB 3.0 possible relationship type.
 */
public enum EntityFieldRelType {
  /**
   * NONE is the default value of relType for fields that have no relationship.
   */
  NONE,
  ONE_TO_ONE_UNI_DIRECTIONAL,
  ONE_TO_ONE_BI_DIRECTIONAL,
  ONE_TO_MANY_UNI_DIRECTIONAL,
  ONE_TO_MANY_BI_DIRECTIONAL,
  MANY_TO_ONE_UNI_DIRECTIONAL,
  MANY_TO_ONE_BI_DIRECTIONAL,
  MANY_TO_MANY_BI_DIRECTIONAL,
  MANY_TO_MANY_UNI_DIRECTIONAL,
}
