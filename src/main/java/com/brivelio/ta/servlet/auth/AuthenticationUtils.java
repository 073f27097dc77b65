/*
 * Splits a Principal name into domain and user id for the authentication filters.
 */
package com.brivelio.ta.servlet.auth;

import java.security.Principal;

abstract class AuthenticationUtils {
	static UserAndDomain getUserAndDomain(Principal principal) {
		String name = principal.getName();
		UserAndDomain userAndDomain = new UserAndDomain();
		userAndDomain.setUserId(name);
		if (name != null) {
			// A backslash takes precedence, so a/b\c yields domain a/b and user c; a name with
			// neither separator stays whole as the user id and the domain is left unset.
			int domainMark = name.lastIndexOf('\\');
			if (domainMark == -1) {
				domainMark = name.lastIndexOf('/');
			}
			if (domainMark != -1) {
				userAndDomain.setUserId(name.substring(domainMark+1));
				userAndDomain.setDomain(name.substring(0, domainMark));
			}
		}
		return userAndDomain;
	}
}
