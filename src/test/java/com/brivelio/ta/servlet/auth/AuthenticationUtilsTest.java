/*
 * TestNG tests that feed AuthenticationUtils.getUserAndDomain principal names built from fixed
 * user and domain strings, covering a bare name and names joined by a forward slash or a
 * backslash.
 */
package com.brivelio.ta.servlet.auth;

import java.security.Principal;

import org.testng.Assert;
import org.testng.annotations.Test;

public class AuthenticationUtilsTest {

	private static final String USER_ID = "gimli";
	private static final String DOMAIN = "corpdomain";

	@Test
	public void verifyUserIDCanBeParsedFromPrincipalName() {
		// With no separator the whole name becomes the user id and the domain is never set.
		UserAndDomain userAndDomain = AuthenticationUtils.getUserAndDomain(getPrincipal(USER_ID));
		Assert.assertNull(userAndDomain.getDomain(), "Verify the domain is null");
		Assert.assertEquals(userAndDomain.getUserId(), USER_ID, "Verify username");
	}
	
	@Test
	public void verifyDomainAndUserIDWithForwardSlashCanBeParsedFromPrincipalName() {
		UserAndDomain userAndDomain = AuthenticationUtils.getUserAndDomain(getPrincipal(DOMAIN + "/" + USER_ID));
		Assert.assertEquals(userAndDomain.getDomain(), DOMAIN, "Verify domain");
		Assert.assertEquals(userAndDomain.getUserId(), USER_ID, "Verify username");
	}
	
	@Test
	public void verifyDomainAndUserIDWithBackSlashCanBeParsedFromPrincipalName() {
		// The literal "\\" is a single backslash, giving corpdomain\gimli.
		UserAndDomain userAndDomain = AuthenticationUtils.getUserAndDomain(getPrincipal(DOMAIN + "\\" + USER_ID));
		Assert.assertEquals(userAndDomain.getDomain(), DOMAIN, "Verify domain");
		Assert.assertEquals(userAndDomain.getUserId(), USER_ID, "Verify username");
	}

	/**
	 * Anonymous Principal whose getName returns the given string, so the tests need no container.
	 */
	private Principal getPrincipal(final String principalName) {
		Principal principal = new Principal() {
			@Override
			public String getName() {
				return principalName;
			}
		};
		return principal;
	}
	
}
