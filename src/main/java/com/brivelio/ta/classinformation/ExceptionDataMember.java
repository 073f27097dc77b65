/*
 * Describes one data member of an exception as a name and a type string. The name has no field of
 * its own: getMemberName and setMemberName delegate to getName and setName inherited from
 * ConfigurationElement, while the type is kept in memberType.
 */
package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Data member of an Exception class
 * 
 */
public class ExceptionDataMember extends ConfigurationElement {
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(ExceptionDataMember.class.getName()));

	/** Name */
	private String memberName;

	/** Type */
	private String memberType;

	/**
	 * Constructor
	 */
	public ExceptionDataMember() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			// Logging this calls toString while the object is still being built, so the logged
			// text shows the member type as null.
			LOGGER.info("<<ExceptionDataMember(), value = " + this + ")");
		}
	}

	/**
	 * Get member name
	 * 
	 * @return memberName
	 */
	public String getMemberName() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getMemberName(), return = " + getName());
		}
		
		// Reads the inherited name, as set through setMemberName or setName.
		return getName();
	}

	/**
	 * Set member name
	 * 
	 * @param name
	 * Name 
	 */
	public void setMemberName(final String name) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setMemberName(String name = " + name + ")"
					);
		}
		setName(name);
	}

	/**
	 * Get member type
	 * 
	 * @return memberType
	 */
	public String getMemberType() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getMemberType(), return = " + memberType);
		}

		return memberType;
	}

	/**
	 * Set member type
	 * 
	 * @param type
	 *            - Type of member
	 */
	public void setMemberType(final String type) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setMemberType(String type = " + type + ")"
					);
		}

		memberType = type;
	}

	/**
	 * toString
	 * 
	 *
	 */
	public String toString() {
		// Starts from the ConfigurationElement text and adds the member fields one per line.
		final StringBuilder sb = new StringBuilder(super.toString());
		final String sep = System.getProperty("line.separator");

		sb.append("memberName = " + memberName + sep);
		sb.append("memberType = " + memberType + sep);

		return sb.toString();
	}
}
