/*
 * Renders report text as plain text for a log file by implementing TextFormatter with no markup.
 * The bold, italic and block-quote-end markers are empty strings, so styled text passes through
 * unchanged. Tables come out as a caption over a dashed rule, then one line per header or row, and
 * a closing rule. Each append method writes into the caller's StringBuffer and returns that same
 * buffer, so calls can be chained.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.common.util.TextUtils;

/**
 * This provides a text formatter interface to a file.
 * 
 */
public final class LogFileFormatter implements TextFormatter {

	/**
	 * Block quotes are shown only by this four-space indent; getBlockQuoteEnd returns an empty
	 * string, so nothing closes the quote.
	 */
	private static final String BLOCK_QUOTE_STRING = "    ";
	private static final String COMMA = ",";
	private static final String COLON_SPACE = ": ";
	private static final String DASH_LINE =
		"=======================================================";

	/**
	 * Built eagerly when the class loads and handed out by getInstance; the formatter keeps no
	 * changing state, so every caller can share it.
	 */
	private static LogFileFormatter logFileFormatter = new LogFileFormatter();

	public static LogFileFormatter getInstance() {
		return logFileFormatter;
	}

	/**
	 * @see TextFormatter#getBlockQuote()
	 */
	public String getBlockQuote() {
		return BLOCK_QUOTE_STRING;
	}

	/**
	 * @see TextFormatter#getBlockQuoteEnd()
	 */
	public String getBlockQuoteEnd() {
		return "";
	}

	public String getBreakReturn() {
		return TextUtils.LS;
	}

	public String getBold() {
		return "";
	}

	public String getBoldEnd() {
		return "";
	}

	public String getItalic() {
		return "";
	}

	public String getItalicEnd() {
		return "";
	}


	/* (non-Javadoc)
	 * @see com.brivelio.ta.util.TextFormatter#appendTableHeaders(
	 * java.lang.StringBuffer, java.lang.String[])
	 */
	public StringBuffer appendTableHeaders(
		StringBuffer sb,
		String[] fieldList) {
		sb.append(TextUtils.LS);
		// Every cell, including the last, is followed by a comma: headers {"a","b"} append a line
		// separator and then "a,b,".
		for (int i = 0; i < fieldList.length; i++) {
			sb.append(fieldList[i]).append(COMMA);
		}
		return sb;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.util.TextFormatter#appendTableBegin(
	 * java.lang.StringBuffer, java.lang.String)
	 */
	public StringBuffer appendTableBegin(StringBuffer sb, String caption) {
		// The caption "Totals" produces a line separator, "Totals", a line separator, the dash
		// line and a closing separator, so rows start on a fresh line.
		return sb
			.append(TextUtils.LS)
			.append(caption)
			.append(TextUtils.LS)
			.append(DASH_LINE)
			.append(TextUtils.LS);
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.util.TextFormatter#appendTableEnd(
	 * java.lang.StringBuffer)
	 */
	public StringBuffer appendTableEnd(StringBuffer sb) {
		return sb.append(TextUtils.LS).append(DASH_LINE).append(TextUtils.LS);
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.util.TextFormatter#appendTableRow(
	 * java.lang.StringBuffer, java.lang.String[])
	 */
	public StringBuffer appendTableRow(
		StringBuffer sb,
		String[] tableRow) {
		sb.append(TextUtils.LS);
		for (int i = 0; i < tableRow.length; i++) {
			sb.append(tableRow[i]).append(COMMA);
		}
		return sb;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.util.TextFormatter#appendHeader(
	 * java.lang.StringBuffer, java.lang.String, java.lang.String, boolean)
	 */
	public StringBuffer appendHeader(
		StringBuffer sb,
		String header,
		String value,
		boolean breakFlag) {
		// appendBold adds no markup here, so header "Id" with value "7" yields "Id: 7", followed
		// by a line separator only when breakFlag is true.
		appendBold(sb, header + COLON_SPACE);
		sb.append(value);
		if (breakFlag) {
			sb.append(getBreakReturn());
		}
		return sb;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.util.TextFormatter#appendHeading(
	 * java.lang.StringBuffer, java.lang.String, int)
	 */
	public StringBuffer appendHeading(
		StringBuffer sb,
		String heading,
		int level) {
		// The level argument is ignored; every heading is written the same way, between two line
		// separators.
		sb.append(TextUtils.LS);
		sb.append(heading);
		sb.append(TextUtils.LS);
		return sb;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.util.TextFormatter#appendBold(
	 * java.lang.StringBuffer, java.lang.String)
	 */
	public StringBuffer appendBold(StringBuffer sb, String text) {
		sb.append(text);
		return sb;
	}

	/* (non-Javadoc)
	 * @see com.brivelio.ta.util.TextFormatter#appendPreFormatted(
	 * java.lang.StringBuffer, java.lang.String)
	 */
	public StringBuffer appendPreFormatted(
		StringBuffer sb,
		String formatedString) {
		// the string is appended as is, without reformatting
		sb.append(formatedString);
		return sb;
	}

}
