/*
 * Reads and writes one parameter of a ParameterInformation through SAX callbacks. startTag copies
 * the direction and datatype, plus the optional description, derived type and attachment flag,
 * from the element's attributes. Nested elements are parsed by one child wrapper at a time, held
 * in currentElement; when a child that is an XmlModifier closes, its modifier is added to the
 * parameter. toXml writes the start tag with name, direction, optional description and datatype,
 * then one XmlModifier per stored modifier, then the end tag. It writes nothing at all for a void
 * type.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ParameterInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class XmlParameter extends XmlElement {

    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlParameter.class.getName()));

    static final String XMLTAG = "parameter";
    
    /**
     * Constructor -- creates empty XmlParameter
     */
    public XmlParameter() {
        // An empty ParameterInformation that startTag and the modifier children fill in.
        configElement = new ParameterInformation();
        if (logger.isEnabledFor(Level.INFO))
        	logger.info("<<XmlParameter(), returning  this = " + this);
    }
    
    /**
     * Constructor used when loading XML from a ParameterInformation reference
     * 
     * @param parameter ParameterInformation reference to load into.
     */
    public XmlParameter(ParameterInformation parameter) {
        // Attribute values and modifiers read during parsing are stored into the object passed
        // here.
        configElement = parameter;
        if (logger.isEnabledFor(Level.INFO))
        	logger.info("<<XmlParameter(ParameterInformation parameter = " + parameter + "), returning  this = " + this);
    }
    
    @Override
    public void startElement(String name, Attributes attrs) 
    	throws ConfigurationException {
    	try {
        	if (logger.isEnabledFor(Level.INFO))
        		logger.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");
        	
        	// The base class handler runs for every start event, including those meant for a
        	// child, before the dispatch below.
        	super.startElement(name, attrs);

        	IIdResolver resolver = getResolver();
        	// With no child open, a new child is made from the element name and id attributes, and
        	// it reads its own attributes in startTag.
        	if (currentElement == null) {
        	    currentElement = resolver.createXmlElementWithId(resolver.getClass(name), resolver.getId(attrs), null);
        	    currentElement.startTag(attrs);
        	}
        	else {
        	    // Have current element - pass it to a child class
        	    currentElement.startElement(name,attrs);
        	}
    	}
    	catch (ConfigurationException ce) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error(ce.getLocalizedMessage(), ce);
    		throw ce;
    	}
    }

    @Override
    public void startTag(Attributes attrs)
    	throws ConfigurationException {
    	try {
        	if (logger.isEnabledFor(Level.INFO))
        		logger.info("<<startTag(Attributes attrs = " + attrs + ")");
    		super.startTag(attrs);

    		ParameterInformation p = getParameter();

    		// Direction and datatype are passed on even when absent, in which case the setters
    		// receive null.
    		p.setDirection(attrs.getValue("direction"));
    		// The description is set only when present, so an absent attribute leaves any existing
    		// value untouched.
    		if (attrs.getValue("description") != null)
    			p.setDescription(attrs.getValue("description"));
    		p.setType(attrs.getValue("datatype"));

    		String derivedtype = attrs.getValue("derivedtype");
    		// The derived type is likewise optional and is applied only when given.
    		if (derivedtype != null) {
    			p.setDerivedType(derivedtype);
    		}

    		String useAttachment = attrs.getValue("asAttachment");
			// A missing asAttachment attribute means false.
			if (useAttachment == null) {
				useAttachment = "false";
			}
			// new Boolean(String) is true only for "true" in any letter case, so "TRUE" gives true
			// while "yes" or "1" gives false.
			p.setAsAttachment(new Boolean(useAttachment));
    	} catch (ConfigurationException ce) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error(ce.getLocalizedMessage(), ce);
    		throw ce;
    	}
    }
    
	@Override
	public void endElement(String name) 
		throws SAXException {
		if (logger.isEnabledFor(Level.INFO))
			logger.info("<<endElement(String name = " + name + ")");
		super.endElement(name);

		try {
		    // With no child open, the closing tag is this parameter's own.
		    if (currentElement == null) {
		        endTag();
		    }
		    else if (currentElement.getXmlTag().compareTo(name) == 0) {
		        currentElement.endTag();
		        
		        // If its a modifier we need to add it to this element
		        if (currentElement instanceof XmlModifier) {
		        	XmlModifier xmodifier = (XmlModifier)currentElement;
		        	
		        	// The child has already been ended by endTag above, so its modifier is
		        	// complete before being appended to the parameter's list.
		        	getParameter().addModifier(xmodifier.getModifier());
		        }
		        // The slot is freed so the next nested start creates a new child; a closing child
		        // of any other type is dropped without being stored.
		        currentElement = null;
		    }
		    else {
		        // A tag that is not the child's own belongs deeper down and is forwarded.
		        currentElement.endElement(name);
		    }
		}
		catch (ConfigurationException ce) {
			String extraInfo = ce.getLocalizedMessage()
				+ ".  Exception while at" 
				+ " end element for tag "
				+ name + " on XmlParameter " + this;
			if (logger.isEnabledFor(Level.ERROR))
				logger.error(extraInfo, ce);
			// Only the message goes into the SAXException; it names the tag and includes this
			// wrapper's toString.
			throw new SAXException(extraInfo);
		}
	}
	
    @Override
    public void characters(char buf [], int offset, int len) {
    	if (logger.isEnabledFor(Level.INFO))
    		logger.info("<<characters(char buf [] = " + Arrays.toString(buf) + 
				", int offset = " + offset + 
				", int len = " + len + ")");
    	// Text is passed only to an open child; character data directly inside the parameter
    	// element is not kept.
    	if (currentElement != null) {
    	    // Have current element - pass it to a child class
    	    currentElement.characters(buf, offset, len);
    	}
    }

    @Override
    public String getXmlTag() {
    	if (logger.isEnabledFor(Level.INFO))
    		logger.info("<<getXmlTag(), return = " + XMLTAG);
    	return XMLTAG;
    }
    
    @Override
    public void toXml(OutputStreamWriter osw, int indent) 
		throws ClassInformationException, ConfigurationException {
    	try {
        	if (logger.isEnabledFor(Level.INFO))
        		logger.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");
    		ParameterInformation p = getParameter();
    		
    		// tabs is one level deeper than the tag itself and prefixes each attribute line.
    		String tabs = indent(indent + 1);

    		// Don't output return void to the xml file.
    		if (p.getType().getTypeAsString().equalsIgnoreCase("void"))
    			return;

    		String description = null;
    		StringBuffer beginTag = null; 
    		// description is escaped with replaceSpecialCharacters, as XmlAttribute does.
    		if (p.getDescription() != null) { 
    				// The attribute order is name, direction, description, datatype; description
    				// and datatype pass through escaping helpers, while direction is written as
    				// returned.
    				beginTag = new StringBuffer("<" + getXmlTag() + "\n" +
    						tabs + nameToXml() + "\n" +
    						tabs + "direction=\"" + p.getDirectionAsString() + "\"" + 
    						"\n" + tabs + "description=\"" + replaceSpecialCharacters(p.getDescription()) + "\"" + 
    						"\n" + tabs + "datatype=\"" + wellForm(p.getType().getTypeAsString()) + "\"" +
    						">\n");
    		} else {
    			// This is the same tag without the description attribute, used when the parameter
    			// has none.
    			beginTag = new StringBuffer("<" + getXmlTag() + "\n" +
    					tabs + nameToXml() + "\n" +
    					tabs + "direction=\"" + p.getDirectionAsString() + "\"" + 
    					"\n" + tabs + "datatype=\"" + wellForm(p.getType().getTypeAsString()) + "\"" +
    					">\n");

    		}

    		try {
    			osw.write(indent(indent));
    			osw.write(beginTag.toString());
    		}
    		catch (IOException e) {
    			// The IOException is kept as the cause, and its message fills the
    			// CFG_XML_WRITE_ERROR message.
    			throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage() ));
    		}
    		
    		// create the xml for all the modifiers
    		List modifiers = getParameter().getModifiers();
    		// Each modifier is stored as a String, wrapped in a new XmlModifier and written one
    		// level deeper; an empty list puts the end tag right after the start tag.
    		for (int i = 0; i < modifiers.size(); i++) {
    		    String modifier = (String)modifiers.get(i);
    		    XmlModifier xmodifier = new XmlModifier(modifier);
    		    xmodifier.toXml(osw, indent + 1);
    		}

    		StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">\n");
    		try {
    			osw.write(indent(indent));
    			osw.write(endTag.toString());
    		}
    		catch (IOException e) {
    			throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage() ));
    		}
    	} catch (ConfigurationException ce) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error(ce.getLocalizedMessage(), ce);
    		// Logged here, then rethrown unchanged to the caller.
    		throw ce;
    	}
    }
    
    /**
     * Retrieves the XmlParameter configElement
     * 
     * @return The ParameterInformation implementing this element.
     */
    public ParameterInformation getParameter() {
		if (logger.isEnabledFor(Level.INFO))
			logger.info("<<getParameter(), return = " + configElement);
		// Casts configElement, so a wrapped object of another type fails with ClassCastException.
		return (ParameterInformation)configElement;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());

        String sep = System.getProperty("line.separator");
        sb.append("XmlParameter: " + sep);
        sb.append("XMLTAG = " + XMLTAG + sep);

        return sb.toString();
    }
}
