package com.brivelio.ta.classinformation.mapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one method of a mapped entity: its name, modifiers and the exceptions it declares.
 */
public class EntityMethod extends EntityConfiguration {

  /*----------------------- member fields -----------------------*/

  /**
   * Class names of the declared exceptions, in declaration order.
   */
  private List<String> exceptions = new ArrayList<String>();

  /*----------------------- methods -----------------------*/

  public void addException(String exceptionClassName) {
    exceptions.add(exceptionClassName);
  }

  /**
   * Returns the live list, so changes made by the caller show in this method's description.
   */
  public List<String> getExceptions() {
    return exceptions;
  }

  @Override
  public String toString() {
    String newLine = System.getProperty("line.separator");
    // The Exceptions line is left out when the method declares none.
    return "Name: '" + name + "'" + newLine + "Modifiers: " + modifiers + newLine
        + (exceptions.isEmpty() ? "" : "Exceptions: " + exceptions + newLine) + annotationsToString();
  }
}
