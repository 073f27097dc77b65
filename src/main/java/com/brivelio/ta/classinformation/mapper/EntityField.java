package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.XMLStorable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Describes one field of a mapped entity: its declared type, an optional value, enum domain data,
 * relationship data and storage kind.
 */
public class EntityField extends EntityConfiguration {

  /*----------------------- member fields -----------------------*/

  /**
   * Declared type of this field.
   */
  private Class<?> declaredType;

  /**
   * Optional value of this field.
   */
  private Object value = null;

  /**
   * If field is enum then this can hold id and name of domain.
   */
  private long enumDomainId = 0L;
  private String enumDomainName = null;

  /**
   * If EJB 3.0 relationship has found on this field then this field
   * holds relationship type.
   */
  private EntityFieldRelType relType = EntityFieldRelType.NONE;

  /**
   * If EJB 3.0 relationship has found on this field then this field
   * holds relationship side type.
   */
  private EntityFieldSideType sideType = EntityFieldSideType.NONE;

  /**
   * Type of this field regarding how it is stored.
   */
  private EntityFieldType fieldType;

  /*----------------------- constructors -----------------------*/

  protected EntityField() {
  }

  /*----------------------- methods -----------------------*/

  /**
   * Test if this field is of integer datatype, i.e. primitive int or java.lang.Integer.
   * @return true if field is of integer type, otherwise false.
   */
  public boolean isInteger() {
    // Assumes declaredType has been set; a null value throws NullPointerException.
    String name = declaredType.getName();
    if (name.equals(EntityConstants.INT_TYPE) || name.equals(Integer.class.getName())) {
      return true;
    }

    return false;
  }

  /**
   * Tries to get actual class argument for given field assuming it's generic, otherwise
   * throws exception informing which field is not generic.
   * @return Class of argument.
   * @throws EntityClassInformationException Field passed in was not generic.
   */
  public Class<?> getActualTypeArgument(Field field) throws EntityClassInformationException {
    // Only the first type argument is read. For Map<K,V> this gives K.
    Type genericType = field.getGenericType();
    if (!(genericType instanceof ParameterizedType)) {
      throw new EntityClassInformationException("For field '" + field.getName() + "' on '"
        + field.getDeclaringClass().getSimpleName() + "' entity declared type is not parameterised!");
    }

    ParameterizedType parameterizedType = (ParameterizedType) genericType;
    Type[] actulaTypeArguments = parameterizedType.getActualTypeArguments();
    // A wildcard or type-variable argument, such as List<T> or List<?>, is not a Class and makes
    // this cast throw ClassCastException.
    return (Class<?>) actulaTypeArguments[0];
  }

  /**
   * @param field Field to test.
   * @return True if field has at least one annotation, otherwise false.
   */
  public boolean isFieldAnnotated(Field field) {
    Annotation[] annotations = field.getAnnotations();
    if (annotations.length == 0) {
      return false;
    }

    return true;
  }

  public boolean isXMLStorable(Field field) {
    return field.getAnnotation(XMLStorable.class) != null;
  }

  /**
   * @param field Field to test.
   * @return true if field has the Transient annotation, otherwise false.
   */
  public boolean isFieldTransient(Field field) {
    Transient transientAnnotation = field.getAnnotation(Transient.class);
    if (transientAnnotation == null) {
      return false;
    }

    return true;
  }

  /**
   * Tests if given BO class or its super classes have getter classId declared.
   * @param boClass From where to start search.
   * @return true if getter exist, otherwise false.
   */
  public boolean hasClassIdGetter(Class<?> boClass) throws ClassNotFoundException {
    boolean classIdGetterExists = false;
    String methodName = EntityConstants.CLASSID_GETTER_NAME;
    Class<?>[] parameterTypes = new Class<?>[0];

    // Superclasses are reloaded through the BO class loader, so the walk continues in that loader
    // rather than in the loader of boClass.
    ClassLoader boClassLoader = EntityManagerImpl.getEntityManager().getBOClassLoader();
    Class<?> tmpClass = boClass;
    String superClassName;
    while (true) {
      try {
        Method method = tmpClass.getDeclaredMethod(methodName, parameterTypes);
        // getDeclaredMethod never returns null; it throws when the method is missing. The null
        // check is therefore always true when reached.
        if (method != null) {
          classIdGetterExists = true;
          break;
        }
      } catch (SecurityException ex) {
        classIdGetterExists = false;
      } catch (NoSuchMethodException ex) {
        classIdGetterExists = false;
      }

      // The next class in the walk is the superclass of the current class.
      Class<?> superClass = tmpClass.getSuperclass();

      // superClass can be null in case of finding Object class as super class of very top class
      // in inheritance tree.
      if (superClass == null) {
        classIdGetterExists = false;
        break;
      }

      superClassName = superClass.getName();
      // Loading by name can throw ClassNotFoundException, and this is passed to the caller.
      tmpClass = boClassLoader.loadClass(superClassName);

      // the search stops without checking BusinessEntity itself
      if (superClassName.equals(BusinessEntity.class.getName())) {
        break;
      }
    }

    return classIdGetterExists;
  }

  /*----------------------- getters and setters -----------------------*/

  public Class<?> getDeclaredType() {
    return declaredType;
  }

  public void setDeclaredType(Class<?> declaredType) {
    this.declaredType = declaredType;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public long getEnumDomainId() {
    return enumDomainId;
  }

  public void setEnumDomainId(long enumDomainId) {
    this.enumDomainId = enumDomainId;
  }

  public String getEnumDomainName() {
    return enumDomainName;
  }

  public void setEnumDomainName(String enumDomainName) {
    this.enumDomainName = enumDomainName;
  }

  public EntityFieldType getFieldType() {
    return fieldType;
  }

  public void setFieldType(EntityFieldType fieldType) {
    this.fieldType = fieldType;
  }

  public EntityFieldRelType getRelType() {
    return relType;
  }

  public void setRelType(EntityFieldRelType relType) {
    this.relType = relType;
  }

  public EntityFieldSideType getSideType() {
    return sideType;
  }

  public void setSideType(EntityFieldSideType sideType) {
    this.sideType = sideType;
  }

  /*----------------------- overriding methods -----------------------*/

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder();
    String newLine = System.getProperty("line.separator");

    str.append("Name: '" + name + "'" + newLine);
    // declaredType must be set before toString is called.
    str.append("Declared type: '" + declaredType.getName() + "'" + newLine);
    str.append("Modifiers: " + modifiers + newLine);

    if (value != null) {
      str.append("Value: " + value + newLine);
    }

    // An enum domain ID of 0 means "unset" and is not printed.
    if (enumDomainId != 0L) {
      // The opening quote on this line and the ones below has no closing quote.
      str.append("Enum domain ID: '" + enumDomainId + newLine);
    }

    if (enumDomainName != null) {
      str.append("Enum domain name: '" + enumDomainName + newLine);
    }

    if (relType != EntityFieldRelType.NONE) {
      str.append("Relationship type: '" + relType + newLine);
    }

    if (sideType != EntityFieldSideType.NONE) {
      str.append("Side type: '" + sideType + newLine);
    }
    
    str.append(annotationsToString() + newLine);

    return str.toString();
  }
}
