package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassExtension;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The element represents one or more attributes that extend one or 
 * more classes.
 */
class XmlClassExtension extends XmlElement { 
        
    private static final Logger LOGGER = 
            Logger.getLogger(LogUtils.loggerName(XmlClassExtension.class.getName()));    
        
    // Member variables ////////////////
    static final String XMLTAG = "classextension";
    /**
     * Read from the classid attribute at start tag; the same value is passed with the whole list
     * at end tag.
     */
    private int classId;
    /**
     * Holds only children whose attribute reports isExtension.
     */
    private ArrayList extensions = new ArrayList();

    /** 
     * Create a new ClassExtension object.
     */        
    public XmlClassExtension()
    {
        configElement = new ClassExtension();       
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<XmlClassExtension(), returning  this = " + this);
        }            
    }       

    /** 
     * Create a new ClassExtension object.
     * 
     *  @param classExtension ClassExtension
     */        
    public XmlClassExtension(ClassExtension classExtension)
    {
        configElement = classExtension;       
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<XmlClassExtension(ClassExtensions = " 
                    + classExtension + "), returning  this = " + this);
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
          if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<startElement(String name = " + name 
                    + ", Attributes attrs = " + attrs + ")");
          }
          
          super.startElement(name,attrs);
          
          resolver = getResolver();
          
          if (currentElement == null) {            
              // The resolver builds the child from the tag name and id attributes; later start
              // tags are forwarded to that child until its end tag clears it.
              currentElement = 
                 resolver.createXmlElementWithId(resolver.getClass(name),
                 resolver.getId(attrs),null);
              
              currentElement.startTag(attrs);
          }
          else {
              currentElement.startElement(name, attrs);
          }       
        }
        catch(ConfigurationException ce){      
          if(LOGGER.isEnabledFor(Level.ERROR)){
              LOGGER.error(ce.getLocalizedMessage(),ce);
          }
          throw ce;          
        }   
    }

    /** 
     * Parse the start tag and get attribute values 
     * 
     * @param attrs See {@link Attributes}.
     */
    @Override
    public void startTag(Attributes attrs) throws ConfigurationException
    {  
        try{
            if(LOGGER.isEnabledFor(Level.INFO)){
                LOGGER.info("<<startTag(Attributes attrs = " + attrs + ")");
            }
            
            super.startTag(attrs);
            
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric classid.
            // That is unchecked and not a ConfigurationException, so it passes through this catch
            // without being logged.
            String value = attrs.getValue("classid");
            classId = Integer.parseInt(value);
            getClassExtension().setExtensionClassId(classId);
        }
        catch(ConfigurationException ce){
            if(LOGGER.isEnabledFor(Level.ERROR)){
                LOGGER.error(ce.getLocalizedMessage(),ce);
            }
            throw ce;          
        }            
    }
    
    /** 
     * Add the collected extensions to the ClassExtension.
     * See {@link XmlElement#endTag()}.
     */  
    @Override    
    public void endTag() throws SAXException
    {  
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<endTag()");
        }      
        
        // Runs once, when this element's own end tag arrives with no child open. The list is given
        // as it stands, after every extension has been collected.
        getClassExtension().addExtension(classId,extensions);
    }   

    /**
     * See {@link XmlElement#endElement(String)}.
     */
    @Override
    public void endElement(String name) throws SAXException 
    {
            // Pass down the parsing events to the appropriate element.
            try{  
                if(LOGGER.isEnabledFor(Level.INFO)){
                    LOGGER.info("<<endElement(String name = " + name + ")");
                }
                
                super.endElement(name);
            
                if (currentElement == null) {
                    endTag();
                }
                else if (currentElement.getXmlTag().compareTo(name) == 0) {
                      currentElement.endTag();
                      // The cast takes every direct child to be an XmlAttribute; any other type
                      // throws ClassCastException here.
                      XmlAttribute xAttribute = (XmlAttribute)currentElement;
                      CommonAttributeInformation attribute = 
                              xAttribute.getAttribute();
                      // Only extension children are kept; any other child is closed and
                      // dropped. Clearing the child lets the next start tag create a fresh one.
                      if(attribute.isExtension()) {
                          extensions.add(attribute);
                      }
                      currentElement = null;
                }
                else {
                      currentElement.endElement(name);
                }
            }
            catch(SAXException ce){
                if(LOGGER.isEnabledFor(Level.ERROR)){
                    LOGGER.error(ce.getLocalizedMessage(),ce);
                }            
                throw ce;
            }
    }    

    /** 
     * Pass character data on to the current child element.
     * 
     * @param buf See {@link XmlElement#characters(char[], int, int)}.
     * @param offset See {@link XmlElement#characters(char[], int, int)}.
     * @param len See {@link XmlElement#characters(char[], int, int)}.
     */
    @Override
    public void characters(char buf[], int offset, int len)
    {       
            // Pass down the parsing events to the appropriate element.
            if(LOGGER.isEnabledFor(Level.INFO)){
                LOGGER.info("<<characters(char buf [] = " + Arrays.toString(buf) 
                        + ", int offset = " + offset + ", int len = " + len + ")");
            }
            // Text is kept only by an open child; text directly inside this element is dropped.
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
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
        }        
        return XMLTAG;
    }

    /*
    * (non-Javadoc)
    * @see com.brivelio.ta.configuration.XmlElement#toXml(java.io.OutputStreamWriter, int)
    */
    @Override
    public void toXml(OutputStreamWriter osw, int indent) 
    throws ClassInformationException, ConfigurationException
    {
      
      try{      
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw 
                    + ", int indent = " + indent + ")");
        }
        
        // The open tag carries name, id and classid; each extension of that class id is written
        // inside it as an attribute element, which endElement collects again.
        int extensionClassId = getClassExtension().getExtensionClassId();
        StringBuffer beginTag = 
                        new StringBuffer("<" + getXmlTag() + " " 
                                + nameToXml() + " " + idToXml()
                                + " classid=\"" + extensionClassId + "\">\n");
                                  
        try{
          osw.write(indent(indent));
          osw.write(beginTag.toString());
        }
        catch(IOException e){
            throw new ConfigurationException(e, 
                    new LocalizedMessage("CFG_XML_WRITE_ERROR",e.getMessage()));
        }

        // getExtensions gives null for a class id that never had extensions added.
        List classExtensions = getClassExtension().getExtensions(extensionClassId);
        for (int i = 0; classExtensions != null && i < classExtensions.size(); i++) {
            new XmlAttribute((CommonAttributeInformation) classExtensions.get(i)).toXml(osw, indent + 1);
        }
        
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
          if(LOGGER.isEnabledFor(Level.ERROR)){
              LOGGER.error(ce.getLocalizedMessage(),ce);
          }
          throw ce;          
      }        
    }    
   
    /** 
     * Get the extension.
     * 
     * @return  AttributeInformation the ClassExtension as an AttributeInformation.
     */        
    public AttributeInformation getExtension()
    {
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<getExtension(), return = " + configElement);
        }             
        return (AttributeInformation)configElement;
    }  

    /** 
     * Get the ClassExtension.
     * 
     * @return  ClassExtension.
     */        
    public ClassExtension getClassExtension()
    {
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<getClassExtension(), return = " + configElement);
        }             
        return (ClassExtension)configElement;
    }      
    
    /** 
     * See {@link Object#toString()}.
     */     
    @Override 
    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());

        sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
        sb.append("classId = " + classId + 
                System.getProperty("line.separator"));
        
        PrintArrayList.print(sb,extensions);

        return sb.toString();
    }  
      
 }
