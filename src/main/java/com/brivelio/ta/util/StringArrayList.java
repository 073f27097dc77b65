package com.brivelio.ta.util;

import java.util.ArrayList;

/**
 * A list of Strings.
 */
public class StringArrayList extends ArrayList<String>
{
	/**
	 * Fixed so that serialized lists stay readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
}
