package com.brivelio.ta.util;

/**
 * Helper for toString methods: appends a label and its value.
 */
public final class AppendIt
{
	private AppendIt()
	{
	}

	/**
	 * Appends the label followed by the value ("null" for a null value).
	 */
	public static void appendit(StringBuffer sb, String label, String value)
	{
		sb.append(label).append(value);
	}
}
