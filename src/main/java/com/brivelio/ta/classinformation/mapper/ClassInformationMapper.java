package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.Internal;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Partitioned;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Table;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.BoProperties;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.EnumAttributeInformation;
import com.brivelio.ta.classinformation.MethodInformation;
import com.brivelio.ta.classinformation.ModifierInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.configuration.ConfigurationException;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * ClassInformationMapper takes <code>EntityClassInformation</code> object and converts it to
 * <code>ClassInformation</code>.
 *
 */
public class ClassInformationMapper extends EntityMapper {

  /**
   * Logger object.
   */
  private static final Logger LOGGER = Logger.getLogger(ClassInformationMapper.class);

  /**
   * <code>ClassInformation</code> object which represents mapped <code>EntityClassInformation</code> object.
   */
  private final ClassInformation classInformation = new ClassInformation();

  /**
   * Constructor with <code>EntityClassInformation</code> as parameter.
   *
   * @param entityClassInformation contains entity class information of the business object.
   */
  protected ClassInformationMapper(final EntityClassInformation entityClassInformation) {
    // The mapper holds a single ClassInformation for its whole life, so it converts one
    // EntityClassInformation per instance.
    super(entityClassInformation);
  }

  /**
   * Returns <code>ClassInformation</code> object.
   *
   * @return <code>ClassInformation</code> object.
   * @throws EntityClassInformationException exception.
   * @throws ClassInformationException       exception.
   * @throws ConfigurationException          exception.
   * @throws NoSuchFieldException            exception.
   * @throws IllegalAccessException          exception.
   * @throws SecurityException               exception.
   * @throws IllegalArgumentException        exception.
   * @throws ClassNotFoundException          exception.
   */
  public ClassInformation convertToClassInformation() throws EntityClassInformationException,
      ClassInformationException,
      ConfigurationException, NoSuchFieldException, IllegalAccessException, SecurityException, IllegalArgumentException,
      ClassNotFoundException {

    // Each call fills the same classInformation field, so calling this twice adds to the earlier
    // result rather than building a new one.
    LOGGER.info("Converting EntityClassInforamtion object to ClassInformation object for Entity '"
        + entityClassInformation.getClassName() + "'...");

    classInformation.setName(getName());
    classInformation.setFullQualifiedClassName(entityClassInformation.getClassName());
    // BoProperties must be set before populateRelInformation runs, because that step reads the
    // parent class id from classInformation.getBoProperties() to walk up the hierarchy.
    classInformation.addBoProperties(getBoProperties());

    populateAttributes();
    populateUserAttributes();
    populateEnums();
    populateRels();
    // This runs after populateRels so that the relationship names this class declares itself are
    // already present when the non-traversable ones are checked for duplicates.
    populateRelInformation();
    populateMethodInformation();

    LOGGER.info("Finish converting EntityClassInformation object to ClassInformation object for Entity '"
        + entityClassInformation.getClassName() + "'.");
    LOGGER.debug("Converted ClassInformation object:");
    LOGGER.debug(classInformation);

    return classInformation;
  }

  /**
   * Returns name of <code>EntityClassInformation</code> object.
   *
   * @return name of <code>EntityClassInformation</code> object.
   */
  private String getName() {
    return entityClassInformation.getName();
  }

  /**
   * Returns <code>BoProperties</code>, which contains all properties of business object.
   *
   * @return <code>BoProperties</code> object.
   * @throws NoSuchFieldException   exception.
   * @throws IllegalAccessException exception.
   */
  private BoProperties getBoProperties() throws NoSuchFieldException, IllegalAccessException {
    final BoProperties boProperties = new BoProperties();
    // A parent id of 0 means the class extends BusinessEntity directly, and populateRelInformation
    // stops its hierarchy walk there.
    boProperties.setParentClassId(getParentClassId());
    boProperties.setClassId(getClassId());
    boProperties.setTableName(getTableName());
    boProperties.setColumnName(getColumnName());
    boProperties.setPackageName(getPackageName());
    // Every business object is marked as persistent.
    boProperties.setPersistent(true);
    boProperties.setPublished(getPublishedFlag());
    boProperties.setDescription(getDescription(entityClassInformation));
    boProperties.setAbstract(getAbstractFlag());
    boProperties.setMetaData(getMetadataFlag());
    boProperties.setPartitioned(getPartitionedFlag());
    // The migrated flag is driven by the UseDeprecatedNamingStrategy annotation.
    boProperties.setMigrated(getMigratedFlag());
    boProperties.setInternal(getInternalFlag());
    boProperties.setInterfacesImplements(getImplementingInterfaces());
    return boProperties;
  }

  /**
   * Return value of CLASSID.
   *
   * @return value of CLASSID.
   */
  private int getClassId() {
    // The CLASSID value is narrowed to int.
    return (int) entityClassInformation.getClassId().getValue();
  }

  /**
   * Returns class id of extending class.
   *
   * @return class id of extending class.
   * @throws NoSuchFieldException   exception.
   * @throws IllegalAccessException exception.
   */
  private int getParentClassId() throws NoSuchFieldException, IllegalAccessException {
    int parentClassId;

    // The comparison is by identity, so only a direct subclass of BusinessEntity gets 0; any other
    // parent must declare its own static CLASSID field.
    if (entityClassInformation.getSuperClass() == BusinessEntity.class) {
      parentClassId = 0;
    } else {
      Class<?> parentClass = entityClassInformation.getSuperClass();
      // getDeclaredField looks only at the parent class itself, not its ancestors, so a parent
      // that inherits CLASSID without redeclaring it throws NoSuchFieldException.
      Field parentClassIdField = parentClass.getDeclaredField("CLASSID");
      // CLASSID may be private, so access checks are lifted before reading it.
      parentClassIdField.setAccessible(true);
      // The field is static, so null is passed as the instance.
      Object value = parentClassIdField.get(null);
      parentClassId = (int) value;
    }

    return parentClassId;
  }

  /**
   * Returns table name for business object.
   *
   * @return table name for business object.
   */
  private String getTableName() {
    String tableName;

    boolean tableAnnotationPresent = entityClassInformation.isAnnotationPresent(Table.class.getName());

    if (tableAnnotationPresent) {
      Object value = entityClassInformation.getAnnotationElementValue(Table.class.getName(), "value");
      tableName = (String) value;
      // A Table annotation with a null or empty value falls back to the simple class name, the
      // same as having no annotation.
      if (tableName == null || tableName.equals("")) {
        tableName = getName();
      }
    } else {
      tableName = getName();
    }

    // The 40-character limit is checked after capitalising, which does not change the length. For
    // example, "carDoor" becomes "CarDoor" (7 characters, accepted).
    tableName = capitaliseFirstCharacter(tableName);

    if (tableName.length() > EntityConstants.TABLE_NAME_MAX_LENGTH) {
      throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Table name '"
          + tableName + "' has length higher than " + EntityConstants.TABLE_NAME_MAX_LENGTH + " characters!");
    }

    return tableName;
  }

  /**
   * Returns column name for business object.
   *
   * @return column name for business object.
   */
  private String getColumnName() {
    String columnName;

    boolean fkShortNameAnnotationPresent = entityClassInformation.isAnnotationPresent(FKShortName.class.getName());

    // Without FKShortName, the simple name is used. A name of 9 or more characters is cut to its
    // first 7, for example "CarDoorHinge" becomes "CarDoor", while a name of exactly 8 is kept
    // whole.
    if (!fkShortNameAnnotationPresent) {
      columnName = getName();
      if (columnName.length() > EntityConstants.COLUMN_NAME_MAX_LENGTH) {
        columnName = columnName.substring(0, 7);
      }
    } else {
      Object value = entityClassInformation.getAnnotationElementValue(FKShortName.class.getName(), "value");
      columnName = (String) value;

      if (columnName.length() == 0) {
        throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix()
            + "Column name defined by '" + FKShortName.class.getName() + "' annotation is empty string!");
      }

      if (columnName.length() > EntityConstants.COLUMN_NAME_MAX_LENGTH) {
        throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Column name '"
            + columnName + "' defined by '" + FKShortName.class.getName() + "' annotation has length higher than "
            + EntityConstants.COLUMN_NAME_MAX_LENGTH + " characters!");
      }
    }

    return columnName;
  }

  /**
   * Returns package location for business object.
   *
   * @return package location for business object.
   */
  private String getPackageName() {
    String className = entityClassInformation.getClassName();
    String simpleName = entityClassInformation.getName();
    // The package is everything before the first occurrence of the simple name, minus the
    // separating dot. For example, "com.brivelio.ta.test.garage.bo.CarDoor" gives
    // "com.brivelio.ta.test.garage.bo".
    int index = className.indexOf(simpleName);
    return className.substring(0, index - 1);
  }

  /**
   * Returns true if <code>EntityClassInformation</code> object is published.
   *
   * @return true if <code>EntityClassInformation</code> object is published.
   */
  private boolean getPublishedFlag() {
    return entityClassInformation.isAnnotationPresent(Published.class.getName());
  }

  /**
   * Returns true if <code>EntityClassInformation</code> object is abstract.
   *
   * @return true if <code>EntityClassInformation</code> object is abstract.
   */
  private boolean getAbstractFlag() {
    return entityClassInformation.isAbstract();
  }

  /**
   * Returns true if <code>EntityClassInformation</code> object is metadata.
   *
   * @return true if <code>EntityClassInformation</code> object is metadata.
   */
  private boolean getMetadataFlag() {
    return entityClassInformation.isAnnotationPresent(MetaData.class.getName());
  }

  /**
   * Returns true if <code>EntityClassInformation</code> object is partitioned.
   *
   * @return true if <code>EntityClassInformation</code> object is partitioned.
   */
  private boolean getPartitionedFlag() {
    return entityClassInformation.isAnnotationPresent(Partitioned.class.getName());
  }

  /**
   * Returns true if <code>EntityClassInformation</code> object is migrated.
   *
   * @return true if <code>EntityClassInformation</code> object is migrated.
   */
  private boolean getMigratedFlag() {
    return entityClassInformation.isAnnotationPresent(UseDeprecatedNamingStrategy.class.getName());
  }

  /**
   * Returns true if <code>EntityClassInformation</code> object is internal.
   *
   * @return true if <code>EntityClassInformation</code> object is internal.
   */
  private boolean getInternalFlag() {
    return entityClassInformation.isAnnotationPresent(Internal.class.getName());
  }

  /**
   * Returns comma separated list od all interfaces which current <code>EntityClassInformation</code> object is
   * implementing.
   *
   * @return comma separated list od all interfaces which current <code>EntityClassInformation</code> object is
   * implementing.
   */
  private String getImplementingInterfaces() {
    // Produces fully qualified names joined by commas with no trailing comma, for example
    // "a.B,c.D". No interfaces gives an empty string.
    StringBuilder implementingInterfaces = new StringBuilder();
    Class<?>[] interfaces = this.entityClassInformation.getInterfaces();

    for (int i = 0; i < interfaces.length; i++) {
      String interfaceName = interfaces[i].getName();
      implementingInterfaces.append(interfaceName);

      if (i != interfaces.length - 1) {
        implementingInterfaces.append(",");
      }
    }

    return implementingInterfaces.toString();
  }

  /**
   * Populates attribute information map with attributes from business object.
   */
  private void populateAttributes() {
    LOGGER.info("Populating attribute information map with basic fields...");

    for (int i = 0; i < entityClassInformation.getAttributes().size(); i++) {
      EntityField entityField = entityClassInformation.getAttributes().get(i);
      LOGGER.info("Converting entity field '" + entityField.getName() + "' to AttributeInformation object...");

      AttributeInformationMapper aiConverter =
          new AttributeInformationMapper(entityClassInformation, entityField);
      AttributeInformation attributeInformation = (AttributeInformation) aiConverter.convertToAttributeInformation();
      attributeInformation.setDeclaredType(entityField.getDeclaredType());
      classInformation.addAttributeInformation(attributeInformation);
    }

    LOGGER.info("Finish populating attribute information map.");
  }


  /**
   * Populates attribute information map with user attributes from business object.
   */
  private void populateUserAttributes() {

    // Every user field is converted, static ones included, so conversion errors still surface for
    // them, but only non-static fields are stored.
    for (EntityField entityField : entityClassInformation.getUserAttributes()) {

      AttributeInformationMapper aiConverter =
          new AttributeInformationMapper(entityClassInformation, entityField);
      AttributeInformation attributeInformation = (AttributeInformation) aiConverter.convertToAttributeInformation();
      attributeInformation.setDeclaredType(entityField.getDeclaredType());
      if (!entityField.isStatic()) {
        classInformation.addUserAttributeInformation(attributeInformation);
      }
    }
  }

  /**
   * Populates enum information map with enums from business object.
   */
  private void populateEnums() {
    LOGGER.info("Populating enum information map...");

    for (int i = 0; i < entityClassInformation.getEnums().size(); i++) {
      EntityField entityField = entityClassInformation.getEnums().get(i);
      LOGGER.info("Converting PojoField '" + entityField.getName() + "' to EnumInformation object...");

      AttributeInformationMapper aiMapper =
          new AttributeInformationMapper(entityClassInformation, entityField);
      // The cast relies on the mapper returning an EnumAttributeInformation for enum fields. Any
      // other type throws ClassCastException here.
      EnumAttributeInformation enumInformation = (EnumAttributeInformation) aiMapper.convertToAttributeInformation();
      classInformation.addEnumInformation(enumInformation);
    }

    LOGGER.info("Finish populating enum information map.");
  }

  /**
   * Populates rel information map with associations from business object.
   */
  private void populateRels() throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
    LOGGER.info("Populating rel information map...");

    for (int i = 0; i < entityClassInformation.getAssociations().size(); i++) {
      EntityField entityField = entityClassInformation.getAssociations().get(i);
      LOGGER.info("Converting PojoField '" + entityField.getName() + "' to RelInformation object...");

      RelInformationMapper riMapper =
          new RelInformationMapper(entityClassInformation, entityField);
      RelInformation relInformation = riMapper.convertToRelInformation();
      classInformation.addRelInformation(relInformation);
    }
  }


  /**
   * Populates rel information map with rel information non traversable fields.
   */
  private void populateRelInformation() {
    LOGGER.info("Populating rel information map with available non traversable relationships...");
    // The pending non-traversable relationships are looked up by this class's own id.
    EntityManager entityManager = EntityManagerImpl.getEntityManager();
    List<RelInformation> nonTraversableRels = entityManager.getNonTraversableRelsByClassId(getClassId());

    for (int i = 0; i < nonTraversableRels.size(); i++) {
      RelInformation nonTraversableRel = nonTraversableRels.get(i);

      // Walks from this class up through registered parents. A relationship is added only if no
      // class in the chain already has one of the same name. The walk ends at parent id 0 or at
      // the first parent the entity manager does not know.
      ClassInformation tempClassInformation = this.classInformation;
      boolean hasRelInfo = false;
      int tempParentClassId;
      do {
        BoProperties bpProperties = tempClassInformation.getBoProperties();
        tempParentClassId = bpProperties.getParentClassId();

        if (tempClassInformation.hasRelInfo(nonTraversableRel.getName(), false)) {
          hasRelInfo = true;
          break;
        }

        ClassInformation parentClassInformation = entityManager.getClassInformation(tempParentClassId);

        if (parentClassInformation == null) {
          break;
        }

        tempClassInformation = parentClassInformation;
      } while (tempParentClassId != 0);

      if (!hasRelInfo) {
        classInformation.addRelInformation(nonTraversableRel);
      }
    }

    // The pending entries for this class id are removed once they have been merged, so a later
    // lookup for the same id finds none.
    entityManager.removeNonTraversableRels(getClassId());

    LOGGER.info("Finish populating rel information map.");
  }

  /**
   * Populates method information map.
   *
   * @throws ClassNotFoundException exception.
   */
  private void populateMethodInformation() throws ClassNotFoundException {
    LOGGER.info("Populating method information map...");

    // Methods are stored in insertion order, so method information is added in the same order the
    // reader recorded them.
    for (EntityMethod entityMethod : entityClassInformation.getMethods().values()) {
      MethodInformation mi = new MethodInformation(entityMethod.getName());
      mi.setAbstract(entityMethod.isAbstract());
      mi.setVisibility(ModifierInformation.getModifierAsByte(getMemberVisibility(entityMethod)));
      mi.setStatic(entityMethod.isStatic());
      for (String exception : entityMethod.getExceptions()) {
        mi.addException(exception);
      }
      classInformation.addMethodInformation(mi);
    }

    LOGGER.info("Finished populating method information map.");
  }
}
