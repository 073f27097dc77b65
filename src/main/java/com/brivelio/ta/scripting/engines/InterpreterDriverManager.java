package com.brivelio.ta.scripting.engines;

import com.brivelio.ta.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Keeps the registered script interpreter drivers and runs scripts on the one that supports their
 * language or file extension. Drivers register themselves when their class is loaded (see
 * ScriptInterpreter.loadDrivers).
 */
public final class InterpreterDriverManager
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(InterpreterDriverManager.class.getName()));

	/**
	 * Copy-on-write: a lookup iterates over a snapshot, so a driver registered meanwhile does not
	 * disturb it.
	 */
	private static final List<InterpreterDriver> DRIVERS = new CopyOnWriteArrayList<InterpreterDriver>();

	private InterpreterDriverManager()
	{
	}

	public static void registerDriver(InterpreterDriver driver)
	{
		if (logger.isInfoEnabled())
		{
			logger.info(">>registerDriver(" + driver + ")");
		}
		// Duplicates are not checked; the same driver added twice is listed twice.
		DRIVERS.add(driver);
	}

	/**
	 * Runs the script on the first driver that lists the language (any case).
	 */
	public static void executeScript(String script, String language)
		throws InterpreterDriver.InterpreterException
	{
		// The first driver in registration order that matches wins; a null language never matches
		// and ends in the exception.
		for (InterpreterDriver driver : DRIVERS)
		{
			for (String supported : driver.getSupportedLanguages())
			{
				if (supported.equalsIgnoreCase(language))
				{
					driver.executeScript(script);
					return;
				}
			}
		}
		throw new InterpreterDriver.InterpreterException(
			new IllegalArgumentException("No interpreter driver for language " + language));
	}

	/**
	 * Runs the script file on the first driver that lists its extension (any case).
	 */
	public static void executeScriptFile(String scriptFileName)
		throws InterpreterDriver.InterpreterException
	{
		// The extension is the text after the last dot, e.g. "lib.test.js" gives "js"; with no dot
		// it is "" and matches only a driver listing "".
		int dot = scriptFileName.lastIndexOf('.');
		String extension = dot < 0 ? "" : scriptFileName.substring(dot + 1);
		for (InterpreterDriver driver : DRIVERS)
		{
			for (String supported : driver.getSupportedExtensions())
			{
				if (supported.equalsIgnoreCase(extension))
				{
					driver.executeScriptFile(scriptFileName);
					return;
				}
			}
		}
		throw new InterpreterDriver.InterpreterException(
			new IllegalArgumentException("No interpreter driver for script file " + scriptFileName));
	}
}
