package com.brivelio.ta.classinformation.mapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * EntityClassInformation contains data about businness object. This represents intermediate object between
 * businness object and <code>ClassInformation</code> object. Business object is read into
 * <code>EntityClassInformation</code> object, which is then converted to <code>ClassInformation</code> object.
 *
 */
public class EntityClassInformation extends EntityConfiguration {

  /**
   * Name of class (business object) that is read for conversion.
   */
  private String className;

  /**
   * Direct super class which is extended by businness object class.
   */
  private Class<?> superClass;

  /**
   * List of all interfaces which are implemented by businness object.
   */
  private Class<?>[] interfaces;

  /**
   * CLASSID field reference.
   */
  private EntityField classId = null;

  /**
   * List of all user attributes that are defined in businness object.
   */
  private List<EntityField> userAttributes = new ArrayList<>();

  /**
   * List of all basic persistent fields that are defined in businness object.
   */
  private List<EntityField> attributes = new ArrayList<>();

  /**
   * List of all enum fields that are defined in businness object.
   */
  private List<EntityField> enums = new ArrayList<>();

  /**
   * List of all fields that are defined as associations in businness object.
   */
  private List<EntityField> associations = new ArrayList<>();

  /**
   * List of all fields that are defined as other attributes in businness object.
   */
  private List<EntityField> otherAttributes = new ArrayList<>();

  /**
   * Methods that are defined in businness object, in insertion order.
   */
  private Map<String, EntityMethod> methods = new LinkedHashMap<>();

  /**
   * Constructor of the <code>EntityClassInformation</code> class. This will instantiate current object. All populating
   * of this object will be done through other classes.
   */
  protected EntityClassInformation() {

  }

  /**
   * Method returns partial body of exception message containing below details:
   *
   * <ul> <li>- Business object name</li>. </ul>
   *
   * @return partial body of exception message containing business object name.
   */
  public String getExceptionMessagePrefix() {
    // For example, "com.x.CarDoor" gives "[BO: com.x.CarDoor] - ", which is prefixed to mapper
    // error messages.
    StringBuilder str = new StringBuilder();
    str.append("[BO: ");
    str.append(getClassName());
    str.append("] - ");

    return str.toString();
  }

  public String getClassName() {
    return className;
  }

  /**
   * The setters below store the given references, and the getters return the live lists and map,
   * so changes made through a getter show up in later conversions.
   */
  public void setClassName(String className) {
    this.className = className;
  }

  public Class<?> getSuperClass() {
    return superClass;
  }

  public void setSuperClass(Class<?> superClass) {
    this.superClass = superClass;
  }

  public Class<?>[] getInterfaces() {
    return interfaces;
  }

  public void setInterfaces(Class<?>[] interfaces) {
    this.interfaces = interfaces;
  }

  /**
   * This stays null until a reader sets it.
   */
  public EntityField getClassId() {
    return classId;
  }

  public void setClassId(EntityField classId) {
    this.classId = classId;
  }

  public List<EntityField> getUserAttributes() {
    return userAttributes;
  }

  public void setUserAttributes(List<EntityField> userAttributes) {
    this.userAttributes = userAttributes;
  }

  public List<EntityField> getAttributes() {
    return attributes;
  }

  public void setAttributes(List<EntityField> attributes) {
    this.attributes = attributes;
  }

  public List<EntityField> getEnums() {
    return enums;
  }

  public void setEnums(List<EntityField> enums) {
    this.enums = enums;
  }

  public List<EntityField> getAssociations() {
    return associations;
  }

  public void setAssociations(List<EntityField> associations) {
    this.associations = associations;
  }

  public List<EntityField> getOtherAttributes() {
    return otherAttributes;
  }

  public void setOtherAttributes(List<EntityField> otherAttributes) {
    this.otherAttributes = otherAttributes;
  }

  public Map<String, EntityMethod> getMethods() {
    return methods;
  }

  /**
   * Replacing the map with a non-ordered one would change the order in which
   * ClassInformationMapper adds methods.
   */
  public void setMethods(Map<String, EntityMethod> methods) {
    this.methods = methods;
  }

  /**
   * Returns <code>String</code> representation of <code>EntityClassInformation</code> object.
   *
   * @return <code>String</code> representation of <code>EntityClassInformation</code> object.
   */
  @Override
  public String toString() {
    StringBuilder str = new StringBuilder();
    String newLine = System.getProperty("line.separator");

    str.append(newLine + "EntityClassInformation object for '" + this.className + "' BO:" + newLine);
    str.append("Simple name: '" + this.name + "'" + newLine);
    str.append("Modifiers: " + this.modifiers + newLine);
    str.append("Class name: '" + this.className + "'" + newLine);
    str.append("Super class name: '" + this.superClass.getName() + "'" + newLine);

    // The interfaces line is left out when the array is null or empty.
    if (this.interfaces != null && this.interfaces.length != 0) {
      str.append("Interfaces: [");

      StringBuilder interfaceNames = new StringBuilder();
      for (int i = 0; i < interfaces.length; i++) {
        String interfaceName = this.interfaces[i].getName();
        interfaceNames.append(interfaceName);

        if (i != interfaces.length - 1) {
          interfaceNames.append(",");
        }
      }

      str.append(interfaceNames.toString() + "]" + newLine);
    }

    str.append(this.annotationsToString());

    // CLASSID
    str.append(newLine + "---------------------------------------------------" + newLine);
    // Each section is printed only when it has content, so an empty entity prints just the header
    // lines and separators.
    if (this.classId != null) {
      str.append("CLASSID field:" + newLine);
      str.append(this.classId);
      str.append(newLine + "---------------------------------------------------" + newLine);
    }

    // userAttrbiutes
    if (!this.userAttributes.isEmpty()) {
      str.append("User defined attributes: " + newLine);
      for (int i = 0; i < this.userAttributes.size(); i++) {
        EntityField pojoField = this.userAttributes.get(i);
        str.append(pojoField);
      }
      str.append(newLine + "---------------------------------------------------" + newLine);
    }

    // attrbiutes
    if (!this.attributes.isEmpty()) {
      str.append("Basic attributes:" + newLine);
      for (int i = 0; i < this.attributes.size(); i++) {
        EntityField pojoField = this.attributes.get(i);
        str.append(pojoField);
      }
      str.append(newLine + "---------------------------------------------------" + newLine);
    }

    //enums
    if (!this.enums.isEmpty()) {
      str.append("Enums:" + newLine);
      for (int i = 0; i < this.enums.size(); i++) {
        EntityField pojoField = this.enums.get(i);
        str.append(pojoField);
      }
      str.append(newLine + "---------------------------------------------------" + newLine);
    }

    //associations
    if (!this.associations.isEmpty()) {
      str.append("Associations:" + newLine);
      for (int i = 0; i < this.associations.size(); i++) {
        EntityField pojoField = this.associations.get(i);
        str.append(pojoField);
      }

      str.append(newLine + "---------------------------------------------------" + newLine);
    }

    //other attributes
    if (!this.otherAttributes.isEmpty()) {
      str.append("Other attributes:" + newLine);
      for (int i = 0; i < this.otherAttributes.size(); i++) {
        EntityField pojoField = this.otherAttributes.get(i);
        str.append(pojoField);
      }
      str.append(newLine + "---------------------------------------------------" + newLine);
    }

    //methods
    if (!this.methods.isEmpty()) {
      str.append("Methods:" + newLine);
      Set<Map.Entry<String, EntityMethod>> entries = this.methods.entrySet();
      Iterator<Map.Entry<String, EntityMethod>> iterator = entries.iterator();

      while (iterator.hasNext()) {
        Map.Entry<String, EntityMethod> entry = iterator.next();
        EntityMethod pojoMethod = entry.getValue();
        str.append(pojoMethod);
        str.append(newLine);
      }

      str.append(newLine + "---------------------------------------------------" + newLine);
    }

    str.append(newLine
        + "-----------------------------------------------------------------------------------------------------------");
    return str.toString();
  }
}
