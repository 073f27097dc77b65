package com.brivelio.ta.configuration;

/**
 * This interface allows accessor methods to the properties one would 
 * expect to find in a parameter belonging to a method modeled in 
 * Select. 
 */
public interface IParameter
{
  /** 
   * Gets the name of the parameter in the model.
   */
  public String getName();
  /** 
   * Gets the direction of the parameter.
   */
  public String getDirectionAsString();
  /** 
   * Gets the full type of the parameter.
   */
  public String getFullTypeAsString();
  /** 
   * Gets the type of the parameter.
   */
  public String getTypeAsString();
  /** 
   * Gets the derived type of the parameter.
   */
  public String getDerivedType();
  /** 
   * Gets the description of the parameter.
   */
  public String getDescription();
  /** 
   * Gets whether this parameter is an attachment.
   */
  public boolean getAsAttachment();
}
