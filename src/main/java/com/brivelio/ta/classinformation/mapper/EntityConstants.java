package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.TaBusinessEntity;

/**
 * EntityConstants is a class which holds values for all constants
 * used in entity mapper.
 */
public class EntityConstants {

  /**
   * Name of the class id field within classes.
   */
  public static final String CLASSID_FIELD_NAME = "CLASSID";

  /**
   * Name of the class id getter looked up on business entities.
   */
  public static final String CLASSID_GETTER_NAME = "getClassId";

  /**
   * Name of field which holds UID.
   */
  public static final String UID_FIELD_NAME = "serialVersionUID";

  /**
   * Name of field which holds domain id of an enum.
   */
  public static final String DOMAINID_FIELD_NAME = "DOMAIN_ID";

  /**
   * Constants for database meta-data used within mapper.
   * Every database table has name maximum 40 chars long.
   */
  public final static int TABLE_NAME_MAX_LENGTH = 40;
  /**
   * Column names can be at most 8 characters long.
   */
  public final static int COLUMN_NAME_MAX_LENGTH = 8;

  /**
   * Default length of each column in database. It's going to be adapted to java types by mapper.
   */
  public static final int DEFAULT_WIDTH = 0;
  /**
   * These widths are used when a field gives no width of its own. DEFAULT_WIDTH of 0 marks "not
   * set" until the mapper picks a width for the Java type.
   */
  public static final int STRING_DEFAULT_WIDTH = 20;
  public static final int INTEGER_DEFAULT_WIDTH = 10;
  public static final int BIGDECIMAL_DEFAULT_WIDTH = 28;
  public static final int BLOB_DEFAULT_WIDTH = 47000;

  /**
   * Default scale of column.
   */
  public static final int DEFAULT_SCALE = 0;
  /**
   * With a width of 28 and a scale of 6, a BigDecimal column keeps 22 digits before the decimal
   * point.
   */
  public static final int BIGDECIMAL_DEFAULT_SCALE = 6;

  /**
   * Getters are named predefined way. So, in order to detect if some method is a getter or setter
   * then these constants are used.
   */
  public static final String GETTER_PREFIX = "get";
  /**
   * Boolean getters may use "is" in place of "get".
   */
  public static final String GETTER_BOOLEAN_PREFIX = "is";
  public static final String SETTER_PREFIX = "set";

  /**
   * Constants for Java types within mapper.
   */
  public static final String BOOLEAN_TYPE = "boolean";
  public static final String INT_TYPE = "int";
  public static final String LONG_TYPE = "long";

  /**
   * Name of the typeless business entity class.
   */
  public static final String TYPELESS_CLASS_NAME = TaBusinessEntity.class.getName();

  /**
   * Separator between prefix and suffix of a key.
   */
  public final static String SEPARATOR = ".";

  /**
   * Names of AspectJ-generated members which the mapper has to skip:
   * 1. Fields whose name starts with "ajc$tjp_".
   * 2. The static boolean field "$assertionsDisabled".
   * 3. Methods starting with "ajc$" and methods containing "_aroundBody".
   */
  public static final String ASPECT_ASSERTION_FIELD_NAME_1 = "ajc$tjp_";
  /**
   * The compiler adds this field to classes that use assert statements, so it is skipped along
   * with the AspectJ members.
   */
  public static final String ASPECT_ASSERTION_FIELD_NAME_2 = "$assertionsDisabled";
  public static final String ASPECT_ASSERTION_METHOD_NAME_1 = "ajc$";
  public static final String ASPECT_ASSERTION_METHOD_NAME_2 = "_aroundBody";
}
