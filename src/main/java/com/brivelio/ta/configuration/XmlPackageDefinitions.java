/*
 * Maps a PackageDefinitions object to and from XML. While parsing, SAX events for nested elements
 * go to one child wrapper at a time, held in currentElement, which the resolver builds from the
 * element name and id attributes. pkgLevel counts open elements named package, so only the close
 * of the outermost one adds that child's PackageElement to the definitions and frees the slot.
 * When writing, toXml emits the opening tag, wraps each stored PackageElement in a new XmlPackage
 * written one level deeper, then emits the closing tag. Write failures become a
 * ConfigurationException with the CFG_XML_WRITE_ERROR key.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.PackageDefinitions;
import com.brivelio.ta.classinformation.PackageElement;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlPackageDefinitions extends XmlElement {

    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlPackageDefinitions.class.getName()));

    static final String XMLTAG = "PackageDefinitions";
    
    /*
     * Package start level
     */
    private int pkgLevel = 0;
    
    /**
     * Constructor -- creates empty XmlPackageDefinitions
     */
    public XmlPackageDefinitions() {
        // A fresh, empty PackageDefinitions is the target that parsed package definitions are
        // added to.
        configElement = new PackageDefinitions();
        if (logger.isEnabledFor(Level.INFO))
        	logger.info("<<XmlPackageDefinitions(), returning  this = " + this);
    }
    
    /**
     * Constructor used when loading XML from a PackageDefinitions reference
     * 
     * @param sed PackageDefinitions reference to load into.
     */
    public XmlPackageDefinitions(PackageDefinitions sed) {
        // Definitions read during parsing are added to the object passed in here.
        configElement = sed;
        if (logger.isEnabledFor(Level.INFO))
        	logger.info("<<XmlPackageDefinitions(PackageDefinitions sed = " + sed + "), returning  this = " + this);
    }
    
    /**
     * Retrieves the XmlPackageDefinitions configElement
     * 
     * @return The PackageDefinitions implementing this element.
     */
    public PackageDefinitions getPackageDefinitions() {
    	if (logger.isEnabledFor(Level.INFO))
    		logger.info("<<getPackageDefinitions(), return = " + configElement);
    	// The cast fails with ClassCastException if configElement holds any other type.
    	return (PackageDefinitions)configElement;
    }
    
    @Override
    public void startElement(String name, Attributes attrs) 
    	throws ConfigurationException {
    	try {
        	if (logger.isEnabledFor(Level.INFO))
        		logger.info("<<startElement(String name = " + name + 
    				", Attributes attrs = " + attrs + ")");
        	IIdResolver resolver = getResolver();
        	
        	// The name is matched in any case, and pkgLevel tracks how deeply the open package
        	// elements are nested; for example, two opening package tags give 2.
        	if (name.equalsIgnoreCase("package")) {
        		pkgLevel++;
        	}
        	
        	// With no child open, this event starts a new child: the resolver picks the wrapper
        	// class for the element name and gives it the id from the attributes, then the child
        	// reads its own attributes in startTag.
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
    		// Rethrown after logging, so the parse still stops on this error.
    		throw ce;
    	}
    }

    @Override
    public void startTag(Attributes attrs)
    	throws ConfigurationException {
    	if (logger.isEnabledFor(Level.INFO))
    		logger.info("<<startTag(Attributes attrs = " + attrs + ")");
		super.startTag(attrs);
		
		// The call casts configElement, so a wrapped object that is not a PackageDefinitions fails
		// here at the start tag.
		getPackageDefinitions();
    }
	
	@Override
	public void endElement(String name)
		throws SAXException {
		if (logger.isEnabledFor(Level.INFO))
			logger.info("<<endElement(String name = " + name + ")");
		super.endElement(name);
		try {
			// With no child open, the closing tag belongs to this element itself.
			if (currentElement == null) {
				endTag();
			}
			else if (currentElement.getXmlTag().equals(name)) {
				currentElement.endTag();
				if (currentElement instanceof XmlPackage) {
					// Trace for a package nested in a package: the two openings raise pkgLevel to
					// 2; the inner close finds 2, drops it to 1 and forwards the event to the
					// child; the outer close finds 1, stores the child's PackageElement, drops
					// pkgLevel to 0 and clears currentElement.
					if (pkgLevel > 1) {
						pkgLevel--;
						currentElement.endElement(name);
					}
					else {
						XmlPackage xp = (XmlPackage)currentElement;
						try {
							// If the PackageDefinitions refuses the definition, it throws
							// ClassInformationException; that becomes a SAXException, which the
							// outer catch below wraps again.
							getPackageDefinitions().addDefinition(xp.getPackageElement());
						} catch (ClassInformationException cie) {
							String extraInfo = cie.getLocalizedMessage() 
								+ ".  Exception while at" 
								+ " end element for tag "
								+ name + " on XmlPackage " + this;
							throw new SAXException(extraInfo);
						}
						pkgLevel--;
						// Clearing the slot makes the next start event create a fresh child
						// instead of feeding this finished one.
						currentElement = null;
					}
				}
			}
			else {
				// Tags that do not match the child's own tag belong to its descendants and are
				// forwarded.
				currentElement.endElement(name);
			}
		} catch (Exception e) {
			// Every failure, including the SAXException built above, is logged with the tag name
			// and this wrapper's state, then rethrown inside a new SAXException.
			String extraInfo = e.getLocalizedMessage()
				+ ".  Exception while at" 
				+ " end element for tag "
				+ name + " on XmlPackage " + this;
			if (logger.isEnabledFor(Level.ERROR))
				logger.error(extraInfo, e);
			throw new SAXException(e);
		}
	}
    
    @Override
    public String getXmlTag() {
    	if (logger.isEnabledFor(Level.INFO))
    		logger.info("<<getXmlTag(), return = " + XMLTAG);
    	return XMLTAG;
    }
    
    @Override
    public void toXml(OutputStreamWriter oput, int indent)
    	throws ClassInformationException, ConfigurationException {
    	try{
        	if (logger.isEnabledFor(Level.INFO))
        		logger.info("<<toXml(OutputStreamWriter oput = " + oput + ", int indent = " + indent + ")");
    		PackageDefinitions sed = getPackageDefinitions();
    		
    		String tabs = indent(indent + 1);
    		// The start tag text is the tag name followed by nameToXml() on its own line, indented
    		// one level deeper than the tag.
    		StringBuffer beginTag = new StringBuffer("<" + getXmlTag() + "\n" +
    				tabs + nameToXml() + "\n"
    				);

    		try {
    			oput.write(indent(indent));
    			oput.write(beginTag.toString());
    		}
    		catch (IOException ioe) {
    			String extraInfo = ioe.getLocalizedMessage()
    				+ ".  Exception while at" 
    				+ " to Xml on XmlPackage " + this;
    			throw new ConfigurationException(ioe, new LocalizedMessage("CFG_XML_WRITE_ERROR", extraInfo ));
    		}
    		// create the xml for all the definitions
    		List defs = sed.getDefinitions();
    		// An empty list writes only the opening and closing lines; each entry must be a
    		// PackageElement or the cast below fails.
    		for (int i = 0; i < defs.size(); i++) {
    		    PackageElement pe = (PackageElement)defs.get(i);
    		    // Each definition gets a short-lived XmlPackage wrapper that writes it one indent
    		    // level deeper.
    		    XmlPackage xpe = new XmlPackage(pe);
    		    xpe.toXml(oput, indent + 1);
    		}

    		try {
    			oput.write(indent(indent));
    			oput.write("</" + getXmlTag() + ">\n");
    		}
    		catch (IOException ioe) {
    			String extraInfo = ioe.getLocalizedMessage()
    				+ ".  Exception while at" 
    				+ " to Xml on XmlPackage " + this;
    			throw new ConfigurationException(ioe, new LocalizedMessage("CFG_XML_WRITE_ERROR", extraInfo ));
    		}
    	} catch (ConfigurationException ce) {
            if (logger.isEnabledFor(Level.ERROR))
                logger.error(ce.getLocalizedMessage(), ce);
    		throw ce;
    	}
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());

        String sep = System.getProperty("line.separator");
        sb.append("XmlPackageDefinitions: " + sep);
        sb.append("XMLTAG = " + XMLTAG + sep);
        // pkgLevel is included so that a dump taken mid-parse shows how many package elements are
        // still open.
        sb.append("pkgLevel = " + pkgLevel + sep);
        return sb.toString();
    }
}
