/*
 * Enumerates four locking policies and ties each to the exact XML text that JAXB reads and writes
 * for it; value() and fromValue convert between the constant and that text.
 */
package com.brivelio.ta.xmlTypes.castor.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name="TALockPolicy")
@XmlEnum
public enum TALockPolicy
{
	@XmlEnumValue("none")
    NONE("none"),
    
	@XmlEnumValue("pessimistic")
    PESSIMISTIC("pessimistic"),
	
	@XmlEnumValue("optimistic")
    OPTIMISTIC("optimistic"),
	
	@XmlEnumValue("optimistic-pessimistic")
    OPTIMISTIC_PESSIMISTIC("optimistic-pessimistic");
    
    private final String value;

    TALockPolicy(String v)
    {
        value = v;
    }
    public String value()
    {
        return value;
    }
    /**
     * The XML text, as the Castor configuration writes it and LocksCollection compares it.
     */
    @Override
    public String toString()
    {
        return value;
    }
    /**
     * Matches by exact, case-sensitive text, so "Optimistic" or null finds no constant and throws
     * IllegalArgumentException carrying the given string.
     */
    public static TALockPolicy fromValue(String v)
    {
        for (TALockPolicy c : TALockPolicy.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
