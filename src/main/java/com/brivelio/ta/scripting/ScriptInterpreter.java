package com.brivelio.ta.scripting;

import com.brivelio.ta.scripting.engines.InterpreterDriver;
import com.brivelio.ta.scripting.engines.InterpreterDriverManager;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class that handles interpretation/execution of a script.
 */

public class ScriptInterpreter
{

	// our Logger
	static final Logger logger = Logger.getLogger(
			LogUtils.loggerName(ScriptInterpreter.class.getName()));

	/**
	 * The script code we want to run.
	 */
	private String script = null;

	/**
	 * The name of the Template file we want to run.
	 */
	private String scriptFileName = null;

	

	/**
	 * Default constructor.
	 */
	public ScriptInterpreter()
	{
		logger.info("<<ScriptInterpreter()");
	}

	/**
	 * Constructor for use in actual scripting taskrunners. Pushes parms onto
	 * the CallStack of the current Thread.
	 */
	public ScriptInterpreter(ParameterSet parms)
	{
		if (logger.isEnabledFor(Level.INFO))
		{
			logger.info("<<ScriptInterpreter(parms)");
		}
		// Pushed on the calling Thread's stack; it stays there until someone pops it, as nothing
		// here does.
		CallStack.currentStack().pushStack(parms);
	}

	public static ParameterSet peekCurrentParameterSet()
	{
		if (logger.isEnabledFor(Level.INFO))
		{
			logger.info("<<peekCurrentParameterSet()");
		}
		// Reads without removing; throws EmptyStackException when this Thread has nothing pushed.
		return CallStack.currentStack().peekStack();
	}
	
	public static ParameterSet popCurrentParameterSet()
	{
		if (logger.isEnabledFor(Level.INFO))
		{
			logger.info("<<popCurrentParameterSet()");
		}
		return CallStack.currentStack().popStack();
	}

	public static void pushParameterSet(ParameterSet set)
	{
		if (logger.isEnabledFor(Level.INFO))
		{
			logger.info("<<pushParameterSet()");
		}
		CallStack.currentStack().pushStack(set);
	}
	

	/**
	 * Specify the code for the script here.
	 * @param script - the actual script code.
	 */
	public void setScript(String script)
	{
		if ( logger.isEnabledFor(Level.INFO) )
		{
			logger.info("<<setScript(" + script + ")");
		}
		this.script = script;
	}

	/**
	 * Specify a Template file that we are going to use.
	 */
	public void setScriptFileName(String scriptFileName)
	{
		if ( logger.isEnabledFor(Level.INFO) )
		{
			logger.info("<<setScriptFileName(" + scriptFileName + ")");
		}
		this.scriptFileName = scriptFileName;
	}
	
	/**
	 * Execute the script, either the set script or the set template.
	 * @throws ScriptException If either there was no script/Template set, or
	 * the run had an error.
	 */
	public void execute() throws ScriptException
	{
		if (logger.isEnabledFor(Level.INFO))
		{
			logger.info("<<execute()");
		}
		// Fails only when both are unset; when both are set the inline script wins and the file
		// name is ignored.
		if (script == null && scriptFileName == null)
		{
			throw new ScriptException(
				new LocalizedMessage("SCR_CANNOTRUN"));
		}
		try
		{
			if (script != null)
			{
				// Inline code always runs as LANG_JAVASCRIPT, which must match a name the driver
				// lists in getSupportedLanguages.
				InterpreterDriverManager.executeScript(
					script,
					LANG_JAVASCRIPT);
			}
			else
			{
				InterpreterDriverManager.executeScriptFile(scriptFileName);
			}
		}
		catch (InterpreterDriver.InterpreterException e)
		{
			throw new ScriptException(
				new LocalizedMessage("SCR_EXECUTE_FAILURE",e));
		}
	}

	/**
	 * Loads the drivers specified in seperator delimited String driverList.
	 * @param driverList Driver names to load/instantiate in separator delimited
	 * format.
	 * @param seperator - the delimitor seperating String driverList.
	 * @throws ScriptException - If a driver failed to load, for some reason.
	 */
	public static void loadDrivers(String driverList, String seperator)
	throws ScriptException
	{
		if (logger.isEnabledFor(Level.INFO))
		{
			logger.info("loadDrivers(" + driverList + ")");
		}
		try
		{
			StringTokenizer stringtokenizer = new StringTokenizer(
				driverList, seperator);
			while (stringtokenizer.hasMoreTokens())
			{
				// Loading a class only runs its static initialiser; drivers register themselves
				// there, as RhinoInterpreterDriver does. Whitespace around names is not trimmed.
				Class.forName(stringtokenizer.nextToken());
			}
		}
		catch (Exception e)
		{
			throw new ScriptException(
				new LocalizedMessage("SCR_CANNOTLOAD_DRIVER",e));
		}
	}

	/**
	 * Constant defining the default script language that we want to work
	 * with. Note that it is important to note that it is very important
	 * that the String JavaScript below matches up with the see
     * (RhinoInterpreterDriver.java) in driver.getSupportedLanguages().
     * If it doesn't then the script wont be run at all (can be a bit
     * cryptic in terms of error messages).
	 */
	private static final String LANG_JAVASCRIPT = "JavaScript";
	
}
