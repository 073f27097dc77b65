package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;

import java.util.List;

/**
 * This interface allows accessor methods to the properties one would 
 * expect to find in a Business Object modeled in Select.
 */
public interface IBoProperties
{
  /** 
   * Gets the Parent class id. 
   */ 
  public String getParentClassIdAsString();
  /** 
   * Gets the class id. 
   */ 
  public String getClassIdAsString();
  /** 
   * Gets the table name. 
   */ 
  public String getTableName();
  /** 
   * Gets the column name. 
   */ 
  public String getColumnName();
  /** 
   * Gets published as a String. 
   */ 
  public String getPublishedAsString();
  /** 
   * Gets published as a boolean. 
   */ 
  public boolean getPublished();
  /** 
   * Gets the uuid. 
   */ 
  public String getUuid();
  /** 
   * Gets the factoryUuid. 
   */ 
  public String getFactoryUuid();
  /** 
   * Gets whether it is exported. 
   */ 
  public String getExportedAsString();
  /** 
   * Gets the package name. 
   */ 
  public String getPackageName();
  /** 
   * Gets whether it is persistent. 
   */ 
  public String getPersistentAsString();
  /** 
   * Gets the inheritance of the parent class. 
   */ 
  public String getParentClassInheritanceAsString() throws ClassInformationException;
  /** 
   * Gets whether ole exported. 
   */ 
  public String getOleExportedAsString();
    
  /** 
   * Gets the version of the bo properties in code generator
   */
  public String getVersion();
    
  /** 
   * Gets the description of the bo properties in code generator
   */
  public String getDescription();
    
  /** 
   * Gets whether this class was generated from a meta data repository in code generator
   */
  public boolean getMetaData();

  /** 
   * Gets whether this class was generated from a meta data repository in code generator
   */
  public String getMetaDataAsString();
  /** 
   * Gets all the interfaces that this class implements from code generator
   */
  public List getInterfacesImplements();
    
  /** 
   * Gets whether this class was partitioned in code generator
   */
  public boolean getPartitioned();
}
