/*
 * Forwards the logon dialog's cancel button events to LogonDialog.cancelButton_actionPerformed,
 * logging construction and each event through the dialog's shared logger when INFO is enabled.
 */
package com.brivelio.ta.security.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Level;

class Logon_cancelButton_actionAdapter implements ActionListener
{
    LogonDialog adaptee;

    Logon_cancelButton_actionAdapter(LogonDialog adaptee)
    {
        if (LogonDialog.logger.isEnabledFor(Level.INFO))
        {
            LogonDialog.logger.info(">>Logon_cancelButton_actionAdapter(LogonDialog adaptee=" + adaptee + ")");
        }

        this.adaptee = adaptee;

        if (LogonDialog.logger.isEnabledFor(Level.INFO))
        {
            LogonDialog.logger.info(">>Logon_cancelButton_actionAdapter(), return=" + this + ")");
        }
    }


    public void actionPerformed(ActionEvent e)
    {
        if (LogonDialog.logger.isEnabledFor(Level.INFO))
        {
            LogonDialog.logger.info(">>actionPerformed(ActionEvent e=" + e + ")");
        }

        // Unlike the OK adapter, nothing is checked or disposed here, so any closing of the dialog
        // must happen inside cancelButton_actionPerformed.
        adaptee.cancelButton_actionPerformed(e);
    }
}
