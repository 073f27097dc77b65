/*
 * Parses a datatype element into a DataType and writes a DataType back out as XML. Start tags
 * below datatype create one child at a time through the resolver, and deeper tags are forwarded to
 * that child. When a direction child closes, its Direction is stored on the DataType. Other
 * children are closed and dropped. toXml writes the open tag with the name only, exactly one
 * direction element built from the DataType's current direction, then the close tag.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The XML type corresponding to DataType.
 */
class XmlDataType extends XmlElement { 
        
    /**
     * Logger named through LogUtils from this class's name; every method logs entry at INFO.
     */
    private static final Logger logger =
    Logger.getLogger(LogUtils.loggerName(XmlDataType.class.getName()));
    /**
     * Tag name for the datatype element, used by getXmlTag and in both tags that toXml writes.
     */
    final static String XMLTAG = "datatype";
    
    /** 
     * Create a new DataType object.
     */        
    public XmlDataType()
    {
        // An empty DataType that parsing fills in; getDataType casts configElement, so it must
        // stay a DataType.
        configElement = new DataType();       
        if(logger.isEnabledFor(Level.INFO)){
            logger.info("<<XmlDataType(), returning  this = " + this);
        }            
    }       

    /** 
     * Create a new XmlDataType for the given DataType.
     * 
     *  @param dataType DataType
     */    
    public XmlDataType(DataType dataType)
    {
        // Wraps a given DataType, typically before toXml; the object itself is held, not a copy
        // made here.
        configElement = dataType;       
        if(logger.isEnabledFor(Level.INFO)){
            logger.info("<<XmlDataType(DataType dataType = " + dataType 
                    + "), returning  this = " + this);
        }            
    }    
    
    /*
    * (non-Javadoc)
    * @see com.brivelio.ta.configuration.XmlElement#startElement(String, Attributes)
    */
    @Override
    public void startElement(String name,Attributes attrs) 
    throws ConfigurationException 
    {
        // Pass down the parsing events to the appropriate element.
     
        IIdResolver resolver = null;
        
        try{
          if(logger.isEnabledFor(Level.INFO)){
            logger.info("<<startElement(String name = " + name 
                    + ", Attributes attrs = " + attrs + ")");
          }
          
          // The base class handles the event before this element decides where to route it.
          super.startElement(name,attrs);
          
          resolver = getResolver();
          
          // No child open: the resolver picks the element class from the tag name and reads the id
          // from the attributes, and the new child then reads its own start-tag attributes.
          if (currentElement == null) {            
              currentElement = 
                 resolver.createXmlElementWithId(resolver.getClass(name),
                 resolver.getId(attrs),null);
              
              currentElement.startTag(attrs);
          }
          else {
              // A child is open, so this nested tag belongs inside it and is passed down.
              currentElement.startElement(name, attrs);
          }       
        }
        catch(ConfigurationException ce){      
          if(logger.isEnabledFor(Level.ERROR)){
              logger.error(ce.getLocalizedMessage(),ce);
          }
          // Rethrown unchanged after an ERROR log, keeping the exception type for the caller.
          throw ce;          
        }   
    }
        
    /*
     * (non-Javadoc)
     * @see com.brivelio.ta.configuration.XmlElement#endElement(String)
     */
    @Override
    public void endElement(String name) throws SAXException 
    {
            // Pass down the parsing events to the appropriate element.
      
            if(logger.isEnabledFor(Level.INFO)){
              logger.info("<<endElement(String name = " + name + ")");
            }
        
            // Runs before the try, so its SAXException is not rewrapped with the tag details
            // below.
            super.endElement(name);
            
            try{
                if (currentElement == null) {
                      // No open child means this closing tag ends the datatype element itself.
                      endTag();
                }
                else if (currentElement.getXmlTag().compareTo(name) == 0) {
                      currentElement.endTag();
                      
                      // Only a direction child affects the DataType; its parsed Direction replaces
                      // whatever direction was set before.
                      if(currentElement instanceof XmlDirection) {
                          XmlDirection xdirection = (XmlDirection) currentElement;
                          getDataType().setDirection(xdirection.getDirection());
                      }
                      
                      // Resetting lets the next start tag open a new child instead of being routed
                      // into the closed one.
                      currentElement = null;
                }
                else {            
                      // A deeper end tag is handled by the open child.
                      currentElement.endElement(name);
                }
            }
            catch(ConfigurationException ce){
                // The new SAXException text combines the original message, the tag name and this
                // element's toString; the original exception object is logged but not attached.
                String extraInfo = ce.getLocalizedMessage() 
                    + ".  Extra info: Exception in endElement for tag = " 
                    + name + "and XmlDataType = " + this;
                
                if(logger.isEnabledFor(Level.ERROR)){
                    logger.error(extraInfo,ce);
                }
                throw new SAXException(extraInfo);
            }
    }    

    /** 
     * See {@link XmlElement#characters(char[], int, int)}.
     */
    @Override
    public void characters(char buf[], int offset, int len)
    {       
            if(logger.isEnabledFor(Level.INFO)){
                logger.info("<<characters(char buf [] = " + buf 
                        + ", int offset = " + offset + ", int len = " + len + ")");
            }
            // Text outside an open child is dropped; a datatype stores no character data itself.
            if (currentElement != null) {
                currentElement.characters(buf, offset, len);
            }
    }   

    /** 
     * See {@link XmlElement#getXmlTag()}.
     */       
    @Override
    public String getXmlTag() 
    {
        if(logger.isEnabledFor(Level.INFO)){
            logger.info("<<getXmlTag(), return = " + XMLTAG);
        }        
        return XMLTAG;
    }

    /*
    * (non-Javadoc)
    * @see com.brivelio.ta.configuration.XmlElement#toXml(java.io.OutputStreamWriter, int)
    */
    @Override
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException
    {
      
      try{      
        if(logger.isEnabledFor(Level.INFO)){
            logger.info("<<toXml(OutputStreamWriter osw = " + osw 
                    + ", int indent = " + indent + ")");
        }
        
        // The open tag carries only the name fragment from nameToXml, with no id, e.g. "<datatype
        // " + nameToXml() + ">\n".
        StringBuffer beginTag = 
                        new StringBuffer("<" + getXmlTag() + " " 
                                + nameToXml() + ">\n");
                                  
        try{
          osw.write(indent(indent));
          osw.write(beginTag.toString());
        }
        catch(IOException e){
            throw new ConfigurationException(e, 
                    new LocalizedMessage("CFG_XML_WRITE_ERROR",e.getMessage()));
        }
        
        // A direction element is always written, one level deeper than the datatype tags; with
        // indent 1 it is written at indent 2.
        Direction direction = getDataType().getDirection();
        XmlDirection xdirection = new XmlDirection(direction);
        xdirection.toXml(osw, indent+1);
       
        StringBuffer endTag = 
                            new StringBuffer("</" + getXmlTag() + ">\n");
        try{
            osw.write(indent(indent));
            osw.write(endTag.toString());
        }
        catch(IOException e){
            throw new ConfigurationException(e, 
                    new LocalizedMessage("CFG_XML_WRITE_ERROR",e.getMessage()));
        }
      }
      catch(ConfigurationException ce){      
          if(logger.isEnabledFor(Level.ERROR)){
              logger.error(ce.getLocalizedMessage(),ce);
          }
          // Logs and rethrows both write failures and errors from the direction's toXml.
          throw ce;          
      }        
    }   
   
    /** 
     * Get the DataType.
     * 
     * @return  DataType.
     */        
    public DataType getDataType()
    {
        if(logger.isEnabledFor(Level.INFO)){
            logger.info("<<getDataType(), return = " + configElement);
        }             
        return (DataType)configElement;
    }      
    
    /** 
     * See {@link Object#toString()}.
     */     
    @Override 
    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        // The tag line is appended to the base class's text using the platform line separator.
        String sep = System.getProperty("line.separator");
        
        sb.append("XMLTAG = " + XMLTAG + sep); 

        return sb.toString();
    }  
 }
