/*
 * Shows a small Swing window with the given company and version, and prints both to the console
 * instead when the frame cannot be created. Pressing OK or closing the window ends the whole JVM.
 */
package com.brivelio.ta.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * An about box showing the company and version. Falls back to printing them
 * on the console when no window can be shown.
 */

class tryGui {
	void doit(String comp, String ver) {
		try {
			JFrame f = new JFrame("Brivelio TA");
			
			JButton ok = new JButton("OK");
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(ok);
			
			ok.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					System.exit(0);
				}
			});

			JLabel msg = new JLabel("Company: " + comp + "   Version: "
					+ ver, JLabel.CENTER);
			
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

			JRootPane root = f.getRootPane();
			// Making OK the default button lets Enter trigger it, so the process exits without
			// using the mouse.
			root.setDefaultButton(ok);

			Container content = f.getContentPane();
			content.setLayout(new BorderLayout());
			content.add(msg, BorderLayout.CENTER);
			content.add(buttonPanel, BorderLayout.SOUTH);
			f.setSize(470, 100);
			
			f.setVisible(true);
		} catch (InternalError | java.awt.HeadlessException e) {
			// Reached when no display is available, through HeadlessException or InternalError.
			System.out.println("Company : " + comp);
			System.out.println("Version : " + ver);
		}
	}
}
