package com.brivelio.ta.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * The environment variables of the operating system process.
 */
public final class OSEnvironment
{
	private OSEnvironment()
	{
	}

	/**
	 * The environment variables, sorted by name.
	 */
	public static Map get()
	{
		// A new TreeMap is built on every call, so callers may change it, and names sort
		// case-sensitively by String order.
		return new TreeMap<String, String>(System.getenv());
	}
}
