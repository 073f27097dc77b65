/*
 * Inserts a user with a known password before the class runs and deletes it afterwards, even when
 * a test fails. It then authenticates through TaServletUtils with a wrong password, the plain
 * password and the encrypted password. A failed attempt must leave the stored last logon empty.
 */
package com.brivelio.ta.servlet;

import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.Password;
import com.brivelio.ta.security.SecurityFixture;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.util.DateTimeHolder;
import com.brivelio.ta.util.IntegerHolder;
import com.brivelio.ta.util.UserHolder;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class TaServletUtilsTest extends TATestRunner {

	private static final long ID = 990000121L;
	private static final String USER = "SRVUTILS";

	@BeforeClass
	public void insertUser() throws Exception {
		SecurityFixture.insertUser(ID, USER, "secret1");
	}

	@AfterClass(alwaysRun = true)
	public void deleteUser() throws Exception {
		SecurityFixture.deleteUser(ID);
	}

	@Test
	public void authenticates_the_user_with_its_password_only() throws Exception {
		Assert.assertEquals(authenticate("wrong99", false), ISecurity.LOGIN_INVALID);
		// The LASTLOGON column of the user's row stays null, so a rejected attempt records no
		// logon.
		Assert.assertNull(SecurityFixture.value("SELECT LASTLOGON FROM TOSUSER WHERE I = ?", ID));

		Assert.assertEquals(authenticate("secret1", false), ISecurity.SUCCESS);
		// The encrypted form is built from the upper-case name and the password, and is passed
		// with encrypted set to true.
		Assert.assertEquals(authenticate(new Password().encrypt(USER, "secret1"), true), ISecurity.SUCCESS);
	}

	private static short authenticate(String password, boolean encrypted) throws Exception {
		// The name is given in lower case though the user was stored as SRVUTILS, so the successes
		// above rely on the lookup matching either case.
		return TaServletUtils.authenticateUser("srvutils", password, encrypted, new UserHolder(), new DateTimeHolder(),
				new IntegerHolder(), true);
	}
}
