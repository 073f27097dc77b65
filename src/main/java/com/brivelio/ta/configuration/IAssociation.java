package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;

/**
 * This interface allows accessor methods to the properties one would 
 * expect to find in a relationship belonging to a class modeled in 
 * Select.
 */
public interface IAssociation
{
  /** 
   * Gets the cardinality of the relationship.
   */ 
  public String getCardinalityAsString() throws ClassInformationException;
  /** 
   * Gets the to-side name of the relationship as specified in the model. 
   */
  public String getToSideName();
    
  /** 
   * Gets the link name of the relationship as specified in the model. 
   */
  public String getLinkName();
    
  /** 
   * Gets the traversability of the relationship.  
   */
  public String getTraversable();
    
  /** 
   * Gets the description of the relationship.  
   */
  public String getDescription();
    
  /** 
   * Gets the from display name of the relationship.  
   */
  public String getFromDisplayName();
    
  /** 
   * Gets the to display name of the relationship.  
   */
  public String getToDisplayName();
    
  /** 
   * Gets the from role name of the relationship.  
   */
  public String getFromRole();
    
  /** 
   * Gets the to role name of the relationship.  
   */
  public String getToRole();
    
  /** 
   * Gets the primary of the relationship.  
   */
  public String getPrimary();
    
  /** 
   * Gets the class id of the source class.  
   */
  public int getFromClassId();
    
  /** 
   * Gets the class id of the target class.  
   */
  public int getToClassId();
    
  /** 
   * Gets the side of the relationship.
   */
  public String getSideAsString() throws ClassInformationException;
  /** 
   * Gets whether the association is an aggregation, as a string.
   */
  public String isAggregation();
    
  /** 
   * Gets whether the class relationship is from an external model.
   */
  public String getExternal();
    
  /** 
   * Gets whether the foreign key is stored on this side in the model  
   */
  public boolean isForeignKeyStoredThisSide();
    
  /** 
   * Gets the visibility of the relationship.
   */
  public String getVisibilityAsString();
    
  /** 
   * Gets the mutator on the relationship
   */
  public String getMutator();
    
  /** 
   * Gets the accessor on the relationship 
   */
  public String getAccessor();
    
  /** 
   * Gets whether the relationship has a mutator.
   */
  public boolean isMutator();
    
  /** 
   * Gets whether the relationship has an accessor.
   */
  public boolean isAccessor();
}
