package com.brivelio.ta.aspect;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Attribute;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelException;
import com.brivelio.ta.bo.RelImpl;
import com.brivelio.ta.bo.RelInternal;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.OneToOne;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UniDirectional;
import com.brivelio.ta.bo.annotation.XMLStorable;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.kernel.ITaEnum;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.ObjectWithUniformCurrency;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaEnumType;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.transaction.TransactionManagerInternal;
import com.brivelio.ta.transaction.TransactionMode;
import com.brivelio.ta.types.TaBlob;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.validation.constraints.PercentageDigits;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Digits;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Helper routines invoked from Aspects.
 */
class EntityAspectHelper {

    /**
     *         Logger
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils
            .loggerName(EntityAspectHelper.class.getName()));

    /**
     * Read once at class load, so changing the environment variable needs a restart. Any value
     * other than a case-insensitive "true" leaves the aspects on.
     */
    private static final String bypassTaAspectsEnvironmentVariable = System.getenv("bypassTaAspects");
    
    private static final boolean byPassTaAspects = byPassTaAspects();
    
    private static final String ITEM_KEYWORD = "Item";
    private static final String LIST_KEYWORD = "List";
    private static final String EMPTY_KEYWORD = "Empty";
    private static final String GETTER_PREFIX   = "get";
    private static final String SETTER_PREFIX   = "set";
    private static final String IS_PREFIX   = "is";
    private static final String ADD_PREFIX     = "add";
    private static final String REMOVE_PREFIX  = "remove";

    /**
     * Identifies class Information class for the entity and object being constructed.
     * @param currentEntityConstructorClass
     * @param targetConstructorClassName
     * @param targetClassInfo
     * @return class information of the class whose constructor is running
     */
    static ClassInformation getClassInfoFromParentClass(
                        String currentEntityConstructorClass,
                        String targetConstructorClassName,
                        ClassInformation targetClassInfo){
        // The walk runs only when a superclass constructor is running for a subclass instance. It
        // climbs parent class ids until the class name equals the running constructor's class.
        if (!(currentEntityConstructorClass.equals(targetConstructorClassName))) {
            String parentClassName = null;
            
            int parentClassId = targetClassInfo.getBoProperties().getParentClassId();
            do{
                // A parent id of 0 ends the hierarchy. The last class reached is returned, not the
                // original target, if no name matched.
                if (parentClassId == 0){
                    return targetClassInfo;//super class not found
                }
                targetClassInfo = ClassInformationHelper.getClassInformation(parentClassId);
                parentClassName = targetClassInfo.getBoProperties().getFullClassName();
                parentClassId = targetClassInfo.getBoProperties().getParentClassId();
            }while (!(parentClassName.equals(currentEntityConstructorClass)));
        }    
        return targetClassInfo;
    }
    
    /**
     * For a given entity and a property name, determine if the field is transient (using reflection)
     * @param clazz class of the entity
     * @param propertyName field being inspected
     * @return true if the field with a given name is transient
     */
    static boolean inspectIfTransientField(Class<?> clazz, String propertyName) {
        return ClassResolver.isFieldTransient(clazz, propertyName);
    }

    /**
     * For a given entity and a property name, determine if the field is transient (using reflection)
     * @param clazz class of the entity
     * @param propertyName field being inspected
     * @return true if the field with a given name is transient
     */
    static boolean inspectIfFieldIsTransient(Class<?> clazz, String propertyName) {
        Field field = null;
        try {
            field = ClassResolver.getField(clazz, propertyName, true);
        } catch (SecurityException e) {
            LOGGER.debug("getterExecution:around: Error reading field:"
                    + propertyName + " on class: " + clazz, e);
        } catch (NoSuchFieldException e) {
            // when a field doesn't exist, return false
            return false;
        }
        // A field that is missing, inaccessible or null reports false, so such properties are
        // treated as persistent.
        if (field != null && Modifier.isTransient(field.getModifiers())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronize field object with Rel.
     * 
     * @param invokedObject
     * @param field
     */
    static void setSingleJavaFieldObject(BusinessEntity invokedObject,
            Field field) {
        if (field == null || !hasCardinalityOneAnnotation(field)) {
            // no-op;
        } else {
            field.setAccessible(true); // allows private fields to be accessed
            // (without throwing exceptions)
            try {
                Map<String, RelImpl> oneRelsMap = BusinessEntityInternal
                        .getOneRelsMap(invokedObject);
                RelImpl oneRelImpl = oneRelsMap.get(field.getName());
                // An absent or empty one-rel leaves the Java field null. Otherwise the field
                // mirrors the rel's first and only element.
                if (oneRelImpl == null || oneRelImpl.size() <= 0) {
                    field.setAccessible(true);
                    field.set(invokedObject, null);
                } else {
                    field.setAccessible(true);
                    field.set(invokedObject, oneRelImpl.get(0));
                }
            } catch (Throwable t) {
                LOGGER.error(
                        "setSingleJavaFieldObject: retrieval of @One.. or @..One failed:",t);
            }
        }
    }

    /**
     * All rel-Cardinality = 1 (OneToOne and ManyToOne) will take a null value.
     * Values of other types need to be set to appropriate values representing "null"
     * 
     * 
     * @param objVal
     * @param objectType
     * @param propertyName
     * @return non-null value for a given object type
     */
    static Object convertToAppropriateNullValue(Object objVal,
            Class objectType, String propertyName, int classId, BusinessEntity pojo) {
        // Non-null values pass through unchanged. Types not listed, including primitives and rel
        // types, stay null.
        if (objVal == null) {
            if (objectType == String.class) {
                objVal = new String("");
            } else if (objectType == Xml.class
                    || XmlObject.class.isAssignableFrom(objectType)) {
                objVal = Attribute.XML_DEFAULT;
            } else if (objectType == DateTime.class) {
                objVal = DateTime.getLowDate();
            } else if (objectType == DateOnly.class) {
                objVal = DateOnly.getLowDate();
            } else if (objectType == Money.class) {
                // Money takes the entity's uniform currency when it has one. It is then rescaled
                // to the field's declared fraction. Example: @Digits(fraction=4) gives a zero
                // amount with scale 4, and no annotation gives scale 2.
                if (pojo instanceof ObjectWithUniformCurrency) {
                    ObjectWithUniformCurrency owc = (ObjectWithUniformCurrency) pojo;
                    objVal = new Money("0", owc.getUniformCurrency());
                } else {
                    objVal = Attribute.MONEY_DEFAULT;
                }
                int scale = getScale(pojo, propertyName);
                objVal = ((Money) objVal).scaleMoney(scale);
            } else if (objectType == BigDecimal.class) {
                objVal = Attribute.BIGDECIMAL_DEFAULT;
            } else if (objectType == TaBlob.class) {
                objVal = Attribute.BLOB_DEFAULT;
            } else if (objectType == TaEnum.class
                    || objectType == ITaEnum.class) {
                objVal = createEnum(propertyName, classId);
            }
        }
        return objVal;
    }

    /**
     * get the value of scale
     * 
     * @param invokedObject
     * @param propertyName
     * @return scale from @Digits or @PercentageDigits, 2 otherwise
     */
    static int getScale(BusinessEntity invokedObject, String propertyName) {
        // Defaults to 2 when the field is missing or carries neither annotation. @Digits wins if
        // both annotations are present.
        int scale = 2;
        Field field = ClassResolver.getField(invokedObject, propertyName);
        if (field != null) {
            if (field.isAnnotationPresent(Digits.class)) {
                Digits digits = field.getAnnotation(Digits.class);
                scale = digits.fraction();
            } else if (field.isAnnotationPresent(PercentageDigits.class)) {
                PercentageDigits percentageDigits = field
                        .getAnnotation(PercentageDigits.class);
                scale = percentageDigits.fraction();
            }
        }
        return scale;
    }

    /**
     * Create a new empty Enum
     * 
     * @param enumName
     * @param classId
     * @return return type of the field
     */

    static TaEnum<TaEnumType> createEnum(String enumName, int classId) {
        ClassInformation classInformation = Ta
                .getClassInformationManagerImpl().getClassInformation(classId);
        // Assumes the class information holds enum information under this name. A missing entry
        // fails with a NullPointerException here.
        int enumDomainId = classInformation.getEnumInformation(enumName)
                .getEnumDomainId();
        return Factory.createEnumDomainId(enumDomainId);
    }

    /**
     * @param relField
     * @return true if relField is annotated with @ManyToOne or @OneToOne (cardinality == 1).
     */
    private static boolean hasCardinalityOneAnnotation(Field relField) {
        return relField.isAnnotationPresent(ManyToOne.class)
                || relField.isAnnotationPresent(OneToOne.class);
    }

    /**
     * @param relField
     *            a java data member (field).
     * @return true if relField is annotated with @ManyToMany or @OneToMany
     */
    static boolean hasManyAnnotation(Field relField) {
        return relField.isAnnotationPresent(ManyToMany.class)
                || relField.isAnnotationPresent(OneToMany.class);
    }

    /**
     * Extract the Rel Name from a getter or setter method (or its aspect).
     * 
     * RelName can be derived from the following :
     * <ul>
     * <li>setXXX
     * <li>getXXX
     * <li>isXXX
     * <li>addXXX
     * <li>removeXXX
     * <li>getXXXList
     * <li>getXXXItem
     * <li>getXXXEmpty
     * <li>setXXXEmpty
     * </ul>
     * Since the name of the rel can be identified by more tha one method, all
     * the methods that deal with the same rel must be identified and handled
     * together.
     * 
     * @param signature
     *            the method signature
     * @param noThrow
     *            if true, return null instead of throwing non-relationship
     *            errors (that may preclude a correct answer)
     * @return a string unique to the rel being accessed/mutated.
     */
    static String getRelName(String signature, BusinessEntity boImpl,
            boolean noThrow) {
        // A null signature or entity always yields null, even when noThrow is false.
        if (signature == null || boImpl == null)
            return null;
        String relName = signature;
        int relLength = relName.length();
        int lastIndexOfItemKeyword = relLength - ITEM_KEYWORD.length();
        int lastIndexOfListKeyword = relLength - LIST_KEYWORD.length();
        int lastIndexOfEmptyKeyword = relLength - EMPTY_KEYWORD.length();
        boolean linguisticMultiplicityIssues = false;

        // all Row Item getter/setters must be stripped :
        if (relName.lastIndexOf(ITEM_KEYWORD) != -1
                && relName.lastIndexOf(ITEM_KEYWORD) == lastIndexOfItemKeyword) {
            relName = relName.substring(0, lastIndexOfItemKeyword);
            // all Row List strippers must be removed :
        } else if (relName.lastIndexOf(LIST_KEYWORD) != -1
                && relName.lastIndexOf(LIST_KEYWORD) == lastIndexOfListKeyword) {
            // Uses the "Item" length, not the "List" length: both keywords are four characters, so
            // this strips the trailing "List" correctly. Example: "getProductsList" becomes
            // "getProducts".
            relName = relName.substring(0, lastIndexOfItemKeyword);
            // all Row Empty strippers must be removed :
        } else if (relName.lastIndexOf(EMPTY_KEYWORD) != -1
                && relName.lastIndexOf(EMPTY_KEYWORD) == lastIndexOfEmptyKeyword) {
            relName = relName.substring(0, lastIndexOfEmptyKeyword);
        }

        // remove setter/getter
        if (relName.indexOf(SETTER_PREFIX) == 0) {
            relName = decapitalise(relName.substring(SETTER_PREFIX.length()));
        } else if (relName.indexOf(GETTER_PREFIX) == 0) {
            relName = decapitalise(relName.substring(GETTER_PREFIX.length()));
        } else if (relName.indexOf(IS_PREFIX) == 0) {
            relName = decapitalise(relName.substring(IS_PREFIX.length()));
         // strip add/removals. Beware of names that end with 's'
        } else if (relName.indexOf(ADD_PREFIX) == 0) {
            /*
             * Underlying java field is plural linguistically, e.g products.
             * PrimaryFamilyMemberReference is singular linguistically
             */
            relName = decapitalise(relName.substring(ADD_PREFIX.length()) + "s");
            linguisticMultiplicityIssues = true;
        } else if (relName.indexOf(REMOVE_PREFIX) == 0) {
            /*
             * Underlying java field is plural linguistically, e.g products.
             * PrimaryFamilyMemberReference is singular linguistically
             */
            relName = decapitalise(relName.substring(REMOVE_PREFIX.length()) + "s");
            linguisticMultiplicityIssues = true;
        } else if (noThrow) {
            return null;
        } else {
            throw new IllegalArgumentException("invalid setter/getter :"
                    + signature);
        }

        // check the object is indeed related to the field
        Ta.getClassInformationManagerPojoImpl();
        ClassInformation classInfo = ClassInformationManagerImpl.instance()
                .getClassInformation(boImpl.getClassId());
        List<RelInformation> relAttributes = classInfo.getRelInformations();
        // The name counts as a rel only if the class information lists a rel with that exact name.
        // Getters and setters of plain attributes therefore resolve to null or throw.
        for (RelInformation attribute : relAttributes) {
            if (attribute.getName().equals(relName)) {
                return relName;
            }
            // linguistic plural/singular problems : return singular name
            String theString = relName.substring(0, relName.length() - 1); // strip 's'
            if (linguisticMultiplicityIssues
                    && attribute.getName().equals(theString)) {
                return theString; // the singular (theString) version of the name is the
                              // underlying Rel, not the plural (relName)
            }
        }
        if (noThrow) {
            return null;
        } else {
            throw new IllegalArgumentException("relName '" + relName
                    + "' does nto exist for bo with classId:"
                    + boImpl.getClassId());
        }

    }

    static String getRelName(String signature, BusinessEntity boImpl) {
        return getRelName(signature, boImpl, false);
    }

    /**
     * Get the name of the rel from the method executions.
     * 
     * @param thisJoinPoint
     * @param invokedObject
     * @return name of the rel
     */
    static String getRelName(JoinPoint thisJoinPoint,
            BusinessEntity invokedObject) {
        String signatureName = getMethodSignatureName(thisJoinPoint);
        return getRelName(signatureName, invokedObject, true);
    }

    /**
     * Identifies whether a given method corresponds to an execution involving
     * rels.
     * 
     * @param thisJoinPoint
     *            metadata for the method execution
     * @param invokedObject
     *            object being queries (or mutated)
     * @return if the method does not correspond to rels, true. Otherwise, it
     *         returns false.
     */
    static boolean isRelNameNull(JoinPoint thisJoinPoint,
            BusinessEntity invokedObject) {
        String relName = getRelName(thisJoinPoint, invokedObject);
        return relName == null;
    }

    /**
     * for a given bo (boImpl) verify that the namned attribute exists
     * 
     * @param name
     * @param boImpl
     */
    static void sanityCheckAttributeName(String name, BusinessEntity boImpl) {
        Ta.getClassInformationManagerImpl();
        ClassInformation classInfo = ClassInformationManagerImpl.instance()
                .getClassInformation(boImpl.getClassId());
        List<AttributeInformation> attributes = classInfo.getAttributeInformations();
        for (AttributeInformation attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return; // name exists for this bo
            }
        }
        throw new IllegalArgumentException("attribute name '" + name
                + "' does not exist for bo with classId:" + boImpl.getClassId());
    }

    /**
     * @param name
     * @return the camelcase version of a string : e.g. from Hello -> hello & from
     *         HelloWorld -> helloWorld & from helloWorld -> helloWorld
     */
    private static String decapitalise(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        char[] chars = name.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);
        return new String(chars);
    }

    /**
     * Determine if the persisted data needs to be (eagerly) read.
     * 
     * @param ownerBo
     * @param be
     * @param relName
     * @return true if data needs to be read
     */
    static boolean checkNeedToRead(BusinessEntityRef ownerBo,
            BusinessEntity be, String relName) {
        boolean readIfNeedToRead = false;
        // Only ONE_TO_ONE is checked, so the ONE_TO_MANY and MANY_TO_ONE branches of doRelCheck are not
        // reached from here. Cardinality is looked up twice, once for the guard and once for the
        // argument.
        if( getCardinality(ownerBo, relName) == RelInformation.ONE_TO_ONE) {
            readIfNeedToRead = doRelCheck(getCardinality(ownerBo, relName), getSide(
                    ownerBo, relName), ownerBo.isPersistent(), be.isPersistent());
        } 
        return readIfNeedToRead;
    }

    /**
     * @param ownerBo
     * @param relName
     * @return side of the rel
     * @throws RelException
     */
    private static byte getSide(BusinessEntityRef ownerBo, String relName)
            throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getSide();
    }

    /**
     * @param ownerBo
     * @param relName
     * @return cardinality of the rel
     * @throws RelException
     */
    private static byte getCardinality(BusinessEntityRef ownerBo, String relName)
            throws RelException {
        RelImpl relImpl = ownerBo.getRelImpl(relName);
        return relImpl.getCardinality();
    }

    /**
     * Decides whether persisted state must be read before a rel change. For ONE_TO_ONE, side TO
     * depends on the owner being transient and any other side depends on the referenced entity
     * being transient. ONE_TO_MANY reads when the referenced entity is persistent, MANY_TO_ONE when the
     * owner is persistent, and any other value never reads.
     */
    private static boolean doRelCheck(byte cardinality,
            byte side, boolean isOwnerPersistent, boolean isBoRefPersistent) {
        boolean doRelCheck = false;
        switch (cardinality) {
        case RelInformation.ONE_TO_ONE:
            if ((side == RelInformation.TO)) {
                if (!isOwnerPersistent) {
                    doRelCheck = true;
                }
            } else {
                if (!isBoRefPersistent) {
                    doRelCheck = true;
                }
            }
            break;
        case RelInformation.ONE_TO_MANY:
            if (isBoRefPersistent) {
                doRelCheck = true;
            }
            break;
        case RelInformation.MANY_TO_ONE:
            if (isOwnerPersistent) {
                doRelCheck = true;
            }
            break;
        }
        return doRelCheck;
    }

    /**
     * updates the other side
     * @param targetObject
     * @param invokedObject
     * @param relName
     */
    static void updateOtherSide(Object targetObject, BusinessEntity invokedObject,
            String relName) {
        Field field = ClassResolver.getField(invokedObject, relName);
        field.setAccessible(true);
        try {
            // A null target means a setter is clearing the rel, so the current field value is
            // taken as the other side. Otherwise the given item is the other side.
            BusinessEntity boOtherSide = (targetObject == null) ? (BusinessEntity) field
                    .get(invokedObject) : (BusinessEntity) targetObject;
            if (boOtherSide != null 
                    && !field.isAnnotationPresent(UniDirectional.class)) {
                ClassInformation otherClassInfo = Ta
                        .getClassInformationManagerPojoImpl()
                        .getClassInformation(boOtherSide.getClassId());
                ClassInformation ci = Ta
                        .getClassInformationManagerPojoImpl()
                        .getClassInformation(invokedObject.getClassId());
                String otherSideRole = ci.getRelInformation(relName)
                        .getOtherSideRole();
                Rel otherSideRel = RelRef.create(boOtherSide
                        .ref(), otherSideRole);
                // For ONE_TO_ONE or MANY_TO_ONE the other side holds a single reference, so its field is
                // nulled directly. Other cardinalities hold a collection, and this object is
                // removed from it.
                if ((otherSideRel.getCardinality() == RelInformation.ONE_TO_ONE)
                        || (otherSideRel.getCardinality() == RelInformation.MANY_TO_ONE)) {
                    Field otherField = otherClassInfo.getField(boOtherSide,
                            otherSideRole);
                    otherField.set(boOtherSide, null);
                } else {
                    otherSideRel.remove(invokedObject);
                }
            }
        } catch (Throwable t) {
            throw new IllegalArgumentException(
                    "unexpected:when removing from rel", t);
        }
    }

    /**
     * Simple Getters/Setters must be checked and addNew/setVals} queued.Simple
     * getters do not have Rel (setter)/Mutating annotation, but they "can" have
     * decorators like notNull et.al.
     * 
     * <p>
     * We must determine :
     * 
     * <ul>
     * <li>if the propertyField is transient
     * <li>if the propertyField has a supported type
     * </ul>
     * 
     * @param propertyField
     * @return true if propertyField is a non-transient Field of a supported type.
     */
    public static boolean isSupportedNonTransientField(Field propertyField) {
        boolean supportedNonTransientField = false;
        if (propertyField != null
                && !propertyField.isAnnotationPresent(Transient.class)) {
            // @XMLStorable fields are supported whatever their Java type. A @Transient annotation
            // still excludes them first.
            if (propertyField.isAnnotationPresent(XMLStorable.class)) {
                supportedNonTransientField = true;
            } else {
                Class<?> propertyClass = propertyField.getType();
                // The check is assignability in the reverse direction for most types, so a field
                // declared as Object also matches. Only XmlObject accepts subtypes of the field
                // type.
                if (propertyClass.isAssignableFrom(String.class)
                        || propertyClass.isAssignableFrom(Boolean.TYPE)
                        || propertyClass.isAssignableFrom(Long.TYPE)
                        || propertyClass.isAssignableFrom(Integer.TYPE)
                        || propertyClass.isAssignableFrom(BigDecimal.class)
                        || propertyClass.isAssignableFrom(DateTime.class)
                        || propertyClass.isAssignableFrom(DateOnly.class)
                        || propertyClass.isAssignableFrom(TaEnum.class)
                        || propertyClass.isAssignableFrom(ITaEnum.class)
                        || propertyClass.isAssignableFrom(Money.class)
                        || propertyClass.isAssignableFrom(TaBlob.class)
                        || propertyClass.isAssignableFrom(Xml.class)
                        || XmlObject.class.isAssignableFrom(propertyClass)) {
                    supportedNonTransientField = true;
                }
            }
        }
        return supportedNonTransientField;
    }

    /**
     * @param businessEntity
     */
    static void checkIfBoxo(BusinessEntity businessEntity) {
        // A boxo entity is backed up right after construction. Later changes can then be compared
        // against the initial state.
        boolean isBoxo = Factory
                .getBoxoProperty(businessEntity);
        businessEntity.setBoxo(isBoxo);
        if (isBoxo) {
            Factory.backupBoxo(businessEntity);
        }
    }
    
    /**
     * @return true if bypassTaAspects is turned ON
     */
    private static boolean byPassTaAspects(){
        return Boolean.parseBoolean(bypassTaAspectsEnvironmentVariable);
    }

    
    static boolean isExecuteTaAspects(){
        return 
                !byPassTaAspects; 
    }

    
    /**
     * @param relName
     * @param invokedObject
     * @return true if rel is empty.
     */
    @SuppressWarnings("unchecked")
    static boolean isRelEmpty(String relName, BusinessEntity invokedObject) {
        boolean result = false;
        Rel retVal = null;
        if (relName != null){
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("isRelEmpty : propertyName="+relName);
            }
            retVal = RelRef
                    .create(invokedObject.ref(), relName);
            result = retVal.isEmptyRel();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("isRelEmpty : propertyName="+relName+", retVal="+((retVal != null) ? retVal : "<null>"));
            }
            return result;
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("isRelEmpty : relName is null");
        }
        return result;
    }

    
    static void beforeEntityConstructor(BusinessEntity entity, String currentEntityConstructorClass) {
        if (! isExecuteTaAspects()) {
            logSkippingTaAspects();
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Before constructor First: " + entity.getClass().getName());
            }
            String targetConstructorClassName = entity.getClass().getName();
            // get the corresponding Class Info
            ClassInformation classInfo = getClassInfoFromParentClass(
                    currentEntityConstructorClass, targetConstructorClassName,
                    ClassInformationManagerImpl.instance().getClassInformation(entity.getClassId()));
            // get all the bo's attributes
            List<AttributeInformation> vanillaAttributes = classInfo
                    .getAllAttributeInformations(false, true, false, false);
            // Only attributes of the class whose constructor is running are initialised. Each
            // superclass constructor therefore handles its own level.
            for (AttributeInformation attribute : vanillaAttributes) {
                String name = decapitalise(attribute.getName());
                // Type code ENUM marks enum attributes. These get a fresh empty enum for their domain
                // instead of a null marker.
                boolean isEnum = attribute.getType().getType() == TypeInformation.ENUM;
                if (isEnum) {
                    Object objVal = createEnum(name,
                            entity.getClassId());
                    Field enumField = ClassResolver.getField(entity, name);
                    try {
                        enumField.set(entity, objVal);
                    } catch (Exception e) {
                        LOGGER.error("Before constructor First [" + entity.getClass().getName()
                                + "]. Error setting Enum : "
                                + ((e.getMessage() != null) ? e.getMessage()
                                        : e.toString()), e);
                    }

                } else if (!XmlObject.class.isAssignableFrom(attribute.getDeclaredType())) { // Xml will always have a default value. No need to
                                                   // check explicitly
                    BusinessEntityInternal.setNull(entity, name, false);
                }
            }
        }
    }

    static void beforeEntityConstructorIfCreatedWithNew(BusinessEntity entity, String currentEntityConstructorClass) {
        if (! isExecuteTaAspects()) {
            logSkippingTaAspects();
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Before constructor Last: " + entity.getClass().getName());
            }
            beforeEntityConstructor(entity, currentEntityConstructorClass);
            String targetConstructorClassName = entity.getClass().getName();
            // The entity is attached to the transaction only once, in the constructor of its
            // concrete class, after all superclass levels have been initialised.
            if (targetConstructorClassName.equals(currentEntityConstructorClass)) {
                TransactionManagerInternal.attach(entity, false);
            }
        }
    }
    
    static void afterEntityConstructor(BusinessEntity pojo, String currentEntityConstructorClass) {
        if ( ! isExecuteTaAspects()) {
            logSkippingTaAspects();
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("After constructor : " + pojo.getClass().getName() + "]");
            }
            String targetConstructorClassName = pojo.getClass().getName();
            // The boxo check runs only after the most-derived constructor completes, so the backup
            // captures a fully built entity.
            if (targetConstructorClassName.equals(currentEntityConstructorClass)){
                 checkIfBoxo(pojo);
            }
        }
    }

    static void logSkippingTaAspects() {
       LOGGER.warn("Skipping execution of aspect");
    }

    
    static void beforeEntityConstructor(JoinPoint thisJoinPoint,
            BusinessEntity entity) {
        if (! isExecuteTaAspects()) {
            logSkippingTaAspects();
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Before constructor : " + entity.getClass().getName());
            }
            
            String currentEntityConstructorClass = thisJoinPoint.getSignature().getDeclaringTypeName();
            String targetConstructorClassName = entity.getClass().getName();
            // get the corresponding Class Info
            ClassInformation classInfo = getClassInfoFromParentClass(
                    currentEntityConstructorClass, targetConstructorClassName,
                    ClassInformationManagerImpl.instance().getClassInformation(entity.getClassId()));
            // get all the bo's attributes
            List<AttributeInformation> vanillaAttributes = classInfo
                    .getAllAttributeInformations(false, true, false, false);
            for (AttributeInformation attribute : vanillaAttributes) {
                String name = decapitalise(attribute.getName());
                boolean isEnum = attribute.getType().getType() == TypeInformation.ENUM;
                if (isEnum) {
                    Object objVal = createEnum(name,
                            entity.getClassId());
                    Field enumField = ClassResolver.getField(entity, name);
                    try {
                        enumField.set(entity, objVal);
                    } catch (Exception e) {
                        LOGGER.error("Before constructor [" + entity.getClass().getName()
                                + "]. Error setting Enum : "
                                + ((e.getMessage() != null) ? e.getMessage()
                                        : e.toString()), e);
                    }

                } else if (!XmlObject.class.isAssignableFrom(attribute.getDeclaredType())) { // Xml will always have a default value. No need to
                                                   // check explicitly
                    BusinessEntityInternal.setNull(entity, name, false);
                }
            }
        }
    }

    static String getPropertyName(JoinPoint thisJoinPoint) {
        // extract the property name from the first Field join point
        String attributeName = thisJoinPoint.getStaticPart().getSignature().getName();
        /*
         * include is-getters.
         */
        if (attributeName.startsWith(IS_PREFIX)){
            attributeName = attributeName.substring(IS_PREFIX.length());
        } else {
            // Any name not starting with "is" is assumed to start with "get". A "set" name would
            // therefore also lose its first three characters.
            attributeName = attributeName.substring(GETTER_PREFIX.length());
        }
        return EntityAspectHelper.decapitalise(attributeName);
    }
    
    // only for oneToOnes
    static void beforeSetOneToOne() {
        if (! isExecuteTaAspects()) {
            logSkippingTaAspects();
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("*Field Setter PointCut* setting OneToOone**....");
            }
        }
    }

    static void beforeRelGetterMigrated(BusinessEntity invokedObject, String signatureName) {
        if (! isExecuteTaAspects()) {
            logSkippingTaAspects();
        } else {
            String relName = getRelName(signatureName, invokedObject, true);
            if (relName == null) {
                return;
            }
            String propertyName = decapitalise(relName);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("relGettersMigratedExecution(before) : propertyName="+propertyName);
            }
            ClassInformation ci = Ta
                .getClassInformationManagerPojoImpl()
                .getClassInformation(invokedObject.getClassId());
            Field field = ClassResolver.getField(invokedObject, relName);
            Rel<BusinessEntity> retVal = RelRef.create(invokedObject.ref(),
                    relName);
            RelInformation thisSideRel = ci.getRelInformation(relName);
            /* 
             * only applicable for OneToMany with @OneToMany
             */
            if (thisSideRel.getCardinality() == RelInformation.ONE_TO_MANY
                && field.isAnnotationPresent(OneToMany.class)
                && 
                !field.isAnnotationPresent(UniDirectional.class)) {
                RelInformation otherSideRelInfo = ci.getRelInformation(
                        relName).getOtherSideRelInformation();
                RelImpl relImpl = ((BusinessEntityRef) retVal.getOwner()).getRelImpl(relName);
                for (int i = 0; i< relImpl.size(); i++) {
                    BusinessEntity be = (BusinessEntity)relImpl.get(i);
                    Field otherSideField = RelInternal.getPrivateField(
                            be.getClass(), otherSideRelInfo.getName());
                    otherSideField.setAccessible(true); // just in case its private
                    try {
                        // Only null back-references are filled. This avoids overwriting a child
                        // that already points to another owner.
                        if (otherSideField.get(be) == null) {
                            otherSideField.set(be, invokedObject);
                        }
                    } catch (Throwable t) {
                        String errMsg = "relGettersMigratedExecution(before) : propertyName="+propertyName+" failed - "+(t.getMessage() != null ? t.getMessage() : t.toString());
                        LOGGER.debug(errMsg, t);
                        throw new IllegalArgumentException(
                                errMsg ,t);
                    }
                }
            }
        }
    }

    
    /**
     * process (before) rel setters
     * 
     * @param relItem
     * @param thisJoinPoint
     */
    static void beforeRelSetter(BusinessEntity relItem,
            JoinPoint thisJoinPoint) {
        if (!isExecuteTaAspects()) {
            logSkippingTaAspects();
        } else {
            JoinPoint.StaticPart thisJoinPointStaticPart = thisJoinPoint
                    .getStaticPart();
            String signature = thisJoinPointStaticPart.getSignature().getName();
            BusinessEntity invokedObject = ((BusinessEntity) thisJoinPoint
                    .getTarget());
            String relName = getRelName(signature, invokedObject, true);
            if (relName == null) {
                if (LOGGER.isDebugEnabled()) {
                    if (relItem != null) {
                        LOGGER.debug("relSettersExecution:(before): Skipping, not a Rel setter : "+relItem.getClass().getName()+"."+signature);
                    } else {
                        LOGGER.debug("relSettersExecution:(before): Skipping, not a Rel setter, not a Rel Item");
                    }
                }
                return;
            }

            AspectLoggingHelper.logEntryMethod(thisJoinPointStaticPart
                    .getSignature().getDeclaringType().getName(),
                    (MethodSignature) thisJoinPoint.getSignature(),
                    thisJoinPoint.getArgs());
            Workspace workspace = BusinessEntityInternal
                    .getCurrentWorkspace(invokedObject);
            // An entity outside any workspace borrows the active workspace, but only inside a new
            // regular or standalone transaction.
            if (workspace == null) {
                // fall back to the active workspace of a new transaction
                TransactionMode type = TransactionManagerInternal
                        .getActiveTransactionMode(false);
                if (type != null
                    && (type == TransactionMode.NEW_REGULAR || type == TransactionMode.NEW_STANDALONE)) {
                    workspace = TransactionManagerInternal.
                            getActiveWorkspace(false);
                }
            }
            // re-read a persistent entity that is not saved or dirty yet
            if (workspace != null
                    && !workspace.getAllSavesForAllSavepoints()
                            .contains(invokedObject)
                    && !invokedObject.isDirty()
                    && invokedObject.isPersistent()) {
                EntityHelper.setNeedToRead(invokedObject, true);
                invokedObject = (BusinessEntity) EntityHelper.find(invokedObject
                        .getOid());
            }

            // notify rel that persitent bo will be modified
            if (relItem != null) {
               Factory
                    .getBusinessEntityManager()
                    .preChangePersistentRelState(
                            invokedObject.ref(),
                            relName, true, checkNeedToRead(invokedObject
                                    .ref(), relItem, relName));
            } 
            else {
                int indexOfSet = signature.indexOf(SETTER_PREFIX);
                /**
                 * automatic clear() for single elem rels
                 */
                Rel rel = RelRef.create(invokedObject.ref(), relName);
                // verify if the remove all list scenario is true
                if ((relItem == null && indexOfSet == 0)) {
                    updateOtherSide(relItem, invokedObject, relName);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("relSettersExecution(before) : clearing item from Rel : "+relName);
                    }
                    rel.clear();
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("relSettersExecution(before) : cleared item from Rel : "+relName);
                    }
                }
            }
        }
    }

    /**
     * process (after) rel setters, adders and removers
     * 
     * @param relItem
     * @param thisJoinPoint
     */
    static void afterRelSetter(BusinessEntity relItem,
            JoinPoint thisJoinPoint) {
        if (! isExecuteTaAspects()) {
            logSkippingTaAspects();
        } else {
            JoinPoint.StaticPart thisJoinPointStaticPart = thisJoinPoint
                    .getStaticPart();
            String signature = thisJoinPointStaticPart.getSignature().getName();
            BusinessEntity invokedObject = ((BusinessEntity) thisJoinPoint
                    .getTarget());
            String relName = getRelName(signature, invokedObject, true);
            if (relName == null) {
                if (LOGGER.isDebugEnabled()) {
                    if (relItem != null) {
                        LOGGER.debug("relSettersExecution:(after): Skipping, not a Rel setter : "+relItem.getClass().getName()+"."+signature);
                    } else {
                        LOGGER.debug("relSettersExecution:(after): Skipping, not a Rel setter, not a Rel Item ");
                    }
                }
                return;
            }
            if (invokedObject != null) {
                TransactionManager.addToValidationScope(invokedObject);
            }

            if (relItem != null) {
                // Related items are added to validation scope only inside a transaction. The extra
                // false argument is used unless the active mode is standalone.
                if (TransactionManager.getTransactionStackDepth() > 0) {
                    if (!TransactionMode.NEW_STANDALONE.equals(
                            TransactionManagerInternal
                                    .getActiveTransactionMode()) &&
                        !TransactionMode.OLD_STANDALONE.equals(
                                TransactionManagerInternal
                                        .getActiveTransactionMode())) {
                    TransactionManager.addToValidationScope(relItem,false);
                   } else {
                      TransactionManager.addToValidationScope(relItem);
                  } 
                }
            }
            
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("relSettersExecution:(before): propertyName="+decapitalise(relName));
            }
            // Prefixes are matched at index 0 only. Names merely containing "set", "add" or
            // "remove" elsewhere do not trigger those branches.
            int indexOfSet = signature.indexOf(SETTER_PREFIX);
            int indexOfRemove = signature.indexOf(REMOVE_PREFIX);
            int indexOfAdd = signature.indexOf(ADD_PREFIX);
            Rel rel = RelRef.create(invokedObject.ref(), relName);

            // A setter replaces the rel contents. The clear must come before add so that a
            // single-element rel ends with exactly the new item.
            if (relItem != null && indexOfSet == 0) {
                /**
                 * automatic clear() for single elem rels
                 */
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("relSettersExecution:before):  setting item="+relItem.getOid()+" to rel:"+relName+" in class "+invokedObject.getClass().getName());
                }
                rel.clear();
                rel.add(relItem.ref());
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("relSettersExecution:(before) :  setting item="+relItem.getOid()+" to rel:"+relName+" in class "+invokedObject.getClass().getName());
                }
            } else if (relItem != null && indexOfRemove == 0) {
                // Removing an item that is not in the rel is ignored, so the other side is only
                // updated for real removals.
                if (rel.contains(relItem)) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("relSettersExecution:before):  removing item="+relItem.getOid()+" from rel:"+relName+" in class "+invokedObject.getClass().getName());
                    }
                    // The rel entry goes first, then the other side's field or collection is
                    // detached from this object.
                    rel.remove(relItem.ref());/*To set the other side*/
                    updateOtherSide(relItem, invokedObject, relName);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("relSettersExecution:(before) :  removing item="+relItem.getOid()+" from rel:"+relName+" in class "+invokedObject.getClass().getName());
                    }
                }
            } else if (relItem != null && indexOfAdd == 0) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("relSettersExecution:before):  adding item="+relItem.getOid()+" to rel:"+relName+" in class "+invokedObject.getClass().getName());
                }
                rel.add(relItem.ref());
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("relSettersExecution:(before) :  added item="+relItem.getOid()+" to rel:"+relName+" in class "+invokedObject.getClass().getName());
                }
            }
            
        }
    }

    
    static String getMethodSignatureName(JoinPoint thisJoinPoint) {
        return thisJoinPoint.getStaticPart().getSignature()
                .getName();
    }
}
