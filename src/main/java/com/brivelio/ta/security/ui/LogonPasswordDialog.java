/*
 * Lets a logged-on user change their password in a modal dialog with old, new and confirm fields.
 * The OK path first checks the entries locally through Password, and only then asks the ISecurity
 * service to make the change. Any failure is reported from the shared login message table, and
 * fields are cleared according to the kind of failure. Cancel and Escape share one listener, which
 * refuses to close while a forced change is pending; it decides this from the forceChange flag and
 * the validationValue left by the last OK attempt. Callers construct the dialog, optionally call
 * setForceChange and setTaContext, then call show; main runs these steps as a standalone program.
 */
package com.brivelio.ta.security.ui;

import com.brivelio.ta.application.Application;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.Password;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;
import com.brivelio.ta.util.Resource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.text.Keymap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The LogonPasswordDialog is the security interface to allow a user to change their password.
 * <p>
 * The LogonPasswordDialog class extends javax.swing.JDialog.
 */
public class LogonPasswordDialog extends JDialog
{
	static final Logger logger =
			Logger.getLogger(LogUtils.loggerName(LogonPasswordDialog.class.getName()));

	String bundle = "com.brivelio.ta.security.ui.Security";
	/**
	 * The bundle is looked up once per dialog instance, and every label and message below reads
	 * keys from it; ResourceBundle.getString throws MissingResourceException for an absent key.
	 */
	ResourceBundle messages = Resource.getInstance().getResource(bundle);

	private User user = null;
	private ISecurity securityService = null;
	private TaContext taContext = null;
	private boolean forceChange = false;
	/**
	 * Result code of the latest OK attempt, compared against ISecurity constants; it is set to
	 * ERROR at the start of each attempt, and cancelButton_actionPerformed reads it.
	 */
	private short validationValue;

	JDialog parent = null;

	JPanel panel1 = new JPanel();
	JPanel panel2 = new JPanel();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	Border border1;
	JPanel jPanel1 = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridLayout gridLayout1 = new GridLayout();
	JLabel oldPasswordLabel = new JLabel();
	JLabel newPasswordLabel = new JLabel();
	JLabel confirmPasswordLabel = new JLabel();
	JPasswordField oldPasswordField = new JPasswordField();
	JPasswordField newPasswordField = new JPasswordField();
	JPasswordField confirmPasswordField = new JPasswordField();
	GridBagLayout gridBagLayout2 = new GridBagLayout();

	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());

		sb.append(" user:" + user);
		sb.append(" securityService:" + securityService);
		sb.append(" taContext :" + taContext);
		sb.append(" forceChange:" + forceChange);
		sb.append(" validationValue:" + validationValue);
		sb.append(" oldPasswordLabel:" + oldPasswordLabel);
		sb.append(" newPasswordLabel:" + newPasswordLabel);
		sb.append(" confirmPasswordLabel:" + confirmPasswordLabel);
		sb.append(" oldPasswordField:" + oldPasswordField);
		sb.append(" newPasswordField:" + newPasswordField);
		sb.append(" confirmPasswordField:" + confirmPasswordField);
		sb.append(" panel1:" + panel1);
		sb.append(" panel2:" + panel2);
		sb.append(" okButton:" + okButton);
		sb.append(" cancelButton:" + cancelButton);
		sb.append(" jPanel1:" + jPanel1);
		sb.append(" gridBagLayout1:" + gridBagLayout1);
		sb.append(" gridLayout1:" + gridLayout1);
		sb.append(" gridBagLayout2:" + gridBagLayout2);

		return sb.toString();

	}

	/**
	 * Window listener that hides the window on a close request instead of disposing it directly.
	 */
	static class Closer extends WindowAdapter implements Serializable
	{
		public void windowClosing(WindowEvent e)
		{
			if (logger.isEnabledFor(Level.INFO)) logger.info(">>windowClosing(WindowEvent e=" + e + ")");

			Window w = e.getWindow();

			w.hide();
		}
	}

	/**
	 * Disposes a window once it has been hidden; paired with Closer, a close request becomes hide
	 * followed by dispose.
	 */
	static class DisposeOnClose extends ComponentAdapter implements Serializable
	{
		public void componentHidden(ComponentEvent e)
		{
			if (logger.isEnabledFor(Level.INFO)) logger.info(">>componentHidden(ComponentEvent e=" + e + ")");

			Window w = (Window)e.getComponent();

			w.dispose();
		}
	}

	LogonPasswordDialog(JDialog parent, User user, ISecurity securityService)
	{
		super(parent, "", true);

		// The title embeds the user id, so user must be non-null before anything else here runs.
		String title = (messages.getString("CHANGE") + " " + user.getUserId() + " " + messages.getString("PASSWORD"));

		setTitle(title);

		if (logger.isEnabledFor(Level.INFO))
				logger.info(">>LogonPasswordDialog(JDialog parent=" + parent + ", User user=" + user
				+ ", ISecurity securityService=" + securityService + ")");

		this.parent = parent;
		this.user = user;
		this.securityService = securityService;

		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		pack();

		Dimension WindowSize = getSize();
		Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Centres the packed dialog on the screen; for example, a 400x200 dialog on a 1280x1024
		// screen is placed at x = (1280-400)/2 = 440 and y = (1024-200)/2 = 412.
		setBounds((ScreenSize.width - WindowSize.width) / 2, (ScreenSize.height - WindowSize.height) / 2,
				WindowSize.width, WindowSize.height);
		oldPasswordField.requestFocus();
		toFront();
		if (logger.isEnabledFor(Level.INFO)) logger.info("<<LogonPasswordDialog(), return=" + this);
	}

	private void jbInit() throws Exception
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>jbInit()");
		// The title-bar close button does nothing, so the dialog cannot be dismissed that way;
		// this keeps a forced change from being skipped.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		border1 = BorderFactory.createRaisedBevelBorder();
		jPanel1.setLayout(gridLayout1);
		panel2.setBorder(border1);
		panel2.setLayout(gridBagLayout2);
		okButton.setMnemonic('O');
		okButton.setText(messages.getString("OK"));
		okButton.addActionListener(new Password_okButton_actionAdapter(this));

		cancelButton.setMnemonic('C');
		cancelButton.setText(messages.getString("CANCEL"));
		// jPanel1 uses a one-row GridLayout, so OK and Cancel sit side by side with a 4-pixel gap.
		gridLayout1.setHgap(4);
		panel1.setLayout(gridBagLayout1);
		panel1.add(panel2,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		panel2.add(oldPasswordLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(20, 8, 0, 0), 0, 0));
		// Each password field has weightx 1.0 and HORIZONTAL fill, so it takes up any extra width
		// while the labels keep their preferred size.
		panel2.add(oldPasswordField,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(20, 19, 0, 20), 0, 0));
		panel2.add(newPasswordLabel,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(17, 8, 0, 6), 0, 0));
		panel2.add(newPasswordField,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(17, 19, 0, 20), 0, 0));
		panel2.add(confirmPasswordLabel,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(17, 8, 20, 6), 20, 0));
		panel2.add(confirmPasswordField,
				new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(17, 19, 20, 20), 0, 0));
		panel1.add(jPanel1,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(10, 8, 10, 8), 0, 0));
		jPanel1.add(okButton, null);
		jPanel1.add(cancelButton, null);
		oldPasswordLabel.setText(messages.getString("OLD") + " " + messages.getString("PASSWORD") + " :");
		newPasswordLabel.setText(messages.getString("NEW") + " " + messages.getString("PASSWORD") + " :");
		confirmPasswordLabel.setText(messages.getString("CONFIRM") + " " + messages.getString("PASSWORD") + " :");
		oldPasswordField.setColumns(20);
		newPasswordField.setColumns(20);
		confirmPasswordField.setColumns(20);
		// Enter anywhere in the dialog activates OK through the root pane's default button.
		getRootPane().setDefaultButton(okButton);
		getContentPane().add(panel1);

		ActionListener cancelKeyAction = new Password_cancelButton_actionAdapter(this);
		KeyStroke cancelKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

		// Escape is bound at window level to the same listener as a Cancel click, so both paths go
		// through the same forced-change check.
		cancelButton.registerKeyboardAction(cancelKeyAction, cancelKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		cancelButton.addActionListener(cancelKeyAction);

		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		Keymap map = oldPasswordField.getKeymap();

		// The Enter binding is removed from the keymaps of the old and new password fields.
		map.removeKeyStrokeBinding(enter);

		map = newPasswordField.getKeymap();
		map.removeKeyStrokeBinding(enter);
	}

	/**
	 * Returns true only when both local validation and the service report SUCCESS; on any other
	 * outcome the user is warned and false is returned. The dialog is not closed here.
	 */
	boolean okButton_actionPerformed(ActionEvent e)
	{
		boolean returnValue = true;

		if (logger.isEnabledFor(Level.INFO)) logger.info(">>okButton_actionPerformed(ActionEvent e=" + e + ")");

		String errMsg = null;
		String oldPassword = new String(oldPasswordField.getPassword());
		String newPassword = new String(newPasswordField.getPassword());
		String confirmPassword = new String(confirmPasswordField.getPassword());

		// Initialise the return value which will be set to generic error.
		validationValue = ISecurity.ERROR;

		try
		{
			// First validate the passwords locally
			validationValue =
					Password.validateChangePassword(user.getUserId(), user.getPassword(), oldPassword, newPassword, confirmPassword);

			// The service is only called when local validation succeeds; otherwise the local
			// result code is what gets reported.
			if (validationValue == ISecurity.SUCCESS)
				validationValue = securityService.changePassword(user.getUserId(), oldPassword, newPassword, confirmPassword);
		}
		catch (TaException ex)
		{
			ex.printStackTrace();
			// A TaException from either step is reported as a generic ERROR, which also lets a
			// forced dialog be cancelled afterwards.
			validationValue = ISecurity.ERROR;
		}

		// Report a failed validation or password change
		if (validationValue != ISecurity.SUCCESS)
		{
			if (errMsg == null)
			{
				// The result code is used directly as an index into LOGIN_MESSAGES, so every code
				// that can reach this line needs an entry there; LOGIN_INVALID also shows the user
				// id.
				errMsg = ISecurity.LOGIN_MESSAGES[validationValue];
				if (validationValue == ISecurity.LOGIN_INVALID)
					errMsg += " [" + user.getUserId() + "]";
			}

			JOptionPane.showMessageDialog(this, errMsg, messages.getString("UNABLE_TO_CHANGE") + " "
					+ messages.getString("PASSWORD"), JOptionPane.WARNING_MESSAGE);

			// Do we need to reset the fields if there is a problem with the passwords. If there was a problem with the logon
			// at the start then
			// reset the fields.
			if (validationValue == ISecurity.LOGIN_INVALID || validationValue == ISecurity.PASSWORD_INVALID)
			{
				oldPasswordField.setText("");
				newPasswordField.setText("");
				confirmPasswordField.setText("");
			}

			// If the new passwords are not valid then only clear the new passwords and presume the old password was alright
			// and may be needed to
			// be used again.
			if (validationValue == ISecurity.PASSWORD_NEW_NOTSAME || validationValue == ISecurity.PASSWORD_PREVIOUS)
			{
				newPasswordField.setText("");
				confirmPasswordField.setText("");
			}

			returnValue = false;
		}

		if (logger.isEnabledFor(Level.INFO)) logger.info("<<okButton_actionPerformed(), return=" + returnValue);
		return returnValue;
	}

	void cancelButton_actionPerformed(ActionEvent e)
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>cancelButton_actionPerformed(ActionEvent e=" + e + ")");

		// A forced change blocks closing unless the last OK attempt ended in ERROR. For example,
		// after a PASSWORD_NEW_NOTSAME failure, Escape shows the warning and the dialog stays
		// open, while after a thrown TaException it closes.
		if (forceChange && validationValue != ISecurity.ERROR)
		{
			JOptionPane.showMessageDialog(this, (messages.getString("PASSWORD") + " " + messages.getString("MUST_BE_CHANGED")),
					(messages.getString("YOU_MUST_CHANGE") + " " + messages.getString("PASSWORD")), JOptionPane.WARNING_MESSAGE);
			return;
		}
		setVisible(false);
		dispose();
	}

	public void show()
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>show()");

		// Because the dialog is modal, this call blocks until the dialog is hidden.
		super.show();
	}

	/**
	 * Stores the context supplied by the caller; LogonInfoDialog passes the current TaContext, or
	 * nothing if fetching it failed.
	 */
	void setTaContext(TaContext oc)
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>setTaContext(TaContext oc=" + oc + ")");

		this.taContext = oc;
	}

	/**
	 * This method notifies the password dialog of the the password change is forced therefore there should be no cancel
	 * option.
	 * 
	 * @param boolean
	 *            forceChange if the password change is forced.
	 * @param Returns
	 *            nothing.
	 */
	public void setForceChange(boolean forceChange)
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>setForceChange(boolean forceChange=" + forceChange + ")");

		this.forceChange = forceChange;
	}

	/**
	 * Standalone entry point: it initialises TA with the command-line arguments, logs a user on
	 * through the application's security logon, shows this dialog for that user and logs them off
	 * once it closes.
	 */
	public static void main(String[] args)
	{
		if (logger.isEnabledFor(Level.INFO))
		{
			StringBuffer sb = new StringBuffer();

			PrintArrayList.print(sb, args, ",");
			logger.info(">>main(String args[]=" + sb + ")");
		}

		try
		{
			// Starts TA with the given arguments (-c <configuration>), logs on through the logon dialog
			// and opens this dialog for the user logged on, who is logged off when it closes.
			Application app = new Application() { public void run() { } };
			Ta.getInstance().initialise(app, args);
			if (app.securityLogon())
			{
				LogonPasswordDialog passwordDialog = new LogonPasswordDialog(new JDialog(), app.getLoggedInUser(),
						app.getSecurityService());
				// The modal show blocks here, so the logoff below runs only after the dialog has
				// closed.
				passwordDialog.show();
				app.getSecurityService().logoffUser(app.getLoggedInUser().getUserId());
			}
			// TA is terminated whether or not the logon succeeded.
			Ta.getInstance().terminate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Exits the JVM in every case, including after an exception, which is only printed.
		System.exit(0);
	}
}
