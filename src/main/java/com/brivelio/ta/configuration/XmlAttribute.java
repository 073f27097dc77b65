package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.EnumAttributeInformation;
import com.brivelio.ta.classinformation.ModifierInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads and writes the xml representation of a class attribute.
 */
class XmlAttribute extends XmlElement {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(XmlAttribute.class.getName()));
	
	/**
	 * The xml element tag that this element represents.
	 */
	static final String XMLTAG = "attribute";

	/**
	 * Creates a new XmlAttribute.
	 */
	public XmlAttribute() {
		super();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<XmlAttribute(), returning  this = " + this);
		}
	}

	/**
	 * Creates a new XmlAttribute object.
	 * 
	 * @param attribute the attribute encapsulated by this element.
	 */
	public XmlAttribute(CommonAttributeInformation attribute) {
		configElement = attribute;
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<XmlAttribute(), returning  this = " + this);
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
		try {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<startElement(String name = " + name + ", Attributes attrs = " + attrs + ")");
			}
			super.startElement(name, attrs);
			IIdResolver resolver = getResolver();
			// A null currentElement means no child tag is open, so this tag starts a new child
			// built by the resolver from the tag name and its id.
			if (currentElement == null) {
				currentElement =
					resolver.createXmlElementWithId(resolver.getClass(name), resolver.getId(attrs), null);
				// startTag is called only on the newly created child; later nested tags go through
				// startElement.
				currentElement.startTag(attrs);
			} else {
				// A child is already open, so the tag belongs to it or to something nested inside
				// it.
				currentElement.startElement(name, attrs);
			}
		} catch (ConfigurationException ce) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}

	/**
	 * Creates the attribute information encapsulated by this element from the xml attributes
	 * of the tag.
	 * 
	 * @param attrs the element to be processed
	 * @exception ConfigurationException if unable to process the element.
	 * @see XmlElement
	 */
	public void startTag(Attributes attrs) throws ConfigurationException {
		try {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<startTag(Attributes attrs = " + attrs + ")");
			}
			super.startTag(attrs);
			// Stays 0 when the element was built with no attribute; otherwise the class id of the
			// attribute handed to the constructor is carried over, because configElement is
			// replaced below.
			int classId = 0;
			if (configElement != null) {
				classId = ((CommonAttributeInformation)configElement).getClassId();
			}
			/* There are two classes of attributes, AttributeInformation and
			 * EnumAttributeInformation. Their differences being that
			 * EnumAttributeInformation has an enum domain id.
			 */
			if (attrs.getValue("enumdomainid") != null
				&& !attrs.getValue("enumdomainid").equalsIgnoreCase("")) {
				//Found an enum attribute.
				configElement = new EnumAttributeInformation(attrs.getValue("name"), classId);
				// Common values are set before the kind-specific ones, so the populate methods can
				// rely on the name and type already being set.
				populateCommonValues((CommonAttributeInformation)configElement, attrs);
				populateEnumInformation((EnumAttributeInformation)configElement, attrs);
			} else {
				configElement = new AttributeInformation(attrs.getValue("name"), classId);
				populateCommonValues((CommonAttributeInformation)configElement, attrs);
				populateAttributeInformation((AttributeInformation)configElement, attrs);
			}
		} catch (ConfigurationException ce) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}

	/**
	 * Processes the closing tag which is passed in the name parameter, and clears the
	 * currentElement.
	 * 
	 * @param name the closing element tag to be processed.
	 * @exception SAXException if unable to process the element.
	 */
	public void endElement(String name) throws SAXException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<endElement(String name = " + name + ")");
		}
		super.endElement(name);
		//When this object is being processed then currentElement should be null.
		currentElement = null;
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
			// Arrays.toString prints the whole buffer, not just the len characters starting at
			// offset.
			LOGGER.info("<<characters(char buf [] = " + Arrays.toString(buf) + ", int offset = " + offset + ", int len = " + len + ")");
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
	 * Writes the element which is encapsulated by this object to an XML format the indent level
	 * passed in the indent parameter.
	 * <p>
	 * This involves writing in the following order to the osw OutputStreamWriter, using the correct
	 * indenting:
	 * <ol>
	 * <li>The begin element tag with the attributes which are associated with this element.
	 * <li>The end element tag.
	 * </ol>
	 * 
	 * @param osw an OutputStream which will be written to.
	 * @param indent integer specifying the indent level.
	 * @exception com.brivelio.ta.classinformation.ClassInformationException 
	 * @exception com.brivelio.ta.configuration.ConfigurationException if writing fails.
	 */
	public void toXml(OutputStreamWriter osw, int indent)
		throws ClassInformationException, ConfigurationException {
		try {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<toXml(OutputStreamWriter osw = " + osw + ", int indent = "	+ indent + ")");
			}
			CommonAttributeInformation attribute = getAttribute();
			StringBuffer beginTag = null;
			if (attribute instanceof EnumAttributeInformation) {
				// Child attribute lines are indented one level deeper than the opening
				// "<attribute" line.
				beginTag = toXmlEnumInformation((EnumAttributeInformation)attribute, indent + 1);
			} else {
				// Any attribute that is not an enum is cast to AttributeInformation; another
				// CommonAttributeInformation subtype would throw ClassCastException here.
				beginTag = toXmlAttributeInformation((AttributeInformation)attribute, indent + 1);
			}
			try {
				// The begin tag's own lines already carry indent+1 tabs, so only its first line
				// needs this indent.
				osw.write(indent(indent));
				osw.write(beginTag.toString());
			} catch (IOException e) {
				throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage() ) );
			}
			// Every attribute element is written as an empty element: a begin tag followed right
			// away by its end tag, with no body.
			StringBuffer endTag = new StringBuffer("</" + getXmlTag() + ">\n");
			try {
				osw.write(indent(indent));
				osw.write(endTag.toString());
			} catch (IOException e) {
				throw new ConfigurationException(e, new LocalizedMessage("CFG_XML_WRITE_ERROR", e.getMessage() ) );
			}
		} catch (ConfigurationException ce) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}

	/**
	 * Returns the attribute of this object.
	 * 
	 * @return the attribute of this object
	 */
	public CommonAttributeInformation getAttribute() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getAttribute(), return = " + configElement);
		}
		return (CommonAttributeInformation)configElement;
	}

	/**
	 * The enum information needs to be stored in the configuration for the enum type which it
	 * represents.
	 * <p>
	 * The datatype of the enum attribute identifies the enum type's name, scope and datatype.
	 */
	private void populateEnumInformation(EnumAttributeInformation attribute, Attributes attrs)
		throws ClassInformationException {
		try {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<populateEnumInformation(EnumAttributeInformation attribute = " + attribute + ", Attributes attrs = " + attrs + ")");
			}
			// Set the attributes data members, using the xml values.
			String datatype = attrs.getValue("enumdomainid");
			// Throws NumberFormatException if enumdomainid is not an integer; startTag has already
			// ruled out null and the empty string.
			attribute.setEnumDomainId(new Integer(attrs.getValue("enumdomainid")));

			IIdResolver resolver = getResolver();
			// With no enums in the configuration there is nothing to register; the domain id above
			// is still kept on the attribute.
			if (resolver.getCurrentPartitionEnums() == null){
				//The passed configuration file did not have any enums.
				return;
			}
			String currentPartitionName = resolver.getCurrentPartitionEnums().getName();
			String PartitionClsName =
				resolver.getCurrentPartitionClassInformation().getName();

			// Enums are only registered for the partition whose class information is current.
			if (!currentPartitionName.equals(PartitionClsName)) {
				// Enums are registered only when the enum set and the class information belong to
				// the same partition.
				return;
			}
			// From here on the datatype attribute is parsed, not enumdomainid. It must be present,
			// or lastIndexOf throws NullPointerException.
			datatype = attrs.getValue("datatype");
			String isexternal = attrs.getValue("external");
			String attrubuteUpr = attribute.getName().toUpperCase();
			int begin = 0;
			String scope = "";
			String dataType = "";
			begin = datatype.lastIndexOf("(");
			// True only when "(" is found after index 0. For "ENUM(Scope, Int)" begin is 4 and
			// scope is "Scope". When there is no "(", or it is the first character, the partition
			// name is used as the scope.
			if (begin + 1 > 1) {
				int end = datatype.indexOf(",");
				// This uses the first comma after the start of the string, not after "(", so a
				// comma that comes before the last "(" gives a wrong end index.
				scope = datatype.substring(begin + 1, end);
			} else {
				scope = PartitionClsName;
			}
			begin = datatype.lastIndexOf(",");
			// For "ENUM(Scope, Int)" the last comma is at 10 and dataType becomes "Int" after
			// trim. With no comma, dataType stays empty.
			if (begin + 1 > 1) {
				int end = datatype.indexOf(")");
				dataType = datatype.substring(begin + 1, end).trim();
			}

			EnumInformation enuminfo =
				new EnumInformation(attribute.getEnumDomainId(), attrubuteUpr);
			enuminfo.setEnumScope(scope);
			enuminfo.setId(null);
			enuminfo.setLocation(scope);
			enuminfo.setName(attrubuteUpr);
			enuminfo.setEnumDataTypeDomainName(dataType.toUpperCase());
			enuminfo.setNeighbourhood(null);
			enuminfo.setShortName(scope);
			// The double negation sets external to the parsed "external" value: true only for a
			// case-insensitive "true". Missing or any other value gives false.
			enuminfo.setExternal(!(new Boolean(attrs.getValue("external")).booleanValue()) == false);

			resolver.getCurrentPartitionEnums().addEnum(enuminfo);

			// The domain name keeps the case it had in the datatype, while the EnumInformation
			// above stores it in upper case.
			attribute.setEnumDomainName(dataType);
		} catch (ConfigurationException ce) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}

	/**
	 * The attribute information needs to have the width and scale set from the xml data.
	 */
	private void populateAttributeInformation(AttributeInformation attribute, Attributes attrs)
		throws ClassInformationException {
		try {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<populateAttributeInformation(AttributeInformation attribute = " + attribute + ", Attributes attrs = " + attrs + ")");
			}
			// Set the attributes data members, using the xml values.
			attribute.setWidth(new Integer(attrs.getValue("width")));
			attribute.setScale(new Integer(attrs.getValue("scale")));
		} catch (ConfigurationException ce) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}

	/**
	 * Populates the common values of all attribute instances from the attrs.
	 */
	private void populateCommonValues(CommonAttributeInformation attribute, Attributes attrs)
		throws ClassInformationException {
		try {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<populateCommonValues(CommonAttributeInformation attribute = " + attribute + ", Attributes attrs = " + attrs + ")");
			}
			// Set the attributes data members, using the xml values.
			attribute.setDatabaseName(attrs.getValue("databasename"));
			attribute.setDisplayName(attrs.getValue("displayname"));
			attribute.setDescription(attrs.getValue("description"));
			attribute.setVisibility(attrs.getValue("visibility"));
			attribute.setType(attrs.getValue("datatype"));
			// new Boolean(String) gives true only for a case-insensitive "true", so a missing flag
			// reads as false.
			attribute.setMandatory(new Boolean(attrs.getValue("mandatory")));
			attribute.setChangeVisibility(attrs.getValue("setmethod"));
			attribute.setReadVisibility(attrs.getValue("getmethod"));
			attribute.setComExported(new Boolean(attrs.getValue("oleexported")));
			attribute.setPersistent(new Boolean(attrs.getValue("persistent")));
			attribute.setStatic(new Boolean(attrs.getValue("classonly")));
			attribute.setExtension(new Boolean(attrs.getValue("extension")));
			attribute.setExternal(new Boolean(attrs.getValue("external")));
			attribute.setPrivateData(new Boolean(attrs.getValue("privatedata")));
		} catch (ConfigurationException ce) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error(ce.getLocalizedMessage(), ce);
			}
			throw ce;
		}
	}
	/**
	 * Returns the begin tag of an enum attribute as xml.
	 */
	private StringBuffer toXmlEnumInformation(EnumAttributeInformation attribute, int indent)
		throws ClassInformationException {
		String tabs = indent(indent);
		StringBuffer beginTag =
			new StringBuffer(
				"<"
					+ getXmlTag()
					+ "\n"
					+ tabs
					+ nameToXml()
					+ "\n"
					+ tabs
					+ "databasename=\""
					+ replaceSpecialCharacters(attribute.getDatabaseName())
					+ "\"\n"
					+ tabs
					+ "visibility=\""
					+ ModifierInformation.getModifierAsString(attribute.getVisibility())
					+ "\"\n"
					+ tabs
					+ "datatype=\""
					+ wellForm(attribute.getType().getTypeAsString())
					+ "\"\n"
					+ tabs
					+ "enumdomainid=\""
					+ new Integer(attribute.getEnumDomainId()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "mandatory=\""
					+ new Boolean(attribute.isMandatory()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "setmethod=\""
					+ ModifierInformation.getModifierAsString(attribute.getChangeVisibility())
					+ "\""
					+ "\n"
					+ tabs
					+ "getmethod=\""
					+ ModifierInformation.getModifierAsString(attribute.getReadVisibility())
					+ "\""
					+ "\n"
					+ tabs
					+ "oleexported=\""
					+ new Boolean(attribute.isComExported()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "persistent=\""
					+ new Boolean(attribute.isPersistent()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "classonly=\""
					+ new Boolean(attribute.isStatic()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "scale=\""
					+ new Integer(0).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "width=\""
					+ new Integer(10).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "description=\""
					+ replaceSpecialCharacters(attribute.getDescription())
					+ "\""
					+ "\n"
					+ tabs
					+ "extension=\""
					+ new Boolean(attribute.isExtension()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "privatedata=\""
					+ new Boolean(attribute.isPrivateData()).toString()
					+ "\"");
		// external is written only when true; when it is missing it reads back as false, so
		// round-tripping keeps the value.
		if (attribute.isExternal()) {
			beginTag.append("\n" + tabs + "external=\"true\"");
		}
		beginTag.append(">\n");
		return beginTag;
	}
	/**
	 * Returns the begin tag of a plain attribute as xml.
	 */
	private StringBuffer toXmlAttributeInformation(AttributeInformation attribute, int indent)
		throws ClassInformationException {
		String tabs = indent(indent);
		StringBuffer beginTag =
			new StringBuffer(
				"<"
					+ getXmlTag()
					+ "\n"
					+ tabs
					+ nameToXml()
					+ "\n"
					+ tabs
					+ "databasename=\""
					+ replaceSpecialCharacters(attribute.getDatabaseName())
					+ "\"\n"
					+ tabs
					+ "visibility=\""
					+ ModifierInformation.getModifierAsString(attribute.getVisibility())
					+ "\"\n"
					+ tabs
					+ "datatype=\""
					+ wellForm(attribute.getType().getTypeAsString())
					+ "\"\n"
					+ tabs
					+ "mandatory=\""
					+ new Boolean(attribute.isMandatory()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "setmethod=\""
					+ ModifierInformation.getModifierAsString(attribute.getChangeVisibility())
					+ "\""
					+ "\n"
					+ tabs
					+ "getmethod=\""
					+ ModifierInformation.getModifierAsString(attribute.getReadVisibility())
					+ "\""
					+ "\n"
					+ tabs
					+ "oleexported=\""
					+ new Boolean(attribute.isComExported()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "persistent=\""
					+ new Boolean(attribute.isPersistent()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "classonly=\""
					+ new Boolean(attribute.isStatic()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "scale=\""
					+ new Integer(attribute.getScale()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "width=\""
					+ new Integer(attribute.getWidth()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "description=\""
					+ replaceSpecialCharacters(attribute.getDescription())
					+ "\""
					+ "\n"
					+ tabs
					+ "extension=\""
					+ new Boolean(attribute.isExtension()).toString()
					+ "\""
					+ "\n"
					+ tabs
					+ "privatedata=\""
					+ new Boolean(attribute.isPrivateData()).toString()
					+ "\"");
		if (attribute.isExternal()) {
			beginTag.append("\n" + tabs + "external=\"true\"");
		}
		beginTag.append(">\n");
		return beginTag;
	}
	

	/**
	 * Returns a string representation of the this XmlAttribute.
	 * <p>
	 * This may be used for debugging purposes only, or for writing out the information stored in
	 * this to a file.
	 * 
	 * @return Returns a string representation of the this XmlAttribute.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append("XMLTAG = " + XMLTAG + System.getProperty("line.separator"));
		return sb.toString();
	}
}
