/*
 * Declares the operations a writer uses to build tables, headings, preformatted and bold text into
 * a StringBuffer, plus getters for the start and end strings of italic, bold, block-quote text and
 * a line break.
 */
package com.brivelio.ta.util;

public interface TextFormatter
{
    /**
     * The append methods take a buffer and return one, so calls can be chained.
     */
    public StringBuffer appendTableBegin(StringBuffer sb, String title);
    public StringBuffer appendTableHeaders(StringBuffer sb, String[] headerTitles);
    public StringBuffer appendTableRow(StringBuffer sb, String[] rowData);
    public StringBuffer appendTableEnd(StringBuffer sb);
    public StringBuffer appendHeader(StringBuffer sb, String anchor,
            String text, boolean sameLine);
    public StringBuffer appendHeading(StringBuffer sb, String text,
            int level);
    public StringBuffer appendPreFormatted(StringBuffer sb, String text);
    public StringBuffer appendBold(StringBuffer sb, String text);
    public String getItalic();
    public String getBold();
    public String getBlockQuote();
    public String getItalicEnd();
    public String getBoldEnd();
    public String getBlockQuoteEnd();
    public String getBreakReturn();
}
