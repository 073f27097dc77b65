/*
 * Shows a modal logon dialog that takes a user id and password, authenticates them through the
 * Authenticator with a login module named in the application configuration, and hands the logged
 * on user to the owning Logon pane. The constructor builds the layout with jbInit and fills in the
 * operating system user name. Pressing OK only does anything once setValidator has supplied a
 * non-null validator. On success a LogonInfoDialog is filled with the last logon time, the failed
 * attempts, any password expiry warning and the change-password choice, then the user is stored in
 * the pane and the dialog is disposed. Cancel asks for confirmation and ends the application on
 * Yes.
 */
package com.brivelio.ta.security.ui;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.security.bo.OSSysParameters;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.jaas.Authenticator;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.ErrorMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.Resource;
import com.brivelio.ta.util.ShortHolder;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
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
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.text.Keymap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A class which implements a simple logon dialog.
 *
 */
public class LogonDialog extends JDialog {

  static final Logger logger = Logger.getLogger(LogUtils.loggerName(LogonDialog.class.getName()));
  /**
   * Base name of the resource bundle that supplies every label, button text and message key this
   * dialog looks up with getString.
   */
  String bundle = "com.brivelio.ta.security.ui.Security";
  ResourceBundle messages = Resource.getInstance().getResource(bundle);
  private static ResourceBundle generalMessages = null;
  /**
   * Stays null until setValidator is called; while it is null the OK handler returns false without
   * authenticating.
   */
  ISecurity validator = null;
  /**
   * Logon pane that receives the authenticated user just before the dialog is disposed, so the
   * code that opened the dialog can read it once show returns.
   */
  Logon chooserPane;
  /**
   * Cleared by show on each display and set only after authentication succeeds, so getUser and
   * getUserOid return null for a cancelled or failed logon.
   */
  User currentUser = null;
  /**
   * Cache filled on the first call to getSystemParameters, so the parameters are queried at most
   * once per dialog.
   */
  private OSSysParameters sysParameters = null;
  

    /**
     * Appends each child component and layout, which is what the constructor's INFO log prints as
     * its return value.
     */
    public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" panel1:"+panel1);
		sb.append(" panel2:"+panel2);
		sb.append(" okButton:"+okButton);
		sb.append(" cancelButton:"+cancelButton);
		sb.append(" jPanel1:"+jPanel1);
		sb.append(" gridBagLayout1:"+gridBagLayout1);
		sb.append(" gridLayout1:"+gridLayout1);
		sb.append(" userLabel:"+userLabel);
		sb.append(" passwordLabel:"+passwordLabel);
		sb.append(" userIdField :"+userIdField );
		sb.append(" passwordField:"+passwordField);
		sb.append(" chkChangePassword:"+chkChangePassword);
		sb.append(" gridBagLayout2:"+gridBagLayout2);
		return sb.toString();
	}

  JPanel panel1 = new JPanel();
  JPanel panel2 = new JPanel();
  JButton okButton = new JButton();
  private Frame frame ;
  JButton cancelButton = new JButton();
  Border border1;
  JPanel jPanel1 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridLayout gridLayout1 = new GridLayout();
  JLabel userLabel = new JLabel();
  JLabel passwordLabel = new JLabel();
  JTextField userIdField = new UpperCaseField();
  JPasswordField passwordField = new JPasswordField();
  JCheckBox chkChangePassword = new JCheckBox();
  GridBagLayout gridBagLayout2 = new GridBagLayout();

  /**
   * Key names passed to the configuration lookup that picks the login module; an empty or missing
   * value falls back to the built-in module name.
   */
  public static final String LOGIN_MODULE="JAAS_LOGIN_MODULE";
	public static final String JAAS_CONFIG="JAAS_CONFIG";


   /**
    * Hides the window when the system menu closes it. Because jbInit sets DO_NOTHING_ON_CLOSE,
    * this listener is the only thing that reacts to a close request, and hiding a modal dialog
    * lets the blocked show call return.
    */
   static class Closer extends WindowAdapter implements Serializable{ 
		public void windowClosing(WindowEvent e) {
			if (logger.isEnabledFor(Level.INFO)) {
			    logger.info(">>windowClosing(WindowEvent e="+e+")"); 
			}
			Window w = e.getWindow(); 
			w.hide(); 
		}
	}   

	/**
	 * Disposes the window once it is hidden, so a close from the system menu, through Closer, also
	 * frees the native resources. The cast means it must only be added to a Window.
	 */
	static class DisposeOnClose extends ComponentAdapter implements Serializable{
		public void componentHidden(ComponentEvent e) { 
			if (logger.isEnabledFor(Level.INFO)) {
			    logger.info(">>componentHidden(ComponentEvent e="+e+")"); 
			}
			Window w = (Window)e.getComponent(); 
			w.dispose(); 
		}
	}
  
  /**
   * The owner frame is found from the given component and the dialog is created modal. A failure
   * in jbInit is only printed, so construction goes on with a partly built dialog. Reading
   * user.name can throw a SecurityException, which is ignored and leaves the field empty.
   */
  LogonDialog(Component c, Logon chooserPane) {
    super(JOptionPane.getFrameForComponent(c), "", true);
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>LogonDialog(Component c="+c+",Logon chooserPane="+chooserPane+")"); 
      }
    this.chooserPane = chooserPane;
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    try {
      userIdField.setText(System.getProperty("user.name"));
      userIdField.selectAll();
    } catch (Exception e) {
    }
    toFront(); 
  	// pack must run before setLocationRelativeTo, because centring uses the packed size; without
  	// it the dialog would be centred as a zero-sized window.
  	pack();
    setLocationRelativeTo(c);
    userIdField.requestFocus();
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<LogonDialog(), return="+this); 
      }
  }

  /**
   * Builds a two-row layout: a bevelled panel with the user id, password and change-password check
   * box on top, and the OK and Cancel buttons in a grid below. The extra ipadx of 120 on the
   * password field widens it beyond its column-based preferred width.
   */
  private void jbInit() throws Exception {
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>jbInit()"); 
      }
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    border1 = BorderFactory.createRaisedBevelBorder();
    jPanel1.setLayout(gridLayout1);
    panel2.setBorder(border1);
    panel2.setLayout(gridBagLayout2);
    okButton.setMnemonic('O');
    okButton.setText(messages.getString("OK"));
    okButton.addActionListener(new Logon_okButton_actionAdapter(this));
    cancelButton.setMnemonic('p');
    cancelButton.setText(messages.getString("CANCEL"));
    gridLayout1.setHgap(4);
    panel1.setLayout(gridBagLayout1);
    panel1.add(panel2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                              , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    panel2.add(userLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                 , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(30, 8, 0, 0), 0, 0));
    panel2.add(userIdField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                                   , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(30, 19, 0, 60), 0, 0));
    panel2.add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                     , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(17, 8, 0, 6), 0, 0));
    panel2.add(passwordField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0 
                                                     , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(17, 19, 0, 60), 120, 0));
    panel2.add(chkChangePassword, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                                         , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(22, 161, 38, 60), 0, 0));
    panel1.add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                               , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 8, 4, 8), 0, 0));
    jPanel1.add(okButton, null);
    jPanel1.add(cancelButton, null);
    userLabel.setText(messages.getString("USER_ID")+" :");
    passwordLabel.setText(messages.getString("PASSWORD")+" :");
    userIdField.setColumns(20);
    passwordField.setColumns(20);
    chkChangePassword.setMnemonic('p');
    chkChangePassword.setText(messages.getString("CHANGE_PWORD_AFTER_LOGON"));
    chkChangePassword.setEnabled(true);
    chkChangePassword.setSelected(false);
    // Makes Enter press OK anywhere in the dialog; this only works for the text fields because
    // their own Enter bindings are removed at the end of this method.
    getRootPane().setDefaultButton(okButton);

  	getContentPane().add(panel1); 

	// The same listener serves both the Cancel button and Escape; WHEN_IN_FOCUSED_WINDOW makes
	// Escape work whichever component has focus.
	ActionListener cancelKeyAction = new Logon_cancelButton_actionAdapter(this);
    KeyStroke cancelKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    cancelButton.registerKeyboardAction(cancelKeyAction, cancelKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    cancelButton.addActionListener(cancelKeyAction);
    // let Enter reach the default button instead of the text fields
    KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
    Keymap map = userIdField.getKeymap();
    map.removeKeyStrokeBinding(enter);
    map = passwordField.getKeymap();
    map.removeKeyStrokeBinding(enter);
  }

  /**
   * The first call queries the workspace and keeps the first result; later calls return the cached
   * object. An empty result throws TaException, so the caller's TaException handler reports it.
   */
  private OSSysParameters getSystemParameters() throws TaException {
    if (sysParameters == null) {
    // get the system parameters
    Query query = Factory.createQuery(OSSysParameters.CLASSID,"sysparams");
    List results = Workspace.query(query);
    if (results.size() < 1) {
      throw new TaException("**Error: failed to get OSSysParameters");
      }
    sysParameters = (OSSysParameters) results.get(0);
    }
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getSystemParameters(), return="+sysParameters); 
      }
    return sysParameters;
  }
  
  /**
   * Looks for the user object in memory first and only queries the workspace by index id when it
   * is not there. With several matches the first is used and a warning is logged; with none the
   * method returns null.
   */
  private OSUser getOSUserByOid(Oid userOid) throws TaException {
      //query the db to check whether user exists
      OSUser osuser = null;
      // first check memory
      osuser = (OSUser)Factory.getObjectInMemory(userOid);
      if (osuser == null) {
        Query qry = Factory.createQuery(OSUser.CLASSID, "OSUserAlias");
        String where = "I = " + userOid.getIndexId();
        qry.addWhere(where);
        List results = Workspace.query(qry);
        if (results != null && results.size() > 0) {
          // get the first instance
          osuser = (OSUser)results.get(0);
          // log warning of too many
          if (results.size() > 1) {
            if (logger.isEnabledFor(Level.WARN)) {
               logger.warn("Warning: Found more than one user with userId [" + userOid.getIndexId() + "]"); 
              }
            }
          }
      }
      if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getSystemParameters(), return="+osuser); 
      }
      return osuser;
  }

  /**
   * Returns true only when authentication succeeds and the dialog has been closed; every other
   * path returns false and leaves the dialog open for another attempt.
   */
  boolean okButton_actionPerformed(ActionEvent e) {
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>okButton_actionPerformed(ActionEvent e="+e+")"); 
      }

    String userId = userIdField.getText();
    char[] passwordChars = passwordField.getPassword();
    String password = new String(passwordChars);
    String errMsg = null;
    if (validator != null) { 
      boolean update = true;
      short loginReturn = ISecurity.ERROR;
      try {
    	  // Shows the wait cursor while authenticating; the finally block restores the default
    	  // cursor on both success and failure.
    	  setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    	IConfigurationManager config = Ta.getInstance().getApplication().getConfiguration();
	    String loginModule=config.getApplicationProperty(JAAS_CONFIG,LOGIN_MODULE);	    
	    // A null or empty configured module name falls back to TA_PD.
	    if(loginModule == null || "".equals(loginModule)) {
	    	loginModule = "TA_PD";
	    }
	    if(logger.isInfoEnabled()) {
	    	logger.info(" JAAS Login Module is "+loginModule );
	    }
	    
	    // a failed authentication ends in the TaException handler below
	    Authenticator.Authenticate(userId, password, loginModule);
      // Reached only when Authenticate returns normally; every failure leaves through the catch
      // block, which returns early.
      loginReturn=ISecurity.SUCCESS;
      } catch (TaException tae) {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("Exception logging on ["+userId+"]: " + tae); 
      }
        currentUser = null;
    	errMsg = tae.getMessage();
        StringBuffer sb = new StringBuffer(errMsg);
        // Messages longer than 300 characters go to an ErrorMessage dialog. Shorter ones get a
        // newline every 100 positions: for a 250-character message, inserts happen at 100 and then
        // at 200 of the grown buffer, giving lines of 100, 99 and 49 characters. The loop reads
        // the length again each pass, so inserted newlines count.
        if(sb.length()>300) {
			ErrorMessage aErrorMessage = new ErrorMessage(frame,messages.getString("LOGON_FAILED"),true);
			aErrorMessage.showErrorMessage(tae);
        }else {
	        for (int i = 100; i < sb.length(); i += 100) {
	            sb.insert(i, '\n');
	        	}
        	errMsg = sb.toString();
        	JOptionPane.showMessageDialog(null,errMsg,messages.getString("LOGON_FAILED"),JOptionPane.ERROR_MESSAGE);        	        
        }
        // Clears only the password, keeping the user id for a retry, then returns false so the
        // dialog stays open.
        passwordField.setText("");
        return false;
      } 
       finally {
    	  setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      if (loginReturn == ISecurity.SUCCESS) {
        // set the current user
        currentUser = TaContext.getCurrentUser();
        // open info dialog
        LogonInfoDialog infoDialog = new LogonInfoDialog(this);
        // check for default lastLogon date/time
        DateTime lastLogonDate = currentUser.getLastLogon();
        // When no last logon time is recorded, a newly constructed DateTime is shown in its place.
        if (lastLogonDate == null) {
        	if(logger.isEnabledFor(Level.INFO)) {
        		logger.info(">>using default lastLogon date/time");
        	}
          lastLogonDate = new DateTime();
          }

        infoDialog.setUser(currentUser);
        infoDialog.setValidator(validator);
        
        // A null osuser skips both the expiry warning and the too-early check, so the check box
        // alone decides whether a password change is requested.
        OSUser osuser = null;
        try {
          // get the extended user details from the database
          osuser = getOSUserByOid(currentUser.getOid());
          sysParameters = getSystemParameters();
          // get the password days_to_expire
          ShortHolder nbExpiresIn = new ShortHolder();
          // check to see if a warning needs to be issued
          if (osuser != null && osuser.issuePasswordWarning(nbExpiresIn, sysParameters)) {
            infoDialog.setPasswordRemainingDays(nbExpiresIn.getValue());
            }
          // check to see if its too early to change password
          if (osuser != null && osuser.changingPasswordTooEarly(sysParameters)) {
            // warn the user about this fact
            Toolkit.getDefaultToolkit().beep();
            errMsg = messages.getString("MUST_KEEP_PWORD")+" "+sysParameters.getMinResetPasswordDays()+" "+messages.getString("DAYS");
            JOptionPane.showMessageDialog(null,errMsg,messages.getString("WARNING"),JOptionPane.ERROR_MESSAGE);
       		infoDialog.setChangePassword(false);
          } else {
            if (chkChangePassword.isSelected()) {
              infoDialog.setChangePassword(true);
            } else {
              infoDialog.setChangePassword(false);
              }
            }
        } catch (TaException tae) {
        	tae.printStackTrace();
			errMsg = tae.getMessage();
			StringBuffer sb = new StringBuffer(errMsg);
			if(sb.length()>300) {
				ErrorMessage aErrorMessage = new ErrorMessage(frame,messages.getString("CHANGE_PWORD_FAILED"),true);
				aErrorMessage.showErrorMessage(tae);
			} else {
				for (int i = 100; i < sb.length(); i += 100) {
							sb.insert(i, '\n');
					}
					errMsg = sb.toString();
					JOptionPane.showMessageDialog(null,errMsg,messages.getString("CHANGE_PWORD_FAILED"),JOptionPane.ERROR_MESSAGE);
			}
    }
        // display the info dialog
        infoDialog.setDateTime(lastLogonDate.getTime());
        // The count of unsuccessful attempts comes from the authenticated user object.
        infoDialog.setAttempts(currentUser.getUnsuccessful());
        infoDialog.show();
        // exit the dialog
        chooserPane.setUser(currentUser);
        setVisible(false);
        dispose();
        return true;
      } else {
        // notify the user of the error
		Toolkit.getDefaultToolkit().beep();
        if (errMsg == null) {
          errMsg = ISecurity.LOGIN_MESSAGES[loginReturn];
		  if (loginReturn == ISecurity.LOGIN_INVALID) {
		    errMsg = errMsg +" ["+userId+"]";
		  }
        }
        StringBuffer sb = new StringBuffer(errMsg);
        for (int i = 100; i < sb.length(); i += 100) {
          sb.insert(i, '\n');
        }
        errMsg = sb.toString();
        JOptionPane.showMessageDialog(null,errMsg,messages.getString("LOGON_FAILED"),JOptionPane.ERROR_MESSAGE);
        passwordField.setText("");
      }
    }
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<okButton_actionPerformed(), return=false)"); 
      }
    return false;
  }


  /**
   * Confirming ends the whole application through System.exit with status 0; choosing No leaves
   * the dialog open. Any exception from the confirmation dialog is ignored.
   */
  void cancelButton_actionPerformed(ActionEvent e) {
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>cancelButton_actionPerformed(ActionEvent e="+e+")"); 
      }
	int reply=0;
	try {
		Toolkit.getDefaultToolkit().beep();
		reply = JOptionPane.showConfirmDialog(this,messages.getString("CANCEL_QUESTION"),messages.getString("TA_LOGON"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
		if (reply == JOptionPane.YES_OPTION) {
	    	System.exit(0);
	    	setVisible(false);
		}    
	} catch (Exception ex) {}	
  }

  /**
   * Returns null until a logon succeeds in the current display, because show clears currentUser.
   */
  public Oid getUserOid() {
    Oid returnValue = null;
    if (null == currentUser) {
      returnValue = null;
    } else {
      returnValue = currentUser.getOid();  
    }
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getUserOid(), return="+returnValue); 
      }
    return returnValue;
  }

  public User getUser() {
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info("<<getUser(), return="+currentUser); 
      }
    return currentUser;
  }
  
  public void setValidator(ISecurity validator) {
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>setValidator(ISecurity validator="+validator+")"); 
      }
    this.validator = validator;
  }
  
  /**
   * Clears the previous user before showing, so a dialog shown again cannot report a stale user.
   * For this modal dialog super.show blocks until it is hidden.
   */
  public void show() {
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>show()"); 
      }
    currentUser = null;
    super.show();
  }
  
  private void displayPasswordDialog(boolean forceChange) {
    if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>displayPasswordDialog(boolean forceChange="+forceChange+")"); 
      }

    LogonPasswordDialog passwordDialog = new LogonPasswordDialog(this, getUser(), validator);
    passwordDialog.setForceChange(forceChange);
    
    try {
      passwordDialog.setTaContext(TaContext.getCurrentTaContext());
    } catch (TaException e) {
      if (logger.isEnabledFor(Level.ERROR)) {
            logger.error(e); 
      }
    }

    passwordDialog.show();
  }

}
