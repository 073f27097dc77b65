/*
 * Forwards the password dialog's cancel button events to
 * LogonPasswordDialog.cancelButton_actionPerformed, with no logging and no disposal here.
 */
package com.brivelio.ta.security.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Password_cancelButton_actionAdapter implements ActionListener {
	 LogonPasswordDialog adaptee;

	 Password_cancelButton_actionAdapter(LogonPasswordDialog adaptee) {
		    this.adaptee = adaptee;
		  }

		  public void actionPerformed(ActionEvent e) {
		    adaptee.cancelButton_actionPerformed(e);
		  }

}
