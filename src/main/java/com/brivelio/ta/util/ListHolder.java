/*
 * Holds one List reference that a callee can replace or fill in for its caller. The constructors
 * and accessors log at info level and render the held list through PrintArrayList.print into a
 * buffer.
 */
package com.brivelio.ta.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/** Mutable holder for a List value, usable as an out/in-out parameter.
 */
public final class ListHolder 
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(ListHolder.class.getName()));
  
  private List value;
  
  public ListHolder() 
  {
    if (logger.isInfoEnabled()) 
      logger.info(">>ListHolder()");
    
    // The default holder starts with an empty ArrayList rather than null, so callers can add to
    // getValue() straight away.
    this.value = new ArrayList();
  }
  
  public ListHolder(List value) 
  {    
    if (logger.isInfoEnabled()) 
      logger.info(">>ListHolder(List"+ printValue()+")");
    
    this.value = value;
  }
  
  public List getValue() 
  {
    if (logger.isInfoEnabled()) 
      logger.info(">>getValue(List ret "+ printValue()+")");
    
    return this.value;
  }
  
  public void setValue(List value) 
  {
    if (logger.isInfoEnabled())      
      logger.info(">>setValue(List "+ printValue()+")");
    
    // The info message above is built before this assignment, so it shows the list being replaced
    // rather than the new one.
    this.value = value;
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer("toString ");
    
    sb.append("[" + printValue() + "]");        
    
    return sb.toString();
  }
  
  private String printValue()
  {
    StringBuffer sb = new StringBuffer();
    
    PrintArrayList.print(sb, this.value);
    
    return sb.toString();
  }
};
