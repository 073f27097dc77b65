/*
 * Holds the name, reflection modifier bits and annotation data that describe one mapped element.
 * Annotations live in one map keyed by annotation name, whose values map element names to element
 * values. addAnnotation fills that map, the query methods read it, and annotationsToString renders
 * it as text. The is* checks decode the modifiers int with java.lang.reflect.Modifier, so they
 * rely on setModifiers having been given reflection-style flags.
 */
package com.brivelio.ta.classinformation.mapper;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * EntityConfiguration class represents any configuration of describing class.
 * It could be field, method or class itself. It includes:
 * - name
 * - modifiers
 * - annotations
 */
public abstract class EntityConfiguration {

  /*----------------------- member fields -----------------------*/

  protected String name;
  /**
   * Bit set in the java.lang.reflect.Modifier encoding; at its default of zero every is* modifier
   * check returns false.
   */
  protected int modifiers;

  /**
   * Here are all annotations held for the configured element (field, method, class).
   * Key of the map is annotation name. Value of the map is a map of elements where
   * key is name of annotation element and value is value of annotation element.
   */
  protected Map<String, Map<String, Object>> annotations = new HashMap<String, Map<String, Object>>();

  /*----------------------- methods -----------------------*/

  public void addAnnotation(String annotationName, Map<String, Object> annotationElements) {
    // A second call with the same annotation name replaces the earlier element map instead of
    // merging it.
    annotations.put(annotationName, annotationElements);
  }

  public boolean isAnnotationPresent(String annotationName) {

    if (annotations.containsKey(annotationName)) {
      return true;
    }

    return false;
  }

  /**
   * Only a non-empty String value counts as present, so an element whose value is "" reports false
   * here even though getAnnotationElementValue would return it.
   */
  public boolean isAnnotationWithElementPresent(String annotationName, String elementName) {

    if (annotations.containsKey(annotationName)) {
      if (annotations.get(annotationName).containsKey(elementName)) {
        // The cast requires the stored value to be a String; any other type throws
        // ClassCastException instead of returning false.
        if (!((String) annotations.get(annotationName).get(elementName)).isEmpty()) {
          return true;
        }
      }
    }

    return false;
  }

  public Object getAnnotationElementValue(String annotationName, String elementName)
    throws EntityClassInformationException {

    // A missing annotation yields null, while a present annotation with a missing or null element
    // throws, so callers can tell the two cases apart.
    if (!annotations.containsKey(annotationName)) {
      return null;
    }

    Map<String, Object> annotationElements = annotations.get(annotationName);
    Object elementValue = annotationElements.get(elementName);

    if (elementValue == null) {
      throw new EntityClassInformationException("Cannot find value for annotation element '"
      + elementName + "'!");
    }

    return elementValue;
  }

  public boolean isAnnotated() {

    if (annotations.isEmpty()) {
      return false;
    }

    return true;
  }

  public boolean isStatic() {

    if (Modifier.isStatic(modifiers)) {
      return true;
    }

    return false;
  }

  public boolean isFinal() {

    if (Modifier.isFinal(modifiers)) {
      return true;
    }

    return false;
  }

  public boolean isAbstract() {

    if (Modifier.isAbstract(modifiers)) {
      return true;
    }

    return false;
  }

  public boolean isPublic() {

    if (Modifier.isPublic(modifiers)) {
      return true;
    }

    return false;
  }

  public boolean isPrivate() {

    if (Modifier.isPrivate(modifiers)) {
      return true;
    }

    return false;
  }

  public boolean isProtected() {

    if (Modifier.isProtected(modifiers)) {
      return true;
    }

    return false;
  }

  public boolean isTransient() {

    if (Modifier.isTransient(modifiers)) {
      return true;
    }

    return false;
  }

  public String annotationsToString() {
    StringBuilder str = new StringBuilder();
    String newLine = System.getProperty("line.separator");

    // With no annotations the result is an empty string, not a heading.
    if (!annotations.isEmpty()) {
      str.append("Field annotations:" + newLine);

      // Entries come out in HashMap iteration order, which need not match the order of
      // addAnnotation calls.
      Set<Map.Entry<String, Map<String, Object>>> entrySet = annotations.entrySet();
      Iterator<Map.Entry<String, Map<String, Object>>> iterator = entrySet.iterator();
      while (iterator.hasNext()) {

        // there is at least one annotation
        Map.Entry<String, Map<String, Object>> entry = iterator.next();

        String annotationName = entry.getKey();
        str.append("Annotation name: '" + annotationName + "'");

        Map<String, Object> annotationElements = entry.getValue();
        // A null or empty element map prints just the annotation name on its line.
        if (annotationElements != null) {
          if (!annotationElements.isEmpty()) {

            // if annotation has elements as well
            str.append("\t-->\t Annotation elements:[");
            Set<String> keySet = annotationElements.keySet();

            Iterator<String> iterator2 = keySet.iterator();
            // The counter i runs from 1 so that the separator is skipped after the last element:
            // with two elements, i=1 appends " | " and i=2 does not, giving "a: 'x' | b: 'y'".
            int i = 1;
            int numOfAnnotationElements = annotationElements.size();
            while (iterator2.hasNext()) {
              String annotationElementName = iterator2.next();
              Object annotationElementValue = annotationElements.get(annotationElementName);
              str.append(annotationElementName + ": '" + annotationElementValue + "'");
              if (i != numOfAnnotationElements) {
                str.append(" | ");
              }

              i++;
            }
            str.append("]");
          }
        }

        str.append(newLine);
      }
    }

    return str.toString();
  }

  /*----------------------- getters and setters -----------------------*/

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getModifiers() {
    return modifiers;
  }

  public void setModifiers(int modifiers) {
    this.modifiers = modifiers;
  }

}
