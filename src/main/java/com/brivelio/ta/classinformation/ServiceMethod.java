/*
 * Describes one method of a BusinessObjectService: its parameters, the exception names it
 * declares, its return type and a numeric id. For the security role, transaction type and
 * attribute, session, send user and send/return DOL, each overridden getter returns the method's
 * own value and falls back to the owning service only when that value is unset. Each getMethodX
 * variant returns just the method's own value, which can be null. The fallback getters read bos
 * whenever the method's own value is absent, so the service must be set before they are called.
 */
package com.brivelio.ta.classinformation;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ServiceMethod extends ServiceElement {
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(ServiceMethod.class.getName()));
	/**
	 * Owning service that supplies the fallback values; null until given through the constructor
	 * or setBusinessObjectService.
	 */
	private BusinessObjectService bos;
	private List parameters = new ArrayList();
	private List exceptions = new ArrayList();
	/**
	 * Stays null until setReturnInformation is called; every return-type, derived-type and
	 * attachment accessor below reads through it.
	 */
	private ReturnInformation returnInformation;
	private int serviceMethodId;

	public ServiceMethod() {
	}

	public ServiceMethod(BusinessObjectService theBos) {
		this();
		setBusinessObjectService(theBos);
	}

	public void setBusinessObjectService(BusinessObjectService newBos) {
		bos = newBos;
	}

	@Override
	public String getSecurityRole() {
		// The field is tested directly, so only null triggers the fallback; an empty role string
		// counts as set and is returned as is.
		return securityRole == null ? bos.getSecurityRole() // use
															// bos's
				: super.getSecurityRole();
	}

	public String getMethodSecurityRole() {
		return securityRole;
	}

	@Override
	public String getTransactionType() {
		// Falls back both when no type was set and when the stored TransactionType holds a null
		// value, because setTransactionType always creates a new object, even for a null string.
		return transactionType == null || transactionType.getValue() == null ? bos.getTransactionType()
				: super.getTransactionType();
	}
	
	public String getMethodTransactionType() {
		return null==transactionType?null:transactionType.getValue();
	}

	@Override
	public String getTransactionAttribute() {
		return transactionAttribute == null || transactionAttribute.getValue() == null ? bos
				.getTransactionAttribute() : super.getTransactionAttribute();
	}
	
	public String getMethodTransactionAttribute(){
		return null==transactionAttribute?null:transactionAttribute.getValue();
	}

	@Override
	public String getSession() {
		// SessionAttribute only accepts "uses" or "creates", so a null here can only mean no
		// session was set on this method.
		String session = super.getSession();
		if (session == null) {
			session = bos.getSession();
		}
		return session;
	}

	public String getMethodSession() {
		return super.getSession();
	}

	@Override
	public String getSendUser() {
		return sendUser == null ? bos.getSendUser() // use
													// bos's
				: super.getSendUser();
	}
	
	public String getMethodSendUser() {
		return sendUser;
	}
	
	@Override
	public String getSendDOL(){
		return sendDOL == null ? bos.getSendDOL() // use
		// bos's
				: super.getSendDOL();		
	}
	
	public String getMethodSendDOL(){
		return sendDOL;
	}
	
	@Override
	public String getReturnDOL(){
		return returnDOL == null ? bos.getReturnDOL() // use
		// bos's
				: super.getReturnDOL();		
	}
	
	public String getMethodReturnDOL(){
		return returnDOL;
	}

	public void addParameter(ParameterInformation parameter)
			throws ClassInformationException {
		// List.contains compares with equals, so whether two ParameterInformation objects count as
		// duplicates depends on how that class defines equals.
		if (parameters.contains(parameter)) {
			String errorMsg = parameter.getClass().getName() + ": "
					+ parameter.getName() + " cannot be added to "
					+ this.getClass().getName() + ": " + name;
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error(errorMsg);
			}
			// Message arguments are the parameter's class and name, then this method's class and
			// name, matching the two names in the logged error.
			Object[] args = {
					parameter.getClass().getName() + ": "
							+ parameter.getName(),
					getClass().getName() + ": " + this.name };
			LocalizedMessage localizedMessage = new LocalizedMessage(
					"CLSINFO_CANNOT_ADD_TO_BUSINESS_OBJECT", args);
			throw new ClassInformationException(localizedMessage);
		}
		parameters.add(parameter);
	}

	public List getParameters() {
		return parameters;
	}

	public void addException(String exceptionName)
			throws ClassInformationException {
		// Names are compared with String.equals, so "IOException" and "ioexception" are stored as
		// two distinct entries.
		if (exceptions.contains(exceptionName)) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				String errorMsg = "exceptionName: " + exceptionName
						+ " cannot be added to ServiceMethod: " + name;
				LOGGER.error(errorMsg);
			}
			Object[] args = { exceptionName, name };
			LocalizedMessage localizedMessage = new LocalizedMessage(
					"CLSINFO_CANNOT_ADD_TO_BUSINESS_OBJECT", args);
			throw new ClassInformationException(localizedMessage);
		}
		exceptions.add(exceptionName);
	}

	public List getExceptions() {
		return exceptions;
	}

	/**
	 * Sets the return type of this method.
	 * 
	 * @param returnInformation
	 *            the name of the return type
	 * @throws ClassInformationException
	 */
	public void setReturnInformation(String returnInformation)
			throws ClassInformationException {
		// Builds a new ReturnInformation each time, discarding any derived type or attachment flag
		// set before; call this first, then setDerivedReturnType and setAsAttachment.
		this.returnInformation = new ReturnInformation(returnInformation);
	}

	/**
	 * Sets the derived return type.
	 * 
	 * @param derivedType
	 *            the derived return type
	 */
	public void setDerivedReturnType(String derivedType) {
		returnInformation.setDerivedType(derivedType);
	}

	/**
	 * Gets the derived return type.
	 * 
	 * @return the derived return type
	 */
	public String getDerivedReturnType() {
		return returnInformation.getDerivedType();
	}

	/**
	 * Sets whether the return value of this method should be returned as an
	 * attachment.
	 * 
	 * @param asAttachment
	 *            return value to be returned as an attachment?
	 */
	public void setAsAttachment(boolean asAttachment) {
		returnInformation.setAsAttachment(asAttachment);
	}

	/**
	 * Returns whether the return value of this method should be returned as an
	 * attachment.
	 * 
	 * @return return value returned as an attachment?
	 */
	public boolean getAsAttachment() {
		return returnInformation.getAsAttachment();
	}

	public String getReturnInformation() {
		return returnInformation.getType().getTypeAsString();
	}

	public String getFullReturnInformation() {
		return returnInformation.getType().getFullTypeAsString();
	}

	public int getMethodId() {
		return serviceMethodId;
	}

	public void setMethodId(int methodId) {
		serviceMethodId = methodId;
	}

	@Override
	public String toString() {
		String sep = System.getProperty("line.separator");
		// ServiceElement's name, description, transaction, session and role lines come first,
		// followed by the method-specific fields.
		StringBuilder strb = new StringBuilder(super.toString()).append(sep)
				.append("ServiceMethod: ").append(sep);
		strb.append("parameters = ").append(parameters).append(sep);
		strb.append("exceptions = ").append(exceptions).append(sep);
		strb.append("returnInformation = ").append(returnInformation).append(
				sep);
		strb.append("serviceMethodId = ").append(serviceMethodId).append(sep);
		return strb.toString();
	}


}
