package com.brivelio.ta.classinformation;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Session Attributes hold one of the values creates or uses.
 */
public final class SessionAttribute {
	/**
	 * Value string for the uses session attribute.
	 */
	public static final String USES = "uses";
	
	/**
	 * Value string for the creates session attribute.
	 */
	public static final String CREATES = "creates";

	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(SessionAttribute.class.getName()));

	/**
	 * After construction it only ever holds the CREATES or USES constant, since every other input
	 * throws, so it can be compared with == against them.
	 */
	private String value;

	/**
	 * Creates a SessionAttribute with an initial value.
	 * 
	 * @param newValue
	 *            the initial uses or creates value as a String.
	 */
	public SessionAttribute(String newValue) throws ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<SessionAttribute(String value = " + newValue + ")");
		}
		setValue(newValue);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<SessionAttribute(String value = " + newValue
					+ "), value = " + this + ")");
		}

	}

	/**
	 * Sets the value of the Session Attribute from a String.
	 * 
	 * @param newValue
	 *            Sets the value to either uses or creates
	 */
	public void setValue(String newValue) throws ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setValue(String value = " + newValue + ")");
		}
		if (null != newValue) {
			// Matching ignores case but the stored value is the canonical lowercase constant; for
			// example "Creates" is stored as "creates".
			if (newValue.equalsIgnoreCase(CREATES)) {
				value = CREATES;
			} else if (newValue.equalsIgnoreCase(USES)) {
				value = USES;
			} else {
				// Thrown without a message, so the rejected value is visible only in the INFO log
				// line above.
				throw new ClassInformationException();
			}
		} else {
			throw new ClassInformationException();
		}

	}

	/**
	 * Returns the string representation of the value of the SessionAttribute
	 * 
	 * @return the value of the SessionAttribute
	 */
	public String getValue() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getvalue(), return = " + value);
		}
		return value;
	}

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return string representation of this object.
	 */
	@Override
	public String toString() {

		StringBuilder strb = new StringBuilder("");
		strb.append("SessionAttribute: ").append(
				System.getProperty("line.separator"));
		strb.append("value: ").append(value).append(
				System.getProperty("line.separator"));

		return strb.toString();
	}
}
