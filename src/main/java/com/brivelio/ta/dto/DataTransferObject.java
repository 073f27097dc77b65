package com.brivelio.ta.dto;

import com.brivelio.ta.util.LogUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Fields are kept in a TreeMap, so keys are sorted and must be mutually comparable; a null key
 * throws on put.
 */
public final class DataTransferObject implements Externalizable {

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DataTransferObject.class.getName()));

  private Map internalRep;
  /**
   * Field count kept beside the map; setValue and removeField resync it from the map size, while
   * the addField methods increment it.
   */
  private int noFields;

  /**
   * Contructs Data Transfer Object with initial size of 11
   * 
   */
  public DataTransferObject() {
    this(11);
  }

  /**
   * Contructs Data Transfer Object with internal repesentaion TreeMap<BR/>
   * The parameter size is only logged
   * 
   * @param size
   *          - requested size
   */
  public DataTransferObject(int size) {
    // The size argument only appears in the log; a TreeMap takes no capacity.
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> CTR DataTransferObject(size = " + size + ") ");
    }

    internalRep = new TreeMap();
  }

  /**
   * Cleans the Data Transfer Object<BR/>
   * Clears the internal TreeMap And reset number of fields
   * 
   */
  public void reset() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> reset()");
    }

    internalRep.clear();
    noFields = 0;
  }

  /**
   * 
   * @return Int-The total number of fields held in the Data Transfer Object
   */
  public int numberOfFields() {
    noFields = internalRep.size();
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< Return numberOfFields() :" + noFields);
    }

    return noFields;
  }

  /**
   * Retrieves the values held in the Field of the Data Transfer Object represented by the specified name
   * 
   * @param name
   *          - field name
   * @return Object-The value of the field in the Data Transfer Object
   */
  public Object getValue(String name) {
    Object value = internalRep.get(name);

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< Return getValue(name = " + name + ") : " + value);
    }

    return value;
  }

  /**
   * Sets the value of the field in the Data Transfer Object represented by the field name to the supplied value<BR/>
   * If the field already exists the supplied value replaces the existing value<BR/>
   * If the field does not exists then a new field is created<BR/>
   * A null value removes the field
   * 
   * @param name
   *          - field name
   * @param value
   *          - The new value of the field
   * @throws DtoException
   */
  public void setValue(String name, Object value) throws DtoException {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> setValue(name =" + name + ", value = " + value + ")");
    }

    // Null never gets stored: it removes the field instead, so a null value and a missing field
    // read the same.
    if (null != value) {
      internalRep.put(name, value);
    } else {
      internalRep.remove(name);
    }
    noFields = internalRep.size();
  }

  /**
   * Sets the Field in the Data Transfer Object to the state of the supplied boolean value<BR/>
   * 
   * @param name
   *          - field name
   * @param value
   *          - field value
   * @throws DtoException
   */
  public void setValue(String name, boolean value) throws DtoException {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> setValue(name =" + name + ", value = " + value + ")");
    }

    if (value) {
      setValue(name, Boolean.TRUE);
    } else {
      setValue(name, Boolean.FALSE);
    }
  }

  /**
   * Adds a field to the Data Transfer Object with the supplied name and value<BR/>
   * A null value is not added
   * 
   * @param name
   *          - field name
   * @param value
   *          - field value
   * @throws DtoException
   */
  public void addField(String name, Object value) throws DtoException {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> addField(name =" + name + ", value = " + value + ")");
    }

    // Unlike setValue, adding an existing name is an error, even when the new value is null.
    if (internalRep.containsKey(name)) {
      throw new DtoException("DTO Field '" + name + "' already exists");
    } else {
      // A null value is silently skipped and the count left unchanged, with no error.
      if (value != null) {
        internalRep.put(name, value);
        noFields++;
      }
    }
  }

  /**
   * Adds a field to the Data Transfer Object with the supplied name and boolean value<BR/>
   * 
   * @param name
   *          - field name
   * @param value
   *          - field value
   * @throws DtoException
   */
  public void addField(String name, boolean value) throws DtoException {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> addField(name =" + name + ", value = " + value + ")");
    }

    if (internalRep.containsKey(name)) {
      throw new DtoException("DTO Field '" + name + "' already exists");
    } else {
      if (value) {
        internalRep.put(name, Boolean.TRUE);
        noFields++;
      } else {
        internalRep.put(name, Boolean.FALSE);
        noFields++;
      }
    }
  }

  /**
   * Removes a field represented by the specified filed name from the Data Transfer Object<BR/>
   * 
   * @param name
   *          - field name
   * @return Object - field value is reurned
   */
  public Object removeField(String name) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> removeField(name =" + name + ")");
    }

    Object value = internalRep.remove(name);
    noFields = internalRep.size();

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> removeField() : " + value);
    }

    return value;
  }

  /**
   * 
   * @return String - DTO fields and values as a String
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    Iterator iter = getFieldEntries();
    sb.append("DTO->[");
    while (iter.hasNext()) {
      Map.Entry field = (Map.Entry) iter.next();
      if (field.getKey() == null) {
        sb.append("<null>=");
      } else {
        sb.append(field.getKey() + "=");
      }
      if (field.getValue() == null) {
        sb.append("<null>");
      } else {
        sb.append("\"" + field.getValue().toString() + "\"");
      }
      if (iter.hasNext()) {
        sb.append(", ");
      }
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Returns the list of the Data Transfer Object's holding fields:<BR/>
   * I.E the the entries of the internal TreeMap
   * 
   * @return Iterator - iterator over the DTO fields
   */
  public Iterator getFieldEntries() {
    Iterator iter = internalRep.entrySet().iterator();

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< Return getFields() : " + iter);
    }

    return iter;
  }

  /**
   * Returns the list of the Data Transfer Object's holding fields:<BR/>
   * I.E the the entries of the internal TreeMap
   * 
   * @return Map.Entry[] - DTO field list as an array
   */
  public Map.Entry[] getFieldArray() {
    // Snapshot in key order; later changes to the DTO do not change the returned array.
    return (Map.Entry[]) internalRep.entrySet().toArray(new Map.Entry[0]);
  }

  /**
   * @param object
   * @return If the object parameters are equal to DataTransferObject
   */
  @Override
  public boolean equals(Object object) {
    if (object instanceof DataTransferObject) {
      DataTransferObject otherDTO = (DataTransferObject) object;
      // Equality and hashCode use only the map contents, never the field counter.
      return internalRep.equals(otherDTO.internalRep);
    }
    return false;
  }

  /**
   * @return hashcode
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(internalRep);
  }

  /**
   * @param out
   *          - Objectoutput
   * @throws IOException
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // The count comes first so readExternal knows how many key and value pairs follow.
    noFields = internalRep.size();
    out.writeInt(noFields);
    int i = 0;

    // Fields are written from a snapshot array, in reverse order
    Map.Entry[] dtoFields = getFieldArray();

    Map.Entry dtofld = null;

    // Writes the first noFields entries of the snapshot, last key first; e.g. keys a, b, c go out
    // as c, b, a. Order does not matter on read because the TreeMap re-sorts.
    for (i = noFields - 1; i >= 0; i--) {
      dtofld = dtoFields[i];
      out.writeObject(dtofld.getKey());
      out.writeObject(dtofld.getValue());
    }
  }

  /**
   * @param in
   *          - ObjectInput
   * @throws IOException
   * @throws ClassNotFoundException
   */
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // The count is taken from the stream as written, not recomputed from the map.
    noFields = in.readInt();

    int i = 0;

    // Reads exactly the stored count of pairs; the loop direction only counts them and has no
    // other effect.
    for (i = noFields - 1; i >= 0; i--) {
      internalRep.put(in.readObject(), in.readObject());
    }
  }

}
