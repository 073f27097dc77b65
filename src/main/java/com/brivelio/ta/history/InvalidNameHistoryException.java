package com.brivelio.ta.history;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * Thrown where a name given to history lookups does not match a known entry; getRel on
 * TaBOHistoryEntry declares it.
 */
public class InvalidNameHistoryException extends HistoryException {

	/**
	 * Fixed serial version so serialized instances stay compatible while the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public InvalidNameHistoryException() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param messageKey
	 *            a message key representing the exception message
	 */
	public InvalidNameHistoryException(final String messageKey) {
		super(messageKey);
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            localized message
	 */
	public InvalidNameHistoryException(final LocalizedMessage message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param throwable
	 *            errors or exceptions that occurred at a lower level
	 * @param messageKey
	 *            a message key representing the exception message
	 */
	public InvalidNameHistoryException(final Throwable throwable, final String messageKey) {
		super(throwable, messageKey);
	}

	/**
	 * Constructor.
	 * 
	 * @param throwable
	 *            errors or exceptions that occurred at a lower level
	 * @param message
	 *            localized message
	 */
	public InvalidNameHistoryException(final Throwable throwable, final LocalizedMessage message) {
		super(throwable, message);
	}

}
