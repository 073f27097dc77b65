package com.brivelio.ta.history;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * Raised for relationship history misconfiguration; isRelAuditable on TaBusinessObjectHistory
 * declares it.
 */
public class MisconfiguredRelHistoryException extends HistoryException {

	/**
	 * Fixed serial version so serialized instances stay compatible while the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public MisconfiguredRelHistoryException() {
		super();
	}


	/**
	 * Constructor.
	 * 
	 * @param messageKey
	 *            a message key representing the exception message
	 */
	public MisconfiguredRelHistoryException(final String messageKey) {
		super(messageKey);
	}


	/**
	 * Constructor.
	 * 
	 * @param message
	 *            localized message
	 */
	public MisconfiguredRelHistoryException(final LocalizedMessage message) {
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
	public MisconfiguredRelHistoryException(final Throwable throwable, final String messageKey) {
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
	public MisconfiguredRelHistoryException(final Throwable throwable, final LocalizedMessage message) {
		super(throwable, message);
	}


}
