package com.brivelio.ta.classinformation;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Contains information about an EnumAttributeInformation
 * 
 */
public class EnumAttributeInformation extends AttributeInformation {
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(EnumAttributeInformation.class.getName()));

	/** Database domain id */
	private int enumDomainId;

	/** Database domain */
	private String enumDomainName;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            - Name
	 * @param classId
	 *            - Id
	 */
	public EnumAttributeInformation(final String name, final int classId) {
		// The name and classId are passed to AttributeInformation; this class only adds the domain
		// id and name.
		super(name, classId);

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<EnumAttributeInformation(String name = " + name
					+ ", int classId = " + classId + ")");
		}
	}

	/**
	 * Get enum domain id
	 * 
	 * @return enumDomainId
	 */
	public int getEnumDomainId() {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getEnumDomainId(), return = " + enumDomainId);
		}

		return enumDomainId;
	}

	/**
	 * Get enum domain id as a string
	 * 
	 * @return enumDomainId
	 */
	public String getEnumDomainIdAsString() {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getEnumDomainIdAsString(), return = "
					+ enumDomainId);
		}

		// An id that was never set prints as "0".
		return String.valueOf(enumDomainId);
	}

	/**
	 * Set enum domain id
	 * 
	 * @param enumDomainId
	 *            - Id of domain
	 */
	public void setEnumDomainId(final int enumDomainId) {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setEnumDomainId(int enumDomainId = " + enumDomainId
					+ ")");
		}

		this.enumDomainId = enumDomainId;
	}

	/**
	 * Get enum domain name
	 * 
	 * @return enumDomainName
	 */
	public String getEnumDomainName() {
		return enumDomainName;
	}

	/**
	 * Set enum domain name
	 */
	public void setEnumDomainName(final String domainName) {
		this.enumDomainName = domainName;
	}

	/**
	 * toString
	 * 
	 */
	public String toString() {
		// Only enumDomainId is appended; enumDomainName does not appear in the output.
		final StringBuilder strb = new StringBuilder(super.toString());

		strb.append("enumDomainId = " + enumDomainId
				+ System.getProperty("line.separator"));

		return strb.toString();
	}
}
