/*
 * Read-only view of one recorded attribute in a business object history entry: a name, an int type
 * code, the raw value, and a typed getter for each value kind, plus optional extension
 * information. Callers pick the getter that matches getType().
 */
package com.brivelio.ta.history;

import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.types.TaBlobImpl;
import com.brivelio.ta.util.DateTime;

import java.math.BigDecimal;

public interface BOHistoryAttribute {

    public abstract int getType();

    public abstract String getName();

    public abstract Object getValue();

    public abstract Byte getByteValue();

    /**
     * Deprecated; the other typed getters remain the supported way to read values.
     */
    @Deprecated
    public abstract Short getShortValue();

    public abstract Integer getIntegerValue();

    public abstract Long getLongValue();

    public abstract Double getDoubleValue();

    public abstract Float getFloatValue();

    public abstract String getCharValue();

    public abstract Boolean getBooleanValue();

    public abstract DateTime getDateTimeValue();

    public abstract String getStringValue();

    public abstract Money getMoneyValue();

    public abstract TaEnum getEnumValue();

    public abstract Xml getXmlValue();

    public abstract BigDecimal getBigDecimalValue();

    public abstract TaBlobImpl getBlobValue();

    /**
     * May be null when the attribute was built without common attribute information.
     */
    public CommonAttributeInformation getExtensionInfo();
}
