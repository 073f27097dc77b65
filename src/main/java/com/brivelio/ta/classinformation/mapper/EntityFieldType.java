package com.brivelio.ta.classinformation.mapper;

/**
 * EntityFieldType represents possible types of fields which has to be stored into database
 * in order to keep its state persistently.
 */
public enum EntityFieldType {
  /**
   * Class id field.
   */
  CLASSID,

  /**
   * System field.
   */
  SYSTEM_FIELD,

  /**
   * User defined field.
   */
  USER_DEFINED,

  /**
   * Simple attribute field.
   */
  ATTRIBUTE,

  /**
   * Enum field.
   */
  ENUM,

  /**
   * Association field.
   */
  ASSOCIATION,

  /**
   * Unknown field type.
   */
  UNKNOWN,
}
