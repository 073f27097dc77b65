package com.brivelio.ta.util;

/**
 * The commons-lang3 recursive toString style (fields of nested objects are printed too), shared
 * through {@link #getInstance()}.
 */
public class RecursiveToStringStyle extends org.apache.commons.lang3.builder.RecursiveToStringStyle
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created once when the class loads; every caller gets this same instance.
	 */
	private static final RecursiveToStringStyle INSTANCE = new RecursiveToStringStyle();

	public static RecursiveToStringStyle getInstance()
	{
		return INSTANCE;
	}
}
