package com.brivelio.ta.configuration;

/**
 * This interface allows accessor methods to the properties one would 
 * expect to find in an attribute belonging to a class modeled in 
 * Select.
 */
public interface IAttribute
{
  /** 
   * Gets the name of the attribute as specified in the model. 
   */ 
  public String getName();
 
  /** 
   * Gets the visibility of the attribute.
   */
  public String getVisibility();
    
  /** 
   * Gets the datatype of the attribute
   */
  public String getDataType();
    
  /** 
   * Gets the domain id of this attribute 
   */
  public String getEnumDomainId();
    
  /** 
   * Gets whether the attribute is mandatory.
   */
  public String getMandatory();
    
  /** 
   * Gets the set method used for this attribute
   */
  public String getSetMethod();
    
  /** 
   * Gets the get method used for this attribute
   */
  public String getGetMethod();
    
  /** 
   * Gets whether the attribute is exported to ole.
   */
  public String getOleExported();
    
  /** 
   * Gets whether the attribute is persistent.
   */
  public String getPersistent();

  /** 
   * Gets whether the attribute is static.
   */
  public String getIsStatic();
    
  /** 
   * Gets the scale of the attribute (if decimal).
   */
  public String getScale();
    
  /** 
   * Gets the width of the attribute.
   */
  public String getWidth();
    
  /** 
   * Gets the description of the attribute.
   */
  public String getDescription();
    
  /** 
   * Gets the database name (column) of the attribute.
   */
  public String getDatabaseName();
    
  /** 
   * Gets whether this attribute comes from an external model.
   */
  public String getExternal();
    
  /** 
   * Gets whether this attribute has private data.
   */
  public String getPrivateData();
}
