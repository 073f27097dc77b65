package com.brivelio.ta.history;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * Base of the history exceptions; every constructor passes straight to TaException, so message-key
 * and localized-message handling follow that class.
 */
public class HistoryException extends TaException {

	/**
	 * Fixed serial version so serialized instances stay compatible while the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public HistoryException() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param messageKey
	 *            a message key representing the exception message
	 */
	public HistoryException(final String messageKey) {
		super(messageKey);
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            localized message
	 */
	public HistoryException(final LocalizedMessage message) {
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
	public HistoryException(final Throwable throwable, final String messageKey) {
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
	public HistoryException(final Throwable throwable, final LocalizedMessage message) {
		super(throwable, message);
	}

}
