/*
 * Captures the user currently chosen in a Logon each time an action event fires, so the choice can
 * be read later through getUser.
 */
package com.brivelio.ta.security.ui;

import com.brivelio.ta.kernel.User;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import org.apache.log4j.Level;

class UserTracker implements ActionListener, Serializable {

	public UserTracker(Logon c) {
		if (Logon.logger.isEnabledFor(Level.INFO)) {
			Logon.logger.info(new StringBuffer().append(">>UserTracker(Logon c=")
					.append(c).append(")"));
		}

		chooser = c;
		if (Logon.logger.isEnabledFor(Level.INFO)) {
			Logon.logger.info(new StringBuffer().append("<<UserTracker()=").append(
					this));
		}
	}

	Logon chooser;

	/**
	 * Stays null until the first action event, and each event overwrites it with whatever
	 * chooser.getUser() returns at that moment.
	 */
	User user;

	public void actionPerformed(ActionEvent e) {
		if (Logon.logger.isEnabledFor(Level.INFO)) {
			Logon.logger.info(new StringBuffer().append(">>actionPerformed(")
					.append("ActionEvent e=").append(e).append(")"));
		}

		user = chooser.getUser();
	}

	/**
	 * Returns the last captured user without querying the chooser again, so it reflects the state
	 * at the most recent event.
	 */
	public User getUser() {
		if (Logon.logger.isEnabledFor(Level.INFO)) {
			Logon.logger.info(new StringBuffer().append(">>getUser(), return=")
					.append(user));
		}

		return user;
	}
}
