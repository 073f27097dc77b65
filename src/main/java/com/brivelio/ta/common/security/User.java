/*
 * Deprecated contract for a user: an Oid identity, plus readable and settable user id, domain,
 * name and password.
 */
package com.brivelio.ta.common.security;

import com.brivelio.ta.bo.Oid;

/**
 * Interface object to represent a User.
 */
@Deprecated
public interface User {

	public Oid getOid();

	public String getUserId();

	/**
	 * Unlike the user id and domain, this value has no setter.
	 */
	public String getFullyQualifiedUserId();

	public void setUserId(String userId);

	public String getUserDomain();

	public void setUserDomain(String userDomain);

	public String getName();

	public void setName(String name);

	public String getPassword();

	public void setPassword(String password);

}
