/*
 * Holds the text of a description element: character data from parsing is gathered into one
 * string, and toXml writes it back between description tags on a single line. There are no child
 * elements, so each characters call appends directly to the text. setDescription and the String
 * constructor replace the whole text.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An object which represents the description element of an XML file.
 */
class XmlDescription extends XmlElement { 
        
    private static final Logger LOGGER =
            Logger.getLogger(LogUtils.loggerName(XmlDescription.class.getName()));
    
    /**
     * Tag name written in both the open and close tags by toXml.
     */
    static final String XMLTAG = "description";
    /**
     * Null until text arrives or is set; toXml then writes an empty element.
     */
    private String description;

    /** 
     * Build a new description.
     */    
    public XmlDescription() {
        
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<XmlDescritption(), returning  this = "  + this);
        }       
    }  
    	
    /** 
     * Build a new description from a String.
     * 
     * @param description String containing the description text
     */      
    public XmlDescription(String description) {
        // The given text starts the description; any later characters calls append to it.
        this.description = description;
        
        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<XmlDescription(), returning  this = "  + this);
        }        
    }      

    /** 
     * See {@link XmlElement#getXmlTag()}.
     */       
    @Override    
    public String getXmlTag() {
        
        if(LOGGER.isEnabledFor(Level.INFO)){
          LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
        }        
        
        return XMLTAG;
    }

    /** 
     * Parse character data contained in the description element.
     * 
     * @param buf See {@link XmlElement#characters(char[], int, int)}.
     * @param offset See {@link XmlElement#characters(char[], int, int)}.
     * @param len See {@link XmlElement#characters(char[], int, int)}.
     */
    @Override    
    public void characters(char buf[], int offset, int len) {

        if(LOGGER.isEnabledFor(Level.INFO)){
          LOGGER.info("<<characters(char buf [] = " + buf + ", int offset = " 
              + offset + ", int len = " + len + ")");
        }   
        
        // SAX may deliver one text node in several characters calls, so the first chunk creates
        // the string and later chunks are appended; "ab" then "cd" gives "abcd".
        if (description == null) {
           description = new String(buf,offset,len);
        }
        else {
            description = description.concat(new String(buf,offset,len));
        }
    }
    
    /*
    * (non-Javadoc)
    * @see com.brivelio.ta.configuration.XmlElement#toXml(java.io.OutputStreamWriter, int)
    */
     @Override
    public void toXml(OutputStreamWriter osw, int indent) throws ConfigurationException {
         
         if(LOGGER.isEnabledFor(Level.INFO)){
             LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw 
                     + ", int indent = " + indent + ")");
         }         
         
         try {

           // The whole element is written on one line after the indent, with the text directly
           // between the tags.
           osw.write(indent(indent));
           osw.write("<");
           osw.write(XMLTAG);
           osw.write(">");
                                                                          
           // With no text the output is just the open tag followed by the close tag.
           if (null != description) {
               // The stored text goes through replaceSpecialCharacters before it is written, while
               // the stored value itself is left as it is.
               osw.write(replaceSpecialCharacters(description));
           }
                      
           osw.write("</");
           osw.write(XMLTAG);
           osw.write(">");
           // The line ends with the platform separator.
           String sep = System.getProperty("line.separator");
           osw.write(sep);    
                      
        }
        catch (IOException e) {
          if(LOGGER.isEnabledFor(Level.ERROR)){
              LOGGER.error(e.getLocalizedMessage(),e);
          }             
          // The IOException is logged, then wrapped with the CFG_XML_WRITE_ERROR key and its
          // message.
          throw new ConfigurationException(e,
            new LocalizedMessage("CFG_XML_WRITE_ERROR",e.getMessage()));
        }
      }

    /** 
     * Set the description.
     * 
     * @param description String the description.
     */    
    public void setDescription(String description) {

        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<setDescription(String description = " + description + ")");
        }   
        
        // Replaces the whole text; characters calls that come afterwards append to this value.
        this.description = description;
    }

    /** 
     * Get the description.
     * 
     * @return String the description.
     */    
    public String getDescription() {

        if(LOGGER.isEnabledFor(Level.INFO)){
            LOGGER.info("<<getDescription(), return  = " + description);
        }   
        
        return description;
    }

    /** 
     * See {@link Object#toString()}.
     */     
    @Override 
    public String toString()
    {
        // Adds only the tag to the base class's text; the description text is not included.
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        
        sb.append("XMLTAG = " + XMLTAG + sep);        

        return sb.toString();
    }      
    
}
