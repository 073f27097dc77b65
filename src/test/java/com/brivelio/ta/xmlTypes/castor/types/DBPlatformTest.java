/*
 * Writes the ISERIESUDB constant through Java serialization into a byte array and reads it back,
 * requiring the very same instance (assertSame, not equals), so deserialization must resolve to
 * the existing constant instead of a new object.
 */
package com.brivelio.ta.xmlTypes.castor.types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.testng.Assert;
import org.testng.annotations.Test;

public class DBPlatformTest {

	@Test
	public void aSerializedPlatformIsReadBackAsTheSameConstant() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(DBPlatform.ISERIESUDB);
		out.close();
		Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		Assert.assertSame(read, DBPlatform.ISERIESUDB);
	}
}
