package com.brivelio.ta.history;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.translation.TaTranslator;
import com.brivelio.ta.types.TaBlobImpl;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;

import java.math.BigDecimal;

/**
 * Holds a type code, name and value for one history attribute. Each typed getter accepts only
 * specific type codes and casts the stored value, so a value whose class does not match its code
 * fails with ClassCastException.
 */
public class BOHistoryAttributeImpl implements BOHistoryAttribute,
        TaBOHistoryAttribute {

	// -1 means the type has not been set
	byte type = -1;
	
	/**
	 * Type and value are settable by the constructors only, except the value, which setValue
	 * replaces without any type check.
	 */
	String attributeName;
	Object theValue;
	CommonAttributeInformation extInfo;

	/**
	 * constructor.
	 * 
	 * @param type
	 *            the type of the BOHistoryAttribute.
	 * @param attributeName
	 *            the name of the attribute.
	 * @param theValue
	 *            the value of the attribute.
	 */
	public BOHistoryAttributeImpl(byte type, String attributeName,
			Object theValue) {
		this.type = type;
		this.attributeName = attributeName;
		this.theValue = theValue;
	}

	/**
	 * constructor.
	 * 
	 * @param args
	 *            the common attribute information.
	 * @param type
	 *            the type of the BOHistoryAttribute.
	 * @param attributeName
	 *            the name of the attribute.
	 * @param theValue
	 *            the value of the attribute.
	 */
	public BOHistoryAttributeImpl(CommonAttributeInformation args, byte type,
			String attributeName, Object theValue) {
		// Same as the three-argument constructor, but also stores the extension information
		// returned by getExtensionInfo.
		this.type = type;
		this.attributeName = attributeName;
		this.theValue = theValue;
		this.extInfo = args;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		final String indent = "    ";

		// Renders two indented lines, the type name and the value. The attribute name is not
		// included.
		StringBuilder sb = new StringBuilder(Ta.LS + indent + indent + "[");
		sb.append(TypeInformation.getTypeAsString(type)).append("]").append(
				Ta.LS + indent + indent + "[");
		sb.append(theValue).append("]");
		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getType()
	 */
	@Override
	public int getType() {
		return type;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getName()
	 */
	@Override
	public String getName() {
		return attributeName;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getExtensionInfo()
	 */
	@Override
	public CommonAttributeInformation getExtensionInfo() {
		return extInfo;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getValue()
	 */
	@Override
	public Object getValue() {
		return theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.TaBOHistoryAttribute#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object newValue) {
		// The type code is left unchanged, so the new value must still match it or the typed
		// getters will fail their cast.
		theValue = newValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getByteValue()
	 */
	@Override
	public Byte getByteValue() {
		// Each typed getter below checks the type code first, so a mismatch raises
		// HistoryException before the cast is tried. A null value with a matching code is returned
		// as null.
		if (type != TypeInformation.BYTE) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a byte"));
		}
		return (Byte) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getShortValue()
	 */
	@Override
	@Deprecated
	public Short getShortValue() {
		// Accepts two type codes, UNSIGNEDSHORTINTEGER and SIGNEDSHORTINTEGER, for the same Short result.
		if ((type != TypeInformation.UNSIGNEDSHORTINTEGER) && (type != TypeInformation.SIGNEDSHORTINTEGER)) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a short"));
		}
		return (Short) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getIntegerValue()
	 */
	@Override
	public Integer getIntegerValue() {
		if (type != TypeInformation.SIGNEDINTEGER) {
			throw new HistoryException(TaTranslator
					.translate("Value is not an integer"));
		}
		return (Integer) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getLongValue()
	 */
	@Override
	public Long getLongValue() {
		// Codes SIGNEDLONGINTEGER and UNSIGNEDLONGINTEGER both yield a Long.
		if ((type != TypeInformation.SIGNEDLONGINTEGER) && (type != TypeInformation.UNSIGNEDLONGINTEGER)) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a long"));
		}
		return (Long) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getDoubleValue()
	 */
	@Override
	public Double getDoubleValue() {
		if (type != TypeInformation.LONGDECIMAL) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a double"));
		}
		return (Double) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getFloatValue()
	 */
	@Override
	public Float getFloatValue() {
		if (type != TypeInformation.DECIMAL) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a float"));
		}
		return (Float) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getCharValue()
	 */
	@Override
	public String getCharValue() {
		if (type != TypeInformation.CHAR) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a char"));
		}
		return (String) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getBooleanValue()
	 */
	@Override
	public Boolean getBooleanValue() {
		if (type != TypeInformation.BOOLEAN) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a boolean"));
		}
		return (Boolean) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getDateTimeValue()
	 */
	@Override
	public DateTime getDateTimeValue() {
		if (type != TypeInformation.DATE) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a date"));
		}
		return (DateTime) theValue;
	}

	/**
	 * Uses code 22, distinct from the DateTime code 7, yet reports the same "not a date" message.
	 */
	public DateOnly getDateOnlyValue() {
		if (type != TypeInformation.DATEONLY) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a date"));
		}
		return (DateOnly) theValue;
	}
	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getStringValue()
	 */
	@Override
	public String getStringValue() {
		// Codes STRING and CLOB both yield a String.
		if ((type != TypeInformation.STRING) && (type != TypeInformation.CLOB)) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a string"));
		}
		return (String) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getMoneyValue()
	 */
	@Override
	public Money getMoneyValue() {
		if (type != TypeInformation.MONEY) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a money"));
		}
		return (Money) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getEnumValue()
	 */
	@Override
	public TaEnum getEnumValue() {
		if (type != TypeInformation.ENUM) {
			throw new HistoryException(TaTranslator
					.translate("Value is not an enum"));
		}
		return (TaEnum) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getXmlValue()
	 */
	@Override
	public Xml getXmlValue() {
		if (type != TypeInformation.XML) {
			throw new HistoryException(TaTranslator
					.translate("Value is not an Xml"));
		}
		return (Xml) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getBigDecimalValue()
	 */
	@Override
	public BigDecimal getBigDecimalValue() {
		if (type != TypeInformation.BIGDECIMAL) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a big decimal"));
		}
		return (BigDecimal) theValue;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brivelio.ta.history.BOHistoryAttribute#getBlobValue()
	 */
	@Override
	public TaBlobImpl getBlobValue() {
		if (type != TypeInformation.BLOB) {
			throw new HistoryException(TaTranslator
					.translate("Value is not a blob"));
		}
		return (TaBlobImpl) theValue;
	}
}
