/*
 * Builds a CommonAttributeInformation description of one entity field from the field's declared
 * type, annotations and modifiers, and from the accessor methods recorded for its class. The
 * constructor picks the concrete information object by field type (plain attribute or enum) and
 * records the declared Java type. convertToAttributeInformation then fills in names, visibilities,
 * flags, the type name, width, scale and numeric bounds, plus enum domain data for enum fields.
 * Every helper reads the single entityField held by the mapper, and accessor lookups go through
 * the method map of the inherited entityClassInformation, so one mapper serves exactly one field.
 */
package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.PrivateData;
import com.brivelio.ta.bo.annotation.XMLStorable;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.EnumAttributeInformation;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.types.TaBlob;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.validation.constraints.Mandatory;
import com.brivelio.ta.validation.constraints.PercentageDigits;

import java.math.BigDecimal;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.Digits;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * Each instance maps one field. convertToAttributeInformation fills and returns the object created
 * in the constructor, so a second call overwrites the values set by the first.
 */
public class AttributeInformationMapper extends EntityMapper {

    private final EntityField entityField;
    /**
     * Created in the constructor as either AttributeInformation or EnumAttributeInformation, and
     * filled in place by the conversion rather than replaced.
     */
    private final CommonAttributeInformation attributeInformation;

    protected AttributeInformationMapper(EntityClassInformation entityClassInformation, EntityField entityField)
            throws EntityClassInformationException, ClassInformationException {
        super(entityClassInformation);

        this.entityField = entityField;

        EntityFieldType fieldType = entityField.getFieldType();
        Class<?> javaFieldTypeClass = entityField.getDeclaredType();
        // The attribute name has its first character upper-cased, while setDatabaseName later uses
        // the raw field name.
        String name = capitaliseFirstCharacter(entityField.getName());
        // The class id value is narrowed to int, as the information constructors take it.
        int classId = (int) entityClassInformation.getClassId().getValue();

        // USER_DEFINED and ATTRIBUTE fields both become plain AttributeInformation, and ENUM
        // fields become EnumAttributeInformation. Any other field type is rejected with an
        // exception naming the field.
        if (fieldType == EntityFieldType.USER_DEFINED || fieldType == EntityFieldType.ATTRIBUTE) {
            attributeInformation = new AttributeInformation(name, classId);
        }
        else if (entityField.getFieldType() == EntityFieldType.ENUM) {
            attributeInformation = new EnumAttributeInformation(name, classId);
        }
        else {
            throw new EntityClassInformationException(
                    entityClassInformation.getExceptionMessagePrefix() + "Cannot initialise 'attributeInformation'" +
                    " object for field '" + entityField.getName() + "'!");
        }

        attributeInformation.setDeclaredType(javaFieldTypeClass);
    }

    /**
     * Fills the object built by the constructor and returns that same instance. The visibility
     * helpers throw when a non-USER_DEFINED field lacks a getter or setter, which leaves the
     * object partly filled.
     */
    public CommonAttributeInformation convertToAttributeInformation() throws EntityClassInformationException {

        attributeInformation.setDisplayName(getDisplayName());
        attributeInformation.setDescription(getDescription(entityField));
        attributeInformation.setDatabaseName(entityField.getName());
        attributeInformation.setVisibility(getVisibility(entityField));

        // For a USER_DEFINED field with no getter, the helper returns the literal "default", and
        // in that case the read visibility is left unset. The change visibility below follows the
        // same rule.
        String readVisibility = getReadVisibility();
        if (readVisibility != "default") {
            attributeInformation.setReadVisibility(readVisibility);
        }

        String changeVisibility = getChangeVisibilty();
        if (changeVisibility != "default") {
            attributeInformation.setChangeVisibility(changeVisibility);
        }

        attributeInformation.setMandatory(getMandatoryFlag());
        attributeInformation.setPersistent(getPersistentFlag());
        attributeInformation.setStatic(getStaticFlag());
        // Extension and external are fixed to false for every field mapped here.
        attributeInformation.setExtension(false);
        attributeInformation.setExternal(false);
        attributeInformation.setPrivateData(getPrivateDataFlag());
        attributeInformation.setType(getTypeName());

        // Width, scale, bounds and the XML flag are set through the AttributeInformation type for
        // both plain and enum fields.
        AttributeInformation aInformation = (AttributeInformation) attributeInformation;
        aInformation.setWidth(getWidth());
        aInformation.setScale(getScale());
        aInformation.setMin(getMin());
        aInformation.setMax(getMax());
        aInformation.setXmlStorable(entityField.isAnnotationPresent(XMLStorable.class.getName()));

        EntityFieldType fieldType = entityField.getFieldType();
        // Enum domain id and name are copied only for ENUM fields, and the domain id is narrowed
        // to int.
        if (fieldType == EntityFieldType.ENUM) {
            EnumAttributeInformation eInformation = (EnumAttributeInformation) attributeInformation;

            int enumDomainId = (int)entityField.getEnumDomainId();
            eInformation.setEnumDomainId(enumDomainId);

            String domainName = entityField.getEnumDomainName();
            eInformation.setEnumDomainName(domainName);
        }

        return attributeInformation;
    }

    /**
     * Returns the display name from the field's Caption annotation, or an empty string
     * if the field has no Caption annotation.
     */
    protected String getDisplayName() throws EntityClassInformationException {

        String displayName;

        boolean captionAnnotationPresent = entityField.isAnnotationPresent(Caption.class.getName());

        if (!captionAnnotationPresent) {
            displayName = "";
        }
        else {
            Object value = entityField.getAnnotationElementValue(Caption.class.getName(), "displayName");
            displayName = (String) value;
        }

        return displayName;
    }

    /**
     * Finds the getter with getGetterOrSetterMethod(true) and returns its visibility from
     * getMemberVisibility. A missing getter is an error for every field type except USER_DEFINED,
     * which gets the marker "default" instead.
     */
    private String getReadVisibility() throws EntityClassInformationException {
        String entityFieldName = entityField.getName();
        EntityFieldType fieldType = entityField.getFieldType();

        EntityMethod entityMethod = getGetterOrSetterMethod(true);

        if (entityMethod == null && fieldType != EntityFieldType.USER_DEFINED) {
            throw new EntityClassInformationException(
                    entityClassInformation.getExceptionMessagePrefix() + "There is no getter method for '" +
                    entityFieldName + "' field!");
        }
        else if (entityMethod == null && fieldType == EntityFieldType.USER_DEFINED) {
            return "default";
        }

        return getMemberVisibility(entityMethod);
    }

    /**
     * Works like getReadVisibility, but for the setter. A missing setter throws unless the field
     * is USER_DEFINED, which yields "default".
     */
    private String getChangeVisibilty() throws EntityClassInformationException {

        String entityFieldName = entityField.getName();
        EntityFieldType fieldType = entityField.getFieldType();

        EntityMethod entityMethod = getGetterOrSetterMethod(false);

        if (entityMethod == null && fieldType != EntityFieldType.USER_DEFINED) {
            throw new EntityClassInformationException(
                    entityClassInformation.getExceptionMessagePrefix() + "There is no setter method for '" +
                    entityFieldName + "' field!");
        }
        else if (entityMethod == null && fieldType == EntityFieldType.USER_DEFINED) {
            return "default";
        }

        return getMemberVisibility(entityMethod);
    }

    /**
     * The flag helpers are package-private, so the test class in the same package can call them
     * directly.
     */
    boolean getMandatoryFlag() {
        return entityField.isAnnotationPresent(Mandatory.class.getName());
    }

    /**
     * A field counts as persistent exactly when it is not transient.
     */
    boolean getPersistentFlag() {
        return !entityField.isTransient();
    }

    boolean getStaticFlag() {
        return entityField.isStatic();
    }

    boolean getPrivateDataFlag() {
        return entityField.isAnnotationPresent(PrivateData.class.getName());
    }

    /**
     * Maps the declared Java type to an attribute type name. Primitives match by their
     * Class.getName form ("boolean", "long", "int"), and wrappers and other types match by full
     * class name. An XMLStorable field keeps its raw class name whatever its type, so a String
     * field annotated XMLStorable gives "java.lang.String" rather than "String". Any type not
     * listed gives null.
     */
    private String getTypeName() {
        String typeName;

        String declaredTypeName = entityField.getDeclaredType().getName();
        boolean isXmlStorable = entityField.isAnnotationPresent(XMLStorable.class.getName());

        if (isXmlStorable) {
            typeName = declaredTypeName;
        }
        else if ((declaredTypeName.equals(Boolean.class.getName())) ||
                (declaredTypeName.equals("boolean"))) {
            typeName = "Boolean";
        }
        else if (declaredTypeName.equals(Long.class.getName()) ||
                (declaredTypeName.equals("long"))) {
            typeName = "SignedLongInteger";
        }
        else if ((declaredTypeName.equals(Integer.class.getName())) ||
                (declaredTypeName.equals("int"))) {
            typeName = "SignedInteger";
        }
        else if (declaredTypeName.equals(String.class.getName())) {
            typeName = "String";
        }
        else if ((declaredTypeName.equals(Xml.class.getName())) ||
                (XmlObject.class.isAssignableFrom(entityField.getDeclaredType()))) {
            typeName = "XML";
        }
        else if (declaredTypeName.equals(BigDecimal.class.getName())) {
            typeName = "BigDecimal";
        }
        else if (declaredTypeName.equals(TaEnum.class.getName())) {
            typeName = "Enum";
        }
        else if (declaredTypeName.equals(Money.class.getName())) {
            typeName = "Money";
        }
        else if (declaredTypeName.equals(TaBlob.class.getName())) {
            typeName = "Blob";
        }
        else if (declaredTypeName.equals(DateTime.class.getName())) {
            typeName = "Date";
        }
        else if (declaredTypeName.equals(DateOnly.class.getName())) {
            typeName = "DateOnly";
        }
        else {
            typeName = null;
        }

        return typeName;
    }

    private int getWidth() {
        String declaredTypeName = entityField.getDeclaredType().getName();

        int width;

        if (declaredTypeName.equals(String.class.getName())) {

            Object value = entityField.getAnnotationElementValue(Size.class.getName(), "max");
            if (value != null) {
                // The element is unboxed through an int cast, so it must be an Integer when
                // present.
                width = (int) value;
            }
            else {
                width = EntityConstants.STRING_DEFAULT_WIDTH;
            }
        }
        else if (declaredTypeName.equals(Long.class.getName()) ||
                (declaredTypeName.equals("long")) ||
                (declaredTypeName.equals(Integer.class.getName())) ||
                (declaredTypeName.equals("int"))) {

            Object value = entityField.getAnnotationElementValue(Digits.class.getName(), "integer");
            if (value != null) {
                width = (int) value;
            }
            else {
                value = entityField.getAnnotationElementValue(PercentageDigits.class.getName(), "integer");
                if (value != null) {
                    width = (int) value;
                }
                else {
                    width = EntityConstants.INTEGER_DEFAULT_WIDTH;
                }
            }
        }
        else if ((declaredTypeName.equals(BigDecimal.class.getName())) ||
                (declaredTypeName.equals(Money.class.getName()))) {

            Object value = entityField.getAnnotationElementValue(Digits.class.getName(), "integer");
            if (value != null) {
                width = (int) value;
            }
            else {
                value = entityField.getAnnotationElementValue(PercentageDigits.class.getName(), "integer");
                if (value != null) {
                    width = (int) value;
                }
                else {
                    width = EntityConstants.BIGDECIMAL_DEFAULT_WIDTH;
                }
            }
        }
        else if (declaredTypeName.equals(TaBlob.class.getName())) {

            Object value = entityField.getAnnotationElementValue(Size.class.getName(), "max");
            if (value != null) {
                width = (int) value;
            }
            else {
                width = EntityConstants.BLOB_DEFAULT_WIDTH;
            }
        }
        else if ((declaredTypeName.equals(Boolean.class.getName())) ||
                (declaredTypeName.equals("boolean"))) {
            width = 1;
        }
        else if (declaredTypeName.equals(TaEnum.class.getName())) {
            width = 0;
        }
        else {
            width = 0;
        }

        return width;
    }

    private int getScale() {
        String declaredTypeName = entityField.getDeclaredType().getName();

        int scale;

        if ((declaredTypeName.equals(BigDecimal.class.getName())) ||
                (declaredTypeName.equals(Money.class.getName()))) {
            Object value = entityField.getAnnotationElementValue(Digits.class.getName(), "fraction");
            if (value != null) {
                scale = (int) value;
            }
            else {
                value = entityField.getAnnotationElementValue(PercentageDigits.class.getName(), "fraction");
                if (value != null) {
                    scale = (int) value;
                }
                else {
                    scale = EntityConstants.BIGDECIMAL_DEFAULT_SCALE;
                }
            }
        }
        else {
            scale = 0;
        }

        return scale;
    }

    /**
     * The lower bound comes from DecimalMin, parsed from its string value, so "0.5" gives 0.5. Min
     * is read only when DecimalMin is absent, so Min 3 gives 3. If DecimalMin is present without a
     * value, Min is not consulted and the result is null. A field with no bound gives null.
     */
    private BigDecimal getMin() throws EntityClassInformationException {
      BigDecimal min = null;

      boolean dbAnnotationPresent = entityField.isAnnotationPresent(DecimalMin.class.getName());
      if (dbAnnotationPresent) {
          Object value = entityField.getAnnotationElementValue(DecimalMin.class.getName(), "value");
          String strValue = (String) value;
          if (strValue != null) {
              // new BigDecimal throws NumberFormatException for a string that is not a decimal
              // number.
              min = new BigDecimal(strValue);
          }
      }

      if (!dbAnnotationPresent) {
        boolean mAnnotationPresent = entityField.isAnnotationPresent(Min.class.getName());
        if (mAnnotationPresent) {
            Object value = entityField.getAnnotationElementValue(Min.class.getName(), "value");
            // Min's element is read as a Long here, so any other boxed type fails the cast.
            Long longValue = (Long) value;
            if (longValue != null) {
                min = new BigDecimal(longValue);
            }
        }
      }

      return min;
    }

    /**
     * Mirrors getMin for the upper bound: DecimalMax takes precedence over Max, and null means no
     * bound.
     */
    private BigDecimal getMax() throws EntityClassInformationException {
        BigDecimal max = null;

        boolean dbAnnotationPresent = entityField.isAnnotationPresent(DecimalMax.class.getName());
        if (dbAnnotationPresent) {
            Object value = entityField.getAnnotationElementValue(DecimalMax.class.getName(), "value");
            String strValue = (String) value;
            if (strValue != null) {
                max = new BigDecimal(strValue);
            }
        }

        if (!dbAnnotationPresent) {
            boolean mAnnotationPresent = entityField.isAnnotationPresent(Max.class.getName());

            if (mAnnotationPresent) {
                Object value = entityField.getAnnotationElementValue(Max.class.getName(), "value");
                Long longValue = (Long) value;
                if (longValue != null) {
                    max = new BigDecimal(longValue);
                }
            }
        }

        return max;
    }

    /**
     * Builds up to two candidate accessor names and returns the first one found in the class's
     * method map, or null. A getter for a primitive boolean field "active" tries "isActive", then
     * "getActive". Other getters try names like "getName", and setters names like "setName". Only
     * the primitive "boolean" type gets the is-prefix, not Boolean.
     */
    private EntityMethod getGetterOrSetterMethod(boolean isGetter) {
        String entityFieldName = entityField.getName();
        String declareTypeName = entityField.getDeclaredType().getName();

        String[] possibleMethodeNames = new String[2];
        StringBuilder methodName = new StringBuilder();
        StringBuilder alternateMethodName = new StringBuilder();

        // boolean getters may be named either isX or getX
        if (isGetter) {
            if (declareTypeName.equals("boolean")) {
                methodName.append("is");
                alternateMethodName.append("get");
            }
            else {
                methodName.append("get");
            }
        }
        else {
            methodName.append("set");
        }

        // Only the first character of the field name is capitalised, and the rest is copied
        // unchanged. The name must be non-empty, or charAt throws.
        char firstCharacter = entityFieldName.charAt(0);
        methodName.append(Character.toUpperCase(firstCharacter));
        methodName.append(entityFieldName.substring(1, entityFieldName.length()));

        if (declareTypeName.equals("boolean")) {
            alternateMethodName.append(Character.toUpperCase(firstCharacter));
            alternateMethodName.append(entityFieldName.substring(1, entityFieldName.length()));
        }

        possibleMethodeNames[0] = methodName.toString();
        possibleMethodeNames[1] = alternateMethodName.toString();

        EntityMethod entityMethod = null;
        // Candidates are checked in order, so the is-form wins when a boolean field has both an
        // is-getter and a get-getter.
        for (int i = 0; i < possibleMethodeNames.length; i++) {
            String name = possibleMethodeNames[i];

            if (entityClassInformation.getMethods().containsKey(name.toString())) {
                entityMethod = entityClassInformation.getMethods().get(name.toString());
                break;
            }
        }

        return entityMethod;
    }
}
