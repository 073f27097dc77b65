package com.brivelio.ta.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of serializable object graphs.
 */
public final class ObjectCopier
{
	private ObjectCopier()
	{
	}

	/**
	 * Copies an object and everything it refers to by serializing and reading it back.
	 * @throws NotSerializableException if some object of the graph is not serializable
	 */
	public static Object copy(Object original) throws NotSerializableException
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The output stream is closed before the bytes are read, which flushes everything
			// written into the buffer.
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(original);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return in.readObject();
			}
		}
		catch (NotSerializableException e) {
			// Rethrown unchanged because it is an IOException, and the next catch would otherwise
			// wrap it.
			throw e;
		}
		catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Unable to copy " + original, e);
		}
	}
}
