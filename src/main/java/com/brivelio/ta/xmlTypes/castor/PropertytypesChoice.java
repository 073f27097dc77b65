/*
 * Holds one property value across eleven typed slots, each null until set. The object-typed values
 * are read and written directly. The six primitive kinds keep a boxed field behind
 * has/get/set/delete methods, so an absent value can be told apart from zero or false. valueCount
 * counts the non-null slots, and Propertytypes.validate uses that count to reject more than one
 * value.
 */
package com.brivelio.ta.xmlTypes.castor;

import java.math.BigDecimal;

/**
 * The value of a property: one of String, Integer, Boolean, Long, Short, Float, Double, URL,
 * BigDecimal, Money or TaEnum. A primitive value is present only while its has-method says so.
 */
public class PropertytypesChoice {
    private String string;
    private String url;
    private BigDecimal bigDecimal;
    private Money money;
    private AnyEnum taEnum;
    private Integer integer;
    private Boolean bool;
    private Long longValue;
    private Short shortValue;
    private Float floatValue;
    private Double doubleValue;

    public String getString() { return string; }
    /**
     * No setter clears another slot. To switch a value to a different type, null or delete the old
     * slot first, or validate will see two values.
     */
    public void setString(String value) { this.string = value; }

    public String getURL() { return url; }
    public void setURL(String value) { this.url = value; }

    public BigDecimal getBigDecimal() { return bigDecimal; }
    public void setBigDecimal(BigDecimal value) { this.bigDecimal = value; }

    public Money getMoney() { return money; }
    public void setMoney(Money value) { this.money = value; }

    public AnyEnum getTaEnum() { return taEnum; }
    public void setTaEnum(AnyEnum value) { this.taEnum = value; }

    public boolean hasInteger() { return integer != null; }
    /**
     * This returns 0 when nothing is set, so call hasInteger to tell an absent value from a stored
     * 0. The getLong, getShort, getFloat and getDouble methods below follow the same rule.
     */
    public int getInteger() { return integer == null ? 0 : integer; }
    public void setInteger(int value) { this.integer = value; }
    /**
     * The set method takes a primitive and cannot store null, so delete is the only way to make
     * this slot absent again.
     */
    public void deleteInteger() { this.integer = null; }

    public boolean hasBoolean() { return bool != null; }
    /**
     * The null check guards the unboxing, so an unset boolean reads as false instead of throwing.
     */
    public boolean getBoolean() { return bool != null && bool; }
    public void setBoolean(boolean value) { this.bool = value; }
    public void deleteBoolean() { this.bool = null; }

    public boolean hasLong() { return longValue != null; }
    public long getLong() { return longValue == null ? 0L : longValue; }
    public void setLong(long value) { this.longValue = value; }
    public void deleteLong() { this.longValue = null; }

    public boolean hasShort() { return shortValue != null; }
    public short getShort() { return shortValue == null ? 0 : shortValue; }
    public void setShort(short value) { this.shortValue = value; }
    public void deleteShort() { this.shortValue = null; }

    public boolean hasFloat() { return floatValue != null; }
    public float getFloat() { return floatValue == null ? 0f : floatValue; }
    public void setFloat(float value) { this.floatValue = value; }
    public void deleteFloat() { this.floatValue = null; }

    public boolean hasDouble() { return doubleValue != null; }
    public double getDouble() { return doubleValue == null ? 0d : doubleValue; }
    public void setDouble(double value) { this.doubleValue = value; }
    public void deleteDouble() { this.doubleValue = null; }

    /** How many of the values are set; the schema allows one. */
    int valueCount() {
        int n = 0;
        // Example: setString("x") followed by setInteger(5) gives n = 2, which validate rejects;
        // after deleteInteger the count is 1. The array must list every slot, so a new value type
        // has to be added here or it escapes the count.
        for (Object o : new Object[] {string, url, bigDecimal, money, taEnum, integer, bool, longValue,
                shortValue, floatValue, doubleValue}) {
            if (o != null) {
                n++;
            }
        }
        return n;
    }
}
