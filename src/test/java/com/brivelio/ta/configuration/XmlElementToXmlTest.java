/*
 * Round-trips configuration elements through their toXml writers and their SAX-driven readers.
 * write parses toXml output with DOM so attributes can be checked directly. readBack writes one
 * element and feeds the bytes through parse into a fresh reader of the same type.
 * exceptionDataMemberTypeReadsBack and the class extension tests start from hand-written XML; all
 * but one of them then write the result and read it back again.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.BoProperties;
import com.brivelio.ta.classinformation.BusinessObjectService;
import com.brivelio.ta.classinformation.ClassExtension;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.ExceptionDataMember;
import com.brivelio.ta.classinformation.ModifierInformation;
import com.brivelio.ta.classinformation.PackageElement;
import com.brivelio.ta.classinformation.ParameterInformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.testng.Assert;
import org.testng.annotations.Test;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * What the configuration elements write with toXml must parse back as XML with the same values.
 */
public class XmlElementToXmlTest {

	@Test
	public void parameterDescriptionWithQuoteAmpersandAndBracketsReadsBack() throws Exception {
		ParameterInformation p = new ParameterInformation("amount");
		p.setType("String");
		// Quote, ampersand and angle brackets must come back unchanged from the description
		// attribute. That requires toXml to escape each one, since a raw quote would end the
		// attribute and a raw & or < would make the DOM parse fail.
		p.setDescription("the \"net\" amount & <tax>");
		Element e = write(new XmlParameter(p));
		Assert.assertEquals(e.getAttribute("description"), "the \"net\" amount & <tax>");
	}

	@Test
	public void packageAndExceptionDataMemberStartTagsAreClosed() throws Exception {
		PackageElement pe = new PackageElement();
		pe.setName("com.example");
		// Getting a document element at all shows each start tag was closed; an unclosed tag would
		// make the DOM parse throw.
		Assert.assertEquals(write(new XmlPackage(pe)).getAttribute("name"), "com.example");

		ExceptionDataMember edm = new ExceptionDataMember();
		edm.setName("code");
		Assert.assertEquals(write(new XmlExDataMember(edm)).getAttribute("name"), "code");
	}

	@Test
	public void exceptionDataMemberTypeReadsBack() throws Exception {
		// The type is given escaped as List&lt;Integer&gt;, so the parsed value is List<Integer>,
		// and writing it again must escape the brackets once more.
		String xml = "<exDataMember name=\"codes\" type=\"List&lt;Integer&gt;\"></exDataMember>";
		XmlExDataMember read = parse(xml.getBytes(StandardCharsets.UTF_8), new XmlExDataMember());
		// The member read from the hand-written XML is written with toXml and parsed into a second
		// reader, and the checks run on that second copy.
		ExceptionDataMember edm =
				readBack(new XmlExDataMember(read.getExceptionDataMember()), new XmlExDataMember()).getExceptionDataMember();
		Assert.assertEquals(edm.getMemberName(), "codes");
		Assert.assertEquals(edm.getMemberType(), "List<Integer>");
	}

	@Test
	public void unsetDirectionAttributesAreLeftOut() throws Exception {
		// Only in is set, so out and inout must be left out of the output entirely, not written as
		// empty attributes.
		Direction d = new Direction();
		d.setIn("String");
		Element e = write(new XmlDirection(d));
		Assert.assertEquals(e.getAttribute("in"), "String");
		Assert.assertFalse(e.hasAttribute("out"));
		Assert.assertFalse(e.hasAttribute("inout"));
	}

	@Test
	public void boPropertiesPartitionedAndImplementsReadBack() throws Exception {
		BoProperties bp = new BoProperties();
		bp.setName("Garage");
		bp.setParentClassInheritance(ModifierInformation.PUBLIC);
		bp.setPartitioned(true);
		// The comma-separated string must come back as a list split at the comma with the blank
		// after it gone: "LocalInterface" and "Auditable".
		bp.setInterfacesImplements("LocalInterface, Auditable");
		bp.addModifier("final");
		BoProperties read = readBack(new XmlBoProperties(bp), new XmlBoProperties()).getBoProperties();
		Assert.assertTrue(read.getPartitioned());
		Assert.assertEquals(read.getInterfacesImplements(), Arrays.asList("LocalInterface", "Auditable"));
		Assert.assertEquals(read.getModifiers(), Arrays.asList("final"));
	}

	@Test
	public void businessObjectServiceFlagsReadBack() throws Exception {
		BusinessObjectService bos = new BusinessObjectService();
		bos.setName("GarageService");
		bos.setId(Integer.valueOf(7));
		bos.setServiceName("Garage");
		bos.setPackage("com.example.garage");
		bos.setIntegrationService(true);
		// One flag is true and one is false, so the check fails if a writer or reader drops either
		// value or fixes it to one value.
		bos.setSendRequestContext(false);
		BusinessObjectService read =
				readBack(new XmlBusinessObjectService(bos), new XmlBusinessObjectService()).getBusinessObjectService();
		Assert.assertEquals(read.getServiceName(), "Garage");
		Assert.assertTrue(read.isIntegrationService());
		Assert.assertFalse(read.isSendRequestContext());
	}

	@Test
	public void classExtensionAfterAnAttributeThatIsNoExtensionIsKept() throws Exception {
		// The first attribute has extension false and the second true. Only colour must be kept
		// among the extensions, so a preceding non-extension attribute must not cause the
		// following extension to be lost.
		String xml = "<classextension name=\"GarageExtensions\" classid=\"3009\">"
				+ attribute("note", false) + attribute("colour", true) + "</classextension>";
		XmlClassExtension read = parse(xml.getBytes(StandardCharsets.UTF_8), new XmlClassExtension());
		// Extensions are looked up by the class id given in the classid attribute, 3009 here.
		List extensions = read.getClassExtension().getExtensions(3009);
		Assert.assertEquals(extensions.size(), 1);
		Assert.assertEquals(((CommonAttributeInformation) extensions.get(0)).getName(), "colour");
	}

	private static Element write(XmlElement element) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStreamWriter osw = new OutputStreamWriter(bytes, StandardCharsets.UTF_8);
		// The element is written at indent 0, and flush pushes what the writer buffered into the
		// byte array before it is parsed.
		element.toXml(osw, 0);
		osw.flush();
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(bytes.toByteArray())).getDocumentElement();
	}

	@Test
	public void classExtensionsAndClassIdReadBack() throws Exception {
		String xml = "<classextension name=\"GarageExtensions\" classid=\"3009\">"
				+ attribute("colour", true) + attribute("owner", true) + "</classextension>";
		ClassExtension ce = parse(xml.getBytes(StandardCharsets.UTF_8), new XmlClassExtension()).getClassExtension();
		ce.setId(Integer.valueOf(5));
		ClassExtension read = readBack(new XmlClassExtension(ce), new XmlClassExtension()).getClassExtension();
		// The class id and both extensions, still in the order colour then owner, must survive the
		// write and the second read.
		Assert.assertEquals(read.getExtensionClassId(), 3009);
		List extensions = read.getExtensions(3009);
		Assert.assertEquals(extensions.size(), 2);
		Assert.assertEquals(((CommonAttributeInformation) extensions.get(0)).getName(), "colour");
		Assert.assertEquals(((CommonAttributeInformation) extensions.get(1)).getName(), "owner");
	}

	/**
	 * Builds one attribute element carrying every attribute this reader is given here.
	 * databasename is the name in upper case, so colour gives COLOUR, and extension carries the
	 * flag.
	 */
	private static String attribute(String name, boolean extension) {
		return "<attribute name=\"" + name + "\" databasename=\"" + name.toUpperCase()
				+ "\" visibility=\"PUBLIC\" datatype=\"String\" mandatory=\"false\" setmethod=\"PUBLIC\""
				+ " getmethod=\"PUBLIC\" oleexported=\"false\" persistent=\"true\" classonly=\"false\""
				+ " scale=\"0\" width=\"20\" description=\"\" extension=\"" + extension
				+ "\" privatedata=\"false\"></attribute>";
	}

	/** Writes the element with toXml and reads what was written back into reader. */
	private static <T extends XmlElement> T readBack(XmlElement written, final T reader) throws Exception {
		// The same UTF-8 writer setup as write, but the bytes go to parse and the given reader
		// instead of to DOM.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStreamWriter osw = new OutputStreamWriter(bytes, StandardCharsets.UTF_8);
		written.toXml(osw, 0);
		osw.flush();
		return parse(bytes.toByteArray(), reader);
	}

	/**
	 * Reads the document into reader the way XmlParser drives an element: its own start tag to
	 * startTag, every tag inside it to startElement and endElement, and its own end tag to
	 * endElement.
	 */
	private static <T extends XmlElement> T parse(byte[] xml, final T reader) throws Exception {
		// The reader is given its resolver before any event arrives: an XmlParser over a new
		// Configuration.
		reader.setResolver(new XmlParser(new Configuration()));
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml),
				new DefaultHandler() {
					// depth counts the open elements. At depth 0 the element is the reader's own
					// tag and goes to startTag; deeper ones go to startElement. In
					// <classextension><attribute …>, classextension reaches startTag and each
					// attribute reaches startElement.
					private int depth;

					@Override
					public void startElement(String uri, String localName, String qName, Attributes attrs)
							throws SAXException {
						try {
							if (depth++ == 0) {
								reader.startTag(attrs);
							} else {
								reader.startElement(qName, attrs);
							}
						} catch (ConfigurationException e) {
							// DefaultHandler.startElement may only throw SAXException, so a
							// ConfigurationException is wrapped, and parse fails with it.
							throw new SAXException(e);
						}
					}

					@Override
					public void endElement(String uri, String localName, String qName) throws SAXException {
						// Every end tag, the reader's own included, reaches endElement; depth only
						// has to drop so the next start tag is sorted correctly.
						depth--;
						reader.endElement(qName);
					}

					@Override
					public void characters(char[] ch, int start, int length) {
						// Text is passed on as SAX delivers it, which may be in several chunks for
						// one text node.
						reader.characters(ch, start, length);
					}
				});
		return reader;
	}
}
