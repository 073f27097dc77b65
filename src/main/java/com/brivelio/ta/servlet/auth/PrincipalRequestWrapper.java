package com.brivelio.ta.servlet.auth;

import java.security.Principal;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Presents a request as made by the given user, whatever the container authenticated. Used when
 * CrossAppFilter forwards a request authenticated by a cross-app link token.
 */
public class PrincipalRequestWrapper extends HttpServletRequestWrapper {

	private final String user;

	private final Collection<String> roles;

	/**
	 * @param user  the user id the request runs as
	 * @param roles the roles of that user; null means none
	 */
	public PrincipalRequestWrapper(String user, Collection<String> roles, HttpServletRequest request) {
		super(request);
		this.user = user;
		this.roles = roles;
	}

	@Override
	public String getRemoteUser() {
		return user;
	}

	@Override
	public Principal getUserPrincipal() {
		if (user == null) {
			return null;
		}
		return new Principal() {
			public String getName() {
				return user;
			}

			@Override
			public String toString() {
				return user;
			}
		};
	}

	@Override
	public boolean isUserInRole(String role) {
		return roles != null && roles.contains(role);
	}
}
