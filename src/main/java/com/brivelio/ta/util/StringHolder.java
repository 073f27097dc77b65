/*
 * Holds one mutable String so a method can hand a string back through an argument it was given.
 * getValue and setValue read and replace it, and it can be null if set that way. The no-argument
 * constructor starts it as an empty string.
 */
package com.brivelio.ta.util;

import org.apache.log4j.Logger;

public final class StringHolder {
	
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(StringHolder.class.getName()));
	
	private String value;

  public StringHolder(){
    if (logger.isInfoEnabled()) {
      logger.info(">>StringHolder()");
    }
    value = new String();
  }
  
  public StringHolder(String value){
    if (logger.isInfoEnabled()) {
      logger.info(">>StringHolder(String " + value + ")");
    }
    this.value= value;
  }
  
  public String getValue(){
    if (logger.isInfoEnabled()) {
      logger.info(">>getValue(String ret" + value + ")");
    }
    return value;
  }
  
  public void setValue(String value){
    if (logger.isInfoEnabled()) {
      logger.info(">>setValue(String " + value + ")");
    }
    this.value= value;
  }
  
  @Override
  public String toString(){
    // A null value prints as "toString [null]", because StringBuffer.append writes the text null.
    StringBuffer sb= new StringBuffer("toString [");
    sb.append(value);
    sb.append("]");
    return sb.toString();
  }
}
