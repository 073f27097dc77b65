package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.types.TaBlob;
import com.brivelio.ta.types.TaBlobImpl;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An utility class to validate input values to BusinessEntityImpl attribute setters.
 */
public final class Attribute {

    /** logger */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Attribute.class.getName()));

    /** default Byte value */
    public static final Byte BYTE_DEFAULT = (byte) 0x0;
    /** default Short value */
    public static final Short SHORT_DEFAULT = (short) 0x0;
    /** default Integer value */
    public static final Integer INTEGER_DEFAULT = 0x0;
    /** default Long value */
    public static final Long LONG_DEFAULT = 0x0L;
    /** default Float value */
    public static final Float FLOAT_DEFAULT = new Float(0x0);
    /** default Double value */
    public static final Double DOUBLE_DEFAULT = new Double(0x0);
    /** default Character value */
    public static final Character CHARACTER_DEFAULT = (char) 0x0;
    /** default Boolean value */
    public static final Boolean BOOLEAN_DEFAULT = Boolean.FALSE;
    /** default String value */
    public static final String STRING_DEFAULT = "";
    /** default Xml value */
    public static final Xml XML_DEFAULT = new Xml("");
    /** default DateTime value */
    public static final DateTime DATETIME_DEFAULT = DateTime.getLowDate();
    /** default Money value */
    public static final Money MONEY_DEFAULT = Money.DEFAULT_VALUE;
    /** default BigDecimal value */
    public static final BigDecimal BIGDECIMAL_DEFAULT = BigDecimal.ZERO;
    /** Default to empty blob */
    public static final Blob BLOB_DEFAULT = new TaBlobImpl(new byte[0]);

    /** default date-only value */
    public static final DateTime DATEONLY_DEFAULT = DateOnly.getLowDate();

    // Constructors:
    private Attribute() {

    }

    /**
     * Validates a long against an Attribute of the BO. Note: this method assumes that attribName
     * and BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param value new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final long value, final int width,
            final int scale) throws InvalidAttributeException {

        // The long check below ignores scale and only bounds the digit count, so 999 passes with
        // width 3 and 1000 is rejected.
        if (LOGGER.isEnabledFor(Level.INFO)) {

            LOGGER.info(">>validate(BusinessEntityImpl boImpl.oid=" + boImpl.oid
                    + ", String attribName=" + attribName + ", long value=" + value + ", int width" + width + ", int scale="
                    + scale + ")");
        }

        // xyz.setAttr (900) = > xyz.Attr().Scale(0).Width(3)
        if (Math.abs(value) >= Math.pow(10, width)) {
            throw new InvalidAttributeException(new LocalizedMessage("BO_SET_ATTRIB_BAD_WIDTH",
                    new Object[] { boImpl.getOid(), attribName, new Long(value), new Integer(width) }));
        }
    }

    /**
     * Validates a double against an Attribute of the BO. Note: this method assumes that attribName and
     * BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param value new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final double value,
            final int width, final int scale) throws InvalidAttributeException {

        // Guarding the call keeps the string concatenation from being built when INFO logging is
        // off.
        if (LOGGER.isEnabledFor(Level.INFO)) {

            LOGGER.info(">>validate(BusinessEntityImpl boImpl.oid=" + boImpl.oid
                    + ", String attribName=" + attribName + ", double value=" + value + ", int width" + width + ", int scale="
                    + scale + ")");
        }

        // Only the integer part is bounded: width 10 and scale 2 reject any magnitude of 10^8 or
        // more, and fractional digits are not checked here.
        if (Math.abs(value) >= Math.pow(10, width - scale)) {
            throw new InvalidAttributeException(new LocalizedMessage("BO_SET_ATTRIB_BAD_WIDTH_SCALE",
                    new Object[] { boImpl.getOid(), attribName, new Double(value), new Integer(width), new Integer(scale) }));
        }
    }

    /**
     * Validates a BigDecimal against an Attribute of the BO. Note: this method assumes that attribName
     * and BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param value new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final BigDecimal value,
            final int width, final int scale) throws InvalidAttributeException {

        if (LOGGER.isEnabledFor(Level.INFO)) {

            LOGGER.info(">>validate(BusinessEntityImpl boImpl.oid=" + boImpl.oid
                    + ", String attribName=" + attribName + ", BigDecimal value=" + value + ", int width" + width
                    + ", int scale=" + scale + ")");
        }
        
        // The plain form splits into integer and fraction tokens; with width 5 and scale 2, 123.45
        // passes, while 1234.5 fails on the integer part.
        boolean validateOk = true;
        // Use plain string here so that scientific notation will not be used
        StringTokenizer tok = new StringTokenizer(value.abs().toPlainString(), ".");
        // Every BigDecimal yields at least one token, so the else branch that rejects is reached
        // only if the plain string is empty.
        if (tok.hasMoreTokens()) {
            if (tok.nextToken().replaceFirst("^0+", "").length() > (width - scale)) {
                validateOk = false;
            } else {
            	// A value without a decimal point has only the integer token and is checked on
            	// that alone.
            	if (tok.hasMoreTokens()) {
            		if (tok.nextToken().length() > scale) {
            			validateOk = false;
            		} else if (tok.hasMoreTokens()) {
            			validateOk = false;
            		}
            	}
            }
        } else {
            validateOk = false;
        }
        
        if (!validateOk) {
            throw new InvalidAttributeException(new LocalizedMessage("BO_SET_ATTRIB_BAD_WIDTH_SCALE",
                    new Object[] { boImpl.getOid(), attribName, value, new Integer(width), new Integer(scale) }));
        }
    }
    

    /**
     * Validates a blob against an Attribute of the BO. Note: this method assumes that attribName
     * and BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param value new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final TaBlob value,
            final int width, final int scale) throws InvalidAttributeException {

        if (LOGGER.isEnabledFor(Level.INFO)) {

            LOGGER.info(">>validate(BusinessEntityImpl boImpl.oid=" + boImpl.oid
                    + ", String attribName=" + attribName + ", Blob value=" + value + ", int width" + width + ", int scale="
                    + scale + ")");
        }

        // Blob width is measured in bytes against the field width; scale is not used except in the
        // message.
        if (value.length() > width) {
            throw new InvalidAttributeException(new LocalizedMessage("BO_SET_ATTRIB_BAD_WIDTH_SCALE",
                    new Object[] { boImpl.getOid(), attribName, value, new Integer(width), new Integer(scale) }));
        }
    }

    /**
     * Validates a char against an Attribute of the BO. Note: this method assumes that attribName and
     * BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param value new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final char value,
            final int width, final int scale) throws InvalidAttributeException {

    }

    /**
     * Validates a boolean against an Attribute of the BO. Note: this method assumes that attribName
     * and BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param value new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final boolean value,
            final int width, final int scale) throws InvalidAttributeException {

    }

    /**
     * Validates a String against an Attribute of the BO. Note: this method assumes that attribName and
     * BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param value new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final String value,
            final int width, final int scale) throws InvalidAttributeException {

        if (LOGGER.isEnabledFor(Level.INFO)) {

            LOGGER.info(">>validate(BusinessEntityImpl boImpl.oid=" + boImpl.oid
                    + ", String attribName=" + attribName + ", String value=" + value + ", int width" + width + ", int scale="
                    + scale + ")");
        }

        // A null string is accepted, since only non-null values are measured against the width.
        if (value != null) {

            // If the string exceeds the width of the field in DB then we should reject it.
            if (value.length() > width) {
                throw new InvalidAttributeException(new LocalizedMessage("BO_SET_ATTRIB_BAD_WIDTH",
                        new Object[] { boImpl.getOid(), attribName, value, new Integer(width) }));
            }
        }
    }

    /**
     * Validates a DateTime against an Attribute of the BO. Note: this method assumes that attribName
     * and BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param value new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final DateTime value,
            final int width, final int scale) throws InvalidAttributeException {

        if (LOGGER.isEnabledFor(Level.INFO)) {

            LOGGER.info(">>validate(BusinessEntityImpl boImpl.oid=" + boImpl.oid
                    + ", String attribName=" + attribName + ", DateTime value=" + value + ", int width" + width + ", int scale="
                    + scale + ")");
        }

        // A null date is accepted; non-null dates must fall between the low and high dates that
        // DateTime defines.
        if (value != null) {

            if (!value.between(DateTime.getLowDate(), DateTime.getHighDate())) {
                throw new InvalidAttributeException(new LocalizedMessage("BO_SET_ATTRIB_BAD_DATE",
                        new Object[] { boImpl.getOid(), attribName, value }));
            }
        }
    }

    /**
     * Validates a Money against an Attribute of the BO. Note: this method assumes that attribName and
     * BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param value new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final Money value,
            final int width, final int scale) throws InvalidAttributeException {

        // This should probably check the money values against the range for their country

    }

    /**
     * Validates that a TaEnum has the same domain as the Attribute of the BO. Note: this method assumes
     * that attribName and BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param inValue new attribute value
     * @param boValue current attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final TaEnum inValue,
            final TaEnum boValue) throws InvalidAttributeException {

        if (LOGGER.isEnabledFor(Level.INFO)) {

            LOGGER.info(">>validate(BusinessEntityImpl boImpl.oid=" + boImpl.oid
                    + ", String attribName=" + attribName + ", Enum inValue=" + inValue + ", Enum boValue=" + boValue + ")");
        }

        // Only domain ids are compared, and both enums must be non-null because their ids are read
        // directly.
        if (inValue.getDomainId() != boValue.getDomainId()) {
            // Slot 0 is left null, and the boImpl oid and attribute name are not put into the
            // message arguments.
            Object[] args = new Object[3];
            args[1] = new Integer(boValue.getDomainId()).toString();
            args[2] = new Integer(inValue.getDomainId()).toString();
            throw new InvalidAttributeException(new LocalizedMessage("BO_SET_ATTRIB_INVALID_DOMAINID", args));
        }
    }

    /**
     * Validates a TaEnum against an Attribute of the BO. Note: this method assumes that attribName
     * and BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param inValue new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final TaEnum inValue,
            final int width, final int scale) throws InvalidAttributeException {

    }

    /**
     * Validates a Object against an Attribute of the BO. Note: this method assumes that attribName and
     * BO are valid.
     * 
     * @param boImpl BO where attribute belongs too
     * @param attribName attribute Name
     * @param value new attribute value
     * @throws InvalidAttributeException if value is invalid
     */
    public static void validate(final BusinessEntity boImpl, final String attribName, final Object value,
            final int width, final int scale) throws InvalidAttributeException {

        if (LOGGER.isEnabledFor(Level.DEBUG)) {

            LOGGER.debug(">>validate(BusinessEntityImpl boImpl.oid=" + boImpl.oid
                    + ", String attribName=" + attribName + ", Object value=" + value + ", int width" + width + ", int scale="
                    + scale + ")");
        }

        // The value must be non-null; the exact class is matched, so subclasses of listed types
        // and unlisted types pass without checks.
        Class type = value.getClass();

        if (type.equals(Byte.class)) {
            validate(boImpl, attribName, ((Byte) value).byteValue(), width, scale);
        } else if (type.equals(Short.class)) {
            validate(boImpl, attribName, ((Short) value).shortValue(), width, scale);
        } else if (type.equals(Integer.class)) {
            // Integer, Short and Byte widen to the long overload, so scale is ignored for them.
            validate(boImpl, attribName, ((Integer) value).intValue(), width, scale);
        } else if (type.equals(Long.class)) {
            validate(boImpl, attribName, ((Long) value).longValue(), width, scale);
        } else if (type.equals(Float.class)) {
            // A Float widens to the double overload, which checks only the integer digits.
            validate(boImpl, attribName, ((Float) value).floatValue(), width, scale);
        } else if (type.equals(Double.class)) {
            validate(boImpl, attribName, ((Double) value).doubleValue(), width, scale);
        } else if (type.equals(BigDecimal.class)) {
            validate(boImpl, attribName, ((BigDecimal) value), width, scale);          
        } else if (type.equals(TaBlob.class)) {
            // Only the exact classes TaBlob and TaBlobImpl go through the length check.
            validate(boImpl, attribName, (TaBlob) value, width, scale);
        } else if (type.equals(TaBlobImpl.class)) {
            validate(boImpl, attribName, (TaBlob) value, width, scale);
        } else if (type.equals(Clob.class)) {
            // Clob values are validated as String attributes
            validate(boImpl, attribName, (String) value, width, scale);
        } else if (type.equals(Character.class)) {
            validate(boImpl, attribName, ((Character) value).charValue(), width, scale);
        } else if (type.equals(Boolean.class)) {
            validate(boImpl, attribName, ((Boolean) value).booleanValue(), width, scale);
        } else if (type.equals(java.lang.String.class)) {
            validate(boImpl, attribName, (String) value, width, scale);
        } else if (type.equals(DateTime.class)) {
            validate(boImpl, attribName, (DateTime) value, width, scale);
        } else if (type.equals(com.brivelio.ta.kernel.Money.class)) {
            validate(boImpl, attribName, (Money) value, width, scale);
        } else if (type.equals(com.brivelio.ta.kernel.TaEnum.class)) {
            // Don't validate enums here we need to know data and type for check. We should do this in the boImpl
            validate(boImpl, attribName, (TaEnum) value, width, scale);
        }
    }
}
