package com.brivelio.ta.security.ui;

import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.util.LogUtils;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JDialog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A class which implements a simple logon component.
 * 
 */
public class Logon extends JComponent {

  static final Logger logger = Logger.getLogger(LogUtils.loggerName(Logon.class.getName()));
  private User user;
  
  /**
   * Reports a fixed placeholder instead of the user, so logging the component never writes out
   * user details.
   */
  public String toString() {
      StringBuffer sb = new StringBuffer(super.toString());
      sb.append(" user=XXX");
      return sb.toString();
    }

  /**
  * Constructs a logon component.
  */
  public Logon() { 
      if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>Logon()"); 
      }
      // The user stays null until the logon dialog sets it after a successful logon, so null means
      // cancelled or not yet logged on.
      user = null;
      if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<Logon(), return="+this); 
      }
  }

  /**
   * Called by LogonDialog once authentication has succeeded, just before the dialog is hidden.
   */
  public void setUser(User user) { 
      if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>setUser(User user="+user); 
      }
      this.user = user; 
  }
  
  /**
   * Returns null unless a logon succeeded on the dialog that used this component.
   */
  public User getUser() { 
      if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<setUser(), return="+this); 
      }
      return user; 
      }

  /** 
 * Shows a modal logon dialog with the title "Logon". 
 * This is a convenience method that calls 
 * showLogonDialog(component, "Logon", validator). 
 * 
 * @param component the parent component for the dialog. 
 * @param validator the security validator handed to the dialog. 
 * @return User the user object. Returns null if cancelled. 
 */ 
public static User showLogonDialog(Component component, ISecurity validator) { 
    
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>showLogonDialog(Component component="+component+", ISecurity validator="+validator); 
      }
    // Uses the fixed title "Logon"; everything else is handled by the titled overload.
    User returnValue = showLogonDialog(component, "Logon", validator); 
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<showLogonDialog(), return="+returnValue); 
      }
    return returnValue;

}

/** 
* Shows a modal logon dialog with the specified title. 
* The dialog is created by calling createDialog(). 
* 
* @param component the parent component for the dialog. 
* @param title the title string for the dialog. 
* @param validator the security validator handed to the dialog. 
* @return User the user object. Returns null if cancelled. 
*/ 
public static User showLogonDialog(Component component, String title, ISecurity validator) { 

    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>showLogonDialog(Component component="+component+", String title="+title+", ISecurity validator="+validator); 
      }
    User returnValue = null;
    // This pane is only a carrier: the dialog writes the logged-on user into it, and it is read
    // after the dialog closes.
    Logon pane = new Logon(); 
    JDialog dialog = createDialog(component, title, true, pane, validator); 

    // Logon Dialog needs a WindowListener to allow close from window 
    // system menu 
    dialog.addWindowListener(new LogonDialog.Closer()); 
    // Closer only hides the window; this listener reacts to the hide by disposing it, so both
    // listeners are needed to free the dialog.
    dialog.addComponentListener(new LogonDialog.DisposeOnClose()); 

    // The dialog is always modal, so this call blocks until it is hidden; the user is read only
    // after that.
    dialog.show(); 
    returnValue = pane.getUser();
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>showLogonDialog(), return="+returnValue); 
      }
    return returnValue;
} 



/** 
 * Creates and returns a new logon dialog for the specified Logon 
 * component. The dialog is always modal; the modal parameter is not used. 
 * 
 * @param c the parent component for the dialog 
 * @param title the title for the dialog 
 * @param modal not used 
 * @param pane the Logon component that receives the logged on user 
 * @param validator the security validator handed to the dialog 
 * @return JDialog the new dialog 
 */ 
public static JDialog createDialog(Component c, String title, 
                                   boolean modal, Logon pane,
                                   ISecurity validator) { 

    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>createDialog(Component c="+c+", String title="+title+", boolean modal="+modal+",Logon pane="+pane+", ISecurity validator="+validator+")"); 
      }
	// The modal argument is ignored because LogonDialog always builds a modal dialog.
	LogonDialog dialog = new LogonDialog(c, pane); 
	dialog.setTitle(title); 
	dialog.setValidator(validator);
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>createDialog(), return="+dialog); 
      }
	return dialog; 
 } 

} // class Logon
