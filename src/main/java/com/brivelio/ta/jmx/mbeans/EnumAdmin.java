/*
 * Exposes JMX operations for viewing, reloading and clearing enum cache entries, with no
 * attributes. invokeInternal matches an operation name against the four advertised by
 * EnumAdminMBeanDescription and forwards to the public method of the same name. Each of those
 * methods catches every exception and logs it, so a remote caller never receives a failure as an
 * exception. viewEnum and readEnum hand back "Error: " plus the message instead, and the two clear
 * operations simply return.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.util.LogUtils;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class EnumAdmin extends TaDynamicMBean implements EnumAdminMBean {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(EnumAdmin.class.getName()));
	
	private static final String MBEAN_DESC = "MBean to administer TA Enums.";
	private static final String CONSTRUCTOR_DESC = "MBean to administer TA Enums.";
	
	public EnumAdmin() {
		
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>EnumAdmin()");
	}
	
	@Override
	protected MBeanInfo buildDynamicMBeanInfo() {
		return new EnumAdminMBeanDescription().buildDynamicMBeanInfo(getClass(), MBEAN_DESC, CONSTRUCTOR_DESC);
	}
	
	@Override
	protected Object getAttributeInternal(String attribute_name) 
	throws AttributeNotFoundException, MBeanException, ReflectionException {

		// Every attribute read is rejected, because the description advertises operations only.
		throw new AttributeNotFoundException("No attributes in " + getClass());
	}
	
	@Override
	protected void setAttributeInternal(Attribute attribute) 
	throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {

		throw new AttributeNotFoundException("No attributes in " + getClass().getName());
	}
	
	@Override
	protected Object invokeInternal(String operationName, Object[] params, String[] signature) 
	throws MBeanException, ReflectionException {
		
		// Names here must match those in EnumAdminMBeanDescription exactly; any other name falls
		// through to the ReflectionException at the end.
		if ( operationName.equals("clearEnumDomainCache") ) {
			// The int parameter arrives boxed, so params[0] is cast to Integer; a value of any
			// other type fails this cast with ClassCastException.
			clearEnumDomainCache( (Integer)params[0] );
			return null;
		}
		else if ( operationName.equals("readEnum") ) {
			return readEnum( ((Integer)params[0]).intValue() );			
		}
		else if ( operationName.equals("viewEnum") ) {
			return viewEnum( ((Integer)params[0]).intValue() );			
		}
		else if ( operationName.equals("clearEnumCache") ) {
			clearEnumCache();
			return null;
		}
		
		throw new ReflectionException( new NoSuchMethodException(operationName),
		"Cannot find the operation "+operationName+" in "+getClass());
	}

	@Override
	public String viewEnum(int domainId) {
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>viewEnum(int domainId=" + domainId + ")");
		String returnString = null;
		
		try {
			TaEnum taEnum = Factory.createEnumDomainId(domainId);
			returnString = taEnum.toString();
			// The result is the enum's toString followed directly by the string form of its
			// instances, with no separator between them.
			returnString = returnString + taEnum.getInstances();
		}
		catch (Exception e) {
			// The failure is reported in the returned text rather than thrown, so the JMX console
			// shows the message.
			returnString = "Error: " + e.getMessage();
			LOGGER.error("Error viewEnum(int domainId=" + domainId + ")", e);
		}
		
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>viewEnum(int domainId=" + domainId + ") : " + returnString);
		return returnString;
	}

	@Override
	public String readEnum(int domainId) {
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>readEnum(int domainId=" + domainId + ")");
		String returnString = null;
		
		try {
			TaEnum myEnum = EnumCache.readEnum(domainId);
			returnString = myEnum.toString();
		}
		catch (Exception e) {
			returnString = "Error: " + e.getMessage();
			LOGGER.error("Error readEnum(int domainId=" + domainId + ")", e);
		}
		
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>readEnum(int domainId=" + domainId + ") : " + returnString);
		return returnString;
	}

	@Override
	public void clearEnumCache() {
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>clearEnumCache()");

		try {
			// Exceptions are only logged here, so the operation appears to succeed to the caller
			// whether or not the cache was cleared.
			Ta.getInstance().getApplication().clearEnumCache();
		}
		catch (Exception e) {
			LOGGER.error("Error clearEnumCache()", e);
		}
		
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>clearEnumCache()");
	}

	@Override
	public void clearEnumDomainCache(int domainId) {
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>clearEnumDomainCache(int domainId=" + domainId + ")");

		try {
			Ta.getInstance().getApplication().clearEnumCache(domainId);
		}
		catch (Exception e) {
			LOGGER.error("Error clearEnumDomainCache(int domainId=" + domainId + ")", e);
		}
		
		if(LOGGER.isInfoEnabled()) LOGGER.info(">>clearEnumDomainCache(int domainId=" + domainId + ")");
	}
}
