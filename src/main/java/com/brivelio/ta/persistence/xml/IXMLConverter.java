/*
 * Declares conversion of objects to XML text and back, plus reporting of unmapped field names.
 */
package com.brivelio.ta.persistence.xml;

import java.util.List;

/**
 * For Internal use only. 
 */

public interface IXMLConverter {
  
  public Object unmarshal (String xml);
  
  public String marshall (Object objectToConvert);
  
  public List<String> getUnmappedFields ();
}
