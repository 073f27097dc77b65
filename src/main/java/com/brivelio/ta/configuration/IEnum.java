package com.brivelio.ta.configuration;

/**
 * This interface allows accessor methods to the properties one would 
 * expect to find in an enum belonging to a class modeled in 
 * Select.
 */
public interface IEnum
{
  /** 
   * Gets the name of the domain to which this domain belongs
   */ 
  public String getEnumDomainName();
  /** 
   * Gets the name of the datatype domain to which this domain belongs
   */ 
  public String getEnumDataTypeDomainName();
  /** 
   * Gets the domain id as a string 
   */ 
  public String getEnumDomainIdAsString();
  /** 
   * Gets the name of the scope of this domain
   */ 
  public String getEnumScope();
  /** 
   * Determines if this is an external enum from another model.
   */ 
  public boolean isExternal();
}
