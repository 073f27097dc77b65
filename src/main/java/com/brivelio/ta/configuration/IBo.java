package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.BoProperties;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.RelInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * This interface allows accessor methods to the properties one would 
 * expect to find in a Business Object modeled in Select.
 */
public interface IBo
{
  /** 
   * Gets the name. 
   */
  public String getName();
  /** 
   * Gets the class id.
   */
  public String getClassIdAsString();
  /** 
   * Gets the bo properties. 
   */
  public BoProperties getBoProperties();
  /** 
   * Gets the attribute informations.
   */
  public ArrayList getAttributeInformations() throws ClassInformationException;
  /** 
   * Gets the attribute informations.
   */
  public ArrayList getAttributeInformations(boolean includeSuperClassInfo)
			throws ClassInformationException;
  /** 
   * Gets the extension informations. 
   */
  public ArrayList getExtensionInformations() throws ClassInformationException;
  /** 
   * Gets the extension informations. 
   */
  public ArrayList getExtensionInformations(boolean includeSuperClassInfo)
			throws ClassInformationException;
  /** 
   * Gets the rel informations. 
   */
  public List<RelInformation> getRelInformations() throws ClassInformationException;
  /** 
   * Gets the rel informations.
   */
  public List<RelInformation> getRelInformations(boolean includeSuperClassInfo)
			throws ClassInformationException;
  /** 
   * Gets the method informations. 
   */
  public ArrayList getMethodInformations() throws ClassInformationException;
  /** 
   * Gets the method informations. 
   */
  public ArrayList getMethodInformations(boolean includeSuperClassInfo)
			throws ClassInformationException;
  /** 
   * Gets the attribute information associated with the given name.
   */
  public AttributeInformation getAttributeInformation(String name) throws ConfigurationException;
}
