package com.brivelio.ta.security.ui;

import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.control.LicenseHolder;
import com.brivelio.ta.security.control.LicenseTool;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.Resource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The LogonInfoDialog class is the dialog for providing details on the last logon and any
 * unsuccessfull attempts to logon, it will also inform the user if their password is due
 * to expire shortly and ask them if they would like to change it. If the change
 * password at logon is specified for the user the password change dialog will be diplayed
 * when the logon information is acknowledged.
 * <p>
 * The LogonInfoDialog class extends the JDialog.
 */
public class LogonInfoDialog extends JDialog
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(LogonInfoDialog.class.getName()));
	String bundle = "com.brivelio.ta.security.ui.Security";
	ResourceBundle messages = Resource.getInstance().getResource(bundle);

	ISecurity validator = null;
	private User currentUser = null;
	private Date date = null;
	private int attempts = 0;
	private int passwordRemainingDays = -1;
	private boolean changePassword = false;

	JPanel panel1 = new JPanel();
	JPanel panel2 = new JPanel();
	JButton okButton = new JButton();
	JCheckBox chkPasswordWarning = null;
	Border border1;
	JPanel jPanel1 = new JPanel();
	JLabel lastLogonLabel = new JLabel();
	JLabel lastLogonText = new JLabel();
	JLabel attemptsText = new JLabel();
	JLabel attemptsLabel = new JLabel();
	JLabel expiryDateLabel = new JLabel();
	JLabel expiryDateText = new JLabel();

	JDialog parent = null;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();

	public LogonInfoDialog(JDialog parent)
	{
		// Modal so that show() blocks the caller until this dialog closes. The empty title is
		// replaced in jbInit from the resource bundle.
		super(parent, "", true);
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>LogonInfoDialog(JDialog parent=" + parent + ")");

		this.parent = parent;

		try
		{
			// A failure here is only printed. The dialog is still packed, centred and returned,
			// possibly with some components missing.
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		pack();

		// Centres the packed dialog on the screen. For example, a 1280x1024 screen and a 400x200
		// window give x = (1280-400)/2 = 440 and y = (1024-200)/2 = 412.
		Dimension WindowSize = getSize();
		Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

		setBounds((ScreenSize.width - WindowSize.width) / 2, (ScreenSize.height - WindowSize.height) / 2,
				WindowSize.width, WindowSize.height);

		if (logger.isEnabledFor(Level.INFO)) logger.info("<<LogonInfoDialog(), return=" + this);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());

		sb.append(" panel1:" + panel1);
		sb.append(" panel2:" + panel2);
		sb.append(" okButton:" + okButton);
		sb.append(" chkPasswordWarning:" + chkPasswordWarning);
		sb.append(" border1:" + border1);
		sb.append(" jPanel1:" + jPanel1);
		sb.append(" lastLogonLabel:" + lastLogonLabel);
		sb.append(" lastLogonText:" + lastLogonText);
		sb.append(" attemptsText:" + attemptsText);
		sb.append(" attemptsLabel:" + attemptsLabel);
		sb.append(" gridBagLayout1:" + gridBagLayout1);
		sb.append(" gridBagLayout2:" + gridBagLayout2);
		sb.append(" gridBagLayout3:" + gridBagLayout3);

		return sb.toString();
	}

	private void jbInit() throws Exception
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>jbInit()");

		setTitle(messages.getString("LOGON_INFO"));
		border1 = BorderFactory.createRaisedBevelBorder();
		jPanel1.setLayout(gridBagLayout3);
		panel2.setBorder(border1);
		panel2.setLayout(gridBagLayout2);
		okButton.setMnemonic('O');
		okButton.setText(messages.getString("OK"));
		okButton.addActionListener(new LogonInfoDialog_okButton_actionAdapter(this));
		panel1.setLayout(gridBagLayout1);
		lastLogonLabel.setText(messages.getString("LAST_LOGON") + " :");
		lastLogonText.setForeground(Color.red);
		// This text is shown until setDateTime replaces it with the real last logon time.
		lastLogonText.setText("Thu Jul 22 15:47:54 GMT +01:00 1999");
		attemptsText.setForeground(Color.red);
		// This text is shown until setAttempts replaces it with the failure count.
		attemptsText.setText("Attempts Text");
		attemptsLabel.setText(messages.getString("UNSUCCESSFUL_ATTEMPTS") + " :");
		expiryDateLabel.setText(messages.getString("EXPIRY_DATE"));
		expiryDateText.setForeground(Color.red);

		LicenseHolder licenseBpo = LicenseHolder.instance();

		// The licence is initialised before its expiration is read on the next line, so the expiry
		// text reflects the loaded licence.
		LicenseTool.initialiseLicense();

		// The argument 5 selects the format that the expiration object uses to render itself.
		String expiry = licenseBpo.getExpiration().toString(5);

		expiryDateText.setText(expiry);
		panel2.add(lastLogonLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(11, 12, 0, 87), 13, 9));
		panel2.add(lastLogonText, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(11, 11, 0, 27), 0, 0));
		panel2.add(attemptsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(14, 12, 54, 0), 0, 0));
		panel2.add(attemptsText, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(14, 11, 54, 156), 0, 0));
		panel2.add(expiryDateLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(17, 12, 0, 33), 0, 0));
		panel2.add(expiryDateText, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(17, 11, 0, 33), 0, 0));
		panel1.add(panel2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 9));
		panel1.add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(2, 8, 7, 8), -39, -11));
		jPanel1.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(11, 30, 10, 26), 22, 0));

		getContentPane().add(panel1);
		getRootPane().setDefaultButton(okButton);
		// The dialog is fixed-size on every platform except when os.name is exactly "Linux".
		if (!System.getProperty("os.name").equals("Linux"))
		{
			setResizable(false);
		}
	}

	/**
	 * If the display of the logon password dialog is necessary then this method performs the work
	 * to create and display it.
	 *
	 * @param boolean forceChange
	 *            true if the password must be changed false otherwise.
	 * @param Returns
	 *            nothing.
	 */
	private void displayPasswordDialog(boolean forceChange)
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>displayPasswordDialog(boolean forceChange=" + forceChange + ")");

		// The user comes from getUser(), so setUser must have been called before OK is pressed.
		// The validator passed on may still be null if setValidator was never called.
		LogonPasswordDialog passwordDialog = new LogonPasswordDialog(this, getUser(), validator);

		// Notify the password dialog that the password change is forced therefore there
		// should be no
		// cancel option.
		passwordDialog.setForceChange(forceChange);
		try
		{
			// If no current context can be obtained, the error is logged and the dialog is still
			// shown, with no context set.
			passwordDialog.setTaContext(TaContext.getCurrentTaContext());
		}
		catch (TaException e)
		{
			if (logger.isEnabledFor(Level.ERROR)) logger.error(e);
		}
		// The password dialog is modal, so this call blocks. The info dialog is hidden and
		// disposed only after the password dialog closes.
		passwordDialog.show();
	}

	/**
	 * This method sets the date and time of the last logon by the user.
	 * 
	 * @param java
	 *            .util.Date date the time and date of the last logon.
	 * @param Returns
	 *            nothing.
	 */
	public void setDateTime(Date date)
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>setDateTime(java.util.Date date=" + date + ")");

		// A null date is replaced with the current time, so the label always shows some date.
		if (date == null)
			this.date = new Date();
		else
			this.date = date;

		this.date.toString();
		lastLogonText.setText(this.date.toString());
	}

	/**
	 * This methods details the number of unsuccessfull attempts to login by this user since the last successfull
	 * login.
	 * 
	 * @param int
	 *            attempts the number of failed login attempts.
	 * @param Returns
	 *            nothing.
	 */
	public void setAttempts(int attempts)
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>setAttempts(int attempts=" + attempts + ")");

		this.attempts = attempts;
		// The value is shown as given, with no range check. Zero and negative numbers appear
		// unchanged.
		attemptsText.setText(String.valueOf(attempts));
	}

	/**
	 * This method details if the user has to change their password at logon.
	 * 
	 * @param boolean
	 *            changePassword if this user needs to change password false otherwise.
	 * @param Returns
	 *            nothing.
	 */
	public void setChangePassword(boolean changePassword)
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>setChangePassword(boolean changePassword= " + changePassword
				+ ")");

		this.changePassword = changePassword;
	}

	/**
	 * This method sets the User object that is logging on to the application.
	 * 
	 * @param User
	 *            user the user logging in.
	 * @param Returns
	 *            nothing.
	 */
	public void setUser(User user)
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>setUser(User user= " + user + ")");
		currentUser = user;
	}

	/**
	 * This method sets the Validator for the password change.
	 * 
	 * @param ISecurity
	 *            validator class to perform validation on the password.
	 * @param Returns
	 *            nothing.
	 */
	public void setValidator(ISecurity validator)
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>setValidator(ISecurity validator=" + validator + ")");

		this.validator = validator;
	}

	/**
	 * This method gets the User object that is loggin into the system.
	 * 
	 * @param Returns
	 *            User object for the logon.
	 */
	public User getUser()
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info("<<getUser(), return=" + currentUser);
		return currentUser;
	}

	/**
	 * Each call builds and adds a new checkbox to row 2, spanning both columns. Only the most
	 * recent one is kept in chkPasswordWarning and read when OK is pressed.
	 */
	public void setPasswordRemainingDays(int days)
	{
		passwordRemainingDays = days;
		chkPasswordWarning = new JCheckBox();
		chkPasswordWarning.setMnemonic('p');
		chkPasswordWarning.setText(messages.getString("PWORD_EXPIRES_IN") + " " + days + " " + messages.getString("DAYS") + ". "
				+ messages.getString("CHANGE_QUESTION"));
		chkPasswordWarning.setEnabled(true);
		// Ticked by default, so pressing OK without touching it opens the optional password
		// change.
		chkPasswordWarning.setSelected(true);

		// The negative top inset pulls the checkbox up into the space left by the 54-pixel bottom
		// inset of the attempts row.
		panel2.add(chkPasswordWarning, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(-30, 0, 0, 0), 0, 0));
	}

	/**
	 * currentUser must be set before this runs, or the first call throws. A forced change on the
	 * user takes priority over both the checkbox and setChangePassword.
	 */
	void okButton_actionPerformed(ActionEvent e)
	{
		if (logger.isEnabledFor(Level.INFO)) logger.info(">>okButton_actionPerformed(ActionEvent e=" + e + ")");

		// See if a password change is needed
		if (currentUser.getChangePasswordNextLogon())
		{
			// If there is a password change set then display the password change dialog
			displayPasswordDialog(true);
		}
		else
		{
			if (chkPasswordWarning != null)
			{
				// When the expiry warning is shown, the checkbox state overrides any value given
				// to setChangePassword.
				changePassword = chkPasswordWarning.isSelected();
			}

			if (changePassword)
				displayPasswordDialog(false);
		}

		// This runs only after any password dialog has closed, because that dialog is modal.
		setVisible(false);
		dispose();
	}
}
