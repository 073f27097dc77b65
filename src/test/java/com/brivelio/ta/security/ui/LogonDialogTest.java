/*
 * Runs Application.securityLogon on its own thread and drives its dialogs from the test thread.
 * Each step waits, on the Swing event thread, until the expected window shows. Fields are set with
 * invokeAndWait and buttons clicked with invokeLater, so a modal dialog opened by a click cannot
 * block the test. A FutureTask carries the logon result back, and the finally block logs the
 * original test user on again.
 */
package com.brivelio.ta.security.ui;

import com.brivelio.ta.application.Application;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.SecurityFixture;
import com.brivelio.ta.security.jaas.Authenticator;
import com.brivelio.ta.test.TATestRunner;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * The Swing log on of Application.securityLogon(), driven through the dialogs' own fields and
 * buttons (it needs a display: run under Xvfb). A wrong password is refused, the right one logs on
 * and, with "change password after logon" ticked, the password is changed.
 */
public class LogonDialogTest extends TATestRunner {

	private static final long ID = 990000131L;
	private static final String USER = "SECSWING";

	@BeforeClass
	public void insertUser() throws Exception {
		SecurityFixture.insertUser(ID, USER, "secret1");
	}

	@AfterClass(alwaysRun = true)
	public void deleteUser() throws Exception {
		SecurityFixture.deleteUser(ID);
	}

	@Test
	public void logs_on_through_the_dialog_and_changes_the_password() throws Exception {
		if (GraphicsEnvironment.isHeadless()) {
			throw new SkipException("no display (run the tests under xvfb-run)");
		}
		Application app = (Application) Ta.getInstance().getApplication();
		// Remembered so the finally block can log this user back on.
		String testUser = app.getLoggedInUser().getUserId();
		// The FutureTask hands securityLogon's Boolean result to the test thread.
		FutureTask<Boolean> logon = new FutureTask<Boolean>(app::securityLogon);
		new Thread(logon, "securityLogon").start();
		try {
			LogonDialog dialog = await(() -> visible(LogonDialog.class));
			onEdt(() -> {
				dialog.userIdField.setText("secswing");
				dialog.passwordField.setText("wrong99");
			});
			// invokeLater rather than invokeAndWait, because the click opens a modal refusal
			// dialog that would hold the waiting call.
			SwingUtilities.invokeLater(dialog.okButton::doClick);
			JOptionPane refusal = await(() -> optionPane());
			// Newlines are removed so the message matches even when its text is wrapped.
			String message = String.valueOf(refusal.getMessage()).replace("\n", "");
			Assert.assertTrue(message.contains(ISecurity.LOGIN_MESSAGES[ISecurity.LOGIN_INVALID]), message);
			// Setting the pane's value closes the option dialog the way pressing OK would.
			onEdt(() -> refusal.setValue(JOptionPane.OK_OPTION));
			// The cleared password field shows that the logon dialog is ready for a new try.
			await(() -> dialog.passwordField.getPassword().length == 0 ? dialog : null);

			onEdt(() -> {
				dialog.passwordField.setText("secret1");
				dialog.chkChangePassword.setSelected(true);
			});
			SwingUtilities.invokeLater(dialog.okButton::doClick);
			// After a successful logon an info dialog shows; its OK leads on to the password
			// dialog.
			LogonInfoDialog info = await(() -> visible(LogonInfoDialog.class));
			SwingUtilities.invokeLater(info.okButton::doClick);
			LogonPasswordDialog change = await(() -> visible(LogonPasswordDialog.class));
			onEdt(() -> {
				change.oldPasswordField.setText("secret1");
				change.newPasswordField.setText("secret2");
				change.confirmPasswordField.setText("secret2");
			});
			SwingUtilities.invokeLater(change.okButton::doClick);

			// A 60 s bound keeps a dialog that never closes from hanging the run.
			Assert.assertTrue(logon.get(60, TimeUnit.SECONDS));
			Assert.assertEquals(app.getLoggedInUser().getUserId(), USER);
			Authenticator.Authenticate(USER, "secret2");
		} finally {
			// Logs the original user back on even after a failure, so later tests run as that
			// user.
			app.securityLogon(testUser);
		}
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 s, calling found on the event thread. The first
	 * non-null result ends the wait, and the array lets the lambda pass that result out.
	 */
	private static <T> T await(Supplier<T> found) throws Exception {
		Object[] result = new Object[1];
		for (int i = 0; i < 300 && result[0] == null; i++) {
			Thread.sleep(100);
			onEdt(() -> result[0] = found.get());
		}
		Assert.assertNotNull(result[0], "the dialog did not come");
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Returns the first showing window of the type, or null while none is showing.
	 */
	private static <T extends Window> T visible(Class<T> type) {
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isShowing()) {
				return type.cast(window);
			}
		}
		return null;
	}

	/**
	 * Searches the showing windows for a JOptionPane anywhere in their component trees.
	 */
	private static JOptionPane optionPane() {
		for (Window window : Window.getWindows()) {
			JOptionPane pane = window.isShowing() ? find(window) : null;
			if (pane != null) {
				return pane;
			}
		}
		return null;
	}

	/**
	 * Depth first: each child is checked itself before its own children are searched.
	 */
	private static JOptionPane find(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JOptionPane) {
				return (JOptionPane) component;
			}
			JOptionPane pane = component instanceof Container ? find((Container) component) : null;
			if (pane != null) {
				return pane;
			}
		}
		return null;
	}

	/**
	 * invokeAndWait throws if called on the event thread itself, so only the test thread calls
	 * this.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
