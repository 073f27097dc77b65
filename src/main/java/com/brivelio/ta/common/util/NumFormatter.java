package com.brivelio.ta.common.util;

import org.apache.log4j.Logger;

/**
 * This class provides utility functions for formatting numbers into strings for use in
 * constructed objects.
 * For example, an Oid typically consists of a leading integer identifying a class,
 * followed by a string representation of a long.
 */
public class NumFormatter {
	private static final Logger LOGGER = Logger.getLogger(CommonLogUtils.loggerName(NumFormatter.class.getName()));

	/**
	 * Constructor 
	 */
	private NumFormatter() {
		// The constructor is private, so this logs only if the class creates an instance of
		// itself.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>NumFormatter()");
		}
	}

	/**
	 * Formatter for a long. The result string has a length that is defined by the width parameter.
	 * If the length of the number as a string is greater than width the original string is returned.
	 * If the length of the number as a string is less than width then a padding string is prepended
	 * to the number.
	 * @param l
	 * @param width
	 * @param pad - the padding character used to bring the number to the correct length
	 * @return the padded number as a string
	 */
	public static String format (long l, int width, char pad) {
		String s = Long.toString(l);
		// Padding is added only when width exceeds the digit count. For example, 123456 with width
		// 3 comes back as "123456".
		if (width > s.length()) {
			int padLength = width - s.length();
			String zeros = "";
			// Example: 42 with width 5 and pad '0' gives padLength 3, so the result is "00042".
			for (int i=0; i<padLength; i++) {
				zeros += pad;
			}
			s = zeros + s;
		}
		return s;
	}

	public static String format (long l, int width) {
		// Zero-padded form. Example: 4004 with width 10 gives "0000004004".
		return format(l,width, '0');
	}

        public static String format (int i, int width) {
		// The int is widened to long so the single padding routine serves both types.
		long l=Long.valueOf(i);
		return format(l, width, '0');
	}

        public static void main(String[] args) {
          String s;

          int i = 2002;
          s = NumFormatter.format(i,5);
          System.out.println(s);

          long l = 4004;
          s = NumFormatter.format(l,10);
          System.out.println(s);
        }

}
