package com.brivelio.ta.scripting.engines;

import com.brivelio.ta.util.LogUtils;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Interface that describes how a script interpreter works. Can be
 * instantiated using different classes, allowing the use of different
 * script engines.
 */

public interface InterpreterDriver
{

	/**
	 * Logger
	 */
	static final Logger logger =
	Logger.getLogger(LogUtils.loggerName(InterpreterDriver.class.getName()));
	
	
	/**
	 * Keeps only the wrapped exception for toString; it is not passed on as the Exception cause.
	 */
	static class InterpreterException extends Exception
	{
		@Override
		public String toString() 
		{
			return("InterpreterException: underlying exception: " +
				_underlyingException);	
		}
		
		/**
		 * The message and cause of the Exception base stay unset; the detail is only in toString.
		 */
		public InterpreterException(Exception exception)
		{
			
			_underlyingException = exception;
		}
		/**
		 * Only toString exposes this; there is no getter.
		 */
		private Exception _underlyingException;

	}

	/**
	 * executes a String of code described in the specified language
	 */
	public abstract void executeScript(String script)
	throws InterpreterException;

	/**
	 * executes the code read from the given stream
	 */
	public abstract void executeScript(String script, InputStream stream)
	throws InterpreterException;

	
	/**
	 * executes a Template of Code in the name templateFileName
	 * @param templateFileName template we want to use.
	 */
	public abstract void executeScriptFile(String templateFileName)
	throws InterpreterException;

	/**
	 * return a list of supported languages as an array
	 */
	public abstract String[] getSupportedLanguages();

	/**
	 * list of supported extensions
	 */
	public abstract String[] getSupportedExtensions();
}
