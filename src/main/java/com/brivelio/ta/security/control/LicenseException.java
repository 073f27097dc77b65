package com.brivelio.ta.security.control;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * Exception raised when Licensing problems occur. (eg Invalid License being
 * used - such as when an addComponent fails)
 */
public class LicenseException extends TaException {

	/**
	 * Constructors only pass through to TaException.
	 */
	public LicenseException() {
		super();
	}

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(LocalizedMessage msg) {
		super(msg);
	}

	/**
	 * key is passed on unchanged with the cause.
	 */
	public LicenseException(Exception e, String key) {
		super(e, key);
	}

	public LicenseException(Exception e, LocalizedMessage msg) {
		super(e, msg);
	}

}
