/*
 * Declares the four enum-administration operations and the ObjectName under which EnumAdmin is
 * registered.
 */
package com.brivelio.ta.jmx.mbeans;

public interface EnumAdminMBean {

	public static final String ENUM_ADMIN_MBEAN_NAME =  "com.brivelio.ta.enum:type=EnumAdmin";	

	public String viewEnum(int domainId);
	public String readEnum(int domainId);
	public void clearEnumCache();
	public void clearEnumDomainCache(int domainId);	
}
