/*
 * Reports parser failures as a TaException. The overloads with two arguments pass the cause first
 * and then the message to the superclass; a FileNotFoundException selects the more specific
 * overload, which forwards them in the same way.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.kernel.TaException;

import java.io.FileNotFoundException;

/**
 *<p>Exception thrown by
 *Parser Services</p>
 *
 *
 *
 */
public class ParserException extends TaException {
	/**
	 *ParserException
	 */
	public ParserException(String msg){
		super(msg);
	}
	/**
	 *ParserException
	 */
	public ParserException(String msg, FileNotFoundException e){
		super(e, msg);
	}
	/**
		 *ParserException
		 */
	public ParserException(String msg, Exception e){
		super(e, msg);
	}
	
}
