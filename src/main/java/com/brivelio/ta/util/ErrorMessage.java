package com.brivelio.ta.util;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.InvalidAttributeException;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectException;
import com.brivelio.ta.security.control.LicenseException;

import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>
 * <b>ErrorMessage is the handler for All Exceptions that need to be displayed
 * to the user.</b></p> <p>If you want
 * extra detail you click on the details button and see the stack trace of the
 * exception.</p>
 * 
 */
public class ErrorMessage extends JDialog {

	/** Logger for this class */
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(ErrorMessage.class.getName()));

	private JDialog errorDialogBox = null;
	private JOptionPane pane = null;
	private Frame detailsFrame = null;
	private JTextArea jStackTextArea = null;
	private JButton jCloseButton = null;

	/** The actual exception being displayed */
	private Throwable error;

	private static final String OPT_DETAILS = "Details";

	private static final String OPT_OK = "Ok";
	
	private static String PERFORMANCE_SETTINGS = "Performance Settings";
	
	private static String PERFORMANCE_SETTINGS_CONSOLE = "console";
	
	/**
	 * Creates the dialog and sets the system look and feel.
	 */
	public ErrorMessage(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		if (logger.isInfoEnabled()) {
			logger.info(">>Error Messaage(Frame frame, String "+title+"boolean " + modal+")");
		}

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
	}

	/**
	 * Method that displays the exception to the screen via an optionPane.
	 * Also allows the user to see more detail about the exception
	 * 
	 * @param t
	 *            the exception that gets displayed on the screen
	 */
	public void showErrorMessage(Throwable t) {
		
		if (logger.isInfoEnabled()) {
			logger.info(">>showErrorMessage(Throwable " + t + ")");
		}

		// create a default message
		StringBuffer sb = new StringBuffer("Null Pointer Exception");

		String theMsg = null;
		// Only exactly NullPointerException is tested here, because the check is whether the NPE
		// instance is of t's class. For a null or an NPE, theMsg stays null and the pane shows no
		// message.
		if (t != null && !t.getClass().isInstance(new NullPointerException())) {
			if (t instanceof InvalidAttributeException) {
				theMsg = "Cannot update. The size or type of data was wrong.";
			} else {
				theMsg = t.getLocalizedMessage();
				if (theMsg != null) {
					// A message wrapped as "The exception [X] was caused by the exception [Y]" is
					// cut down to X. If the closing marker is missing, everything after the
					// opening marker is kept.
					int ind = theMsg.indexOf("The exception [");
					if (ind != -1) {
						theMsg = theMsg.substring(ind + "The exception [".length());
						ind = theMsg.indexOf("] was caused by the exception [");
						if (ind != -1) {
							theMsg = theMsg.substring(0, ind);
						}
					}

					sb = new StringBuffer();
					int i;
					// sb is empty at this point, so this loop never runs. sb is also never passed
					// to the pane.
					for (i = 100; i < sb.length(); i += 100) {

						sb.insert(i, '\n');
					}
				} else {
					theMsg = "No Detail available";
				}
			}
		}
		// Allocate a spurious newline for every 100 characters
		if (t instanceof NoSuchPersistentObjectException) {

			sb = new StringBuffer("Corrupt Data in the database!");
			int i;
			for (i = 100; i < sb.length(); i += 100) {
				sb.insert(i, '\n');
			}
		}
		if (t instanceof InvalidAttributeException) {

			sb = new StringBuffer("Invalid data entered!");
			int i;
			for (i = 100; i < sb.length(); i += 100) {
				sb.insert(i, '\n');
			}
		}
		if (t instanceof NumberFormatException) {

			sb = new StringBuffer("Invalid data entered!");
			int i;
			for (i = 100; i < sb.length(); i += 100) {
				sb.insert(i, '\n');
			}
		}
		if (t instanceof LicenseException) {

			sb = new StringBuffer("License Exception occurred!");
			int i;
			for (i = 100; i < sb.length(); i += 100) {
				sb.insert(i, '\n');
			}
		}

		// The error is fixed on the first call. Repeat calls from showDetails therefore keep
		// showing the same throwable's stack trace.
		if (error == null) {
			error = t;
		}

		pane = new JOptionPane(theMsg, JOptionPane.ERROR_MESSAGE);

		final Object[] options = { OPT_OK, OPT_DETAILS};
		pane.setOptions(options);
	
		String value = null;
		
		try {
			value = Ta.getInstance().getApplication().getConfiguration().getApplicationProperty(PERFORMANCE_SETTINGS, PERFORMANCE_SETTINGS_CONSOLE);
			
		} catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}
		}
		
		// When the console setting is "true", the trace goes to standard output and no dialog is
		// shown. pane.getValue() then returns the uninitialized value, so the dialog is disposed.
		if(value != null && value.equals("true")){
			error.printStackTrace(System.out);
			
		} else {

			errorDialogBox = pane.createDialog(getLayeredPane(), "Error Message");
			
			errorDialogBox.show();
		}
		
		Object obj = pane.getValue();

		// The comparison is by reference, which works because the pane returns the same option
		// object it was given.
		if (obj == OPT_DETAILS) {
			showDetails();
		} else {
			dispose();
		}
	}

	/**
	 * Private method that displays a stacktrace for the exception
	 */
	private void showDetails() {
		if (logger.isInfoEnabled()) {
			logger.info(">>showDetails()");
		}
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);

		error.printStackTrace(writer);
		StringBuffer buffer = stringWriter.getBuffer();
		getStackTextArea().setText(buffer.toString());

		JOptionPane pane = new JOptionPane();
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(getStackTextArea());
		pane.showMessageDialog(errorDialogBox, scrollPane, "Error Details", JOptionPane.INFORMATION_MESSAGE);

		// Once the details are closed, the error dialog is shown again. Each "Details" click adds
		// one more level of recursion until the user picks "Ok".
		showErrorMessage(error);
	}

	/**
	 * Getter for the text Area used for the StackTrace Display
	 * 
	 * @return JTextArea
	 */
	private JTextArea getStackTextArea() {
		if (logger.isInfoEnabled()) {
			logger.info(">>getStackTextArea()");
		}
		if (jStackTextArea == null) {
			jStackTextArea = new JTextArea();
			jStackTextArea.setName("StackTextArea");
			jStackTextArea.setRows(10);
			jStackTextArea.setColumns(60);
			jStackTextArea.setEditable(false);
			jStackTextArea.setAutoscrolls(true);
		}
		return jStackTextArea;
	}

}
