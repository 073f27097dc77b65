package com.brivelio.ta.dto;

import com.brivelio.ta.util.LogUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Externalizable needs a public no-arg constructor to be read back; one is declared alongside the
 * two-argument one.
 */
public class DtoField implements Externalizable {

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DtoField.class.getName()));

  private String name;
  private Object value;

  /**
   * Constructs DTO field with passed in String parameter as the field name and the passed in Object parameter as the field value
   * 
   * @param name
   *          - field name
   * @param value
   *          - field value
   */
  public DtoField(String name, Object value) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> CTR DtoField(name =" + name + ", value = " + value + ")");
    }

    this.name = name;
    this.value = value;
  }

  /**
   * Constructs an empty DTO field, used when the field is read back from a stream
   */
  public DtoField() {
  }

  /**
   * 
   * @return String - Returns DTO field's name as String
   */
  public final String getName() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< Return getName() : " + name);
    }

    return name;
  }

  /**
   * 
   * @return Object - Returns DTO field's value as Object
   */
  public final Object getValue() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< Return getValue() : " + value);
    }

    return value;
  }

  /**
   * 
   * @return Object - Returns DTO field's value as String
   */
  Object getValueAsString() {
    if (value == null) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<< Return getValueAsString() : UNKNOWN");
      }

      // A null value is shown as UNKNOWN, not null, so callers cannot tell it apart from a real
      // "UNKNOWN" string.
      return "UNKNOWN";
    } else {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<< Return getValueAsString() : " + value.toString());
      }

      return value.toString();
    }
  }

  /**
   * Sets DTO field's value to the passed-in value
   * @param value - Object
   */
  void setValue(Object value) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> setValue(value = " + value + ")");
    }

    this.value = value;
  }

  /**
   * 
   * @return Object - Returns the type of the field value
   */
  Object getType() {
    if (value == null) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<< Return getType() : null");
      }

      return null;
    }

    else {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<< Return getType() : " + value.getClass());
      }

      return value.getClass();
    }
  }

  /**
   * @return Object - Returns the type of the field value as a String
   */
  Object getTypeAsString() {
    if (value == null) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<< Return getTypeAsString() : UNKNOWN");
      }

      // Result has the Class.toString form, e.g. "class java.lang.String".
      return "UNKNOWN";
    } else {
      String retStr = value.getClass().toString();
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("<< Return getTypeAsString() : " + retStr);
      }

      return retStr;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> equals(o:" + o + ")");
    }

    boolean retValue = false;

    // Names are compared with equals on the other field's name, so a null name there throws a
    // NullPointerException.
    if ((o != null) && (o instanceof DtoField)) {
      DtoField o2 = (DtoField) o;
      if ((o2.getName()).equals(name)) {
        Object value = o2.getValue();
        if (value != null) {
          // Values match when both are null or equal; the same rule as Objects.hash below, keeping
          // hashCode consistent.
          if (value.equals(this.value)) {
            retValue = true;
          }
        } else {
          if (this.value == null) {
            retValue = true;
          }
        }
      }
    }

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< equals(), return=" + retValue);
    }

    return retValue;
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value);
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // writeUTF rejects a null name and throws, so a field must have a name to be written.
    out.writeUTF(name);
    out.writeObject(value);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    name = in.readUTF();
    value = in.readObject();
  }
}
