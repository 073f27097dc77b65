package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ExceptionDataMember;
import com.brivelio.ta.classinformation.PackageElement;
import com.brivelio.ta.classinformation.ParameterInformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.testng.Assert;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

/**
 * What the configuration elements write with toXml must parse back as XML with the same values.
 */
public class XmlElementToXmlTest {

	@Test
	public void parameterDescriptionWithQuoteAmpersandAndBracketsReadsBack() throws Exception {
		ParameterInformation p = new ParameterInformation("amount");
		p.setType("String");
		// The quote, ampersand and angle brackets must all be escaped inside the attribute, or the
		// parse fails or reads back a different value.
		p.setDescription("the \"net\" amount & <tax>");
		Element e = write(new XmlParameter(p));
		Assert.assertEquals(e.getAttribute("description"), "the \"net\" amount & <tax>");
	}

	@Test
	public void packageAndExceptionDataMemberStartTagsAreClosed() throws Exception {
		PackageElement pe = new PackageElement();
		pe.setName("com.example");
		Assert.assertEquals(write(new XmlPackage(pe)).getAttribute("name"), "com.example");

		// This is the second element kind in this test; both must write a closed start tag for the
		// parse to succeed.
		ExceptionDataMember edm = new ExceptionDataMember();
		edm.setName("code");
		Assert.assertEquals(write(new XmlExDataMember(edm)).getAttribute("name"), "code");
	}

	@Test
	public void unsetDirectionAttributesAreLeftOut() throws Exception {
		Direction d = new Direction();
		d.setIn("String");
		Element e = write(new XmlDirection(d));
		Assert.assertEquals(e.getAttribute("in"), "String");
		// hasAttribute is checked because DOM getAttribute returns an empty string for an absent
		// attribute, which would hide an attribute written with an empty value.
		Assert.assertFalse(e.hasAttribute("out"));
		Assert.assertFalse(e.hasAttribute("inout"));
	}

	/**
	 * Writes the element at depth 0 and parses it as a standalone document, so it must be the only
	 * root element.
	 */
	private static Element write(XmlElement element) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStreamWriter osw = new OutputStreamWriter(bytes, StandardCharsets.UTF_8);
		element.toXml(osw, 0);
		// The writer buffers, so without this flush the byte array can be empty or cut short.
		osw.flush();
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(bytes.toByteArray())).getDocumentElement();
	}
}
