package com.brivelio.ta.configuration;

/**
 * This interface allows accessor methods to the properties one  
 * would expect to find in a datatype belonging to a class modeled in 
 * Select. 
 */
public interface IDataType
{
  /** 
   * Gets the name of the datatype
   */
  public String getName();
  /** 
   * Gets the direction of the datatype.
   */
  public Direction getDirection();
}
