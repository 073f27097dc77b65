/*
 * Bridges the logon dialog's OK button events to LogonDialog, logging construction and each event
 * through the dialog's shared logger at INFO level.
 */
package com.brivelio.ta.security.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Level;

class Logon_okButton_actionAdapter implements ActionListener
{
    LogonDialog adaptee;

    Logon_okButton_actionAdapter(LogonDialog adaptee)
    {
        if (LogonDialog.logger.isEnabledFor(Level.INFO))
        {
            LogonDialog.logger.info(">>Logon_okButton_actionAdapter(LogonDialog adaptee=" + adaptee + ")");
        }

        this.adaptee = adaptee;

        if (LogonDialog.logger.isEnabledFor(Level.INFO))
        {
            LogonDialog.logger.info(">>Logon_okButton_actionAdapter(), return=" + this + ")");
        }
    }


    public void actionPerformed(ActionEvent e)
    {
        if (LogonDialog.logger.isEnabledFor(Level.INFO))
        {
            LogonDialog.logger.info(">>actionPerformed(ActionEvent e=" + e + ")");
        }

        // okButton_actionPerformed reports whether the dialog may close: on true the adapter
        // disposes the dialog, and on false the dialog stays open with nothing further done here.
        if (adaptee.okButton_actionPerformed(e))
        {
            adaptee.dispose();
        }
    }
}
