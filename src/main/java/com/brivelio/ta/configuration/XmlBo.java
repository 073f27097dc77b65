package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.BoProperties;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.EnumAttributeInformation;
import com.brivelio.ta.classinformation.MethodInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads and writes the xml representation of a business object's class information.
 */
class XmlBo extends XmlElement {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlBo.class.getName()));
	
	/**
	 * The xml element tag that this element represents.
	 */
	static final String XMLTAG = "boe";

	/**
	 * Creates a new XmlBo.
	 */
	public XmlBo() {
		super();
		// The no-arg constructor starts with an empty ClassInformation that later child tags fill
		// in; the other constructor wraps one given by the caller for writing.
		configElement = new ClassInformation();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<XmlBo(), returning  this = " + this);
		}
	}

	/**
	 * Creates a new XmlBo object.
	 * 
	 * @param classInformation the class information encapsulated by this element.
	 */
	public XmlBo(ClassInformation classInformation) {
		configElement = classInformation;
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<XmlBo(ClassInformation classInformation  = " + classInformation + "), returning  this = " + this);
		}
	}

	/**
	 * Processes the opening tag which is passed in the name parameter.
	 * <p>
	 * If the currentElement is null then the resolver is used to determine the type of Xml class
	 * to create. A new Xml instance is then created with its ID, and the processing of the tag is
	 * passed to the startTag method of this new object, which is kept as the currentElement.
	 * <p>
	 * If the currentElement value is not null, indicating that another element is being processed
	 * this method passes the processing of the tag onto the startElement() method of currentElement
	 * which may or may not pass the processing of the tag onto it's sub-elements again using the
	 * same logic pattern.
	 * 
	 * @param name the opening element tag to be processed.
	 * @param attrs the attributes associated with the element being processed.
	 * @exception ConfigurationException if unable to process the element.
	 * @see XmlElement
	 */
	public void startElement(String name, Attributes attrs)
		throws ConfigurationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");
		}
		super.startElement(name, attrs);
		IIdResolver resolver = getResolver();
		if (currentElement == null) {
			currentElement =
				resolver.createXmlElementWithId(resolver.getClass(name), resolver.getId(attrs), null);
			currentElement.startTag(attrs);
		} else {
			currentElement.startElement(name, attrs);
		}
	}

	/**
	 * Processes the closing tag which is passed in the name parameter.
	 * <p>
	 * If the currentElement is null, the closing tag belongs to this element and endTag() is
	 * called.
	 * <p>
	 * If the closing tag belongs to the currentElement, its information is added to the
	 * ClassInformation and the currentElement set to null.
	 * <p>
	 * Otherwise this method passes the processing of the tag onto the endElement() method of
	 * currentElement which may or may not pass the processing of the tag onto it's sub-elements
	 * again using the same logic pattern.
	 * 
	 * @param name the closing element tag to be processed.
	 * @exception SAXException if unable to process the element.
	 */
	public void endElement(String name) throws SAXException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<endElement(String name = " + name + ")");
		}
		super.endElement(name);
		try {
			// No child is open, so this closing tag is this element's own.
			if (currentElement == null) {
				// When this object is being processed then currentElement should be null.
				endTag();
			} else if (currentElement.getXmlTag().compareTo(name) == 0) {
				currentElement.endTag();
				if (currentElement instanceof XmlBoProperties) {
					XmlBoProperties xboProperties = (XmlBoProperties)currentElement;
					getClassInformation().addBoProperties(xboProperties.getBoProperties());
				} else if (currentElement instanceof XmlAttribute) {
					XmlAttribute xAttribute = (XmlAttribute)currentElement;
					addAttributeInformation(xAttribute);

				} else if (currentElement instanceof XmlAssociation) {
					XmlAssociation xassociation = (XmlAssociation)currentElement;
					getClassInformation().addRelInformation(xassociation.getAssociation());

				} else if (currentElement instanceof XmlMethod) {
					XmlMethod xmethod = (XmlMethod)currentElement;
					getClassInformation().addMethodInformation(xmethod.getMethod());
				}
				// Cleared only after the merge; otherwise the next child's tags would still go to
				// the finished one.
				currentElement = null;
			} else {
				// The tag closes something nested inside the open child, so the child stays
				// current.
				currentElement.endElement(name);
			}
		} catch (ConfigurationException ce) {
			// SAX callbacks can only throw SAXException, so the original exception is flattened
			// into the message text and its cause is lost.
			String extraInfo = ce.getLocalizedMessage() + ".  Extra info: Exception in endElement for tag = " + name + "and XmlBo = " + this;
			throw new SAXException(extraInfo);
		} catch (TaException ce) {
			String extraInfo = ce.getLocalizedMessage() + ".  Extra info: Exception in endElement for tag = " + name + "and XmlBo = " + this;
			throw new SAXException(extraInfo);
		}
	}

	/**
	 * Processes any plain text that is found inside xml elements processed by this XmlElement.
	 * <p>
	 * If currentElement is not null the processing of the text is passed onto it.
	 * 
	 * @param buf the array of characters containing the charactor data
	 * @param offset where in the array of char the data starts.
	 * @param len the length of the data.
	 */
	public void characters(char[] buf, int offset, int len) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			// This logs the array reference, not its content.
			LOGGER.info("<<characters(char buf [] = " + buf + ", int offset = " + offset + ", int len = " + len + ")");
		}
		if (currentElement != null) {
			currentElement.characters(buf, offset, len);
		}
	}

	/**
	 * Returns the XML element tag that this element represents.
	 * 
	 * @return xml element tag that this element represents
	 * @see com.brivelio.ta.configuration.XmlElement
	 */
	public String getXmlTag() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getXmlTag(), return = " + XMLTAG);
		}
		return XMLTAG;
	}

	/**
	 * Writes the class information, its properties, attributes, associations and methods to
	 * the osw OutputStreamWriter at the given indent level.
	 */
	public void toXml(OutputStreamWriter osw, int indent)
		throws ClassInformationException, ConfigurationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = " + indent + ")");
		}
		StringBuffer beginTag =
			new StringBuffer("<" + getXmlTag() + " " + nameToXml() + " " + idToXml() + ">\n");
			
		try {
			osw.write(indent(indent));
			osw.write(beginTag.toString());
		} catch (IOException e) {
			throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage() ) );
		}

		// Write out the Boe properties, only one.
		BoProperties boProperties = getClassInformation().getBoProperties();
		XmlBoProperties xboProperties = new XmlBoProperties(boProperties);
		// Children are written at the same indent as the "boe" tag, not one level deeper.
		xboProperties.toXml(osw, indent);
		// Write out the attribute information.
		ArrayList attributes = getClassInformation().getAttributeInformations(false);
		// Sorted so that the output order does not depend on insertion order and repeated writes
		// give the same file. These lists are sorted in place.
		Collections.sort(attributes);
		for (int i = 0; i < attributes.size(); i++) {
			// Every entry is cast to AttributeInformation; enum attributes added through
			// addEnumInformation are expected not to appear in this list.
			AttributeInformation attribute = (AttributeInformation)attributes.get(i);
			XmlAttribute xattribute = new XmlAttribute(attribute);
			xattribute.toXml(osw, indent);
		}
		// Write out the association information.
		List<RelInformation> associations = getClassInformation().getRelInformations(false);
		Collections.sort(associations);
		for (int i = 0; i < associations.size(); i++) {
			RelInformation relInfo = associations.get(i);
			XmlAssociation xassociation = new XmlAssociation(relInfo);
			xassociation.toXml(osw, indent);
		}
		// Write out the method information.
		ArrayList methods = getClassInformation().getMethodInformations(false);
		Collections.sort(methods);
		for (int i = 0; i < methods.size(); i++) {
			MethodInformation methodInfo = (MethodInformation)methods.get(i);
			XmlMethod xmethod = new XmlMethod(methodInfo);
			xmethod.toXml(osw, indent);
		}

		StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">\n");
		try {
			osw.write(indent(indent));
			osw.write(endTag.toString());
		} catch (IOException e) {
			throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage() ) );
		}

	}

	/**
	 * Returns the ClassInformation for this instance.
	 * 
	 * @return the ClassInformation for this instance
	 */
	public ClassInformation getClassInformation() {
		if (LOGGER.isEnabledFor(Level.DEBUG)) {
			LOGGER.debug("<<getClassInformation(), return = " + configElement);
		}
		return (ClassInformation)configElement;
	}

	/**
	 * Adds the attribute of xAttribute to the Class Information, as enum information if the
	 * attribute is an enum attribute.
	 */
	private void addAttributeInformation(XmlAttribute xAttribute)
		throws ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<addAttributeInformation(XmlAttribute xAttribute = " + xAttribute + ")");
		}
		CommonAttributeInformation attribute = xAttribute.getAttribute();
		// The enum check must come first, or an enum attribute would be stored as a plain
		// attribute. Attributes of any other type are silently dropped.
		if (attribute instanceof EnumAttributeInformation) {
			getClassInformation().addEnumInformation((EnumAttributeInformation)attribute);
		} else if (attribute instanceof AttributeInformation) {
			getClassInformation().addAttributeInformation((AttributeInformation)attribute);
		}
	}

	/**
	 * Returns a string representation of the this XmlBo.
	 * <p>
	 * This may be used for debugging purposes only, or for writing out the information stored in
	 * this to a file.
	 * 
	 * @return Returns a string representation of the this XmlBo.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
		return sb.toString();
	}
}
