/*
 * Stores TaEnum values as the decimal text of their full id and rebuilds them by passing the
 * parsed long to the TaEnum constructor. A null value becomes null text, and null or empty text
 * becomes null again.
 */
package com.brivelio.ta.persistence.xml.xstream;

import com.brivelio.ta.kernel.TaEnum;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * Implementation of XStream TaEnum converter.
 */
public class XStreamTaEnumConverter extends AbstractSingleValueConverter
{
    
    /**
     * @see Converter#canConvert(Class)
     */
    public boolean canConvert( Class clazz )
    {
        return clazz != null && TaEnum.class.isAssignableFrom(clazz);
    }

    /**
     * @see AbstractSingleValueConverter#toString(Object)
     */
    public String toString( Object source )
    {
        if (source == null) {
            return null;
        } else {
            TaEnum<?> taEnum = (TaEnum<?>) source;
            // For example, a full id of 42 is written as "42".
            return Long.toString(taEnum.getFullId());
        }
    }

    /**
     * @see AbstractSingleValueConverter#fromString(String)
     */
    @SuppressWarnings("unchecked")
    public Object fromString( String text )
    {
        // Empty text is treated as an absent value rather than a parse error.
        if (text == null || text.length() <= 0) {
            return null;
        } else {
            try {
                // Non-numeric or out-of-range text throws NumberFormatException, which is rethrown
                // as IllegalArgumentException. The result is always a plain TaEnum built with the
                // raw type, which is what the unchecked suppression covers.
                long fullId = Long.parseLong(text);           
                return new TaEnum(fullId);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(
                        "Failed to full id of TaEnum [" + text + "]", e);
            }
        }
    }

}
