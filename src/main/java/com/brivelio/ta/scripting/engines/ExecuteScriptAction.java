/*
 * Swing action that runs one fixed script file through InterpreterDriverManager each time it
 * fires. Interpreter failures are printed to standard output and logged at INFO instead of being
 * rethrown, because actionPerformed cannot declare checked exceptions.
 */
package com.brivelio.ta.scripting.engines;

import com.brivelio.ta.util.LogUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ExecuteScriptAction extends AbstractAction
{
	/**
	 * Our Logger.
	 */
	static final Logger logger =
			Logger.getLogger(LogUtils.loggerName(
				ExecuteScriptAction.class.getName()));
	
	
	/**
	 * Path handed to executeScriptFile on every trigger; set only by the constructor.
	 */
	String _scriptFile;

	public ExecuteScriptAction(String name, String scriptFile)
	{
		// The name becomes the action's display name through AbstractAction.
		super(name);
		_scriptFile = scriptFile;
		if (logger.isInfoEnabled())
		{
			logger.info(">>ExecuteScriptAction(s=" + name + " s1=" + scriptFile + ")");
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		if (logger.isInfoEnabled())
		{
			logger.info(">>actionPerfomed(actionevent=" + event + ")");
		}
		try
		{
			if (logger.isInfoEnabled())
			{
				logger.info(">>executingScriptFile(" + _scriptFile + ")");
			}
			InterpreterDriverManager.executeScriptFile(_scriptFile);
		}
		catch (InterpreterDriver.InterpreterException e)
		{
			System.out.println(e);
			if (logger.isEnabledFor(Level.INFO))
			{
				logger.info(e);
			}
		}
	}
}
