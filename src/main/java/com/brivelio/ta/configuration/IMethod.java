package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;

import java.util.List;

/**
 * This interface allows accessor methods to the properties one would 
 * expect to find in a method belonging to a class modeled in 
 * Select.
 */
public interface IMethod
{
  /** 
   * Name in the model of this method. 
   */
  public String getName();
    
  /** 
   * Gets the visibility of this method.
   */
  public String getVisibilityAsString() throws ClassInformationException;
    
  /** 
   * Gets the return type of this method.
   */
  public String getReturnType();
    
  /** 
   * Gets whether this method returns an attachment.
   */
  public boolean getAsAttachment();
    
  /** 
   * Gets as attachment as a string.
   */
  public String getAsAttachmentAsString();
    
  /** 
   * Gets the derived return type of this method.
   */
  public String getDerivedReturnType();
    
  /** 
   * Gets whether this method is static.
   */
  public String isStaticAsString();
    
  /** 
   * Gets the method id of this method.
   */
  public String getMethodIdAsString();
    
  /** 
   * Gets whether this method is remote.
   */
  public String isRemoteAsString();
    
  /** 
   * Gets the senddol flag of this method.
   */
  public String isSenddolAsString();

  /** 
   * Gets whether this method has been com exported.
   */
  public String isComExportedAsString();
    
  /** 
   * Gets whether this method passes workspace.
   */
  public String getPassWorkspaceAsString();
    
  /** 
   * Gets the description of this method.
   */
  public String getDescription();

  /** 
   * Gets the list of parameter informations that belongs to this method. 
   */
  public List getParameterInformations();

  /** 
   * Gets the list of exceptions that belongs to this method. 
   */
  public List getExceptions();

  /** 
   * Gets whether this method is abstract.
   */
  public String isAbstractAsString();
	/** 
	 * return true if the given target is excluded for this method
	 */
	public boolean isTargetExcluded(String targetName);
   
}
