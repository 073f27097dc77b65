package com.brivelio.ta.security.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Level;

/**
 * The LogonInfoDialog_okButton_actionAdapter provides an adapter to catch the OK button action in the LogonInfoDialog, at which
 * point it performs the delegation for the action.
 * <p>
 * The LogonInfoDialog_okButton_actionAdapter class implements the ActionListener.
 */
class LogonInfoDialog_okButton_actionAdapter implements ActionListener
{
	/**
	 * The dialog whose OK handler receives every forwarded event.
	 */
	LogonInfoDialog adaptee;

	/**
	 * Adapter to pass the OK button events on to the LogonInfoDialog.
	 *
	 * @param  adaptee the adaptee
	 */
	LogonInfoDialog_okButton_actionAdapter(LogonInfoDialog adaptee)
	{
		// Logging goes through the LogonDialog logger rather than a logger of this class.
		if (LogonDialog.logger.isEnabledFor(Level.INFO))
				LogonDialog.logger.info(">>LogonInfoDialog_okButton_actionAdapter(LogonInfoDialog adaptee=" + adaptee + ")");

		this.adaptee = adaptee;

		if (LogonDialog.logger.isEnabledFor(Level.INFO))
				LogonDialog.logger.info("<<LogonInfoDialog_okButton_actionAdapter(), return=" + this + ")");
	}

	/**
	 * This catches the event and runs the appropriate behaviour. In this case it will instruct
	 * the logon info dialog to show the password change dialog if needed and close.
	 *
	 * @param  ActionEvent ActionEvent to be processed.
	 * @param  Returns noting.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (LogonDialog.logger.isEnabledFor(Level.INFO))
				LogonDialog.logger.info(">>actionPerformed(ActionEvent e=" + e + ")");

		// All OK button behaviour lives in the dialog. This adapter only forwards the event.
		adaptee.okButton_actionPerformed(e);
	}
}
