package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.transaction.TransactionManagerInternal;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * TA internal logger that logs debug statements based on the contents of the TX stack.
 * This logger supports filtering based on TX stack contents, allowing suppression of certain
 * trace statements should they occur in the stack.
 */
class TxStackLogger
{
	static final String DUMP_TX_STACK_CAT = "DumpTXStack";
	static final String FILTER_STACK_ELEMENTS_PATTERN_PROP = "FilterStackElementsPattern";
	static final String EXCLUDE_FROM_FILTER_PATTERN_PROP =  "ExcludeStackElementsFromFilterPattern";
	static final String WORKSPACE_PREFIX = "WS #";
	private static final Logger LOGGER = Logger.getLogger(TxStackLogger.class.getName());
	private static final Logger LOGGER_STACK = Logger.getLogger(DUMP_TX_STACK_CAT);
	private Pattern filterStackElemPattern;
	private Pattern excludeStackElemFromFilterPattern;

	private TxStackLogger()
	{
		// Compile any configured filters
		Property excludeFromFilterPatternProp = Config.getPropertyFromCategory(
			DUMP_TX_STACK_CAT, EXCLUDE_FROM_FILTER_PATTERN_PROP);
		if (excludeFromFilterPatternProp != null)
		{
			// Patterns are compiled once up front. The getters recompile them later whenever the
			// configured regex changes.
			excludeStackElemFromFilterPattern =compilePattern(excludeFromFilterPatternProp.getString());
		}
		Property filterStackElemPatternProp = Config.getPropertyFromCategory(
			DUMP_TX_STACK_CAT, FILTER_STACK_ELEMENTS_PATTERN_PROP);
		if (filterStackElemPatternProp != null)
		{
			filterStackElemPattern = compilePattern(filterStackElemPatternProp.getString());
		}
	}

	/**
	 * The holder idiom defers building the singleton, and therefore reading the config, until
	 * getInstance is first called.
	 */
	private static class LazyHolder
	{
		static final TxStackLogger INSTANCE = new TxStackLogger();
	}

	static TxStackLogger getInstance()
	{
		return LazyHolder.INSTANCE;
	}

	boolean isDumpTXStackEnabled()
	{
		// Logging is switched on by the DumpTXStack property and defaults to false. It is read
		// again on every call.
		String dumpTXStackStr = TaProperties.getInstance().getProperty(DUMP_TX_STACK_CAT, "false");
		return Boolean.parseBoolean(dumpTXStackStr);
	}
	
	boolean isDebugEnabled()
	{
	    return LOGGER_STACK.isDebugEnabled();
	}

	void trace(Long instanceNo, String messageInformation) 
	{
		trace(instanceNo, messageInformation, null);
	}

	/**
	 * If trace is enabled for the TX stack logger, the message is logged
	 * against a workspace instance.
	 *
	 * @param instanceNo workspace instance number
	 * @param messageInformation debug message attribute information
	 * @param bo optional BO whose class and Oid are appended to the message
	 */
	void trace(Long instanceNo, String messageInformation, TaBusinessEntity bo) 
	{
		// Trace calls are dropped unless the DumpTXStack logger is at trace level; the stack
		// filters apply after this check.
		if (LOGGER_STACK.isTraceEnabled())
		{
			log(instanceNo, messageInformation, bo);
		}
	}

	void log(Long instanceNo, String messageInformation) 
	{
		log(instanceNo, messageInformation, null);
	}

	private void log(Long instanceNo, String messageInformation, TaBusinessEntity bo) 
	{
		if (isTxStackLogAllowed())
		{
			StringBuilder message = new StringBuilder(WORKSPACE_PREFIX).append(instanceNo).append(messageInformation);
			appendBoToMessage(message, bo);

			// At debug level a fresh Throwable is logged with the message, so the caller's stack
			// appears in the log. Otherwise only the message is written at info.
			if (LOGGER_STACK.isDebugEnabled())
			{
				//Record the stack trace called this DEBUG method and log it
				Throwable stackTrace = new Throwable().fillInStackTrace();
				LOGGER_STACK.debug(TransactionManagerInternal.getTransactionStackContents(message.toString()), stackTrace);
			}
			else
			{
				LOGGER_STACK.info(TransactionManagerInternal.getTransactionStackContents(message.toString()));
			}
		}
	}

	/**
	 * Checks to see if transaction stack log is enabled /and/ if the current call stack
	 * is not suppressed by the filters that are configured (if any). If there are no
	 * configured filters, this returns true whenever the log is enabled.
	*/
	private boolean isTxStackLogAllowed()
	{
		boolean logMessage = false;

		if (isDumpTXStackEnabled())
		{
			// The current call stack is captured so the configured filters can match against the
			// callers of this log call.
			Throwable forStack = new Throwable().fillInStackTrace();
			StackTraceElement[] stackTraceElements = forStack.getStackTrace();

			logMessage = logForThisTxStack(stackTraceElements);
		}

		return logMessage;
	}

	private boolean logForThisTxStack(StackTraceElement[] stackTraceElements)
	{
		// With no filter pattern configured, every message is logged.
		boolean logMessage = true;
		// Check for stack exclusion patterns
		Pattern filterStackElemPattern = getFilterStackElementPattern();
		if (filterStackElemPattern != null)
		{
			Pattern excludeFromFilterPattern = getExcludeFromFilterPattern();
			for (StackTraceElement stackElement : stackTraceElements)
			{
				// Patterns must match the whole "class.method" string, since matches() is used
				// rather than find().
				String methodFullName = stackElement.getClassName() + "." + stackElement.getMethodName();

				// If the stack element matches the filter pattern, do not log this message
				// unless the element matches the exclude from filter pattern
				if (filterStackElemPattern != null && filterStackElemPattern.matcher(methodFullName).matches())
				{
					logMessage = false;
				}
				// If the element is excluded from the filter patter, ensure that the log message is logged
				if (excludeFromFilterPattern != null && excludeFromFilterPattern.matcher(methodFullName).matches())
				{
					// NB: logMessage always true here, log this record and stop processing as we found an
					// element that is excluded from the filter pattern.
					logMessage = true;
					break;
				}
			}				
		}
		
		return logMessage;
	}

	private Pattern getExcludeFromFilterPattern()
	{
		Property property = Config.getPropertyFromCategory(
			DUMP_TX_STACK_CAT, EXCLUDE_FROM_FILTER_PATTERN_PROP);
			
		String regex = property != null ? property.getString() : null;
		// Config is checked on every call, so edits to the pattern take effect without a restart.
		// These fields are not volatile, and only compilePattern is synchronized.
		if (hasPatternChanged(regex, excludeStackElemFromFilterPattern))
		{
			if (LOGGER.isInfoEnabled())
			{
				LOGGER.info("Exclude from filter pattern has changed from [" + excludeStackElemFromFilterPattern
					+ "] to [" + regex + "]");
			}
			excludeStackElemFromFilterPattern = compilePattern(regex);
		}

		return excludeStackElemFromFilterPattern;
	}

	private Pattern getFilterStackElementPattern()
	{
		Property property = Config.getPropertyFromCategory(
			DUMP_TX_STACK_CAT, FILTER_STACK_ELEMENTS_PATTERN_PROP);

		String regex = property != null ? property.getString() : null;
		if (hasPatternChanged(regex, filterStackElemPattern))
		{
			if (LOGGER.isInfoEnabled())
			{
				LOGGER.info("Filter stack element pattern has changed from [" + filterStackElemPattern
					+ "] to [" + regex + "]");
			}
			filterStackElemPattern = compilePattern(regex);
		}

		return filterStackElemPattern;
	}

    private boolean hasPatternChanged(String regex, Pattern currentPattern)
	{
		// Both null means no change. If the stored pattern is null because the regex failed to
		// compile, the regex is still non-null, so every call recompiles it and logs the change
		// again.
		boolean configAdded = (currentPattern == null && regex != null);				
		boolean configRemoved = (currentPattern != null && regex == null);				
		boolean configExisted = (currentPattern != null && regex != null);				
		boolean configChanged = configExisted && (!regex.equals(currentPattern.pattern()));				
		
		return (configAdded || configRemoved || configChanged);
	}

	/**
	 * Compile the regex pattern specified in the config for faster filtering of the
	 * stack element matches.
	 * 
	 * @return the compiled pattern, null if no pattern is configured or it does not compile.
	 */
	private synchronized Pattern compilePattern(String regex) 
	{
		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info("Compiling pattern " + regex);
		}
		Pattern pattern = null;

		if (regex != null)
		{
			try
			{
				pattern = Pattern.compile(regex);
			}
			catch (PatternSyntaxException ex)
			{
				// An invalid regex yields null, which turns filtering off or drops the exclusion
				// rather than failing the log call.
				LOGGER.warn("Error compiling pattern [" + regex + "] for TX Stack filters", ex);
			}
		}
		
		return pattern;
	}
	
	private void appendBoToMessage(StringBuilder message, TaBusinessEntity obo)
	{
		if (obo != null)
		{
			message.append("BO [").append(obo.getClass().getName());
			Oid oid = obo.getOid();
			if (oid != null)
			{
				message.append(", C=").append(oid.getClassId()).append(", I=").append(oid.getIndexId());
			}

			message.append("]");
		}
	}
}
