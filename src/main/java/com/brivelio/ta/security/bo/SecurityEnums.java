/*
 * Integer identifiers for security-related enumeration types, held as constants in an interface.
 */
package com.brivelio.ta.security.bo;

public interface SecurityEnums 
{
	public static final int ENUM_OSLimit_LIMIT_TYPES = 1000;
	public static final int ENUM_OSGroup_GROUPTYPE = 1009;
	public static final int ENUM_OSExternalResource_RESOURCERELTYPE = 1024;
	public static final int ENUM_OSPrivilegeHolderLink_PRIVHOLDRELTYPE = 1025;
	public static final int ENUM_TA_CURRENCYTYPE = 1050;
	/**
	 * Has the same value as ENUM_OSExternalResource_RESOURCERELTYPE, as do the TYPE and RELTYPE
	 * pairs for OSGroup and OSPrivilegeHolderLink, so both names of each pair pick the same
	 * enumeration.
	 */
	public static final int ENUM_OSExternalResource_RELTYPE = 1024;
	public static final int ENUM_OSGroup_TYPE = 1009;
	public static final int ENUM_OSPrivilegeHolderLink_RELTYPE = 1025;
	public static final int ENUM_OSUser_ACCOUNTSTATUS = 1001;
	public static final int ENUM_OSUser_LANGUAGE = 1030;

}
