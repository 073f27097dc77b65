package com.brivelio.ta.util;

import com.brivelio.ta.common.util.TextUtils;

/**
 * Adds HTML tag to output
 */
public final class HtmlFormatter 
    implements TextFormatter 
{
    /**
     * Created eagerly when the class loads; it holds no state, so one shared instance is enough.
     */
    private static HtmlFormatter htmlFormatter = new HtmlFormatter();

    /**
     * Constructor
     */
    private HtmlFormatter()
    {
        //singleton
    }

    /**
     * Static get instance method for singleton
     */
    public static HtmlFormatter getInstance()
    {
        return htmlFormatter;
    };

    /**
     * Get table row start tag
     */
    public String getTableBegin() 
    {
        return "<tr>";
    }

    /**
     * Get table row end tag
     */
    public String getTableEnd() 
    {
        return "</tr>";
    }

    /**
     * Get start blockquote tag
     */
    public String getBlockQuote() 
    {
        return "<blockquote>";
    }

    /**
     * Get end blockquote tag
     */
    public String getBlockQuoteEnd() 
    {
        return "</blockquote>";
    }

    /**
     * Add bold text to StringBuffer
     */
    public StringBuffer appendBold(StringBuffer sb, String text) 
    {
        sb.append("<B>");
        sb.append(text);
        sb.append("</B>");

        return sb;
    }

    /**
     * Get line break string
     */
    public String getBreakReturn() 
    {
        return "<br>";
    }

    /**
     * Get bold tag
     */
    public String getBold() 
    {
        return "<b>";
    }

    /**
     * Get end bold tag
     */
    public String getBoldEnd() 
    {
        return "</b>";
    }

    /**
     * Append table header
     */
    public StringBuffer appendTableBegin(
            StringBuffer sb, 
            String caption) 
    {
        // The caption is appended without escaping, so markup in it is emitted as is.
        sb.append("<TABLE CELLPADDING=10 CELLSPACING=0>");
        sb.append(TextUtils.LS 
                + "<CAPTION><b>" + caption);
        sb.append("</b></CAPTION>");
        return sb;
    }

    /**
     * Append table headers
     */
    public StringBuffer appendTableHeaders(
            StringBuffer sb,
            String[] headers) 
    {
        sb.append("<TR>" + TextUtils.LS);
        for (int i = 0; i < headers.length; i++)
        {
            // Header text is written raw, without HTML escaping.
            sb.append("<TH>" + headers[i] + "</TH>");
        }
        sb.append("</TR>" + TextUtils.LS);

        return sb;
    }

    /**
     * Append table end
     */
    public StringBuffer appendTableEnd(StringBuffer sb) 
    {
        sb.append("</TABLE>" + TextUtils.LS);
        return sb;
    }

    /**
     * Append table row
     */
    public StringBuffer appendTableRow(
        StringBuffer sb, 
        String[] values) 
    {
        sb.append("<TR>" + TextUtils.LS);
        for (int i = 0; i < values.length; i++) 
        {
            // All cells are right-aligned and their values are not escaped.
            sb.append("<TD align=right>" 
                + values[i] + "</TD>");
        }
        sb.append("</TR>" + TextUtils.LS);

        return sb;
    }

    /**
     * Get italic tag
     */
    public String getItalic() 
    {
        return "<I>";
    }

    /**
     * Get end italic tag
     */
    public String getItalicEnd() 
    {
        return "</I>";
    }

    /**
     * Append heading
     */
    public StringBuffer appendHeader(
            StringBuffer sb, 
            String heading, 
            String headingValue,
            boolean breakReturn) 
    {
        // The heading is bold and followed by ": ", e.g. "<B>Name: </B>value".
        appendBold(sb, heading + ": ");
        sb.append(headingValue);
        if (breakReturn)
        {
            sb.append(getBreakReturn());
        }
        return sb;
    };

    /**
     * Append Heading text
     */
    public StringBuffer appendHeading(
            StringBuffer sb, String heading, int size) 
    {
        // The size is not checked, so values outside 1 to 6 produce tags such as "<H7>".
        sb.append("<H" + size + ">");
        sb.append(heading);
        sb.append("</H" + size + ">");
        return sb;
    }

    /**
     * Append preformatted text
     */
    public StringBuffer appendPreFormatted(
            StringBuffer sb, 
            String formattedText) 
    {
        sb.append("<PRE>");
        sb.append(formattedText);
        sb.append("</PRE>");
        return sb;
    }
}
