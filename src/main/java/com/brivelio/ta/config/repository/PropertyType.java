/*
 * Defines a closed set of eleven property types as shared constants, each carrying a short id from
 * 0 to 10. The private constructor keeps callers from creating new instances. Code therefore
 * compares types through equals, which like hashCode goes by id, or switches on the id constants,
 * and getStringValue turns an id back into its upper-case name.
 */
package com.brivelio.ta.config.repository;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PropertyType {
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(PropertyType.class.getName()));

	//constants id values
	public static final short MONEY_ID = 0;
	public static final short ENUM_ID = 1;
	public static final short INTEGER_ID = 2;
	public static final short DOUBLE_ID = 3;
	public static final short FLOAT_ID = 4;
	public static final short LONG_ID = 5;
	public static final short SHORT_ID = 6;
	public static final short STRING_ID = 7;
	public static final short BOOLEAN_ID = 8;
	public static final short URL_ID = 9;
	public static final short BIGDECIMAL_ID = 10;

	//public constants of types
	public static final PropertyType MONEY = new PropertyType(MONEY_ID);
	public static final PropertyType ENUM = new PropertyType(ENUM_ID);
	public static final PropertyType INTEGER = new PropertyType(INTEGER_ID);
	public static final PropertyType DOUBLE = new PropertyType(DOUBLE_ID);
	public static final PropertyType FLOAT = new PropertyType(FLOAT_ID);
	public static final PropertyType LONG = new PropertyType(LONG_ID);
	public static final PropertyType SHORT = new PropertyType(SHORT_ID);
	public static final PropertyType BOOLEAN = new PropertyType(BOOLEAN_ID);
	public static final PropertyType STRING = new PropertyType(STRING_ID);
	public static final PropertyType URL = new PropertyType(URL_ID);
	public static final PropertyType BIGDECIMAL = new PropertyType(BIGDECIMAL_ID);
	
	/**
	 * Identifies the type; it serves as the hash code and is the only field compared by equals.
	 */
	private short id;
	
	private PropertyType(short id)
	{
		this.id = id;
	}

	public short getId() {
		if (logger.isEnabledFor(Level.INFO)) {logger.info("<<Return getId() : " + this.id);}
		return id;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return id;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		// Identity is checked first. A different object equals this one only if it is a
		// PropertyType with the same id, and null or any other class gives false.
		if (this != object) {
			if (object instanceof PropertyType) {
                PropertyType other = (PropertyType) object;
                return this.id == other.id;
			}
               return false;
        }
        return true;
	}
	
	public String getStringValue()
    {
    	// Switches on the id constants; an id with no matching case falls through to "unknown".
    	switch (this.id)
    	{
    		case MONEY_ID : return "MONEY";
    		case ENUM_ID : return "ENUM";
    		case INTEGER_ID : return "INTEGER";
    		case DOUBLE_ID : return "DOUBLE";
    		case FLOAT_ID : return "FLOAT";
    		case LONG_ID : return "LONG";
    		case SHORT_ID : return "SHORT";
    		case STRING_ID : return "STRING";
    		case BOOLEAN_ID : return "BOOLEAN";
    		case URL_ID : return "URL";
    		case BIGDECIMAL_ID : return "BIGDECIMAL";
     	}
    	
    	return "unknown";
    } 

 	public String toString () {
		// Object.toString() prints the class name and the hash code in hex, and hashCode is the
		// id, so BIGDECIMAL renders as ...PropertyType@a id=10.
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" id="); sb.append(id);
		return sb.toString();
	}

}
