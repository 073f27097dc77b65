package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.RelInformation;

import java.util.List;

/**
 * EntityManager stores and holds the information from mapper about mapped entities.
 */
public interface EntityManager {

  /**
   * Maps data from the given entity class.
   * @param boClass Class to map.
   * @return ClassInformation object for the mapped class.
   * @throws EntityMappingException if mapping fails.
   */
  ClassInformation mapBO(Class<?> boClass) throws EntityMappingException;

  /**
   * Does post-reading actions on the collected class information.
   * @param eClassInfo Class information to process.
   * @throws EntityClassInformationException if processing fails.
   */
  void postRead(EntityClassInformation eClassInfo) throws EntityClassInformationException;

  /**
   * Post-mapping step; reset tells whether old data structures have to be deleted.
   */
  void postMap(boolean reset) throws EntityMappingException;

  /**
   * Post-mapping step.
   */
  void postMap() throws EntityMappingException;

  /**
   * Keeps relationships which cannot be traversed for the given class id.
   * @param classId Class we keep track of relationships for.
   * @param relInfo Relationship to keep.
   */
  void addNonTraversableRel(int classId, RelInformation relInfo);

  /**
   * Gets the non-traversable relationships kept for the given class id.
   */
  List<RelInformation> getNonTraversableRelsByClassId(int classId);

  /**
   * Removes the non-traversable relationships kept for the given class id.
   */
  void removeNonTraversableRels(int classId);

  /**
   * Gets ClassInformation for specific classId.
   */
  ClassInformation getClassInformation(int classId);

  /**
   * Finds all children classes for given classId.
   */
  List<ClassInformation> getClassInformationChildren(int classId);

  /*----------------------- quick getters and setters -----------------------*/

  /**
   * Gets default class loader used for loading classes.
   * @return default class loader.
   */
  ClassLoader getBOClassLoader();

  /**
   * Sets default class loader used for loading classes.
   * @param boClassLoader class loader to use.
   */
  void setBOClassLoader(ClassLoader boClassLoader);

  /*----------------------- test purposes -----------------------*/

  void reInitMapper();
}
