package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * ServiceElement class contains the basic information shared by service
 * configuration elements.
 * 
 */
abstract class ServiceElement extends ConfigurationElement {
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(ServiceElement.class.getName()));
	
	/**
	 * Protected so ServiceMethod can tell an unset value (null) from a set one and fall back to
	 * its BusinessObjectService.
	 */
	protected String name;
	protected String securityRole;
	protected String sendUser;
	protected String sendDOL;
	protected String returnDOL;

	/**
	 * Null until a setter is called; the getter returns null for that case instead of throwing.
	 */
	protected TransactionType transactionType;
	protected TransactionAttribute transactionAttribute;

	/**
	 * Private, unlike the fields above, so subclasses cannot apply fallbacks to description or
	 * session through the fields and must use the getters.
	 */
	private String description;
	private SessionAttribute session;

	/**
	 * Sets the name of this element.
	 * 
	 * @param name
	 *            The new name for the ServiceElement
	 **/
	@Override
	public void setName(String name) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setName(String name = " + name + ")");
		}
		this.name = name;
	}

	/**
	 * Get the name of this element.
	 * 
	 * @return the name of the service element.
	 */
	@Override
	public String getName() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getName(), return = " + name);
		}
		return name;
	}

	/**
	 * Sets the description String of this element.
	 * 
	 * @param description
	 *            The new description for the ServiceElement
	 **/
	public void setDescription(String description) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setDescription(String description = " + description
					+ ")");
		}
		this.description = description;
	}

	/**
	 * Get the description of this element.
	 * 
	 * @return the description of the service element.
	 */
	public String getDescription() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getDescription(), return = " + description);
		}
		return description;
	}

	/**
	 * Sets the security role of this element.
	 * 
	 * @param securityRole
	 *            The new security role for the ServiceElement
	 **/
	public void setSecurityRole(String securityRole) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setSecurityRole(String securityRole = "
					+ securityRole + ")");
		}
		this.securityRole = securityRole;
	}

	/**
	 * Get the security role of this element.
	 * 
	 * @return the security role of the service element.
	 */
	public String getSecurityRole() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getSecurityRole(), return = " + securityRole);
		}
		return securityRole;
	}

	/**
	 * Sets the transaction type of this element.
	 * 
	 * @param transactionType
	 *            The new transaction type
	 **/
	public void setTransactionType(String transactionType) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setTransactionType(String transactionType = "
					+ transactionType + ")");
		}
		// Replaces the object on each call rather than updating it, so earlier references to the
		// old TransactionType are unaffected.
		this.transactionType = new TransactionType(transactionType);
	}

	/**
	 * Get the transaction type of this element.
	 * 
	 * @return the transaction type
	 */
	public String getTransactionType() {
		String ret = null == transactionType ? null : transactionType.getValue();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getTransactionType(), return = " + ret);
		}
		return ret;
	}

	/**
	 * Sets the transaction attribute of this element.
	 * 
	 * @param transactionAttribute
	 *            The new transaction attribute for the ServiceElement
	 **/
	public void setTransactionAttribute(String transactionAttribute) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER
					.info("<<setTransactionAttribute(String transactionAttribute = "
							+ transactionAttribute + ")");
		}
		this.transactionAttribute = new TransactionAttribute(
				transactionAttribute);
	}

	/**
	 * Get the transaction attribute of this element.
	 * 
	 * @return the transaction attribute of the service element.
	 */
	public String getTransactionAttribute() {
		String ret = null == transactionAttribute ? null
				: transactionAttribute.getValue();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getTransactionAttribute(), return = " + ret);
		}
		return ret;
	}

	/**
	 * Sets the session of this element.
	 * 
	 * @param session
	 *            The new session for the ServiceElement
	 * @throws ClassInformationException
	 *             Thrown when the session value is not valid.
	 **/
	public void setSession(String session) throws ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setSession(String session = " + session + ")");
		}
		// The first call creates the attribute and later calls reuse it; an invalid value throws
		// and leaves any existing value unchanged.
		if (this.session == null) {
			// If this constructor throws, session stays null and getSession keeps returning null.
			this.session = new SessionAttribute(session);
		} else {
			this.session.setValue(session);
		}
	}

	/**
	 * Get the session of this element.
	 * 
	 * @return the session of the service element.
	 */
	public String getSession() {
		String ret = session == null ? null : session.getValue();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getSession(), return = " + ret);
		}
		return ret;
	}

	/**
	 * Sets the sendUser of this element.
	 * 
	 * @param sendUser
	 *            user name to send user when calling
	 **/
	public void setSendUser(String sendUser) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setSendUser(String sendUser = " + sendUser + ")");
		}
		this.sendUser = sendUser;
	}

	/**
	 * Get the user name to send during authentication
	 * 
	 * @return the user name to authenticate as when calling.
	 */
	public String getSendUser() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getSendUser(), return = " + sendUser);
		}
		return sendUser;
	}

	/**
	 * Sets the sendDol of this element.
	 * 
	 * @param sendDOL
	 *            the dol association to use when calling send
	 **/
	public void setSendDOL(String sendDOL) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setSendDol(String sendDol = " + sendDOL + ")");
		}
		this.sendDOL = sendDOL;
	}

	/**
	 * Get the dol association name to use when calling send.
	 * 
	 * @return the dol association to use.
	 */
	public String getSendDOL() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getSendDol(), return = " + sendDOL);
		}
		return sendDOL;
	}

	/**
	 * Sets the returnDol of this element.
	 * 
	 * @param returnDOL
	 *            the dol association to use when calling return
	 **/
	public void setReturnDOL(String returnDOL) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setReturnDol(String returnDol = " + returnDOL + ")");
		}
		this.returnDOL = returnDOL;
	}

	/**
	 * Get the dol association name to use when calling return.
	 * 
	 * @return the dol association to use.
	 */
	public String getReturnDOL() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getRetunDol(), return = " + returnDOL);
		}
		return returnDOL;
	}

	/**
	 * Get the String representation of this element.
	 * 
	 * @return the String representation of this ServiceElement.
	 */
	@Override
	public String toString() {
		StringBuilder strb = new StringBuilder(super.toString());
		strb.append("name: ").append(name).append(
				System.getProperty("line.separator"));
		strb.append("description: ").append(description).append(
				System.getProperty("line.separator"));
		// These fields are appended as objects, so the text shows their toString output, not the
		// strings the getters return.
		strb.append("transactionType: ").append(transactionType).append(
				System.getProperty("line.separator"));
		strb.append("transactionAttribute: ").append(transactionAttribute)
				.append(System.getProperty("line.separator"));
		strb.append("session: ").append(session).append(
				System.getProperty("line.separator"));
		strb.append("securityRole: ").append(securityRole).append(
				System.getProperty("line.separator"));
		return strb.toString();
	}

}
