/*
 * Exercises ISecurity.changePassword against users inserted by SQL with password secret1. One test
 * walks through each refusal code, then makes a change and logs on with the new password. The
 * other changes a password under a lower-case user id and logs on under that case.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.security.jaas.Authenticator;
import com.brivelio.ta.test.TATestRunner;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Change password through ISecurity: its refusals in the order the program checks them, and a
 * change that takes.
 */
public class ChangePasswordTest extends TATestRunner {

	/**
	 * Each test has its own user, so neither depends on the password the other leaves behind.
	 */
	private static final long ID = 990000111L;
	private static final long ID_CASE = 990000112L;

	private ISecurity security;

	@BeforeClass
	public void insertUsers() throws Exception {
		SecurityFixture.insertUser(ID, "SECPWD", "secret1");
		SecurityFixture.insertUser(ID_CASE, "SECPWDCASE", "secret1");
		// Both tests use this service.
		security = Ta.getInstance().getApplication().getSecurityService();
	}

	@AfterClass(alwaysRun = true)
	public void deleteUsers() throws Exception {
		SecurityFixture.deleteUser(ID);
		SecurityFixture.deleteUser(ID_CASE);
	}

	@Test
	public void refuses_by_the_password_rules_then_changes() throws Exception {
		// An unknown user id gives USER_NOT_FOUND even though the passwords given would be
		// acceptable.
		Assert.assertEquals(security.changePassword("SECNOBODY", "secret1", "secret2", "secret2"), ISecurity.USER_NOT_FOUND);
		// The two copies of the new password differ.
		Assert.assertEquals(security.changePassword("SECPWD", "secret1", "secret2", "secret3"), ISecurity.PASSWORD_NEW_NOTSAME);
		// Letters only fails the password rules.
		Assert.assertEquals(security.changePassword("SECPWD", "secret1", "lettersonly", "lettersonly"), ISecurity.PASSWORD_INVALID);
		// A new password equal to the old one gives PASSWORD_PREVIOUS.
		Assert.assertEquals(security.changePassword("SECPWD", "secret1", "secret1", "secret1"), ISecurity.PASSWORD_PREVIOUS);
		// The new password would pass every rule, so only the wrong old password is left to
		// refuse.
		Assert.assertEquals(security.changePassword("SECPWD", "wrong99", "secret2", "secret2"), ISecurity.LOGIN_INVALID);
		// Every earlier call was refused, so secret1 is still stored and this change takes.
		Assert.assertEquals(security.changePassword("SECPWD", "secret1", "secret2", "secret2"), ISecurity.SUCCESS);

		// Authenticate throws if secret2 is not the password, which fails the test.
		Authenticator.Authenticate("SECPWD", "secret2");
	}

	/** The new password was stored keyed by the user id as given, the old one is checked by the stored id. */
	@Test
	public void a_password_changed_under_another_case_of_the_user_id_is_still_the_password() throws Exception {
		// A lower-case id must still find the user stored as SECPWDCASE.
		Assert.assertEquals(security.changePassword("secpwdcase", "secret1", "secret2", "secret2"), 0);
		// The old password secret2 must be found under the upper-case id.
		Assert.assertEquals(security.changePassword("SECPWDCASE", "secret2", "secret3", "secret3"), 0);
		// The final logon with the lower-case id proves secret3 is the password, whatever case was
		// used when it was stored.
		Authenticator.Authenticate("secpwdcase", "secret3");
	}
}
