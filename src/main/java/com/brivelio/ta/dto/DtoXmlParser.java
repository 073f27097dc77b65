/*
 * Writes a DataTransferObject as XML text and hands XML strings to a SAX reader. copyToXml appends
 * a DTO root element holding one DTOFIELD element per map entry, in the order the dto's entry
 * iterator gives them. copyFromXml parses a string with the reader built in the constructor, with
 * this object set as its content handler. The handler methods shown only log.
 */
package com.brivelio.ta.dto;

import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.XmlUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*
* The DtoXmlParser class to convert a Dto into and out of Xml tags
*/

class DtoXmlParser extends DefaultHandler
{
	private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(LogUtils.loggerName(DtoXmlParser.class.getName()));
	/**
	 * Built once per instance by the constructor; copyFromXml relies on it being set, so a parser
	 * object is only usable if construction succeeded.
	 */
	private XMLReader xmlReader;

	public DtoXmlParser() throws DtoException {

	if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> CTR DtoXmlParser() ");
		}


		try {
			// The reader is made by a reflective factory, so the three reflection exceptions below
			// can arise, and each is wrapped into a DtoException.
			xmlReader = XmlUtils.makeXMLReader();

			xmlReader.setContentHandler(this);

			// do not resolve external entities while parsing
			try {
				// If the reader rejects either feature, the SAXException is only logged at debug
				// level and construction still succeeds, with that reader's own entity default
				// left in place.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("External entity features not supported by the XMLReader", e);
				}
			}
		}
		catch (InstantiationException e) {
			throw new DtoException( e, "Instantiation exception");
		}
		catch (ClassNotFoundException  e) {
			throw new DtoException( e, "Class not found");
		}
		catch (IllegalAccessException  e) {
			throw new DtoException( e, "Illegal access exception");
		}
		catch (SAXException e) {
			throw new DtoException( e, "SAX exception");
		}
	}

	@Override
	public void startDocument() throws SAXException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> startDocument() ");
		}

	}

	@Override
	public void endDocument() throws SAXException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> endDocument() ");
		}

	}


	public void startElement(String name, Attributes attrs) throws SAXException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> startElement(name = " + name
					+ ", attributes = " + attrs
					+ ") ");
		}

	}

	public void endElement(String name) throws SAXException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> endElement(name = " + name
					+ ") ");
		}

	}

	/**
	 * Appends to whatever the buffer already holds and never clears it. For one entry name mapped
	 * to the String "a<b" the text added is a DTO element containing a DTOFIELD element with type
	 * "class java.lang.String", name "name" and body a&lt;b, each tag on its own line.
	 */
	public void copyToXml (DataTransferObject dto, StringBuffer xmlBuf) throws DtoException {
				
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> copyToXml(dto = " + dto
					+ ", xmlBuff = " + xmlBuf
					+ ")"); 
		}

		xmlBuf.append("<" + getDtoXmlTag() + ">\n");

		/* for each item in the Dto */
		for (Iterator dtoFields = dto.getFieldEntries(); dtoFields.hasNext(); ) {
			
			Map.Entry mapEntry = (Map.Entry)dtoFields.next();

			/* build the member tag */
			copyToXml( mapEntry, xmlBuf);

		}

		xmlBuf.append("</" + getDtoXmlTag() + ">\n");

	}

	public void copyFromXml(DataTransferObject dto, String xmlStr) throws DtoException  {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">> copyFromXml(dto = " + dto
					+ ", xmlStr = " + xmlStr
					+ ")"); 
		}

		try  {
			// The string is handed to the reader as the XML text itself.
			xmlReader.parse(new InputSource(new StringReader(xmlStr)));
		}
		catch (SAXException  e) {
			throw new DtoException( e, "XMLReader exception");
		}
		catch (IOException  e) {
			throw new DtoException( e, "Class not found");
		}
	}

	private String getDtoXmlTag() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<< Return getDtoXmlTag() : DTO ");
		}

		return "DTO";
	}

	private String getDtoFieldXmlTag() {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<< Return getDtoFieldXmlTag() : DTOFIELD ");
		}

		return "DTOFIELD";
	}

	private void copyToXml(Map.Entry dtof, StringBuffer xmlBuff) throws DtoException {
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(">> copyToXml(dtof = " + dtof
					+ ", xmlBuf = " + xmlBuff
					+ ")");
		}

		// Keys and values are escaped so that markup characters yield well formed XML.
		xmlBuff.append("\t<" + getDtoFieldXmlTag() + " type = \"" + getTypeAsString(dtof.getValue()));
		xmlBuff.append("\" name = \"" + StringEscapeUtils.escapeXml10(String.valueOf(dtof.getKey())) + "\">\n");
		xmlBuff.append(StringEscapeUtils.escapeXml10(String.valueOf(getValueAsString(dtof.getValue()))));
		xmlBuff.append("\n\t</" + getDtoFieldXmlTag() + ">\n");
	}

	/**
	 * A null value is written as the text UNKNOWN, so in the XML it cannot be told apart from a
	 * String whose content is UNKNOWN.
	 */
	Object getValueAsString(Object value) {

		if( value == null) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("<< Return getValueAsString() : UNKNOWN");
			}
			return "UNKNOWN";
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<< Return getValueAsString() : " + value.toString());
		}

		return value.toString();
	}

	/**
	 * Class.toString gives the "class " prefix plus the full name, for example "class
	 * java.lang.Integer"; a null value gives UNKNOWN.
	 */
	Object getTypeAsString(Object value) {

		if( value == null) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("<< Return getTypeAsString() : UNKNOWN");
			}
			return "UNKNOWN";
		}
		
		String retStr = value.getClass().toString();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<< Return getTypeAsString() : " + retStr);
		}

		return retStr;
	}
}
