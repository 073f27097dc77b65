package com.brivelio.ta.bo;

import com.brivelio.ta.util.LocalizedMessage;

/**
 * <p>BusinessEntityContextException class.</p>
 *
 */
public class BusinessEntityContextException extends BOException {

	/**
	 * <p>Constructor for BusinessEntityContextException.</p>
	 */
	public BusinessEntityContextException() {
        super();
    }

    /**
	 * <p>Constructor for BusinessEntityContextException.</p>
	 *
	 * @param message a {@link java.lang.String} object.
	 */
	public BusinessEntityContextException(String message) {
        // Keeps the plain text message for callers that have no localized message available.
        super(message);
    }

    /**
	 * <p>Constructor for BusinessEntityContextException.</p>
	 *
	 * @param msg a {@link com.brivelio.ta.util.LocalizedMessage} object.
	 */
	public BusinessEntityContextException(LocalizedMessage msg) {
        // Carries a LocalizedMessage so the text can be resolved for the user's locale.
        super(msg);
    }
}
