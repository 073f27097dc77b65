package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.FileLinkSet;
import com.brivelio.ta.configuration.IPartitionClasses;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class represents a partition of class information elements.
 * </p>
 * It is based of the <tt></partition></tt>
 * element in the class information description grammar
 * which is made up of two attributes and 1..n
 * <tt>classinformation</tt> elements.
 * For further details of the grammar please refer to:
 *
 * TypeRxClassInformation.dtd
 *</p>
 * It provides methods for adding and retrieving
 * class information definitions contained within this
 * partition and for getting the partitions name and short name.
 *
 * @see com.brivelio.ta.classinformation.ClassInformation
 * @see com.brivelio.ta.classinformation.ClassInformationException
 */
public class PartitionClassInformation extends FileLinkSet implements IPartitionClasses  {

    /**
     * Logger for this class
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(PartitionClassInformation.class.
			   getName()));
    
  
    /**
     * The classinformation definitions contained
     * within this element. Each being linked via its
     * (Integer) class id. Never null. May be empty when zero
     * classinformation definitions are contained.
     */
    private final Map classInformations;
    
  /**
   * Non-default constructor which takes the elements name
   *
   * @param name is the class information name.
   */
  public PartitionClassInformation(final String name) {
      
      super(name);
      if (LOGGER.isEnabledFor(Level.INFO)) {
          LOGGER.info("<<ParemeterClassInformation(String name = " + name + ")");
      }       
    this.classInformations = new HashMap();
    if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("<<ParameterClassInformation(String name = " + name + "), value = " + this + ")");
    }
  }

  /**
   * Non-default constructor which takes the elements name
   * and a shortname.
   *
   * @param fullName    is the class information name.
   * @param shortName classinformation short name
   */
  public PartitionClassInformation(final String fullName, final String shortName) {
      
      super(fullName, shortName);
      if (LOGGER.isEnabledFor(Level.INFO)) {
          LOGGER.info("<<ParemeterClassInformation(String name = " + fullName + 
          	", String shortName = " + shortName + ")");
      }      
    this.classInformations = new HashMap();
    if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("<<ParameterClassInformation(String name = " + fullName + 
          	", String shortName = " + shortName + "), value = " + this + ")");
    }
  }  

  /**
   * Default constructor
   */
  public PartitionClassInformation() {
      
      if (LOGGER.isEnabledFor(Level.INFO)) {
          LOGGER.info("<<ParemeterClassInformation()");
      }         
    this.classInformations = new HashMap();
    if (LOGGER.isEnabledFor(Level.INFO)) {
        LOGGER.info("<<ParameterClassInformation(), value = " + this + ")");
    }
  }
  
  /**
   * Clears this partition and its class informations.
   */ 
  protected void clear() {
      
      if (LOGGER.isEnabledFor(Level.INFO)) {
          LOGGER.info("<<clear()");
      }  
      
      super.clear();      
      // The parent state is cleared before the map, so after this call the partition holds no
      // class informations.
      this.classInformations.clear();
      
  }

  /**
   * Remove ClassInformation from a partition.
   */
  void removeClassInformation(final int classId) 
  							  throws ClassInformationException {

      if (LOGGER.isEnabledFor(Level.INFO)) {
          LOGGER.info("<<removeClassInformation(int classId = " + classId + ")");
      }
      
    
      // Keys are boxed Integers so lookups must box the int id the same way before using the map.
      final Integer intVal = classId;
      if (this.classInformations.containsKey(intVal)){
        this.classInformations.remove(intVal);
      }
      else{

          final String extraInfo = "Trying to remove ClassInformation from PartitionClassInformation";

          final LocalizedMessage localizedMessage =
              new LocalizedMessage(
                      "CLSINFO_CLS_INFO_NOT_IN_PARTITION", 
                      new Object[]{intVal.toString(), this.name, extraInfo});
        
        // Removing an id that is not present throws instead of doing nothing.
        throw new ClassInformationException(localizedMessage);
      }

  }
  
  /**
   * Add ClassInformation to a partition.
   */
  public void addClassInformation(final ClassInformation classInformation)
  									  throws ClassInformationException {

      if (LOGGER.isEnabledFor(Level.INFO)) {
          LOGGER.info("<<addClassInformation(ClassInformation classInformation = " + classInformation + ")");
      }  
      
    // The id is boxed once and used both for the duplicate check and as the map key, so each class
    // id appears at most once per partition.
    final Integer classId = classInformation.getClassId();
    if (this.classInformations.containsKey(classId)){

        final String extraInfo = "Trying to remove ClassInformation from PartitionClassInformation";

        final LocalizedMessage localizedMessage =
              new LocalizedMessage(
                      "CLSINFO_CLS_INFO_ALREADY_IN_PARTITION", 
                      new Object[]{classId.toString(), this.name, extraInfo});

        // Adding an id already present throws and leaves the existing entry in place.
        throw new ClassInformationException(localizedMessage);
    }
    this.classInformations.put(classId, classInformation);

  }

  /**
   * Returns an ClassInformation which matches the
   * id key specified.
   *
   * @param classId The id key for the ClassInformation
   * to return.
   * @return The ClassInformation matching the elements key specified,
   * returns null if not found.
   */
  public ClassInformation getClassInformation(final int classId) {

      ClassInformation result = null;
      final Integer intVal= classId;

      if (this.classInformations.containsKey(intVal)) {
          if (LOGGER.isEnabledFor(Level.INFO)) {
         	LOGGER.info("<<getClassInformation(int classId = " + classId + "), return = " + 
         				this.classInformations.get(intVal));
          }            

          // containsKey is checked first so an absent id returns null without a cast on a missing
          // value.
          result = (ClassInformation) this.classInformations.get(intVal);
      }
      else {
          if (LOGGER.isEnabledFor(Level.INFO)) {
        	  LOGGER.info("<<getClassInformation(int classId = " + classId + "), return = " + null);
          } 
      }

      return result;

  }
  
  
  /**
   * Returns an ClassInformation which matches the
   * name specified.
   *
   * @param name The name to search the list for
   * @return The ClassInformation with a matching name,
   * returns null if not found.
   */
  public ClassInformation getClassInformation(final String name) {

      ClassInformation result = null;

      // copy the values to allow index access
      final List cis = new ArrayList(this.classInformations.values());

      final int size = cis.size();
      for (int i = 0; i < size; i++) {
          final ClassInformation classInf = (ClassInformation) cis.get(i);
          // Objects.equals lets a null name match an entry whose name is null.
          if (Objects.equals(classInf.getName(), name)) {
              if (LOGGER.isEnabledFor(Level.INFO)) {
                  LOGGER.info("<<getClassInformation(String name = " + name + "), return = "  + classInf);
              }

              // The loop does not stop on a match, so if several entries share a name the last one
              // in map order is returned, and that order is not defined.
              result = classInf;
          }
      }
      
      if (LOGGER.isEnabledFor(Level.INFO)) {
          // This is logged even after a match was found, so the log can show null while a value is
          // returned.
          LOGGER.info("<<getClassInformation(String name = " + name + "), return = null");
      }
      

      return result;

  }
  

  /**
   * Returns a ArrayList, that allows index access
   * to the class informations.
   *
   * @return Returns a list object.
   */
  public ArrayList getClassInformations() {
      
      if (LOGGER.isEnabledFor(Level.DEBUG)) {
      	final StringBuffer strb = new StringBuffer("");
      	PrintArrayList.print(strb, new ArrayList(this.classInformations.values()));
          LOGGER.debug("<<getClassInformations(), returning = " + strb.toString());
      }       

    // A new list is returned each time, so callers may change it without affecting the partition,
    // though the elements themselves are shared.
    return new ArrayList(this.classInformations.values());

  }

  /**
   * Returns the name, as a String, of the element
   * which matches key specified.
   *
   * @param classId The class id key for the ClassInformation
   * name to return.
   * @return the name, or null if not found.
   */
  public String getClassInformationName(final int classId) {

      String result = null;
      final Integer key = classId;

      if (this.classInformations.containsKey(key)) {
          final ClassInformation classInformation = (ClassInformation) this.classInformations.get(key);

          if (LOGGER.isEnabledFor(Level.INFO)) {
              LOGGER.info("<<getClassInformationName(int classId = " + classId + "), return = "
            		  + classInformation.getName());
          }

          result = classInformation.getName();
      }
      else {
          if (LOGGER.isEnabledFor(Level.INFO)) {
              LOGGER.info("<<getClassInformationName(int classId = " + classId + "), return = null");
          } 
      }

      return result;

  }
  

  
  /**
   * Overridden Object toString() method.
   * Returns a string representation of the contained data.
   *
   * @return String The string representation.
   */
  public String toString() {

      final StringBuffer strb =  new StringBuffer(super.toString());

      final String sep = System.getProperty("line.separator"); 
      
      PrintArrayList.print(strb, this.classInformations);      
      strb.append(sep);
      
      return strb.toString();
  }

}
