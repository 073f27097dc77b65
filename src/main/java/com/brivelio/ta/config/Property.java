package com.brivelio.ta.config;

import com.brivelio.ta.config.repository.PropertyType;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;

import java.math.BigDecimal;

/**
 * A Property
 */
public interface Property {

    /**
     * Convenience method to get the name of the property
     * @return The name of the property.
     */
    public String getName();

     /**
     * Creates a copy of this property
     * @param category the category the property must be attached to
     * @return the property
     */
    public Property copy(Category category);

    /**
     * Get the value for a property as a double
     * @return double prinitive
     */
    public double getDouble();

    /**
     * Set the value for a property as a double
     */
    public void setDouble(double d);

    /**
     * Get the value for a property as a bigDecimal
     * @return BigDecimal object
     */
    public BigDecimal getBigDecimal();

    /**
     * Set the value for a property as a bigDecimal
     */
    public void setBigDecimal(BigDecimal d);

    /**
     * Get the value for a property as an int
     * @return int prinitive
     */
    public int getInt();

    /**
     * Set the value for a property as an int
     */
    public void setInt(int integer);

    /**
     * Get the value for a property as an long
     * @return long primitive
     */
    public long getLong();

    /**
     * Set the value for a property as a long
     */
    public void setLong(long longVal);

    /**
     * Get the value for a property as a string
     * @return the string value
     */
    public String getString();

    /**
     * Set the value for a property as a string
     */
    public void setString(String stringValue);

    /**
     * Get the value for a property as a boolean
     * @return boolean primitive
     */
    public boolean getBoolean();

    /**
     * Set the value for a property as a boolean
     */
    public void setBoolean(boolean b);

    /**
     * Get the value for a property as a TaEnum
     * @return the enum value
     */
    public TaEnum getEnum();

    /**
     * Set the value for a property as a TaEnum
     */
    public void setEnum(TaEnum ev);

    /**
     * Get the value for a property as a float
     * @return float value
     */
    public float getFloat();

    /**
     * Set the value for a property as a float
     */
    public void setFloat(float f);

    /**
     * Get the value for a property as a Money
     * @return Money value
     */
    public Money getMoney();

    /**
     * Set the value for a property as a Money
     */
    public void setMoney(Money money);

    /**
     * Get the value for a property as a short
     * @return short value
     */
    public short getShort();

    /**
     * Set the value for a property as a short
     */
    public void setShort(short s);

    /**
     * Get the embedded URL in this property
     * @return the url
     */
    public String getURL();

    /**
     * Set the embedded URL for this property
     */
    public void setURL(String s);

    /**
     * Get the embedded description in this property
     * @return the description
     */
    public String getDescription();

    /**
     * Set the embedded description for this property
     */
    public void setDescription(String s);

    /**
     * Method to retrieve a property Cagtegory
     * @return the category if non null (which it probably should be in most cases)
     */
    public Category getCategory();

    /**
     * Get value as a string (most properties have string mapping)
     * @return the value as a string.
     */
    public String getValueAsString();

    /**
     * Returns property type of property, such as int,string,url etc
     * @return property type
     */
    public PropertyType getPropertyType();

    /**
     * find if this property contains text string, (if this property is a collection ,
     * text string will be fouond in first element of list)
     * @param freeText text to be matched
     * @return true if contains.
     */
    public boolean containsText(String freeText);
}
