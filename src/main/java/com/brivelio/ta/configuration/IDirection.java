package com.brivelio.ta.configuration;

/**
 * This interface allows accessor methods to the properties one  
 * would expect to find in a direction belonging to a datatype modeled in 
 * Select. 
 */
public interface IDirection
{
  /**@return in */
  public String getIn();

  /**@return out */
  public String getOut();

  /**@return inout */
  public String getInOut(); 
}
