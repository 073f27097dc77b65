/*
 * Converts DateTime values to and from one text value with a FastDateFormat given at construction.
 * XStream's AbstractSingleValueConverter calls toString when writing and fromString when reading.
 * The formatter sits in a protected field, so subclasses such as the DateOnly converter reuse it
 * for their own types.
 */
package com.brivelio.ta.persistence.xml.xstream;

import com.brivelio.ta.util.DateTime;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Implementation of XStream DateTime converter.
 */
public class XStreamDateTimeConverter extends AbstractSingleValueConverter
{
    /** UTC TimeZone */
    protected static TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

    /** Date/ Time formatter */
    protected FastDateFormat dateTimeFormatter;

    /**
     * Constructor
     * @param dateTimeFormatter - FastDateFormat instance to perform date/time to/from string 
     */
    public XStreamDateTimeConverter( FastDateFormat dateTimeFormatter )
    {
        super();
        // The same formatter instance serves both directions, so text written by toString is
        // parsed back by fromString with the matching pattern.
        this.dateTimeFormatter = dateTimeFormatter;
    }

    /**
     * @see Converter#canConvert(Class)
     */
    public boolean canConvert( Class clazz )
    {
        // Matches DateTime and its subtypes, and returns false for a null class.
        return clazz != null && DateTime.class.isAssignableFrom(clazz);
    }

    /**
     * @see AbstractSingleValueConverter#toString(Object)
     */
    public String toString( Object source )
    {
        DateTime dateTime = (DateTime) source;
        // The value from getTime is rendered with the formatter's pattern and time zone.
        return dateTimeFormatter.format(dateTime.getTime());
    }

    /**
     * @see AbstractSingleValueConverter#fromString(String)
     */
    public Object fromString( String text )
    {
        try {
            // Text that does not match the pattern raises ParseException, which is rethrown as
            // IllegalArgumentException quoting the text.
            Date dateIn = dateTimeFormatter.parse(text);          
            return new DateTime(dateIn);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Failed to parse date string [" + text + "]", e);
        }
    }

}
