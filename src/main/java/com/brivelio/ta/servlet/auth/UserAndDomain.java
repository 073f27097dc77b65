package com.brivelio.ta.servlet.auth;

/**
 * A user id with the domain it was given under, as split from a container principal name by
 * AuthenticationUtils. The domain is null when the name had none.
 */
public class UserAndDomain {

	private String userId;

	private String domain;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
