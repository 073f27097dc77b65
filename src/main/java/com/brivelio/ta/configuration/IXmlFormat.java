package com.brivelio.ta.configuration;

import java.io.OutputStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
  * This interface is used internally by the configuration component.
  * 
  * All classes that will be used within an XML configuration file context must implement
  * this interface to ensure that they have the correct properties to read from and write to
  * XML-enabled Streams.
  * 
  */
  interface IXmlFormat {

    /**
     * Outputs the xml corresponding to this object,
     * with no indentation.
     * 
     * @param out OutputStreamWriter - the stream that the write will be sent to
     * @exception com.brivelio.ta.configuration.ConfigurationException if the output failed
     */
    public void toXml(OutputStreamWriter out) throws ConfigurationException;
    
    /**
     * Outputs the xml corresponding to this object,
     * with the given indentation.
     * 
     * @param out OutputStreamWriter - the stream that the write will be sent to
     * @param tabs int - the number of tabs to indent the file
     * @exception com.brivelio.ta.configuration.ConfigurationException if the output failed
     */
    public void toXml(OutputStreamWriter out, int tabs) throws ConfigurationException;
    
    /**
     * Returns the xml tag corresponding to this object. Used to give the 
     * type of this XML element.
     * 
     * @return String - the type of this element.
     */
    public String getXmlTag();
    
    /** 
     * Called when the start of the tag of this element is found. This
     * method processes the tag, using the <code>attributes</code> given.
     * 
    * @param attributes Attributes - the attributes of the tag.
     * @exception com.brivelio.ta.configuration.ConfigurationException if the object cannot be constructed
     */
    public void startTag(Attributes attributes) throws ConfigurationException;
    
    /**
     * Called when the start of a sub-tag of this element is found.
     * 
     * @param uri String - the name of the sub-tag
     * @param attributes Attributes - the attributes of the sub-tag.
     * @exception com.brivelio.ta.configuration.ConfigurationException if the object cannot be constructed
     */
    public void startElement(String uri, Attributes attributes) 
        throws ConfigurationException;
        
    
    /**
     * Ends the processing of this tag element.
     * 
     * @exception org.xml.sax.SAXException if the end of an element failed
     */
    public void endTag() throws SAXException ;
    
    /**
     * Called when a closing tag of a sub-tag occurs. This 
     * method is passed the name of the tag that is terminating.
     * 
     * @param qName String - the name of the terminating tag
	 * @exception org.xml.sax.SAXException if the end of an element failed
     */
    public void endElement(String qName) throws SAXException;
    
    
    /** 
     * Called with the character data found within this element.
     * 
     * @param ch char[] - the characters
     * @param start int - the start position of the string in the array ch[]
     * @param length int - the length of the string from the start position defined above.
     */
    public void characters(char ch[], int start, int length);
}
