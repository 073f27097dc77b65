/*
 * Converts DateOnly values to and from a single text value using the formatter passed in. It
 * inherits the formatter field and constructor from the DateTime converter and overrides only the
 * type test and the two text conversions.
 */
package com.brivelio.ta.persistence.xml.xstream;

import com.brivelio.ta.util.DateOnly;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Implementation of XStream DateOnly converter.
 */
public class XStreamDateOnlyConverter extends XStreamDateTimeConverter
{
    
    /**
     * Constructor
     * @param dateTimeFormatter - FastDateFormat instance to perform date/time to/from string 
     */
    public XStreamDateOnlyConverter( FastDateFormat dateTimeFormatter )
    {
        super(dateTimeFormatter);
    }
    
    /**
     * @see Converter#canConvert(Class)
     */
    public boolean canConvert( Class clazz )
    {
        // Replaces the inherited DateTime test, so this converter claims only DateOnly and its
        // subtypes.
        return clazz != null && DateOnly.class.isAssignableFrom(clazz);
    }

    /**
     * @see XStreamDateTimeConverter#toString(Object)
     */
    public String toString( Object source )
    {
        DateOnly dateOnly = (DateOnly) source;
        // The formatter's own pattern and time zone decide the text produced from the getTime
        // value.
        return dateTimeFormatter.format(dateOnly.getTime());
    }

    /**
     * @see XStreamDateTimeConverter#fromString(String)
     */
    public Object fromString( String text )
    {
        try {
            // Text that does not match the formatter's pattern raises ParseException, which is
            // rethrown as IllegalArgumentException with the text in its message.
            Date dateIn = dateTimeFormatter.parse(text);          
            return new DateOnly(dateIn);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Failed to parse date string [" + text + "]", e);
        }
    }

}
