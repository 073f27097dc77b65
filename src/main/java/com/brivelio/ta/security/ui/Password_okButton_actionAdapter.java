/*
 * Forwards OK button events to LogonPasswordDialog and disposes the dialog only when
 * okButton_actionPerformed returns true; otherwise it stays open.
 */
package com.brivelio.ta.security.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Password_okButton_actionAdapter implements ActionListener {
	 LogonPasswordDialog adaptee;

	 Password_okButton_actionAdapter(LogonPasswordDialog adaptee) {
		    this.adaptee = adaptee;
		  }

		  public void actionPerformed(ActionEvent e) {
			  if(adaptee.okButton_actionPerformed(e)){
				  adaptee.dispose();
			  }
		  }

}
