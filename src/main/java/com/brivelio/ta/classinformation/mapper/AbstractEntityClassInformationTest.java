/*
 * Shared string constants for entity class information tests to extend: the first two hold their
 * own names as values, and the rest hold field names that tests look up by reflection, such as
 * "colour", "serialVersionUID" and "car".
 */
package com.brivelio.ta.classinformation.mapper;

/**
 * Utility class to be extended with constants used in TA Entity class information tests.
 */
abstract class AbstractEntityClassInformationTest
{
    protected static final String MY_STATIC_ATTRIBUTE = "MY_STATIC_ATTRIBUTE";

    protected static final String MY_STATIC_TRANSIENT_ATTRIBUTE = "MY_STATIC_TRANSIENT_ATTRIBUTE";

    protected static final String MY_ATTRIBUTE_FIELD_NAME = "colour";

    protected static final String MY_TRANSIENT_ATTRIBUTE_FIELD_NAME = "myPlanID";

    protected static final String MY_ENUM_FIELD_NAME = "myAccountStatus";

    protected static final String KNOWN_SYSTEM_DEFINED_FIELD_NAME = "serialVersionUID";

    protected static final String KNOWN_ENUM_FIELD_NAME = "language";

    protected static final String KNOWN_ASSOCIATION_FIELD_NAME = "car";
}
