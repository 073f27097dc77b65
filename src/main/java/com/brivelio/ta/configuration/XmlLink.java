/*
 * Abstract XmlElement subclass that adds no parsing or output behaviour of its own; it only logs
 * its construction and defers toString to the superclass.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base class for XML link elements.
 */
abstract class XmlLink extends XmlElement {

  private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlLink.class.getName()));

  /**
   * Constructor.
   */
  public XmlLink() {
    // Concatenating this calls toString, which runs before any subclass constructor body has set
    // its fields.
    if (logger.isEnabledFor(Level.INFO)) {logger.info("<<XmlLink(), returning  this = " + this);}
  }

  /*
   *@see java.lang.Object#toString()
   */
  public String toString() {
    return(super.toString());
  }
}
