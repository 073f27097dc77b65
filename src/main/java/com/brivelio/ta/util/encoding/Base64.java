package com.brivelio.ta.util.encoding;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding).
 */
public final class Base64
{
	private Base64()
	{
	}

	/**
	 * Encodes bytes as Base64 text (ASCII bytes, no line breaks).
	 */
	public static byte[] encode(byte[] data)
	{
		// The basic encoder always pads and never inserts line breaks.
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
	 * @throws IllegalArgumentException if the text is not valid Base64 (bad padding)
	 */
	public static byte[] decode(byte[] data)
	{
		// The MIME decoder skips characters outside the alphabet, so wrapped text decodes too.
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
