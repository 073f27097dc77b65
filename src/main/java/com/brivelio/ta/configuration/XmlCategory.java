/*
 * Turns SAX parse events for a category element into a Category object, and writes a Category back
 * out as XML. The field currentElement holds the shared state: while it is null no child element
 * is open. startElement builds a child through the resolver on the first nested start tag and
 * forwards deeper tags to it. endElement closes that child when its tag matches, copying a parsed
 * property into the category, or calls endTag when no child is open. toXml writes the open tag,
 * one property element per stored Property, then the close tag.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The category XML element represents a category.
 */
class XmlCategory extends XmlElement { 
        
    /**
     * The logger name is derived from the class name through LogUtils, so this class logs under
     * whatever name that helper builds.
     */
    private static final Logger LOGGER =
            Logger.getLogger(LogUtils.loggerName(XmlCategory.class.getName()));
    /**
     * Tag name that getXmlTag returns and toXml writes; endElement on a parent compares it against
     * the closing tag name.
     */
    static final String XMLTAG = "category";
    
    /** 
     * Create a new category object.
     */        
    public XmlCategory()
    {
        // An empty Category that the parse events fill in; getCategory relies on configElement
        // always being a Category.
        configElement = new Category();       
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<XmlCategory(), returning  this = " + this);
        }            
    }       

    /** 
     * Create a new category object.
     * 
     *  @param category Category
     */        
    public XmlCategory(Category category)
    {
        // Wraps an existing Category, as needed before calling toXml; the caller keeps the same
        // object, so later changes to it show up in the output.
        configElement = category;       
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<XmlCategory(Category category), "
                    + "returning  this = " + this);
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
          
          // The base class sees the event first, and only then does this element dispatch it to a
          // child.
          super.startElement(name,attrs);
          
          resolver = getResolver();
          
          // Null means no child is open, so this tag starts a new direct child: the resolver maps
          // the tag name to an element class and reads its id from the attributes, and the child
          // then parses its own start-tag attributes.
          if (currentElement == null) {            
              currentElement = 
                 resolver.createXmlElementWithId(resolver.getClass(name),
                 resolver.getId(attrs),null);
              
              currentElement.startTag(attrs);
          }
          else {
              // A child is already open, so this is a deeper tag; the child dispatches it further
              // down its own chain.
              currentElement.startElement(name, attrs);
          }       
        }
        catch(ConfigurationException ce){      
          if(LOGGER.isEnabledFor(Level.ERROR)){
              LOGGER.error(ce.getLocalizedMessage(),ce);
          }
          // The same exception is rethrown after logging, so callers see the original type and
          // message.
          throw ce;          
        }   
    }

    /*
     * Add properties to the category.
     */    
    /*
     * (non-Javadoc)
     * @see com.brivelio.ta.configuration.XmlElement#endElement(String)
     */
    @Override
    public void endElement(String name) throws SAXException 
    {
            // Pass down the parsing events to the appropriate element.
      
            if(LOGGER.isEnabledFor(Level.INFO)){
              LOGGER.info("<<endElement(String name = " + name + ")");
            }
        
            // Called outside the try, so a SAXException from the base class passes through without
            // the extra tag information added below.
            super.endElement(name);
            
            try{
                // With no child open, the closing tag is this category's own, so the element
                // finishes itself.
                if (currentElement == null) {
                      endTag();
                }
                else if (currentElement.getXmlTag().compareTo(name) == 0) {
                      currentElement.endTag();
                      // Only property children are copied into the category; any other child type
                      // is closed and dropped.
                      if (currentElement instanceof XmlProperty)         
                      { 
                          XmlProperty xprop = (XmlProperty) currentElement;
                          getCategory().addProperty(xprop.getProperty()); 
                      }
                      // Clearing the child lets the next sibling start tag create a fresh element;
                      // without this, that tag would be forwarded into the finished child.
                      currentElement = null;
                }
                else {
                      // The end tag belongs to an element nested inside the child, so the child
                      // handles it.
                      currentElement.endElement(name);
                }
            }
            catch(ConfigurationException ce){
                // The ConfigurationException becomes a SAXException whose text adds the tag name
                // and this element's toString; the original exception object reaches only the log.
                String extraInfo = ce.getLocalizedMessage() 
                    + ".  Extra info: Exception in endElement for tag = " 
                    + name + "and XmlCategory = " + this;
                
                if(LOGGER.isEnabledFor(Level.ERROR)){
                    LOGGER.error(extraInfo,ce);
                }
                throw new SAXException(extraInfo);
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
                // Arrays.toString prints the whole buffer, not just the len characters starting at
                // offset.
                LOGGER.info("<<characters(char buf [] = " + Arrays.toString(buf) 
                        + ", int offset = " + offset + ", int len = " + len + ")");
            }
            // Character data outside any child element is ignored, because a category holds no
            // text of its own.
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
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException
    {
      
      try{      
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw 
                    + ", int indent = " + indent + ")");
        }
        
        // For example, with name and id fragments from the base class this gives "<category " +
        // nameToXml() + " " + idToXml() + ">\n".
        StringBuffer beginTag = 
                        new StringBuffer("<" + getXmlTag() + " " 
                                + nameToXml() + " " + idToXml() + ">\n");
                                  
        try{
          osw.write(indent(indent));
          osw.write(beginTag.toString());
        }
        catch(IOException e){
            // A write failure is wrapped with the CFG_XML_WRITE_ERROR message key and the IO
            // message text.
            throw new ConfigurationException(e, 
                    new LocalizedMessage("CFG_XML_WRITE_ERROR",e.getMessage()));
        }
        
        // Properties are written in list order, each at indent + 1; with indent 2 the property
        // elements get indent 3 and the closing tag gets 2 again.
        ArrayList props = getCategory().getProperties();
        
        for(int i = 0; i < props.size();i++) {
            // The raw list is cast element by element, so any entry that is not a Property fails
            // here with a ClassCastException.
            Property prop = (Property)props.get(i);
            XmlProperty xmlProp = new XmlProperty(prop);
            xmlProp.toXml(osw, indent + 1);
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
          // Covers both write failures and errors from property toXml calls; it logs them and
          // rethrows them unchanged.
          throw ce;          
      }        
    }    
      
    /**
     * Get the category. 
     * 
     * @return the category.
     */
    public Category getCategory() {
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<getCategory(), return = " + configElement);
        }             
        // Cast is valid because both constructors store a Category in configElement.
        return (Category)configElement;
    }

    /** 
     * See {@link Object#toString()}.
     */     
    @Override 
    public String toString()
    {
    	StringBuffer sb = new StringBuffer(super.toString());
    	    	
    	// Appends the tag to the base class's text, using the platform line separator.
    	sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
		
		return sb.toString();   
    }  
 }
