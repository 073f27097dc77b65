package com.brivelio.ta.security.ui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Level;

/**
 * Swing component that displays a text field, and forces a
 * conversion of all characters to uppercase. It can be
 * thought of as a replacement for a JTextField that forces
 * all input text to be converted to upper case.
 */
class UpperCaseField extends JTextField {

	/**
	 * Constructs a new TextField. A default model is created, the initial
	 * string is null, and the number of columns is set to 0.
	 */
	public UpperCaseField() {
		super();

		if (LogonDialog.logger.isEnabledFor(Level.INFO)) {
			LogonDialog.logger
					.info(new StringBuffer().append("<<UpperCaseField(), return=")
							.append(this));
		}
	}

	/**
	 * Constructs a new empty TextField with the specified number of columns.
	 * A default model is created and the initial string is set to null.
	 */
	public UpperCaseField(int cols) {
		super(cols);

		if (LogonDialog.logger.isEnabledFor(Level.INFO)) {
			LogonDialog.logger.info(new StringBuffer().append(">>UpperCaseField(int cols=")
					.append(cols).append(")"));
			LogonDialog.logger
					.info(new StringBuffer().append("<<UpperCaseField(), return=")
							.append(this));
		}
	}

	/**
	 * Creates the default implementation of the model
	 * to be used at construction if one isn't explicitly
	 * given.  A new instance of UpperCaseDocument is returned.
	 */
	protected Document createDefaultModel() {
		// Installing the upper-casing document here means every constructor gets it, including the
		// super() calls, which run before this class's own constructor code.
		Document returnValue = new UpperCaseDocument();

		if (LogonDialog.logger.isEnabledFor(Level.INFO)) {
			LogonDialog.logger.info(new StringBuffer().append(
					"<<createDefaultModel(), return=").append(returnValue));
		}

		return returnValue;
	}

	/**
	 * Model that is used to force the content to be upper case
	 * if characters are input from the keyboard.
	 */
	static class UpperCaseDocument extends PlainDocument {

		public void insertString(int offs, String str, AttributeSet a)
				throws BadLocationException {

			if (LogonDialog.logger.isEnabledFor(Level.INFO)) {
				LogonDialog.logger.info(new StringBuffer()
						.append(">>insertString(int offs=").append(offs).append(
								", String str=").append(str).append(
								", AttributeSet a=").append(a).append(")"));
			}

			// A null insert is ignored rather than passed on.
			if (str == null) {
				return;
			}
			// Each character is converted on its own, so the inserted length always matches the
			// input length and the offsets stay valid. A locale-aware String.toUpperCase could
			// lengthen text, for example turning one sharp s into "SS".
			char[] upper = str.toCharArray();
			for (int i = 0; i < upper.length; i++) {
				upper[i] = Character.toUpperCase(upper[i]);
			}
			// Typed and pasted text both arrive here, so the document only ever holds upper-case
			// text.
			super.insertString(offs, new String(upper), a);
		}
	}

}
