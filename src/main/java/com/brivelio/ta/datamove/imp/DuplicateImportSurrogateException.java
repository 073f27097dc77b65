/*
 * Defines a DataMoveException subtype so callers can catch a duplicate import-surrogate failure
 * separately from other data-move errors. Every constructor passes straight through to the
 * matching superclass constructor.
 */
package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.util.LocalizedMessage;

public class DuplicateImportSurrogateException extends DataMoveException {

	/**
	 * Message key constant for this failure, for use with the LocalizedMessage-taking or
	 * key-taking constructors.
	 */
	public static final String DM_DUPLICATE_IMPORT_SURROGATE = "DM_DUPLICATE_IMPORT_SURROGATE";	

	/**
	 * Constructor.
	 */
	public DuplicateImportSurrogateException() {
	}

	/**
	 * Constructor.
	 * @param message
	 */
	public DuplicateImportSurrogateException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * @param msg
	 */
	public DuplicateImportSurrogateException(LocalizedMessage msg) {
		super(msg);
	}

	/**
	 * Constructor.
	 * @param cause
	 * @param key
	 */
	public DuplicateImportSurrogateException(Exception cause, String key) {
		super(cause, key);
	}

	/**
	 * Constructor.
	 * @param cause
	 * @param msg
	 */
	public DuplicateImportSurrogateException(Exception cause, LocalizedMessage msg) {
		super(cause, msg);
	}

}
