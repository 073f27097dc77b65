/*
 * Logs the fixture user on through Authenticator, first with a wrong password and then with the
 * right one. It checks the refusal message, that LASTLOGON stays null until a logon succeeds, that
 * the current user becomes SECJAAS, and that logoffUser sets LASTLOGOFF.
 */
package com.brivelio.ta.security.jaas;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.SecurityFixture;
import com.brivelio.ta.test.TATestRunner;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Log on through JAAS (the TA_PD entry of jaas.config, TALoginModule) and log off.
 */
public class AuthenticatorTest extends TATestRunner {

	private static final long ID = 990000101L;
	private static final String USER = "SECJAAS";

	@BeforeClass
	public void insertUser() throws Exception {
		SecurityFixture.insertUser(ID, USER, "secret1");
	}

	@AfterClass(alwaysRun = true)
	public void deleteUser() throws Exception {
		SecurityFixture.deleteUser(ID);
	}

	@Test
	public void logs_on_with_its_password_only_then_logs_off() throws Exception {
		try {
			// A lower-case id is given while the row is stored upper-case, so the logon must find
			// the user whatever the case.
			Authenticator.Authenticate("secjaas", "wrong99");
			Assert.fail("a wrong password logged on");
		} catch (TaException e) {
			// The refusal text must contain the LOGIN_INVALID message.
			Assert.assertTrue(e.getMessage().contains(ISecurity.LOGIN_MESSAGES[ISecurity.LOGIN_INVALID]), e.getMessage());
		}
		// insertUser sets no LASTLOGON, so it is still null after the refused try.
		Assert.assertNull(lastLogon());

		Authenticator.Authenticate("secjaas", "secret1");
		// The current user reports the stored upper-case id, not the one typed.
		Assert.assertEquals(TaContext.getCurrentUser().getUserId(), USER);
		Assert.assertNotNull(lastLogon());

		Ta.getInstance().getApplication().getSecurityService().logoffUser(USER);
		Assert.assertNotNull(SecurityFixture.value("SELECT LASTLOGOFF FROM TOSUSER WHERE I = ?", ID));
	}

	private static Object lastLogon() throws Exception {
		return SecurityFixture.value("SELECT LASTLOGON FROM TOSUSER WHERE I = ?", ID);
	}
}
