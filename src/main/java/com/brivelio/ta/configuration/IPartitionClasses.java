package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformation;

import java.util.ArrayList;

/**
 * This serves as the class interface for the partition classes.
 */
public interface IPartitionClasses
{ 
  /** 
   * Gets the list of class informations
   */
  public ArrayList getClassInformations();
  /** 
   * Gets the class information associated with the class id
   */
  public ClassInformation getClassInformation(int classId);
  /** 
   * Gets the name of the partition
   */
  public String getName();
  /** 
   * Gets the short name of the partition
   */
  public String getShortName();
}
