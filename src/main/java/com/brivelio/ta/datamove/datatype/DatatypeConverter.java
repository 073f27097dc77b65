package com.brivelio.ta.datamove.datatype;

import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.types.TaBlob;
import com.brivelio.ta.types.TaBlobImpl;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.encoding.Base64;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.Logger;

/**
 * Converter routines for &quot;simple&quot; datatypes - things that 
 * having to do with converting to and from strings. 
 */
public class DatatypeConverter 
{
    /**
     * Log4j logger
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DatatypeConverter.class.getName()));
    
    private static final String EMPTY_STRING = "";
    
    /**
     * Date/String convertion format.
     * Format the time to YYYY-MM-DD HH:mm:ss,
     */
    private static final FastDateFormat dateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss"); 

    /**
     * @param o
     * @return the string representation of o
     * @throws IllegalArgumentException if o is null
     */
    public static String toStringObject(Object o)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringObject(Object o=" + o + ") - start");
        }
        
      	// A null value has no runtime type to dispatch on, so it is rejected up front instead of
      	// producing a string.
      	if(null == o)
    		throw new IllegalArgumentException();  // java.lang.Object cannot be NULL

    	// The branches are tested in order and the first assignable type wins. A class that
    	// matches more than one check uses the earliest one, so put a new type in the right place
    	// in the chain. Every branch converts o in a form that the matching parseX method can read
    	// back.
    	if(String.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringString((String)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(BigDecimal.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringBigDecimal((BigDecimal)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(Boolean.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringBoolean((Boolean)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(Byte.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringByte((Byte)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(Character.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringCharacter((Character)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(DateTime.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringDateTime((DateTime)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(Double.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringDouble((Double)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(Float.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringFloat((Float)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(Integer.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringInteger((Integer)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(Long.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringLong((Long)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(Money.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringMoney((Money)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	if(Short.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringShort((Short)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	// TaBlob values are written as Base64 here, not through their own toString().
    	if(TaBlob.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringTaBlob((TaBlob)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	// TaEnum values are written as their numeric full id, which parseTaEnum resolves back
    	// through EnumCache.
    	if(TaEnum.class.isAssignableFrom(o.getClass()))
    	{
    		String returnString = toStringTaEnum((TaEnum)o);
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
            }
    		return returnString;
    	}

    	
    	// all other objects fall back to their own toString()
		String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringObject(Object) - end - return value=" + returnString);
        }
		return returnString;
    }

    /**
     * Convert BigDecimal object to a string
     * 
     * @param o
     * @return a string representing o
     */
    public static String toStringBigDecimal(BigDecimal o)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringBigDecimal(BigDecimal o=" + o + ") - start");
        }
        
        // toString() may use exponent notation, for example "1E+3". parseBigDecimal accepts that
        // form, so the round-trip holds.
        String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringBigDecimal(BigDecimal) - end - return value=" + returnString);
        }
        return returnString;
    }
    
    /**
     * Convert a BigDecimal object in String form to an object
     *  
     * @param s
     * @return an Object reprsented by the String s
     */
    public static BigDecimal parseBigDecimal(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseBigDecimal(String s=" + s + ") - start");
        }
        
        // A null s throws NullPointerException, and text that is not a number throws
        // NumberFormatException. The scale is kept, so "1.50" and "1.5" give values that are not
        // equal().
        BigDecimal returnBigDecimal = new BigDecimal(s);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseBigDecimal(String) - end - return value=" + returnBigDecimal);
        }
        return returnBigDecimal;
    }

    /**
     * Convert a TaBlob object to a string
     *  
     * @param o
     * @return a string representing o
     */
    public static String toStringTaBlob(TaBlob o)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringTaBlob(TaBlob o=" + o + ") - start");
        }
        
    	// A null blob is rejected explicitly. The empty check below would otherwise fail with a
    	// less obvious error.
    	if(o == null)
    		throw new NullPointerException();

    	// an empty blob maps to an empty string
		if(o.length() == 0)
		{
		    if (LOGGER.isInfoEnabled())
		    {
		        LOGGER.info("toStringTaBlob(TaBlob) - end - return value=" + EMPTY_STRING);
		    }
		    return EMPTY_STRING;
		}
		// The blob bytes are Base64 encoded so any binary content fits in a string. parseTaBlob
		// reverses this. The empty case is handled above so that it maps to "" rather than to
		// whatever the encoder returns for zero bytes.
		String returnString = new String(Base64.encode(o.getByteArray()));
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringTaBlob(TaBlob) - end - return value=" + returnString);
        }
        return returnString;
    }

    /**
     * Convert a TaBlob in String form to an object
     *  
     * @param s
     * @return an Object represented by the String s
     * @throws NullPointerException if s is null
     */
    public static TaBlob parseTaBlob(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseTaBlob(String s=" + s + ") - start");
        }
        
    	if(s == null)
    		throw new NullPointerException();

    	// an empty string maps to an empty blob
		if(s.length() == 0)
		{
			TaBlob returnTaBlob = new TaBlobImpl();
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("parseTaBlob(String) - end - return value=" + returnTaBlob);
            }
            return returnTaBlob;
		}
		// Decodes text written by toStringTaBlob. An empty string never reaches this line; it
		// returns an empty TaBlobImpl instead.
		TaBlob returnTaBlob = new TaBlobImpl(Base64.decode(s.getBytes()));
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseTaBlob(String) - end - return value=" + returnTaBlob);
        }
        return returnTaBlob;
    }

    /**
     * Convert a Boolean to a String representation
     *  
     * @param o
     * @return a string representation of o
     */
    public static String toStringBoolean(Boolean o)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringBoolean(Boolean o=" + o + ") - start");
        }

        if(o == null)
    		throw new NullPointerException();
        
        String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringBoolean(Boolean) - end - return value=" + returnString);
        }
        return returnString;
    }

    /**
     * Convert a String to a Boolean value
     *  
     * @param s
     * @return a Boolean value represented by s
     */
    public static Boolean parseBoolean(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseBoolean(String s=" + s + ") - start");
        }
        
        if(s == null)
    		throw new NullPointerException();

        // Boolean.valueOf gives true only for "true" in any letter case. Every other non-null
        // string, including "", "yes" and "1", becomes false with no error.
        Boolean returnBoolean = Boolean.valueOf(s);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseBoolean(String) - end - return value=" + returnBoolean);
        }
        return returnBoolean;
    }


    /**
     * Convert a Short value to a String representation
     *  
     * @param o 
     * @return a String representation of o
     */
    public static String toStringShort(Short o)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringShort(Short o=" + o + ") - start");
        }
        
        // There is no null check; a null o fails here with NullPointerException.
        String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringShort(Short) - end - return value=" + returnString);
        }
        return returnString;
    }

    /**
     * Convert a String to a Short (object) value
     *  
     * @param s 
     * @return a Short (object) value represented by s
     */
    public static Short parseShort(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseShort(String s=" + s + ") - start");
        }
        
        if(s == null)
    		throw new NullPointerException();

        // Throws NumberFormatException for text outside -32768..32767 or for text that is not a
        // number. For example, "40000" fails instead of wrapping.
        Short returnShort = Short.valueOf(s);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseShort(String) - end - return value=" + returnShort);
        }
        return returnShort;
    }

    /**
     * Convert a Integer value to a String representation
     *  
     * @param o 
     * @return a String representation of o
     */
	public static String toStringInteger(Integer o)
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringInteger(Integer o=" + o + ") - start");
        }

        String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringInteger(Integer) - end - return value=" + returnString);
        }
        return returnString;
    }

    /**
     * Convert a String to a Integer (object) value
     *  
     * @param s 
     * @return a Integer (object) value represented by s
     */
    public static Integer parseInteger(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseInteger(String s=" + s + ") - start");
        }
        
        if(s == null)
    		throw new NullPointerException();

        // Throws NumberFormatException for text that is not a number or overflows int. Surrounding
        // whitespace is not trimmed, so " 5" fails.
        Integer returnInteger = Integer.valueOf(s);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseInteger(String) - end - return value=" + returnInteger);
        }
        return returnInteger;
    }

    /**
     * Convert a Long value to a String representation
     *  
     * @param o 
     * @return a String representation of o
     */
	public static String toStringLong(Long o)
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringLong(Long o=" + o + ") - start");
        }

        String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringLong(Long) - end - return value=" + returnString);
        }
        return returnString;
    }

    /**
     * Convert a String to a Long (object) value
     *  
     * @param s 
     * @return a Long (object) value represented by s
     */
    public static Long parseLong(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseLong(String s=" + s + ") - start");
        }
        
        if(s == null)
    		throw new NullPointerException();

        // Throws NumberFormatException for text that is not a number or lies outside the long
        // range.
        Long returnLong = Long.valueOf(s);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseLong(String) - end - return value=" + returnLong);
        }
        return returnLong;
    }

    /**
     * Convert a Float value to a String representation
     *  
     * @param o 
     * @return a String representation of o
     */
	public static String toStringFloat(Float o)
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringFloat(Float o=" + o + ") - start");
        }
        
        String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringFloat(Float) - end - return value=" + returnString);
        }
        return returnString;
	}

    /**
     * Convert a String to a Float (object) value
     *  
     * @param s 
     * @return a Float (object) value represented by s
     */
    public static Float parseFloat(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseFloat(String s=" + s + ") - start");
        }
        
        if(s == null)
    		throw new NullPointerException();

        // Accepts forms such as "NaN", "Infinity" and "1e3". Values too large for float become
        // Infinity rather than raising an error.
        Float returnFloat = Float.valueOf(s);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseFloat(String) - end - return value=" + returnFloat);
        }
        return returnFloat;
    }

    /**
     * Convert a Double value to a String representation
     *  
     * @param o 
     * @return a String representation of o
     */
	public static String toStringDouble(Double o)
	{
	    if (LOGGER.isInfoEnabled())
	    {
	        LOGGER.info("toStringDouble(Double o=" + o + ") - start");
	    }
	    
		if(o == null)
			throw new NullPointerException();

		String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringDouble(Double) - end - return value=" + returnString);
        }
        return returnString;
	}

    /**
     * Convert a String to a Double (object) value
     *  
     * @param s 
     * @return a Double (object) value represented by s
     */
    public static Double parseDouble(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseDouble(String s=" + s + ") - start");
        }
        
        // There is no explicit null check here. A null s still fails inside Double.valueOf, but
        // the exception type comes from that library call rather than from this method.
        Double returnDouble = Double.valueOf(s);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseDouble(String) - end - return value=" + returnDouble);
        }
        return returnDouble;
    }


    /**
     * Convert a DateTime value to a String representation
     *  
     * @param o 
     * @return a String representation of o
     */
	public static String toStringDateTime(DateTime o)
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringDateTime(DateTime o=" + o + ") - start");
        }

        // Uses the shared yyyy-MM-dd HH:mm:ss pattern, so the output keeps whole seconds only. A
        // value at 10:15:30.750 comes out as "2024-01-05 10:15:30", and parsing it back gives a
        // DateTime 750 ms earlier than the original. A null o throws NullPointerException when
        // getTime() is called.
        String returnString = dateTimeFormat.format(o.getTime());

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringDateTime(DateTime) - end - return value=" + returnString);
        }
        return returnString;
	}

	/**
	 * Convert a DateTime value to a String representation
	 *
	 * @param o
	 * @param myDateTimeFormat
	 * @return a String representation of o
	 */
	public static String toStringDateTime(DateTime o, FastDateFormat myDateTimeFormat)
	{
		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info("toStringDateTime(DateTime o=" + o + ") - start");
		}

		// The caller picks the format. Use the same FastDateFormat instance in
		// parseDateTime(String, FastDateFormat) to read the value back.
		String returnString = myDateTimeFormat.format(o.getTime());

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info("toStringDateTime(DateTime) - end - return value=" + returnString);
		}
		return returnString;
	}

	/**
     * Convert a String to a DateTime (object) value
     *  
     * @param s 
     * @return a DateTime (object) value represented by s
     * @throws ParseException 
     */
    public static DateTime parseDateTime(String s) throws ParseException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseDateTime(String s=" + s + ") - start");
        }
        
        // Parses with the same shared pattern that toStringDateTime(DateTime) writes, so the two
        // only round-trip if that pattern stays the same in both places. Input that does not match
        // the pattern raises ParseException. The result carries no milliseconds.
        DateTime returnDateTime = new DateTime(dateTimeFormat.parse(s).getTime());
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseDateTime(String) - end - return value=" + returnDateTime);
        }
        return returnDateTime;
    }

    /**
     * Convert a String to a DateTime (object) value
     *
     * @param s
     * @param myDateTimeFormat
     * @return a DateTime (object) value represented by s
     * @throws ParseException
     */
    public static DateTime parseDateTime(String s,FastDateFormat myDateTimeFormat) throws ParseException
	{
		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info("parseDateTime(String s=" + s + ") - start");
		}

		// The caller supplies the pattern, and it must match the one used to write the string.
		// FastDateFormat is immutable, so one instance can be shared across threads.
		DateTime returnDateTime = new DateTime(myDateTimeFormat.parse(s).getTime());
		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info("parseDateTime(String) - end - return value=" + returnDateTime);
		}
		return returnDateTime;
	}

    /**
     * Convert a Money value to a String representation
     *  
     * @param o
     * @return a String representation of o
     */
	public static String toStringMoney(Money o)
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringMoney(Money o=" + o + ") - start");
        }

        String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringMoney(Money) - end - return value=" + returnString);
        }
        return returnString;
    }

    /**
     * Convert a String to a Money (object) value
     *  
     * @param s
     * @return a Money (object) value represented by s
     */
    public static Money parseMoney(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseMoney(String s=" + s + ") - start");
        }
        
        // The accepted text depends on Money.valueOf. It is meant to read what toStringMoney
        // writes.
        Money returnMoney = Money.valueOf(s);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseMoney(String) - end - return value=" + returnMoney);
        }
        return returnMoney;
    }

    /**
     * Convert a TaEnum value to a String representation
     *  
     * @param o
     * @return a String representation of o
     */
	public static String toStringTaEnum(TaEnum o)
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringTaEnum(TaEnum o=" + o + ") - start");
        }

        // have to convert long to Long to get String
        String returnString = Long.valueOf(o.getFullId()).toString();

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringTaEnum(TaEnum) - end - return value=" + returnString);
        }
        return returnString;
    }

    /**
     * Convert a String to a TaEnum (object) value
     *  
     * @param s
     * @return a TaEnum value represented by s
     * @throws NullPointerException if s is null
     */
    public static TaEnum parseTaEnum(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseTaEnum(String s=" + s + ") - start");
        }

        if(s == null)
    		throw new NullPointerException();

        // The string must be the decimal full id that toStringTaEnum writes. A non-numeric string
        // throws NumberFormatException before the cache lookup happens.
        TaEnum returnTaEnum = EnumCache.instance().getInstance(Long.valueOf(s).longValue());
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseTaEnum(String) - end - return value=" + returnTaEnum);
        }
        return returnTaEnum;
    }

    /**
     * Convert a Byte value to a String representation
     *  
     * @param o
     * @return a String representation of o
     */
	public static String toStringByte(Byte o)
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringByte(Byte o=" + o + ") - start");
        }

        String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringByte(Byte) - end - return value=" + returnString);
        }
        return returnString;
    }

    /**
     * Convert a String to a Byte (object) value
     *  
     * @param s
     * @return a Byte (object) value represented by s
     */
    public static Byte parseByte(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseByte(String s=" + s + ") - start");
        }
        
        if(s == null)
    		throw new NullPointerException();

        // Only -128..127 is accepted, so "200" throws NumberFormatException.
        Byte returnByte = Byte.valueOf(s);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseByte(String) - end - return value=" + returnByte);
        }
        return returnByte;
    }

    /**
     * Convert a Character value to a String representation
     *  
     * @param o
     * @return a String representation of o
     */
	public static String toStringCharacter(Character o)
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringCharacter(Character o=" + o + ") - start");
        }

        String returnString = o.toString();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringCharacter(Character) - end - return value=" + returnString);
        }
        return returnString;
    }

    /**
     * Convert a String to a Character (object) value
     *  
     * @param s
     * @return a Character (object) value represented by s
     */
    public static Character parseCharacter(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseCharacter(String s=" + s + ") - start");
        }
        
        // Only the first char is kept, so "abc" parses to 'a'. An empty string throws
        // StringIndexOutOfBoundsException, and a null string throws NullPointerException.
        Character returnCharacter = s.charAt(0);
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseCharacter(String) - end - return value=" + returnCharacter);
        }
        return returnCharacter;
    }

    /**
     * Convert a String value to a String representation
     *  
     * @param o
     * @return a String representation of o
     */
	public static String toStringString(String o)
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringString(String o=" + o + ") - start");
        }

        // Strings pass through unchanged. Null is refused so this method matches the null handling
        // in parseString.
        if(null == o)
			throw new NullPointerException();

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("toStringString(String) - end - return value=" + o);
        }
        return o;
    }

    /**
     * Convert a String to a String (object) value
     *  
     * @param s
     * @return a String value represented by s
     * @throws NullPointerException if s is null
     */
    public static String parseString(String s)
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseString(String s=" + s + ") - start");
        }

        if(null == s)
			throw new NullPointerException();

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("parseString(String) - end - return value=" + s);
        }
        return s;
    }
    
}
