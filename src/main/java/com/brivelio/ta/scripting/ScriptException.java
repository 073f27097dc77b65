package com.brivelio.ta.scripting;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Class to represent the exceptions a ScriptInterpreter would throw
 * at us if something goes wrong in the ScriptInterpreter/Scripting.
 */

public class ScriptException extends TaException
{

	// our Logger
	static final Logger logger = Logger.getLogger(
			LogUtils.loggerName(ScriptException.class.getName())); 

	/**
	 * Default constructor.
	 */
	public ScriptException()
	{
		// With no key, the message falls back to the generic CFG_UNKNOWN_ERROR key.
		super("CFG_UNKNOWN_ERROR");
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>ScriptException()");
		}
	}
	
	/**
	 * Constructor accepts a String to use to get an I18N Message.
	 * @param key The String key to use to access an I18N error message.
	 */
	public ScriptException(String key)
	{
		super(key);
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>ScriptException(" + key + ")");
		}
	}

	/**
	 * Constructor to chain other Exceptions.
	 * @param e preceding Exception in chain
	 * @param key The String key to use to access an I18N error message.
	 */
	public ScriptException(Exception e, String key)
	{
		// Keeps the cause so the original failure can be reported along with the keyed message.
		super(e, key);
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>ScriptException(" + e + ", " + key + ")");
		}
	}

    /**
     * Constructor accepting a LocalizedMessage object. Calls the superclass
	 * equivalent.
	 * @param e The LocalizedMessage to use to generate an I18N message String.
	 */
    public ScriptException(LocalizedMessage e)
    {
        super(e);
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>ScriptException(" + e + ")");
		}
    }
}
