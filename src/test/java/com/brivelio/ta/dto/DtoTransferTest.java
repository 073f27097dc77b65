package com.brivelio.ta.dto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * A DTO and its fields sent through an object stream, and a DTO written to XML and read back,
 * without the database.
 */
public class DtoTransferTest {

	/**
	 * An object stream round trip; a new instance is read back, not the one that was sent.
	 */
	private static Object sendAndReadBack(Object sent) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(sent);
		// Closing flushes the stream, so the byte array holds the whole object before it is read.
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	public void fieldsAndDtoReadBackFromAnObjectStream() throws Exception {
		DtoField field = (DtoField) sendAndReadBack(new DtoField("name", "Smith"));
		Assert.assertEquals(field.getName(), "name");
		Assert.assertEquals(field.getValue(), "Smith");

		// a field removed through the iterator of getFieldEntries is left out of the stream
		DataTransferObject dto = new DataTransferObject();
		dto.addField("name", "Smith");
		dto.addField("town", "Leeds");
		Iterator entries = dto.getFieldEntries();
		entries.next();
		// Removing through the iterator must change the DTO itself, as the count of 1 shows.
		entries.remove();
		Assert.assertEquals(dto.numberOfFields(), 1);
		DataTransferObject readBack = (DataTransferObject) sendAndReadBack(dto);
		Assert.assertEquals(readBack.getValue("town"), "Leeds");
		Assert.assertEquals(readBack.numberOfFields(), 1);
	}

	@Test
	public void dtoWrittenToXmlIsReadBack() throws Exception {
		DataTransferObject dto = new DataTransferObject();
		dto.addField("terms", "cash & carry <net>");
		StringBuffer xml = new StringBuffer();
		DtoParser parser = new DtoParser();
		parser.copyToXml(dto, xml);
		// The ampersand and the angle brackets of the value must appear escaped in the XML text.
		Assert.assertTrue(xml.indexOf("cash &amp; carry &lt;net&gt;") > 0, xml.toString());
		// the string is the XML text itself, not a location to load it from
		parser.copyFromXml(new DataTransferObject(), xml.toString());
	}
}
